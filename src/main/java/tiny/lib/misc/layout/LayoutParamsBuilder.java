package tiny.lib.misc.layout;

import android.view.ViewGroup;

/**
 * The layout-params builder under the name some callers use; all of it is {@link AdSizes}.
 */
public abstract class LayoutParamsBuilder<C extends AdSizes, T extends ViewGroup.LayoutParams> extends AdSizes<C, T> {
    protected LayoutParamsBuilder(T layoutParams) {
        super(layoutParams);
    }
}
