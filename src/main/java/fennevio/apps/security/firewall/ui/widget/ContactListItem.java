/*
 * A contact row that shows a swipe overlay while the user drags it. The overlay fades in with the
 * drag, and once the swipe amount reaches 0.5 a text panel slides across and swaps the swipe hint
 * for a release hint. The panel also moves vertically to the half away from the finger, and the
 * hint texts depend on whether the bound entry is in sweep mode. resetSwipe and animateDismiss
 * fade the overlay out and clear the animation flags, and animateDismiss then reports the
 * dismissal to the swipe callbacks. onFinishInflate must run before any swipe, since it creates
 * the overlay and finds the label views.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.ui.widget.swipe.SwipeDismissTouchListener.SwipeCallbacks;
import fennevio.apps.security.firewall.ui.widget.swipe.SwipeableItem;
import tiny.lib.log.TinyLog;
import tiny.lib.misc.layout.AdSizes;
import tiny.lib.misc.support.anim.core.AnimatorCompat;
import tiny.lib.misc.support.anim.view.ViewAnimation;
import tiny.lib.misc.support.anim.view.ViewProperties;

public class ContactListItem extends RelativeLayout implements SwipeableItem {

    /**
     * Short animation time from the platform config, loaded by every constructor.
     */
    private int animDuration;
    private View swipePanel;
    private View releaseLabel;
    private View swipeLabel;
    private View swipeTextPanel;
    private boolean revealStarted;
    private boolean hideStarted;

    enum PanelPosition {
        Top,
        Center,
        Bottom,
        Unknown
    }

    /**
     * Last vertical placement chosen in onSwipeProgress; Unknown after resetPanels forces the next
     * progress event to animate the panel again.
     */
    private PanelPosition panelPosition;

    private Entry entry;

    public ContactListItem(Context context) {
        super(context);
        loadAnimDuration();
    }

    public ContactListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAnimDuration();
    }

    public ContactListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAnimDuration();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Inflated without attaching, then added with rules that lay it exactly over
        // R.id.entryItem. Views inside the inflated panel can be found by findViewById only once
        // it has been added.
        swipePanel = LayoutInflater.from(getContext()).inflate(R.layout.contact_item_swipe_panel, this, false);
        addView(swipePanel, AdSizes.relativeParams()
                .rule(ALIGN_BOTTOM, R.id.entryItem)
                .rule(ALIGN_TOP, R.id.entryItem)
                .rule(ALIGN_LEFT, R.id.entryItem)
                .rule(ALIGN_RIGHT, R.id.entryItem)
                .params);

        swipeTextPanel = findViewById(R.id.swipeTextPanel);
        swipeLabel = findViewById(R.id.swipeLabel);
        releaseLabel = findViewById(R.id.releaseLabel);
    }

    private void loadAnimDuration() {
        animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public void setEntry(Entry entry) {
        this.entry = entry;
    }

    /**
     * Both text getters need entry to be set; isSwipeable returns false while it is null.
     */
    private int getSwipeText() {
        return entry.inSweepMode ? R.string.swipeToDisableSweep : R.string.swipeToSweep;
    }

    private int getReleaseText() {
        return entry.inSweepMode ? R.string.releaseToDisable : R.string.releaseToEnable;
    }

    @Override
    public final void onSwipeProgress(float pos, float amount) {
        // Overlay opacity grows three times as fast as the swipe: amount 0.2 gives 0.6, and
        // anything from about 0.34 up gives 1.
        ViewProperties.setAlpha(swipePanel, Math.min(1, amount * 3));

        // First progress event of a swipe: show the overlay, load the hints for the entry's
        // current mode, and put the labels back to their start state.
        if (swipePanel.getVisibility() != View.VISIBLE) {
            swipePanel.setVisibility(View.VISIBLE);
            swipeTextPanel.requestLayout();

            ((TextView) swipeLabel).setText(getSwipeText());
            ((TextView) releaseLabel).setText(getReleaseText());

            resetPanels();
        }

        // Each branch runs once each time the swipe crosses the half. Each branch clears the other's
        // flag, and resetSwipe and animateDismiss clear both.
        if (amount >= 0.5F && !revealStarted) {
            revealStarted = true;
            hideStarted = false;

            TinyLog.debug("TranslateBy: width: %s, panelWidth: %s, value: %s",
                    getWidth(), swipeTextPanel.getWidth(), getWidth() - swipeTextPanel.getWidth());

            // Slides the text panel to the right edge; for example, row width 480 and panel width
            // 200 give translationX 280. The swipe hint fades out and hides, and the release hint
            // is shown.
            ViewAnimation panelAnim = ViewAnimation.animate(swipeTextPanel)
                    .translationX((float) (getWidth() - swipeTextPanel.getWidth())).setDuration(animDuration);
            ViewAnimation swipeAnim = ViewAnimation.animate(swipeLabel).alpha(0).setDuration(animDuration)
                    .setListener(new HideOnEnd(swipeLabel));
            ViewAnimation releaseAnim = ViewAnimation.animate(releaseLabel).alpha(1).setDuration(animDuration)
                    .setListener(new ShowOnStart(releaseLabel));

            panelAnim.start();
            swipeAnim.start();
            releaseAnim.start();

        } else if (amount < 0.5F && !hideStarted) {
            hideStarted = true;
            revealStarted = false;

            // Reverse of the reveal: the panel goes back to translationX 0, the swipe hint is
            // shown again, and the release hint fades out and hides.
            ViewAnimation panelAnim = ViewAnimation.animate(swipeTextPanel).translationX(0).setDuration(animDuration);
            ViewAnimation swipeAnim = ViewAnimation.animate(swipeLabel).alpha(1).setDuration(animDuration)
                    .setListener(new ShowOnStart(swipeLabel));
            ViewAnimation releaseAnim = ViewAnimation.animate(releaseLabel).alpha(0).setDuration(animDuration)
                    .setListener(new HideOnEnd(releaseLabel));

            panelAnim.start();
            swipeAnim.start();
            releaseAnim.start();
        }

        // pos is a screen y, so it is made relative to the row's own top before it is compared
        // with half the height.
        int[] cl = new int[2];
        getLocationOnScreen(cl);
        float y = pos - cl[1];

        float h = getHeight();
        float h2 = h / 2;

        // A touch in the upper half sends the panel to the bottom edge, and a touch in the lower
        // half sends it to the top. For example, height 120, panel height 40 and a touch at 30
        // give translationY 80. Each placement animates only when it changes.
        if (y < h2) {
            if (panelPosition != PanelPosition.Top) {
                panelPosition = PanelPosition.Top;
                ViewAnimation.animate(swipeTextPanel).translationY(h - swipeTextPanel.getHeight())
                        .setDuration(animDuration).start();
            }
        } else {
            if (panelPosition != PanelPosition.Bottom) {
                panelPosition = PanelPosition.Bottom;
                ViewAnimation.animate(swipeTextPanel).translationY(0).setDuration(animDuration).start();
            }
        }
    }

    /**
     * Fades the whole overlay out, then hides it and calls onDismiss with the list and position if
     * callbacks were given.
     */
    @Override
    public final void animateDismiss(final SwipeCallbacks callbacks, final ListView listView, final int position) {
        // reset internal state
        revealStarted = false;
        hideStarted = false;
        resetPanels();

        // animate
        ViewAnimation.animate(swipePanel)
                .alpha(0)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorCompat.Listener() {
                    @Override
                    public void onEnd(AnimatorCompat animation) {
                        swipePanel.setVisibility(View.INVISIBLE);
                        if (callbacks != null)
                            callbacks.onDismiss(listView, position);
                    }

                    @Override
                    public void onStart(AnimatorCompat animation) {
                    }

                    @Override
                    public void onCancel(AnimatorCompat animation) {
                    }

                    @Override
                    public void onRepeat(AnimatorCompat animation) {
                    }
                })
                .start();
    }

    /**
     * Same fade-out and state reset as animateDismiss, but nothing is notified when it ends.
     */
    @Override
    public final void resetSwipe() {
        // reset internal state
        revealStarted = false;
        hideStarted = false;
        resetPanels();

        // animate
        ViewAnimation.animate(swipePanel)
                .alpha(0)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorCompat.Listener() {
                    @Override
                    public void onEnd(AnimatorCompat animation) {
                        swipePanel.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onStart(AnimatorCompat animation) {
                    }

                    @Override
                    public void onCancel(AnimatorCompat animation) {
                    }

                    @Override
                    public void onRepeat(AnimatorCompat animation) {
                    }
                }).start();
    }

    /**
     * Rows can be swiped only when an entry is bound and sweep mode is off in Config.
     */
    @Override
    public final boolean isSwipeable() {
        return entry != null && !Config.isSweepMode();
    }

    /**
     * Swipe hint opaque, release hint transparent, panel translationX 0, and vertical position
     * marked Unknown so onSwipeProgress places the panel afresh.
     */
    private void resetPanels() {
        ViewProperties.setAlpha(swipeLabel, 1);
        ViewProperties.setAlpha(releaseLabel, 0);
        ViewProperties.setTranslationX(swipeTextPanel, 0);
        ViewProperties.reset(swipeTextPanel);
        panelPosition = PanelPosition.Unknown;
    }

    /**
     * Animation listener that makes its view INVISIBLE when the animation ends; its other
     * callbacks do nothing.
     */
    static final class HideOnEnd implements AnimatorCompat.Listener {

        private final View view;

        protected HideOnEnd(View view) {
            this.view = view;
        }

        @Override
        public void onStart(AnimatorCompat animation) {
        }

        @Override
        public void onEnd(AnimatorCompat animation) {
            this.view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onCancel(AnimatorCompat animation) {
        }

        @Override
        public void onRepeat(AnimatorCompat animation) {
        }
    }

    /**
     * Animation listener that makes its view opaque and VISIBLE as the animation starts.
     */
    static final class ShowOnStart implements AnimatorCompat.Listener {

        private final View view;

        protected ShowOnStart(View view) {
            this.view = view;
        }

        @Override
        public void onStart(AnimatorCompat animation) {
            ViewProperties.setAlpha(this.view, 1);
            this.view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onEnd(AnimatorCompat animation) {
        }

        @Override
        public void onCancel(AnimatorCompat animation) {
        }

        @Override
        public void onRepeat(AnimatorCompat animation) {
        }
    }

    /**
     * Always reports no transient state, and setHasTransientState below ignores its argument.
     */
    @Override
    public boolean hasTransientState() {
        return false;
    }

    @Override
    public void setHasTransientState(boolean hasTransientState) {
    }
}
