/*
 * Swipeable log row for SMS events, the mirror of SmsPanelEnd in bubble flag and side padding.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.content.Context;
import android.view.View;

import fennevio.apps.security.firewall.config.Config;
import tiny.lib.phone.message.EventType;

public final class SmsPanelStart extends SwipeLogItemView {
    public SmsPanelStart(Context context, boolean isFinal, boolean keepOnSwipe) {
        super(context, isFinal, keepOnSwipe);

    }

    @Override
    protected final int getLayoutId() {
        // True selects the Start bubble; SmsPanelEnd passes false for SMS.
        return Config.getBubbleLayout(EventType.Sms, true);
    }

    @Override
    protected final void initViews() {
        View v = getSelectorView();
        // In padding on the left, out padding on the right, the reverse of the End row.
        v.setPadding(Config.getInPaddingPx(), v.getPaddingTop(), Config.getOutPaddingPx(), v.getPaddingBottom());
    }

}
