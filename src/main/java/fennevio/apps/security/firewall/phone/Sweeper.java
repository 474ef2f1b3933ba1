/*
 * Runs firewall sweeps on a single named handler. The public methods only post delayed messages,
 * and handleMessage dispatches them by code: 1 sweeps all entries, 2 one entry, 3 SMS by sides, 4
 * MMS by sides. A full sweep scans the call, SMS and MMS logs in parallel with the matcher
 * classes. It then deletes matched calls and SMS with retries, imports matched MMS, sweeps the
 * frequent-contacts list and can cancel the missed-call notification. Flags travel in arg1 and
 * arg2. Entry, callback and sides travel in a SweepRequest, except for code 1, which carries the
 * bare callback.
 */
package fennevio.apps.security.firewall.phone;

import android.os.Handler;
import android.os.Message;

import fennevio.apps.security.firewall.config.ContactUtils;
import fennevio.apps.security.firewall.contacts.mms.MmsLogImporter;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.EntryNumber;
import fennevio.apps.security.firewall.db.objects.EntryNumberTransformer;

import java.util.ArrayList;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.Stopwatch;
import tiny.lib.misc.collections.FunctionalList;
import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.misc.parallel.Parallels;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.contacts.phonebook.PhoneBookContact;
import tiny.lib.phone.entries.CallLogEntry;
import tiny.lib.phone.entries.SmsLogEntry;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import tiny.lib.phone.utils.CallLogAll;
import tiny.lib.phone.utils.SmsLog;
import tiny.lib.phone.utils.calls.CallsManager;
import tiny.lib.phone.utils.calls.FrequentContactFilter;
import tiny.lib.sorm.cursor.ClosableCollection;
import tiny.lib.sorm.cursor.Queries;

/**
 * This is a singleton reached through getInstance. The private constructor leaves InstanceHolder
 * as the only place that creates it.
 */
public final class Sweeper implements Handler.Callback
{
    /**
     * A Handler delivers its messages one at a time on its looper thread, so the work behind two
     * queued messages never overlaps.
     */
    private final Handler handler = ExExecutor.getNamedHandler( "Sweeper", this );

    private Sweeper()
    {
    }

    public static Sweeper getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Debounced: a pending code-1 message is removed before a new one is queued 2000 ms out.
     * Repeated calls within two seconds therefore collapse into one sweep, and only the last
     * callback runs. arg1 and arg2 are 0, so handleSweepAll reads cancelNotifications, checkSweep
     * and findProfile as false.
     */
    public final void sweepAll( final Runnable callback )
    {
        if ( handler.hasMessages( 1 ) )
            handler.removeMessages( 1 );

        handler.sendMessageDelayed( handler.obtainMessage( 1, 0, 0, callback ), 2000 );
    }

    public final void sweepEntry( final long delay, final Entry entry, final boolean cancelNotifications, final boolean checkSweep, final boolean findProfile,
                                  final Runnable callback )
    {
        TinyLog.debugWithArgs( "Sweeper", "sweep(%s)", callback );

        // A null entry is rejected here with a warning, and the callback is not run.
        if ( entry == null )
        {
            TinyLog.warnWithArg( "Sweeper", "sweep(): entry = null!" );
            return;
        }

        // bit 0: checkSweep, bit 1: findProfile
        int flags = 0;

        // Example: checkSweep and findProfile both true give flags 3, and findProfile alone gives
        // 2.
        if ( checkSweep )
            flags |= 1;

        if ( findProfile )
            flags |= 2;

        // Unlike sweepAll, pending messages are not removed, so each call queues its own sweep
        // after the given delay.
        handler.sendMessageDelayed( handler.obtainMessage( 2, cancelNotifications ? 1 : 0, flags, new SweepRequest( entry, callback ) ), delay );
    }

