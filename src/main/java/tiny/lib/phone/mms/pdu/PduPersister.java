package tiny.lib.phone.mms.pdu;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.android.mms.InvalidHeaderValueException;
import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.RetrieveConf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import tiny.lib.phone.mms.providers.MmsSmsDatabaseHelper;
import tiny.lib.phone.mms.providers.Telephony;
import tiny.lib.phone.mms.util.exceptions.MmsException;

/**
 * Stores PDUs in the app's private MMS store (MmsSmsDatabaseHelper: tables pdu, addr, part; part data in files of
 * the "parts" directory) and loads them back.
 */
public class PduPersister {

	private static final int MESSAGE_BOX_INBOX = 1;
	private static final int ADDRESS_FROM = 137;

	private final Context context;

	private PduPersister(Context context) {
		this.context = context;
	}

	public static PduPersister getPduPersister(Context context) {
		return new PduPersister(context);
	}

	private SQLiteDatabase db() {
		return MmsSmsDatabaseHelper.getInstance(context).getWritableDatabase();
	}

	/** Stores the PDU in the box that uri names; returns the message's uri (Telephony.Mms.CONTENT_URI/id). */
	public Uri persist(GenericPdu pdu, Uri uri) throws MmsException {
		final com.google.android.mms.pdu.GenericPdu p = pdu.pdu;
		final ContentValues values = new ContentValues();
		values.put("m_type", p.getMessageType());
		values.put("v", p.getMmsVersion());
		values.put("date", System.currentTimeMillis() / 1000L);
		values.put("msg_box", MESSAGE_BOX_INBOX);
		if (p instanceof com.google.android.mms.pdu.NotificationInd) {
			final com.google.android.mms.pdu.NotificationInd ind = (com.google.android.mms.pdu.NotificationInd) p;
			putString(values, "ct_l", ind.getContentLocation());
			putString(values, "tr_id", ind.getTransactionId());
			putString(values, "m_cls", ind.getMessageClass());
			values.put("exp", ind.getExpiry());
			values.put("m_size", ind.getMessageSize());
			if (ind.getSubject() != null) values.put("sub", ind.getSubject().getString());
		} else if (p instanceof RetrieveConf) {
			final RetrieveConf conf = (RetrieveConf) p;
			putString(values, "tr_id", conf.getTransactionId());
			putString(values, "m_id", conf.getMessageId());
			putString(values, "ct_t", conf.getContentType());
			putString(values, "m_cls", conf.getMessageClass());
			if (conf.getSubject() != null) values.put("sub", conf.getSubject().getString());
		}
		final SQLiteDatabase db = db();
		final long id = db.insert("pdu", null, values);
		if (id < 0) {
			throw new MmsException("Failed to persist the pdu");
		}
		if (p.getFrom() != null) {
			final ContentValues addr = new ContentValues();
			addr.put("msg_id", id);
			addr.put("address", p.getFrom().getString());
			addr.put("type", ADDRESS_FROM);
			addr.put("charset", p.getFrom().getCharacterSet());
			db.insert("addr", null, addr);
		}
		if (p instanceof RetrieveConf && ((RetrieveConf) p).getBody() != null) {
			final PduBody body = ((RetrieveConf) p).getBody();
			for (int i = 0; i < body.getPartsNum(); i++) {
				persistPart(db, id, i, body.getPart(i));
			}
		}
		return ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, id);
	}

	private void persistPart(SQLiteDatabase db, long messageId, int seq, PduPart part) throws MmsException {
		final ContentValues values = new ContentValues();
		values.put("mid", messageId);
		values.put("seq", seq);
		final String contentType = part.getContentType() == null ? null : new String(part.getContentType());
		values.put("ct", contentType);
		values.put("chset", part.getCharset());
		putString(values, "cid", part.getContentId());
		putString(values, "cl", part.getContentLocation());
		putString(values, "name", part.getName());
		putString(values, "fn", part.getFilename());
		final byte[] data = part.getData();
		if (data != null && contentType != null && contentType.startsWith("text/")) {
			values.put("text", new String(data, charset(part.getCharset())));
		} else if (data != null) {
			final File file = new File(context.getDir("parts", Context.MODE_PRIVATE), "PART_" + System.currentTimeMillis() + "_" + seq);
			try (OutputStream out = new FileOutputStream(file)) {
				out.write(data);
			} catch (IOException e) {
				throw new MmsException(e);
			}
			values.put("_data", file.getPath());
		}
		db.insert("part", null, values);
	}

	/** Loads the PDU that uri (Telephony.Mms.CONTENT_URI/id) names. */
	public GenericPdu load(Uri uri) throws MmsException {
		final long id = ContentUris.parseId(uri);
		final String[] args = { Long.toString(id) };
		final SQLiteDatabase db = db();
		try (Cursor c = db.query("pdu", new String[] { "m_type", "ct_l", "tr_id", "exp", "m_size", "sub", "m_id" },
				"_id = ?", args, null, null, null)) {
			if (!c.moveToFirst()) {
				throw new MmsException("Bad uri: " + uri);
			}
			final int type = c.getInt(0);
			final com.google.android.mms.pdu.EncodedStringValue from = loadFrom(db, args);
			if (type == 130) {
				final com.google.android.mms.pdu.NotificationInd ind = new com.google.android.mms.pdu.NotificationInd();
				ind.setContentLocation(bytes(c, 1));
				ind.setTransactionId(bytes(c, 2));
				ind.setExpiry(c.getLong(3));
				ind.setMessageSize(c.getLong(4));
				if (!c.isNull(5)) ind.setSubject(new com.google.android.mms.pdu.EncodedStringValue(c.getString(5)));
				if (from != null) ind.setFrom(from);
				return new NotificationInd(ind);
			}
			if (type == 132) {
				final RetrieveConf conf = new RetrieveConf();
				conf.setTransactionId(bytes(c, 2));
				conf.setMessageId(bytes(c, 6));
				if (!c.isNull(5)) conf.setSubject(new com.google.android.mms.pdu.EncodedStringValue(c.getString(5)));
				if (from != null) conf.setFrom(from);
				conf.setBody(loadBody(db, args));
				return new GenericPdu(conf);
			}
			throw new MmsException("Unsupported message type: " + type);
		} catch (InvalidHeaderValueException e) {
			throw new MmsException(e);
		}
	}

	private static com.google.android.mms.pdu.EncodedStringValue loadFrom(SQLiteDatabase db, String[] args) {
		try (Cursor c = db.query("addr", new String[] { "address" }, "msg_id = ? AND type = " + ADDRESS_FROM, args, null, null, null)) {
			return c.moveToFirst() && !c.isNull(0) ? new com.google.android.mms.pdu.EncodedStringValue(c.getString(0)) : null;
		}
	}

	private static PduBody loadBody(SQLiteDatabase db, String[] args) throws MmsException {
		final PduBody body = new PduBody();
		try (Cursor c = db.query("part", new String[] { "ct", "chset", "cid", "cl", "name", "fn", "text", "_data" },
				"mid = ?", args, null, null, "seq")) {
			while (c.moveToNext()) {
				final PduPart part = new PduPart();
				if (!c.isNull(0)) part.setContentType(c.getString(0).getBytes());
				part.setCharset(c.getInt(1));
				if (!c.isNull(2)) part.setContentId(c.getString(2).getBytes());
				if (!c.isNull(3)) part.setContentLocation(c.getString(3).getBytes());
				if (!c.isNull(4)) part.setName(c.getString(4).getBytes());
				if (!c.isNull(5)) part.setFilename(c.getString(5).getBytes());
				if (!c.isNull(6)) {
					part.setData(c.getString(6).getBytes(charset(c.getInt(1))));
				} else if (!c.isNull(7)) {
					part.setData(readFile(new File(c.getString(7))));
				}
				body.addPart(part);
			}
		}
		return body;
	}

	private static byte[] readFile(File file) throws MmsException {
		try (InputStream in = new FileInputStream(file)) {
			final byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				final int n = in.read(data, read, data.length - read);
				if (n < 0) break;
				read += n;
			}
			return data;
		} catch (IOException e) {
			throw new MmsException(e);
		}
	}

	private static Charset charset(int mib) {
		try {
			return Charset.forName(CharacterSets.getMimeName(mib));
		} catch (Exception e) {
			return Charset.defaultCharset();
		}
	}

	private static void putString(ContentValues values, String column, byte[] value) {
		if (value != null) values.put(column, new String(value));
	}

	private static byte[] bytes(Cursor c, int column) {
		return c.isNull(column) ? null : c.getString(column).getBytes();
	}
}
