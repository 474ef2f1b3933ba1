// Stand-in for the SlidingMenu library (com.slidingmenu.lib, obfuscated build; no registry serves these names).
// It lays the menu over the activity's content: a() shows it, b() shows the content again,
// c() tells whether the menu shows, and each change is reported to the listeners (e opened, c_2 closed).
package com.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;

    /** Told when the menu has closed. */
    public interface c_2 {
        void a();
    }

    /** Told when the menu has opened. */
    public interface e {
        void d_();
    }

    private View menu;
    private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int behindOffset;
    private int shadowWidthRes;
    private int shadowDrawableRes;
    private int touchModeAbove;
    private int marginThreshold;
    private float behindScrollScale;
    private e openedListener;
    private c_2 closedListener;

    /** Attaches over the activity's content, closed; the menu is at the left (the only side the app uses). */
    public SlidingMenu(Activity activity, int side) {
        super(activity);
        setVisibility(GONE);
        // A touch beside the menu closes it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                b();
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu's layout into the view tree. */
    public void setMenu(int layoutRes) {
        if (menu != null) {
            removeView(menu);
        }
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        menu.setClickable(true);
        addView(menu, new FrameLayout.LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.LEFT));
    }

    /** Shows the menu. */
    public void a() {
        if (!c()) {
            setVisibility(VISIBLE);
            bringToFront();
            if (openedListener != null) {
                openedListener.d_();
            }
        }
    }

    /** Shows the content. */
    public void b() {
        if (c()) {
            setVisibility(GONE);
            if (closedListener != null) {
                closedListener.a();
            }
        }
    }

    /** Whether the menu shows. */
    public boolean c() {
        return getVisibility() == VISIBLE;
    }

    public void setOnOpenedListener(e listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(c_2 listener) {
        closedListener = listener;
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        if (menu != null) {
            menu.getLayoutParams().width = width;
            menu.requestLayout();
        }
    }

    /** Dims the content beside the open menu by this degree (0 to 1). */
    public void setFadeDegree(float degree) {
        setBackgroundColor(Color.argb(Math.round(255 * degree), 0, 0, 0));
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidthRes = resId;
    }

    public void setShadowDrawable(int resId) {
        shadowDrawableRes = resId;
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setMarginThreshold(int threshold) {
        marginThreshold = threshold;
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }
}
