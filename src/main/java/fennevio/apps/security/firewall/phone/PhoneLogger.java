/*
 * Writes firewall events to two places. injectSms and exportCall copy a saved LogEntry into the
 * system sms store or call log, as LogEntryCallback does for each item. logEvent turns a LogEntry2
 * into the app's own LogEntry row through createLogEntry, screening out duplicate sms and storing
 * drafts separately. The methods are static, so the single instance from LoggerHolder only
 * forwards to them. ProgressListener is the callback for a bulk export.
 */
package fennevio.apps.security.firewall.phone;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Build;
import android.provider.CallLog;

import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.DraftDao;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.LogEntry;

import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.log.TinyLog;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import tiny.lib.phone.entries.LogEntry2;
import tiny.lib.phone.entries.SmsLogEntry;
import tiny.lib.phone.utils.PhoneBookUtils.ContentUris2;

/**
 * Used to create records in phone call/sms log
 * 
 */
public final class PhoneLogger
{
	public static final class LoggerHolder
	{
		/**
		 * Created when LoggerHolder is first initialized, which the JVM does once and
		 * thread-safely, on the first call to getInstance.
		 */
		private static final PhoneLogger instance = new PhoneLogger(); 

		private LoggerHolder()
		{
			
		}
		
		public static PhoneLogger getInstance()
		{
			return instance;
		}
	}

    /**
     * Marks the start of one logging step; each logEvent of a screened event follows a begin.
     */
    public static final class Session
    {
        /**
         * Only writes a debug line; no session state is kept.
         */
        public static void begin()
        {
            TinyLog.debugWithArg("Logger", "Session.begin()");
        }
    }

    /**
     * Try writing sms as phone provider sms message (incoming or from me)
     * @param entry log entry to write
     * @return true if the message was inserted
     */
    public static boolean injectSms(LogEntry entry) {
        try
        {
            final ContentResolver cr = AppResources.context.getContentResolver();

            final ContentValues values = new ContentValues(4);
            values.put("address", entry.getNumberRawFormatted());
            values.put("date", entry.getDateTime());
            values.put("body", entry.getBody());

            int type;

            // Provider type 2 is sent and 1 is inbox; any side other than Outgoing, such as Missed
            // or Failed, is written as inbox.
            switch (entry.getSide()) {
                case Outgoing:
                    // sent
                    type = 2;
                    break;
                default:
                case Incoming:
                    // inbox
                    type = 1;
                    break;
            }

            values.put("type", type);

            values.put("read", 1);

            cr.insert(ContentUris2.SmsUris.contentUri, values);

            // True only means insert returned without throwing; the returned row URI is not looked
            // at.
            return true;
        }
        catch (Exception e)
        {
            TinyLog.warnWithThrowable("Can't inject sms", e, new Object[0]);
        }
        return false;
    }

    /**
     * Export log entry as phone call log entry
     * @param entry log entry to export
     * @return true if the call was inserted
     */
    public static boolean exportCall(LogEntry entry) {
        try
        {
            final ContentResolver cr = AppResources.context.getContentResolver();

            final ContentValues values = new ContentValues(9);
            values.put(CallLog.Calls.NUMBER, entry.getNumberRawFormatted());
            values.put(CallLog.Calls.DATE, entry.getDateTime());
            values.put(CallLog.Calls.DURATION, entry.getDuration());

            int type;

            // Missed calls keep their own type; any side other than Outgoing or Missed is logged
            // as incoming.
            switch (entry.getSide()) {
                case Outgoing:
                    type = CallLog.Calls.OUTGOING_TYPE;
                    break;
                case Missed:
                    type = CallLog.Calls.MISSED_TYPE;
                    break;
                default:
                case Incoming:
                    type = CallLog.Calls.INCOMING_TYPE;
                    break;
            }

            values.put(CallLog.Calls.TYPE, type);

            values.put(CallLog.Calls.NEW, 0); // mark as read

            cr.insert(CallLog.Calls.CONTENT_URI, values);

            return true;
        }
        catch (Exception e)
        {
            TinyLog.warnWithThrowable("Can't export call", e, new Object[0]);
        }
        return false;
    }