    public final void sweepBySides( final EventType type, final EventSide... sides )
    {
        // The request has no entry and no callback, so the by-sides handlers have nothing to call
        // back.
        final SweepRequest request = new SweepRequest( null, null, sides );

        final int msgCode;

        // Only EventType.Mms maps to code 4, the MMS import. Every other type maps to code 3, the
        // SMS deletion.
        if ( type == EventType.Mms )
            msgCode = 4;
        else
            msgCode = 3;

        // Each code is debounced separately, so an MMS request does not cancel a pending SMS
        // request. Within 2000 ms, only the last sides for a code are used.
        if ( handler.hasMessages( msgCode ) )
            handler.removeMessages( msgCode );

        handler.sendMessageDelayed( handler.obtainMessage( msgCode, request ), 2000 );
    }

    /**
     * Reads the whole SMS log into a typed list. The list is produced by map while the collection
     * is still open, and close() is called only afterwards.
     */
    private FunctionalList< SmsLogEntry > loadSms()
    {
        final ClosableCollection collection = Queries.query( new SmsLog() );

        final FunctionalList< SmsLogEntry > result =
                collection.map( new FunctionalTypes.Transformer()
                {
                    @Override
                    public Object transform( final Object element )
                    {
                        return ( SmsLogEntry ) element;
                    }
                } );

        collection.close();

        return result;
    }

    /**
     * Reads MMS importers from ContactUtils.queryMms into a typed list, using the same
     * map-then-close pattern as loadSms.
     */
    private FunctionalList< MmsLogImporter > loadMms()
    {
        final ClosableCollection collection = ContactUtils.queryMms();

        final FunctionalList< MmsLogImporter > result =
                collection.map( new FunctionalTypes.Transformer()
                {
                    @Override
                    public Object transform( final Object element )
                    {
                        return ( MmsLogImporter ) element;
                    }
                } );

        collection.close();

        return result;
    }

    /**
     * Loads every firewall number from FirewallDb's entryNumbers. No collection is closed here.
     */
    private FunctionalList< EntryNumber > loadNumbers()
    {
        return FirewallDb.getInstance().entryNumbers.map( new FunctionalTypes.Transformer()
                {
                    @Override
                    public Object transform( final Object element )
                    {
                        return ( EntryNumber ) element;
                    }
                } );
    }

