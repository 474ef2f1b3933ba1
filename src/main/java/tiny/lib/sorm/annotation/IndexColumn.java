/*
 * One column of an @Index: its name, an optional collation left out when empty, and whether the
 * column sorts descending.
 */
package tiny.lib.sorm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE})
public @interface IndexColumn {
	String name();
	String collate() default "";
	boolean descending() default false;
}