    /**
     * Insert record to call/sms log
     * @param entry  firewall entry for which log was triggered
     * @param log    log entry to insert
     * @param isUserTriggered when false, an outgoing sms with the same date and contact is rejected as duplicate
     * @return stored log entry, saved draft, an existing duplicate, or null if rejected
     */
    public static LogEntry2 logEvent(final Entry entry, final LogEntry2 log, final boolean isUserTriggered)
    {
        // Without an entry there is no contact id for createLogEntry to attach, so nothing is
        // stored.
        if (entry == null)
        {
            TinyLog.warnWithArgs("Logger", "Rejected log with entry = null (log: %s)", new Object[]{log});
            return null;
        }

        TinyLog.debugWithArgs("Logger", "logEvent(%s,%s,%s)", new Object[]{entry, log, Boolean.TRUE});

	    // Prepares the draft table's queries before the lookups below use them.
	    FirewallDb.getInstance().draftTable.initQueries();

	    // Calls are stored as given, with none of the duplicate checks that sms get.
	    if (log.getType() == EventType.Call)
        {
            LogEntry newLog = createLogEntry(entry, log);
            newLog.save();
            return newLog;
        }
        else if (log.getType() == EventType.Sms || log.getType() == EventType.Mms)
        {
            // check if there is already logged entry with the same date and contact
            if (!isUserTriggered && log.getType() == EventType.Sms
                    && log instanceof SmsLogEntry && log.getSide() == EventSide.Outgoing)
            {
	            // Matches on the exact millisecond and contact id. Any hit means this automatic
	            // outgoing sms is already stored, so nothing is saved and the caller gets null.
	            LogEntry oldEntry = FirewallDb.getInstance().draftTable.createQuery()
			            .where("dateTime = ? AND contactId = ?",
					            StringUtils.toStrings(log.getDateTime(), entry._id))
			            .first();

                if (oldEntry != null)
                {
                    TinyLog.warnWithArgs("Logger", "Rejected duplicate log entry (entry: %s, existing: %s)", new Object[]{log, oldEntry});
                    return null;
                }

            }

            // Drafts are kept through DraftDao and skip the status, duplicate and slot handling
            // below.
            if (log.getSide() == EventSide.Draft)
            {
                // create new draft
                FirewallDb.getInstance();
	            return DraftDao.saveDraft(entry._id, log.getNumber(), log.getBody());
            } 
            else
            {
                // create new event
	            LogEntry newLog = createLogEntry(entry, log);

                newLog.body = log.getBody();

                // Failed and queued messages get status 3 and are rewritten as Outgoing;
                // everything else gets status 2.
                if (log.getSide() != EventSide.Failed && log.getSide() != EventSide.Queued)
                {
                    newLog.status = 2;
                }
                else
                {
                    newLog.status = 3;
                    newLog.side = EventSide.Outgoing.code;
                }

                // API 19+: drop duplicate entries
                if (Build.VERSION.SDK_INT >= 19 && newLog.getType() == EventType.Sms)
                {
	                // The latest stored sms for this contact is returned in place of a new row
	                // when its text equals the new body and the new time is less than 60000 ms
	                // later; a null stored body counts as empty. Example: stored at 1,000,000 and
	                // new at 1,030,000 gives 30,000, so it is dropped; new at 1,060,000 gives
	                // exactly 60,000, so it is saved. A new time earlier than the stored one gives
	                // a negative gap and is dropped too.
	                LogEntry newest = FirewallDb.getInstance().draftTable
			                .findLatest(entry.getId(), EventType.Sms);
                    if (newest != null) {
                        final String ntext = newest.getBody();
                        if ((ntext != null ? ntext : "").equals(newLog.getBody()))
                        {
                            long ntimestamp = newest.dateTime;
                            if ((newLog.dateTime - ntimestamp) < 60000)
                            {
                                TinyLog.debugWithArg("Logger", "Dropping duplicate entry");
                                return newest;
                            }
                        }
                    }
                }

                // Outgoing messages are stored as read, including failed or queued ones whose side
                // became Outgoing above.
                if (newLog.getSide() == EventSide.Outgoing)
                {
	                newLog.readed = true;
                }

                newLog.slot = log.getSlotNumber();

	            newLog.save();

                return newLog;
            }
	    }
	    // Event types other than call, sms and mms are not stored.
	    return null;
    }

    private static LogEntry createLogEntry(Entry newEntry, LogEntry2 log)
    {
        LogEntry newLog = new LogEntry();
        newLog.rawNumber = log.getNumberRawFormatted();
        newLog.dateTime = log.getDateTime();
        // A log without a side is stored as Incoming.
        if (log.getSide() == null)
        {
            newLog.side = EventSide.Incoming.code;
        }
        else
        {
            newLog.side = log.getSide().code;	
        }
        newLog.entryType = log.getType().code;
        newLog.duration = log.getDuration();
        newLog.contactId = newEntry.getId();
        // dateReceived records when this row was made, apart from dateTime, which is the event's
        // own time.
        newLog.dateReceived = System.currentTimeMillis();

        newLog.dateTime = newLog.getDateTime();

        // Outgoing logs start read; any other log keeps the readed value it already has.
        if (!newLog.readed)
        {
            newLog.readed = (log.getSide() == EventSide.Outgoing);
        }

        return newLog;
    }

    public interface ProgressListener
    {
        /**
         * LogEntryCallback passes the number of items handled so far, starting at 1.
         */
        void onProgress(int progress);

        void onDone();

        void onError(int errorCode);
    }


}
