/*
 * Runtime-visible field annotation whose primaryKey, nullable and defaultValue drive
 * SchemaUtil.appendColumnDef; an empty defaultValue adds no DEFAULT clause, and nullable fields
 * get no NOT NULL.
 */
package tiny.lib.sorm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tiny.lib.sorm.ValueFormatter;

/**
 * Marks a field to be a database column, and its attributes.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Column {
	boolean primaryKey() default false;
	boolean nullable() default true;
	String defaultValue() default "";
	boolean unique() default false;
	Class<? extends ValueFormatter> converter() default ValueFormatter.class;
}
