/*
 * Fills public static int fields of a class with resource ids looked up by name at run time.
 * resolveResources uses the class's simple name as the resource type and each field name, plus an
 * optional prefix, as the resource name, then writes the id back into the field. When that lookup
 * returns zero, a Default annotation on the field, or else on the class, supplies a second name. A
 * static set records finished type names so each type is processed once, and resolveAllResources
 * applies the same step to every public member class.
 */
package tiny.lib.phone.mms.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.ResourceUtils;
import tiny.lib.misc.text.StringUtils;

public class DynamicResourceHelper {

    private static final String TAG = "DynamicResourceHelper";

    /** Resource name used when the field's own name cannot be resolved. */
    @Documented
    @Target({ ElementType.FIELD, ElementType.TYPE })
    @Retention(RetentionPolicy.RUNTIME)
    protected static @interface Default {
        // Read only after the field-name lookup returns zero; an empty value is ignored.
        String value();
    }

    /**
     * Keyed by type name, not by class: a later call for any class with the same simple name
     * returns at once, whatever prefix it passes.
     */
    private static final HashSet<String> resolved = new HashSet<String>();

    protected static void resolveAllResources(Class<?> type, String prefix) {
        // getClasses returns public member classes, inherited ones included, so non-public nested
        // classes are not resolved here.
        Class<?>[] inner = type.getClasses();
        for (Class<?> item : inner) {
            if (item != null) {
                resolveResources(item, prefix);
            }
        }
    }

    protected static void resolveResources(Class<?> type, String prefix) {
        String typeName = type.getSimpleName().replace("RD$", "");
        if (resolved.contains(typeName)) {
            return;
        }

        Field[] fields = type.getDeclaredFields();
        // A null or empty prefix means field names are used unchanged; with prefix "x_", field
        // avatar is looked up as "x_avatar".
        boolean withPrefix = !StringUtils.isEmpty((CharSequence) prefix);
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                if (field == null) {
                    continue;
                }
                field.setAccessible(true);
                int modifiers = field.getModifiers();
                // Only public static int fields are written, and set(null, ...) works only on a
                // static field.
                if (int.class.equals(field.getType()) && Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)) {
                    try {
                        String name = field.getName();
                        if (withPrefix) {
                            name = prefix + name;
                        }
                        int resourceID = ResourceUtils.getResourceId(AppResources.context, typeName, name);
                        // Zero is treated as not found.
                        if (resourceID != 0) {
                            field.set(null, resourceID);
                        } else {
                            DynamicResourceHelper.Default def = field.getAnnotation(DynamicResourceHelper.Default.class);
                            if (def == null) {
                                def = type.getAnnotation(DynamicResourceHelper.Default.class);
                            }
                            if (def != null) {
                                name = def.value();
                                if (!StringUtils.isEmpty((CharSequence) name)) {
                                    resourceID = ResourceUtils.getResourceId(AppResources.context, typeName, name);
                                    // If the default name is also missing, the field keeps its
                                    // current value.
                                    if (resourceID != 0) {
                                        field.set(null, resourceID);
                                    }
                                }
                            }
                        }
                    } catch (IllegalAccessException e) {
                        // The failure is logged and the loop moves on to the next field.
                        TinyLog.error(TAG, ".resolveResources(): failed to assign resource", e);
                    }
                }
            }
        }
        // The type is marked done even if some fields stayed unresolved, so they are not retried.
        resolved.add(typeName);
    }
}
