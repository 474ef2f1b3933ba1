package tiny.lib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Reads theme attributes and the styles they point to: layout params and looks that views built
 * in code take from a style named by a theme attribute.
 */
public final class AttributeUtil {

	/** Layout attributes of a style, sorted as obtainStyledAttributes requires. */
	private static final int[] LAYOUT_ATTRS = sorted(android.R.attr.layout_width, android.R.attr.layout_height,
			android.R.attr.layout_weight, android.R.attr.layout_gravity, android.R.attr.layout_margin,
			android.R.attr.layout_marginLeft, android.R.attr.layout_marginTop, android.R.attr.layout_marginRight,
			android.R.attr.layout_marginBottom);

	/** Look attributes of a style, sorted as obtainStyledAttributes requires. */
	private static final int[] STYLE_ATTRS = sorted(android.R.attr.background, android.R.attr.padding,
			android.R.attr.paddingLeft, android.R.attr.paddingTop, android.R.attr.paddingRight,
			android.R.attr.paddingBottom, android.R.attr.minHeight, android.R.attr.minWidth,
			android.R.attr.orientation, android.R.attr.gravity, android.R.attr.textAppearance,
			android.R.attr.textColor, android.R.attr.textSize);

	private AttributeUtil() {}

	private static int[] sorted(int... attrs) {
		Arrays.sort(attrs);
		return attrs;
	}

	private static int at(int[] attrs, int attr) {
		return Arrays.binarySearch(attrs, attr);
	}

	/**
	 * Layout params from the style that the theme attribute styleAttr points to; wrap_content
	 * both ways when the theme has no such style.
	 */
	public static LinearLayout.LayoutParams layoutParams(Context context, int styleAttr) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int style = resolveResourceId(context, styleAttr, 0);
		if (style == 0) {
			return params;
		}
		TypedArray a = context.obtainStyledAttributes(style, LAYOUT_ATTRS);
		params.width = a.getLayoutDimension(at(LAYOUT_ATTRS, android.R.attr.layout_width), params.width);
		params.height = a.getLayoutDimension(at(LAYOUT_ATTRS, android.R.attr.layout_height), params.height);
		params.weight = a.getFloat(at(LAYOUT_ATTRS, android.R.attr.layout_weight), 0);
		params.gravity = a.getInt(at(LAYOUT_ATTRS, android.R.attr.layout_gravity), -1);
		int margin = a.getDimensionPixelSize(at(LAYOUT_ATTRS, android.R.attr.layout_margin), 0);
		params.setMargins(a.getDimensionPixelSize(at(LAYOUT_ATTRS, android.R.attr.layout_marginLeft), margin),
				a.getDimensionPixelSize(at(LAYOUT_ATTRS, android.R.attr.layout_marginTop), margin),
				a.getDimensionPixelSize(at(LAYOUT_ATTRS, android.R.attr.layout_marginRight), margin),
				a.getDimensionPixelSize(at(LAYOUT_ATTRS, android.R.attr.layout_marginBottom), margin));
		a.recycle();
		return params;
	}

	public static ViewGroup.LayoutParams loadLayoutParams(Context context, int styleAttr) {
		return layoutParams(context, styleAttr);
	}

	/**
	 * Applies the background, padding, minimum size, orientation, gravity and text look of the
	 * style that styleAttr points to; does nothing when the theme has no such style.
	 */
	public static void applyStyle(Context context, int styleAttr, View view) {
		int style = resolveResourceId(context, styleAttr, 0);
		if (style == 0) {
			return;
		}
		TypedArray a = context.obtainStyledAttributes(style, STYLE_ATTRS);
		Drawable background = a.getDrawable(at(STYLE_ATTRS, android.R.attr.background));
		if (background != null) {
			view.setBackground(background);
		}
		int padding = a.getDimensionPixelSize(at(STYLE_ATTRS, android.R.attr.padding), -1);
		view.setPadding(a.getDimensionPixelSize(at(STYLE_ATTRS, android.R.attr.paddingLeft), padding < 0 ? view.getPaddingLeft() : padding),
				a.getDimensionPixelSize(at(STYLE_ATTRS, android.R.attr.paddingTop), padding < 0 ? view.getPaddingTop() : padding),
				a.getDimensionPixelSize(at(STYLE_ATTRS, android.R.attr.paddingRight), padding < 0 ? view.getPaddingRight() : padding),
				a.getDimensionPixelSize(at(STYLE_ATTRS, android.R.attr.paddingBottom), padding < 0 ? view.getPaddingBottom() : padding));
		view.setMinimumHeight(a.getDimensionPixelSize(at(STYLE_ATTRS, android.R.attr.minHeight), view.getMinimumHeight()));
		view.setMinimumWidth(a.getDimensionPixelSize(at(STYLE_ATTRS, android.R.attr.minWidth), view.getMinimumWidth()));
		if (view instanceof LinearLayout) {
			LinearLayout layout = (LinearLayout) view;
			layout.setOrientation(a.getInt(at(STYLE_ATTRS, android.R.attr.orientation), layout.getOrientation()));
			layout.setGravity(a.getInt(at(STYLE_ATTRS, android.R.attr.gravity), layout.getGravity()));
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			int appearance = a.getResourceId(at(STYLE_ATTRS, android.R.attr.textAppearance), 0);
			if (appearance != 0) {
				text.setTextAppearance(context, appearance);
			}
			if (a.hasValue(at(STYLE_ATTRS, android.R.attr.textColor))) {
				text.setTextColor(a.getColorStateList(at(STYLE_ATTRS, android.R.attr.textColor)));
			}
			if (a.hasValue(at(STYLE_ATTRS, android.R.attr.textSize))) {
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(at(STYLE_ATTRS, android.R.attr.textSize), 0));
			}
		}
		a.recycle();
	}

	/** The one attribute attr of attrs as a TypedArray, read at index 0. */
	public static TypedArray obtain(Context context, AttributeSet attrs, int attr) {
		return context.obtainStyledAttributes(attrs, new int[] { attr });
	}

	public static TypedArray obtainAttribute(Context context, AttributeSet attrs, int attr) {
		return obtain(context, attrs, attr);
	}

	public static TypedArray obtainAttributes(Context context, AttributeSet attrs, int attr) {
		return obtain(context, attrs, attr);
	}

	public static TypedArray getTypedArray(Context context, AttributeSet attrs, int attr) {
		return obtain(context, attrs, attr);
	}

	public static int resolveColor(Context context, int attr, int defValue) {
		TypedValue value = new TypedValue();
		if (context.getTheme().resolveAttribute(attr, value, true)
				&& value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			return value.data;
		}
		int res = resolveResourceId(context, attr, 0);
		return res != 0 ? context.getResources().getColor(res) : defValue;
	}

	public static Drawable resolveDrawable(Context context, int attr, int defRes) {
		return context.getResources().getDrawable(resolveResourceId(context, attr, defRes));
	}

	/** The resource the theme attribute points to, or defValue when the theme has none. */
	public static int resolveResourceId(Context context, int attr, int defValue) {
		TypedValue value = new TypedValue();
		if (!context.getTheme().resolveAttribute(attr, value, true)) {
			return defValue;
		}
		if (value.resourceId != 0) {
			return value.resourceId;
		}
		return value.type == TypedValue.TYPE_REFERENCE && value.data != 0 ? value.data : defValue;
	}
}
