/*
 * Queues notification Uris from newMmsNotification or queueMmsDownload and posts BEGIN_MMS_CONN,
 * which requests the MMS network feature and takes a wake lock on the "mms-worker" handler thread.
 * tryDownloadMms then downloads the queue head once the MMS network is connected and roaming rules
 * allow it. downloadMms fetches, parses and stores the message, sends the notify response and
 * removes the Uri before posting the next DOWNLOAD_MMS, so the queue drains one entry per message.
 * A connectivity receiver keeps isMmsConnected, isRoaming and apnSettings current and posts
 * CONN_CHANGED on a real change. State changes and results reach IMmsListener instances through
 * mmsEvents.
 */
package tiny.lib.phone.mms.worker;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.LinkedList;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.text.ListenerList;
import tiny.lib.phone.mms.MmsConfig;
import tiny.lib.phone.mms.pdu.GenericPdu;
import tiny.lib.phone.mms.pdu.NotificationInd;
import tiny.lib.phone.mms.pdu.NotifyRespInd;
import tiny.lib.phone.mms.pdu.PduComposer;
import tiny.lib.phone.mms.pdu.PduParser;
import tiny.lib.phone.mms.pdu.PduPersister;
import tiny.lib.phone.mms.providers.Telephony;
import com.google.android.mms.util.SqliteWrapper;
import tiny.lib.phone.mms.util.exceptions.MmsException;

/**
 * Downloads queued MMS notifications one at a time on the "mms-worker" thread. It keeps the MMS
 * network feature requested while the queue has entries, until its last renewal finds the network
 * unusable, and follows connectivity broadcasts.
 */
public class MmsWorker extends MmsWorkerBase
{
	private static final String TAG = "MmsWorker";

	/**
	 * Handler message codes: BEGIN_MMS_CONN requests the network feature; DOWNLOAD_MMS and
	 * CONN_CHANGED each attempt the next download.
	 */
	public static final int BEGIN_MMS_CONN = 1;
	public static final int DOWNLOAD_MMS = 2;
	public static final int CONN_CHANGED = 3;

