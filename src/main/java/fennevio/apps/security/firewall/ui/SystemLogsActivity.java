/*
 * Hosts a SystemLogBrowseFragment behind a runtime request for SMS, call log and contacts read
 * permissions, and drives the fragment's filter field from the top bar search action. The fragment
 * is created only once the permissions are granted; a refusal finishes the activity. Search and
 * back both go through the fragment's clearFilter, so a back press first closes an active filter
 * before it leaves the screen.
 */
package fennevio.apps.security.firewall.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.PermissionUtils;
import fennevio.apps.security.firewall.ui.base.BaseFragmentActivity;
import fennevio.apps.security.firewall.ui.fragments.SystemLogBrowseFragment;

import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.menu.ActivityListener;
import tiny.lib.misc.text.MarketLauncher;

@ExMapping(path = "R.layout.system_logs_activity")
public class SystemLogsActivity extends BaseFragmentActivity implements ActivityListener
{
	// ===========================================================
	// Fields
	// ===========================================================

	private SystemLogBrowseFragment logFragment;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The top bar may be absent; the menu and the action listener are installed only when it
		// exists.
		if (topBar != null)
		{
			topBar.setIcon(R.drawable.ic_ab_logo);
			topBar.setIconClickable(false);
			topBar.setIconVisible(true);
			topBar.setTitleVisible(false);

			topBar.setMenu(R.menu.sys_logs_menu);
			topBar.setOnActionClickListener(this);
		}

		PermissionUtils.requestPermissions(this, new PermissionUtils.ResultCallback()
		{
			@Override
			public final void onResult(boolean granted)
			{
				if (granted)
				{
					// Create new fragment and transaction
					logFragment = new SystemLogBrowseFragment();
					// replace keeps a single log fragment in the main view.
					getSupportFragmentManager().beginTransaction().replace(R.id.mainView, logFragment).commit();
				}
				else
					finish();
			}
		}, Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
	}

	public static Intent createIntent()
	{
		return MarketLauncher.createIntent(SystemLogsActivity.class);
	}

	@Override
	public void onClick(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_search)
		{
			SystemLogBrowseFragment fragment = logFragment;
			// The first press opens an empty filter field. A press while the field is visible
			// clears the filter instead.
			if (fragment.filterEdit.getVisibility() != View.VISIBLE)
			{
				// Show an empty filter field without triggering the watcher
				fragment.filterEdit.removeTextChangedListener(fragment.filterWatcher);
				fragment.filterEdit.setText(null);
				fragment.filterEdit.addTextChangedListener(fragment.filterWatcher);
				fragment.filterEdit.setVisibility(View.VISIBLE);
				fragment.filterEdit.requestFocus();
				// Shows the soft keyboard for the newly focused field.
				fragment.setKeyboardVisible(true);
				return;
			}
			fragment.clearFilter();
		}
	}

	@Override
	public void onBackPressed()
	{
		// A true result from clearFilter consumes the press; false lets the default back handling
		// run.
		if (!logFragment.clearFilter())
			super.onBackPressed();
	}
}
