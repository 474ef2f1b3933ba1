package tiny.lib.root;

import android.support.annotation.Nullable;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

/**
 * SELinux state and security contexts through the platform's hidden android.os.SELinux, reached
 * by reflection. Where the class or the call is missing, the answers are false and null.
 */
public final class SELinuxRef {

	private SELinuxRef() {
	}

	@Nullable
	private static Object call(String name, Class<?>[] types, Object... args) {
		try {
			Method m = Class.forName("android.os.SELinux").getMethod(name, types);
			return m.invoke(null, args);
		} catch (Throwable t) {
			return null;
		}
	}

	public static boolean isSELinuxEnabled() {
		return Boolean.TRUE.equals(call("isSELinuxEnabled", new Class<?>[0]));
	}

	public static boolean isSELinuxEnforced() {
		return Boolean.TRUE.equals(call("isSELinuxEnforced", new Class<?>[0]));
	}

	@Nullable
	public static String getPidContext(int pid) {
		return (String) call("getPidContext", new Class<?>[]{int.class}, pid);
	}

	@Nullable
	public static String getFileContext(String path) {
		return (String) call("getFileContext", new Class<?>[]{String.class}, path);
	}

	public static boolean setFileContext(String path, String context) {
		return Boolean.TRUE.equals(call("setFileContext", new Class<?>[]{String.class, String.class}, path, context));
	}

	/**
	 * Writes context to this process's /proc/self/attr/{attr} (e.g. "sockcreate": the context
	 * that sockets created afterwards get).
	 */
	public static boolean setProcAttrCon(String attr, String context) {
		try (FileOutputStream out = new FileOutputStream("/proc/self/attr/" + attr)) {
			out.write(context.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
