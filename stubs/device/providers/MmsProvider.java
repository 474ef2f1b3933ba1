package device.providers;

import android.content.ContentValues;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the device's MMS provider (authority "mms"): AOSP tables pdu, part and addr.
 * content://mms[/inbox][/id] are pdus (inbox: msg_box 1), content://mms/part[/id] and
 * content://mms/id/part the parts, content://mms/id/addr a message's addresses.
 */
public class MmsProvider extends SqliteProvider {

	public MmsProvider() {
		super("device-mms.db",
				"CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
						+ " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, m_id TEXT, sub TEXT,"
						+ " sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER,"
						+ " m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER, resp_st INTEGER, st INTEGER,"
						+ " tr_id TEXT, retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER,"
						+ " ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER, locked INTEGER DEFAULT 0,"
						+ " seen INTEGER DEFAULT 0, text_only INTEGER DEFAULT 0)",
				"CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0,"
						+ " ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER,"
						+ " ctt_t TEXT, _data TEXT, text TEXT)",
				"CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, contact_id INTEGER,"
						+ " address TEXT, type INTEGER, charset INTEGER)");
	}

	@Override
	protected Target target(Uri uri) {
		List<String> path = uri.getPathSegments();
		if (path.size() >= 2 && ("part".equals(path.get(1)) || "addr".equals(path.get(1)))) {
			return new Target(path.get(1), "part".equals(path.get(1)) ? "mid=?" : "msg_id=?", path.get(0));
		}
		if (!path.isEmpty() && "part".equals(path.get(0))) {
			return byId("part", uri);
		}
		Target t = byId("pdu", uri);
		if (!path.isEmpty() && "inbox".equals(path.get(0))) {
			return t.where == null ? new Target("pdu", "msg_box=1") : new Target("pdu", "_id=? AND msg_box=1", t.args);
		}
		return t;
	}

	@Override
	protected String insertTable(Uri uri, ContentValues values) {
		List<String> path = uri.getPathSegments();
		if (path.size() >= 2 && "part".equals(path.get(1))) {
			values.put("mid", path.get(0));
		} else if (path.size() >= 2 && "addr".equals(path.get(1))) {
			values.put("msg_id", path.get(0));
		} else if (!path.isEmpty() && "inbox".equals(path.get(0))) {
			values.put("msg_box", 1);
		}
		return target(uri).table;
	}
}
