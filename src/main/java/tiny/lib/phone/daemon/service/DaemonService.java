/*
 * Client-side handle to the daemon, used from the app process through the singleton in
 * InstanceHolder. Calls such as intent dispatch, SIM queries and shutdown go through getProxy,
 * which connects through the base class. getBinderImpl converts each binder and refuses daemons
 * that use the old interface. Remote failures are logged and replaced by defaults: 0 for version
 * and SIM state, 1 for the slot count. startService only asks StartupReceiver to negotiate a
 * startup by broadcast. startServiceIfNeeded, which PhoneService calls, launches a daemon only
 * when none is reachable or the running one reports a version below 147.
 */
package tiny.lib.phone.daemon.service;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import tiny.lib.log.TinyLog;
import tiny.lib.phone.utils.AppUpdateChecker;
import tiny.lib.root.ServiceManagerRef;
import tiny.lib.root.SystemServiceStub;

public final class DaemonService extends SystemServiceStub {

	public final static class InstanceHolder {
		/**
		 * Created when the holder class loads; PhoneService uses this instance.
		 */
		public static DaemonService instance = new DaemonService();

		private InstanceHolder() {
		}
	}

	public DaemonService() {
		super(false, true);
	}

	public final void shutdownService() {
		try {
			getProxy().shutdown();
		}
		catch (final RemoteException e) {
			TinyLog.errorWithThrowable("Error", e);
		}
	}

	/**
	 * Reads the service manager directly instead of calling getProxy, so it neither connects nor
	 * runs the outdated-package check; any exception counts as not alive.
	 */
	public static boolean isServiceAlive2() {
		try {
			final IBinder binder = ServiceManagerRef.getService("user.kjrnlfb");
			return (binder != null) && binder.isBinderAlive() && binder.pingBinder();
		}

		catch (final Exception e) {
			TinyLog.warnWithArgsAndThrowable("PhoneDaemonService", "checkServiceStatic()", e);
			return false;
		}
	}

	@Override
	public final String getServiceName() {
		return "user.kjrnlfb";
	}

	/**
	 * -1 means not read yet; the value is set from the system property after the first successful
	 * getSimCount call.
	 */
	private int cachedSimCount = -1;

	@Override
	public final int getMinVersion() {
		// Same number as the version sent in startup broadcasts and the threshold used in
		// startServiceIfNeeded.
		return 147;
	}

	@Override
	public final int queryVersion(final IInterface daemon) {
		return getServiceVersion((PhoneDaemonInterface) daemon);
	}

	@Override
	public final Class<?> getServiceClass() {
		return DaemonController.class;
	}

	private static int getServiceVersion(final PhoneDaemonInterface stub) {
		try {
			if (stub == null) {
				TinyLog.errorWithArg("PhoneDaemonService", "getServiceVersion() : service = null!");
				// A missing service reports version 0, which is below the minimum.
				return 0;
			}

			return stub.getVersion();

		}
		catch (final RemoteException e) {
			TinyLog.errorWithThrowable("Error", e);
		}

		return 0;
	}

	private PhoneDaemonInterface getProxy() {
		// With no service held and outdated packages present, this throws a RuntimeException,
		// which callers that catch only RemoteException do not catch.
		if ((service == null) && AppUpdateChecker.hasOutdatedPackages()) {
			throw new RuntimeException("Compatibility problems found!");
		}

		return (PhoneDaemonInterface) super.getOrConnectService();
	}

	private static PhoneDaemonInterface getBinderImpl(final IBinder service) {
		// A daemon with the old interface gets transaction 2 and is not used
		try {
			if ("fennevio.apps.rootcallblocker.dtest.IPhoneDaemon".equals(service.getInterfaceDescriptor())) {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				data.writeInterfaceToken("fennevio.apps.rootcallblocker.dtest.IPhoneDaemon");
				service.transact(2, data, reply, 0);
				data.recycle();
				reply.recycle();
				return null;
			}
		}
		catch (final Throwable t) {
			// Errors while reading the descriptor or transacting are logged, and the binder is
			// then wrapped as usual.
			TinyLog.debugWithThrowable("PhoneDaemonService", "getBinderImpl()", t);
		}
		return PhoneDaemonInterface.Stub.asInterface(service);
	}

