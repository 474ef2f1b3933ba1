package device.providers;

import android.content.ContentValues;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the device's contacts provider (authority "com.android.contacts"): AOSP tables
 * contacts, raw_contacts and data. A raw contact gets a contact of its own; a StructuredName row
 * names that contact. Views: data/phones (Phone's columns over data, joined with the contact),
 * phone_lookup/number (the contacts with that number) and contacts/<id>/photo (data15 of the
 * contact's Photo row).
 */
public class ContactsProvider extends SqliteProvider {
	private static final String PHONES = "SELECT data._id AS _id, raw_contact_id, contact_id, mimetype,"
			+ " data1, data2, data3, data1 AS number, data2 AS type, data3 AS label, is_primary, display_name,"
			+ " lookup, photo_uri, photo_thumb_uri FROM data JOIN raw_contacts ON raw_contacts._id = raw_contact_id"
			+ " JOIN contacts ON contacts._id = contact_id";

	public ContactsProvider() {
		super("device-contacts.db",
				"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, lookup TEXT,"
						+ " photo_id INTEGER, photo_uri TEXT, photo_thumb_uri TEXT, has_phone_number INTEGER DEFAULT 0,"
						+ " starred INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER)",
				"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
						+ " account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)",
				"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
						+ " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, data1 TEXT, data2 TEXT,"
						+ " data3 TEXT, data4 TEXT, data5 TEXT, data15 BLOB)",
				"CREATE VIEW phones AS " + PHONES + " WHERE mimetype = 'vnd.android.cursor.item/phone_v2'",
				"CREATE VIEW data_view AS " + PHONES);
	}

	@Override
	protected Target target(Uri uri) {
		List<String> path = uri.getPathSegments();
		String first = path.isEmpty() ? "" : path.get(0);
		if ("data".equals(first)) {
			return path.size() > 1 && "phones".equals(path.get(1)) ? byId("phones", uri) : byId("data_view", uri);
		}
		if ("phone_lookup".equals(first) && path.size() > 1) {
			return new Target("(SELECT contact_id AS _id, display_name, lookup, number, type, label FROM phones"
					+ " WHERE number = ?)", null, path.get(1));
		}
		if (path.size() > 2 && "photo".equals(path.get(2))) {
			return new Target("(SELECT data15 FROM data JOIN raw_contacts ON raw_contacts._id = raw_contact_id"
					+ " WHERE contact_id = ? AND mimetype = 'vnd.android.cursor.item/photo')", null, path.get(1));
		}
		return byId("raw_contacts".equals(first) ? "raw_contacts" : "contacts", uri);
	}

	@Override
	protected String insertTable(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().isEmpty() ? "contacts" : uri.getPathSegments().get(0);
		if ("raw_contacts".equals(table) && !values.containsKey("contact_id")) {
			values.put("contact_id", db().insert("contacts", "display_name", new ContentValues()));
		}
		if ("data".equals(table)) {
			String rawId = values.getAsString("raw_contact_id");
			String mime = values.getAsString("mimetype");
			ContentValues contact = new ContentValues();
			if ("vnd.android.cursor.item/name".equals(mime)) {
				contact.put("display_name", values.getAsString("data1"));
			} else if ("vnd.android.cursor.item/phone_v2".equals(mime)) {
				contact.put("has_phone_number", 1);
			}
			if (contact.size() > 0) {
				db().update("contacts", contact, "_id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
						new String[]{rawId});
			}
		}
		return table;
	}
}
