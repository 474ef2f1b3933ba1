/*
 * Swipeable log row for MMS events, the mirror of MmsPanelEnd: Start bubble, in padding left, out
 * padding right.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.content.Context;
import android.view.View;

import fennevio.apps.security.firewall.config.Config;
import tiny.lib.phone.message.EventType;

public final class MmsPanelStart extends SwipeLogItemView {
    public MmsPanelStart(Context context, boolean isFinal, boolean keepOnSwipe) {
        super(context, isFinal, keepOnSwipe);
    }

    @Override
    protected final int getLayoutId() {
        // True picks the Start bubble; MmsPanelEnd passes false.
        return Config.getBubbleLayout(EventType.Mms, true);
    }

    @Override
    protected final void initViews() {
        View v = getSelectorView();
        // Reversed sides from the End row; top and bottom padding stay as inflated.
        v.setPadding(Config.getInPaddingPx(), v.getPaddingTop(), Config.getOutPaddingPx(), v.getPaddingBottom());
    }

}
