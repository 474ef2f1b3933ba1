/*
 * Turns entity classes into SQL schema text: it reads a live table's column names, maps Java field
 * types to SQLite types, writes column definitions from @Column attributes and CREATE INDEX
 * statements from a class's @Indexes. Only queryColumnNames touches the database held here; the
 * other methods are static string builders.
 */
package tiny.lib.sorm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import tiny.lib.misc.text.StringUtils;
import tiny.lib.sorm.annotation.Column;
import tiny.lib.sorm.annotation.Index;
import tiny.lib.sorm.annotation.IndexColumn;
import tiny.lib.sorm.annotation.Indexes;

/**
 * @hide
 * Provides necessary information for updating databases.
 */
public final class SchemaUtil {
	final SQLiteDatabase db;

	public SchemaUtil(SQLiteDatabase db) {
		this.db = db;
	}

	public final String[] queryColumnNames(String strName) {
		String[] astrNames = null;

		try {

			// The always-false WHERE 0=1 returns no rows, yet the cursor still reports the table's
			// columns. Any failure, such as a missing table, is printed and the method returns
			// null.
			Cursor cursor = db.rawQuery("SELECT * FROM '" + strName + "' WHERE 0=1", null);
			astrNames = cursor.getColumnNames();
			cursor.close();

		} catch(Exception e) {
			e.printStackTrace();
		}

		return astrNames;
	}

	private static String sqlTypeOf(Class<?> typeClass) {
		DbObjectBase.ColumnType type = new DbObjectBase.ColumnType(typeClass);
		// Integers, enums and booleans share INTEGER, and float and double share REAL; a type
		// matched by nothing below, such as a float array, throws.
		if(type.isIntegralOrEnum() || type.isBoolean) return "INTEGER";
		if(type.isFloat || type.isDouble) return "REAL";
		if(type.isString) return "TEXT";

		// Arrays of integral values are stored as text.
		if(type.isArray) {
			DbObjectBase.ColumnType component = new DbObjectBase.ColumnType(typeClass.getComponentType());
			if(component.isIntegralOrEnum())
				return "TEXT";
		}

		throw new RuntimeException("Unsupported sqlite data type: " + typeClass.getName());
	}

	public static Index[] getIndexes(Class<? extends PersistentDbObject> cls) {
		Indexes anotation = cls.getAnnotation(Indexes.class);
		// A class without @Indexes yields an empty array rather than null.
		if(anotation == null || anotation.indexes() == null)
			return new Index[0];

		return anotation.indexes();
	}

	public static StringBuilder appendColumnDef(StringBuilder sbDef, DbObjectBase.ColumnInfo field) {
		// An int field id marked primaryKey and not nullable becomes 'id' INTEGER PRIMARY KEY
		// AUTOINCREMENT NOT NULL.
		sbDef.append("'").append(field.name).append("' ").append(sqlTypeOf(field.type));
		Column column = field.field.getAnnotation(Column.class);
		if(column != null) {
			if(column.primaryKey()) {
				sbDef.append(" PRIMARY KEY AUTOINCREMENT");
			}

			if(!column.nullable()) {
				sbDef.append(" NOT NULL");
			}

			// The default is pasted in as raw SQL, so a text default must carry its own quotes.
			if(!StringUtils.isEmpty((CharSequence) column.defaultValue())) {
				sbDef.append(" DEFAULT ").append(column.defaultValue());
			}
		}

		return sbDef;
	}

	public static StringBuilder createIndexSql(Class<? extends PersistentDbObject> type, Index index) {
		StringBuilder create = new StringBuilder();
		create.append("CREATE ");

		if(index.unique())
			create.append("UNIQUE ");

		create.append("INDEX '").append(index.name()).append("' ON '");
		create.append(PersistentDbObject.getTableName(type)).append("' (");
		// The flag puts a comma before every column but the first; a unique index ix on table t
		// over a collated NOCASE and b descending gives CREATE UNIQUE INDEX 'ix' ON 't' ('a'
		// COLLATE NOCASE, 'b' DESC).
		boolean first = true;
		for(IndexColumn col : index.columns()) {
			if(!first) create.append(", ");
			first = false;
			create.append("'").append(col.name()).append("'");

			if(!StringUtils.isEmpty((CharSequence) col.collate()))
				create.append(" COLLATE ").append(col.collate());

			if(col.descending())
				create.append(" DESC");
		}

		create.append(")");
		return create;
	}
}
