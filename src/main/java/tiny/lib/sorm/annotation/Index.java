/*
 * One named index, optionally unique, over the listed columns, nested inside @Indexes and rendered
 * by SchemaUtil.createIndexSql into a CREATE INDEX statement.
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
public @interface Index {
	String name();
	boolean unique() default false;
	IndexColumn[] columns();
}
