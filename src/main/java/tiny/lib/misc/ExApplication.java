/*
 * Application base that runs its setup only on the first onCreate in the process. The setup turns
 * on TinyLog when the build is debuggable, gives ExFactory the context and UI handler, and runs
 * the onInit hook. Configuration and memory callbacks are then passed on to a weakly held set of
 * ComponentCallbacks2.
 */
package tiny.lib.misc;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.Set;
import java.util.WeakHashMap;

import tiny.lib.log.TinyLog;
import java.util.Collections;
import android.content.ComponentCallbacks2;

public class ExApplication extends Application {

	/**
	 * Static, so the setup below runs once per process even if onCreate is entered again.
	 */
	private static boolean initialized;
	private static boolean onInitCalled;
	private static boolean appCreated;
	private static boolean debugMode;

	/**
	 * Weak-keyed set, so a callback drops out once nothing else holds it strongly.
	 */
	@NonNull
	private Set<ComponentCallbacks2> callbacks = Collections.newSetFromMap(new WeakHashMap<>());

	/**
	 * A subclass that overrides this must call super.onInit(), or onCreate throws because the flag
	 * stays false.
	 */
	protected void onInit() {
		onInitCalled = true;
	}

	@Override
	public void onCreate() {
		if (!initialized) {
			initialized = true;

			Context context = getApplicationContext();

			// Debug logging (tag, level, crash reports) is set up for debuggable builds.
			debugMode = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			if (debugMode) {
				TinyLog.init(context);
			}

			ExFactory.initContext(context);
			ExFactory.initUiHandler();

			if (context instanceof ExApplication) {
				((ExApplication) context).onInit();

				if (!onInitCalled) {
					throw new RuntimeException("You miss to call ExApp.onInit()");
				}
			}
		}

		super.onCreate();
		appCreated = true;
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		for (ComponentCallbacks2 callback: callbacks) {
			callback.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		// From API 14 on this relay is skipped, so callbacks there get onTrimMemory but no
		// onLowMemory.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return;
		}

		for (ComponentCallbacks2 callback: callbacks) {
			callback.onLowMemory();
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

		for (ComponentCallbacks2 callback: callbacks) {
			callback.onTrimMemory(level);
		}
	}
}
