package fennevio.apps.security.firewall.config;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Checkable;

import fennevio.apps.security.firewall.R;
import tiny.lib.misc.app.DialogUtils;
import tiny.lib.misc.text.MarketLauncher;

/**
 * Buttons of the "third-party SMS app" warning: yes makes the stock SMS app the default one (or
 * opens the store when there is none), no leaves it to the user. A ticked "don't show again"
 * box ends the warning for the current default SMS app.
 */
public final class DefaultSmsClickListener implements DialogUtils.ButtonCallback {

	private static final String STORE_SMS_APP = "com.google.android.apps.messaging";

	private final View dialogView;
	private final boolean hasStock;
	private final String stockPackage;
	private final Activity activity;

	public DefaultSmsClickListener(View dialogView, boolean hasStock, String stockPackage, Activity activity) {
		this.dialogView = dialogView;
		this.hasStock = hasStock;
		this.stockPackage = stockPackage;
		this.activity = activity;
	}

	@Override
	public void onButtonClick(@NonNull DialogInterface dialog, int which, View view) {
		final View checkBox = dialogView.findViewById(R.id.otCheck);
		if (checkBox instanceof Checkable && ((Checkable) checkBox).isChecked()) {
			Config.setSmsAppWarningShown(Telephony.Sms.getDefaultSmsPackage(activity));
		}
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (hasStock) {
				activity.startActivity(new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
						.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, stockPackage));
			} else {
				MarketLauncher.openApp(activity, STORE_SMS_APP);
			}
		}
	}
}
