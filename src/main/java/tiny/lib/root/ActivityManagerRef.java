package tiny.lib.root;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.lang.reflect.Method;

/**
 * Broadcasts from a process without a Context (the root daemon) straight through the activity
 * manager's hidden binder interface, reached by reflection.
 */
public final class ActivityManagerRef {

	private ActivityManagerRef() {
	}

	/**
	 * Sends intent to every user; a process that has an application (the daemon hosted in the
	 * app's process) sends it through that. The interface's broadcastIntent takes the intent, then
	 * nulls, zeros and false for the optional arguments, and the user id last (-1, all users).
	 */
	public static void broadcastIntent(@NonNull Intent intent) {
		try {
			final Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			if (app != null) {
				app.sendBroadcast(intent);
				return;
			}
			Object am;
			try {
				am = Class.forName("android.app.ActivityManager").getMethod("getService").invoke(null);
			} catch (NoSuchMethodException e) {
				am = Class.forName("android.app.ActivityManagerNative").getMethod("getDefault").invoke(null);
			}
			for (Method m : am.getClass().getMethods()) {
				if (!m.getName().equals("broadcastIntent")) {
					continue;
				}
				Class<?>[] types = m.getParameterTypes();
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					if (types[i] == Intent.class) {
						args[i] = intent;
					} else if (types[i] == boolean.class) {
						args[i] = false;
					} else if (types[i] == int.class) {
						args[i] = i == types.length - 1 ? -1 : 0;
					}
				}
				m.invoke(am, args);
				return;
			}
			throw new NoSuchMethodException("broadcastIntent");
		} catch (Exception e) {
			throw new RuntimeException("Broadcast of " + intent + " failed", e);
		}
	}
}
