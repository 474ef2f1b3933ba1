package tiny.lib.root;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.Nullable;

/**
 * Stand-in for the root daemon host's app-side client: starting the daemon as root through
 * app_process needs a rooted device. It finds a running daemon by its service name in the
 * ServiceManager and talks to it; startService starts nothing here and answers 0.
 */
public abstract class SystemServiceStub {

	@Nullable
	protected IInterface service;

	protected SystemServiceStub(boolean startOnConnect, boolean checkVersion) {
	}

	public abstract String getServiceName();

	public abstract int getMinVersion();

	public abstract int queryVersion(IInterface service);

	public abstract Class<?> getServiceClass();

	public abstract IInterface asInterface(IBinder binder);

	/**
	 * The running daemon's interface, or null when none is registered.
	 */
	@Nullable
	public IInterface fetchService() throws RemoteException {
		IBinder binder = ServiceManagerRef.getService(getServiceName());
		service = binder != null && binder.isBinderAlive() ? asInterface(binder) : null;
		return service;
	}

	public boolean isServiceAlive() {
		try {
			return fetchService() != null;
		} catch (Exception e) {
			return false;
		}
	}

	public int getVersion2() {
		try {
			IInterface daemon = fetchService();
			return daemon != null ? queryVersion(daemon) : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	public int startService() {
		return 0;
	}

	/**
	 * Waits up to one second for the daemon to register.
	 */
	public void waitForService() {
		for (int i = 0; i < 10 && !isServiceAlive(); i++) {
			SystemClock.sleep(100);
		}
	}

	@Nullable
	public IInterface getOrConnectService() {
		if (!isServiceAlive()) {
			startService();
			waitForService();
		}
		return service;
	}

	public void connect() {
		getOrConnectService();
	}
}
