package tiny.lib.misc.annotation;

import android.support.annotation.NonNull;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime for reflection on types; only name is required, the rest have defaults.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ExAction {

	@NonNull
	String name();

	int priority() default 0;

	@NonNull
	String group() default "";

	@NonNull
	String tag() default "";

	/**
	 * The preference file's name as a string resource, by id or by name, and the preference XML's
	 * name, e.g. "R.xml.settings".
	 */
	int nameRes() default 0;

	@NonNull
	String nameResName() default "";

	@NonNull
	String xml() default "";
}
