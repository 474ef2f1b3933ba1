/*
 * Shows a notification whose only setting is the LED color and blink pattern, on the event
 * channel. onCreate builds the notification and its system id; onExecute posts it and onCancel
 * removes it by that id.
 */
package fennevio.apps.security.firewall.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import fennevio.apps.security.firewall.config.NotificationChannels;

import tiny.lib.bundle.annotation.BundleKey;
import tiny.lib.misc.app2.AppResources;

public final class LightNotification extends TypedNotification {

	@BundleKey
	private int mColor;
	@BundleKey
	private int mBlinkTime;
	@BundleKey
	private int mPauseTime;
	@BundleKey
	private int mType;

	/**
	 * Not a bundle key, so onCreate rebuilds it after the object is restored from a bundle;
	 * EventNotification runs onCreate before any execute.
	 */
	private Notification notification;

	private int notifyId;

	@Override
	protected final void onCancel() {
		( (NotificationManager)AppResources.context.getSystemService( Context.NOTIFICATION_SERVICE ) )
				.cancel( notifyId );
	}

	@Override
	protected final void onExecute() {
		( (NotificationManager)AppResources.context.getSystemService( Context.NOTIFICATION_SERVICE ) )
				.notify( notifyId, notification );
	}

	@Override
	protected final void onCreate() {
		NotificationChannels.createChannels( AppResources.context );
		// Channels are created first so the event channel exists before the builder refers to it.
		notification = new NotificationCompat.Builder( AppResources.context, NotificationChannels.eventChannelId )
				.setLights( mColor, mBlinkTime, mPauseTime ).build();
		// The system id is derived from mId and the event type through offsetGroupA, the same call
		// NotifyManager uses when it cancels by entry and type.
		notifyId = NotificationIds.offsetGroupA( mId, mType );

	}

	public LightNotification() {
	}

	public LightNotification( final int uniqueId, final int eventType, final int color, final int blinkTime, final int pauseTime ) {
		// A timeout of 0 means the pool never expires this notification; it stays until cancelled.
		super( uniqueId, 0, eventType );
		mType = eventType;
		mColor = color;
		mBlinkTime = blinkTime;
		mPauseTime = pauseTime;
	}
}
