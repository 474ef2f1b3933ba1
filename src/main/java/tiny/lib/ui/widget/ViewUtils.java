package tiny.lib.ui.widget;

import android.os.Build;
import android.view.View;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Shows text as the view's tooltip where the platform has tooltips (API 26 and up).
     */
    public static void setTooltip(View view, CharSequence text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.setTooltipText(text);
        }
    }
}
