/*
 * Matcher that runs once for each entry of the full call log during a sweep. For each call it
 * finds the first matching firewall number and logs the event. If the call is missed and its entry
 * is in sweep mode, it also posts a sound notification built from the entry's action properties.
 * Every matched call, missed or not, is added to the shared results list, which Sweeper passes to
 * ContactUtils.deleteCallLogs.
 */
package fennevio.apps.security.firewall.phone;

import fennevio.apps.security.firewall.notifications2.EntryAction;
import fennevio.apps.security.firewall.action.model.SecurityMode;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.EntryNumber;
import fennevio.apps.security.firewall.notifications.NotifyManager;

import java.util.ArrayList;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.collections.FunctionalList;
import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.phone.entries.CallLogEntry;
import tiny.lib.phone.message.EventSide;

final class MissedCallMatcher implements FunctionalTypes.Consumer {
    final Sweeper sweeper;
    final FunctionalList numbers;
    final boolean logEvents;
    /**
     * When true, an entry whose action handle method is SecurityMode.Sweep also triggers the
     * missed-call notification. Without this flag, only the entry's own inSweepMode or the global
     * Config.isSweepMode() triggers it.
     */
    final boolean checkSweep;
    final ArrayList results;

    MissedCallMatcher(final Sweeper sweeper,
                      final FunctionalList<EntryNumber> numbers,
                      final boolean logEvents,
                      final boolean checkSweep,
                      final ArrayList results) {
        this.sweeper = sweeper;
        this.numbers = numbers;
        this.logEvents = logEvents;
        this.checkSweep = checkSweep;
        this.results = results;
    }

    @Override
    public final void accept(final Object element) {
        final CallLogEntry call = (CallLogEntry) element;

        final EntryNumber entryNumber =
                (EntryNumber)numbers.find(
                new MissedCallNumberFilter(this, call));

        if (entryNumber != null) {
            TinyLog.debug("Matched![%s <=> %s]", new Object[]{
                    call, entryNumber});

            PhoneLogger.LoggerHolder.getInstance();
            // Logging happens for every matched call before the side check, so calls that were not
            // missed are logged as well.
            PhoneLogger.logEvent((Entry) entryNumber.toContentValues(),
                            call, logEvents);

            if (call.getSide() == EventSide.Missed) {
                // Content values are fetched again here. The filter only checked that they were
                // non-null at test time, and the entry != null test below guards this second call.
                final Entry entry = (Entry) entryNumber.toContentValues();

                // notify when the profile is in sweep mode, the entry is swept or global sweep mode is on
                if (entry != null
                        && ((checkSweep && entry.getAction().getProperties().handleMethod.get() == SecurityMode.Sweep)
                        || (entry.inSweepMode || Config.isSweepMode()))) {
                    // Passes the entry id and the call's type code, together with the title, text,
                    // icon and timeout settings from the entry's action properties.
                    NotifyManager.postNotification(EntryAction.buildSoundNotification(entry._id, call.getType().code,
                        entry.getAction().getProperties().callsStatusBarTitle,
                        entry.getAction().getProperties().callsStatusBarText,
                        entry.getAction().getProperties().callsStatusBarIcon,
                        entry.getAction().getProperties().callsStatusBarTimeOutEnabled,
                        entry.getAction().getProperties().callsStatusBarTimeOutValue));
                }
            }

            synchronized (results) { results.add(call); } // Parallels runs matchers on several threads
        }
    }
}
