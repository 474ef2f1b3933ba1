package tiny.lib.phone.utils.calls;

import android.content.Context;
import android.telecom.TelecomManager;

import tiny.lib.misc.app2.AppResources;
import tiny.lib.phone.utils.frequentcalls.CallStatFactory;
import tiny.lib.phone.utils.frequentcalls.StatStore;

/**
 * The phone's call records beyond the call log: the frequent-contact statistics and the missed-calls notification.
 */
public final class CallsManager {

    public static final class Holder {
        public static final CallsManager INSTANCE = new CallsManager();
    }

    /** Deletes every frequent-contact statistic whose contact the filter matches. */
    public void sweepFrequentContacts(FrequentContactFilter filter) {
        final StatStore store = CallStatFactory.selectStore();
        final CallStatFactory.StatList stats = store.load();
        if (stats == null) return;
        for (CallStatFactory.StatEntry e : stats) {
            if (filter.matches(e.contactId)) store.delete(e);
        }
    }

    /** Clears the phone's missed-calls notification (the platform asks for MODIFY_PHONE_STATE). */
    public void cancelMissedCallsNotification() {
        final TelecomManager telecom = (TelecomManager) AppResources.context.getSystemService(Context.TELECOM_SERVICE);
        if (telecom != null) telecom.cancelMissedCallsNotification();
    }
}
