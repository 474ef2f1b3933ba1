/*
 * Rotates through four pages, positions 0 to 3, sliding each new page up from the bottom over 900
 * ms. setAdapter shows the first page for the current ShowOrder. start posts autoRunner on a
 * lazily created handler, and every 15 seconds it asks getNextPosition for the next index and
 * calls showPage. showPage reuses one SlotView per position from viewCache and lets the
 * PageAdapter fill it. switchView then animates it in, while the animating flag blocks overlapping
 * swaps. currentPosition is shared by the ordering methods, showPage and onClick, which reports it
 * to the OnItemClickListener.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.Random;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.anim.compat.animator.Animator;
import tiny.lib.misc.anim.compat.view.PropertyAnimator;
import tiny.lib.misc.anim.compat.view.ViewProperties;
import tiny.lib.misc.layout.AdSizes;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.QueuedHandler;

/**
 * Страница виджетов
 */
public class WidgetsView extends FrameLayout implements View.OnClickListener
{
    public static enum ShowOrder{
        Inc,
        Desc,
        Random
    }

    /**
     * Holds one page position. It keeps its child so the adapter can reuse it, and adding that
     * same view again does nothing.
     */
    static final class SlotView extends FrameLayout
    {
        View child;

        SlotView(final Context ctx)
        {
            super(ctx);
        }

        @Override
        public final void addView(View child)
        {
           if(this.child == child)
               return;

           // A slot holds one child at a time, so a different view replaces the old one instead of
           // stacking on top of it.
           if(this.child != null)
           {
               removeAllViews();
           }
            this.child = child;
            super.addView(child, AdSizes.matchParent().gravity(Gravity.CENTER).params);
        }
    }

    private int currentPosition;
    private PageAdapter adapter;
    public Callback listener = new Callback() {};
    private boolean animating;

    /**
     * Keeps one SlotView per position, even after the slot is removed from this layout, so its
     * child can be offered back to the adapter.
     */
    private SparseArray<SlotView> viewCache;
    private ShowOrder orderShow = ShowOrder.Inc;
    private Randomizer mRandomizer;
    private Random rand;
    private boolean running;
    private QueuedHandler handler;

    private OnItemClickListener itemClickListener;
    private SlotView currentView;
    private long intervalMillis;

    public WidgetsView(final Context ctx)
    {
        super(ctx);

        init();
    }

    public WidgetsView(final Context ctx, final AttributeSet attrs)
    {
        super(ctx, attrs);

        init();
    }

    public WidgetsView (final Context ctx, final AttributeSet attrs, final int defStyle)
    {
        super(ctx, attrs, defStyle);

        init();
    }

    private void init()
    {
        viewCache = new SparseArray<SlotView>();

        setClickable(true);
        setOnClickListener(this);
    }

    public void setAdapter(PageAdapter adapter)
    {
        this.adapter = adapter;
        // A page is shown immediately, so setShowOrder must be called before setAdapter to change
        // which page comes first. The adapter must be non-null.
        showPage(getFirstPosition());
    }

    private int getFirstPosition()
    {
        final int position;
        switch (orderShow)
        {
            // Desc starts at the last page, 3. Random does not set currentPosition here, but
            // showPage sets it.
            case Desc:
                position = 3;
                currentPosition = 3;
                break;
            case Random:
                position = getRandomPos();
                break;
            default:
                position = 0;
                currentPosition = 0;
                break;
        }

        return position;
    }

    private int getRandomPos()
    {
        if(mRandomizer != null)
        {
            return mRandomizer.getPosition();
        }

        // Without a custom Randomizer, the position is drawn evenly from 0 to 3.
        return getRandom().nextInt(4);
    }

    int getNextPosition()
    {
        int nextPos;
        switch (orderShow)
        {
            case Desc:
                currentPosition -= 1;
                // Stepping back from the first page wraps around: currentPosition 0 becomes -1, 3
                // is returned, and showPage then stores 3.
                if(currentPosition < 0)
                    return 3;

                return currentPosition;

            case Random:

                // Draws again until the result differs from the current position, so Random never
                // repeats a page twice in a row.
                do
                {
                    nextPos = getRandomPos();
                }while (nextPos == currentPosition);

                currentPosition = nextPos;
                return nextPos;

            default:
                // Inc moving on from 3 reaches 4 and falls through to getFirstPosition, which
                // returns 0 and resets currentPosition.
                currentPosition += 1;

                if(currentPosition < 4)
                    return currentPosition;
        }

        return getFirstPosition();
    }

    private Random getRandom()
    {
        if(rand == null)
        {
            rand = new Random();
            return rand;
        }

        return rand;
    }

    final void showPage(int position)
    {
        // A request that arrives while a swap is animating is dropped, not queued.
        if(animating) return;
        animating = true;

        currentPosition = position;
        SlotView v = viewCache.get(position);

        if(v == null)
        {
            v = new SlotView(getContext());
            viewCache.put(position, v);
        }

        // The slot's previous child, or null the first time, is offered for reuse.
        // SlotView.addView ignores it if the adapter returns that same view.
        View child = adapter.getView(position, v.child, v);
        v.addView(child);

        switchView(getCurrentView(), v, position);
    }


