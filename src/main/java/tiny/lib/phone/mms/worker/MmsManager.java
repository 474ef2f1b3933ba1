package tiny.lib.phone.mms.worker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.mms.pdu.GenericPdu;
import tiny.lib.phone.mms.pdu.NotificationInd;
import tiny.lib.phone.mms.pdu.PduPersister;
import tiny.lib.phone.mms.providers.Telephony;
import com.google.android.mms.util.SqliteWrapper;
import tiny.lib.phone.mms.util.exceptions.MmsException;
import tiny.lib.phone.pdudata.PduMessages;

/**
 * Process-wide singleton that owns one MmsWorker built on AppResources.context.
 */
public class MmsManager
{
	private static MmsManager mInst;

	/**
	 * These values are passed to IMmsListener.onMmsNotificationStatusChanged.
	 */
	public static final int STATE_DEFERRED = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_DOWNLOADED = 2;
	public static final int STATE_IN_ROAMING = 3;

	/**
	 * Creates the instance on first call; the lock keeps two threads from each building a worker
	 * and registering a receiver.
	 */
	public static MmsManager get()
	{
		if (mInst == null)
		{
			synchronized (MmsManager.class)
			{
				if (mInst == null) {
					mInst = new MmsManager();
				}
			}
		}

		return mInst;
	}

	private final Context context;
	private final MmsWorker worker;

	protected MmsManager()
	{
		context = AppResources.context;
		worker = new MmsWorker(context);
	}

	/**
	 * Parses a received MMS WAP PUSH pdu packet.
	 *
	 * @param entry a pdu entry to parse.
	 * @return the Uri of the MMS notification for a notification pdu;
	 * Uri.EMPTY for message types 134 and 136 or if persisting the
	 * notification failed; null if the entry is not an MMS push, has no
	 * pdu or has any other message type.
	 */
	@Nullable
	public Uri parseWapPush(@NonNull PduMessages.PduEntry entry)
	{
		if (!StringUtils.equalsNullSafe(entry.address, "application/vnd.wap.mms-message")) {
			return null;
		}

		GenericPdu pdu = entry.getPdu();

		if (pdu == null) {
			return null;
		}

		int type = pdu.getMessageType();

		switch (type)
		{
			case 134:
			case 136:
			{
				return Uri.EMPTY;
			}

			case 130:
			{
				NotificationInd notifyInd = (NotificationInd) pdu;

				Uri uri = getNotificationUri(context, notifyInd);

				// A notification whose content location already has a row is reused rather than
				// persisted again, so a repeated push adds no duplicate. The worker is told about
				// it either way.
				if (uri == null) // this is first time, lets save it in persistent store
				{
					PduPersister persister = PduPersister.getPduPersister(context);

					try
					{
						uri = persister.persist(pdu, Telephony.Mms.Inbox.CONTENT_URI);
						worker.newMmsNotification(uri);
					}
					catch (MmsException e) {
						TinyLog.errorWithThrowable("persisting exception", e);
						// Uri.EMPTY rather than null tells the caller the push was MMS but nothing
						// was stored.
						return Uri.EMPTY;
					}

					return uri;
				}

				worker.newMmsNotification(uri);
				return uri;
			}

			default: {
				return null;
			}
		}
	}

	/**
	 * Queues the mms at the given uri for download
	 * @param uri mms uri
	 */
	public void download(Uri uri)
	{
		// A null uri is ignored rather than queued.
		if (uri == null) {
			return;
		}

		worker.queueMmsDownload(uri);
	}

	public void enqueue(Uri uri)
	{
		worker.newMmsNotification(uri);
	}

	public void addListener(IMmsListener listener)
	{
		// Listeners are invoked on the UI looper, because the worker's ListenerList is built with
		// a UI handler.
		worker.mmsEvents.add(listener);
	}

	public void removeListener(IMmsListener listener)
	{
		worker.mmsEvents.remove(listener);
	}

	/**
	 * Sets the 'OK to auto download messages' flag
	 */
	public void setAutoDownload(boolean isAutoDownload)
	{
		worker.isAutoDownload = isAutoDownload;
	}

	/**
	 * Sets the 'OK to auto download messages' flag for roaming network
	 */
	public void setRoamingAutoDownload(boolean isRoamingAutoDownload)
	{
		worker.isRoamingAutoDownload = isRoamingAutoDownload;
	}

	private static Uri getNotificationUri(Context context, NotificationInd notification)
	{
		byte[] contentLocation = notification.getContentLocation();

		if (contentLocation != null)
		{
			// The content location bytes are decoded with the platform default charset and matched
			// against ct_l. The first matching row's _id is appended to the MMS content URI.
			String[] selectionArgs = new String[] { new String(contentLocation) };

			Uri uri = Telephony.Mms.CONTENT_URI;

			Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(), uri,
					new String[] { "_id" }, "ct_l = ?", selectionArgs, null);

			if (cursor != null)
			{
				try {
					if (cursor.moveToFirst()) {
						return Uri.withAppendedPath(Telephony.Mms.CONTENT_URI, cursor.getString(0));
					}
				}
				finally {
					cursor.close();
				}
			}
		}

		return null;
	}
}
