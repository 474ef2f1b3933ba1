package tiny.lib.misc.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a field to the view whose id is named by value (or its alias id), e.g. "R.id.title".
 * A view missing from the layout leaves the field untouched.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ViewId {

	String value() default "";

	String id() default "";

	boolean clickable() default false;

	boolean optional() default false;
}