    private void switchView(final SlotView oldView, final SlotView newView, final int position)
    {
        // The new page stays hidden until its slide starts, so it is not seen at its resting place
        // before the offset below moves it down.
        newView.setVisibility(View.INVISIBLE);

        // A slot removed by an earlier swap has no parent and is added back here.
        if(newView.getParent() == null)
        {
            addView(newView, AdSizes.matchParent().params);
        }

        animateSwap(oldView, newView, new Runnable()
        {
            @Override
            public void run()
            {
                // Runs when the incoming slide ends or is cancelled, so in either case animating
                // is cleared and the outgoing slot leaves the layout.
                if(oldView != null)
                {
                    removeView(oldView);
                }

                currentView  = newView;
                animating = false;
            }
        });
    }

    private void animateSwap(final SlotView oldView, final SlotView newView, final Runnable onEnd)
    {
        // The old page moves from 0 up by the full height while the new one moves from one height
        // below to 0, both over 900 ms with the same interpolator. Before layout getHeight() is 0,
        // so the first page appears without visible movement.
        if(oldView != null)
            ViewProperties.setOffsetY(oldView, 0);

        ViewProperties.setOffsetY(newView, getHeight());

        if(oldView != null)
        {
            PropertyAnimator.animate(oldView)
                .offsetY(-getHeight())
                .setDuration(1000 - 100)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener()
                {

                    @Override
                    public final void onAnimationEnd(Animator animator)
                    {
                        oldView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public final void onAnimationStart(Animator animator)
                    {

                    }

                    @Override
                    public final void onAnimationCancel(Animator animator)
                    {

                    }

                    @Override
                    public final void onAnimationRepeat(Animator animator)
                    {

                    }

                })
                .start();

            PropertyAnimator.animate(newView)
                .offsetY(0)
                .setDuration(1000 - 100)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener()
                {

                    @Override
                    public final void onAnimationStart(Animator animator)
                    {
                        newView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public final void onAnimationEnd(Animator animator)
                    {
                        onEnd.run();
                    }

                    @Override
                    public final void onAnimationCancel(Animator animator)
                    {
                        onEnd.run();
                    }

                    @Override
                    public final void onAnimationRepeat(Animator animator)
                    {

                    }

                })
                .start();
        }
        else
            PropertyAnimator.animate(newView)
                .offsetY(0)
                .setDuration(1000 - 100)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener()
                {

                    @Override
                    public final void onAnimationStart(Animator animator)
                    {
                        newView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public final void onAnimationEnd(Animator animator)
                    {
                        onEnd.run();
                    }

                    @Override
                    public final void onAnimationCancel(Animator animator)
                    {
                        onEnd.run();
                    }

                    @Override
                    public final void onAnimationRepeat(Animator animator)
                    {

                    }

                })
                .start();
    }


    private SlotView getCurrentView()
    {
        return currentView;
    }

    public void setShowOrder(ShowOrder order)
    {

        orderShow = order;
    }

    @Override
    public void onClick(final View view)
    {
        if(itemClickListener != null)
        {
            // Reports the page shown or being shown, because showPage sets currentPosition before
            // the animation starts.
            itemClickListener.onItemClick(currentPosition);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    public void setCustomRandomizer(Randomizer randomizer)
    {
        mRandomizer = randomizer;
    }

    /**
     * Pending posts are cleared first, so calling start twice does not run two rotations. The
     * first switch comes only after one full 15000 ms interval.
     */
    public final void start()
    {
        // Чистка
        getUiHandler().removeCallbacksAndMessages(null);
        intervalMillis = 15000;
        running = true;

        getUiHandler().postDelayed(autoRunner, intervalMillis);
    }

    final Runnable autoRunner = new Runnable() {
            @Override
            public final void run() {
                try {
                    // After stop clears running, a tick that still arrives clears the queue
                    // instead of reposting itself.
                    if(running)
                    {
                        // The runner reposts itself only after showPage returns. An exception is
                        // logged and skips the repost, which ends the rotation until start is
                        // called again.
                        showPage(getNextPosition());
                        getUiHandler().postDelayed(this, intervalMillis);
                    }else getUiHandler().removeCallbacksAndMessages(null);

                } catch (Exception e) {
                    TinyLog.warnWithArgsAndThrowable("WidgetsView", "run()", e, new Object[0]);
                }
            }
        };

    private Handler getUiHandler() {
        if(handler == null)
        {
            // The handler is created on first use, and only this view posts to it, so clearing all
            // its callbacks affects only autoRunner.
            handler = ExExecutor.createUiHandler();
        }

        return handler;
    }

    public final void stop()
    {
        running = false;
        getUiHandler().removeCallbacksAndMessages(null);
    }

    public static interface OnItemClickListener
    {
        /**
         * Щелчок по кнопке
         */
        public void onItemClick(int position);
    }

    public static interface Randomizer
    {
        public int getPosition();
    }

    public static interface Callback
    {

    }

    public static interface PageAdapter
    {
        /**
         * child is the view this slot held before, or null the first time. The returned view is
         * placed into parent, which is the slot.
         */
        public View getView(final int position, final View child, final ViewGroup parent);
    }


}
