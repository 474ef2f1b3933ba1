/*
 * ExListView subclass that reports each layout pass, with its changed flag, to an optional
 * OnLayoutChangedListener.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import tiny.lib.misc.widget.ExListView;

/**
 * Списковый вывод
 */
public class SSListView extends ExListView

{

    public interface OnLayoutChangedListener {
        void onLayoutChanged(boolean updated);
    }

    /**
     * Stays null until setOnLayoutChangedListener is called, and passing null turns reporting off.
     */
    protected OnLayoutChangedListener layoutListener;

    public SSListView(Context context) {
        super(context);
    }

    public SSListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The listener is called before super.onLayout, so it runs before the children are
        // positioned.
        if (layoutListener != null)
            layoutListener.onLayoutChanged(changed);

        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnLayoutChangedListener(OnLayoutChangedListener listener) {
        layoutListener = listener;
    }
}
