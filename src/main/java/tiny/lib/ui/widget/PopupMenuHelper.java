/*
 * Builds a vertical list of action bar item views from a MenuBuilder and shows it as a
 * MenuPopupWindow drop-down. Each item click dismisses the popup and is forwarded to the public
 * listener. A handler message dismisses the popup five seconds after each show.
 */
package tiny.lib.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import tiny.lib.misc.menu.ActivityListener;
import tiny.lib.misc.menu.MenuBuilder;
import tiny.lib.misc.menu.MenuItemData;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.ui.ResourceIds;

public final class PopupMenuHelper implements Handler.Callback, ActivityListener {
	private Context context;

	private Handler handler;

	public MenuBuilder menu;

	public ActivityListener listener;

	PopupWindow popup;

	public PopupMenuHelper(@NonNull final Context context) {
		this(context, 0);
	}

	public PopupMenuHelper(@NonNull final Context context, final int menu) {
		this.context = context;
		this.handler = ExExecutor.createHandler(this);

		this.menu = new MenuBuilder(this.context, true);
		// A zero id leaves the menu empty; items can still be added to the public menu before
		// showing.
		if (menu > 0) {
			new MenuInflater(this.context).inflate(menu, this.menu);
			popup = createPopup();
		}
	}

	public final void dismiss() {
		if (this.popup != null) if (this.popup.isShowing()) this.popup.dismiss();
	}

	public final void showAsDropDown(final View anchor) {
		// auto-dismiss after 5 seconds
		handler.removeMessages(4096);
		handler.sendMessageDelayed(handler.obtainMessage(4096), 5000);
		dismiss();
		// The popup is rebuilt on every show, so it reflects the menu's current items.
		popup = createPopup();
		popup.showAsDropDown(anchor);
	}

	public final boolean isShowing() {
		return this.popup != null && this.popup.isShowing();
	}

	@NonNull
	final PopupWindow createPopup() {
		LinearLayout content = new LinearLayout(this.context);
		content.setOrientation(LinearLayout.VERTICAL);
		for (MenuItemData mi : menu) {
			ActionBarItemView itemView = new ActionBarItemView(this.context, mi, true, ResourceIds.AttrRes.actionBarPopupMenuButtonStyle);
			itemView.setOnActionClickListener(this);
			content.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return MenuPopupWindow.create(content);
	}

	@Override
	public final boolean handleMessage(final Message msg) {
		// Any exception from the delayed dismiss is ignored.
		if (msg.what == 4096) try {
			this.dismiss();
		}
		catch (Exception ex) {
			// NOP
		}
		// Returning false lets the handler also process the message itself.
		return false;
	}

	@Override
	public final void onClick(final MenuItem item) {
		dismiss();
		if (listener != null) listener.onClick(item);
	}
}
