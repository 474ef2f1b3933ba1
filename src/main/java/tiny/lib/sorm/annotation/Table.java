/*
 * Runtime-retained class annotation holding an optional table name, empty by default, and an
 * inherited flag, both readable through reflection.
 */
package tiny.lib.sorm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the entity to be a table.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Table {
	String name() default "";
	boolean inherited() default false;
}