	@Override
	public final IInterface asInterface(final IBinder service) {
		return DaemonService.getBinderImpl(service);
	}

	@Override
	public final IInterface getOrConnectService() {
		return getProxy();
	}

	public final void dispatchIntentToService(final String t, final Intent intent) {
		try {
			// 3000 goes to the daemon as the timeout argument of dispatchIntent.
			getProxy().dispatchIntent(t, intent, 3000);
		}
		catch (final RemoteException e) {
			TinyLog.errorWithThrowable("Error", e);
		}
	}

	public final int getSimSlotsCount() {
		try {
			final int realVal = getProxy().getSimCount();

			if (cachedSimCount == -1) {
				try {
					// Example: realVal 2 and the property unset caches 2; a property of 1 makes
					// every call return 1; a cached 0 falls back to realVal. If reading the
					// property throws, the cache stays -1 and is read again on the next call.
					cachedSimCount = tiny.lib.misc.sysprop.SystemProperties.getInt("persist.gemini.sim_num", realVal);
				}
				catch (final Exception e) {
					TinyLog.debugWithThrowable("PhoneDaemonService", "getSimSlotsCount()", e);
				}
			}

			return cachedSimCount > 0 ? cachedSimCount : realVal;
		}
		catch (final RemoteException e) {
			TinyLog.errorWithThrowable("Error", e);
		}

		// If the daemon call fails, one slot is reported.
		return 1;
	}

	public final int getSimStateOf(final int slot) {
		try {
			return getProxy().getSimState(slot);

		}
		catch (final RemoteException e) {
			TinyLog.errorWithThrowable("Error", e);
		}

		return 0;
	}

	public final void startServiceIntent(final Intent intent, final int startId) {
		try {
			getProxy().startServiceIntent(intent, 3000, startId);
		}
		catch (final RemoteException e) {
			TinyLog.errorWithThrowable("Error", e);
		}
	}

	@Override
	public final int startService() {
		{
			TinyLog.debugWithArg("PhoneDaemonService", "executeService(): requesting startup....");
			// Returns 0 on both paths; startup is only requested when no package is outdated.
			if (AppUpdateChecker.hasOutdatedPackages()) {
				return 0;
			}

			// Asynchronous: the daemon is launched later by PhoneService, once the broadcast round
			// comes back approved.
			StartupReceiver.requestStartup();

			return 0;
		}
	}

	@Override
	public final void waitForService() {
		super.waitForService();
	}

	public final void startServiceIfNeeded() {
		TinyLog.debugWithArg("PhoneDaemonService", "Executing service...");
		boolean shouldCreate = true;
		try {
			final PhoneDaemonInterface stub = (PhoneDaemonInterface) fetchService();

			final boolean oldServiceRunning = stub != null;
			TinyLog.debugWithArgs("PhoneDaemonService", "Old service running: %s", oldServiceRunning);

			// Example: a running daemon at version 146 gives create = true; at 147 it gives false.
			// The log line below calls getVersion a second time.
			final boolean create = !oldServiceRunning || (stub.getVersion() < 147);

			if (oldServiceRunning) {
				TinyLog.debugWithArgs("PhoneDaemonService", "Old service version: %s", stub.getVersion());
			}

			TinyLog.debugWithArgs("PhoneDaemonService", "Should create: %s", create);
			shouldCreate = create;
		}
		catch (final Throwable e) {
			// On any error shouldCreate stays true, so a failed check still starts a daemon.
			TinyLog.errorWithMessageAndThrowable("PhoneDaemonService", "createService()", e);
		}

		if (shouldCreate) {
			// Calls the base startService, not this class's override, so no new broadcast round is
			// triggered.
			super.startService();
		}

	}

}
