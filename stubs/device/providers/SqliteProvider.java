package device.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the stand-ins for a device's system providers (SMS, MMS, mms-sms, call log, contacts),
 * which the test host registers under their authorities: one SQLite database each, with the AOSP
 * tables and columns the app reads. A subclass maps each URI to a table (or view) and, where the
 * URI names one, a row filter.
 */
public abstract class SqliteProvider extends ContentProvider {

	/** Where one URI points: a table or view, plus a selection with its arguments. */
	protected static final class Target {
		final String table;
		final String where;
		final String[] args;

		public Target(String table, String where, String... args) {
			this.table = table;
			this.where = where;
			this.args = args;
		}
	}

	private final String name;
	private final String[] schema;
	private SQLiteOpenHelper helper;

	protected SqliteProvider(String name, String... schema) {
		this.name = name;
		this.schema = schema;
	}

	/** The table or view and row filter of a URI. */
	protected abstract Target target(Uri uri);

	/** The table rows are inserted into for a URI, with any values that URI implies. */
	protected String insertTable(Uri uri, ContentValues values) {
		return target(uri).table;
	}

	/** A numeric last segment selects one row. */
	protected static Target byId(String table, Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && TextUtils.isDigitsOnly(last)
				? new Target(table, "_id=?", last) : new Target(table, null);
	}

	protected SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), name, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : schema) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String and(String a, String b) {
		return TextUtils.isEmpty(a) ? b : TextUtils.isEmpty(b) ? a : "(" + a + ") AND (" + b + ")";
	}

	private static String[] args(Target t, String[] more) {
		List<String> all = new ArrayList<>(Arrays.asList(t.args));
		if (more != null) {
			all.addAll(Arrays.asList(more));
		}
		return all.toArray(new String[0]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Target t = target(uri);
		Cursor c = db().query(t.table, projection, and(t.where, selection), args(t, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		long id = db().insert(insertTable(uri, row), null, row);
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target t = target(uri);
		int n = db().update(t.table, values, and(t.where, selection), args(t, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target t = target(uri);
		int n = db().delete(t.table, and(t.where, selection), args(t, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
