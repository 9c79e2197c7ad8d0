/*
 * Refreshes the app's exposure and contact statistics from the server in the background, then
 * redraws the calling screen. On the UI thread, onPreExecute shows a refresh spinner and label.
 * doInBackground, when the network is up, first fetches the exposure figures shared by all users.
 * It then fetches the user's contacts, pending contacts, family and friends averages and incoming
 * invitations, writing each into the shared RalnonexApplication. onPostExecute runs a
 * database-backed avatar and exposure view update, then the caller's refresh Runnable, and hides
 * the spinner; only the contacts request decides the returned ServerResponse.
 */
package com.ralnonex.Server;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.ralnonex.R;
import com.ralnonex.Service.DB.DBHelper;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.UIDataUpdater;
import com.ralnonex.invite.RalnonexContact;
import com.ralnonex.login.RalnonexLoginActivity;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;
import com.ralnonex.utils.RalnonexUtils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DownloadStatisticsTask extends
        AsyncTask<Void, Void, UpdateServerTask.ServerResponse> {
    private static final String TAG = DownloadStatisticsTask.class.getSimpleName();
    private Activity activity;
    private Runnable updateViewTask;
    private RalnonexApplication app;
    private Runnable refreshViewTask;

    public DownloadStatisticsTask(final Activity context, final RalnonexApplication app, Runnable refreshViewTask) {
        this.activity = context;
        this.app = app;
        // This is built here so that each run opens its own writable database through DBHelper,
        // hands it to the exposure view update and closes it afterwards. An exception from either
        // view update is logged, and the database is still closed.
        this.updateViewTask = new Runnable() {
            public void run() {
                DBHelper dbHelper = new DBHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    UIDataUpdater.updateAvatarView(context, app);
                    UIDataUpdater.updateExposureView(context, app, db);
                } catch (Exception e) {
                    Log.e(TAG, "error getting writable database");
                    e.printStackTrace();
                }
                dbHelper.close();
                db.close();
            }
        };
        // The caller may pass null here; onPostExecute then skips this step.
        this.refreshViewTask = refreshViewTask;
    }

    /**
     * Fetches the exposure figures shared by all users, keyed by the device's MCC and MNC, and
     * stores weekly_red_time and red_threshold on the app. Nothing is returned: any failure is
     * only logged. If the second read fails, the first value is already stored and the threshold
     * keeps its old value.
     */
    private void getExposureEverybody() {
        try {
            // create postData data
            JSONObject postData = new JSONObject();
            postData.put("mcc", ServerUpdaterUtil.getMCC(activity));
            postData.put("mnc", ServerUpdaterUtil.getMNC(activity));
            Log.d(TAG, "post data:" + postData.toString());

            HttpResponse response = AppServer.executePostRequest(postData, "https://appserver.example/info.php", app, true);
            String body = AppServer.getStringResponseData(response);
            Log.d("TM", "response body: " + body);

            // nextValue is cast to JSONObject, so a body that is a JSON array or a plain value
            // throws and lands in the catch.
            JSONTokener jsonTokener = new JSONTokener(body);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

            double field1 = (double) jsonObject.getJSONObject("data").getDouble("weekly_red_time");
            app.setEveryoneExposure((float) field1);
            field1 = (double) jsonObject.getJSONObject("data").getDouble("red_threshold");
            app.setThreshold((float) field1);

        } catch (Exception e) {
            // Some exceptions carry no message, and this guard skips logging them.
            if (e.getLocalizedMessage() != null)
                Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Posts the user id and IMEI to the contacts endpoint and turns the reply into app state: a
     * contact list, per-group averages and totals, and invitation requests. It returns ERROR on a
     * blank user id or any parse failure, TOKEN_INVALID when the server rejects the session, and
     * OK only after all four sections are read.
     */
    private UpdateServerTask.ServerResponse getExposureFriends() {
        Log.d(TAG, "get friends stats");

        JSONObject postData = new JSONObject();
        UpdateServerTask.ServerResponse res = UpdateServerTask.ServerResponse.ERROR;

        String user_id = app.getUserId_2();
        // A null, empty or whitespace-only id such as "  " ends here with ERROR before any request
        // is sent.
        if (user_id == null || (user_id != null && user_id.trim().length() == 0)) {
            Log.i(TAG, "user_id is empty getExposureFriends()");
            return res;
        }

        JSONObject jsonData;
        try {
            postData.put("user_id", user_id);
            String userImei = ServerUpdaterUtil.getUserIMEI(activity);
            postData.put("imei", userImei);
            Log.d(TAG, "post data: " + postData.toString());

            HttpResponse response = AppServer.executePostRequest(postData, "https://appserver.example/contacts.php", app, true);
            String responseBody = AppServer.getStringResponseData(response);
            Log.i(TAG, "response body: " + responseBody);

            // The body is parsed before the status is checked, so a 403 reply must still carry a
            // JSON object with a data member. A non-JSON body of any status reaches the catch and
            // returns ERROR.
            JSONTokener jsonTokener = new JSONTokener(responseBody);
            JSONObject jsonReceived = (JSONObject) jsonTokener.nextValue();
            jsonData = jsonReceived.getJSONObject("data");

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
                String token = jsonData.getString("token");
                // The literal "invalid" clears the local login and yields TOKEN_INVALID, which
                // onPostExecute turns into a session toast. Any other string is taken as a
                // replacement token.
                if (token == null || token.equals("invalid")) {
                    Log.i(TAG, "contacts.php token invalid");
                    RalnonexLoginActivity.logoutLocally();
                    return UpdateServerTask.ServerResponse.TOKEN_INVALID;
                } else {
                    RalnonexFlurry.logDownloadStatsTaskEvent("token_expired", null);
                    Log.i(TAG, "contacts.php restore new token");
                    app.saveRalnonexToken(token);

                    // The post data is unchanged, so only the token saved just above differs from
                    // the first request. If the retry is not 200, the method returns ERROR.
                    HttpResponse token_response = AppServer.executePostRequest(postData, "https://appserver.example/contacts.php", app, true);
                    if (token_response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String token_responseBody = AppServer.getStringResponseData(token_response);
                        JSONTokener jsonTokenerOther = new JSONTokener(token_responseBody);
                        JSONObject jsonReceivedOther = (JSONObject) jsonTokenerOther.nextValue();
                        jsonData = jsonReceivedOther.getJSONObject("data");
                    } else {
                        return UpdateServerTask.ServerResponse.ERROR;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error parsing json getExposureFriends()");
            return UpdateServerTask.ServerResponse.ERROR;
        }
        if (jsonData == null) {
            return UpdateServerTask.ServerResponse.ERROR;
        }


        // Contacts and pending entries share one list and are told apart by contactState: 3 for
        // contacts, 2 for pending. In both, contactType is 2 when type equals "family" exactly and
        // 1 for any other value.
        ArrayList<RalnonexContact> statsList = new ArrayList<RalnonexContact>();

        // A missing key or wrong type in any one entry aborts the method with ERROR before
        // setRalnonexContacts, so the stored list keeps its earlier value.
        try {
            JSONArray contacts = null;
            if (jsonData.has("contacts"))
                contacts = jsonData.getJSONArray("contacts");
            if (contacts != null) {
                for (int i = 0; i < contacts.length(); i++) {
                    RalnonexContact stats = new RalnonexContact();

                    JSONObject iContact = contacts.getJSONObject(i);
                    stats.contactId = iContact.getString("user_id");
                    stats.setDisplayName(iContact.getString("name"));
                    // A user_id that passes the mail check is also recorded as the contact's
                    // email.
                    if (ServerUpdaterUtil.isMailValid(stats.contactId))
                        stats.addEmail(stats.contactId);
                    stats.contactTalkTime = iContact.getInt("total_talk_time");
                    // Exposure is red time over talk time, with the float cast avoiding integer
                    // division: 30 red over 120 talk gives 0.25. With zero talk time the division
                    // is skipped, and contactExposure keeps the value RalnonexContact starts it
                    // with.
                    if (stats.contactTalkTime != 0) {
                        stats.contactExposure = (float) (iContact.getInt("total_red_time"));
                        stats.contactExposure /= stats.contactTalkTime;
                    }
                    boolean isFamily = iContact.getString("type").equals("family");
                    stats.contactState = 3;
                    stats.contactPhotoUrl = iContact.getString("photoUrl");
                    if (isFamily) {
                        stats.contactType = 2;
                    } else {
                        stats.contactType = 1;
                    }

                    statsList.add(stats);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error storing contacts");
            return UpdateServerTask.ServerResponse.ERROR;
        }


        try {
            JSONArray pending = null;
            if (jsonData.has("pending"))
                pending = jsonData.getJSONArray("pending");
            if (pending != null) {
                for (int i = 0; i < pending.length(); i++) {
                    RalnonexContact stats = new RalnonexContact();

                    JSONObject iPending = pending.getJSONObject(i);
                    stats.contactId = iPending.getString("user_id");
                    stats.setDisplayName(iPending.getString("name"));
                    if (ServerUpdaterUtil.isMailValid(stats.contactId))
                        stats.addEmail(stats.contactId);
                    boolean isFamily = iPending.getString("type").equals("family");
                    stats.contactState = 2;
                    stats.contactPhotoUrl = iPending.getString("photoUrl");
                    if (isFamily) {
                        stats.contactType = 2;
                    } else {
                        stats.contactType = 1;
                    }

                    statsList.add(stats);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error storing pendings");
            return UpdateServerTask.ServerResponse.ERROR;
        }

        Log.d(TAG, "added stats, size: " + statsList.size());

        // The list is stored, and the family and friends stats are derived from it, before the
        // general and invitation sections are read. A later failure therefore returns ERROR with
        // the new list already in place.
        app.setRalnonexContacts(statsList);
        UIDataUpdater.fetchFamilyListStats(app);
        UIDataUpdater.fetchFriendsListStats(app);

        try {
            JSONObject general = null;
            if (jsonData.has("general")) {
                // Only the first element of general is read; an empty array throws and returns
                // ERROR.
                JSONArray arr = jsonData.getJSONArray("general");
                general = arr.getJSONObject(0);
            }
            JSONObject family = null;
            JSONObject friends = null;
            if (general != null) {
                if (general.has("family"))
                    family = general.getJSONObject("family");
                if (general.has("friends"))
                    friends = general.getJSONObject("friends");
            } else {
                Log.d(TAG, "no family & friends");
            }

            int totalRedTime, totalTalkTime;
            if (family != null) {
                totalTalkTime = family.getInt("avg_talk_time");
                totalRedTime = family.getInt("avg_red_time");
                app.setAverageTalkTime("type_family", totalTalkTime);
                // Average exposure is avg_red_time over avg_talk_time as a float, so 45 over 180
                // gives 0.25. The other three values are stored as sent under the type_family key.
                app.setAverageExposure("type_family", (float) totalRedTime / totalTalkTime);
                app.setTotalSavingTime("type_family", family.getInt("total_saving_time"));
                app.setTotalTalkTime("type_family", family.getInt("total_talk_time"));
            } else {
                Log.d(TAG, "no family");
            }
            if (friends != null) {
                totalTalkTime = friends.getInt("avg_talk_time");
                totalRedTime = friends.getInt("avg_red_time");
                app.setAverageTalkTime("type_friends", totalTalkTime);
                app.setAverageExposure("type_friends", (float) totalRedTime / totalTalkTime);
                app.setTotalSavingTime("type_friends", friends.getInt("total_saving_time"));
                app.setTotalTalkTime("type_friends", friends.getInt("total_talk_time"));
                Log.d(TAG, "friends data: " + totalTalkTime + "," + totalRedTime);
            } else {
                Log.d(TAG, "no friends");
            }
        } catch (Exception e) {
            Log.e(TAG, "error storing general");
            return UpdateServerTask.ServerResponse.ERROR;
        }


        // Each invitation is routed by its type: exactly "family" goes to addFamilyRequest, and
        // anything else goes to addFriendsRequest. Entries before a malformed one have already
        // been added when the method returns ERROR.
        try {
            JSONArray invitations = null;
            if (jsonData.has("invitations"))
                invitations = jsonData.getJSONArray("invitations");
            if (invitations != null) {
                Log.d(TAG, "has invitation " + invitations.length());
                //read invitaitons
                for (int j = 0; j < invitations.length(); j++) {
                    boolean isFamily = invitations.getJSONObject(j).getString("type").equals("family");
                    String contactId = invitations.getJSONObject(j).getString("user_id");
                    String name = invitations.getJSONObject(j).getString("name");

                    if (isFamily) {
                        Log.d(TAG, "add family invitation " + contactId);
                        app.addFamilyRequest(contactId, name);
                    } else {
                        Log.d(TAG, "add friend invitation " + contactId);
                        app.addFriendsRequest(contactId, name);
                    }
                }
            } else {
                Log.d(TAG, "no invitation");
            }
        } catch (Exception e) {
            Log.e(TAG, "error storing invitation");
            return UpdateServerTask.ServerResponse.ERROR;
        }

        res = UpdateServerTask.ServerResponse.OK;

        return res;
    }

    @Override
    protected UpdateServerTask.ServerResponse doInBackground(Void... params) {
        Log.d(TAG, "doInBackground");
        UpdateServerTask.ServerResponse res = UpdateServerTask.ServerResponse.ERROR;

        // Check if there is a connection
        if (RalnonexUtils.isNetworkAvailable(activity)) {
            Log.d(TAG, "[dowload_statistics_task] network available, send request");
            getExposureEverybody();
            res = getExposureFriends();
        } else {
            Log.d(TAG, "[dowload_statistics_task] network not available, skip");
        }

        return res;
    }

    @Override
    protected void onCancelled(UpdateServerTask.ServerResponse result) {
        app.clearAll();
        RalnonexUtils.stopRefreshingAnimation(activity, R.id.img_view_refresh);
        if (activity.findViewById(R.id.textview_refreshing) != null)
            activity.findViewById(R.id.textview_refreshing).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPostExecute(UpdateServerTask.ServerResponse result) {
        super.onPostExecute(result);

        if (result == UpdateServerTask.ServerResponse.TOKEN_INVALID){
            RalnonexFlurry.logDownloadStatsTaskEvent("failed", "token_invalid");
            Toast.makeText(activity, activity.getResources().getString(R.string.session_invalid), Toast.LENGTH_LONG).show();
        }

        if (updateViewTask != null)
            activity.runOnUiThread(updateViewTask);
        if (refreshViewTask != null)
            activity.runOnUiThread(refreshViewTask);
        RalnonexUtils.stopRefreshingAnimation(activity, R.id.img_view_refresh);
        if (activity.findViewById(R.id.textview_refreshing) != null)
            activity.findViewById(R.id.textview_refreshing).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute");
        // The label is optional: layouts without textview_refreshing skip it. onPostExecute and
        // onCancelled both undo what this step shows.
        RalnonexUtils.startRefreshingAnimation(activity, R.id.img_view_refresh);
        if (activity.findViewById(R.id.textview_refreshing) != null)
            activity.findViewById(R.id.textview_refreshing).setVisibility(View.VISIBLE);
    }
}
