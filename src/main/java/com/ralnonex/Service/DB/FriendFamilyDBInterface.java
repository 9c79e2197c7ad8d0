/*
 * Stores and reads contact records in one SQLite table through a DBHelper, mapping each
 * RalnonexContact field to one column. Every method synchronizes on a shared string constant,
 * opens the database, and closes it before leaving, so calls from any instance and thread run one
 * at a time. addContact checks for an existing row by id and display name before inserting, while
 * addAll inserts without that check. getContacts filters by type and a fixed state and returns one
 * entry per id in descending exposure order, and the insert and query methods log failures instead
 * of throwing.
 */
package com.ralnonex.Service.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnonex.invite.RalnonexContact;
import com.ralnonex.utils.Log;

import java.util.ArrayList;

public class FriendFamilyDBInterface{

	/**
	 * Each instance builds its own helper; every method opens a database from it and closes that
	 * database before returning.
	 */
	private DBHelper dbHelper = null;
	private static final String TAG = FriendFamilyDBInterface.class.getSimpleName();
	/**
	 * String literals are interned, so all instances synchronize on the same object and access
	 * through this class is serialized across threads.
	 */
	private static final String LOCKER = "locker";

	public static final String FRIENDS_FAMILY_TABLE = "friendfamily";
	public static final String ID_FIELD = "contact_id";
	public static final String TYPE_FIELD = "contact_type";
	public static final String PHOTO_FIELD = "photo_url";
	public static final String DISLPAY_NAME_FIELD = "contact_display_name";
	public static final String STATE_FIELD = "contact_state";
	public static final String TALK_TIME_FIELD = "contact_talk_time";
	public static final String EXPOSURE_FIELD = "contact_exposure";

	public FriendFamilyDBInterface(Context context){
		dbHelper = new DBHelper(context);
	}

