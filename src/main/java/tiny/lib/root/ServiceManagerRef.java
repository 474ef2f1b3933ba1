package tiny.lib.root;

import android.os.IBinder;
import android.support.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The platform's hidden android.os.ServiceManager, reached by reflection: system services by
 * name. Adding a service takes a process that may register one (the root daemon). The services
 * this process registers are also kept here, so they are found where the platform's service
 * manager doesn't hold them (a host without one).
 */
public final class ServiceManagerRef {

	private static final Map<String, IBinder> registered = new ConcurrentHashMap<>();

	private ServiceManagerRef() {
	}

	@Nullable
	public static IBinder getService(String name) {
		IBinder kept = registered.get(name);
		if (kept != null) {
			return kept;
		}
		try {
			Method m = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
			return (IBinder) m.invoke(null, name);
		} catch (Exception e) {
			throw new RuntimeException("ServiceManager.getService(" + name + ") failed", e);
		}
	}

	public static void addService(String name, IBinder service) {
		registered.put(name, service);
		try {
			Method m = Class.forName("android.os.ServiceManager").getMethod("addService", String.class, IBinder.class);
			m.invoke(null, name, service);
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			// No platform service manager on this host: the service is kept in the local map only.
		} catch (Exception e) {
			throw new RuntimeException("ServiceManager.addService(" + name + ") failed", e);
		}
	}
}
