package fennevio.apps.security.firewall.config;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import fennevio.apps.security.firewall.R;

/** The notification channel of event notifications (Android 8 and later). */
public final class NotificationChannels {

	public static final String eventChannelId = "events";

	private NotificationChannels() {
	}

	/** Creates the channels; creating an existing channel again changes nothing. */
	public static void createChannels(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final NotificationChannel channel = new NotificationChannel(eventChannelId,
					context.getString(R.string.appName), NotificationManager.IMPORTANCE_DEFAULT);
			// From Android 8 the LED of a notification on a channel is the channel's.
			channel.enableLights(true);
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}
	}
}
