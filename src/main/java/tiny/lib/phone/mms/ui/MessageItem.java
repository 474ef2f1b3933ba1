package tiny.lib.phone.mms.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

import tiny.lib.phone.mms.providers.MmsSmsDatabaseHelper;
import tiny.lib.phone.mms.util.SmileyParser;

/** A downloaded MMS of the app's private store, as shown in the logs: subject, text and image files. */
public final class MessageItem {

	public final Uri uri;
	public final String subject;
	public final String body;
	/** Paths of the image parts' files. */
	public final ArrayList<String> images = new ArrayList<>();

	private MessageItem(Uri uri, String subject, String body) {
		this.uri = uri;
		this.subject = subject;
		this.body = body;
	}

	/** The message that uri (Telephony.Mms.CONTENT_URI/id) names, or null when the store has none. */
	public static MessageItem create(Context context, Uri uri) {
		final String[] args;
		try {
			args = new String[] { Long.toString(ContentUris.parseId(uri)) };
		} catch (RuntimeException e) {
			return null;
		}
		final SQLiteDatabase db = MmsSmsDatabaseHelper.getInstance(context).getReadableDatabase();
		final String subject;
		try (Cursor c = db.query("pdu", new String[] { "sub" }, "_id = ?", args, null, null, null)) {
			if (!c.moveToFirst()) {
				return null;
			}
			subject = c.getString(0);
		}
		final StringBuilder body = new StringBuilder();
		final ArrayList<String> images = new ArrayList<>();
		try (Cursor c = db.query("part", new String[] { "ct", "text", "_data" }, "mid = ?", args, null, null, "seq")) {
			while (c.moveToNext()) {
				final String contentType = c.getString(0);
				if ("text/plain".equals(contentType) && !c.isNull(1)) {
					if (body.length() > 0) body.append('\n');
					body.append(c.getString(1));
				} else if (contentType != null && contentType.startsWith("image/") && !c.isNull(2)) {
					images.add(c.getString(2));
				}
			}
		}
		final MessageItem item = new MessageItem(uri, subject, body.toString());
		item.images.addAll(images);
		return item;
	}

	public CharSequence formatSubject() {
		return subject == null ? "" : subject;
	}

	public CharSequence formatMessage() {
		return SmileyParser.getInstance().addSmileySpans(body);
	}
}
