/*
 * Sends an accept or ignore answer to a contact invitation in the background, then updates local
 * contacts and the screen. onPreExecute shows a progress dialog, and doInBackground posts the user
 * id, friend email and IMEI to an endpoint named by type. processServerResponse then applies the
 * reply to the application's contact lists. onPostExecute dismisses the dialog, starts a
 * statistics download, shows one toast per outcome and runs the refresh callback only on success.
 * The isIgnore flag carries the accept outcome from the background step to the UI step.
 */
package com.ralnonex.Server;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralnonex.R;
import com.ralnonex.Server.UpdateServerTask.ServerResponse;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.invite.RalnonexContact;
import com.ralnonex.login.RalnonexLoginActivity;
import com.ralnonex.ui.RalnonexDialog;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;
import com.ralnonex.utils.RalnonexUtils;

import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.net.HttpURLConnection;

public class AcceptRejectInvitationTask extends AsyncTask<Void, Void, ServerResponse>
{
	public static final int NETWORK_NOT_AVAILABLE = 0;
	public static final int RESPONSE_ERROR = 500;
	public static final int TOKEN_INVALID = -1;

	private final static String TAG = AcceptRejectInvitationTask.class.getSimpleName();

	/**
	 * Stays true unless an accept reply is processed; onPostExecute reads it to choose between the
	 * accepted and ignored toasts.
	 */
	private  boolean isIgnore = true;

	private Activity activity;
	private RalnonexApplication app;
	private String email;
	private String type;
	private String relationship;
	private Runnable refreshViewTask;
	/**
	 * Created in onPreExecute, so the task must be started through execute for the dismiss in
	 * onPostExecute to find it.
	 */
	RalnonexDialog dialog;

	public AcceptRejectInvitationTask(Activity pActivity,RalnonexApplication pApp, String pEmail, String pType, String pRef, Runnable pRefreshViewTask) {
		activity = pActivity;
		app = pApp;
		email = pEmail;
		type = pType;
		relationship = pRef;
		refreshViewTask = pRefreshViewTask;
		Log.d(TAG, email+","+type+","+relationship);
	}

	/**
	 * Any type other than "accept" counts as ignoring: the pending request is removed and no
	 * contact is added. Relationship "type_family" selects the family list and contact type 2; any
	 * other value selects the friend list and type 1.
	 */
	private void processServerResponse(final HttpResponse response)throws Exception {
		if (type.equals("accept")) {
			isIgnore = false;
			String responseBody = AppServer.getStringResponseData(response);
			Log.d(TAG, "response body: " + responseBody);
			JSONObject json = (JSONObject) new JSONTokener(responseBody).nextValue();

			JSONObject data = json.getJSONObject("data");
			RalnonexContact contact = new RalnonexContact();
			contact.contactName = data.getString("name");
			contact.addEmail(email);
			if (relationship.equals("type_family")) {
				Log.d(TAG, "add to family"+ contact.contactName);
				contact.contactType = 2;
				app.deleteFamilyRequest(email);
			} else {
				Log.d(TAG, "add to friend"+ contact.contactName);
				contact.contactType = 1;
				app.deleteFriendRequest(email);
			}
			contact.contactState = 3;
			contact.contactTalkTime = data.getInt("total_talk_time");
			// Exposure is red time over talk time, so 30 red of 120 total gives 0.25; it is
			// skipped when talk time is 0 to avoid dividing by zero.
			if (contact.contactTalkTime > 0) {
				contact.contactExposure =  ((float) data.getInt("total_red_time")) / ((float) contact.contactTalkTime);
			}		
			app.addRalnonexContact(contact);					
		} else {
			if (relationship.equals("type_family")) {
				app.deleteFamilyRequest(email);
			} else {
				app.deleteFriendRequest(email);
			}			
		}
	}

