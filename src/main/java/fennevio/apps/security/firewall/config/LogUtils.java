package fennevio.apps.security.firewall.config;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;

import fennevio.apps.security.firewall.db.objects.LogEntry;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.message.EventType;
import tiny.lib.phone.mms.ui.MessageItem;

/** Helpers of the log screens: texts of logged messages, highlighting, times, the clipboard. */
public final class LogUtils {

	private LogUtils() {
	}

	/** The text of a logged MMS, read from the stored message; null when it can't be loaded. */
	public static String getMmsText(Context context, LogEntry entry) {
		if (StringUtils.isEmpty(entry.mmsUri))
			return entry.getBody();
		MessageItem item = (MessageItem) MessageItemCache.getInstance().get(entry.mmsUri);
		if (item == null) {
			item = MessageItem.create(context, Uri.parse(entry.mmsUri));
			if (item == null)
				return entry.getBody();
			MessageItemCache.getInstance().put(entry.mmsUri, item);
		}
		final CharSequence text = item.formatMessage();
		return text != null ? text.toString() : null;
	}

	/** The installed package of that name, or null. */
	public static PackageInfo getPackageInfo(String packageName) {
		try {
			return AppResources.context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The file path (_data column) behind a content uri, or null. */
	public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		if (uri == null)
			return null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(0);
		} catch (Exception ignored) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/** The text with each match of query (ignoring case) on a background of color. */
	public static CharSequence highlightText(CharSequence text, CharSequence query, int color) {
		if (text == null || StringUtils.isEmpty(query))
			return text;
		return StringUtils.highlight(text.toString(), query.toString(), color);
	}

	/** "5 minutes ago", "yesterday" and the like. */
	public static CharSequence formatRelativeTime(Context context, long time) {
		return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
				DateUtils.FORMAT_ABBREV_RELATIVE);
	}

	/** Puts the text of a logged SMS or MMS on the clipboard. */
	public static void copyMessage(Context context, LogEntry entry) {
		final String text = entry.getType() == EventType.Mms ? getMmsText(context, entry) : entry.getBody();
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText(null, text == null ? "" : text));
	}
}
