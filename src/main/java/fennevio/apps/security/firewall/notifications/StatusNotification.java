/*
 * Shows a title, text and icon as a status bar notification. onCreate derives the notification id
 * from the rule id and event type, makes sure the channels exist and builds the Notification.
 * onExecute posts it under that id and onCancel removes it, so both rely on onCreate having run
 * first.
 */
package fennevio.apps.security.firewall.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;

import fennevio.apps.security.firewall.config.FirewallLevels;
import fennevio.apps.security.firewall.config.NotificationChannels;
import tiny.lib.bundle.annotation.BundleKey;
import tiny.lib.log.TinyLog;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.phone.message.EventType;

public final class StatusNotification extends TypedNotification
{
    private Notification notification;
    private int notificationId;

    @BundleKey
    private String mTitle;
    @BundleKey
    private String mText;
    @BundleKey
    private int mIcon;

    public StatusNotification(int id, int entryType, String title, String text, int icon, long entryId) {
        super(id, entryId, entryType);
        mTitle = title;
        mText = text;
        mIcon = icon;
    }

    public StatusNotification() {

    }

    @Override
    public boolean shouldPersist() {
        return true;
    }

    @Override
    protected void onCancel() {
        ((NotificationManager)AppResources.context.getSystemService(Context.NOTIFICATION_SERVICE))
            .cancel(notificationId);
    }

    @Override
    protected void onExecute() {
        ((NotificationManager)AppResources.context.getSystemService(Context.NOTIFICATION_SERVICE))
            .notify(notificationId, notification);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate()
    {
        // Uses group B offsets, so a call for rule 7 gets 0x20000007 and an sms or mms gets
        // 0x30000007.
        notificationId = NotificationIds.offsetGroupB(mId, mEventType);

        // The channels must exist before the builder names the event channel, since on newer
        // Android a notification posted to a missing channel is not shown.
        NotificationChannels.createChannels(AppResources.context);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppResources.context, NotificationChannels.eventChannelId)
                .setContentText(mText)
                .setContentTitle(mTitle)
                .setSmallIcon(mIcon)
                ;

        try
        {
            // The small icon resource is reused as the large icon only when it loads as a bitmap.
            // Any error here is logged, and the notification is built without a large icon.
            Drawable largeIcon = AppResources.context.getResources().getDrawable(mIcon);
            if (largeIcon instanceof BitmapDrawable)
            {
                builder.setLargeIcon(((BitmapDrawable)largeIcon).getBitmap());
            }

        }
        catch (Throwable e)
        {
            TinyLog.warnWithThrowable("Notification", e, new Object[0]);
        }

        // A tap action is added only for entries whose id differs from FirewallLevels.zero.
        if (mEntryId != FirewallLevels.zero) {
            Intent clickIntent = NotifyManager.createClickIntent(notificationId, mEntryId, EventType.fromCode(mEventType));
	
	        // FLAG_UPDATE_CURRENT lets a matching existing PendingIntent take this intent's
	        // extras.
	        builder.setContentIntent(
	                PendingIntent.getService(AppResources.context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        notification = builder.build();
    }
}
