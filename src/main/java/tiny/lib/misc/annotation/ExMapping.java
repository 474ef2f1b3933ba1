package tiny.lib.misc.annotation;

import android.support.annotation.NonNull;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so it can be read from classes by reflection; mappings start disabled by
 * default.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ExMapping {

	/**
	 * Layout name such as "R.layout.main"; value and layout are the same under other names.
	 */
	@NonNull
	String path() default "";

	@NonNull
	String value() default "";

	@NonNull
	String layout() default "";

	@NonNull
	String label() default "";

	@NonNull
	String description() default "";

	boolean enabled() default false;
}
