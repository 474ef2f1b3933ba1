/*
 * Turns fully qualified names of framework resources into their integer ids by reading static
 * fields of the R inner classes through reflection. Loaded R classes are cached per prefix, and
 * every resolved id is cached by its full name. The strict flag decides whether a miss throws or
 * quietly yields null or 0. Some malformed names throw either way.
 */
package tiny.lib.misc.text;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Field;
import java.util.HashMap;

public final class ResourceIds {
	/**
	 * When false, unknown prefixes and missing fields resolve to 0 instead of throwing.
	 */
	private static boolean strict = false;
	
	/**
	 * Cache of loaded R inner classes, keyed by inner class name, such as "attr".
	 */
	@NonNull
	private static final HashMap<String, Class<?>> internalRClasses = new HashMap<String, Class<?>>();

	@NonNull
	private static final HashMap<String, Class<?>> androidRClasses = new HashMap<String, Class<?>>();

	/**
	 * Only successful lookups are stored, so names that resolve to 0 are looked up again on every
	 * call.
	 */
	@NonNull
	private static final HashMap<String, Object> resolvedIds = new HashMap<String, Object>();

	/**
	 * A missing class always throws, even when strict is off.
	 */
	@NonNull
	private static Class<?> loadClass(String prefix, String name) {
		final String fqName = prefix + name;
		try {
			return Class.forName(fqName);
		} catch (Exception e) {
		}
		throw new RuntimeException("Can't find class '" + fqName + "'");
	}

	/** Resolves a name like "android.R.attr.foo" to the static field of the matching R inner class. */
	@Nullable
	private static Field findField(@NonNull String fqResName) {
		String fqPrefix;
		String classPrefix;

		HashMap<String, Class<?>> cache;
		// The internal prefix is tested first. An unknown prefix returns null, or throws when
		// strict is on.
		if (fqResName.startsWith(fqPrefix = "com.android.internal.R.")) {
			cache = internalRClasses;
			classPrefix = "com.android.internal.R$";
		} else if (fqResName.startsWith(fqPrefix = "android.R.")) {
			cache = androidRClasses;
			classPrefix = "android.R$";
		} else {
			if (strict)
				throw new RuntimeException("Unknown prefix of resource '" + fqResName + "'");
			return null;
		}

		// Example: "android.R.attr.foo" gives resName "attr.foo". That splits into class "attr",
		// loaded as android.R$attr, and field "foo".
		final String resName = fqResName.substring(fqPrefix.length());
		final int idx = resName.indexOf('.');
		if (idx > 0) {
			final String className = resName.substring(0, idx);
			Class<?> clazz = cache.get(className);
			if (clazz == null) {
				clazz = loadClass(classPrefix, className);
				cache.put(className, clazz);
			}

			final String fieldName = resName.substring(idx + 1);
			try {
				final Field field = clazz.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field;
			} catch (Exception e) {
				if (strict)
					throw new RuntimeException("Can't find resource " + fqResName, e);

				return null;
			}
		}
		// A name with no dot after the prefix, or one starting with a dot, throws whatever strict
		// is.
		throw new RuntimeException("Not a valid fq resource name " + fqResName);
	}

	public static int getResourceId(@Nullable String fqResName) {
		return resolveId(fqResName);
	}

	/**
	 * A null name always throws. Otherwise the cache is checked first, then the field is found and
	 * its static int value is read and cached.
	 */
	private static int resolveId(@Nullable String fqResName) {
		if (fqResName == null)
			throw new NullPointerException("fqResName is null");

		Integer value;
		if ((value = (Integer) resolvedIds.get(fqResName)) != null)
			return value;

		Field field;
		if ((field = findField(fqResName)) == null) {
			if (strict)
				throw new RuntimeException("Can't find field for " + fqResName);
			// Reached only when strict is off, because findField would already have thrown
			// otherwise.
			return 0;
		}

		try {
			final int raw = field.getInt(null);
			resolvedIds.put(fqResName, raw);
			return raw;
		} catch (Exception e) {
			throw new RuntimeException("Can't get resource value " + fqResName, e);
		}
	}
}
