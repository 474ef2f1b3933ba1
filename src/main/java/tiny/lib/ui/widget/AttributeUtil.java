package tiny.lib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Reads attributes and styles: a style named by a theme attribute (e.g. actionBarButtonStyle)
 * gives a view its layout params, background and padding.
 */
public final class AttributeUtil {

    /**
     * The style attributes read, sorted as obtainStyledAttributes needs them.
     */
    private static final int[] STYLE_ATTRS = sorted(android.R.attr.layout_width, android.R.attr.layout_height,
            android.R.attr.layout_weight, android.R.attr.layout_gravity, android.R.attr.layout_margin,
            android.R.attr.layout_marginLeft, android.R.attr.layout_marginTop, android.R.attr.layout_marginRight,
            android.R.attr.layout_marginBottom, android.R.attr.background, android.R.attr.padding,
            android.R.attr.paddingLeft, android.R.attr.paddingTop, android.R.attr.paddingRight,
            android.R.attr.paddingBottom, android.R.attr.minHeight, android.R.attr.minWidth,
            android.R.attr.textAppearance);

    private AttributeUtil() {
    }

    private static int[] sorted(int... attrs) {
        Arrays.sort(attrs);
        return attrs;
    }

    private static int index(int attr) {
        return Arrays.binarySearch(STYLE_ATTRS, attr);
    }

    /**
     * The attributes of the style the theme attribute styleAttr points to.
     */
    @NonNull
    private static TypedArray styleOf(@NonNull Context context, int styleAttr) {
        return context.obtainStyledAttributes(resolveResourceId(context, styleAttr, 0), STYLE_ATTRS);
    }

    /**
     * Layout params from the style's layout_* attributes; width and height default to
     * wrap_content.
     */
    @NonNull
    public static LinearLayout.LayoutParams layoutParams(@NonNull Context context, int styleAttr) {
        TypedArray a = styleOf(context, styleAttr);
        try {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    a.getLayoutDimension(index(android.R.attr.layout_width), ViewGroup.LayoutParams.WRAP_CONTENT),
                    a.getLayoutDimension(index(android.R.attr.layout_height), ViewGroup.LayoutParams.WRAP_CONTENT),
                    a.getFloat(index(android.R.attr.layout_weight), 0f));
            params.gravity = a.getInt(index(android.R.attr.layout_gravity), -1);
            int margin = a.getDimensionPixelSize(index(android.R.attr.layout_margin), 0);
            params.setMargins(a.getDimensionPixelSize(index(android.R.attr.layout_marginLeft), margin),
                    a.getDimensionPixelSize(index(android.R.attr.layout_marginTop), margin),
                    a.getDimensionPixelSize(index(android.R.attr.layout_marginRight), margin),
                    a.getDimensionPixelSize(index(android.R.attr.layout_marginBottom), margin));
            return params;
        } finally {
            a.recycle();
        }
    }

    @NonNull
    public static ViewGroup.LayoutParams loadLayoutParams(@NonNull Context context, int styleAttr) {
        return layoutParams(context, styleAttr);
    }

    /**
     * Applies the style's background, padding, minimum size and, to a TextView, its text
     * appearance. Attributes the style doesn't set leave the view as it is.
     */
    public static void applyStyle(@NonNull Context context, int styleAttr, @NonNull View view) {
        TypedArray a = styleOf(context, styleAttr);
        try {
            if (a.hasValue(index(android.R.attr.background))) {
                view.setBackground(a.getDrawable(index(android.R.attr.background)));
            }
            int padding = a.getDimensionPixelSize(index(android.R.attr.padding), -1);
            view.setPadding(a.getDimensionPixelSize(index(android.R.attr.paddingLeft), padding < 0 ? view.getPaddingLeft() : padding),
                    a.getDimensionPixelSize(index(android.R.attr.paddingTop), padding < 0 ? view.getPaddingTop() : padding),
                    a.getDimensionPixelSize(index(android.R.attr.paddingRight), padding < 0 ? view.getPaddingRight() : padding),
                    a.getDimensionPixelSize(index(android.R.attr.paddingBottom), padding < 0 ? view.getPaddingBottom() : padding));
            view.setMinimumHeight(a.getDimensionPixelSize(index(android.R.attr.minHeight), view.getMinimumHeight()));
            view.setMinimumWidth(a.getDimensionPixelSize(index(android.R.attr.minWidth), view.getMinimumWidth()));
            if (view instanceof TextView && a.hasValue(index(android.R.attr.textAppearance))) {
                ((TextView) view).setTextAppearance(a.getResourceId(index(android.R.attr.textAppearance), 0));
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * The one attribute attr of attrs, at index 0 of the returned array; the caller recycles it.
     */
    @NonNull
    public static TypedArray obtain(@NonNull Context context, @Nullable AttributeSet attrs, int attr) {
        return context.obtainStyledAttributes(attrs, new int[]{attr});
    }

    @NonNull
    public static TypedArray obtainAttribute(@NonNull Context context, @Nullable AttributeSet attrs, int attr) {
        return obtain(context, attrs, attr);
    }

    @NonNull
    public static TypedArray obtainAttributes(@NonNull Context context, @Nullable AttributeSet attrs, int attr) {
        return obtain(context, attrs, attr);
    }

    @NonNull
    public static TypedArray getTypedArray(@NonNull Context context, @Nullable AttributeSet attrs, int attr) {
        return obtain(context, attrs, attr);
    }

    /**
     * The colour the theme attribute attr gives, def when the theme has none.
     */
    public static int resolveColor(@NonNull Context context, int attr, int def) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return def;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return value.resourceId != 0 ? context.getResources().getColor(value.resourceId, context.getTheme()) : def;
    }

    /**
     * The drawable the theme attribute attr gives, else the drawable defRes.
     */
    @Nullable
    public static Drawable resolveDrawable(@NonNull Context context, int attr, int defRes) {
        return context.getResources().getDrawable(resolveResourceId(context, attr, defRes), context.getTheme());
    }

    /**
     * The resource id the theme attribute attr points to, def when the theme has none.
     */
    public static int resolveResourceId(@NonNull Context context, int attr, int def) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0 ? value.resourceId : def;
    }
}
