/*
 * Hosts the main screen: a ViewPager of section fragments plus a sliding left menu holding
 * MainMenuFragment. onCreate starts a background root check, sends ACTION_CONFIG_CHANGED to
 * UpdateService, builds the menu and an adapter holding only the logs page, then opens Entries
 * when the database has no entries, else Conversations. Further pages are added when a section is
 * selected, and all of them by d_ 200 ms after it runs. updateActivePage tells Activatable
 * fragments when they become or stop being the current page. Lifecycle methods forward to
 * AdInjector and start or stop the menu banner.
 */
package fennevio.apps.security.firewall.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.config.DefaultSmsClickListener;
import fennevio.apps.security.firewall.config.LogUtils;
import fennevio.apps.security.firewall.config.PermissionUtils;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.phone.UpdateService;
import fennevio.apps.security.firewall.ui.base.kolhoz.Activatable;
import fennevio.apps.security.firewall.ui.base.BackPressHandler;
import fennevio.apps.security.firewall.ui.base.BaseFragmentActivity;
import fennevio.apps.security.firewall.ui.base.ExMultiSelectFragment;
import fennevio.apps.security.firewall.ui.fragments.BackupFragment;
import fennevio.apps.security.firewall.ui.fragments.EntriesFragment;
import fennevio.apps.security.firewall.ui.fragments.MainMenuFragment;
import fennevio.apps.security.firewall.ui.fragments.MetaLogsFragment;
import fennevio.apps.security.firewall.ui.fragments.SettingsFragment;

import java.util.Stack;

import tiny.lib.ads.AdInjector;
import tiny.lib.ads.AdOptions;
import tiny.lib.log.TinyLog;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app.DialogUtils;
import tiny.lib.misc.collections.stack.ClassStack;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.shell.RootSession;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.MarketLauncher;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.utils.AppUpdateChecker;

