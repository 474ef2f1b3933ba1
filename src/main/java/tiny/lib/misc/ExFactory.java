package tiny.lib.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.AbiSelector;
import tiny.lib.misc.text.MiscBase;

/**
 * Holds the application context, the UI thread handler and the bindings
 * of classes to their implementations and instances.
 */
@Deprecated
public final class ExFactory extends AppResources {

	private static LayoutInflater layoutInflater;
	private static Handler uiHandler;
	private static Looper uiLooper;
	private static Thread uiThread;

	private static final Object lock = new Object();
	@NonNull private static HashMap<Class<?>, Class<?>> implementations = new HashMap<Class<?>, Class<?>>();
	@NonNull private static HashMap<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

	/**
	 * Stores the application context and the layout inflater
	 *
	 * @param ctx Context
	 */
	public static void initContext(@NonNull Context ctx) {
		// The application context is stored rather than the given one, so this static field never
		// holds an Activity.
		context = ctx.getApplicationContext();
		layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The native library descriptor that the view injectors load picks its stream per ABI.
		bindImplementation(MiscBase.class, AbiSelector.class);
	}

	/**
	 * Initialize UI thread mechanism (on which we can post runnable - and it will be executed on main thread)
	 */
	public static void initUiHandler() {
		// Repeated calls are no-ops, so initialization runs only once.
		if (uiHandler != null) {
			return;
		}

		uiThread = Looper.getMainLooper().getThread();
		TinyLog.info("ExFactory.createUiHandler(threadId=%s)", uiThread.getId());
		uiHandler = new Handler(Looper.getMainLooper());
		uiLooper = Looper.getMainLooper();
	}

	/**
	 * Check is current thread is UI thread
	 *
	 * @return boolean - is UI thread
	 */
	public static boolean isUiThread() {
		// Before initUiHandler the thread is null, so this returns false on every thread.
		return Thread.currentThread() == uiThread;
	}

	/**
	 * Posts to UI thread handler
	 *
	 * @param run Runnable
	 */
	public static void post(Runnable run) {
		TinyLog.wtfIf(uiHandler != null, "ExFactory does not initialized");
		uiHandler.post(run);
	}

	/**
	 * Runs on ui thread
	 *
	 * @param action Runnable
	 */
	public static void runOnUiThread(@NonNull Runnable action) {
		// On the UI thread the action runs before this returns; on any other thread it is only
		// queued.
		if (Thread.currentThread() != uiThread) {
			uiHandler.post(action);
		} else {
			action.run();
		}
	}

	/**
	 * Get UI thread looper
	 * @return Looper
	 */
	public static Looper getUiLooper() {
		return uiLooper;
	}

	/**
	 * Get UI looper handler
	 * @return Handler
	 */
	public static Handler getUiHandler() {
		return uiHandler;
	}

	/**
	 * Posts with delay on UI thread handler
	 *
	 * @param run Runnable
	 * @param delayMillis long
	 */
	public static void postDelayed(Runnable run, long delayMillis) {
		TinyLog.wtfIf(uiHandler != null, "ExFactory does not initialized");
		uiHandler.postDelayed(run, delayMillis);
	}

	/**
	 * Remove callbacks from UI thread handler
	 *
	 * @param run Runnable
	 */
	public static void removeCallbacks(Runnable run) {
		TinyLog.wtfIf(uiHandler != null, "ExFactory does not initialized");
		uiHandler.removeCallbacks(run);
	}

	/**
	 * Bind global implementation
	 *
	 * @param inter Interface class type
	 * @param impl Implementation class type
	 */
	public static <T> void bindImplementation(Class<T> inter, Class<? extends T> impl) {
		synchronized (lock) {
			// Rebinding drops the instance cached for the old implementation and any cached under
			// the interface key. The next lookup then builds from the new binding.
			if (implementations.containsKey(inter)) {
				Class oldImpl = implementations.get(inter);
				implementations.remove(inter);
				instances.remove(oldImpl);
			}
			instances.remove(inter);
			implementations.put(inter, impl);
		}
	}

	/**
	 * Bind global instance (by binding global instance - all your future requests to impl will be returned pre-instantiated object)
	 *
	 * @param inter Interface class type
	 * @param impl Implementation instance
	 */
	public static <T> void bindInstance(Class<T> inter, @NonNull T impl) {
		synchronized (lock) {
			if (implementations.containsKey(inter)) {
				Class oldImpl = implementations.get(inter);
				implementations.remove(inter);
				instances.remove(oldImpl);
			}
			instances.remove(inter);
			// The instance is cached under its runtime class, and lookups of inter reach it
			// through the implementation map.
			implementations.put(inter, impl.getClass());
			instances.put(impl.getClass(), impl);
		}
	}

	/**
	 * Returns the implementation bound to clz, or clz itself if none is bound.
	 *
	 * @param clz class
	 * @return clz or his implementation
	 */
	public static <T> Class<T> resolveClass(Class<T> clz) {
		synchronized (lock) {
			Object aspect = implementations.get(clz);
			// The cast holds because bindImplementation only accepts subtypes of the key.
			return aspect == null ? clz : (Class<T>) aspect;
		}
	}

	/**
	 * Get a class instance, resolved through the bound implementations,
	 * created with the global context.
	 *
	 * @param clz class
	 * @return current
	 */
	@NonNull
	public static <T> T getInstance(Class<T> clz) {
		return instantiate(clz, context);
	}

	/**
	 * Returns the cached instance of clz (or its bound implementation), otherwise creates one
	 * through a (Context) constructor, a static createInstance(Context) method or a default constructor.
	 *
	 * @param clz class
	 * @param context Context
	 * @return object instance
	 */
	@NonNull
	private static <T> T instantiate(Class<T> clz, Context context) {
		Object instance;

		synchronized (lock) {
			// Only one level of binding is followed; an implementation bound to yet another class
			// is not resolved further.
			Class impl = implementations.get(clz);
			if (impl != null) {
				clz = impl;
			}

			instance = instances.get(clz);
		}

		// Construction below happens outside the lock, so two threads may both build an instance.
		// The re-check at the end keeps one.
		if (instance != null) {
			return (T) instance;
		}

		// Order of attempts: (Context) constructor, static createInstance(Context), then no-arg
		// constructor. A throwing constructor is treated like a missing one, and the next attempt
		// follows.
		try {
			Constructor<?> constructor = clz.getDeclaredConstructor(Context.class);
			constructor.setAccessible(true);
			instance = constructor.newInstance(context);
		} catch (Exception ignored) {
		}

		if (instance == null) {
			try {
				Method method = clz.getDeclaredMethod("createInstance", Context.class);
				method.setAccessible(true);
				// The null receiver means createInstance must be static; a null result also falls
				// through.
				instance = method.invoke(null, context);
			} catch (Exception ignored) {
			}
		}

		if (instance == null) {
			try {
				Constructor<?> constructor = clz.getDeclaredConstructor();
				constructor.setAccessible(true);
				instance = constructor.newInstance();
			} catch (Exception ignored) {
			}
		}

		if (instance == null) {
			// This is an Error, so callers catching Exception will not catch it.
			throw new InstantiationError("Instantiation of " + clz.getName() + " failed");
		}

		synchronized (lock) {
			// If another thread cached an instance meanwhile, that one wins and this one is
			// discarded, so all callers share one instance.
			Object newInstance = instances.get(clz);
			if (newInstance != null) {
				return (T) newInstance;
			} else {
				instances.put(clz, instance);
				return (T) instance;
			}
		}
	}
}
