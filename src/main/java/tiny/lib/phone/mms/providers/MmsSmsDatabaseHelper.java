package tiny.lib.phone.mms.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import tiny.lib.phone.mms.ProviderConstants;

/**
 * The app's private MMS/SMS store ("bmms"). Its tables are created from bmms.sql, which ships next to this class.
 * Part data lives in files of the app's "parts" directory.
 */
public final class MmsSmsDatabaseHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String[] TABLES = { "addr", "attachments", "canonical_addresses", "drm", "part", "pdu", "rate", "raw", "sms", "sr_pending", "threads" };

	private static MmsSmsDatabaseHelper sInstance;

	private final Context mContext;

	private MmsSmsDatabaseHelper(Context context) {
		super(context, ProviderConstants.getDatabaseName(), null, DATABASE_VERSION);
		mContext = context;
	}

	public static synchronized MmsSmsDatabaseHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MmsSmsDatabaseHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		final StringBuilder sql = new StringBuilder();
		try (InputStream in = MmsSmsDatabaseHelper.class.getResourceAsStream("bmms.sql")) {
			final BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("--")) continue;
				sql.append(line).append('\n');
				if (line.trim().endsWith(";")) {
					db.execSQL(sql.toString());
					sql.setLength(0);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("bmms.sql", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Empties every table of the store. */
	public void wipeData() {
		final SQLiteDatabase db = getWritableDatabase();
		for (String table : TABLES) {
			db.delete(table, null, null);
		}
	}

	/** Deletes the part files of the "parts" directory. */
	public void wipePartsFiles() {
		final File[] files = mContext.getDir("parts", Context.MODE_PRIVATE).listFiles();
		if (files == null) return;
		for (File file : files) {
			file.delete();
		}
	}
}