@ExMapping(path = "R.layout.main_screen")
public class MainActivity extends BaseFragmentActivity
        implements ViewPager.OnPageChangeListener, SlidingMenu.c_2, SlidingMenu.e {
    
    UniqueStack<MainSection> backStack;

    /**
     * Section last chosen through selectSection. It stays Conversations until onCreate selects
     * one.
     */
    public MainSection currentSection = MainSection.Conversations;

    /**
     * Page 0 of the pager, kept so showLogPage can reach it.
     */
    private MetaLogsFragment metaLogsFragment;

    private FragmentTabAdapter pagerAdapter;

    @ViewId(id = "R.id.viewPager")
    ViewPager pager;
    SlidingMenu slidingMenu;

    /**
     * Stack whose pop returns null when empty instead of throwing. Its push skips an item that is
     * the same reference as the top, so pushing A, A, B keeps two entries. push returns the item
     * even when it is skipped.
     */
    static final class UniqueStack<T> extends Stack<T> {

        @Override
        public final T pop() {
            if (isEmpty()) {
                return null;
            }
            return super.pop();
        }

        @Override
        public final T push(final T item) {
            if (isEmpty() || (peek() != item)) {
                super.push(item);
            }
            return item;
        }
    }

    /**
     * Pager adapter over a list of fragment instances that only grows. A page's position is the
     * order of its addFragment call, so pages must be added in section index order.
     */
    final class FragmentTabAdapter extends FragmentStatePagerAdapter {
        private final ClassStack<Fragment> fragments;
        private final FragmentActivity activity;

        public FragmentTabAdapter(FragmentActivity activity)
        {
            super(activity.getSupportFragmentManager());

            fragments = new ClassStack<Fragment>();
            this.activity = activity;
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        @Override
        public final Fragment getItem(final int position) {
            // Returns the stored instance rather than building a new one whenever
            // FragmentStatePagerAdapter asks for a page.
            return fragments.get(position);
        }

        /**
         * Clears the arguments, appends the fragment and notifies the pager so the new count takes
         * effect.
         */
        public final Fragment addFragment(final Fragment fragment) {
            fragment.setArguments(null);
            fragments.add(fragment);
            notifyDataSetChanged();
            return fragment;
        }

        @Override
        public final void startUpdate(final ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public final void finishUpdate(final ViewGroup container) {
            super.finishUpdate(container);
        }
    }

    public static Intent createIntent() {
        return MarketLauncher.createIntent(MainActivity.class);
    }

    /**
     * Measures each menu label in bold at the theme's medium inverse text size. It returns the
     * wider of the default menu width and the widest label plus padding on both sides, plus one
     * density unit in pixels. Example: a 200 px label, 16 px padding, 240 px default and density 2
     * give max(240, 232) + 2 = 242. It also requests READ_PHONE_STATE on every call, including
     * each configuration change.
     */
    private int computeMenuWidth() {
        int result = 0;
        try {
            String[] menuEntries = new String[]
                    {
                            getString(R.string.menuConversations),
                            getString(R.string.menuSettings),
                            getString(R.string.menuBackup),
                            getString(R.string.menuContacts),
                            getString(R.string.menu_buy_app)
                    };

            TypedValue styleAttr = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.textAppearanceMediumInverse, styleAttr, true);

            int[] sizeAttr = new int[]{android.R.attr.textSize};
            TypedArray a = getTheme().obtainStyledAttributes(styleAttr.data, sizeAttr);
            // -1 marks a text size the theme does not define. Measuring is then skipped and only
            // the default width counts.
            int mediumTextSize = a.getDimensionPixelSize(0, -1);
            a.recycle();

            if (mediumTextSize != -1) {
                Paint textPaint = new Paint();
                Rect bounds = new Rect();

                textPaint.setTextSize(mediumTextSize);
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                textPaint.setAntiAlias(true);

                // The count of five matches the length of menuEntries.
                for (int i = 0; i < 5; i++) {
                    String s = menuEntries[i];

                    textPaint.getTextBounds(s, 0, s.length(), bounds);

                    result = Math.max(result, bounds.right - bounds.left);
                }
            }
        } catch (Exception e) {
            // Any failure while resolving or measuring is only logged, leaving result at 0, so the
            // default width applies.
            TinyLog.errorWithMessageAndThrowable("MainActivity", "getLargestTextSize()", e);
        }

        PermissionUtils.requestPermissions(this, PermissionUtils.emptyCallback,
                Manifest.permission.READ_PHONE_STATE);

        return Math.max(getResources().getDimensionPixelSize(R.dimen.slideMenuDefaultWidth),
                (result + (getResources().getDimensionPixelSize(R.dimen.slideMenuItemPadding) * 2))) +
                Math.round(getResources().getDisplayMetrics().density);

    }

    private MainMenuFragment mainMenuFragment;

    /**
     * When the consent state changes, an interstitial is preloaded and a banner is placed at the
     * bottom.
     */
    @Override
    public final void onConsentChanged() {
        super.onConsentChanged();

        AdInjector.getInstance().preloadInterstitial(this, new AdOptions() {});
        AdInjector.getInstance().inject(this, AdInjector.BannerPosition.Bottom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent updateIntent;

        TinyLog.debugWithArg("MainActivity", "onCreate()");

        // Runs on a background executor. The session is closed after its isAlive result is passed
        // to setRootRequested.
        if (!Config.isRootRequested()) {
            ExExecutor.submitCached(new Runnable() {
                @Override
                public final void run() {
                    final RootSession rootSession = RootSession.createDefault();
                    Config.setRootRequested(rootSession.isAlive());
                    rootSession.close();
                }
            });
        }

        // UpdateService is told the configuration changed each time this screen is created.
        updateIntent = UpdateService.createActionIntent("ACTION_CONFIG_CHANGED");
        AppResources.context.startService(updateIntent);

        backStack = new UniqueStack<MainSection>();
        slidingMenu = new SlidingMenu(this, SlidingMenu.LEFT);
        slidingMenu.setShadowWidthRes(R.dimen.mainMenuShadowWidth);
        slidingMenu.setShadowDrawable(R.drawable.slide_menu_left_shadow);
        slidingMenu.setBehindOffset(getResources().getDimensionPixelSize(R.dimen.mainMenuOffset));
        slidingMenu.setFadeDegree(0.35f);
        // Menu width from the measured labels. onConfigurationChanged measures it again.
        slidingMenu.setBehindWidth(computeMenuWidth());
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // Half the screen width, converted from pixels to density units. 1080 px at density 3
        // gives 540 / 3 = 180. The integer halving happens first, then the float division, then
        // rounding.
        slidingMenu.setMarginThreshold(Math.round((getResources().getDisplayMetrics().widthPixels / 2) /
                getResources().getDisplayMetrics().density));
        slidingMenu.setBehindScrollScale(0);
        slidingMenu.setMenu(R.layout.slide_menu);
        slidingMenu.setOnClosedListener(this);
        slidingMenu.setOnOpenedListener(this);

        // The menu fragment must exist before selectSection and the banner calls below use it.
        mainMenuFragment = new MainMenuFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.slideMenuFrame, mainMenuFragment).commit();

        // Only the logs page is added here. selectSection and d_ add the others.
        pagerAdapter = new FragmentTabAdapter(this);
        metaLogsFragment = (MetaLogsFragment) pagerAdapter.addFragment(new MetaLogsFragment());

        pager.setOffscreenPageLimit(1);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // An empty entry list opens the Entries section, otherwise Conversations.
        if (FirewallDb.getInstance().entries.size() == 0) {
            selectSection(MainSection.Entries);
        } else {
            selectSection(MainSection.Conversations);
        }

        // Sends the first activation to the page now shown.
        updateActivePage();

        Config.updateWizardActivityState();
        AppUpdateChecker.showUpdateIfOutdated(this);

        // getDefaultSmsPackage is only available from API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(this);
            // Warn once when a third-party app is the default SMS app
            if (!"com.android.mms".equals(defaultSmsPackage) && !"fr.slvn.mms".equals(defaultSmsPackage)
                    && !"com.google.android.apps.messaging".equals(defaultSmsPackage)
                    && Config.isSmsAppWarningPending(defaultSmsPackage)) {
                // Takes the first of these stock packages that LogUtils reports as installed.
                // Whether one was found picks the dialog text and the positive button, and its
                // name is passed to DefaultSmsClickListener.
                String[] stockPackages = new String[]{"com.android.mms", "com.htc.sense.mms", "fr.slvn.mms"};
                String stockPackage = null;
                for (int i = 0; i < 3; i++) {
                    PackageInfo pi = LogUtils.getPackageInfo(stockPackages[i]);
                    if (pi != null) {
                        stockPackage = pi.packageName;
                        break;
                    }
                }
                boolean hasStock = StringUtils.isNotEmpty(stockPackage);

                // A system default SMS app, other than the one excluded package, ends onCreate
                // here without a dialog. Otherwise the package name is replaced by its label for
                // the message. If the lookup throws, the raw package name is shown instead.
                try {
                    ApplicationInfo appInfo = getPackageManager().getApplicationInfo(defaultSmsPackage,
                            PackageManager.GET_META_DATA);
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                            && !"com.google.android.talk".equals(defaultSmsPackage)) {
                        TinyLog.debugWithArgs("Utils", "showDefaultSmsPackageWarning(): sms app %s is system, skipping",
                                new Object[]{defaultSmsPackage});
                        return;
                    }
                    defaultSmsPackage = getPackageManager().getApplicationLabel(appInfo).toString();
                } catch (Exception e) {
                    TinyLog.errorWithThrowableArgs("Error", e, new Object[0]);
                }

                // The message and positive button both depend on whether a stock app was found.
                View view = LayoutInflater.from(this).inflate(R.layout.one_time_dialog, null, false);
                int messageId = hasStock ? R.string.third_party_sms_app_message_stock_found
                        : R.string.third_party_sms_app_message_stock_not_found;
                int positiveId = hasStock ? R.string.yes_set : R.string.yes_set_by_play;
                ((TextView) view.findViewById(R.id.text)).setText(getString(messageId, defaultSmsPackage));
                DialogUtils.attachButtons(new AlertDialog.Builder(this).setTitle(R.string.third_party_sms_app_title)
                                .create(), view, new DefaultSmsClickListener(view, hasStock, stockPackage, this),
                        new int[]{positiveId, R.string.no_ill_doit}).show();
            }
        }
    }

    @Override
    public void finish() {
        TinyLog.warnWithArg("MainActivity", "Called finish!");

        super.finish();
    }

    /**
     * A fragment in multi-select mode first drops back to normal mode. Next, a BackPressHandler
     * fragment may consume the press. Otherwise, on page 0 the state of slidingMenu.c() chooses
     * between leaving the activity after refreshing cached ads and calling the menu's a(). On
     * other pages it chooses between b() and returning to Conversations.
     */
    @Override
    public void onBackPressed() {

        Fragment fragment = pagerAdapter.getItem(pager.getCurrentItem());

        if (fragment != null) {
            //noinspection SimplifiableIfStatement
            if (fragment instanceof ExMultiSelectFragment &&
                    ExMultiSelectFragment.SelectionMode.MultiSelect == ((ExMultiSelectFragment) fragment).getMode()) {
                ((ExMultiSelectFragment) fragment).setMode(ExMultiSelectFragment.SelectionMode.Normal);
                return;
            } else if (fragment instanceof BackPressHandler && ((BackPressHandler) fragment).onBackPressed())
                return;
        }

        if (0 == pager.getCurrentItem()) {
            if (slidingMenu.c()) {
                AdInjector.getInstance().refreshCachedAds();
                super.onBackPressed();
            } else {
                slidingMenu.a();
            }
        } else {
            if (slidingMenu.c()) {
               slidingMenu.b();
           } else {
               selectSection(MainSection.Conversations);
           }
        }
    }

    /**
     * Missing pages up to the target are added, and the pager moves only when the page differs.
     * The menu call, the stored section and the menu list refresh run on every call, even for the
     * current page.
     */
    public final void selectSection(final MainSection section) {
        if (section.index != pager.getCurrentItem()) {
            ensureFragments(section.index);
            pager.setCurrentItem(section.index);
        }

        slidingMenu.b();

        currentSection = section;
        mainMenuFragment.refreshList();
    }

    private void ensureFragments(final int targetIdx) {
        // Pages are only added when the target lies beyond the last existing page.
        if (pagerAdapter.getCount() <= targetIdx) {
            // With only the logs page present (count 1), target 3 adds Entries, Settings and
            // Backup as pages 1 to 3.
            // Pages already there are not added again.
            if (targetIdx >= MainSection.Entries.index && pagerAdapter.getCount() <= MainSection.Entries.index)
                pagerAdapter.addFragment(new EntriesFragment());
            if (targetIdx >= MainSection.Settings.index && pagerAdapter.getCount() <= MainSection.Settings.index)
                pagerAdapter.addFragment(new SettingsFragment());
            if (targetIdx >= MainSection.Backup.index) pagerAdapter.addFragment(new BackupFragment());
        }
    }

    /**
     * Label sizes depend on the configuration, so the menu width is measured again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        slidingMenu.setBehindWidth(computeMenuWidth());
    }

    @Override
    public final void onUiReady() {
        slidingMenu.a();
    }

    /**
     * Sliding-menu listener callback: it sends the page activation that onPageSelected skips while
     * slidingMenu.c() is true, then stops the menu banner.
     */
    @Override
    public final void a() {
        updateActivePage();
        mainMenuFragment.banner.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        mainMenuFragment.banner.start();
        AdInjector.getInstance().onActivityResumed();
    }

    @Override
    public void onPause() {
        mainMenuFragment.banner.stop();
        AdInjector.getInstance().onActivityPaused();
        super.onPause();
    }

    /**
     * Sliding-menu listener callback. 200 ms later it adds whichever of the Entries, Settings and
     * Backup pages are still missing, in index order. It then raises the offscreen limit to the
     * page count so every page stays created. The banner starts right away.
     */
    @Override
    public final void d_() {
        ExFactory.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (pagerAdapter.getCount() <= MainSection.Entries.index)
                    pagerAdapter.addFragment(new EntriesFragment());

                if (pagerAdapter.getCount() <= MainSection.Settings.index)
                    pagerAdapter.addFragment(new SettingsFragment());

                if (pagerAdapter.getCount() <= MainSection.Backup.index)
                    pagerAdapter.addFragment(new BackupFragment());

                pager.setOffscreenPageLimit(pagerAdapter.getCount());
            }
        }, 200);
        mainMenuFragment.banner.start();
    }

    /**
     * Index last sent onActivated. It starts at -1, so the first updateActivePage activates the
     * current page if it is Activatable.
     */
    private int lastActivePage = -1;

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Activation is skipped while slidingMenu.c() is true. The listener method a() runs
        // updateActivePage instead.
        if (slidingMenu.c()) {
            TinyLog.debugWithArg("MainActivity", "onPageSelected(): showing menu");
            return;
        } else
            updateActivePage();
    }

    /**
     * The current page gets onActivated only when it differs from lastActivePage, so selecting the
     * same page again sends no second call. Every other Activatable page that reports itself
     * activated gets onDeactivated.
     */
    private void updateActivePage() {
        Fragment fragment;
        int curIdx = pager.getCurrentItem();
        final int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            fragment = pagerAdapter.getItem(i);
            if (fragment instanceof Activatable) {
                if (curIdx == i) {
                    if (curIdx != lastActivePage) ((Activatable) fragment).onActivated();
                } else if (((Activatable) fragment).isActivated())
                    ((Activatable) fragment).onDeactivated();
            }
        }
        lastActivePage = pager.getCurrentItem();
    }

    @Override
    public void onDestroy() {
        Config.updateWizardActivityState();
        AdInjector.getInstance().onActivityDestroyed();
        super.onDestroy();
    }

    /**
     * Forwards to the logs page, which onCreate always adds as page 0.
     */
    public final void showLogPage(final int id) {
        metaLogsFragment.showPage(id);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // AdInjector's stop hook runs when the state is saved.
        AdInjector.getInstance().onActivityStopped();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * index is each section's pager position, and pages are added in that order, so the indexes
     * must match the order of the addFragment calls. The declaration order differs from the index
     * order.
     */
    public enum MainSection {
        Entries(1),
        Conversations(0),
        Settings(2),
        Backup(3),
        BuyApp(4);

        private final int index;

        private MainSection(final int value) {
            index = value;
        }
    }
}
