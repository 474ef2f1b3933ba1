/*
 * Base class for mapped entities that moves annotated field values between objects, ContentValues
 * and cursors. An object with _id 0 or below is inserted and takes the new row id; any other is
 * updated by _id, by default through the shared writable session. Plain fields map to SQLite
 * values directly, arrays are stored as one '|'-delimited string, and fields of entity type are
 * rejected in both directions. Observers are kept per entity class and told of inserts, updates
 * and deletes unless notification is disabled. Reading uses a CursorBinding cached per cursor that
 * maps column positions to fields.
 */
package tiny.lib.sorm;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import tiny.lib.misc.text.StringUtils;
import tiny.lib.sorm.annotation.Column;
import tiny.lib.sorm.annotation.Table;
import tiny.lib.sorm.cursor.DbChangeListener;
import tiny.lib.sorm.cursor.Observable;
import tiny.lib.sorm.cursor.ObserverList;
import tiny.lib.sorm.error.SormFailure;

public class PersistentDbObject extends DbObjectBase {
    public static final String ID = "_id";
    public static final int ID_NONE = 0;
    /**
     * Static: while true, inserts, updates and deletes of every entity class skip observer
     * notices.
     */
    private static boolean mNotifyDisabled;
    /**
     * Looked up by the object's exact class, so observers registered for a base class hear nothing
     * from its subclasses.
     */
    private static Map<Class<?>, Observable<DbChangeListener>> OBSERVERS = Collections.synchronizedMap(new HashMap<Class<?>, Observable<DbChangeListener>>());
    /**
     * Weak keys let a binding go away with its cursor; the map is touched only inside the
     * synchronized cursorMapping.
     */
    private static WeakHashMap<Cursor, CursorBinding> cursorsMap = new WeakHashMap<>();
    /**
     * Filled by getTableName so each class's annotation is read once.
     */
    private static HashMap<Class<?>, String> tableNames = new HashMap<>();
    @Column(primaryKey = true)
    public int _id = -1;

    /**
     * An instance field, so each notifier hands this very object to the listener.
     */
    private Observable.Callback<DbChangeListener> UPDATE_NOTIFIER = new Observable.Callback<DbChangeListener>() {
        @Override
        public final void accept(final DbChangeListener o) {
            o.onUpdate(PersistentDbObject.this);
        }
    };

    private Observable.Callback<DbChangeListener> DELETE_NOTIFIER = new Observable.Callback<DbChangeListener>() {
        @Override
        public final void accept(final DbChangeListener o) {
            o.onDelete(PersistentDbObject.this);
        }
    };

    private Observable.Callback<DbChangeListener> INSERT_NOTIFIER = new Observable.Callback<DbChangeListener>() {
        @Override
        public final void accept(final DbChangeListener o) {
            o.onInsert(PersistentDbObject.this);
        }
    };

    public static synchronized void addObserver(final Class<? extends PersistentDbObject> entityClass, final DbChangeListener observer) {
        Observable<DbChangeListener> observable = OBSERVERS.get(entityClass);
        // The list for a class is made when its first observer registers.
        if (observable == null) {
            observable = new ObserverList<>();
            OBSERVERS.put(entityClass, observable);
        }
        observable.addListener(observer);
    }

    public static synchronized void removeObserver(Class<? extends PersistentDbObject> entityClass, DbChangeListener observer) {
        Observable<DbChangeListener> observerList = OBSERVERS.get(entityClass);
        if (observerList != null) {
            observerList.removeListener(observer);
        }
    }

    protected static synchronized CursorBinding cursorMapping(Class<?> entityClass, Cursor cursor) {
        // A cursor seen before gets its first binding back, even if a different entityClass is
        // passed now.
        CursorBinding cursorBinding = cursorsMap.get(cursor);
        if (cursorBinding == null) {
            cursorBinding = new CursorBinding(forClass(entityClass), cursor);
            cursorsMap.put(cursor, cursorBinding);
        }
        return cursorBinding;
    }

