package tiny.lib.sorm;

import java.util.List;

/**
 * Describes a database: its name and the classes that make up its tables.
 */
public interface DbSchema {
	/**
	 * Get the database name this schema describes.
	 * @return Name of the database.
	 */
	String getDatabaseName();
	
	/**
	 * Returns the list of PersistentDbObject classes stored in this database.<br>
	 * Never returns {@code null}.
	 * @return A collection of PersistentDbObject implementations.
	 */
	List<Class<? extends PersistentDbObject>> getEntityClasses();
	
	/**
	 * Returns the SchemaHelper classes for this schema. Unlike getEntityClasses, it is not
	 * documented as never returning null.
	 */
	List<Class<? extends SchemaHelper>> getAuxiliaryClasses();
}
