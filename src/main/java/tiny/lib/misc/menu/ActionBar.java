/*
 * Declares setters for an action bar's title, subtitle, icon visibility and back-button
 * visibility; the text arguments may be null.
 */
package tiny.lib.misc.menu;

import android.support.annotation.Nullable;

@Deprecated
public interface ActionBar {
    void setTitle(@Nullable CharSequence s);

    void setSubTitle(@Nullable CharSequence text);

    void setIconVisible(boolean visibility);

    void setBackButtonVisible(boolean visibility);
}
