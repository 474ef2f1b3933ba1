package tiny.lib.root;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.shell.CommandResults;
import tiny.lib.misc.shell.RootSession;

/**
 * Stand-in for the root daemon host's app-side client. It finds a running daemon by its service
 * name in the ServiceManager and talks to it; startService asks the root shell to run the daemon
 * through app_process and waits for it to register. Here the root shell is the rooted-device
 * stand-in (stubs/bin/su), which hands that start to the device: SystemServiceRunner runs it on a
 * thread of this process.
 */
public abstract class SystemServiceStub {

	@Nullable
	protected IInterface service;

	/** The root shell's exit code of the last start; -1 when none ran. */
	public int lastResult = -1;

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

	/**
	 * The running daemon's version; a daemon that isn't running is started first (0 when none comes).
	 */
	public int getVersion2() {
		try {
			IInterface daemon = getOrConnectService();
			return daemon != null ? queryVersion(daemon) : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	public int startService() {
		Context context = AppResources.context;
		String command = "CLASSPATH=" + context.getPackageCodePath() + " app_process /system/bin "
				+ SystemServiceRunner.class.getName() + " " + getServiceClass().getName() + " &";
		RootSession session = RootSession.createDefault();
		try {
			CommandResults.Result result = session.exec2(command);
			lastResult = result.isSuccessful() ? 0 : result.exitCode;
		} finally {
			session.close();
		}
		if (lastResult == 0) {
			SystemServiceRunner.startHandedOver();
			waitForService();
		}
		return lastResult;
	}

	/**
	 * Waits up to five seconds, in real time, for the daemon to register.
	 */
	public void waitForService() {
		for (int i = 0; i < 100 && !isServiceAlive(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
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