	@Override
	protected ServerResponse doInBackground(Void... params) {
		// Checked first so no request is attempted while offline.
		if (!RalnonexUtils.isNetworkAvailable(activity)){
			Log.d(TAG, "Network not available for Accept/Reject");
			return ServerResponse.NETWORK_ERROR;
		}

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", app.getUserId_2());
			jsonObject.put("friend", email);

			String imei = ServerUpdaterUtil.getUserIMEI(activity);
			jsonObject.put("imei", imei);

			String url = "https://appserver.example/" + type + ".php";

			HttpResponse response = AppServer.executePostRequest(jsonObject, url, app, true);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpURLConnection.HTTP_OK) {
				processServerResponse(response);
				return  ServerResponse.OK;
			} else if(statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
				String responseBody = AppServer.getStringResponseData(response);
				Log.d(TAG, "response body: " + responseBody);
				JSONObject json = (JSONObject) new JSONTokener(responseBody).nextValue();
				JSONObject data = json.getJSONObject("data");
				String token = data.getString("token");
				// A 403 carries a replacement token: "invalid" logs the user out locally, and any
				// other value is saved and the same request is retried once. If the token key is
				// absent, getString throws and the result is ERROR.
				if (token == null || token.equals("invalid")) {
					RalnonexLoginActivity.logoutLocally();

					return ServerResponse.TOKEN_INVALID;

				} else {
					RalnonexFlurry.logAcceptRejectTaskEvent(type + "_contact_token_expired",null);
					app.saveRalnonexToken(token);
					response = AppServer.executePostRequest(jsonObject, url, app, true);
					// A failed retry falls through to ERROR; there is no second retry.
					if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
						processServerResponse(response);
						return ServerResponse.OK;
					}
				}
			}
		} catch(Exception e) {
			// Failures in posting, parsing or processServerResponse all end as ERROR, even after a
			// 200 reply.
			Log.e(TAG, "exception msg: " + e.getLocalizedMessage());
		}

		return ServerResponse.ERROR;

	}

	@Override
	protected void onPostExecute(ServerResponse result) {

		//Refresh contact statistics
		DownloadStatisticsTask downloadTask = new DownloadStatisticsTask(activity, app, refreshViewTask);
		// Starts for every result, including failures.
		downloadTask.execute();

		super.onPostExecute(result);

		dialog.dismiss();

		if (result == ServerResponse.NETWORK_ERROR) {
			RalnonexFlurry.logAcceptRejectTaskEvent(type + "_contact_failed","network_error");
			Toast.makeText(activity, activity.getString(R.string.toast_network_error_msg), Toast.LENGTH_SHORT).show();

		} else if (result == ServerResponse.TOKEN_INVALID ){
			RalnonexFlurry.logAcceptRejectTaskEvent(type + "_contact_failed","token_valid");
			Toast.makeText(activity, activity.getString(R.string.session_invalid), Toast.LENGTH_LONG).show();
		} else if (result == ServerResponse.ERROR) {
			RalnonexFlurry.logAcceptRejectTaskEvent(type + "_contact_failed","unknown");
			Toast.makeText(activity, activity.getString(R.string.setting_change_subscribe_fail_toast), Toast.LENGTH_LONG).show();

		} else {
			if (isIgnore) {
				RalnonexFlurry.logAcceptRejectTaskEvent(type + "_contact_succeeded",null);
				Toast.makeText(app, activity.getString(R.string.toast_request_ignored), Toast.LENGTH_LONG).show();

			} else {
				RalnonexFlurry.logAcceptRejectTaskEvent(type + "_contact_succeeded",null);
				Toast.makeText(app, activity.getString(R.string.toast_request_accepted), Toast.LENGTH_LONG).show();

			}
			// onPostExecute already runs on the UI thread, so runOnUiThread runs the callback at
			// once; every failure result returns before this line is reached.
			activity.runOnUiThread(refreshViewTask);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new RalnonexDialog(activity);
		dialog.setContentView(R.layout.progress_bar_layout);
		dialog.show();
	}
}
