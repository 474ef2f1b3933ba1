/*
 * First-run setup screen that steps through a WizardPager. It shows a root test page, and then,
 * when preferences initialise, an about page, a password page and a closing page. If setup is
 * already complete with root requested, or preferences fail to initialise, it forwards straight to
 * the firewall unlock screen. onCreate also broadcasts requests to remove this activity's launcher
 * shortcut and checks whether an app update is needed. Finishing enables the wizard activity
 * setting, starts the update service with an open-application action and closes; exiting asks for
 * confirmation first. Pause, resume, save and destroy are forwarded to AdInjector.
 */
package fennevio.apps.security.firewall.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.phone.UpdateService;
import fennevio.apps.security.firewall.ui.base.BaseFragmentActivity;
import fennevio.apps.security.firewall.ui.wizard.RootTestPage;
import fennevio.apps.security.firewall.ui.wizard.WizardPageModel;
import fennevio.apps.security.firewall.ui.wizard.WizardPager;
import fennevio.apps.security.firewall.ui.wizard.WizardViewSimpleTextModel;
import fennevio.apps.security.firewall.wrap.FirewallActivity;

import tiny.lib.ads.AdInjector;
import tiny.lib.log.TinyLog;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.DialogUtils;
import tiny.lib.misc.app.ExFragmentStatePagerAdapter;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.MarketLauncher;
import tiny.lib.phone.utils.AppUpdateChecker;

@ExMapping(path = "R.layout.wizard_activity")
public class WizardActivity extends BaseFragmentActivity implements WizardPager.WizardListener
{
	@ViewId(id = "R.id.wizard")
	private WizardPager wizard;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Both routes to the unlock screen return early, so no page is built.
		if (Config.isWizardComplete() && Config.isRootRequested())
		{
			startActivity(FirewallActivity.createIntent(FirewallActivity.MODE_UNLOCK));
			finish();
			return;
		}
		else
		{
			if (!Config.initPreferences())
			{
				startActivity(FirewallActivity.createIntent(FirewallActivity.MODE_UNLOCK));
				finish();
				return;
			}
		}

		wizard.setWizardListener(this);

		wizard.addPage(new RootTestPage());
		// Config.initPreferences is queried again here, and pages 1 to 3 are added only when it
		// returns true.
		if (Config.initPreferences())
		{
			wizard.addPage(new Page1());
			wizard.addPage(new Page2());
			wizard.addPage(new Page3());
		}

		// Fill the pager with the added pages and show the first one
		wizard.currentIndex = 0;
		// The progress bar counts pages; for example, four pages give a maximum of 4, with
		// progress starting at 0.
		int size = wizard.pages.size();
		wizard.progressBar.setMax(size);
		wizard.progressBar.setProgress(0);
		if (size > 0)
		{
			// Pages are handed to the adapter one at a time. Each gets a null entry in the
			// parallel savedStates list, so both lists keep the same length.
			wizard.pagerAdapter = wizard.new WizardPagerAdapter(this, wizard.viewPager);
			for (int i = 0; i < wizard.pages.size(); i++)
			{
				ExFragmentStatePagerAdapter adapter = wizard.pagerAdapter;
				Fragment fragment = wizard.pages.get(i);
				adapter.fragments.add(fragment);
				adapter.savedStates.add(null);
				adapter.notifyDataSetChanged();
			}
			// The adapter is attached only after it holds every page, and then page 0 is selected.
			wizard.viewPager.setAdapter(wizard.pagerAdapter);
			wizard.selectPage(wizard.currentIndex);
		}
		
		// Uninstall shortcut
		try
		{
			// Two uninstall broadcasts are sent. This first one limits the shortcut intent to this
			// package, and the second leaves the package unset.
			Intent shortcut = MarketLauncher.createIntent(WizardActivity.class);
			shortcut.setAction("android.intent.action.MAIN");
			shortcut.addCategory("android.intent.category.LAUNCHER");
			shortcut.setPackage(getPackageName());

			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, AppResources.context.getString(R.string.appName));
			intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");

			// Any exception while building or sending the broadcasts is logged, and setup
			// continues.
			sendBroadcast(intent);
			
			shortcut = MarketLauncher.createIntent(WizardActivity.class);
			shortcut.setAction("android.intent.action.MAIN");
			shortcut.addCategory("android.intent.category.LAUNCHER");

			intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, AppResources.context.getString(R.string.appName));
			intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");

			sendBroadcast(intent);
		}
		catch (Exception e)
		{
			TinyLog.warnWithArgsAndThrowable("WizardActivity", "uninstallShortcut()", e);
		}
		
		AppUpdateChecker.showUpdateIfOutdated(this);
	}

	@Override
	public void onBackPressed()
	{
		// The current page may consume the back press; if it does not, the pager steps to the
		// previous page.
		if (!wizard.getCurrentPage().onBackClicked())
			wizard.previousPage();
	}

	@Override
	public final void onFinish()
	{
		Config.setWizardActivityEnabled(true);
		Intent intent = UpdateService.createActionIntent("ACTION_OPEN_APPLICATION");
		AppResources.context.startService(intent);
		finish();
	}

	@Override
	public final boolean shouldWatchScreen()
	{
		return false;
	}

	@Override
	public final void onExit()
	{
		DialogUtils.createDialogWithTitleAndMessage(R.string.appName, R.string.masgConfirmExit, new DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick(DialogInterface dialog, int which)
			{
				if (DialogInterface.BUTTON_POSITIVE == which)
				{
					AdInjector.getInstance().refreshCachedAds();
					// Calls the base back handling directly, skipping this class's override, which
					// would only step the pager back.
					WizardActivity.super.onBackPressed();
				}
			}

		}, new int[] { R.string.yes, R.string.no }).show();
	}
	
	/**
	 * Last page: shows the done text and relabels the next button as finish.
	 */
	public static class Page3 extends WizardViewSimpleTextModel
	{
		public Page3()
		{
			super(AppResources.context.getString(R.string.wizardPageDoneTitle), AppResources.context.getString(R.string.wizardPageDoneText));
		}
		
		@Override
		public void onShow()
		{
			super.onShow();
			getWizard().setNextButtonText(AppResources.context.getString(R.string.finish));
		}
		
		@Override
		public boolean onNextClicked()
		{
			Config.setWizardComplete(!Config.initPreferences());
			return super.onNextClicked();
		}
	}
	
	public static class Page2 extends WizardPageModel
	{
		/**
		 * Records whether a password was set during this wizard; it is kept across re-creation
		 * under the "changed" key.
		 */
		private boolean mChanged;
		
		public Page2()
		{
			super();
		}
		
		public Page2(Bundle sis)
		{
			super(sis);
		}
		
		@Override
		public void onCreated(Bundle inst)
		{
			super.onCreated(inst);
			mChanged = inst != null && inst.getBoolean("changed", false);
			setTitle(AppResources.context.getString(R.string.wizardPagePasswordTitle));
			setContent(R.layout.wizard_page_item_password);
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			// Request code 1 matches the launch in onNextClicked; only a successful result marks
			// the password as set and advances the wizard.
			if (requestCode == 1 && resultCode == Activity.RESULT_OK) 
			{
				mChanged = true;
				getWizard().nextPage();
			}
		}
		
		@Override
		public void onSaveInstanceState(Bundle outstate)
		{
			super.onSaveInstanceState(outstate);
			outstate.putBoolean("changed", mChanged);
		}
		
		@Override
		public boolean shouldSkip()
		{
			return false;
		}
		
		private boolean isPasswordChanged()
		{
			return mChanged;
		}
		
		@Override
		public void onShow()
		{
			super.onShow();
			getWizard().setNextButtonEnabled(true);
			// The label uses promptSetPassword until a password has been set, then next.
			getWizard().setNextButtonText(isPasswordChanged() ? AppResources.context.getString(R.string.next) : AppResources.context.getString(R.string.promptSetPassword));
		}
		
		@Override
		public boolean onNextClicked()
		{
			// While no password is set, this launches the firewall's set-password mode for a
			// result and returns true; once one is set it returns false. A failed launch is logged
			// and still returns true.
			if (!isPasswordChanged())
			{
				try
				{
					startActivityForResult(FirewallActivity.createIntent(FirewallActivity.MODE_SET_PASSWORD), 1);
				}
				catch (Exception e)
				{
					TinyLog.errorWithMessageAndThrowable("WizardActivity", "onNextClicked()", e);
				}
				return true;
			}
			return false;
		}
	}
	
	public static class Page1 extends WizardPageModel
	{
		@Override
		public void onCreated(Bundle inst)
		{
			super.onCreated(inst);
			setTitle(AppResources.context.getString(R.string.wizardPageAboutTitle));
			setContent(R.layout.wizard_page_item_features);
		}
	}
	
	public static Intent createIntent()
	{
		return MarketLauncher.createIntent(WizardActivity.class);
	}
	
	@Override
	public void onPause()
	{
		AdInjector.getInstance().onActivityPaused();
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		AdInjector.getInstance().onActivityResumed();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outstate)
	{
		super.onSaveInstanceState(outstate);
		// The ad injector is told the activity stopped at the moment state is saved.
		AdInjector.getInstance().onActivityStopped();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onDestroy()
	{
		AdInjector.getInstance().onActivityDestroyed();
		super.onDestroy();
	}
}
