/*
 * Swipeable log row for call events; its layout and horizontal padding come from Config, mirrored
 * by the Start variant.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.content.Context;
import android.view.View;

import fennevio.apps.security.firewall.config.Config;
import tiny.lib.phone.message.EventType;

public final class CallPanelEnd extends SwipeLogItemView {
    public CallPanelEnd(Context context, boolean isFinal, boolean keepOnSwipe) {
        super(context, isFinal, keepOnSwipe);
    }

    @Override
    protected final int getLayoutId() {
        // Passing false selects the End bubble for calls; CallPanelStart passes true.
        return Config.getBubbleLayout(EventType.Call, false);
    }

    @Override
    protected final void initViews() {
        View v = getSelectorView();
        // Only the sides change: out padding on the left, in padding on the right, with the
        // selector's top and bottom kept.
        v.setPadding(Config.getOutPaddingPx(), v.getPaddingTop(), Config.getInPaddingPx(), v.getPaddingBottom());
    }

}
