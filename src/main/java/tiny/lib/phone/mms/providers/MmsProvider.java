package tiny.lib.phone.mms.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Serves the private MMS store's messages (table pdu of MmsSmsDatabaseHelper) under Telephony.Mms.CONTENT_URI:
 * the authority itself and its "inbox" for all of them, "/id" for one.
 */
public class MmsProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	private static String id(Uri uri) {
		final String id = uri.getLastPathSegment();
		return id != null && TextUtils.isDigitsOnly(id) ? id : null;
	}

	private static String where(Uri uri, String selection) {
		if (id(uri) == null) {
			return selection;
		}
		return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (id(uri) == null) {
			return selectionArgs;
		}
		final int n = selectionArgs == null ? 0 : selectionArgs.length;
		final String[] args = new String[n + 1];
		args[0] = id(uri);
		if (n > 0) System.arraycopy(selectionArgs, 0, args, 1, n);
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return MmsSmsDatabaseHelper.getInstance(getContext()).getReadableDatabase()
				.query("pdu", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final long id = MmsSmsDatabaseHelper.getInstance(getContext()).getWritableDatabase().insert("pdu", null, values);
		return id < 0 ? null : ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return MmsSmsDatabaseHelper.getInstance(getContext()).getWritableDatabase()
				.update("pdu", values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return MmsSmsDatabaseHelper.getInstance(getContext()).getWritableDatabase()
				.delete("pdu", where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android-dir/mms";
	}
}
