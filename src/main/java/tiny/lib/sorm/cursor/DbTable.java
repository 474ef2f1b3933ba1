/*
 * Presents one entity table, optionally narrowed by a fixed selection, as a collection that reads
 * through EntityCache and tells registered cursor observers when rows change. Three base queries
 * built at construction carry the table's selection: a count query and an id query that fetch only
 * _id, and a plain query with all default columns. Most later queries start from a copy of one of
 * these and, through applyFilter, AND any extra condition onto the table's own. Rows are read as
 * ids and turned into entities by getById, so every read goes to the cache first. Insert, update
 * and delete events adjust the cache and, like notifyObservers, dispatch a change to every
 * ContentObserver registered through an ObservedCursor, which lets an observing collection built
 * by query reload.
 */
package tiny.lib.sorm.cursor;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app.IndexedCollection;
import tiny.lib.misc.collections.AbstractFunctionalCollection;
import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.sorm.DatabaseManager;
import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.Queries;
import tiny.lib.sorm.Queries.QueryBuilder;

/**
 * Database table with observing capabilities and queries support.
 */
public class DbTable<E extends PersistentDbObject> extends
        AbstractFunctionalCollection<E> implements DbChangeListener, DbQueryable<E> {

    /**
     * Shared by all tables; from API 16 on it uses the two-argument dispatchChange with a null
     * Uri, because that overload exists only from that level, and the one-argument form on older
     * releases.
     */
    private static Observable.Callback<ContentObserver> observerNotifier = new Observable.Callback<ContentObserver>() {
        @Override
        public void accept(ContentObserver obs) {
            if (Build.VERSION.SDK_INT >= 16) {
                obs.dispatchChange(false, null);
            } else {
                obs.dispatchChange(false);
            }
        }
    };

    /**
     * Returned by openCursorIterator when the id query yields no cursor; its close does nothing,
     * so the finally blocks below can close it without effect.
     */
    private final EmptyIterator<E> emptyIterator = new EmptyIterator<E>();
    private final Class<E> entityClass;
    /**
     * ContentObservers added through ObservedCursor instances; every change event and every
     * notifyObservers call dispatches to all of them.
     */
    private final ObserverList<ContentObserver> observers;
    /**
     * The table's own fixed filter, assigned only in the constructor and null when the
     * one-argument constructor is used.
     */
    private String selection;
    private String[] selectionArgs;
    private QueryBuilder<E> countQuery;
    /**
     * True only when the table was built with a non-empty selection; it decides whether
     * applyFilter merges a condition into the existing filter or just passes it to where.
     */
    private final boolean hasFilter;
    private QueryBuilder<E> idQuery;

    private QueryBuilder<E> plainQuery;

    @Override
    public final E find(final FunctionalTypes.Predicate<E> predicate) {
        return findFirstMatch(predicate);
    }

    @Override
    public boolean add(E object) {
        return insert(object);
    }

    /**
     * Unfiltered table: selection and selectionArgs stay null, so the base queries are built with
     * a null selection.
     */
    public DbTable(Class<E> dbTableClass) {
        hasFilter = false;
        entityClass = dbTableClass;
        EntityCache.registerObserver(dbTableClass, this);
        initQueries();
        PersistentDbObject.addObserver(dbTableClass, this);
        observers = new ObserverList<ContentObserver>();
    }

    /**
     * selection and selectionArgs are assigned before initQueries because it copies them into the
     * three base queries; a null or empty selection leaves hasFilter false, as in the unfiltered
     * constructor.
     */
    public DbTable(Class<E> dbTableClass, String selection, String... selectionArgs) {
        hasFilter = StringUtils.isNotEmpty(selection);
        entityClass = dbTableClass;
        EntityCache.registerObserver(dbTableClass, this);
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        initQueries();
        PersistentDbObject.addObserver(dbTableClass, this);
        observers = new ObserverList<ContentObserver>();
    }

    /**
     * Returns a copy of base with an extra condition and optional ordering. Without an own filter,
     * the condition is passed to the copy's where. With an own filter, a non-empty condition is
     * wrapped in parentheses and ANDed onto the copy's selection, and the argument arrays are
     * concatenated; an empty condition leaves the copy's selection as it is. Example: selection
     * "type = ?" with args {"3"} plus where "_id = ?" with {"7"} becomes "type = ? AND (_id = ?)"
     * with {"3", "7"}.
     */
    private QueryBuilder<E> applyFilter(QueryBuilder<E> base, String orderBy, String where, String[] whereArgs) {

        //create copy of the query: base query is shared and can't be modified
        final QueryBuilder<E> query = base.copy();

        //if we have own filter
        if (hasFilter) {
            if (!StringUtils.isEmpty(where)) {
                //if own filter is null or empty - just set the new one
                if (StringUtils.isEmpty(selection)) {
                    query.where(where, whereArgs);

                } else { //append other filter

                    //append other filter: (query.selection) and (where)
                    where = "(" + where + ")";
                    //join with the existing selection
                    if (StringUtils.isEmpty(query.selection)) {
                        query.selection = where;
                    } else {
                        query.selection = String.format(Locale.getDefault(), "%s%s%s", query.selection, " AND ", where);
                    }
                    //merge all selectionArgs
                    if (query.selectionArgs == null || query.selectionArgs.length == 0) {
                        query.selectionArgs = whereArgs;
                    } else {
                        // The copy's own args come first, then whereArgs, matching the placeholder
                        // order of the joined selection.
                        final String[] tmp = new String[query.selectionArgs.length + whereArgs.length];
                        System.arraycopy(query.selectionArgs, 0, tmp, 0, query.selectionArgs.length);
                        System.arraycopy(whereArgs, 0, tmp, query.selectionArgs.length, whereArgs.length);
                        query.selectionArgs = tmp;
                    }

                }
            }
        } else {
            query.where(where, whereArgs);
        }

        // An empty orderBy keeps whatever ordering the copied query already had.
        if (!StringUtils.isEmpty(orderBy)) {
            query.orderBy = orderBy;
        }

        return query;
    }

    /**
     * With an own filter, the id lookup goes through plainQuery plus the table selection, so a row
     * outside the table's selection is not matched; otherwise the entity class is queried by _id
     * alone.
     */
    private E loadById(int id) {
        if (hasFilter) {
            return applyFilter(plainQuery, null, "_id = ?", new String[] { Integer.toString(id) }).first();
        } else {
            return Queries.findFirst(entityClass, "_id = ?", Integer.toString(id));
        }
    }

    /**
     * countQuery and idQuery fetch only the _id column, while plainQuery keeps the default
     * columns; all three take the table's selection.
     */
    private void initQueries() {
        QueryBuilder<E> countQuery = Queries.query(entityClass);

        countQuery.columns = new String[] { "_id" };
        this.countQuery = countQuery.where(selection, selectionArgs);

        QueryBuilder<E> query = Queries.query(entityClass);
        query.columns = new String[] { "_id" };
        idQuery = query.where(selection, selectionArgs);

        query = Queries.query(entityClass);
        plainQuery = query.where(selection, selectionArgs);
    }

    @Override
    public void clear() {
        idQuery.countRows();
        notifyObservers();
    }

    /**
     * Clears every cached instance of the entity class before dispatching, so the reload that
     * observers trigger reads fresh rows through getById.
     */
    public final void notifyObservers() {
        EntityCache.clearInstances(entityClass);
        observers.map(observerNotifier);
    }

    @Override
    public int size() {
        // Counts the rows matching the table's selection with a database query on every call.
        return countQuery.count();
    }

    @Override
    public boolean remove(final Object obj) {
        // Only objects of the entity class are deleted; null or objects of another class give
        // false without touching the database.
        if (obj != null && entityClass.isAssignableFrom(obj.getClass())) {
            return ((PersistentDbObject) obj).delete();
        }

        return false;
    }

    /**
     * Works on any persisted object, not just this table's class, because the table name comes
     * from the object's own class. Returns true when insertInto returns a non-zero value; null or
     * already stored objects give false.
     */
    public static boolean insert(final PersistentDbObject obj) {
        if (obj != null && obj.isNew()) {
            return obj.insertInto(DatabaseManager.getWritableSession(),
                    PersistentDbObject.getTableName(obj.getClass())) != 0;
        }
        return false;
    }

    @Override
    public boolean contains(final Object obj) {
        if (obj != null && entityClass.isAssignableFrom(obj.getClass())) {
            PersistentDbObject dbObj = (PersistentDbObject) obj;
            // A stored object counts as contained only if it equals what getById returns for its
            // _id, so with a table selection it also has to match that selection.
            if (!dbObj.isNew() && dbObj.equals(getById(dbObj._id))) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onDelete(final PersistentDbObject obj) {
        // The cache is updated before observers are told, so a collection that reloads in response
        // sees the change through getById.
        EntityCache.removeInstance(entityClass, obj._id);
        observers.map(observerNotifier);
    }

    @Override
    public void onUpdate(final PersistentDbObject obj) {
        // The changed instance itself is stored under its id, so later getById calls return this
        // same object.
        EntityCache.putInstance(obj._id, obj);
        observers.map(observerNotifier);
    }

    @Override
    public void onInsert(final PersistentDbObject obj) {
        EntityCache.putInstance(obj._id, obj);
        observers.map(observerNotifier);
    }

    @Override
    public final ObservableCollection<E> query(String orderBy, String selection, String... selectionArgs) {
        // Built on idQuery, so the cursor holds only the _id column; newInstance reads column 0
        // and resolves it through getById. The ObservedCursor wrapper routes the collection's
        // content observer into this table's observer list.
        final QueryBuilder<E> query = applyFilter(idQuery, orderBy, selection, selectionArgs);

        return new QueryCollection(new KeyedCursorFactory<E>() {
            @Override
            public Cursor newCursor() {
                return new ObservedCursor(query.query());
            }

            @Override
            public E newInstance(Cursor c) {
                return getById(c.getInt(0));
            }

            @Override
            public String getKeyColumn() {
                return "_id";
            }
        }, query);
    }

    @Override
    public final E getById(int id) {
        // Cache first; on a miss, the loaded row is passed to putInstance and the value that
        // putInstance returns becomes the result.
        E result = EntityCache.getInstance(entityClass, id);

        if (result == null) {
            result = EntityCache.putInstance(id, loadById(id));
        }

        return result;
    }

    public final E getAt(int index) {
        // Copies idQuery with limit 1 and offset index, so getAt(5) fetches the sixth row of the
        // id query with one query per call.
        final QueryBuilder<E> query = idQuery.copy();
        query.limit = 1;
        query.offset = index;
        return query.first();
    }

    @Override
    public final QueryBuilder<E> createQuery() {
        // The returned builder starts from plainQuery and notifies this table's observers after
        // each countRows call.
        return new DeletingQuery(plainQuery);
    }

    /**
     * Each hasNext runs the count query and each next runs a one-row query through getAt, so a
     * full pass costs two queries per element; because getAt reads by offset, rows inserted or
     * removed during the pass shift what later calls return.
     */
    @Override
    public Iterator<E> iterator() {
        // warn about bulk iteration
        TinyLog.info("ExDbTable", "Iterating through ExDBTable is VERY SLOW! use special methods from IExCollection, or try to create view first!");

        //simple iterator
        return new Iterator<E>() {
            int index = 0;

            @Override
            public final boolean hasNext() {
                return size() > index;
            }

            @Override
            public final E next() {
                return getAt(index++);
            }

            @Override
            public final void remove() {
            }
        };
    }

    /**
     * Opens a fresh cursor on idQuery on every call, so callers must close the iterator they get
     * back.
     */
    private CursorIterator<E> openCursorIterator() {
        final Cursor cursor = idQuery.query();
        return cursor != null ? new CursorEntityIterator(cursor) : emptyIterator;
    }

    @Override
    public final <S> void mapInto(final Collection<S> coll, final FunctionalTypes.Transformer<E, S> mapper) {
        CursorIterator<E> iterator = null;
        try {
            iterator = openCursorIterator();

            while (iterator.hasNext()) {
                final E obj = iterator.next();
                coll.add(mapper.transform(obj));
            }
        } finally {
            if (iterator != null) {
                iterator.close();
            }
        }
    }

    @Override
    public final void forEach(final FunctionalTypes.Consumer<E> runnableMapper) {
        CursorIterator<E> iterator = null;
        try {
            iterator = openCursorIterator();

            while (iterator.hasNext()) {
                final E obj = iterator.next();
                runnableMapper.accept(obj);
            }
        } finally {
            if (iterator != null) {
                iterator.close();
            }
        }
    }

    /**
     * Returns the first entity in id-query order that the predicate accepts, or null; the early
     * return still closes the cursor through finally.
     */
    public final E findFirstMatch(final FunctionalTypes.Predicate<E> predicate) {
        CursorIterator<E> iterator = null;
        try {
            iterator = openCursorIterator();

            while (iterator.hasNext()) {
                final E obj = iterator.next();
                if (predicate.test(obj)) {
                    return obj;
                }
            }

            return null;
        } finally {
            if (iterator != null) {
                iterator.close();
            }
        }
    }

    @Override
    public final void filterInto(final Collection<E> coll, final FunctionalTypes.Predicate<E> predicate) {
        CursorIterator<E> iterator = null;
        try {
            iterator = openCursorIterator();

            while (iterator.hasNext()) {
                final E obj = iterator.next();
                if (predicate.test(obj)) {
                    coll.add(obj);
                }
            }
        } finally {
            if (iterator != null) {
                iterator.close();
            }
        }
    }

    @Override
    public String toString() {
        // Calls size(), so printing a table runs a count query.
        return String.format("%s[%s] :(size = %s)", this.getClass().getName(), entityClass.getSimpleName(), size());
    }

    /**
     * The observing collection returned by query; keys are entity ids, and items are resolved
     * through the owning table's cache.
     */
    protected final class QueryCollection extends ObservingCursorCollection<E> implements IndexedCollection<E> {
        private final QueryBuilder<E> query;

        public QueryCollection(KeyedCursorFactory<E> cursorFactory, QueryBuilder<E> query) {
            super(cursorFactory);
            this.query = query;
        }

        @Override
        public final int keyOf(E obj) {
            // A null object maps to key 0.
            return (obj != null ? obj._id : 0);
        }

        @Override
        public final E itemForKey(int index) {
            return DbTable.this.getById(index);
        }

        @Override
        protected final E readAt(int location) {
            try {
                final int id = cursor.getInt(0);
                return DbTable.this.getById(id);
            } catch (Exception e) {
                TinyLog.warnWithArgsAndThrowable("ExDbTable", "DbTableCursorCollection.getByLocation(%s)", e, location);
                return null;
            }
        }

        @Override
        public final void clear() {
            // Uses this collection's own filtered query; notifyObservers then clears the cache and
            // tells every observer of the table.
            query.countRows();
            DbTable.this.notifyObservers();
        }
    }

    /**
     * Builder returned by createQuery; its countRows also notifies the table's observers after the
     * base call returns its result.
     */
    public final class DeletingQuery extends QueryBuilder<E> {
        protected DeletingQuery(QueryBuilder<E> sourceQuery) {
            super(sourceQuery);
        }

        @Override
        public final int countRows() {
            final int result = super.countRows();

            DbTable.this.notifyObservers();

            return result;
        }
    }

    final class CursorEntityIterator extends CursorIterator<E> {
        private final int idColumn;

        public CursorEntityIterator(Cursor cursor) {
            super(cursor);
            // The column index is looked up by name once per cursor, and readRow resolves each id
            // through getById.
            idColumn = cursor.getColumnIndex("_id");
        }

        @Override
        protected final E readRow(Cursor cursor) {
            return DbTable.this.getById(cursor.getInt(idColumn));
        }
    }

    /**
     * Cursor wrapper that keeps content observers in the table's own list and does not pass them
     * to the wrapped cursor, so table events, not the underlying cursor, trigger them.
     */
    final class ObservedCursor extends SafeCursor {
        public ObservedCursor(Cursor cursor) {
            super(cursor);
        }

        @Override
        public final void registerContentObserver(ContentObserver observer) {
            observers.addListener(observer);
        }

        @Override
        public final void unregisterContentObserver(ContentObserver observer) {
            observers.removeListener(observer);
        }
    }

    /**
     * An iterator with no cursor: hasNext is always false and close does nothing.
     */
    static final class EmptyIterator<E> extends CursorIterator<E> {
        public EmptyIterator() {
            super(null);
        }

        @Override
        public final boolean hasNext() {
            return false;
        }

        @Override
        public final E next() {
            return null;
        }

        @Override
        public final void remove() {
        }

        @Override
        protected final E readRow(Cursor cursor) {
            return null;
        }

        @Override
        public final void close() {
        }
    }
}
