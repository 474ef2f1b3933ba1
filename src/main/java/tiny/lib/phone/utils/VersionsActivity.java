/*
 * Full-screen host for VersionsWarningFragment, shown under the versions title.
 */
package tiny.lib.phone.utils;

import android.os.Bundle;

import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.app.ExActivity;
import tiny.lib.phone.R;

@ExMapping(path = "R.layout.versions_activity")
public class VersionsActivity extends ExActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.versions_dlg_title);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, new VersionsWarningFragment()).commit();
	}

	/**
	 * Back does nothing, so the screen closes only through the fragment's own finish calls.
	 */
	@Override
	public void onBackPressed() {
		// disabled
	}
}
