/*
 * Sends post-call invitations for a list of email addresses to the server and reports the outcome
 * to analytics. The constructor captures the emails, their count, the button label, the contact
 * assignment and an alert or feedback label, which feed the analytics events. doInBackground posts
 * the user id, IMEI, stored policy string and emails. On a 403 with a fresh token, it saves the
 * token and posts the same data once more.
 */
package com.ralnonex.Server;

import android.content.Context;
import android.os.AsyncTask;

import com.ralnonex.RalnonexApplication;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;
import com.ralnonex.utils.RalnonexUtils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SendPostCallInvitationTask extends AsyncTask<Void, Void, Void> {
    public static final int RESPONSE_ERROR = 500;
    private Context context;
    private ArrayList<String> emails;
    private String policy;
    private RalnonexApplication app;
    private String buttonString;
    private int totalEmails;
    private String contactAssignment;
    private static final String TAG = SendPostCallInvitationTask.class.getSimpleName();

    public SendPostCallInvitationTask(Context context, ArrayList<String> emails, String buttonString, String contactAssignment, boolean policyIsAlert) {
        this.context = context;
        this.emails = emails;
        // emails must be non-null, since its size is read here; this count is what analytics
        // reports.
        totalEmails = emails.size();
        this.buttonString = buttonString;
        this.contactAssignment = contactAssignment;
        // This label goes only to analytics; the policy posted to the server comes from
        // getPostCallInvitePolicyString.
        this.policy = policyIsAlert ? "alert" : "feedback";
        this.app = (RalnonexApplication) context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!RalnonexUtils.isNetworkAvailable(context)) {
            Log.d(TAG, "Network not available, not sending - returning");
            return null;
        }

        try {
            JSONObject postData = new JSONObject();
            postData.put("user_id", app.getUserId_2());
            String userImei = ServerUpdaterUtil.getUserIMEI(context);
            postData.put("imei", userImei);
            // The type is fixed at "friend"; contactAssignment is not posted.
            postData.put("type", "friend");
            postData.put("policy", app.getPostCallInvitePolicyString());
            JSONArray arr = new JSONArray(emails);
            postData.put("contacts", arr);

            Log.d(TAG, "post data:" + postData);
            HttpResponse response = AppServer.executePostRequest(postData,
                    "https://appserver.example/invite.php", app, true);
            String result = AppServer.getStringResponseData(response);
            Log.d(TAG, "response: " + result);
            int statusCode = AppServer.getResponseCode(response);

            // Only 200 and 403 are handled; any other status code ends without an analytics event.
            if (statusCode == 200) {
                Log.d(TAG, "updating flurry");
                RalnonexFlurry.logInviteServerInvitationSent(buttonString, totalEmails, contactAssignment, policy, "successful");
            } else if (statusCode == 403) {
                JSONTokener jsonTokener = new JSONTokener(result);
                JSONObject jsonReceived = (JSONObject) jsonTokener.nextValue();
                JSONObject jsonData = jsonReceived.getJSONObject("data");

                String token = jsonData.getString("token");
                // The literal "invalid" only produces an analytics event; unlike the statistics
                // task, it does not log the user out.
                if (token == null || token.equals("invalid")) {
                    Log.i(TAG, "token invalid");
                    RalnonexFlurry.logInviteServerInvitationSent(buttonString, totalEmails, contactAssignment, policy, "token_invalid");
                } else {
                    RalnonexFlurry.logInviteServerInvitationSent(buttonString, totalEmails, contactAssignment, policy, "token_expired");
                    app.saveRalnonexToken(token);

                    // The retry reuses postData unchanged, so only the saved token differs. Its
                    // outcome is logged only on 200, with no analytics event.
                    HttpResponse token_response = AppServer.executePostRequest(postData,
                            "https://appserver.example/invite.php", app, true);

                    int code = token_response.getStatusLine().getStatusCode();
                    if (code == 200) {
                        Log.i(TAG, "invite resent");
                    }
                }
            }
        } catch (Exception e) {
            // Some exceptions carry no message, and this guard skips logging them.
            if (e.getLocalizedMessage() != null)
                Log.e(TAG, e.getLocalizedMessage());
        }

        return null;
    }
}
