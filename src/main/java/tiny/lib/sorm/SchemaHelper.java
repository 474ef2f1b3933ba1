/*
 * Creates and patches SQLite tables to match the entity classes. createTable issues one CREATE
 * TABLE from the non-ignored fields plus each declared index; updateSchema checks every entity
 * class against sqlite_master and the live column list. A missing table is created whole, while an
 * existing one gains only missing columns, through ALTER TABLE ADD COLUMN, and missing indexes.
 * Columns no longer mapped are left in place and existing column types are not compared.
 */
package tiny.lib.sorm;

import android.database.Cursor;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import tiny.lib.sorm.annotation.Index;

public abstract class SchemaHelper {
    static void createTable(DatabaseWrapper database, Class<? extends PersistentDbObject> entityClass) {
        DbObjectBase.TableInfo tableInfo = DbObjectBase.forClass(entityClass);
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE '").append(PersistentDbObject.getTableName(entityClass)).append("' (");
        // True only before the first written column, so commas go between definitions and not
        // before the first.
        boolean flag = true;
        for (DbObjectBase.ColumnInfo column : tableInfo.allFields()) {
            if (column.ignored) continue;
            if (!flag) builder.append(", ");
            SchemaUtil.appendColumnDef(builder, column);
            flag = false;
        }
        builder.append(")");
        database.execSql(builder.toString());
        // Index statements run after the table exists, one per index SchemaUtil.getIndexes
        // returns.
        for (Index index : SchemaUtil.getIndexes(entityClass)) {
            database.execSql(SchemaUtil.createIndexSql(entityClass, index).toString());
        }

    }

    public static void updateSchema(DatabaseWrapper database, DbSchema modelConfig) {
        SchemaUtil util = new SchemaUtil(database.database);
        Collection<Class<? extends PersistentDbObject>> entityClasses = modelConfig.getEntityClasses();
        for (Class<? extends PersistentDbObject> entityClass : entityClasses) {
            String tableName = PersistentDbObject.getTableName(entityClass);
            Cursor tableCursor = util.db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{tableName});
            // A row in sqlite_master under this name means the table exists.
            boolean exists = tableCursor.moveToFirst();
            tableCursor.close();
            if (!exists) {
                createTable(database, entityClass);
            } else {
                // add columns missing from the existing table
                List<String> columnStrings = Arrays.asList(util.queryColumnNames(tableName));
                for (DbObjectBase.ColumnInfo column : DbObjectBase.forClass(entityClass).allFields()) {
                    if (column.ignored) continue;
                    // Matching is by name only, so an existing column keeps its type even if the
                    // field's type changed.
                    if (!columnStrings.contains(column.name)) {
                        StringBuilder sql = new StringBuilder();
                        sql.append("ALTER TABLE '").append(PersistentDbObject.getTableName(entityClass)).append("'");
                        sql.append(" ADD COLUMN ");
                        SchemaUtil.appendColumnDef(sql, column);
                        database.execSql(sql.toString());
                    }
                }

                // create missing indexes
                for (Index index : SchemaUtil.getIndexes(entityClass)) {
                    String indexName = index.name();
                    Cursor indexCursor = util.db.rawQuery("SELECT name FROM sqlite_master WHERE type='index' AND name=?",
                            new String[]{indexName});
                    // Matched by name alone, so an index whose definition changed but kept its
                    // name is not rebuilt.
                    boolean indexExists = indexCursor.moveToFirst();
                    indexCursor.close();
                    if (!indexExists) database.execSql(SchemaUtil.createIndexSql(entityClass, index).toString());
                }
            }
        }
    }
}
