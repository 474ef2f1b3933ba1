/*
 * Swipeable log row for SMS events; End bubble, out padding left, in padding right.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.content.Context;
import android.view.View;

import fennevio.apps.security.firewall.config.Config;
import tiny.lib.phone.message.EventType;

public final class SmsPanelEnd extends SwipeLogItemView {
    public SmsPanelEnd(Context context, boolean isFinal, boolean keepOnSwipe) {
        super(context, isFinal, keepOnSwipe);

    }

    @Override
    protected final int getLayoutId() {
        // False selects the End bubble; SmsPanelStart passes true.
        return Config.getBubbleLayout(EventType.Sms, false);
    }

    @Override
    protected final void initViews() {
        View v = getSelectorView();
        // Only left and right padding are replaced; top and bottom keep their inflated values.
        v.setPadding(Config.getOutPaddingPx(), v.getPaddingTop(), Config.getInPaddingPx(), v.getPaddingBottom());
    }

}
