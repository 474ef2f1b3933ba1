/*
 * Configures a lazy mode, a loading view and a real-view resource id.
 */
package tiny.lib.misc.app;

import android.view.View;

public interface ExLazyView
{
    void setLazy(boolean isLazy);
    void setLoadingView(View view);
    void setRealViewResId(int resId);
}
