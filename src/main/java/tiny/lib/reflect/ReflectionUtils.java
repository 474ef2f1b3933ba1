package tiny.lib.reflect;

import android.support.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ReflectionUtils {

	private ReflectionUtils() {
	}

	/**
	 * The fields the class and each of its superclasses declare, the class's own first.
	 */
	@NonNull
	public static List<Field> getAllDeclaredFields(@NonNull Class<?> clazz) {
		List<Field> fields = new ArrayList<>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			fields.addAll(Arrays.asList(c.getDeclaredFields()));
		}
		return fields;
	}

	/**
	 * Whether type is a container (e.g. ArrayList) whose element type is param or a subtype of
	 * it. The element type is read from a generic type (Field.getGenericType()) or from a
	 * class's generic superclass; a bare Class such as ArrayList carries none, which gives false.
	 */
	public static boolean isTypeParameterAssignable(@NonNull Type type, @NonNull Class<?> container, @NonNull Class<?> param) {
		if (type instanceof ParameterizedType) {
			ParameterizedType pt = (ParameterizedType) type;
			Type[] args = pt.getActualTypeArguments();
			if (!(pt.getRawType() instanceof Class) || !container.isAssignableFrom((Class<?>) pt.getRawType()) || args.length != 1) {
				return false;
			}
			Type arg = args[0] instanceof WildcardType ? ((WildcardType) args[0]).getUpperBounds()[0] : args[0];
			Type raw = arg instanceof ParameterizedType ? ((ParameterizedType) arg).getRawType() : arg;
			return raw instanceof Class && param.isAssignableFrom((Class<?>) raw);
		}
		if (type instanceof Class && container.isAssignableFrom((Class<?>) type)) {
			Type superType = ((Class<?>) type).getGenericSuperclass();
			return superType != null && isTypeParameterAssignable(superType, container, param);
		}
		return false;
	}
}