    public static synchronized String getTableName(Class<?> entityClass) {
        // optimization
        String name = tableNames.get(entityClass);
        if (name == null) {
            Table ai = entityClass.getAnnotation(Table.class);
            if (ai != null) name = ai.name();
            // A missing annotation and an empty name both throw, and nothing is cached, so later
            // calls check again.
            if (StringUtils.isEmpty(name)) {
                throw new RuntimeException(entityClass.getName() + " does not define TableName annotation");
            }
            tableNames.put(entityClass, name);
        }
        return name;
    }

    protected final DbObjectBase fromCursor(final Cursor cursor, final CursorBinding cursorBinding) {
        // One pass over cursor positions; positions bound to no field are skipped and those fields
        // keep their values.
        int cc = cursorBinding.columns.length;
        for (int i = 0; i < cc; i++) {
            try {
                ColumnInfo column = cursorBinding.columns[i];
                if (column == null) {
                    continue;
                }
                Object value;
                // Read as text first only to detect SQL NULL; the typed read follows below.
                String cursorValue = cursor.getString(i);
                if (cursorValue == null) {
                    // void cursorField
                    column.set(this, null);
                } else {
                    if (column.typeInfo.isArray) {
                        // value is serialized
                        Object array;
                        int l = cursorValue.length();
                        int n = 0;
                        // First pass counts the bars after position 0: "|1|2|3|" gives 3, "||"
                        // gives 1 and "|" gives 0, sizing the array exactly.
                        for (int j = 1; j < l; ) {
                            j = cursorValue.indexOf('|', j);
                            if (j < 0) {
                                break;
                            }
                            n += 1;
                            j += 1;
                        }
                        // created array of exactly required length
                        array = Array.newInstance(column.componentType, n);
                        // Called as a static method with each element's text; bindColumns has
                        // already rejected array fields whose component type has none.
                        Method m = column.componentTypeInfo.valueOfMethod;
                        m.setAccessible(true);
                        n = 0;
                        // Second pass cuts the text between bars: for "|1|2|3|" it takes "1" from
                        // 1 to 2, "2" from 3 to 4 and "3" from 5 to 6.
                        for (int j = 1; j < l; ) {
                            int k = cursorValue.indexOf('|', j);
                            if (k < 0) {
                                break;
                            }
                            String v = cursorValue.substring(j, k);
                            j = k + 1;
                            Object o = m.invoke(null, v);
                            Array.set(array, n++, o);
                        }
                        column.set(this, array);
                        continue;
                    } else if (column.typeInfo.isInt) {
                        value = cursor.getInt(i);
                    } else if (column.typeInfo.isBoolean) {
                        // Any nonzero integer reads as true.
                        value = cursor.getInt(i) != 0;
                    } else if (column.typeInfo.isDouble) {
                        value = cursor.getDouble(i);
                    } else if (column.typeInfo.isFloat) {
                        value = cursor.getFloat(i);
                    } else if (column.typeInfo.isString) {
                        value = cursor.getString(i);
                    } else if (column.typeInfo.isLong) {
                        value = cursor.getLong(i);
                    } else if (column.typeInfo.isByte) {
                        // Read as a short and narrowed, so a stored 300 comes back as 44.
                        value = (byte) cursor.getShort(i);
                    } else if (column.typeInfo.isShort) {
                        value = cursor.getShort(i);
                    } else {
                        throw new RuntimeException("Unsupported type " + column.typeName + " of field " + getClass().getName() + "." + column.name);
                    }
                    column.set(this, value);
                }
            } catch (Exception e) {
                // Any failure, including an unsupported type, is wrapped with the class name and
                // stops the load before the load hooks run.
                throw new RuntimeException("DeSerialization of " + getClass().getName() + " failed", e);
            }

        }
        // The load hooks run once, after every bound column is set.
        onLoaded();
        return this;
    }

