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
}
