/*
 * Base activity that builds the top and bottom action bars and can wrap the content in a vertical
 * layout so a banner fits beside it. It resolves ad consent, passes the result to AdInjector and
 * follows toolbar mode changes through EventBus. Screen on and off broadcasts arrive through one
 * static receiver shared by every watching activity. A screen off first notifies the static
 * listeners and may then close all activities at once or after a delay. onStop posts a delayed
 * SessionWatcher check when nothing counts as running, and onStart cancels it; dispatchAction asks
 * the ActionListener objects registered on an instance in turn.
 */
package fennevio.apps.security.firewall.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.UserConsentForm;
import com.google.ads.consent.UserConsentFormListener;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;

import tiny.lib.ads.AdProviders;
import tiny.lib.ads.AdInjector;
import tiny.lib.log.TinyLog;
import tiny.lib.misc.app.ActivityStack;
import tiny.lib.misc.app.ExActivity;
import tiny.lib.misc.collections.FunctionalArrayList;
import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.misc.layout.LayoutParamsBuilder;
import tiny.lib.misc.text.EventBus;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.MarketLauncher;
import tiny.lib.misc.text.QueuedHandler;
import tiny.lib.ui.widget.ActionBarView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class BaseFragmentActivity extends ExActivity implements ActionHost, EventBus.EventListener, MarketLauncher.CallbackReceiver.Callback {

    public void onUiReady() {
    }

    /**
     * Result callback used by the consent methods; the result may arrive at once or only after a
     * network request or a consent form.
     */
    public static interface Callback<T> {
        void onResult(T arg);
    }

    public void onPageChanged(int n) {
    }

    /**
     * Returning false keeps the activity out of startedActivities, away from the shared screen
     * receiver, and stops onStart and onStop from touching the SessionWatcher.
     */
    protected boolean shouldWatchScreen() {
        return true;
    }

    /**
     * Sets or clears only bit 1024 of the window flags, as chosen by Config.isFullScreen(); it is
     * static so any Activity can apply it.
     */
    public static void applyScreenFlags(Activity activity) {
        activity.getWindow().setFlags(Config.isFullScreen() ? 1024 : 0, 1024);
    }

    /**
     * Both bars come from ToolbarHelper.createBars in onCreate and stay null until then.
     */
    protected ActionBarView bottomBar;
    protected ActionBarView topBar;
    /**
     * Static, so one receiver is shared by all activities. onStart registers it only while it is
     * null, and onDestroy of its owner hands it to another started activity or clears it.
     */
    private static MarketLauncher.CallbackReceiver screenReceiver;
    /** The activity the shared receiver calls back. */
    private static BaseFragmentActivity screenReceiverOwner;
    /** Watching activities between onStart and onStop. */
    private static final Set<BaseFragmentActivity> startedActivities =
            Collections.newSetFromMap(new WeakHashMap<BaseFragmentActivity, Boolean>());

    /**
     * Built per instance so it reads this activity's screenIsOff; onReceived posts it on the
     * shared handler, and a screen on removes it.
     */
    private final Runnable screenOffRunnable;
    /**
     * Changed only by onReceived, which runs on the activity the shared receiver calls back.
     */
    public boolean screenIsOff;
    /**
     * Weak, synchronized set: a listener with no other strong reference can disappear, and adding
     * the same listener twice keeps one entry.
     */
    private final Set<ActionListener> listeners;

    /**
     * Static handler created on first use by getHandler and shared by all instances.
     */
    private static QueuedHandler handler;
    /**
     * When true, a screen off still reaches screenListeners but nothing is closed; the flag stays
     * set until setScreenOffHandled(false).
     */
    private static boolean screenOffHandled;

    /**
     * Static listeners told of every screen off before the close logic runs, even when
     * screenOffHandled is set.
     */
    private static FunctionalArrayList<MarketLauncher.CallbackReceiver.Callback> screenListeners = new FunctionalArrayList();

    public Map<String, Object> extras;


    private static Handler getHandler() {
        if (handler == null) {
            handler = ExExecutor.createUiHandler();
        }

        return handler;
    }

    /**
     * Fills the whole thumbnail with one solid color and returns true, so no screen content is
     * drawn into it.
     */
    public boolean onCreateThumbnail(Bitmap bitmap, Canvas canvas) {
        canvas.drawColor(-16777216);
        return true;
    }

    public BaseFragmentActivity() {
        extras = new HashMap<>();
        listeners = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap()));

        screenOffRunnable = new Runnable() {
            public void run() {
                try {
                    // Both conditions are read again when the delay ends, so a screen on or a
                    // config change in between cancels the close.
                    if (screenIsOff && Config.isCloseOnScreenOff()) {
                        TinyLog.debugWithArg("BaseFragmentActivity", "Closing on screen off");
                        ActivityStack.finishAll(ActivityStack.snapshot());
                    }

                } catch (Exception e) {
                    TinyLog.warnWithArgsAndThrowable("ScreenReceiver", "Error", e);
                }
            }
        };
    }

    /**
     * The work touches views, so it is posted to the UI thread; args are ignored, any other id
     * does nothing, and errors are only logged.
     */
    public void onEvent(final String id, final Object... args) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if ("EVENT_TOOLBAR_MODE_CHANGED".equals(id)) {
                        ToolbarHelper.moveBars(Config.getToolbarMode(), (ViewGroup) findViewById(R.id.barContainerTop),
                                (ViewGroup) findViewById(R.id.barContainerBottom));
                    }
                } catch (Exception e) {
                    TinyLog.warnWithArgsAndThrowable("BaseFragmentActivity", "onEvent()", e);
                }
            }
        });
    }

    /**
     * Stops at the first listener that returns false and returns false; with no listeners, or with
     * all of them returning true, it returns true. Example: A returns true, B returns false, C is
     * never asked, and the result is false. The iteration order of the weak set is not defined.
     */
    public final boolean dispatchAction(ActionListener.Action2 action, Object obj) {
        for (ActionListener l : this.listeners) {
            if (!l.onAction(action, obj)) {
                return false;
            }
        }
        return true;
    }


    public static void setScreenOffHandled(boolean screenOffHandled) {
        BaseFragmentActivity.screenOffHandled = screenOffHandled;
    }

    /**
     * Listeners stay registered for all activities until removeScreenListener is called.
     */
    public static void addScreenListener(MarketLauncher.CallbackReceiver.Callback listener) {
        screenListeners.add(listener);
    }

    public static void removeScreenListener(MarketLauncher.CallbackReceiver.Callback listener) {
        screenListeners.remove(listener);
    }

    @Override
    public final void addListener(ActionListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public final void removeListener(ActionListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void onCreate(Bundle bundle) {
        applyScreenFlags(this);
        super.onCreate(bundle);

        // Create bars
        final Pair<ActionBarView, ActionBarView> bars = ToolbarHelper
                .createBars(this, Config.getToolbarMode(),
                        (ViewGroup) findViewById(R.id.barContainerTop),
                        (ViewGroup) findViewById(R.id.barContainerBottom));

        topBar = bars.first;
        bottomBar = bars.second;

        AdInjector adInjector = AdInjector.getInstance();
        View content = findViewById(android.R.id.content);
        AdProviders.Policy bannerSlot = adInjector.config.policy;
        AdProviders.AdFormat adType = AdProviders.AdFormat.Banner;
        // The banner wrap needs the policy to be enabled and the content view to be a ViewGroup.
        if (bannerSlot.isEnabled() && content != null && content instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) content;
            // Wrap the content in a vertical layout once, so a banner can be placed next to it
            if ((LinearLayout) group.findViewWithTag(AdInjector.layoutTag) == null) {
                // Only the first child moves into the new layout, with weight 1 so it takes the
                // free space; with no child, nothing is wrapped.
                View child = group.getChildAt(0);
                if (child != null) {
                    group.removeView(child);
                    LinearLayout layout = new LinearLayout(this);
                    layout.setGravity(1);
                    layout.setTag(AdInjector.layoutTag);
                    layout.setOrientation(1);
                    layout.addView(child, LayoutParamsBuilder.create().weight(1.0F).params);
                    group.addView(layout);
                }
            }
        }

        // onConsentChanged runs each time consent resolves, whether or not the status changed.
        ensureConsent(new Callback<Boolean>() {
            @Override
            public void onResult(Boolean arg) {
                onConsentChanged();
            }
        });


        // Register for toolbar mode changes
        EventBus.register(this, "EVENT_TOOLBAR_MODE_CHANGED");
    }

    /**
     * Static, so AdInjector is updated only when the resolved status differs from the last one; it
     * starts null, so the first result always updates it.
     */
    private static ConsentStatus consentStatus;

    /**
     * Maps the status to a boolean where only PERSONALIZED gives true. Example: when billing is
     * purchased, requestConsent returns UNKNOWN, so ads are set to non-personalized and the
     * callback gets false.
     */
    public final void ensureConsent(final Callback<Boolean> callback) {
        requestConsent(new Callback<ConsentStatus>() {
            @Override
            public void onResult(ConsentStatus arg) {

                ConsentStatus consent = arg;

                if (consentStatus != consent) {
                    consentStatus = consent;

                    AdInjector.getInstance().setPersonalizedAdsConsent(consent == ConsentStatus.PERSONALIZED);
                }

                callback.onResult(consent == ConsentStatus.PERSONALIZED);

            }
        });
    }

    protected void onConsentChanged() {

    }

    /**
     * The checks run in order. A purchase returns UNKNOWN without asking, and a stored status
     * other than UNKNOWN is returned as it is. Otherwise the consent info is updated, and a form
     * is loaded and shown if the location is in the EEA or unknown and no status exists yet.
     */
    public final void requestConsent(final Callback<ConsentStatus> callback) {
        final ConsentInformation consentInfo = ConsentInformation.getInstance(this);

        if (Config.isBillingPurchased()) {
            callback.onResult(ConsentStatus.UNKNOWN);
            return;
        }

        if (consentInfo.getConsentStatus() != ConsentStatus.UNKNOWN) {
            callback.onResult(consentInfo.getConsentStatus());
            return;
        }

        String[] publisherIds = {"pub-0000000000000000"};
        consentInfo.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Outside the EEA-or-unknown area, PERSONALIZED is returned without a form.
                if (!consentInfo.isRequestLocationInEeaOrUnknown()) {
                    callback.onResult(ConsentStatus.PERSONALIZED);
                    return;
                }

                // User's consent status successfully updated.
                if (consentStatus != ConsentStatus.UNKNOWN) {
                    callback.onResult(consentStatus);
                    return;
                }

                // A malformed URL only prints the stack trace and leaves the value null.
                URL privacyUrl = null;
                try {
                    privacyUrl = new URL("http://apps.example/docs/apps/privacy-policy.html");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                URL rapPrivacyUrl = null;
                try {
                    rapPrivacyUrl = new URL("https://policies.google.com/technologies/ads");

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }


                List<AdProvider> providers = new ArrayList();
                AdProvider admob = new AdProvider();
                admob.setId("admob");
                admob.setName("AdMob");
                admob.setPrivacyPolicyUrl(rapPrivacyUrl);
                providers.add(admob);

                // The form offers both personalized and non-personalized ads, with AdMob as its
                // single listed provider.
                UserConsentForm form = new UserConsentForm.Builder(BaseFragmentActivity.this, privacyUrl)
                        .withPersonalizedAdsOption()
                        .withNonPersonalizedAdsOption()
                        .withAdProviders(providers)
                        .withListener(new UserConsentFormListener() {

                            @Override
                            public void onConsentFormLoaded(@NonNull UserConsentForm form) {
                                super.onConsentFormLoaded(form);
                                // The form is shown only after loading has finished; form.load()
                                // below starts the loading.
                                form.show();
                            }

                            @Override
                            public void onConsentFormError(String errorDescription) {
                                super.onConsentFormError(errorDescription);

                                // consentStatus here is the onConsentInfoUpdated parameter, not
                                // the static field, and it is UNKNOWN at this point.
                                if (consentInfo.isRequestLocationInEeaOrUnknown()) {
                                    callback.onResult(consentStatus);
                                } else {
                                    callback.onResult(ConsentStatus.PERSONALIZED);
                                }
                            }

                            @Override
                            public void onConsentFormClosed(ConsentStatus newStatus, Boolean didUsePersonalizedAds) {
                                super.onConsentFormClosed(newStatus, didUsePersonalizedAds);

                                // Storing the choice lets the next requestConsent return it from
                                // the stored-status check, with no form.
                                consentInfo.setConsentStatus(newStatus);

                                callback.onResult(newStatus);
                            }

                        })
                        .build();
                form.load();


            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // A failed update gives UNKNOWN when the location is in the EEA or unknown, and
                // PERSONALIZED elsewhere.
                if (consentInfo.isRequestLocationInEeaOrUnknown()) {
                    callback.onResult(ConsentStatus.UNKNOWN);
                } else {
                    callback.onResult(ConsentStatus.PERSONALIZED);
                }
                // User's consent status failed to update.
            }
        });
    }


    /**
     * Both only animate bottomBar through ToolbarHelper, so they belong after onCreate has set it.
     */
    protected final void showBottomBar() {
        ToolbarHelper.animateVisibility(bottomBar, true);
    }

    protected final void hideBottomBar() {
        ToolbarHelper.animateVisibility(bottomBar, false);
    }

    /**
     * Only the activity that registered the shared receiver unregisters it, then registers it again
     * for another started activity, or clears screenReceiver so the next onStart registers a new
     * one. Errors from unregistering are ignored.
     */
    public void onDestroy() {
        TinyLog.debugWithArg("BaseFragmentActivity", "onDestroy()");
        EventBus.unregister(this, "EVENT_TOOLBAR_MODE_CHANGED");
        try {
            TinyLog.debugWithArg("BaseFragmentActivity", "unregisterScreenReceiver()");
            try {
                if (screenReceiver != null && screenReceiverOwner == this) {
                    // The static fields are cleared before unregistering, so an exception there
                    // cannot leave this destroyed activity as the owner.
                    final MarketLauncher.CallbackReceiver receiver = screenReceiver;
                    screenReceiver = null;
                    screenReceiverOwner = null;
                    receiver.context.unregisterReceiver(receiver);
                    if (!startedActivities.isEmpty()) {
                        // Any started activity may become the next owner; the set's iteration
                        // order decides which.
                        final BaseFragmentActivity next = startedActivities.iterator().next();
                        screenReceiver = MarketLauncher.CallbackReceiver.register(next,
                                "android.intent.action.SCREEN_ON", "android.intent.action.SCREEN_OFF");
                        screenReceiverOwner = next;
                    }
                }
            } catch (Exception ignored) {
            }
            // The inner catch swallows receiver errors, so super.onDestroy still runs.
            super.onDestroy();

        } catch (Exception e) {
            TinyLog.warnWithArgsAndThrowable("BaseFragmentActivity", "onDestroy()", e);

        }
    }

    public void onStart() {
        super.onStart();
        if (shouldWatchScreen()) {
            TinyLog.debugWithArg("BaseFragmentActivity", "registerScreenReceiver()");
            // Every watching activity joins the set, but only the one that starts while
            // screenReceiver is null registers the receiver.
            startedActivities.add(this);
            if (screenReceiver == null) {
                screenReceiver = MarketLauncher.CallbackReceiver.register(this,
                        "android.intent.action.SCREEN_ON", "android.intent.action.SCREEN_OFF");
                screenReceiverOwner = this;
            }
            final SessionWatcher watcher = SessionWatcher.getInstance();
            // Removing the watcher cancels a session timeout posted by an earlier onStop.
            watcher.handler.removeCallbacks(watcher);
        }
    }

    public void onStop() {
        super.onStop();
        // Removed before the shouldWatchScreen check, so an activity never stays in the set after
        // it stops.
        startedActivities.remove(this);
        TinyLog.debugWithArg("BaseFragmentActivity", "onStop()");
        try {
            if (shouldWatchScreen()) {
                final SessionWatcher watcher = SessionWatcher.getInstance();
                watcher.lastStopTime = SystemClock.elapsedRealtime();
                // The timeout is posted only if nothing counts as running and a positive session
                // length is set, and older posts are removed first so only one countdown runs.
                // Example: a length of 60000 runs the watcher 60 s later unless an onStart removes
                // it.
                if (!watcher.isAnyActivityRunning() && Config.isSessionEnabled() && Config.getSessionLength() > 0L) {
                    watcher.handler.removeCallbacks(watcher);
                    watcher.handler.postDelayed(watcher, Config.getSessionLength());
                }
            }

        } catch (Exception e) {
            TinyLog.warnWithArgsAndThrowable("BaseFragmentActivity", "onStop()", e);

        }

    }

    public void onReceived(final MarketLauncher.CallbackReceiver receiver, final Context context, final Intent intent) {
        if (intent != null) {
            final boolean isScreenOff = "android.intent.action.SCREEN_OFF".equals(intent.getAction());
            if (isScreenOff) {
                TinyLog.debugWithArg("BaseFragmentActivity", "onReceive(): Screen off received");
                // The flag is copied before the listeners run, so a listener that calls
                // setScreenOffHandled affects only the next screen off.
                boolean screenOffHandled = BaseFragmentActivity.screenOffHandled;

                //noinspection unchecked
                screenListeners.forEach(new FunctionalTypes.Consumer<MarketLauncher.CallbackReceiver.Callback>() {
                    @Override
                    public void accept(MarketLauncher.CallbackReceiver.Callback t) {
                        t.onReceived(receiver, context, intent);
                    }
                });

                if (screenOffHandled) return;

                screenIsOff = true;
                if (Config.isCloseOnScreenOff()) {
                    final long noLimit = Config.getNoLimit();
                    // A no-limit value of 0 closes all activities at once; any other value, for
                    // example 5000, posts screenOffRunnable to run after 5000 ms.
                    if (noLimit == 0L) {
                        TinyLog.debugWithArg("BaseFragmentActivity", "onReceive(): finishing activities on screen off");
                        ActivityStack.finishAll(ActivityStack.snapshot());
                        return;
                    }
                    getHandler().postDelayed(screenOffRunnable, noLimit);
                }

            } else {
                if ("android.intent.action.SCREEN_ON".equals(intent.getAction())) {
                    // A screen on cancels this activity's pending delayed close.
                    screenIsOff = false;
                    getHandler().removeCallbacks(screenOffRunnable);
                }
            }
        }
    }
}
