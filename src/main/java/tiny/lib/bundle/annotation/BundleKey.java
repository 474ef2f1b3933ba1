/*
 * Field marker kept at runtime so reflection can copy the field to or from a Bundle; an empty key
 * means the field name.
 */
package tiny.lib.bundle.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface BundleKey {

	String key() default "";
}
