/*
 * Copies fields marked with BundleKey between an object and an Android Bundle by reflection.
 * toBundle walks the fields from ReflectionUtils.getAllDeclaredFields, picks a put method from
 * each field's type and writes under the annotation key or, when that is empty, the field name.
 * fromBundle reads a nested bundle that names a class under "#ClsName", builds it through its
 * no-argument constructor and sets each annotated field whose key is present; hasBundleKeys must
 * pass before that build.
 */
package tiny.lib.bundle.helper;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tiny.lib.bundle.annotation.BundleKey;
import tiny.lib.reflect.ReflectionUtils;
import tiny.lib.log.TinyLog;
import tiny.lib.misc.text.StringUtils;

public final class BundleHelper {

	/**
	 * Returns the bundle it was given, filled in; a null object leaves it untouched. Each field
	 * has its own try, so a failing field is logged and the rest are still written. Example: a
	 * field int count = 3 with an empty key ends as putInt("count", 3).
	 */
	public static Bundle toBundle(Object object, Bundle bundle) {
		if (object != null) {
			List<Field> fields = ReflectionUtils.getAllDeclaredFields(object.getClass());
			for (Field field : fields) {
				Class<?> fieldClass = field.getType();
				BundleKey bundleKeyAnnotation = field.getAnnotation(BundleKey.class);
				if (bundleKeyAnnotation != null) {
					String key = bundleKeyAnnotation.key();
					// The same fallback is applied in fromBundle, so a field written here is read
					// back under the same key.
					if (StringUtils.isEmpty(key)) {
						key = field.getName();
					}
					try {
						field.setAccessible(true);
						Object fieldObject = field.get(object);
						// Primitives and wrappers share a branch; a null wrapper fails the
						// unboxing cast, throws, and is only logged, so that key is not written.
						if (boolean.class.equals(fieldClass) || Boolean.class.equals(fieldClass)) {
							bundle.putBoolean(key, (boolean) fieldObject);
						} else if (byte.class.equals(fieldClass) || Byte.class.equals(fieldClass)) {
							bundle.putByte(key, (byte) fieldObject);
						} else if (char.class.equals(fieldClass) || Character.class.equals(fieldClass)) {
							bundle.putChar(key, (char) fieldObject);
						} else if (short.class.equals(fieldClass) || Short.class.equals(fieldClass)) {
							bundle.putShort(key, (short) fieldObject);
						} else if (int.class.equals(fieldClass) || Integer.class.equals(fieldClass)) {
							bundle.putInt(key, (int) fieldObject);
						} else if (long.class.equals(fieldClass) || Long.class.equals(fieldClass)) {
							bundle.putLong(key, (long) fieldObject);
						} else if (double.class.equals(fieldClass) || Double.class.equals(fieldClass)) {
							bundle.putDouble(key, (double) fieldObject);
						} else if (float.class.equals(fieldClass) || Float.class.equals(fieldClass)) {
							bundle.putFloat(key, (float) fieldObject);
						} else if (boolean[].class.equals(fieldClass)) {
							bundle.putBooleanArray(key, (boolean[]) fieldObject);
						} else if (byte[].class.equals(fieldClass)) {
							bundle.putByteArray(key, (byte[]) fieldObject);
						} else if (char[].class.equals(fieldClass)) {
							bundle.putCharArray(key, (char[]) fieldObject);
						} else if (double[].class.equals(fieldClass)) {
							bundle.putDoubleArray(key, (double[]) fieldObject);
						} else if (float[].class.equals(fieldClass)) {
							bundle.putFloatArray(key, (float[]) fieldObject);
						} else if (int[].class.equals(fieldClass)) {
							bundle.putIntArray(key, (int[]) fieldObject);
						} else if (long[].class.equals(fieldClass)) {
							bundle.putLongArray(key, (long[]) fieldObject);
						} else if (short[].class.equals(fieldClass)) {
							bundle.putShortArray(key, (short[]) fieldObject);
						} else if (Parcelable.class.isAssignableFrom(fieldClass)) {
							bundle.putParcelable(key, (Parcelable) fieldObject);
						} else if (Parcelable[].class.isAssignableFrom(fieldClass)) {
							bundle.putParcelableArray(key, (Parcelable[]) fieldObject);
						} else if (ReflectionUtils.isTypeParameterAssignable(field.getGenericType(), ArrayList.class,
								Parcelable.class)) {
							bundle.putParcelableArrayList(key, (ArrayList<? extends Parcelable>) fieldObject);
						} else if (String.class.isAssignableFrom(fieldClass)) {
							bundle.putString(key, (String) fieldObject);
						} else if (String[].class.isAssignableFrom(fieldClass)) {
							bundle.putStringArray(key, (String[]) fieldObject);
						} else if (ReflectionUtils.isTypeParameterAssignable(field.getGenericType(), ArrayList.class,
								String.class)) {
							bundle.putStringArrayList(key, (ArrayList<String>) fieldObject);
						} else if (CharSequence.class.isAssignableFrom(fieldClass)) {
							bundle.putCharSequence(key, (CharSequence) fieldObject);
						} else if (CharSequence[].class.isAssignableFrom(fieldClass)) {
							bundle.putCharSequenceArray(key, (CharSequence[]) fieldObject);
						} else if (ReflectionUtils.isTypeParameterAssignable(field.getGenericType(), ArrayList.class,
								CharSequence.class)) {
							bundle.putCharSequenceArrayList(key, (ArrayList<CharSequence>) fieldObject);
						} else if (Serializable.class.isAssignableFrom(fieldClass)) {
							bundle.putSerializable(key, (Serializable) fieldObject);
						} else if (ReflectionUtils.isTypeParameterAssignable(field.getGenericType(), SparseArray.class,
								Parcelable.class)) {
							bundle.putSparseParcelableArray(key, (SparseArray<? extends Parcelable>) fieldObject);
						} else if (Bundle.class.isAssignableFrom(fieldClass)) {
							bundle.putBundle(key, (Bundle) fieldObject);
						}
					} catch (Exception e) {
						TinyLog.debug("BundleHelper: failed to store field: %s of class %s", field.getName(),
								new Object[] { object.getClass().getName() });
					}
				}
			}
		}

		return bundle;
	}