	class BgHandler extends Handler
	{
		public BgHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Every message runs on the single "mms-worker" looper, so downloads never overlap and
			// never block the caller.
			switch (msg.what)
			{
				case BEGIN_MMS_CONN: {
					// The result is ignored; whether a download can start is decided by
					// isReadyDownloadNow inside tryDownloadMms.
					beginMmsConnectivity();
				}
				// falls through to try a download right away

				case CONN_CHANGED: {
					tryDownloadMms();
					break;
				}

				case DOWNLOAD_MMS: {
					tryDownloadMms();
					break;
				}
			}
		}
	}

	private final BgHandler mHandler;
	/**
	 * FIFO of notification Uris. It is locked on itself because callers add from their own threads
	 * while the worker thread peeks and removes. The head stays queued until downloadMms finishes
	 * with it.
	 */
	private final LinkedList<Uri> mDownloadQueue;

	/**
	 * Package-visible so MmsManager can add and remove listeners; its handler is bound to the UI
	 * looper.
	 */
	final ListenerList<IMmsListener> mmsEvents;

	/**
	 * Last seen MMS network state, written by updateConnectivityStatus and read on the worker
	 * thread.
	 */
	private boolean isRoaming, isMmsConnected;
	/**
	 * Set through MmsManager. Both start false, so nothing is auto-queued until one is enabled.
	 */
	boolean isAutoDownload, isRoamingAutoDownload;
	private PowerManager.WakeLock mWakeLock;

	private final NetworkStateReceiver mNetworkReceiver;

	public MmsWorker(Context context)
	{
		super(context);

		HandlerThread thread = new HandlerThread("mms-worker");
		thread.start();
		mHandler = new BgHandler(thread.getLooper());
		mDownloadQueue = new LinkedList<>();
		mmsEvents = new ListenerList<>(new Handler(ExFactory.getUiLooper()));

		mNetworkReceiver = new NetworkStateReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		// Registered before the first status read, so changes after construction reach
		// updateConnectivityStatus; cleanup unregisters it.
		context.registerReceiver(this.mNetworkReceiver, filter);

		// Seeds the flags. An MMS network already connected counts as a change from the initial
		// false and posts CONN_CHANGED.
		updateConnectivityStatus();
	}

	class NetworkStateReceiver extends BroadcastReceiver
	{
		private NetworkStateReceiver()
		{
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				return;
			}

			updateConnectivityStatus();
		}
	}

	private synchronized void updateConnectivityStatus()
	{
		// Only the TYPE_MOBILE_MMS network is consulted; a null NetworkInfo counts as disconnected
		// and not roaming.
		NetworkInfo netInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS);

		boolean connected = (netInfo != null) && netInfo.isConnected();
		boolean roaming = (netInfo != null) && netInfo.isRoaming();

		boolean connChanged = false;

		if (connected != isMmsConnected || roaming != isRoaming)
		{
			connChanged = true;

			TinyLog.debug("mms connectivity changed mms:%s, roaming: %s", connected, roaming);
		}

		isRoaming = roaming;
		isMmsConnected = connected;

		if (isMmsConnected) {
			// Rebuilt on every connected reading, with the network's extra info as the APN name.
			apnSettings = new ApnSettings(context, netInfo.getExtraInfo());
		}

		if (connChanged)
		{
			// Posted only on a real change, so repeated broadcasts with the same state cause no
			// extra download attempts.
			mHandler.sendEmptyMessage(CONN_CHANGED);
		}
	}

	private synchronized void createWakeLock()
	{
		// Create a new wake lock if we haven't made one yet.
		if (mWakeLock == null)
		{
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MMS Connectivity");
			// Not reference counted, so the acquire from every BEGIN_MMS_CONN is undone by a
			// single release.
			mWakeLock.setReferenceCounted(false);
		}
	}

	private synchronized void acquireWakeLock()
	{
		// Needs createWakeLock to have run first, as beginMmsConnectivity ensures.
		mWakeLock.acquire();
	}

	private synchronized void releaseWakeLock()
	{
		// Release the wake lock if it has been created and is held.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	public void cleanup()
	{
		context.unregisterReceiver(this.mNetworkReceiver);
		// Stops the worker thread; no queued download runs after this.
		mHandler.getLooper().quit();
		endMmsConnectivity();
		releaseWakeLock();
	}

	public void queueMmsDownload(Uri uri)
	{
		synchronized (mDownloadQueue) {
			// A Uri already queued, including the one being downloaded, is ignored without
			// renewing connectivity.
			if (mDownloadQueue.contains(uri)) {
				return;
			}

			mDownloadQueue.add(uri);
		}
		// Messages are handled in posting order: the immediate BEGIN_MMS_CONN (which also tries a
		// download), then DOWNLOAD_MMS.
		renewMmsConnectivity();
		mHandler.sendEmptyMessage(DOWNLOAD_MMS);
	}

	private void renewMmsConnectivity()
	{
		mHandler.sendEmptyMessage(BEGIN_MMS_CONN);
		// While this delayed renewal is pending, tryDownloadMms does not end connectivity, which
		// gives the network about 30 seconds to come up.
		mHandler.sendEmptyMessageDelayed(BEGIN_MMS_CONN, 30000);
	}

	private void endMmsConnectivity()
	{
		try {
			TinyLog.debug("endMmsConnectivity");

			// Drops a pending renewal so it cannot restart the feature after it is stopped.
			mHandler.removeMessages(BEGIN_MMS_CONN);

			connMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, PhoneConstants.FEATURE_ENABLE_MMS);
		}
		finally
		{
			// Always release the wake lock.
			releaseWakeLock();
		}
	}

	private boolean beginMmsConnectivity()
	{
		createWakeLock();
		int result = connMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, PhoneConstants.FEATURE_ENABLE_MMS);
		TinyLog.verbose("connectMmsApn: result=%s", result);

		switch (result)
		{
			// Only these two results take the wake lock; any other result returns false and holds
			// nothing.
			case PhoneConstants.APN_ALREADY_ACTIVE:
			case PhoneConstants.APN_REQUEST_STARTED:
			{
				acquireWakeLock();
				return true;
			}

			default: {
				return false;
			}
		}
	}

	private boolean isReadyDownloadNow()
	{
		// Requires a connection, and when roaming also the roaming flag. Example: connected,
		// roaming and flag false gives false, so even a manual download waits.
		return isMmsConnected && (!isRoaming || isRoamingAutoDownload);
	}

	private boolean canStartAutoDownload()
	{
		// Picks the user flag that applies to newly arrived notifications.
		if (isRoaming) {
			return isRoamingAutoDownload;
		}
		else {
			return isAutoDownload;
		}
	}

	private void invokeMmsStateChanged(final Uri uri, final int state)
	{
		mmsEvents.dispatchAll(new ListenerList.Invoker<IMmsListener>() {
			@Override
			public void invoke(IMmsListener item) {
				item.onMmsNotificationStatusChanged(uri, state);
			}
		});
	}

	private void invokeMmsDownloaded(final Uri notificationUri, @Nullable final Uri mmsUri)
	{
		TinyLog.debug("mms %s downloaded to %s", notificationUri, mmsUri);

		mmsEvents.dispatchAll(new ListenerList.Invoker<IMmsListener>() {
			@Override
			public void invoke(IMmsListener item) {
				item.onMmsDownloaded(notificationUri, mmsUri);
			}
		});
	}

	public NotificationInd getNotificationInd(Uri uri)
	{
		try {
			PduPersister persister = PduPersister.getPduPersister(context);

			// A Uri holding another PDU type throws ClassCastException; that and any load failure
			// return null.
			return (NotificationInd) persister.load(uri);
		}
		catch (Exception ex) {
			TinyLog.errorWithArg(TAG, "getNotificationInd()");

			return null;
		}
	}

	private void downloadMms(Uri nUri)
	{
		TinyLog.debug("downloadMms(%s)", nUri);

		// Enforces one download at a time: only the handler thread may get here.
		if (Thread.currentThread() != mHandler.getLooper().getThread()) {
			throw new RuntimeException("wrong thread context");
		}

		try
		{
			PduPersister persister = PduPersister.getPduPersister(context);
			NotificationInd ni = (NotificationInd) persister.load(nUri);

			// Expiry is compared in epoch seconds. An expired message is reported with a null
			// message Uri, gets no state change and no notify response, and still leaves the
			// queue.
			if (ni.getExpiry() < (System.currentTimeMillis() / 1000L))
			{
				TinyLog.errorWithArgs(TAG, "downloadMms(): message %s was expired!", nUri);
				invokeMmsDownloaded(nUri, null);
			}
			else
			{
				setState(nUri, MmsManager.STATE_DOWNLOADING);

				// status reported back in the notify response
				int stat = 131;
				// Becomes true only after the message is stored; otherwise the notification is
				// marked deferred again.
				boolean persistSuccess = false;

				String contentLocation = new String(ni.getContentLocation());

				byte[] response = null;

				try {
					// An IOException leaves response null, so the notify response below carries
					// status 131.
					response = getPdu(contentLocation);
				}
				catch (IOException e)
				{
					TinyLog.errorWithMessageAndThrowable(TAG, "downloadMms(): error on getPdu!", e);
					setState(nUri, MmsManager.STATE_DEFERRED);
				}

				if (response != null)
				{
					// Parses with the configured content-disposition support first, and again
					// without it if that yields nothing.
					PduParser parser = new PduParser(response, PduParser.getContentDispositionSupport());
					GenericPdu retrieveConf = parser.parse();

					if (retrieveConf == null) {
						retrieveConf = new PduParser(response, false).parse();
					}

					// Only message type 0x84, which the log below names M-RETRIEVE.CONF, is
					// stored; anything else gets status 132.
					if ((retrieveConf != null) && (retrieveConf.getMessageType() == 0x84))
					{
						Uri mmsUri = null;

						try {
							mmsUri = persister.persist(retrieveConf, Telephony.Mms.Inbox.CONTENT_URI);
						}
						catch (Exception e) {
							TinyLog.errorWithMessageAndThrowable(TAG, "downloadMms()", e);
						}

						if (mmsUri == null) {
							TinyLog.errorWithArg(TAG, "downloadMms(): mmsUri = null, retrying!");

							// do it one time more try
							mmsUri = persister.persist(retrieveConf, Telephony.Mms.Inbox.CONTENT_URI);
						}

						ContentValues values = new ContentValues(1);
						// Stamps the stored message with the local receive time in seconds.
						values.put("date", System.currentTimeMillis() / 1000L);
						SqliteWrapper.update(context, context.getContentResolver(), mmsUri, values, null, null);

						stat = 129;
						persistSuccess = true;

						invokeMmsDownloaded(nUri, mmsUri);
					}
					else
					{
						String reason = retrieveConf != null
								? "message type: " + retrieveConf.getMessageType()
								: "null pdu";

						TinyLog.errorWithArg("Invalid M-RETRIEVE.CONF PDU. %s", reason);
						stat = 132;
					}
				}
				else {
					TinyLog.errorWithArg(TAG, "downloadMms(): retrieveConfData = null!");
				}

				if (!persistSuccess)
				{
					TinyLog.info("error downloading mms %s", nUri);
					setState(nUri, MmsManager.STATE_DEFERRED);
				}

				// Sent for each unexpired notification: 129 after a stored message, 132 for an
				// unusable PDU, 131 when nothing was fetched.
				sendNotifyRespInd(ni, stat);
			}
		}
		catch (Exception e) {
			TinyLog.errorWithMessageAndThrowable(TAG, "downloadMms error", e);
		}

		synchronized (mDownloadQueue) {
			// Removed whether or not the download worked, so a failed one is not retried until it
			// is queued again. The posted message then moves on to the next entry.
			mDownloadQueue.remove(nUri);
		}
		mHandler.sendEmptyMessage(DOWNLOAD_MMS);
	}

	private void tryDownloadMms()
	{
		if (!isReadyDownloadNow()) {
			// Once no renewal is pending, the network did not become usable: the feature and the
			// wake lock are let go, and the queue waits for a later connectivity change.
			if (!mHandler.hasMessages(BEGIN_MMS_CONN)) {
				endMmsConnectivity();
			}
			return;
		}

		Uri nUri;
		synchronized (mDownloadQueue) {
			nUri = mDownloadQueue.peek();
		}

		// An empty queue stops the feature and releases the wake lock until the next
		// queueMmsDownload.
		if (nUri == null)
		{
			endMmsConnectivity();
			return;
		}

		downloadMms(nUri);
	}

	private void setState(Uri nUri, int state)
	{
		TinyLog.debug("setState for %s to %s", nUri, state);

		// Writes the state into the notification row's "st" column, then tells listeners.
		ContentValues values = new ContentValues(1);
		values.put("st", state);
		SqliteWrapper.update(context, context.getContentResolver(), nUri, values, null, null);

		invokeMmsStateChanged(nUri, state);
	}

	public void newMmsNotification(Uri mmsUri)
	{
		// Listeners first see the notification as deferred. It is queued only when the applicable
		// flag allows it; otherwise, when roaming, it is also marked STATE_IN_ROAMING.
		invokeMmsStateChanged(mmsUri, MmsManager.STATE_DEFERRED);

		if (canStartAutoDownload()) {
			queueMmsDownload(mmsUri);
		}
		else if (isRoaming)
		{
			invokeMmsStateChanged(mmsUri, MmsManager.STATE_IN_ROAMING);
		}
	}

	private void sendNotifyRespInd(NotificationInd ni, int status) throws IOException, MmsException
	{
		NotifyRespInd resp = new NotifyRespInd(
				18, ni.getTransactionId(), status);

		// MmsConfig decides whether the response goes to the notification's content location or
		// through the one-argument sendPdu.
		if (MmsConfig.getNotifyWapMMSC()) {

			PduComposer composer = new PduComposer(context, resp);
			String location = new String(ni.getContentLocation());
			sendPdu(composer.make(), location);
		}
		else {
			PduComposer composer = new PduComposer(context, resp);
			sendPdu(composer.make());
		}
	}
}
