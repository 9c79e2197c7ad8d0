/*
 * Background job that sends pending profile changes to the app server: the user name, the gender
 * and the C2DM registration ID. doInBackground checks for a network, then runs each update whose
 * pending flag is set on the application object and clears that flag when the update succeeds. At
 * the end it sets the upload-pending flag if any attempted update failed. The name and gender
 * updates share updateNameOrGender, which on a 403 either logs the user out or saves a refreshed
 * token and retries once.
 */
package com.ralnonex.Server;

import android.app.Activity;
import android.os.AsyncTask;

import com.ralnonex.RalnonexApplication;
import com.ralnonex.login.RalnonexLoginActivity;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;
import com.ralnonex.utils.RalnonexUtils;

import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateServerTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = UpdateServerTask.class.getSimpleName();
	/**
	 * Supplies the user data and tokens, and holds the pending-task flags that this task reads and
	 * clears.
	 */
	private RalnonexApplication app;
    /**
     * Serves as the Context for the network check and for the device ID lookup.
     */
    private Activity activity;
	
	public UpdateServerTask(Activity activity, RalnonexApplication app) {
		this.activity = activity;
		this.app = app;
	}
	
	/**
	 * Posts user_id and reg_id and returns true only for status 200; the body is read just for
	 * logging, and any exception gives false.
	 */
	private boolean updateC2DM() {
		boolean isOk = false;
		try {
			Log.d(TAG, "updateC2DMTask");
			JSONObject data = new JSONObject();
			data.put("user_id", app.getUserId_2());
			data.put("reg_id", app.getC2DMRegId());
			Log.d(TAG, "post data: " + data.toString());
			HttpResponse response = AppServer.executePostRequest(data, "https://appserver.service.example/c2dm_reg.php", app, false);
			int statusCode = AppServer.getResponseCode(response);
			Log.d(TAG, "response: " + statusCode);
			String responseBody = AppServer.getStringResponseData(response);
			Log.d(TAG, "response body: " + responseBody);
			isOk = (statusCode == 200);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
		return isOk;
	}
	
	/**
	 * Sends user_id, imei and either the name or the gender ("she" or "he") to the matching
	 * endpoint. Status 200 gives OK, while any status other than 200 or 403, and any exception,
	 * ends as ERROR.
	 */
	private ServerResponse updateNameOrGender(boolean isName) {
		try {
			Log.d(TAG, "updateNameOrGenderTask " + isName);
			JSONObject data = new JSONObject();
			data.put("user_id", app.getUserId_2());
			if (isName) {
				data.put("name", app.getUserName());
			} else {
				if (app.isGenderShe()) {
					data.put("gender", "she");
				} else {
					data.put("gender", "he");					
				}
			}
			data.put("imei", ServerUpdaterUtil.getUserIMEI(activity));
			Log.d(TAG, "post data: " + data.toString());
			String url = isName ? "https://appserver.service.example/updatename.php" : "https://appserver.service.example/updategender.php";
			HttpResponse response = AppServer.executePostRequest(data, url, app, true);
			String responseBody = AppServer.getStringResponseData(response);
			int statusCode = response.getStatusLine().getStatusCode();
			
			if (statusCode == 200) {
				RalnonexFlurry.logUpdateServerTaskEvent("update_user_name_gender_succeeded", null);
				return ServerResponse.OK;
			} else if (statusCode == 403) {
				// A 403 body is read as a JSON object whose data.token is either "invalid" or a
				// replacement token; a body of any other shape throws and ends as ERROR.
				JSONTokener jsonTokener = new JSONTokener(responseBody);
				JSONObject jso = (JSONObject) jsonTokener.nextValue();
				String newToken = jso.getJSONObject("data").getString("token");

				if ( (newToken == null) || newToken.equals("invalid") ) {
					RalnonexFlurry.logUpdateServerTaskEvent("update_user_name_gender_failed", "token_invalid");
					Log.i(TAG, "update user name/gender token invalid");
					RalnonexLoginActivity.logoutLocally();
					return ServerResponse.TOKEN_INVALID;
				}
				
				RalnonexFlurry.logUpdateServerTaskEvent("update_user_name_gender_token_expired", null);				
				Log.i(TAG, "update user name/gender got new token");
				// The new token is saved before the single retry, which resends the same data
				// object; the retry's status is final, and a second 403 is not handled again.
				app.saveRalnonexToken(newToken);
				// now we'll try to send pre-uploaded data (what was prepared already for the server) again
				
				int newStatusCode = AppServer.getResponseCode(AppServer.executePostRequest(data, url, app, true));
				if (newStatusCode != 200) {
					return ServerResponse.ERROR;
				} else {
					Log.d(TAG, "update name/gender new response ok");
					return ServerResponse.OK;
				}
			}			
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
		return ServerResponse.ERROR;		
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Without a network the task returns at once and leaves every pending flag, including the
		// upload flag, unchanged.
		if (!RalnonexUtils.isNetworkAvailable(activity)) {
			return null;
		}
		Log.d(TAG, UpdateServerTask.class.getSimpleName());
		
		// Stays true when no update is attempted, so a run with nothing pending clears the upload
		// flag.
		boolean allOk = true;

		//update user name to the server
		if (app.getHasUpdateNameTask() && app.getUserName().length() > 0) {
			// Reached only with a non-empty name; an empty name skips this block, which leaves the
			// name flag set without counting as a failure.
			boolean nameOk = (updateNameOrGender(true) == ServerResponse.OK); 
			Log.d(TAG, "update name finished? " + nameOk);
			allOk &= nameOk;
			if (nameOk) {
				app.setHasUpdateNameTask(false);
			}
		}
		
		//update user gender to the server
		if (app.getHasUpdateGenderTask()) {
			boolean genderOk = (updateNameOrGender(false) == ServerResponse.OK);
			Log.d(TAG, "update gender finished? " + genderOk);
			allOk &= genderOk;
			if (genderOk) {
				app.setHasUpdateGenderTask(false);
			}
		}
		
		//register the C2DM id on the server
		if (app.getHasUpdateC2DMTask() && app.getC2DMRegId().length() > 0) {
			// Runs only with a non-empty registration ID; like the other updates, it is attempted
			// even when an earlier update in this run failed.
			boolean c2dmOk = updateC2DM();
			Log.d(TAG, "update c2dm finished? " + c2dmOk);
			if (c2dmOk) {
				app.setHasUpdateC2DMTask(false);
			}
			allOk &= c2dmOk;
		}
		
		// The upload flag reflects only the updates attempted in this run.
		app.setHasUploadTask(!allOk);
		return null;
	}

    /**
     * Result codes of updateNameOrGender; doInBackground treats every value other than OK as a
     * failure.
     */
    public enum ServerResponse {
				  OK,
				  TOKEN_INVALID,
				  NETWORK_ERROR,
				  ERROR
	}
}