	/**
	 * Returns null when entry holds no bundle, it lacks "#ClsName", the class has no BundleKey
	 * field, or loading or construction throws. The cast to T is unchecked, so a wrong T fails at
	 * the caller; bundle itself is read outside any try.
	 */
	public static <T> T fromBundle(String entry, Bundle bundle) {
		Bundle objectBundle = bundle.getBundle(entry);
		// the nested bundle names the class to instantiate under "#ClsName"
		if (objectBundle != null && objectBundle.containsKey("#ClsName")) {
			String objectName = objectBundle.getString("#ClsName");
			try {
				// Loads with initialize set to false; static initializers run only once the
				// constructor is called.
				Class<?> clazz = Class.forName(objectName, false, BundleHelper.class.getClassLoader());
				if (clazz != null && hasBundleKeys(clazz)) {
					// Needs a no-argument constructor; setAccessible lets a private one be used,
					// and a missing one throws into the outer catch, giving null.
					Constructor<?> constructor = clazz.getDeclaredConstructor();
					constructor.setAccessible(true);
					Object object = constructor.newInstance();
					if (object != null && object != null) {
						List<Field> fields = ReflectionUtils.getAllDeclaredFields(object.getClass());
						for (Field field : fields) {
							BundleKey bundleKeyAnnotation = field.getAnnotation(BundleKey.class);
							if (bundleKeyAnnotation != null) {
								String key = bundleKeyAnnotation.key();
								if (StringUtils.isEmpty(key)) {
									key = field.getName();
								}
								try {
									field.setAccessible(true);
									// Absent keys leave the field at its constructor value. The
									// stored value is set as is, so one that does not fit the
									// field type throws and only that field is skipped.
									if (objectBundle.containsKey(key)) {
										field.set(object, objectBundle.get(key));
									}
								} catch (Exception e) {
									TinyLog.debug("BundleHelper: failed to store field: %s of class %s",
											field.getName(), new Object[] { object.getClass().getName() });
								}
							}
						}
					}

					return (T) object;
				}
			} catch (Exception e) {
				TinyLog.errorWithMessageAndThrowable("BundleHelper", "fromBundle()", e);
			}
		}

		return null;
	}

	/**
	 * True as soon as any field listed by ReflectionUtils carries BundleKey; false for a class
	 * with none.
	 */
	private static boolean hasBundleKeys(Class<?> clazz) {
		for (Field field : ReflectionUtils.getAllDeclaredFields(clazz)) {
			if (field.isAnnotationPresent(BundleKey.class)) {
				return true;
			}
		}
		return false;
	}

}