    /**
     * Core sweep for a given set of numbers. With an empty list nothing is scanned, deleted or
     * cancelled, but the callback still runs. findProfile becomes the logEvents argument of the
     * call and SMS matchers. checkSweep only affects the missed-call notification decision.
     */
    private void sweep( final FunctionalList< EntryNumber > numbers, final boolean cancelNotifications, final boolean checkSweep, final boolean findProfile,
                         final Runnable callback )
    {
        if ( ! numbers.isEmpty() )
        {
            Stopwatch.start();

            final ClosableCollection collection = Queries.query( new CallLogAll() );

            // The calls are mapped before the cursor is closed, as in loadSms.
            final FunctionalList< CallLogEntry > calls = collection.map( new CallCaster( this ) );

            collection.close();

            final FunctionalList< SmsLogEntry > messages = loadSms();
            final FunctionalList< MmsLogImporter > mmsImports = loadMms();
            // These are the shared result lists. The matchers add to them inside synchronized
            // blocks, because Parallels may call a matcher from several threads.
            final ArrayList< CallLogEntry > callLogs = new ArrayList<>();
            final ArrayList< SmsLogEntry > smsLogs = new ArrayList<>();
            final ArrayList< MmsLogImporter > mmsLogs = new ArrayList<>();

            // Matched calls land in callLogs and matched SMS in smsLogs. MmsMatcher also sets each
            // importer's contact before listing it.
            Parallels.create( calls ).forEach(
                    new MissedCallMatcher( this, numbers, findProfile, checkSweep, callLogs ) );

            Parallels.create( messages ).forEach(
                    new CallMatcher( this, numbers, findProfile, smsLogs ) );

            Parallels.create( mmsImports ).forEach( new MmsMatcher( this, numbers, mmsLogs ) );

            // Three jobs run side by side: delete the matched calls, delete the matched SMS, and
            // import the matched MMS. Each job reads only its own list.
            Parallels.runInParallel( new Runnable()
                                     {
                                         @Override
                                         public void run()
                                         {
                                             boolean operationComplete = false;

                                             // up to 10 attempts
                                             for ( int count = 0; ! operationComplete && count < 10; count++ )
                                             {
                                                 // Retries run back to back with no pause. The first
                                                 // success ends the loop, and after ten failures the
                                                 // matched calls stay in the log.
                                                 try
                                                 {
                                                     ContactUtils.deleteCallLogs( callLogs );
                                                     operationComplete = true;
                                                 }
                                                 catch ( final Exception e )
                                                 {
                                                     TinyLog.errorWithThrowable( "Sweeper.sweep()", e );
                                                 }
                                             }
                                         }
                                     }, new Runnable()
                                     {
                                         @Override
                                         public void run()
                                         {
                                             boolean operationComplete = false;

                                             // up to 10 attempts
                                             for ( int count = 0; ! operationComplete && count < 10; count++ )
                                             {
                                                 // The same retry rule applies to the matched SMS,
                                                 // independently of how the call deletion fared.
                                                 try
                                                 {
                                                     ContactUtils.deleteSmsLogs( smsLogs );
                                                     operationComplete = true;
                                                 }
                                                 catch ( final Exception e )
                                                 {
                                                     TinyLog.errorWithThrowable( "Sweeper.sweep()", e );
                                                 }
                                             }
                                         }
                                     }, new Runnable()
                                     {
                                         @Override
                                         public void run()
                                         {
                                             // Importers arrive here with their contact already
                                             // set by MmsMatcher.
                                             for ( int i = 0; i < mmsLogs.size(); i++ )
                                                 mmsLogs.get( i ).importData();
                                         }
                                     }
            );

            // The counts are of all scanned records, not of matches.
            Stopwatch.logElapsed( String.format( "Sweep complete[calls: %s, sms: %s, mms: %s]", calls.size(), messages.size(), mmsImports.size() ) );

            Stopwatch.start();

            // Second phase, timed separately: the frequent-contacts list. The adapter returns true
            // for a contact id only when the contact loads and at least one of its phone numbers
            // equals one of the swept numbers.
            CallsManager.Holder.INSTANCE.sweepFrequentContacts( new FrequentContactFilter.Adapter()
                    {
                        @Override
                        public boolean matches( final int contactId )
                        {
                            TinyLog.debugWithArgs( "Sweeper", "Found frequentCall: %s", contactId );

                            // A contact that does not load gives null and counts as no match.
                            final PhoneBookContact call = PhoneBookContact.loadById( contactId );

                            if ( call != null )
                            {
                                TinyLog.debugWithArgs( "Sweeper", "Found contact: %s", call.getDisplayName() );

                                // Unlike the number filters, this test does not look at
                                // toContentValues; any equal phone number is enough.
                                return numbers.find( new FunctionalTypes.Predicate()
                                {
                                    @Override
                                    public boolean test( final Object element )
                                    {
                                        final EntryNumber entryNumber = ( EntryNumber ) element;

                                        for ( final PhoneNumberEntry pne : call.getNumbers() )
                                        {
                                            if ( entryNumber.isEqual( pne ) )
                                                return true;
                                        }

                                        return false;
                                    }
                                } ) != null;
                            }

                            return false;
                        }
                    } );

            Stopwatch.logElapsed( "FCL sweep complete" );

            // A failure to cancel the notification is only logged, so the callback below still
            // runs.
            if ( cancelNotifications )
            {
                try
                {
                    CallsManager.Holder.INSTANCE.cancelMissedCallsNotification();
                }
                catch ( final Exception e )
                {
                    TinyLog.warnWithArgsAndThrowable( "Sweeper", "cancel notifications:", e );
                }
            }
        }

        // Runs on the handler thread after all phases. If any step above throws, handleMessage
        // catches the exception and this callback is skipped.
        if ( callback != null )
            callback.run();
    }

