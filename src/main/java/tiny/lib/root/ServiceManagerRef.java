package tiny.lib.root;

import android.os.IBinder;
import android.support.annotation.Nullable;

import java.lang.reflect.Method;

/**
 * The platform's hidden android.os.ServiceManager, reached by reflection: system services by
 * name. Adding a service takes a process that may register one (the root daemon).
 */
public final class ServiceManagerRef {

	private ServiceManagerRef() {
	}

	@Nullable
	public static IBinder getService(String name) {
		try {
			Method m = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
			return (IBinder) m.invoke(null, name);
		} catch (Exception e) {
			throw new RuntimeException("ServiceManager.getService(" + name + ") failed", e);
		}
	}

	public static void addService(String name, IBinder service) {
		try {
			Method m = Class.forName("android.os.ServiceManager").getMethod("addService", String.class, IBinder.class);
			m.invoke(null, name, service);
		} catch (Exception e) {
			throw new RuntimeException("ServiceManager.addService(" + name + ") failed", e);
		}
	}
}
