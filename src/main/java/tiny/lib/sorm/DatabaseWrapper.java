/*
 * Bundles an open SQLiteDatabase with its manager and a write-ahead-logging flag, and forwards
 * queries, deletes and raw SQL straight to the database; beginTransaction picks the transaction
 * mode from the database's live logging state, not from the stored flag.
 */
package tiny.lib.sorm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.annotation.Nullable;

public final class DatabaseWrapper {
	private final DatabaseManager config;
	public final SQLiteDatabase database;
	public final boolean walEnabled;

	DatabaseWrapper(DatabaseManager config, SQLiteDatabase database, boolean walEnabled) {
		this.config = config;
		this.database = database;
		this.walEnabled = walEnabled;
	}

	public final Cursor query(String table, String selection, String[] selectionArgs, @Nullable String orderBy) {
		// A null column list asks SQLite for every column of the table.
		return database.query(table, null, selection, selectionArgs, null, null, orderBy);
	}

	public final int delete(String table, @Nullable String whereClause, @Nullable String[] whereArgs) {
		return database.delete(table, whereClause, whereArgs);
	}

	public final void execSql(String sql) {
		database.execSQL(sql);
	}

	public final void beginTransaction() {
		//noinspection ConstantConditions
		if(Build.VERSION.SDK_INT >= 16 && database.isWriteAheadLoggingEnabled()) {
			database.beginTransactionNonExclusive();
		} else {
			database.beginTransaction();
		}
	}
}