    /**
     * One catch wraps every handler, so a failing sweep is logged and the handler keeps processing
     * later messages. Returning false lets the Handler also run its own handleMessage, as
     * Handler.Callback defines. Unknown codes fall through and do nothing.
     */
    @Override
    public final boolean handleMessage( final Message msg )
    {
        try
        {
            switch ( msg.what )
            {
                case 1:

                    handleSweepAll( msg );
                    break;

                case 2:

                    handleSweepEntry( msg );
                    break;

                case 3:

                    handleSweepCallBySide( msg );
                    break;

                case 4:

                    handleSweepMmsBySide( msg );
                    break;

                default:
            }
        }
        catch ( final Exception e )
        {
            TinyLog.warnWithArgsAndThrowable( "Sweeper", "handleMessage()", e );
        }

        return false;
    }

    /**
     * Code 3: deletes SMS that match any firewall number and whose side is one of the requested
     * sides. findProfile comes from bit 0 of arg2, so it is false for requests from sweepBySides.
     */
    private void handleSweepCallBySide( final Message msg )
    {
        final Runnable callback = ( ( SweepRequest ) msg.obj ).callback;
        final EventSide[] sides = ( ( SweepRequest ) msg.obj ).sides;
        final boolean findProfile = ( msg.arg2 & 1 ) != 0;

        // With null or empty sides nothing is loaded; the callback, if any, runs at once.
        if ( sides == null || sides.length == 0 )
        {
            if ( callback != null && callback instanceof Runnable )
                ( callback ).run();

            return;
        }

        Stopwatch.start();

        // Every firewall number is loaded, not only those of a single entry.
        final FunctionalList< EntryNumber > numbers = loadNumbers();
        final FunctionalList< SmsLogEntry > messages = loadSms();

        final ArrayList< SmsLogEntry > sms = new ArrayList<>();

        Parallels.create( messages ).forEach( new CallSideMatcher( this, numbers, sides, findProfile, sms ) );

        boolean operationComplete = false;

        // up to 10 attempts
        for ( int count = 0; ! operationComplete && count < 10; count++ )
        {
            // Same retry rule as in sweep: up to ten tries without a pause, after which the
            // records stay.
            try
            {
                ContactUtils.deleteSmsLogs( sms );
                operationComplete = true;
            }
            catch ( final Exception e )
            {
                TinyLog.errorWithThrowable( "Sweeper.sweep()", e );
            }
        }

        Stopwatch.logElapsed( "Sweep complete" );

        if ( callback != null && callback instanceof Runnable )
            ( callback ).run();
    }

    /**
     * Code 4: imports the MMS that match a firewall number and one of the requested sides.
     */
    private void handleSweepMmsBySide( final Message msg )
    {
        final Runnable callback = ( ( SweepRequest ) msg.obj ).callback;
        final EventSide[] sides = ( ( SweepRequest ) msg.obj ).sides;
        final boolean findProfile = ( msg.arg2 & 1 ) != 0;

        importBySides( callback, sides );
    }

    /**
     * Loads all numbers and MMS importers, collects the side matches with SmsSideMatcher, and
     * calls importData on each match. The callback is typed Object and runs only when it is a
     * Runnable.
     */
    private void importBySides( Object callback, EventSide[] sides )
    {
        if ( sides == null || sides.length == 0 )
        {
            if ( callback != null && callback instanceof Runnable )
                ( ( Runnable ) callback ).run();

            return;
        }

        Stopwatch.start();

        final FunctionalList< EntryNumber > numbers = loadNumbers();
        final FunctionalList< MmsLogImporter > messages = loadMms();

        final ArrayList< MmsLogImporter > mms = new ArrayList<>();

        Parallels.create( messages ).forEach( new SmsSideMatcher( this, numbers, sides, mms ) );

        for ( int i = 0; i < mms.size(); i++ )
        {
            // Each import has its own try, so a failing importer is logged and the remaining
            // importers are still imported.
            try
            {
                mms.get( i ).importData();
            }
            catch ( final Exception e )
            {
                TinyLog.warnWithArgsAndThrowable( "Sweeper", "handleSweepMmsBySide()", e );
            }
        }

        Stopwatch.logElapsed( "Sweep complete" );

        if ( callback != null && callback instanceof Runnable )
            ( ( Runnable ) callback ).run();
    }

