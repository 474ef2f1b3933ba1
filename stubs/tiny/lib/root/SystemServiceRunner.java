package tiny.lib.root;

import android.app.Service;
import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the root daemon host's runner: the entry point that app_process starts as root on
 * a device, which then registers the service. Here it keeps the shape its subclass fills in; it
 * loads a native library by path and runMain has no host set-up to do.
 */
public abstract class SystemServiceRunner {

	public boolean loadNativeLibrary(String path) {
		try {
			System.load(path);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	public abstract void quitService(IInterface service);

	public abstract String getTargetApplicationInfo();

	public abstract IInterface asInterface(IBinder binder);

	public abstract int getServiceVersion(IInterface service) throws RemoteException;

	public abstract Service createService(Context context, int serviceId);

	public boolean runMain(String[] args) {
		return true;
	}
}
