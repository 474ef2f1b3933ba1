/*
 * Callbacks for a notification's status changes and finished downloads; the message Uri may be
 * null.
 */
package tiny.lib.phone.mms.worker;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface IMmsListener
{
	void onMmsNotificationStatusChanged(Uri notificationUri, int status);
	void onMmsDownloaded(@NonNull Uri notificationUri, @Nullable Uri mmsUri);
}
