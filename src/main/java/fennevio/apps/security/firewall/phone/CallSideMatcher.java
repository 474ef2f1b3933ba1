/*
 * Matcher used by the by-sides SMS sweep. Like the plain SMS matcher, it finds the first firewall
 * number equal to a message and logs the event through PhoneLogger. Its filter also requires the
 * message's side to be one of the requested sides. Each matched message is appended to the shared
 * results list, and the caller deletes that list from the SMS log.
 */
package fennevio.apps.security.firewall.phone;

import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.EntryNumber;

import java.util.ArrayList;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.collections.FunctionalList;
import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.phone.entries.SmsLogEntry;
import tiny.lib.phone.message.EventSide;

final class CallSideMatcher implements FunctionalTypes.Consumer {
    final Sweeper sweeper;
    final FunctionalList numbers;
    /**
     * CallSideNumberFilter reads this array through its matcher reference, so an empty array lets
     * no message match.
     */
    final tiny.lib.phone.message.EventSide[] sides;
    final boolean logEvents;
    final ArrayList results;

    CallSideMatcher(final Sweeper sweeper,
                    final FunctionalList<EntryNumber> numbers,
                    final EventSide[] sides,
                    final boolean logEvents,
                    final ArrayList results) {
        this.sweeper = sweeper;
        this.numbers = numbers;
        this.sides = sides;
        this.logEvents = logEvents;
        this.results = results;
    }

    @Override
    public final void accept(Object element) {
        final SmsLogEntry call = (SmsLogEntry) element;

        final EntryNumber entryNumber =
            (EntryNumber) numbers.find(
            new CallSideNumberFilter(this, call));

        if (entryNumber != null) {
            TinyLog.debug("Matched![%s <=> %s]", new Object[]{
                call, entryNumber});

            PhoneLogger.LoggerHolder.getInstance();
            // logEvents is forwarded as given. When the request comes from sweepBySides, the
            // decoded flag is always false, because that method leaves arg2 at 0.
            PhoneLogger.logEvent((Entry) entryNumber.toContentValues(),
                    call, logEvents);

            synchronized (results) { results.add(call); } // Parallels runs matchers on several threads
        }
    }
}
