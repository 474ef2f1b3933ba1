/*
 * Shows the help screen with a light background and the app's screen flags. The top and bottom
 * toolbars are built into their containers according to the configured toolbar mode. The top bar's
 * icon acts as a back button. While the activity lives, it listens for EVENT_TOOLBAR_MODE_CHANGED
 * and moves the bars into place when the mode changes.
 */
package fennevio.apps.security.firewall.ui;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.ui.base.BaseFragmentActivity;
import fennevio.apps.security.firewall.ui.base.ToolbarHelper;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.text.EventBus;
import tiny.lib.ui.widget.HelpActivity2;
import tiny.lib.ui.widget.ActionBarView;

@ExMapping(path = "R.layout.help_activity")
public class HelpActivity extends HelpActivity2 implements EventBus.EventListener {

    protected ActionBarView bottomToolbar;
    protected ActionBarView topToolbar;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        mContent.setBackgroundColor(getResources().getColor(R.color.clBackgroundLight));
        BaseFragmentActivity.applyScreenFlags(this);

        // ToolbarHelper decides from the toolbar mode how the bars sit in the top and bottom
        // containers, and returns the top bar first and the bottom bar second.
        final Pair<ActionBarView, ActionBarView> bars = ToolbarHelper.createBars(this, Config.getToolbarMode(),
                (ViewGroup) findViewByIdEx(R.id.barContainerTop),
                (ViewGroup) findViewByIdEx(R.id.barContainerBottom));

        topToolbar = bars.first;
        bottomToolbar = bars.second;

        topToolbar.setTitleVisible(false);
        // The icon bypasses any override in this class and goes straight to the parent's back
        // handling.
        topToolbar.setOnIconClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HelpActivity.super.onBackPressed();
            }
        });
        topToolbar.setIcon(R.drawable.ic_ab_logo_back);
        topToolbar.setIconClickable(true);
        topToolbar.setIconVisible(true);
        topToolbar.setTitleVisible(false);

        // Registered here and unregistered in onDestroy, so events stop once the screen is gone.
        EventBus.register(this, "EVENT_TOOLBAR_MODE_CHANGED");
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(this, "EVENT_TOOLBAR_MODE_CHANGED");
        super.onDestroy();
    }

    @Override
    public void onEvent(final String event, final Object... args) {
        // Events may arrive off the UI thread, so the bar move is posted to it. A failure is
        // logged as a warning instead of crashing.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {
                    if ("EVENT_TOOLBAR_MODE_CHANGED".equals(event)) {
                        ToolbarHelper.moveBars(Config.getToolbarMode(),
                                (ViewGroup) findViewByIdEx(R.id.barContainerTop),
                                (ViewGroup) findViewByIdEx(R.id.barContainerBottom));
                    }
                } catch (final Exception e) {
                    TinyLog.warnWithArgsAndThrowable("HelpActivity", "onEvent()", e, new Object[0]);
                }

            }
        });
    }

    /**
     * Both registration callbacks are required by EventBus.EventListener and have nothing to do
     * here.
     */
    public final void onEventRegistered(final String event) {

    }

    public final void onEventUnregistered(final String event) {

    }
}
