/*
 * Popup window used for menus: its content is wrapped in a styled LinearLayout that dismisses the
 * popup on Back or on a touch outside its bounds, each behaviour guarded by a flag that starts
 * true. create sets the style, size and focus options. The style must be stored before
 * setContentView, since the wrapper is styled when it is first made.
 */
package tiny.lib.ui.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import tiny.lib.ui.ResourceIds;

public final class MenuPopupWindow extends PopupWindow {
	private class PopupContentLayout extends LinearLayout {
		public PopupContentLayout(final Context context) {
			super(context);
		}

		@Override
		public final boolean dispatchKeyEvent(final KeyEvent event) {
			if (dismissOnBack && event.getKeyCode() == KeyEvent.KEYCODE_BACK && isShowing()) dismiss();
			return super.dispatchKeyEvent(event);
		}

		@Override
		public final boolean onTouchEvent(final MotionEvent event) {
			// Left and top are checked against the layout's position, right and bottom against the
			// content view's size.
			if (dismissOnTouchOutside && ((event.getX() < this.getLeft()) || (event.getY() < this.getTop()) || (event.getY() > getContentView().getHeight()) || (event.getX() > getContentView().getWidth()))) dismiss();
			return super.onTouchEvent(event);
		}
	}

	private PopupContentLayout content;

	private boolean dismissOnBack = true;

	private boolean dismissOnTouchOutside = true;

	/**
	 * Holds a style attribute id, not a gravity; when it is zero the action bar popup menu style
	 * is used.
	 */
	private int gravity;

	public MenuPopupWindow(final Context context) {
		super(context);
	}

	public static MenuPopupWindow create(final View content) {
		return create(content, 0);
	}

	public static MenuPopupWindow create(final View content, final int gravity) {
		MenuPopupWindow menu = new MenuPopupWindow(content.getContext());
		menu.gravity = gravity;
		menu.setContentView(content);

		menu.setWidth(View.MeasureSpec.EXACTLY);
		menu.setHeight(View.MeasureSpec.EXACTLY);

		menu.setBackgroundDrawable(null);
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);

		// Wrap-content layout mode takes precedence over the width and height set above.
		menu.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		return menu;
	}

	@Override
	public final void setContentView(final View content) {
		// The wrapper is made and styled once; later calls reuse it and drop its previous child.
		if (this.content == null) {
			this.content = new PopupContentLayout(content.getContext());
			AttributeUtil.applyStyle(content.getContext(), this.gravity != 0 ? this.gravity : ResourceIds.AttrRes.actionBarPopupMenuStyle, this.content);
		}
		else this.content.removeAllViews();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) AttributeUtil.loadLayoutParams(content.getContext(), this.gravity != 0 ? this.gravity : ResourceIds.AttrRes.actionBarPopupMenuStyle);
		this.content.addView(content, params);
		this.content.setLayoutParams(params);
		super.setContentView(this.content);
	}
}
