package com.ralnonex.invite;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.ralnonex.MainActivity;
import com.ralnonex.R;
import com.ralnonex.Server.AppServer;
import com.ralnonex.Server.ServerUpdaterUtil;
import com.ralnonex.Server.UpdateServerTask;
import com.ralnonex.Service.DB.FriendFamilyDBInterface;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.UIDataUpdater;
import com.ralnonex.login.RalnonexLoginActivity;
import com.ralnonex.ui.RalnonexDialog;
import com.ralnonex.ui.RalnonexTextViewMuseo700;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;
import com.ralnonex.utils.RalnonexUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class InviteFriendFamilyActivity extends Activity {

	public final static int TYPE_VIA_FACEBOOK = 111;
	public final static int TYPE_VIA_EMAIL = 222;
	private static final String TAG = InviteFriendFamilyActivity.class.getSimpleName();
	private static final String CONTACT_LIST_URL = "https://appserver.example/contactlist.php";
	private static final String INVITE_URL = "https://appserver.example/invite.php";
	/**
	 * These statics are shared by every instance and are read and written from background tasks
	 * and the UI thread without locking. That is why several paths catch
	 * ConcurrentModificationException.
	 */
	static HashMap<String, RalnonexContact> nameContactMap = new HashMap<String, RalnonexContact>();
	// The contact's name: Email.DISPLAY_NAME is the address's own label (data4) since API 11.
	public final static String sortOrder = Email.DISPLAY_NAME_PRIMARY;
	public final static int MAX_NUM_ROWS = 4;
	public static final int DP_PER_LETTER = 8;

	/**
	 * Links the id the server reported as an existing user to the contact it came from. Ordering
	 * uses only the contact, while equality uses both fields.
	 */
	public static class AccountContactPair implements Comparable<AccountContactPair> {
		String account;
		RalnonexContact contact;

		public AccountContactPair(String account, RalnonexContact contact) {
			this.account = account;
			this.contact = contact;
		}

		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof AccountContactPair)) {
				return false;
			}
			AccountContactPair pair = (AccountContactPair) obj;
			return account.equals(pair.account) && contact.equals(pair.contact);
		}

		@Override
		public int compareTo(AccountContactPair another) {
			return this.contact.compareTo(another.contact);
		}
	}

	public static ArrayList<AccountContactPair> addList = new ArrayList<AccountContactPair>();
	static ArrayList<RalnonexContact> selectedContactList = new ArrayList<RalnonexContact>();
	static HashMap<String, String> selectedFacebookMap = new HashMap<String, String>();
	static HashMap<String, String> selectedEmailMap = new HashMap<String, String>();
	/**
	 * Each entry is one horizontal line of name chips inside selectedArea. Only the last row
	 * receives new chips.
	 */
	static ArrayList<LinearLayout> rows;
	static int selectAreaWidth;
	static LinearLayout selectedArea;
	static TextView sendButton;
	static ListView listView;
	private static InviteFriendsFamilyArrayAdapter adapter = null;
	static FriendFamilyDBInterface contactsDbInterface = null;
	static int widthIndicator = 0;
	EditText autoContactText;
	ArrayList<RalnonexContact> contactsInRelationship;
	static RalnonexApplication app;
	SharedPreferences mPrefs;
	static String contactType;
	Session session;
	static TextView floatingSeparator;
	public static final Uri contentUri = Email.CONTENT_URI;
	public static final String[] projection = new String[] {Email._ID, Email.DISPLAY_NAME_PRIMARY, Email.DATA, Email.CONTACT_ID };
	LinearLayout inviteArea;
	RelativeLayout inviteAreaEmptyCase;
	static Handler mHandler;
	boolean isFacebookLoggedIn = false;
	boolean hasUserReloggedInWithFacebook = false;
	FileCache fileCache;
	RalnonexInviteDialog dialog;
	boolean gotCachedContactsFromFile = false;
	boolean shouldRefreshAnimate = false;
	private boolean shouldExecuteAsyncTasks = true;

	LoadContactTask loadContactTask = null;
	LoadCachedContactAndFacebookContactTask loadCachedContactAndFacebookContactTask = null;
	LoadFacebookContactTask loadFacebookContactTask = null;

	public static boolean addNewContact(RalnonexContact contact) {
		return app.addRalnonexContact(contact);
	}

	public static void addSelectedName(final RalnonexContact contact, final Context context, int type) {
		String name = contact.getDisplayName();
		RalnonexTextViewMuseo700 textView = new RalnonexTextViewMuseo700(context);
		textView.setText(name);
		textView.setPadding(8, 5, 8, 4);
		textView.setTextColor(context.getResources().getColor(R.color.orange));
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
				context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.white) });
		gd.setCornerRadius(25f);
		textView.setBackgroundDrawable(gd);

		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeContact(contact, context);
			}
		});

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		//estimate textView width
		int numberOfLetters = name.length();
		// Estimates the chip width from the character count. For example, "Anna" gives 4*8+15 = 47
		// dp, which is 320/160*47 = 94 px on a 320 dpi screen.
		float estimatedWidth = numberOfLetters * DP_PER_LETTER + 15;
		int realWidthInPixels = (int) (metrics.densityDpi / 160f * estimatedWidth);
		Log.i(TAG, name + " computed width: " + realWidthInPixels + " pixels");
		// A new row starts when nothing has been placed yet (widthIndicator is 0 after a reset or
		// rebuild), when this chip would reach or pass the area width, or when no row exists.
		// Widths are in pixels on both sides of the comparison.
		if(widthIndicator == 0 || (widthIndicator + realWidthInPixels ) >= selectAreaWidth || rows.size() == 0) {
			//new row
			if(rows.size() == MAX_NUM_ROWS) {
				Toast.makeText(context, context.getResources().getString(R.string.too_many_contacts), Toast.LENGTH_LONG).show();
				return;
			}
			LinearLayout newRow = new LinearLayout(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			InviteFriendFamilyActivity.selectedArea.addView(newRow, params);
			Log.i(TAG, "rows newline");

			rows.add(newRow);
			widthIndicator = 0;
		}

		if(rows.isEmpty()) {
			Log.e(TAG, "No way, rows is empty!");
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(2, 1, 2, 1);
		LinearLayout currentRow = rows.get(rows.size() - 1);
		currentRow.addView(textView, params);
		widthIndicator += realWidthInPixels;

		sendButton.setVisibility(View.VISIBLE);
	}

	private void getEmailContacts() {
		String selfEmailsConstraint = userSelfEmailsConstraints(this);

		Cursor emails = getContentResolver().query(contentUri, projection, selfEmailsConstraint, null,
				sortOrder);
		while (emails.moveToNext()) {
			String name = emails.getString(1);
			String emailAddr = emails.getString(2);
			String contactId = emails.getString(3);

			if(!ServerUpdaterUtil.isMailValid(emailAddr)) {
				continue;
			}
			
			RalnonexContact newContact = new RalnonexContact(emailAddr, name, emailAddr, contactId);

			if(contactType.equals("type_family")) {
				newContact.contactType = 2;
			} else if(contactType.equals("type_friends")) {
				newContact.contactType = 1;
			}

			if(contactsInRelationship.contains(newContact)) {
				continue;
			}

			RalnonexContact oldContact = nameContactMap.get(name);
			try {
				if (oldContact == null) {
					nameContactMap.put(name, newContact);
				} else if (!oldContact.contactEmails.contains(emailAddr)) { //if contact already exists
					oldContact.addEmail(emailAddr);
					nameContactMap.put(name, oldContact);
				}
			} catch (ConcurrentModificationException ignored) {
				Log.e(TAG, "concurrentModificationException while loading email contacts");
			}
		}
		emails.close();
	}

	public static String userSelfEmailsConstraints(Context context) {
		AccountManager manager = AccountManager.get(context);
		Account[] accounts = manager.getAccounts();
		ArrayList<String> ownerEmails = new ArrayList<String>();

		for (int i = 0; i < accounts.length; i++) {
			Account account = accounts[i];
			if(!ServerUpdaterUtil.isMailValid(account.name)) {
				continue;
			}
			if (!ownerEmails.contains(account.name)) {
				ownerEmails.add(account.name);
			}
		}

		// Builds a selection that drops the device's own account addresses from the query. The
		// escaping doubles single quotes, so "o'neil@x" becomes 'o''neil@x'. With accounts a@x and
		// b@y the result is " NOT (data1 = 'a@x')) AND ( NOT (data1 = 'b@y')". With no valid
		// account names the result is an empty string.
		String oneConstraint = "";
		for (int i = 0; i < ownerEmails.size(); i++) {
			// escape quotes so the address stays a single SQL literal
			oneConstraint += " NOT (data1 = '" + ownerEmails.get(i).replace("'", "''") + "')";
			// The joiner opens and closes a parenthesis pair across two terms. The whole string
			// balances only when the receiver wraps the selection in one outer pair, so any new
			// term must keep this shape.
			if (i < ownerEmails.size() - 1) {
				oneConstraint += ") AND (";
			}
		}

		return oneConstraint;
	}

	public static UpdateServerTask.ServerResponse inviteContact(JSONArray emails, Context context) {
		String type = "error";
		if(contactType.equals("type_friends")) {
			type = "friend";
		} else if(contactType.equals("type_family")) {
			type = "family";
		}

		JSONObject postData = new JSONObject();
		try {
			postData.put("user_id", app.getUserId_2());
			postData.put("type", type);
			postData.put("imei", ServerUpdaterUtil.getUserIMEI(context));
			postData.put("policy", "invite");
			postData.put("contacts", emails);

			Log.d(TAG, "post data: " + postData.toString());

			HttpResponse response = AppServer.executePostRequest(postData, INVITE_URL, app, true);
			int statusCode = AppServer.getResponseCode(response);
			String responseStr = AppServer.getStringResponseData(response);
			Log.d(TAG, "response body: " + responseStr);

			if (statusCode == 200) {
				Log.i(TAG, "send invitation successfully");
				
				return UpdateServerTask.ServerResponse.OK;
			} else if (statusCode == 403) { // token expired; need to update
				JSONTokener jparser = new JSONTokener(responseStr);
				JSONObject jobject = (JSONObject) jparser.nextValue();
				JSONObject rData = jobject.getJSONObject("data");
				String token = rData.getString("token");
				if (token == null || token.equals("invalid")) {
					// token invalid
					Log.i(TAG, "invite.php token invalid");
					RalnonexLoginActivity.logoutLocally();
					return UpdateServerTask.ServerResponse.TOKEN_INVALID;
				}
				RalnonexFlurry.logInviteActivityEvent("token_expired");

				// token valid; update token & resend
				Log.i(TAG, "invite.php restore new token: " + token);
				app.saveRalnonexToken(token);
				response = AppServer.executePostRequest(postData, INVITE_URL, app, true);
				statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					return UpdateServerTask.ServerResponse.OK;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
		return UpdateServerTask.ServerResponse.ERROR;
	}

	/**
	 * Chips cannot be re-packed in place, so all rows are cleared and rebuilt in
	 * selectedContactList order.
	 */
	private static void organizeSelectedArea(Context context) {
		HashMap<String, Integer> nameToTypeMap = new HashMap<String, Integer>();
		for (String email : selectedEmailMap.keySet()) {
			String name = selectedEmailMap.get(email);
			nameToTypeMap.put(name, TYPE_VIA_EMAIL);
		}
		for (String id : selectedFacebookMap.keySet()) {
			String name = selectedFacebookMap.get(id);
			nameToTypeMap.put(name, TYPE_VIA_FACEBOOK);
		}

		for(LinearLayout row : rows) {
			row.removeAllViews();
		}
		selectedArea.removeAllViews();
		rows.clear();
		widthIndicator = 0;

		for(RalnonexContact contact : selectedContactList) {
			addSelectedName(contact, context, nameToTypeMap.get(contact.contactName));
		}
	}

	private static void removeContact(RalnonexContact contactToRemove, Context context) {
		// Removes the id from both maps because the contact is in only one of them. The
		// concatenated result is used only for logging.
		String removedId = selectedFacebookMap.remove(contactToRemove.contactId);
		removedId += selectedEmailMap.remove(contactToRemove.contactId);
		Log.i(TAG, "removed " + removedId);
		selectedContactList.remove(contactToRemove);
		//need to reset all rows after a remove to the arrangement
		if(selectedContactList.isEmpty())
			sendButton.setVisibility(View.INVISIBLE);
		organizeSelectedArea(context);
	}

	private void reset() {
		selectedEmailMap.clear();
		selectedFacebookMap.clear();
		selectedContactList.clear();
		for(LinearLayout row : rows) {
			row.removeAllViews();
		}
		selectedArea.removeAllViews();
		rows.clear();
		widthIndicator = 0;       
	}

	private void setUpListView() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// A contact already selected is deselected. inviteType 3 or more than one
					// email opens a chooser dialog. inviteType 1 is invited through Facebook.
					// Otherwise the first email is used.
					RalnonexContact selectedContact = adapter.getItem(position);
					// if already selected, remove from selection
					if (selectedContactList.contains(selectedContact)) {
						removeContact(selectedContact, InviteFriendFamilyActivity.this);
					} else if(selectedContact != null &&
							(selectedContact.inviteType == 3 || selectedContact.contactEmails.size() > 1)) {
						dialog = new RalnonexInviteDialog(InviteFriendFamilyActivity.this, selectedContact);
						dialog.show();
					} else if(selectedContact != null && selectedContact.inviteType == 1) {
						//facebook only contact
						if(!selectedContactList.contains(selectedContact.contactName)) {
							addSelectedName(selectedContact, InviteFriendFamilyActivity.this, TYPE_VIA_FACEBOOK);

							selectedFacebookMap.put(selectedContact.contactId, selectedContact.contactName);
							selectedContactList.add(selectedContact);
						}
					} else { //else if only has one email
						if (selectedContact != null && !selectedContactList.contains(selectedContact)) {
							addSelectedName(selectedContact, InviteFriendFamilyActivity.this, TYPE_VIA_EMAIL);

							selectedEmailMap.put(selectedContact.contactEmails.firstElement(), selectedContact.contactName);
							selectedContactList.add(selectedContact);
						}
					}
				} catch(Exception ignored) {}
			}
		});

		listView.setFastScrollEnabled(true);
		listView.setTextFilterEnabled(true);
	}

	private void setUpSendButton() {
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "send button pressed.");
				RalnonexFlurry.logInviteActivityEvent("send_button_pressed");
				if (selectedEmailMap.isEmpty() && selectedFacebookMap.isEmpty()) {
					String msg = getResources().getString(R.string.pls_select_contact);
					Toast.makeText(InviteFriendFamilyActivity.this, msg, Toast.LENGTH_LONG).show();
				} else if(!selectedFacebookMap.isEmpty()) {
					// Joins the selected Facebook ids with commas, for example "123,456", for the
					// request dialog's "to" field.
					String facebookIds = "";
					for(String name : selectedFacebookMap.keySet()) {
						if(facebookIds.trim().length() == 0) {
							facebookIds = name;
						} else {
							facebookIds += "," + name;
						}
					}

					session = Session.getActiveSession();
					if(session != null) {
						Log.i(TAG, "current session is: " + session.toString());
					}
					Bundle params = new Bundle();
					params.putString("message", getResources().getString(R.string.facebook_invite_msg));
					params.putString("to", facebookIds);

					WebDialog requestDialog =
							new WebDialog.RequestsDialogBuilder(InviteFriendFamilyActivity.this,
									session,
									params)
									.setOnCompleteListener(new WebDialog.OnCompleteListener() {

										@Override
										public void onComplete(Bundle values,
												FacebookException error) {
											if(error != null) {
												Log.e(TAG, error.toString());
												error.printStackTrace();
											}
											if (values != null && values.getString("request") != null) {
												Log.i("request sent ", values.toString());
												//send email and facebook ids of the selected contacts to the server
												HashSet<String> allContacts = new HashSet<String>(selectedEmailMap.keySet());
												allContacts.addAll(selectedFacebookMap.keySet());
												JSONArray contactsToAdd = new JSONArray(allContacts);
												// InviteTask reads both selection maps in the
												// background to resolve names. They must stay filled
												// until its onPostExecute calls reset().
												new InviteTask(InviteFriendFamilyActivity.this, contactsToAdd).execute();

												//move the contacts to the contact db
												for(String name : selectedFacebookMap.values()) {
													if(nameContactMap.get(name) == null) {
														Log.e(TAG, name + " not found in nameContactMap");
														continue;
													}
													nameContactMap.get(name).contactState = 2;
													boolean success = addNewContact(nameContactMap.get(name));
													Log.i(TAG, "adding " + name + "to contact DB not successful? " + success);
												}
											} else {
												Log.i(TAG, "facebook request canceled");
											}
										}
									})
									.build();
					requestDialog.show();
				} else {
					InviteTask task = new InviteTask(InviteFriendFamilyActivity.this, new JSONArray(selectedEmailMap.keySet()));
					task.execute();
				}
			}
		});
	}

	private void setupAutoContactTextField() {
		autoContactText = (EditText) findViewById(R.id.auto_contact_edit);

		autoContactText.clearFocus();
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(autoContactText.getWindowToken(), 0);

		autoContactText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d("adapter", "after text change:" + s.toString());
				try {
					adapter.getFilter().filter(s.toString());
				} catch (Exception e) {
					Log.e(TAG, "error filtering string");
				}
			}
		});

		// adapter is null until the first invalidateListView, so the filter calls are guarded by
		// catches.
		try{
			String text = autoContactText.getText().toString();
			if(autoContactText != null && text != null && text.trim().length() > 0) {
				adapter.getFilter().filter(text);
			}
		} catch (Exception e) {
			Log.e(TAG, "error filtering string");
		}
	}

    // Make sure nameContactMap status synchronized with contact db
    private void updateContactsStateFromDB() {
    	// Iterates over a copy because entries are removed and re-put inside the loop. Matching
    	// uses RalnonexContact.equals against the DB rows. Contacts whose DB state is 3 are dropped
    	// from the map.
    	ArrayList<RalnonexContact> nameContactMapContacts = new ArrayList<RalnonexContact>(nameContactMap.values());
    	ArrayList<RalnonexContact> sqlContacts = contactsDbInterface.getAll();
    	for(RalnonexContact contact : nameContactMapContacts) {
    		int i = sqlContacts.indexOf(contact);
    		if(i >= 0) {//invited
    			Log.i(TAG, "update status for " + contact.contactName);
    			//update contact's state
    			contact.contactState = sqlContacts.get(i).contactState;
    			//remove and update the contact entry
    			nameContactMap.remove(contact.contactName);
    			if(contact.contactState != 3)//don't put back removed contacts
    			nameContactMap.put(contact.contactName, contact);
    		}
    	}
    }

	public class InviteTask extends AsyncTask<String, Void, UpdateServerTask.ServerResponse> {
		private Activity activity;
		private JSONArray contacts;

		public InviteTask(Activity activity, JSONArray contacts) {
			this.activity = activity;
			this.contacts = contacts;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			RalnonexUtils.startRefreshingAnimation(activity, R.id.invite_refresh);
		}

		@Override
		protected UpdateServerTask.ServerResponse doInBackground(String... params) {
			if(!RalnonexUtils.isNetworkAvailable(activity)) {
				return UpdateServerTask.ServerResponse.NETWORK_ERROR;
			}

			//invite and also add them to database, if success set state to waiting
			UpdateServerTask.ServerResponse response = inviteContact(contacts, activity);
			Log.i(TAG, "invite response: " + response);
			if(response == UpdateServerTask.ServerResponse.OK) {
				// Each id is resolved to a name through the email map first, then the Facebook
				// map. Only ids containing "@" are stored in the DB here, because Facebook ids are
				// stored by the request dialog callback. The first missing name or failed insert
				// returns ERROR and skips the remaining ids.
				for(int i = 0; i < contacts.length(); i++) {
					String newContactToAdd = "";
					try {
						newContactToAdd = (String) contacts.get(i);
					} catch (Exception ignored) {}
					String contactName = selectedEmailMap.get(newContactToAdd);
					if(contactName == null) {
						contactName = selectedFacebookMap.get(newContactToAdd);
					}
					if(contactName == null) {
						Log.e(TAG, "new contact to add " + contactName + "doesn't exist in selected list");
						return UpdateServerTask.ServerResponse.ERROR;
					}
					RalnonexContact contactToAdd = nameContactMap.get(contactName);
					if(newContactToAdd.contains("@")) {
						contactToAdd.contactState = 2;
						boolean success = addNewContact(contactToAdd);

						if(!success) {
							// Puts the state back to 1 so the in-memory contact does not show as
							// invited when the DB insert failed.
							contactToAdd.contactState = 1;
							try{ nameContactMap.put(contactName, contactToAdd); } catch (Exception ignored){}
							Log.i(TAG, "fail to add contact to DB");
							return UpdateServerTask.ServerResponse.ERROR;
						}
					}
				}
			}
			return response;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			Log.i(TAG, "invite task on cancel");
			RalnonexUtils.stopRefreshingAnimation(activity, R.id.invite_refresh);
		}

		@Override
		protected void onPostExecute(UpdateServerTask.ServerResponse response) {
			super.onPostExecute(response);

			RalnonexUtils.stopRefreshingAnimation(activity, R.id.invite_refresh);
			if (response == UpdateServerTask.ServerResponse.OK) {
				RalnonexFlurry.logInviteTaskEvent("invite_new_users_succeeded", contacts.length(), null);
				reset();
				Toast.makeText(activity, activity.getString(R.string.invitation_sent), Toast.LENGTH_LONG).show();
				invalidateListView();
			} else if (response == UpdateServerTask.ServerResponse.TOKEN_INVALID) {
				RalnonexFlurry.logInviteTaskEvent("invite_new_users_failed", contacts.length(), "token_invalid");
				finish();
				Toast.makeText(activity, activity.getString(R.string.session_invalid), Toast.LENGTH_LONG).show();
			} else if(response == UpdateServerTask.ServerResponse.NETWORK_ERROR){
				RalnonexFlurry.logInviteTaskEvent("invite_new_users_failed", contacts.length(), "network_error");
				Toast.makeText(activity, activity.getString(R.string.toast_network_error_msg), Toast.LENGTH_LONG).show();
			} else {
				RalnonexFlurry.logInviteTaskEvent("invite_new_users_failed", contacts.length(), "unknown");
				String alert = getResources().getString(R.string.invite_fail) + " ";
				alert += getResources().getString(R.string.please_try_again);
				Toast.makeText(activity, alert, Toast.LENGTH_LONG).show();
			}
		}
	}

	public void getRalnonexUserFromContactList() throws ConcurrentModificationException {
		// Maps every id and email to its contact so the ids the server returns can be matched
		// back. An email equal to contactId would only overwrite the same entry, so it is skipped.
		HashMap<String, RalnonexContact> allContacts = new HashMap<String, RalnonexContact>();
		for(RalnonexContact contact : nameContactMap.values()) {
			allContacts.put(contact.contactId, contact);
			for(String email : contact.contactEmails) {
				if(!email.equals(contact.contactId)) //duplicated with contact's id
					allContacts.put(email, contact);
			}
		} 
		JSONArray emails = new JSONArray(allContacts.keySet());

		JSONObject postData = new JSONObject();
		try {
			postData.put("contacts", emails);
			postData.put("user_id", app.getUserId_2());
			String imie = ServerUpdaterUtil.getUserIMEI(InviteFriendFamilyActivity.this);
			postData.put("imei", imie);

			HttpResponse response = AppServer.executeGZippedPostRequest(postData.toString(), CONTACT_LIST_URL, app, true);

			String responseStr = AppServer.getStringResponseData(response);
			// The body is parsed before the status is checked. A response without a JSON "data"
			// object therefore ends in the catch for every status.
			JSONTokener jparser = new JSONTokener(responseStr);
			JSONObject jobject = (JSONObject) jparser.nextValue();
			JSONObject rData = jobject.getJSONObject("data");
			if(response.getStatusLine().getStatusCode() == 200) {
				Log.i(TAG, "send contact list to server successfully!");
				RalnonexFlurry.logFindingExistingUsersEvent("succeeded", null);
				JSONArray existingUsers = rData.getJSONArray("tkn_contacts");
				int numExistUsers = existingUsers.length();
				Log.i(TAG, "existing users size: " + numExistUsers);
				for(int i = 0; i < numExistUsers; i++) {
					String id = (String) existingUsers.get(i);
					RalnonexContact contact = allContacts.get(id);
					if(contact != null) {
						AccountContactPair pair = new AccountContactPair(id, contact);
						// AccountContactPair.equals compares both the account and the contact. The
						// same contact can therefore appear once per matching id.
						if(!addList.contains(pair)) { //if not already added
							addList.add(pair);
						}
						Log.i(TAG, "existing user: " + contact.contactName + " " + id);
					}
				}
			} else if(response.getStatusLine().getStatusCode() == 403) {
				String token = rData.getString("token");
				if(token == null || token.equals("invalid")) {
					RalnonexFlurry.logFindingExistingUsersEvent("failed", "token_invalid");
					Log.i(TAG, "contactlist request token invalid - ignore");
				} else {
					//update token
					app.saveRalnonexToken(token);

					Log.i(TAG, "contactlist request token invalid - resending");
					//resend the list again
					response = AppServer.executeGZippedPostRequest(postData.toString(), CONTACT_LIST_URL, app, true);
					if(response.getStatusLine().getStatusCode() == 200) {
						Log.i(TAG, "resend contact list to server successfully!");
						responseStr = AppServer.getStringResponseData(response);
						jparser = new JSONTokener(responseStr);
						jobject = (JSONObject) jparser.nextValue();
						rData = jobject.getJSONObject("data");
						JSONArray existingUsers = rData.getJSONArray("tkn_contacts");
						int numExistUsers = existingUsers.length();
						Log.i(TAG, "existing users size: " + numExistUsers);
						for(int i = 0; i < numExistUsers; i++) {
							String id = (String) existingUsers.get(i);
							RalnonexContact contact = allContacts.get(id);
							if(contact != null) {
								AccountContactPair pair = new AccountContactPair(id, contact);
								if(!addList.contains(pair)) { //if not already added
									addList.add(pair);
								}
								Log.i(TAG, "existing user: " + contact.contactName + " " + id);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "error at fetching existing user from server");
			RalnonexFlurry.logFindingExistingUsersEvent("finding_existing_users_failed", "unknown");
		}
	}

	public void invalidateListView() {
		try {
			updateContactsStateFromDB();

			// Refreshes states from the DB before building the lists, so contacts already invited
			// or removed are shown correctly.
			ArrayList<RalnonexContact> inviteList = new ArrayList<RalnonexContact>(nameContactMap.values());
			Log.i(TAG, "addList size: " + addList.size() + "  inviteList size: " + inviteList.size());
			// With no contacts the current adapter is kept. The separator is hidden only when
			// there are also no existing users to show.
			if (inviteList.isEmpty()) {
				if(addList.isEmpty()) { //no friends , no need to display any separater
					floatingSeparator.setVisibility(View.INVISIBLE);
				}
				return;
			}

			// Existing users are removed from the invite section so each contact appears in only
			// one section.
			if (!addList.isEmpty()) {
				Collections.sort(addList);
				for (AccountContactPair pair : addList) {
					inviteList.remove(pair.contact);
				}
			}
			Collections.sort(inviteList);

	    	ArrayList<RalnonexContact> addListContacts = new ArrayList<RalnonexContact>();
	    	for(int i = 0; i < addList.size(); i++) {
	    		// Each entry is a new object carrying the matched account as its id. The shared
	    		// contact in nameContactMap keeps its own contactId.
	    		RalnonexContact newContact = new RalnonexContact(addList.get(i).contact);
	    		newContact.contactId = addList.get(i).account;
	    		addListContacts.add(newContact);
	    	}

	    	for(RalnonexContact contact : addListContacts) {
	    		Log.i(TAG, "id: " + contact.contactId + " name: " + contact.contactName);
	    	}

		// set up invite list
		adapter = new InviteFriendsFamilyArrayAdapter(this, addListContacts, inviteList);
		// The adapter is replaced on every refresh, so any text already typed is applied again to
		// the new filter.
		listView.setAdapter(adapter);

		if (autoContactText != null) {
			String text = autoContactText.getText().toString();
			if(text != null && text.trim().length() > 0) {
				adapter.getFilter().filter(text);
			}
		}
		} catch (ConcurrentModificationException concurrent) {
			Log.e(TAG, "concurrentModificationException invalidate");
		} catch (Exception e) {
			Log.e(TAG, "Exception invalidate");
		}

		RalnonexUtils.stopRefreshingAnimation(this, R.id.invite_refresh);
	}

	public class LoadFacebookContactTask extends AsyncTask<Void, Void, Void> {
		final ArrayList<RalnonexContact> contactsToUpdate = new ArrayList<RalnonexContact>();
		final ArrayList<String> facebookIds = new ArrayList<String>();

		@Override
		protected Void doInBackground(Void... params) {
			// An existing cached token is opened without UI. Otherwise openActiveSession is called
			// with allowLoginUI false, so this background task never shows a login screen.
			if(session == null) {
				session = Session.getActiveSession();
				if(session == null) {
					Log.i(TAG, "loading facebook contacts session is null.");
					session = new Session(InviteFriendFamilyActivity.this);
					Session.setActiveSession(session);
				}
			}

			if(session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(InviteFriendFamilyActivity.this);
			} else {
				session = Session.openActiveSession(InviteFriendFamilyActivity.this, false);
			}
			if(session != null) {
				Log.i(TAG, "load facebook contacts session: " + session.toString());
			}
			if(session != null && session.isOpened()) {
				Log.i(TAG, "load facebook contacts session alright!");
			}

			Bundle requestParams = new Bundle();
			requestParams.putString("fields", "name,picture");
			Request request = new Request(session, "me/friends", requestParams, null, new Request.Callback() {

				@Override
				public void onCompleted(Response response) {
					Log.i(TAG, "facebook friend request complete");

					processLoadingFacebookContactsResponse(response);
				}
			});

			// Blocks this background thread until the friends request finishes.
			Request.executeAndWait(request);
			return null;
		}

		private void processLoadingFacebookContactsResponse(Response response) {
			try {
				Log.i(TAG, "load facebook contact response: " + response.toString());
				FacebookRequestError requestError = response.getError();
				// An OAuthException means the app's access was revoked. The user is offered a
				// relogin once, and cancel() sends the task to onCancelled instead of
				// onPostExecute.
				if(requestError != null && requestError.getErrorType().equals("OAuthException")) {
					//ask user to relogin or remove all facebook contacts
					Log.i(TAG, "user removed Callwise in facebook app center");
					if(!hasUserReloggedInWithFacebook) {
						reLogin();
					}
					this.cancel(true);
					return;
				}
				JSONObject jsonObj = response.getGraphObject().getInnerJSONObject();
				JSONArray facebookFriends = jsonObj.getJSONArray("data");
				int size = facebookFriends.length();
				Log.i(TAG, "facebook friend size " + size);
				for(int i = 0; i < size; i++) {
					JSONObject friend = (JSONObject) facebookFriends.get(i);
					String jsonStr = friend.toString();
					String url = jsonStr.split("\"url\":\"")[1].split("\"")[0];
					url = url.replace("\\", "");
					String id = friend.getString("id");
					String name = friend.getString("name");
					RalnonexContact newContact = new RalnonexContact(id, name, url);
					if(contactType.equals("type_family")) {
						newContact.contactType = 2;
					} else if(contactType.equals("type_friends")) {
						newContact.contactType = 1;
					}

					if(!contactsInRelationship.contains(newContact)) {
						// Contacts are matched by display name. A friend whose name already
						// belongs to an email-only contact (inviteType 2) is not added again.
						// Instead the contact and its Facebook id go into the two lists at the
						// same index, and onPostExecute relies on that pairing.
						RalnonexContact oldContact = nameContactMap.get(name);
						try{
							if (oldContact == null) {
								nameContactMap.put(name, newContact);
							} else {
								if(oldContact.inviteType == 2) { //could already be invited via email
									contactsToUpdate.add(oldContact);
									facebookIds.add(id);
								}
							}
						} catch(ConcurrentModificationException concurrent) {
							Log.e(TAG, "cuncurrentModificationException loading fb contacts");
						}
					}
				}
				// Some friends may already be users, so the server lookup is repeated. The file
				// cache, created only for Facebook users, is then rewritten.
				Log.i(TAG, "loading facebook contact finished");
				//update the user list from server since some facebook contacts may already be users
				try {
					getRalnonexUserFromContactList();
				} catch (ConcurrentModificationException ignored){}
				Log.i(TAG, "separate Callwise user after loading facebook user");
				//update file cache
				fileCache.putNameContactMap(nameContactMap);
				Log.i(TAG, "update file cache after loading facebook user");
			} catch (Exception e) {
				Log.e(TAG, "exception during loading facebook contact");
			}
		}

		private void reLogin() {
			// Dialogs must be built on the UI thread, and this is called from the request
			// callback.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final RalnonexDialog dialog = new RalnonexDialog(InviteFriendFamilyActivity.this);
					dialog.setContentView(R.layout.relogin_facebook_dialog_layout);

					Button yesButton = (Button) dialog.findViewById(R.id.button_facebook_relogin_yes);
					Button noButton = (Button) dialog.findViewById(R.id.button_facebook_relogin_no);

					if(yesButton != null) {
						yesButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// While false, onResume does not restart the loading tasks. onStop
								// sets it back to true.
								InviteFriendFamilyActivity.this.shouldExecuteAsyncTasks = false;
								dialog.dismiss();
								Activity activity = InviteFriendFamilyActivity.this;
								InviteFriendFamilyActivity.this.session = Session.getActiveSession();
								if (InviteFriendFamilyActivity.this.session == null) {
									InviteFriendFamilyActivity.this.session = new Session(activity);
								}
								Session.setActiveSession(InviteFriendFamilyActivity.this.session);

								Session.OpenRequest openRequest = new Session.OpenRequest(activity);
								openRequest.setPermissions(Arrays.asList(RalnonexLoginActivity.readPermissions));
								// Asks for the read permissions again. The result comes back
								// through onActivityResult, which hands it to the session.
								if (InviteFriendFamilyActivity.this.session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
									Log.i(TAG, "session open for read");
									InviteFriendFamilyActivity.this.session.openForRead(openRequest);
								} else {
									Log.i(TAG, "session open active session");
									InviteFriendFamilyActivity.this.session = Session.openActiveSession(activity, true, openRequest);
								}
							}
						});
					}

					if(noButton != null) {
						noButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								InviteFriendFamilyActivity.this.shouldExecuteAsyncTasks = false;
								dialog.dismiss();
								removeFacebookContacts();
							}
						});
					}

					if(dialog != null) {
						dialog.show();
					}
				}
			});
		}

		protected void removeFacebookContacts() {
			try{
			//if user chose to remove all facebook contacts
			//go through nameContactMap to find all facebook contacts
			HashMap<String, RalnonexContact> nameContactMapTemp = new HashMap<String, RalnonexContact>(nameContactMap);
			ArrayList<String> allNames = new ArrayList<String>(nameContactMapTemp.keySet());
			for(String s : allNames) {
				RalnonexContact contact2 = nameContactMapTemp.get(s);
				if(contact2.inviteType == 1) {
					//remove
					Log.i(TAG, "remove facebook contact " + s);
					nameContactMapTemp.remove(s);
				} else if (contact2.inviteType == 3) {
					//turn to only invite via email
					Log.i(TAG, "remove facebook contact method " + s);
					contact2.inviteType = 2;
					nameContactMapTemp.put(s, contact2);
				}
			}

			nameContactMap = nameContactMapTemp;
			} catch (Exception e) {Log.e(TAG, "exception removing facebook contacts");}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			RalnonexUtils.stopRefreshingAnimation(InviteFriendFamilyActivity.this, R.id.invite_refresh);
		}

		@Override
		protected void onPostExecute(Void result) {
			RalnonexUtils.stopRefreshingAnimation(InviteFriendFamilyActivity.this, R.id.invite_refresh);
			// This runs on the UI thread after the background pass. A contact found both ways
			// becomes inviteType 3. Unless it is already a known user, its contactId becomes the
			// Facebook id, which is the key selectedFacebookMap and removeContact use for it.
			try{
				//mark hybrid contacts as invitable via both email and facebook
				for(int i = 0; i < contactsToUpdate.size(); i++) {
					RalnonexContact oldContact = contactsToUpdate.get(i);
					oldContact.inviteType = 3;
					if(!addListContainsContact(oldContact)) {
						oldContact.contactId = facebookIds.get(i);//if not an existing user, direct the invitation to facebook
					}
				}
				invalidateListView();
			} catch(Exception ignored){}
		}

		private boolean addListContainsContact(RalnonexContact contact) {
			for(String email : contact.contactEmails) {
				if(addList.contains(new AccountContactPair(email, contact))) {
					return true;
				}
			}
			return false;
		}
	}

	private class LoadCachedContactAndFacebookContactTask extends AsyncTask<Void, Void, Void> {
		HashMap<String, RalnonexContact> loadedContacts = null;

		@Override
		protected void onPreExecute() {
			RalnonexUtils.startRefreshingAnimation(InviteFriendFamilyActivity.this, R.id.invite_refresh);
		}

		@Override
		protected Void doInBackground(Void... params) {
			loadedContacts = fileCache.getNameContactMap();
			if(loadedContacts != null) {
				Log.i(TAG, "got cached contacts from file");
				gotCachedContactsFromFile = true;
			}
			return null;
		}

		@Override	
		protected void onCancelled() {
			super.onCancelled();
			
			RalnonexUtils.stopRefreshingAnimation(InviteFriendFamilyActivity.this, R.id.invite_refresh);
		}

		@Override
		protected void onPostExecute(Void result) {
			try{
				// Cached entries only fill in names the device load has not already provided.
				if(loadedContacts != null) {
					for(String name : loadedContacts.keySet()) {
						if(!nameContactMap.containsKey(name)) {
							Log.i(TAG, "add contact from file cache - " + name);
							nameContactMap.put(name, loadedContacts.get(name));
						}
					}
				}
			} catch (ConcurrentModificationException ignored){}

			// Always chains the Facebook load, cancelling any earlier one so only one runs.
			if(loadFacebookContactTask != null) {
				loadFacebookContactTask.cancel(true);
			}
			loadFacebookContactTask = new LoadFacebookContactTask();
			loadFacebookContactTask.execute();
		}
	}

	private class LoadContactTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Loads device emails first, because the server lookup sends whatever
				// nameContactMap holds at that moment.
				getEmailContacts();
				getRalnonexUserFromContactList();
			} catch (ConcurrentModificationException ignored) {}
			return null;
		}

		@Override	
		protected void onCancelled() {
			super.onCancelled();
			
			RalnonexUtils.stopRefreshingAnimation(InviteFriendFamilyActivity.this, R.id.invite_refresh);
		}

		@Override
		protected void onPostExecute(Void result) {
			inviteArea.setVisibility(View.VISIBLE);
			inviteAreaEmptyCase.setVisibility(View.GONE);
			invalidateListView();

			// fileCache exists only for Facebook users, so the cache and Facebook step is chained
			// only for them.
			if(isFacebookLoggedIn) { //only try to load facebook contacts from cache when user logged in with fb
				Log.i(TAG, "user facebook logged in");
				if(loadCachedContactAndFacebookContactTask != null) {
					loadCachedContactAndFacebookContactTask.cancel(true);
				}
				loadCachedContactAndFacebookContactTask = new LoadCachedContactAndFacebookContactTask();
				loadCachedContactAndFacebookContactTask.execute();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "on activity result " + requestCode + " " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		if(Session.getActiveSession() != null) {
			Log.i(TAG, "has active session");
			session = Session.getActiveSession();
			// Passes the login result to the session so it can finish opening. Friends are
			// reloaded after a 3000 ms delay.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					(new LoadFacebookContactTask()).execute();	
				}
			}, 3000);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.invite_layout);

		mHandler = new Handler();

		// contactType must not be null, because it is compared with equals in several places. It
		// comes from the "type" intent extra.
		contactType = getIntent().getStringExtra("type");

		contactsDbInterface = new FriendFamilyDBInterface(this);

		app = (RalnonexApplication) getApplication();
		contactsInRelationship = app.getFamilyStatistics();
		// getFamilyStatistics may return null, and in that case the friends list is not added.
		if(contactsInRelationship != null) {
			contactsInRelationship.addAll(app.getFriendsStatistics());
		}

		isFacebookLoggedIn = UIDataUpdater.isUserLoggedInWithFacebook(app);
		if(isFacebookLoggedIn) {
			fileCache = new FileCache(this);
		}

		selectedArea = (LinearLayout) findViewById(R.id.select_area);
		sendButton = (TextView) findViewById(R.id.invite_contact_button);
		listView = (ListView) findViewById(R.id.contactsList);
		rows = new ArrayList<LinearLayout>();
		// the selection maps are static: a choice left unsent on an earlier visit is dropped
		reset();
		floatingSeparator = (TextView) findViewById(R.id.floating_list_separator);
		inviteArea = (LinearLayout) findViewById(R.id.invite_area);
		inviteAreaEmptyCase = (RelativeLayout) findViewById(R.id.invite_page_empty_case);

		final int width = getWindowManager().getDefaultDisplay().getWidth();
		// Chip rows are measured against the full display width in pixels.
		selectAreaWidth = width;
		Log.i("select area width", selectAreaWidth + " pixels");

		setUpSendButton();

		setUpListView();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns to MainActivity with CLEAR_TOP, which closes this activity when
			// MainActivity is below it in the task. Returning false skips the default back
			// handling.
			Intent backToMain = new Intent(this, MainActivity.class);
			backToMain.putExtra("no_splash", true);
			backToMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //pop all activities on stack
			startActivity(backToMain);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		RalnonexFlurry.onStartSession(this);
    	RalnonexFlurry.logInviteActivityEvent("entered");
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.i(TAG, "on stop");
		shouldExecuteAsyncTasks = true;
		RalnonexFlurry.onEndSession(this);
		RalnonexUtils.stopRefreshingAnimation(this, R.id.invite_refresh);

		// cancel(true) makes each running task end in onCancelled, which also stops the refresh
		// animation.
		if(loadContactTask != null) {
			Log.i(TAG, "stopped loadContactTask? " + loadContactTask.cancel(true));
		}

		if(loadCachedContactAndFacebookContactTask != null) {
			Log.i(TAG, "stopped loadCachedContactAndFacebookContactTask? " + loadCachedContactAndFacebookContactTask.cancel(true));
		}

		if(loadFacebookContactTask != null) {
			Log.i(TAG, "stopped loadFacebookContactTask? " + loadFacebookContactTask.cancel(true));
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if(shouldExecuteAsyncTasks) {
				// The contacts are reloaded on every resume, and a still-running earlier load is
				// cancelled first.
				if(loadContactTask != null) {
					loadContactTask.cancel(true);
				}
				loadContactTask = new LoadContactTask();
				loadContactTask.execute();

			setupAutoContactTextField();
		} else {
			Log.i(TAG, "async task is locked");
		}
	}

	public static Runnable updateFloatingSeparatorRunnable = new Runnable()  {
		@Override
		public void run() {
			// The point (5,5) picks the item at the top of the list. Positions at or after the
			// adapter's separator index belong to the invite section.
			int indexAtTop = listView.pointToPosition(5, 5);
			if(indexAtTop != ListView.INVALID_POSITION) {
				if(indexAtTop >= adapter.getInviteSeparatorIndex()) {
					floatingSeparator.setText(listView.getResources().getString(R.string.invite_more_friends_to_ralnonex));
				} else {
					floatingSeparator.setText(listView.getResources().getString(R.string.ralnonex_user));
				}
			}
		}
	};
}
