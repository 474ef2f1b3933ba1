/*
 * Abstract list fragment that adds the View.OnClickListener type and forwards both constructors to
 * ExListFragmentBase.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.view.View;

public abstract class ExListFragment extends ExListFragmentBase implements View.OnClickListener {


	@Deprecated
	public ExListFragment(Bundle args) {
		super(args);
	}

	public ExListFragment() {}

}
