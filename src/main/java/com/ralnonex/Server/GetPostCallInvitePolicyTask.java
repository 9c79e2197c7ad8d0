/*
 * Fetches the post-call invite policy for the signed-in user and records it on the shared
 * RalnonexApplication. doInBackground sends a GET request with the user id and IMEI and reads the
 * share_policy string from the JSON reply. It stores the raw string, maps it onto a
 * PostCallInviteActivity.InvitePolicy value, then marks post-call invites active. Without a
 * network it does nothing, and without a user id it sets the policy to Disabled without making a
 * request.
 */
package com.ralnonex.Server;

import android.content.Context;
import android.os.AsyncTask;

import com.ralnonex.Engage.PostCallInviteActivity;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexUtils;

import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetPostCallInvitePolicyTask extends AsyncTask<Void, Void, Void> {
    public static final int RESPONSE_ERROR = 500;
    private Context context;
    private RalnonexApplication app;
    private static final String TAG = GetPostCallInvitePolicyTask.class.getSimpleName();

    public GetPostCallInvitePolicyTask(Context context, RalnonexApplication app) {
        Log.d(TAG, "started");
        this.context = context;
        this.app = app;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!RalnonexUtils.isNetworkAvailable(context)) {
            Log.e(TAG, "Doesn't have internet connection. Do not check invite policy...");
            return null;
        } else {
            try {
                JSONObject postData = new JSONObject();
                String userId = app.getUserId_2();
                // Only null is checked here; an empty id still goes to the server.
                if (userId == null){
                    app.setPostCallInvitePolicy(PostCallInviteActivity.InvitePolicy.Disabled);
                    return null;
                }
                postData.put("user_id", userId);
                String userImei = ServerUpdaterUtil.getUserIMEI(context);
                postData.put("imei", userImei);
                Log.d(TAG, "postData:" + postData.toString());
                String token = app.getRalnonexToken();
                postData.put("token", token);

                // The query string is assembled by hand from the two values in postData.
                // replaceAll then drops every space in the whole URL, so a user id of "a b" is
                // sent as "ab".
                String url = "https://appserver.example/getSharePolicy.php?".concat("user_id=" + postData.getString("user_id")).concat("&imei=" + postData.getString("imei")).replaceAll(" ","");
                Log.d(TAG, "url: " + url);
                HttpResponse response = AppServer.executeGetRequest(url);
                Log.d(TAG, "response : " + response.toString());
                String getPolicyResultString = AppServer.getStringResponseData(response);
                // The reply must be a JSON object; otherwise the cast throws and the exception is
                // only logged, leaving the stored policy, raw string and active flag unchanged.
                JSONTokener jsonTokener = new JSONTokener(getPolicyResultString);
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                Log.d(TAG, "response body: " + getPolicyResultString);
                if(jsonObject != null){
                    // getString throws when share_policy is missing, which skips the mapping and
                    // the active flag.
                    String invitePolicyString = jsonObject.getString("share_policy");
                    Log.d(TAG, "invite policy" + invitePolicyString);
                    app.setPostCallInvitePolicyString(invitePolicyString);
                    // Every comparison is trimmed and case-insensitive.
                    if(invitePolicyString.trim().equalsIgnoreCase("Share_Disabled")){
                        app.setPostCallInvitePolicy(PostCallInviteActivity.InvitePolicy.Disabled);
                    } else if (invitePolicyString.trim().equalsIgnoreCase("Share_Invite_Feedback")) {
                        app.setPostCallInvitePolicy(PostCallInviteActivity.InvitePolicy.InviteFeedback);
                    } else if (invitePolicyString.trim().equalsIgnoreCase("Share_Invite_Alert")) {
                        app.setPostCallInvitePolicy(PostCallInviteActivity.InvitePolicy.InviteAlert);
                    } else if (invitePolicyString.trim().equalsIgnoreCase("Share_Post_Feedback")) {
                        app.setPostCallInvitePolicy(PostCallInviteActivity.InvitePolicy.PostFeedback);
                    } else if (invitePolicyString.trim().equalsIgnoreCase("Share_Post_Alert")) {
                        app.setPostCallInvitePolicy(PostCallInviteActivity.InvitePolicy.PostAlert);
                    } else if (invitePolicyString.trim().equalsIgnoreCase("Share_Invite_Post_Feedback")){
                        app.setPostCallInvitePolicy(PostCallInviteActivity.InvitePolicy.InvitePostFeedback);
                    } else if (invitePolicyString.trim().equalsIgnoreCase("Share_Invite_Post_Alert")) {
                        app.setPostCallInvitePolicy(PostCallInviteActivity.InvitePolicy.InvitePostAlert);
                    } else {
                        Log.e(TAG, "unrecognized policy" + invitePolicyString);
                    }
                    app.setPostInviteActive(true);
                }
            } catch (Exception e) {
                if (e.getLocalizedMessage() != null)
                    Log.e(TAG, e.getLocalizedMessage());
            }
        }

        return null;
    }
}
