/*
 * Matcher that runs once for each SMS log message during a sweep. It looks up the first firewall
 * number that matches the message and records the event through PhoneLogger. It then appends the
 * message to a shared list, which Sweeper later passes to ContactUtils.deleteSmsLogs. The filter
 * it builds gets this matcher and the current message.
 */
package fennevio.apps.security.firewall.phone;

import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.EntryNumber;

import java.util.ArrayList;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.collections.FunctionalList;
import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.phone.entries.SmsLogEntry;

final class CallMatcher implements FunctionalTypes.Consumer {
    final Sweeper sweeper;
    final FunctionalList numbers;
    final boolean logEvents;
    final ArrayList logs;

    CallMatcher(final Sweeper sweeper,
                final FunctionalList<EntryNumber> numbers,
                final boolean logEvents,
                final ArrayList logs) {
        this.sweeper = sweeper;
        this.numbers = numbers;
        this.logEvents = logEvents;
        this.logs = logs;
    }

    @Override
    public final void accept(final Object element) {
        final SmsLogEntry call = (SmsLogEntry) element;
        // find returns the first number the filter accepts, or null when none does. The filter
        // accepts a number only if its toContentValues was non-null when tested.
        final EntryNumber entryNumber = (EntryNumber) numbers.find(
                new CallNumberFilter(this, call));

        if (entryNumber != null) {
            TinyLog.debug("Matched![%s <=> %s]", new Object[]{call, entryNumber});

            PhoneLogger.LoggerHolder.getInstance();
            // logEvents is forwarded unchanged. When Sweeper.sweep builds this matcher, this
            // argument carries its findProfile flag.
            PhoneLogger.logEvent((Entry) entryNumber.toContentValues(),
                            call,
                            logEvents);

            synchronized (logs) { logs.add(call); } // Parallels runs matchers on several threads
        }
    }
}
