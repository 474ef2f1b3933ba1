/*
 * Class-level list of @Index entries, read by SchemaUtil.getIndexes, which returns an empty array
 * when this annotation is absent.
 */
package tiny.lib.sorm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Indexes {
	Index[] indexes();
}
