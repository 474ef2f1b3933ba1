/*
 * Reflection helpers that wrap a looked-up constructor, method or field in a small holder object.
 * The holder records whether the member was found and makes it accessible. Lookups walk up the
 * superclass chain from the given class. They return one of the shared "not found" holders instead
 * of null; getMethod is the exception and throws. getIntField and getStringField build on
 * findField to read static fields with a caller-supplied fallback.
 */
package tiny.lib.misc.text;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import tiny.lib.log.TinyLog;

public final class Reflector {
	/**
	 * Shared "not found" results. Callers test isPresent instead of comparing against null.
	 */
	@NonNull
	public static final ReflectConstructor noConstructor = new ReflectConstructor();
	
	@NonNull
	public static final ReflectMethod noMethod = new ReflectMethod(null);
		
	@NonNull
	public static final ReflectField noField = new ReflectField(null);
	
	public static final class ReflectConstructor
	{
		/** True if the constructor in fact exists, false otherwise */
		public final boolean isPresent;

		@Nullable
		public final Constructor constructor;

		ReflectConstructor() {
			isPresent = false;
			constructor = null;
		}
	}
	
	/**
	 * Reading through a not-found holder fails on the null field inside the try block. The error
	 * is logged and the getter returns null or 0.
	 */
	public static final class ReflectField {

		public final boolean isPresent;

		@Nullable
		public final Field field;

		/**
		 * setAccessible(true) is applied at construction so private fields can be read later.
		 */
		public ReflectField(@Nullable Field f) {
			isPresent = (f != null);
			field = f;
			if (f != null)
				f.setAccessible(true);
		}

		/**
		 * The cast is unchecked, so a wrong T only fails where the caller uses the result.
		 */
		@Nullable
		@SuppressWarnings("unchecked")
		public final <T> T getValue(final Object object) {
			try {
				return (T)field.get(object);
			} catch (Exception e) {
				TinyLog.errorWithThrowableArgs("Reflector.F(%s).get(%s)", e, field != null ? field.getName() : null, object);
			}
			return null;
		}
		
		public final int getIntValue(final Object object) {
			try {
				return field.getInt(object);
			} catch (Exception e) {
				TinyLog.errorWithThrowableArgs("Reflector.F(%s).getInt(%s)", e, field != null ? field.getName() : null, object);
			}
			return 0;
		}		
	}
	
	/**
	 * As with fields, the method is made accessible when the holder is built.
	 */
	public static final class ReflectMethod {

		public final boolean isPresent;

		@Nullable
		public final Method method;

		ReflectMethod(@Nullable Method m) {
			isPresent = (m != null);
			method = m;
			if (m != null)
				m.setAccessible(true);
		}

		/**
		 * A failed or throwing invocation is logged and returns null, so null can also be a real
		 * result.
		 */
		@Nullable
		@SuppressWarnings("unchecked")
		public final <T> T invoke(Object object, Object... args) {
			if (!isPresent) return null;
			try {
				return (T)method.invoke(object, args);
			} catch (Exception e) {
				TinyLog.errorWithThrowableArgs("Method.M(%s).invoke(%s): ", e, method != null ? method.getName() : null, object);
			}
			return null;
		}

		/**
		 * Unlike invoke(), exceptions from the reflective call reach the caller.
		 */
		@Nullable
		@SuppressWarnings("unchecked")
		public final <T> T invokeStatic(Object... args) throws IllegalAccessException, InvocationTargetException {
			if (method == null) return null;
			return (T)method.invoke(null, args);
		}
	} 
	
	/**
	 * Only methods declared on each class are searched, moving to the superclass after each miss.
	 * Object itself is searched before giving up. A null class throws inside the try, then hits
	 * the null check and returns noMethod.
	 */
	@NonNull
	public static ReflectMethod findMethod(@Nullable Class<?> clazz, @NonNull String methodName, Class<?>... parameterTypes) {

		ReflectMethod ret = null;
		while (ret == null) {
			try {
				ret = new ReflectMethod(clazz.getDeclaredMethod(methodName, parameterTypes));
			} catch (Exception e) {
				if (clazz == null || clazz == Object.class) {
					ret = noMethod;
					break;
				}
				clazz = clazz.getSuperclass();
			}
		}
		return ret;
	}
	
	/**
	 * Same walk as findMethod, but a miss at Object or on a null class throws
	 * NoSuchMethodException.
	 */
	@NonNull
	public static ReflectMethod getMethod(@Nullable Class<?> clazz, @NonNull String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {

		ReflectMethod ret = null;

		while (ret == null) {
			try {
				ret = new ReflectMethod(clazz.getDeclaredMethod(methodName, parameterTypes));
			} catch (Exception e) {
				if (clazz == null || clazz == Object.class)
					throw new NoSuchMethodException(String.format("Method %s not found in class %s", methodName, clazz != null ? clazz.getSimpleName() : null));
				
				clazz = clazz.getSuperclass();
			}
		}

		return ret;
	}
	
	@NonNull
	public static ReflectField findField(@Nullable Class<?> clazz, @NonNull String fieldName) {

		ReflectField ret = null;
		// Starts at clazz and checks each superclass, but stops as soon as the next superclass is
		// Object, so Object's own fields are never searched. A null class or a chain ending in
		// null also gives noField.
		while (ret == null && clazz != null) {
			try {
				ret = new ReflectField(clazz.getDeclaredField(fieldName));
			} catch (Exception e) {
				clazz = clazz.getSuperclass();
				if (clazz == Object.class) {
					ret = noField;
					break;
				}
			}
		}

		return ret != null ? ret : noField;
	}
	
	@Nullable
	public static Class<?> forClassName(@NonNull String className) {
		try {
			return Class.forName(className);
		} catch (Exception e) {
			return null;
		}
	}
	
	@Nullable
	public static Class<?> forClassIn(@NonNull String basePkg, @NonNull String className) {
		return forClassName(basePkg +"."+ className);
	}
	
	/**
	 * Reads a static int field, with an instance of null. The fallback is used only when the class
	 * is null or the field is not found; read errors return 0 instead.
	 */
	public static int getIntField (@Nullable Class<?> cls, @NonNull final String fieldName, int defaultValue) {
		if (cls == null) return defaultValue;

		final ReflectField f = Reflector.findField(cls, fieldName);
		if (!f.isPresent)
			return defaultValue;

		return f.getIntValue(null);
	}

	/**
	 * Reads a static field as a String. A field that exists but cannot be read returns null, not
	 * defaultValue.
	 */
	@Nullable
	public static String getStringField (@Nullable Class<?> cls, @NonNull final String fieldName, String defaultValue) {
		if (cls == null) return defaultValue;

		final ReflectField f = Reflector.findField(cls, fieldName);
		if (!f.isPresent)
			return defaultValue;

		return f.<String>getValue(null);
	}
}
