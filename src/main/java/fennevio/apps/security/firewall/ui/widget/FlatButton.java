/*
 * Makes a TextView act as a flat clickable button. Every constructor runs applyFlatStyle, which
 * sets the bg_flat_button drawable, gives white text that dims while pressed or focused, and tints
 * the background white.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import fennevio.apps.security.firewall.R;

public class FlatButton extends TextView {

    private Drawable background;

    public FlatButton(Context context) {
        super(context);
        applyFlatStyle();
    }

    public FlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFlatStyle();
    }

    public FlatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFlatStyle();
    }

    public final void show() {
        setVisibility(VISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void applyFlatStyle() {
        // The drawable is loaded only on the first call, and later calls reuse it. setBackground
        // exists from Jelly Bean onward, and older versions need setBackgroundDrawable.
        if (background == null) {
            background = getResources().getDrawable(R.drawable.bg_flat_button);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(background);
            } else {
                //noinspection deprecation
                setBackgroundDrawable(background);
            }
        }

        // States are matched in order and the first match wins, so the empty default set must stay
        // last. Pressed and focused get 0x90FFFFFF, and every other state gets opaque white.
        setTextColor(new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{}
        },
                new int[]{
                        0x90FFFFFF,
                        0x90FFFFFF,
                        0xFFFFFFFF
                }));

        background.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
        setClickable(true);
    }
}
