package fennevio.apps.security.firewall.notifications;

import android.os.Bundle;
import android.os.SystemClock;

import tiny.lib.bundle.annotation.BundleKey;
import tiny.lib.bundle.helper.BundleHelper;
import tiny.lib.log.TinyLog;

/**
 * onCreate runs once, and execute stamps the start time and marks the notification active.
 * cancel calls onCancel only while it is active.
 */
public abstract class EventNotification {

	private boolean created;
	private boolean active;

	@BundleKey
	long mTimeOut;

	@BundleKey
	long mStartTime;

	@BundleKey
	int mId;

	@BundleKey
	public int mLogEntryId;

	@BundleKey
	public int mEntryId;

	/**
	 * Returns null after logging on any exception. A rebuilt instance gets onCreate here, so
	 * execute will not repeat it.
	 */
	public static <T extends EventNotification> T fromBundle( final String key, final Bundle bundle ) {
		TinyLog.debug( "EventNotification.callExecute()" );
		try {
			@SuppressWarnings( "unchecked" ) T n = (T)BundleHelper.fromBundle( key, bundle );
			if( n != null ) {
				( (EventNotification)n ).create();
			}
			return n;
		}
		catch( Exception e ) {
			TinyLog.errorWithMessageAndThrowable( "EventNotification", "fromBundle()", e );
			return null;
		}
	}

	public EventNotification( final int id, final long timeOut ) {
		mId = id;
		mTimeOut = timeOut;
		// The entry id defaults to the notification id.
		mEntryId = id;
	}

	protected abstract void onCancel();

	protected abstract void onCreate();

	protected abstract void onExecute();

	public boolean shouldPersist() {
		return false;
	}

	/**
	 * Calling this again is harmless, because onCancel runs at most once per execute.
	 */
	public final void cancel() {
		TinyLog.debug( "EventNotification.callCancel()" );
		if( active ) {
			onCancel();
		}
		active = false;
	}

	private void create() {
		TinyLog.debug( "EventNotification.callCreate()" );
		onCreate();
		created = true;
	}

	public EventNotification() {
	}

	public final void execute() {

		TinyLog.debug( "EventNotification.callExecute()" );

		if( !created ) {
			create();
		}

		// Stamped before onExecute. The pool measures timeouts from this value.
		mStartTime = SystemClock.elapsedRealtime();
		onExecute();
		active = true;
	}
}
