/*
 * Stand-in for the phone's contacts and call log providers (authorities com.android.contacts and
 * call_log), which the host (Robolectric) has not got. An in-memory SQLite database keeps raw
 * contacts (one contact each, with its starred flag), their data rows (name, email, phone) and the
 * calls. Queries run on views named and laid out as the platform's provider has them (view_data,
 * with mimetype_id 1 for email), so the selections the app writes for it run as they are. Entries
 * go in as a contacts app puts them: insert on raw_contacts, data (raw_contact_id, mimetype, data1)
 * and calls. Register one instance under both authorities.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

public class ContactsStandIn extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE mimetypes (_id INTEGER PRIMARY KEY, mimetype TEXT NOT NULL)");
		db.execSQL("INSERT INTO mimetypes VALUES (1, '" + Email.CONTENT_ITEM_TYPE + "'), (5, '"
				+ Phone.CONTENT_ITEM_TYPE + "'), (7, '" + StructuredName.CONTENT_ITEM_TYPE + "')");
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, starred INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER NOT NULL,"
				+ " mimetype_id INTEGER NOT NULL, data1 TEXT)");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER,"
				+ " type INTEGER, name TEXT)");
		// a contact's display name is its structured name
		db.execSQL("CREATE VIEW view_contacts AS SELECT _id, starred, (SELECT data1 FROM data WHERE raw_contact_id ="
				+ " raw_contacts._id AND mimetype_id = 7) AS display_name FROM raw_contacts");
		db.execSQL("CREATE VIEW view_data AS SELECT data._id AS _id, raw_contact_id, raw_contact_id AS contact_id,"
				+ " mimetype_id, mimetype, data1, display_name, starred FROM data"
				+ " JOIN mimetypes ON mimetypes._id = mimetype_id JOIN view_contacts ON view_contacts._id = raw_contact_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String path = uri.getPath();
		if (path.equals("/calls")) {
			builder.setTables("calls");
			sortOrder = sortOrder != null ? sortOrder : Calls.DEFAULT_SORT_ORDER;
		} else if (path.equals("/contacts")) {
			builder.setTables("view_contacts");
		} else if (path.equals("/data/emails") || path.equals("/data/phones") || path.equals("/data")) {
			builder.setTables("view_data");
			if (!path.equals("/data")) {
				builder.appendWhere("mimetype_id = " + (path.equals("/data/emails") ? 1 : 5));
			}
		} else {
			// photos and the rest: nothing kept
			return null;
		}
		return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPath().substring(1);
		if (table.equals("data")) {
			values = new ContentValues(values);
			values.put("mimetype_id", DatabaseUtils.longForQuery(db, "SELECT _id FROM mimetypes WHERE mimetype = ?",
					new String[] { values.getAsString(Data.MIMETYPE) }));
			values.remove(Data.MIMETYPE);
		} else if (!table.equals("raw_contacts") && !table.equals("calls")) {
			throw new IllegalArgumentException("cannot insert into " + uri);
		}
		return ContentUris.withAppendedId(uri, db.insertOrThrow(table, "_id", values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("update " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("delete " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
