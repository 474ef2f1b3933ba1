package tiny.lib.misc.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip above a view pager: one tab a page, titled in the order the titles arrive; a bar
 * under the tabs follows the pager as it scrolls, and a tap on a tab is reported by its index.
 */
public class ViewPagerHeader extends LinearLayout implements PagerHeaderView, View.OnClickListener {

	private final Paint tabPaint = new Paint();
	private final Paint shadowPaint = new Paint();
	private HeaderClickListener listener;
	private int displayedPage;
	private int scrollPosition;
	private float scrollOffset;
	private boolean topShadowVisible = true;
	private float textSize = 14f;
	private int tabHeight = 3;
	private int tabPadding = 8;
	private Typeface typeface = Typeface.DEFAULT;
	private int activeTextColor = Color.WHITE;
	private int inactiveTextColor = Color.LTGRAY;

	public ViewPagerHeader(Context context) {
		this(context, null);
	}

	public ViewPagerHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		tabPaint.setColor(Color.WHITE);
	}

	@Override
	public void setOnHeaderClickListener(HeaderClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void setDisplayedPage(int item) {
		displayedPage = item;
		scrollPosition = item;
		scrollOffset = 0;
		refreshTabs();
	}

	@Override
	public void setPageOffset(int position, float value) {
		scrollPosition = position;
		scrollOffset = value;
		invalidate();
	}

	@Override
	public void setTitle(CharSequence text) {
		TextView tab = new TextView(getContext());
		tab.setText(text);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine(true);
		tab.setOnClickListener(this);
		addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		refreshTabs();
	}

	@Override
	public void onClick(View view) {
		int index = indexOfChild(view);
		if (index >= 0 && listener != null) {
			listener.onHeaderClick(index);
		}
	}

	public void setTopShadowVisible(boolean visible) {
		topShadowVisible = visible;
		invalidate();
	}

	/** Text size of the tabs, in sp. */
	public void setTextSize(float size) {
		textSize = size;
	}

	/** Height of the bar under the current tab, in dp. */
	public void setTabHeight(int height) {
		tabHeight = height;
	}

	/** Padding around each tab's title, in dp. */
	public void setTabPadding(int padding) {
		tabPadding = padding;
	}

	public void setTypeFace(Typeface typeface) {
		this.typeface = typeface;
		refreshTabs();
	}

	public void setActiveTextColor(int color) {
		activeTextColor = color;
		refreshTabs();
	}

	public void setInActiveTextColor(int color) {
		inactiveTextColor = color;
		refreshTabs();
	}

	public void setTabColor(int color) {
		tabPaint.setColor(color);
		invalidate();
	}

	/** Applies the size, padding, typeface and colours to every tab. */
	public void refreshTabs() {
		int padding = dp(tabPadding);
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			tab.setPadding(padding, padding, padding, padding + dp(tabHeight));
			tab.setTypeface(typeface, i == displayedPage ? Typeface.BOLD : Typeface.NORMAL);
			tab.setTextColor(i == displayedPage ? activeTextColor : inactiveTextColor);
		}
		invalidate();
	}

	private int dp(float value) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = getChildCount();
		if (count > 0) {
			float width = (float) getWidth() / count;
			float left = (scrollPosition + scrollOffset) * width;
			canvas.drawRect(left, getHeight() - dp(tabHeight), left + width, getHeight(), tabPaint);
		}
		if (topShadowVisible) {
			shadowPaint.setShader(new LinearGradient(0, 0, 0, dp(4), 0x40000000, 0, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, getWidth(), dp(4), shadowPaint);
		}
	}
}