    /**
     * Code 2: decodes the flags packed by sweepEntry and sweeps only the numbers of the requested
     * entry.
     */
    private void handleSweepEntry( final Message msg )
    {
        TinyLog.debugWithArgs( "Sweeper", "handleSweepEntry(%s)", msg.obj );

        final Object request = msg.obj;
        final boolean cancelNotifications = msg.arg1 != 0;
        final boolean checkSweep = ( msg.arg2 & 1 ) != 0;
        // The shift binds tighter than &, so this reads bit 1. For example, arg2 = 2 gives
        // checkSweep false and findProfile true.
        final boolean findProfile = ( msg.arg2 >> 1 & 1 ) != 0;

        Stopwatch.start();

        // Any other object in msg.obj would be ignored, and then no callback runs. sweepEntry
        // always sends a SweepRequest.
        if ( request instanceof SweepRequest )
        {
            final Entry entry = ( ( SweepRequest ) request ).entry;
            final Runnable callback = ( ( SweepRequest ) request ).callback;

            // Each of the entry's numbers becomes an EntryNumber through an EntryNumberTransformer
            // built with that entry.
            final FunctionalList< EntryNumber > entryNumbers = entry.numbers.map( new EntryNumberTransformer( entry ) );

            sweep( entryNumbers, cancelNotifications, checkSweep, findProfile, callback );
        }
    }

    /**
     * Message 1 comes from sweepAll. msg.obj is the callback itself and may be null, which sweep
     * accepts.
     */
    private void handleSweepAll( final Message msg )
    {
        final Object request = msg.obj;
        // sweepAll posts arg1 and arg2 as 0, so all three flags are false here.
        final boolean cancelNotifications = msg.arg1 != 0;
        final boolean checkSweep = ( msg.arg2 & 1 ) != 0;
        final boolean findProfile = ( msg.arg2 >> 1 & 1 ) != 0;

        TinyLog.debugWithArgs( "Sweeper", "handleSweepAll(%s)", request );

        // Unlike handleSweepEntry, this sweeps every firewall number in the database.
        final FunctionalList< EntryNumber > entryNumbers = loadNumbers();

        TinyLog.debugWithArgs( "Sweeper", "Numbers to sweep: %s", entryNumbers );

        sweep( entryNumbers, cancelNotifications, checkSweep, findProfile, ( Runnable ) request );
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialisation makes that happen only once, even across threads.
     */
    static final class InstanceHolder
    {
        static final Sweeper INSTANCE = new Sweeper();

        private InstanceHolder()
        {
        }
    }

    /**
     * Carries the entry, callback and sides through msg.obj. As a non-static inner class, each
     * request also holds a reference to its Sweeper.
     */
    final class SweepRequest
    {
        final Entry entry;
        final Runnable callback;
        final EventSide[] sides;

        /**
         * Used for per-entry requests; sides stay null.
         */
        public SweepRequest( final Entry entry, final Runnable callback )
        {
            this( entry, callback, null );
        }

        public SweepRequest( final Entry entry, final Runnable callback, final EventSide[] sides )
        {
            this.entry = entry;
            this.callback = callback;
            this.sides = sides;
        }

        /**
         * Two requests are equal when they hold the same entry object and the same callback
         * object; sides are not compared. For any other object, the result comes from
         * Object.equals.
         */
        @Override
        public final boolean equals( final Object that )
        {
            if ( that instanceof SweepRequest )
                return ( this.entry == ( ( SweepRequest ) that ).entry
                        && this.callback == ( ( SweepRequest ) that ).callback );

            return super.equals( that );
        }
    }
}