	/**
	 * Inserts every contact without consulting isExist. There is no transaction: if a row throws,
	 * the loop stops, earlier rows stay inserted, and the caller is not told; a null list is
	 * caught the same way.
	 */
	public void addAll(ArrayList<RalnonexContact> aContactsList){

		Log.i(TAG,"addAll()");

		synchronized (LOCKER) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				for(int i=0; i<aContactsList.size(); i++){
					RalnonexContact contact = aContactsList.get(i);
					ContentValues values = new ContentValues();

					values.put(ID_FIELD, contact.contactId);
					values.put(DISLPAY_NAME_FIELD, contact.contactName);
					values.put(TYPE_FIELD, Integer.valueOf(contact.contactType));
					values.put(STATE_FIELD, Integer.valueOf(contact.contactState));
					values.put(TALK_TIME_FIELD, Integer.valueOf(contact.contactTalkTime));
					values.put(EXPOSURE_FIELD, Float.valueOf(contact.contactExposure));
					values.put(PHOTO_FIELD, contact.contactPhotoUrl);
					// insert reports a failed row by returning -1 rather than throwing, so such a
					// row is only logged and the loop continues.
					long row = db.insert(FRIENDS_FAMILY_TABLE, "", values);
					Log.d(TAG, "inserted," + row + " " + contact.contactName);
				}				
			} catch (Exception ex) {
				Log.e(TAG, "Insert exception !! ");
			}finally{
				if (db != null){
					db.close();
				}
			}
		}
	}

	/**
	 * Returns true both when a matching row already exists and when the insert runs; false only
	 * when building or inserting the row throws. The isExist call reenters the same monitor, which
	 * Java allows, and closes its own connection before this method opens a writable one.
	 */
	public boolean addContact(RalnonexContact aContact){

		synchronized (LOCKER) {
			if (isExist(aContact)){
				Log.i(TAG, aContact.contactName + "exists");
			}else{
				Log.i(TAG, "writing contact to DB");
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				try {
					ContentValues values = new ContentValues();

					values.put(ID_FIELD, aContact.contactId);
					values.put(DISLPAY_NAME_FIELD, aContact.contactName);
					values.put(TYPE_FIELD, Integer.valueOf(aContact.contactType));
					values.put(STATE_FIELD, Integer.valueOf(aContact.contactState));
					values.put(TALK_TIME_FIELD, Integer.valueOf(aContact.contactTalkTime));
					values.put(EXPOSURE_FIELD, Float.valueOf(aContact.contactExposure));
					values.put(PHOTO_FIELD, aContact.contactPhotoUrl);		

					long addedRowId = db.insert(FRIENDS_FAMILY_TABLE, "", values);
					Log.d(TAG, "successfully inserted " + addedRowId);

				} catch (Exception ex) {
					Log.e(TAG, "Insert exception !! ");
					return false;
				}finally{
					if (db != null){
						db.close();
					}
				}
			}			
			return true;
		}
	}

	/**
	 * Returns an empty list when the table is empty or the query fails; if an exception is thrown
	 * partway through the rows, the contacts read so far are still returned.
	 */
	public ArrayList<RalnonexContact> getAll(){

		Log.i(TAG,"getAll()");
		ArrayList<RalnonexContact> contactsArray = new ArrayList<RalnonexContact>();
		synchronized (LOCKER) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor dbCursor = null;
			try{
				dbCursor = db.rawQuery("SELECT * FROM " + FRIENDS_FAMILY_TABLE + ";", null);
				Log.i(TAG,"num rows = " + Integer.toString(dbCursor.getCount())); 

				if (dbCursor != null && dbCursor.getCount() > 0) {
					dbCursor.moveToFirst();
					do {
						RalnonexContact contact = new RalnonexContact();

						contact.contactId = dbCursor.getString(dbCursor.getColumnIndex(ID_FIELD));
						contact.contactName = dbCursor.getString(dbCursor.getColumnIndex(DISLPAY_NAME_FIELD));
						contact.contactType = dbCursor.getInt(dbCursor.getColumnIndex(TYPE_FIELD));
						contact.contactState = dbCursor.getInt(dbCursor.getColumnIndex(STATE_FIELD));
						contact.contactTalkTime = dbCursor.getInt(dbCursor.getColumnIndex(TALK_TIME_FIELD));
						contact.contactExposure = dbCursor.getFloat(dbCursor.getColumnIndex(EXPOSURE_FIELD));
						contact.contactPhotoUrl = dbCursor.getString(dbCursor.getColumnIndex(PHOTO_FIELD));

						contactsArray.add(contact);

					} while (dbCursor.moveToNext());
				}
			} catch(Exception e) {
				Log.e(TAG, "select error !!");
			} finally {
				if(dbCursor != null){
					dbCursor.close();
				}
				if (db != null){
					db.close();
				}
			}
			return contactsArray;
		}
	}

	/**
	 * Returns only contacts of the given type whose state equals 3, highest exposure first. The
	 * type is an int concatenated into the SQL, so it needs no quoting.
	 */
	public ArrayList<RalnonexContact> getContacts(int aContactType){

		ArrayList<RalnonexContact> contactsArray = new ArrayList<RalnonexContact>();
		synchronized (LOCKER) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor dbCursor = null;
			try{
				String selectionStr = "SELECT * FROM " + FRIENDS_FAMILY_TABLE +
						" WHERE " + TYPE_FIELD + "=" + aContactType + 
						 " AND " + STATE_FIELD + "=3" +
						" ORDER BY " + EXPOSURE_FIELD + " DESC";
				Log.i(TAG,"query string: " + selectionStr);
				dbCursor = db.rawQuery(selectionStr,null);
				Log.i(TAG,"num rows = " + Integer.toString(dbCursor.getCount())); 

				// rawQuery returns a cursor even when nothing matches, so the row count alone
				// decides whether to iterate.
				if (dbCursor.getCount() > 0) {
					dbCursor.moveToFirst();
					do {
						RalnonexContact contact = new RalnonexContact();

						String currId = dbCursor.getString(dbCursor.getColumnIndex(ID_FIELD));
						contact.contactId = currId;

						// Only contactId is set here, so this skips repeats only as far as
						// RalnonexContact equality compares that field. With the exposure ordering,
						// the highest-exposure row wins. In a do-while, continue still runs
						// moveToNext, so the cursor advances.
						if(contactsArray.contains(contact)){
							continue;
						}

						contact.contactName = dbCursor.getString(dbCursor.getColumnIndex(DISLPAY_NAME_FIELD));
						contact.contactType = dbCursor.getInt(dbCursor.getColumnIndex(TYPE_FIELD));
						contact.contactState = dbCursor.getInt(dbCursor.getColumnIndex(STATE_FIELD));
						contact.contactTalkTime = dbCursor.getInt(dbCursor.getColumnIndex(TALK_TIME_FIELD));
						contact.contactExposure = dbCursor.getFloat(dbCursor.getColumnIndex(EXPOSURE_FIELD));
						contact.contactPhotoUrl = dbCursor.getString(dbCursor.getColumnIndex(PHOTO_FIELD));		

						contactsArray.add(contact);
						
					} while (dbCursor.moveToNext());
				}
			} catch(Exception e) {
				Log.e(TAG, "select error !!");
			} finally {
				if(dbCursor != null){
					dbCursor.close();
				}
				if (db != null){
					db.close();
				}
			}
			return contactsArray;
		}
	}

	/**
	 * Has no try block, so an exception from opening or deleting reaches the caller. The empty
	 * where clause removes every row, and the number of removed rows is returned.
	 */
	public int removeAllContacts(){

		Log.i(TAG, "removeAllContacts()");
		synchronized (LOCKER) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int numRowsDeleted = db.delete(FRIENDS_FAMILY_TABLE, "", null);
			Log.d(TAG, "number of records deleted " + numRowsDeleted);
			db.close();
			return numRowsDeleted;
		}
	}

	/**
	 * A row counts as existing only if both id and display name match; the same id under another
	 * name gives false. Query errors also give false, which addContact then treats as absent.
	 */
	public boolean isExist(RalnonexContact aContact){

		Log.i(TAG,"isExist()");
		synchronized (LOCKER) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor dbCursor = null;
			String selectionStr = "";
			try{
				// id and display name are bound as arguments, not concatenated
				selectionStr = "SELECT * FROM " + FRIENDS_FAMILY_TABLE +
						" WHERE " + ID_FIELD + "=?" +
						" AND " + DISLPAY_NAME_FIELD + "=?;";

				dbCursor = db.rawQuery(selectionStr, new String[]{aContact.contactId, aContact.contactName});
				Log.i(TAG,"num rows = " + Integer.toString(dbCursor.getCount())); 

				// The finally block still closes the cursor and database after the return value is
				// chosen.
				if (dbCursor.getCount() > 0)
					return true;
				else
					return false;
			} catch(Exception e) {
				Log.e(TAG, "select error !!");
				return false;
			} finally {
				if(dbCursor != null){
					dbCursor.close();
				}
				if (db != null){
					db.close();
				}
			}
		}
	}
}