    private ContentValues toContentValues() {
        // beforeSave runs before any field is read, so values it changes are the ones written.
        onPrepare();
        ContentValues cv = new ContentValues();
        TableInfo tableInfo = forClass(getClass());
        try {
            for (ColumnInfo column : tableInfo.plainFields) {
                // _id is left out: insert lets the database assign it, and update targets it in
                // the WHERE clause.
                if (ID.equals(column.name)) {
                    continue;
                }
                if (column.ignored) continue;
                Object value = column.get(this);
                String name = column.name;
                // A null field writes SQL NULL whatever its declared type.
                if (value == null) {
                    cv.putNull(name);
                } else if (column.typeInfo.isInt) {
                    cv.put(name, (Integer) value);
                } else if (column.typeInfo.isBoolean) {
                    cv.put(name, (Boolean) value);
                } else if (column.typeInfo.isDouble) {
                    cv.put(name, (Double) value);
                } else if (column.typeInfo.isFloat) {
                    cv.put(name, (Float) value);
                } else if (column.typeInfo.isString) {
                    cv.put(name, (String) value);
                } else if (column.typeInfo.isLong) {
                    cv.put(name, (Long) value);
                } else if (column.typeInfo.isByte) {
                    cv.put(name, (Byte) value);
                } else if (column.typeInfo.isShort) {
                    cv.put(name, (Short) value);
                } else {
                    throw new RuntimeException("Unsupported type " + column.typeName + " of field " + getClass().getName() + "." + column.name);
                }
            }

            // An int[] {1, 2, 3} becomes "|1|2|3|" and an empty array becomes "|", the form
            // fromCursor parses back.
            for (ColumnInfo column : tableInfo.arrayFields) {
                Object array = column.get(this);
                String name = column.name;
                if (array == null) {
                    cv.putNull(name);
                    continue;
                }
                if (column.componentTypeInfo.valueOfMethod == null) {
                    throw new RuntimeException("Serializing of " + column.componentTypeName + "[] does not supported");
                }
                // elements are stored as |e1|e2|...|
                StringBuilder b = new StringBuilder();
                int l = Array.getLength(array);
                for (int i = 0; i < l; i++) {
                    Object v = Array.get(array, i);
                    b.append('|');
                    // A null element leaves an empty slot between two bars.
                    if (v != null) b.append(v.toString());
                }
                b.append('|');
                cv.put(name, b.toString());
            }

            // Checked after the other fields are built, so any entity-typed field fails the whole
            // conversion.
            if (tableInfo.entityFields.length > 0 || tableInfo.entityArrayFields.length > 0) {
                throw new RuntimeException("Serializing fields of type PersistentObject does not supported");
            }
            return cv;
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Serializing problems", e);
        }
    }

    /**
     * Save an object
     *
     * @return the id of the saved object
     */
    public final int save() {
        // Uses the shared writable session and the class's Table name.
        return saveInto(DatabaseManager.getWritableSession(), getTableName(getClass()));
    }

    /**
     * Runs the entity's beforeSave before its values are read for a save.
     */
    private void onPrepare() {
        beforeSave();
    }

    /**
     * Runs the load hooks once every column of a read row is set: onCreate, then onLoad and afterLoad.
     */
    private void onLoaded() {
        onCreate();
        onLoad();
        afterLoad();
    }

    /**
     * Called after a row is read, with _id set, before onLoad
     */
    public void onCreate() {
    }

    /**
     * Called after a row is read
     */
    public void onLoad() {
    }

    /**
     * Called after onLoad
     */
    public void afterLoad() {
    }

    /**
     * Called before save operation
     */
    protected void onBeforeSave() {
    }

    /**
     * Called after save operation
     */
    protected void onAfterSave() {
    }

