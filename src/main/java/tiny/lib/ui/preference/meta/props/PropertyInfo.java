package tiny.lib.ui.preference.meta.props;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a {@link PropertySet.Property} field with its storage key and the id of the preference
 * view that edits it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PropertyInfo {
	String key();

	int id();
}
