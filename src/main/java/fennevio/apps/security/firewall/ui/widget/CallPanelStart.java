/*
 * Swipeable log row for call events, the mirror of CallPanelEnd in bubble flag and side padding.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.content.Context;
import android.view.View;

import fennevio.apps.security.firewall.config.Config;
import tiny.lib.phone.message.EventType;

public final class CallPanelStart extends SwipeLogItemView {
    public CallPanelStart(Context context, boolean isFinal, boolean keepOnSwipe) {
        super(context, isFinal, keepOnSwipe);
    }

    @Override
    protected final int getLayoutId() {
        // Passing true selects the Start bubble; CallPanelEnd passes false for the same event
        // type.
        return Config.getBubbleLayout(EventType.Call, true);
    }

    @Override
    protected final void initViews() {
        View v = getSelectorView();
        // In padding goes on the left and out padding on the right, the reverse of the End row.
        v.setPadding(Config.getInPaddingPx(), v.getPaddingTop(), Config.getOutPaddingPx(), v.getPaddingBottom());
    }

}
