package tiny.lib.sorm;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;

import tiny.lib.log.TinyLog;
import tiny.lib.sorm.cursor.ClosableCollection;
import tiny.lib.sorm.cursor.CursorList;

/**
 * PersistentDbObject queries using {@link QueryBuilder}.
 */
public final class Queries {
	
	/**
	 * Start a query for given POClass
	 * @param clazz POClass
	 * @return QueryBuilder
	 */
	public static <T extends PersistentDbObject> QueryBuilder<T> query(@NonNull Class<T> clazz) {
		// The builder starts with offset 0, limit -1 (no limit) and no selection. Nothing runs
		// until a terminal method is called.
		return new QueryBuilder<T>(clazz);
	}
	
	/**
	 * Shorthand method for fetching multiple PersistentDbObjects
	 * @param clazz model to read
	 * @param db session
	 * @param orderby order by clause
	 * @param where where clause
	 * @param whereArgs where arguments
	 * @return new list
	 */
	public static <T extends PersistentDbObject> ArrayList<T> findAll(@NonNull Class<T> clazz, @Nullable DatabaseWrapper db, @Nullable String orderby, @Nullable String where, @Nullable String... whereArgs) {
		ArrayList<T> ret = new ArrayList<T>();
		fillList(clazz, db, ret, orderby, where, whereArgs);
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends PersistentDbObject> int fillList(@NonNull Class<T> clazz, @Nullable DatabaseWrapper db, @NonNull ArrayList<T> list, @Nullable String orderby, @Nullable String where, @Nullable String... whereArgs) {
		String tableName = PersistentDbObject.getTableName(clazz);
		if (db == null)
			db = DatabaseManager.getReadableSession();
		
		Cursor c = db.query(tableName, where, whereArgs, orderby);
		// Despite the name, this holds the number of rows, and it is what fillList returns.
		int columnCount = c.getCount();
		int capacity = 0 + columnCount;
		if (capacity >= 0)
			capacity = -1;
		if (capacity > 0)
			list.ensureCapacity(capacity);
		try {
			// The mapping is built once per cursor and reused for every row.
			if (c.moveToPosition(0)) {
				PersistentDbObject.CursorBinding mapping = PersistentDbObject.cursorMapping(clazz, c);
				DbObjectBase.TableInfo i = DbObjectBase.forClass(clazz);
				do {
					T o = (T) i.newInstance();
					o.fromCursor(c, mapping);
					list.add(o);
				} while (c.moveToNext());
			}
		} finally {
			// The cursor is closed even if creating an instance or fromCursor throws.
			c.close();
		}
		return columnCount;
	}
	
	/**
	 * Returns first object matching given query.
	 * @param clazz Class of POClass
	 * @param where Where clause
	 * @param whereArgs Where clause arguments
	 * @return new object
	 */
	public static <T extends PersistentDbObject> T findFirst(
		@NonNull Class<T> clazz,
		@Nullable String where, 
		@Nullable String... whereArgs
	) {
		return findAtPosition(clazz, null, 0, null, where, whereArgs);
	}
	
	/**
	 * Returns the object at the given position of the query result.
	 * @param clazz Class of POClass
	 * @param db Session. If null, assume {@link DatabaseManager#getReadableSession()}
	 * @param position zero-based position to get object
	 * @param orderBy String e.g. "_id DESC"
	 * @param where Where clause, e.g. "name = ?"
	 * @param whereArgs Where clause arguments
	 * @return new object, or {@code null} if there is no row at that position
	 */
	@SuppressWarnings("unchecked")
	public static <T extends PersistentDbObject> T findAtPosition(
		@NonNull Class<T> clazz, 
		@Nullable DatabaseWrapper db,  
		int position,
		@Nullable String orderBy, 
		@Nullable String where, 
		@Nullable String... whereArgs
	) {
		String tableName = PersistentDbObject.getTableName(clazz);
		if (db == null)
			db = DatabaseManager.getReadableSession();
		
		Cursor c = db.query(tableName, where, whereArgs, orderBy);
		T result = null;
		try {
			// moveToPosition is false for a negative position or one past the last row, and the
			// result is then null.
			if (c.moveToPosition(position)) {
				PersistentDbObject.CursorBinding mapping = PersistentDbObject.cursorMapping(clazz, c);
				result = (T) DbObjectBase.forClass(clazz).newInstance();
				result.fromCursor(c, mapping);
			}
		} finally {
			c.close();
		}
		return result;
	}
	
	public static class QueryBuilder<T extends PersistentDbObject> {
		Class<T> entityClass;
		DatabaseWrapper database;
		
		public int offset = 0;
		public int limit = -1;
		
		public String orderBy, selection;
		public String[] selectionArgs, columns;
		String groupBy;
		
		QueryBuilder(@NonNull Class<T> clazz) {
			entityClass = clazz;
		}
		
		/**
		 * The arrays are cloned, so changing the copy's arguments or columns leaves the original
		 * alone. The Class and DatabaseWrapper are shared.
		 */
		protected QueryBuilder(QueryBuilder<T> copy) {
			entityClass = copy.entityClass;
			database = copy.database;
			offset = copy.offset;
			limit = copy.limit;
			orderBy = copy.orderBy;
			selection = copy.selection;
			selectionArgs = copy.selectionArgs != null ? copy.selectionArgs.clone() : null;
			columns = copy.columns != null ? copy.columns.clone() : null;
			groupBy = copy.groupBy;
		}
		
		public final QueryBuilder<T> copy() {
			return new QueryBuilder<T>(this);
		}
		
		public final int delete() {
			return countRows();
		}

		public final int execute() {
			return countRows();
		}

		public int countRows() {
			String tableName = PersistentDbObject.getTableName(entityClass);
			return DatabaseManager.getWritableSession().delete(tableName, selection, selectionArgs);
		}
		
		/**
		 * Any exception is logged and turned into null, so callers must handle a null cursor.
		 */
		@Nullable
		public final Cursor query() {
			try {
				final String tableName = PersistentDbObject.getTableName(entityClass);
				if (database == null)
					database = DatabaseManager.getReadableSession();
				// The session is resolved on first use and kept on the builder. Offset and limit
				// are not part of this query; iterate applies them to the result.
				return database.database.query(tableName, columns, selection, selectionArgs, groupBy, null, orderBy);
			} catch (Exception e) {
				TinyLog.errorWithThrowable("POHelper", e);
				return null;
			}
		}
		
		/**
		 * Iterate through all rows, honoring offset and limit.
		 */
		public final ClosableCollection<T> iterate() {
			return new CursorResultList(query(), offset, limit);
		}
		
		/**
		 * @return Returns the object at {@code offset}, or {@code null} if not found.
		 */
		public final T first() {
			return Queries.findAtPosition(entityClass, database, offset, orderBy, selection, selectionArgs);
		}
		
		/**
		 * Counts by running the query and reading the cursor's row count. Offset and limit are not
		 * applied.
		 */
		public final int count() {
			Cursor c = null;
			try {
				final String tableName = PersistentDbObject.getTableName(entityClass);
				if (database == null)
					database = DatabaseManager.getReadableSession();
				c = database.query(tableName, selection, selectionArgs, orderBy);
				return c != null ? c.getCount() : 0;
			} finally {
				if (c != null)
					c.close();
			}
		}
		
		// helper methods:
		public final QueryBuilder<T> withArgs(@Nullable String... args) {
			// If any argument is null, the whole array is dropped and the selection runs with no
			// bound arguments.
			selectionArgs = nullIfAnyNull(args);
			return this;
		}
		
		private static String[] nullIfAnyNull(String[] v) {
			if (v == null || v.length <= 0)
				return v;
			for (String s : v) {
				if (s == null)
					return null;
			}
			return v;
		}
		
		private static Object[] nullIfAnyNullObject(Object[] v) {
			if (v == null || v.length <= 0)
				return v;
			for (Object s : v) {
				if (s == null)
					return null;
			}
			return v;
		}
		
		public final QueryBuilder<T> where(@Nullable String selection, @Nullable String[] selectionArgs) {
			this.selection = selection;
			this.selectionArgs = selectionArgs;
			return this;
		}
		
		/**
		 * Each argument is formatted with "%s", so 5 becomes "5". As in withArgs, a single null
		 * argument clears all arguments.
		 */
		public final QueryBuilder<T> whereFormatted(@Nullable String selection, @Nullable Object... args) {
			this.selection = selection;
			args = nullIfAnyNullObject(args);
			if (args == null || args.length <= 0) {
				selectionArgs = null;
			} else {
				selectionArgs = new String[args.length];
				int target = 0,
					source = 0;
				for (final int length = args.length; source < length; target++, source++)
					selectionArgs[target] = String.format("%s", args[source]);
			}
			return this;
		}

		/**
		 * A view over the cursor that shifts every position by offset and caps size at limit,
		 * where -1 means no cap.
		 */
		public final class CursorResultList extends CursorList<T> {
			// used to honor offset/limit
			private final int offset, limit;
			public CursorResultList(Cursor c, int offset, int limit) {
				super(new EntityCursorFactory(c));
				this.offset = offset;
				this.limit = limit;
			}
			
			@Override
			public final int size() {
				final int rows = Math.max(super.size() - offset, 0);
				return limit != -1 ? Math.min(rows, limit) : rows;
			}
			
			@Override
			protected final T readAt(int position) {
				return super.readAt(position + offset);
			}
			
			// Walks by get(), so iteration sees the same shifted and capped rows.
			@Override
			public final Iterator<T> iterator() {
				return new Iterator<T>() {
					private int position = 0;
					@Override public boolean hasNext() { return position < size(); }
					@Override public T next() { return get(position++); }
				};
			}
		}
		
		/**
		 * The column mapping is computed once from the cursor and shared by every instance this
		 * factory creates.
		 */
		final class EntityCursorFactory implements tiny.lib.sorm.cursor.CursorFactory<T> {
			private final Cursor			cursor;
			private final DbObjectBase.TableInfo	objectFactory;
			private final PersistentDbObject.CursorBinding	columnMap;
			EntityCursorFactory(Cursor c) {
				cursor = c;
				objectFactory = DbObjectBase.forClass(entityClass);
				columnMap = PersistentDbObject.cursorMapping(entityClass, c);
			}
			@Override
			public final Cursor newCursor() {
				return cursor;
			}
			@SuppressWarnings("unchecked")
			@Override
			public final T newInstance(Cursor which) {
				T o = (T)objectFactory.newInstance();
				o.fromCursor(which, columnMap);
				return o;
			}
		}
	}
}
