/*
 * Abstract fragment that only forwards both constructors to ExFragmentBase.
 */
package tiny.lib.misc.app;

import android.os.Bundle;

public abstract class ExFragment extends ExFragmentBase {


	@Deprecated
	public ExFragment(Bundle args) {
		super(args);
	}

	public ExFragment() {}

}
