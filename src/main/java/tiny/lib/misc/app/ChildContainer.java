/*
 * Gives access to a container's list of child views, which is never null.
 */
package tiny.lib.misc.app;

import android.support.annotation.NonNull;
import android.view.View;

import java.util.List;

public interface ChildContainer
{
    @NonNull
    List<View> getChildren();
}