    /**
     * onBeforeSave runs before either path. A new object (see isNew) inserts, which sends its own insert
     * notice. Otherwise the row with this _id is updated and update listeners are told even if no
     * row matched. Any failure, including one from a hook, becomes SormFailure.
     */
    public int saveInto(final DatabaseWrapper database, final String entityName) {
        try {
            onBeforeSave();
            if (isNew()) {
                insertInto(database, entityName);
                onAfterSave();
            } else {
                ContentValues values = toContentValues();
                String[] whereValues = new String[]{Integer.toString(_id)};
                database.database.update(entityName, values, ID + " = ?", whereValues);
                onAfterSave();
                if (!mNotifyDisabled) {
                    Observable<DbChangeListener> list = OBSERVERS.get(getClass());
                    if (list != null) list.map(UPDATE_NOTIFIER);
                }
            }
        } catch (final Exception e) {
            throw new SormFailure(e);
        }
        // The inserted row id, or the unchanged id the row was updated under.
        return _id;
    }

    public final boolean delete() {
        return deleteFrom(DatabaseManager.getWritableSession(), getTableName(getClass()));
    }

    public boolean deleteFrom(final DatabaseWrapper database, final String entityName) {
        try {
            // Deletes by _id only; an unsaved object with _id -1 matches no row, so it returns
            // false and no listener is told.
            int result = database.database.delete(entityName, ID + " = ?", new String[]{Integer.toString(_id)});
            final boolean b = result > 0;

            if (b && !mNotifyDisabled) {
                final Observable<DbChangeListener> list = OBSERVERS.get(getClass());
                if (list != null) {
                    list.map(DELETE_NOTIFIER);
                }
            }
            return b;
        } catch (final Exception e) {
            throw new SormFailure(e);
        }
    }

    public final int insertInto(final DatabaseWrapper database, final String tableName) {
        try {
            final ContentValues values = toContentValues();
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, which the _id
            // checks below handle.
            final long id = database.database.insert(tableName, null, values);
            _id = (int) id;

            // Listeners hear only of a row that was actually added.
            if (_id >= 0 && !mNotifyDisabled) {
                final Observable<DbChangeListener> list = OBSERVERS.get(getClass());
                if (list != null) list.map(INSERT_NOTIFIER);
            }
        } catch (Exception e) {
            throw new SormFailure(e);
        }
        // A -1 from insert leaves _id at -1 and raises SormFailure outside the try, so it is not
        // wrapped twice.
        if (_id < 0) {
            throw new SormFailure();
        }
        return _id;
    }

    public final boolean isNew() {
        // ID_NONE, 0, counts as new as well as the initial -1.
        return _id <= 0;
    }

    /**
     * Maps each cursor column position to the field it fills, or null where no field claims the
     * column.
     */
    protected static final class CursorBinding {
        ColumnInfo[] columns;

        public CursorBinding(TableInfo tableInfo, Cursor cursor) {
            int cc = cursor.getColumnCount();
            columns = new ColumnInfo[cc];
            for (int i = 0; i < cc; i++) {
                columns[i] = null;
            }

            bindColumns(tableInfo.plainFields, cursor);
            bindColumns(tableInfo.arrayFields, cursor);

            // An entity-typed field makes the whole binding fail, even after plain and array
            // fields are bound.
            if (tableInfo.entityFields.length > 0 || tableInfo.entityArrayFields.length > 0) {
                throw new RuntimeException("DeSerializing fields of type PersistentObject does not supported");
            }
        }

        private void bindColumns(ColumnInfo[] infos, Cursor cursor) {
            for (ColumnInfo column : infos) {
                int index = cursor.getColumnIndex(column.name);
                if (index >= 0) {
                    columns[index] = column;
                    // An array field with no element parser fails here, when binding, rather than
                    // on its first row.
                    if (column.typeInfo.isArray && column.componentTypeInfo.valueOfMethod == null) {
                        throw new RuntimeException("DeSerializing of " + column.componentTypeName + "[] does not supported");
                    }
                }
            }
        }
    }
}
