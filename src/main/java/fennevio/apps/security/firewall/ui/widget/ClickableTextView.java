/*
 * Routes taps on clickable spans in the view's text to the span under the finger. Down and up
 * events over a span are consumed, and an up over a span fires that span's onClick. The character
 * offset under the touch comes from getOffsetForPosition on API 14 and above, and is worked out
 * from the layout on older versions.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.content.Context;
import android.os.Build;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Custom TextView class which passes touches on clickable spans to the
 * span under the touch point.
 */
public class ClickableTextView extends TextView {

    public ClickableTextView(Context context) {
        super(context);
    }

    public ClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The superclass still sees every event, but its result is kept only for events other than
        // down and up, or for text that is not Spanned.
        boolean ret = super.onTouchEvent(event);

        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {

            float x = event.getX();
            float y = event.getY();

            Spanned buffer = null;

            CharSequence text = getText();

            if (text instanceof Spanned) {
                buffer = (Spanned) text;
            } else {
                return ret;
            }

            int off;
            if (Build.VERSION.SDK_INT >= 14) {
                off = getOffsetForPosition(x, y);
            } else {
                if (getLayout() == null) {
                    off = -1;
                } else {
                    // same computation as getOffsetForPosition() on API 14 and above

                    float ty = Math.max(0, y - this.getTotalPaddingTop());

                    // The touch is clamped into the text area and shifted by the scroll. For
                    // example, with top padding 10, height 100 and bottom padding 10, y 5 gives ty
                    // 0, and y 95 gives cy min(89, 85) = 85 plus scrollY.
                    float b2 = getHeight() - this.getTotalPaddingBottom() - 1;

                    float cy = Math.min(b2, ty) + this.getScrollY();

                    int line = getLayout().getLineForVertical((int) cy);

                    x = Math.max(0, x - this.getTotalPaddingLeft());

                    float hb = getWidth() - this.getTotalPaddingRight() - 1;

                    float cx = Math.min(hb, x) + this.getScrollX();

                    off = getLayout().getOffsetForHorizontal(line, cx);
                }
            }

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            // Returning true on down claims the gesture so the matching up arrives here. With no
            // span under the touch, both events return false even if the superclass handled them.
            if (link != null && link.length > 0) {
                ret = true;
            } else {
                ret = false;
            }

            if (action == MotionEvent.ACTION_UP && ret) {
                link[0].onClick(this);
            }

        }

        return ret;
    }

}
