/*
 * Shows an editable message and, when OK is pressed, opens or reauthorizes a Facebook SDK session
 * with publish_actions permission and posts the text to the user's feed. The post can be sent from
 * two places: the session status callback once the session reports open, or onActivityResult when
 * the native Facebook app is not installed. Both paths check isRequestSent first.
 * constructPostRequest reads the text field found in onCreate and the session set by the OK
 * handler, so it must run after both. The completion callback shows toasts through runOnUiThread
 * and logs analytics for success, error and cancel.
 */
package com.ralnonex.Engage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.ralnonex.R;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;
import com.ralnonex.utils.RalnonexUtils;

import java.util.Arrays;

public class FacebookActivity extends Activity {
    /**
     * Intent extra keys. The source names the caller and is compared with PostCallInviteActivity's
     * simple name. The invite type is then compared with "alert". The message prefills the text
     * box.
     */
    public static final String INTENT_EXTRA_SOURCE = "type";
    public static final String INTENT_EXTRA_MESSAGE = "message";
    public static final String INTENT_EXTRA_INVITE_TYPE = "inviteType";

    public static final String TAG = FacebookActivity.class.getSimpleName();
    RalnonexApplication app;
    EditText textEdit;
    Button btnOk;
    /**
     * Requested both when a session is first opened and when it is reauthorized.
     */
    public final String[] publishPermissions = { "publish_actions" };
    /**
     * One instance is shared by the open request and the reauthorize request.
     */
    ShareSessionStatusCallback shareStatusCallback = new ShareSessionStatusCallback();
    /**
     * Filled from the intent in onCreate, then overwritten with the edited text when the post is
     * built.
     */
    String message = "";
    /**
     * Rebuilt on each constructPostRequest call. Each caller executes it straight afterwards.
     */
    Request postRequest;
    /**
     * Set in the OK handler. constructPostRequest attaches this session to the post, so it must be
     * assigned before a post is built.
     */
    Session session;
    /**
     * onActivityResult sets this as soon as it sends. The status callback path sets it only after
     * the server reports success.
     */
    boolean isRequestSent = false;
    
    /**
     * Runs after an open or reauthorize attempt. On an exception it only logs, and the activity
     * stays open. When the session is open and nothing has been sent yet, it posts and finishes.
     */
    private class ShareSessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            Log.i(TAG, "reauthorize call back - session " + session.toString());
            if (exception != null) {
                Log.e(TAG, "reauthorize exception: " + exception.toString());
                exception.printStackTrace();
                if (exception instanceof FacebookOperationCanceledException) {
                    Log.i(TAG, "user canceled login or issuing permission");
                }
            } else {
                Log.i(TAG, "reauthorize no exception");
                Log.i(TAG, "reauthorize - is session open? " + session.isOpened());
                Log.i(TAG, "reauthorize - session state: " + state.toString());
                if (session.isOpened()) {
                    // The batch runs asynchronously, so finish does not wait for the result.
                    // Toasts come later from onCompleted.
                    if (!isRequestSent) {
                        Log.i(TAG, "send facebook request through callback");
                        constructPostRequest();
                        Request.executeBatchAsync(postRequest);
                        finish();
                    }
                }
            }
        }
    }
    
    /**
     * Builds, but does not send, a POST to the "me/feed" graph path with the current text as its
     * "message" parameter. Callers pass postRequest to Request.executeBatchAsync themselves.
     */
    public void constructPostRequest() {
        Log.i(TAG, "construct post request");
        Bundle params = new Bundle();
        // Reads the box at send time, so the user's edits replace the intent's message. textEdit
        // must already be non-null here.
        message = textEdit.getText().toString();
        params.putString("message", message);
        
        postRequest = new Request(
                                               session,
                                               "me/feed",
                                               params,
                                               HttpMethod.POST,
                                               new Request.Callback() {
                                                public void onCompleted(
                                                       Response response) {
                                                    if (response != null) {
                                                        Log.i(TAG, "facebook share response: "
                                                                    + response.toString());
                                                        FacebookRequestError error = response.getError();
                                                        // An OAuthException gets its own toast and returns
                                                        // early, so neither the success branch nor the
                                                        // generic error branch runs.
                                                        if (error != null
                                                                    && error.getErrorType().equals("OAuthException")) {
                                                            Log.i(TAG,
                                                                        "user has no permission to sampleapp");
                                                            runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                    Toast.makeText(getApplicationContext(),
                                                                                getResources().getString(R.string.facebook_misconfigured),
                                                                                Toast.LENGTH_LONG).show();
                                                                }
                                                            });
                                                            return;
                                                        }
                                                    }
                                                    // Setting isRequestSent on success stops the status
                                                    // callback from posting again.
                                                    if ((response != null)
                                                                && (response.getError() == null)) {
                                                        Log.i(TAG, "facebook share successful!");
                                                        isRequestSent = true;
                                                        String source = getIntent().getStringExtra(INTENT_EXTRA_SOURCE);
                                                        // Invite analytics are logged only when the caller
                                                        // identified itself as PostCallInviteActivity. The
                                                        // invite type extra must then be present: "alert"
                                                        // picks the alert event, and any other value picks
                                                        // the feedback event.
                                                        if (source != null && source.equals(PostCallInviteActivity.class.getSimpleName())) {
                                                            if (getIntent().getStringExtra(INTENT_EXTRA_INVITE_TYPE).equals("alert")) {
                                                                RalnonexFlurry.logPostAlertSent();
                                                            } else {
                                                                RalnonexFlurry.logPostFeedbackSent();
                                                            }
                                                        }

                                                        runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                RalnonexFlurry.logEvent("facebook_invite_completed");
                                                                Toast.makeText(getApplicationContext(),
                                                                            getResources().getString(R.string.facebook_action_complete),
                                                                            Toast.LENGTH_LONG).show();
                                                            }
                                                        });
                                                    } else if (response.getError() != null) {
                                                        runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                RalnonexFlurry.logEvent("facebook_invite_error");
                                                                Toast.makeText(getApplicationContext(),
                                                                            getResources().getString(R.string.sign_up_fail),
                                                                            Toast.LENGTH_LONG).show();
                                                            }
                                                        });
                                                    }
                                                }
                                            });
    }
    
    /**
     * Asks the PackageManager to resolve the native app's login activity by its explicit class
     * name. A null result counts as not installed.
     */
    public boolean doesUserHaveFacebook(){
        Intent i=new Intent(Intent.CATEGORY_LAUNCHER);
        i.setClassName("com.facebook.katana", "com.facebook.katana.LoginActivity");
        return this.getPackageManager().resolveActivity(i, 0) != null;
    }

    /**
     * The login result goes to the active session first, so the session can change state and
     * invoke the status callback. Without the native app, this method also posts directly and
     * marks isRequestSent before finishing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "on activity result " + requestCode + " " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (Session.getActiveSession() != null) {
            Log.i(TAG, "has active session");
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            Log.i(TAG, "user has facebook ? " + doesUserHaveFacebook());
            // With the native app installed, this path sends nothing and leaves the post to
            // ShareSessionStatusCallback.
            if (!isRequestSent && !doesUserHaveFacebook()) {
                constructPostRequest();
                Request.executeBatchAsync(postRequest);
                isRequestSent = true;
                finish();
            }
        }
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.facebook_dialog_layout);
        
        // Without a network it shows a toast and finishes before any view or extra is read.
        if (!RalnonexUtils.isNetworkAvailable(this)) {
            Toast.makeText(this,
                           getResources().getString(R.string.toast_cannot_connect_to_facebook),
                           Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        
        app = (RalnonexApplication) this.getApplication();

        // The starting intent must carry extras. getExtras returns null otherwise, and the next
        // line throws.
        Bundle b = getIntent().getExtras();
        message = b.getString(INTENT_EXTRA_MESSAGE);
        
        textEdit = (EditText) findViewById(R.id.textedit_facebook_share_message);
        if (textEdit != null) {
            textEdit.setText(message);
        }

        btnOk = (Button) findViewById(R.id.button_facebook_ok);
        if (btnOk != null) {
            btnOk.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The active session read here is only logged when it is null. The next line
                    // replaces it with a new Session either way.
                    session = Session.getActiveSession();
                    if (session == null) {
                        Log.i(TAG, "current active session is null");
                    }
                    session = new Session(FacebookActivity.this);

                    // Making it active lets onActivityResult route the login result to it through
                    // Session.getActiveSession.
                    Session.setActiveSession(session);
                    Session.OpenRequest request = new Session.OpenRequest(FacebookActivity.this)
                                .setCallback(shareStatusCallback);
                    request.setPermissions(Arrays.asList(publishPermissions));                    

                    // A new session in CREATED_TOKEN_LOADED state already has a cached token and
                    // is opened directly for publish. Any other state goes through
                    // reauthorization.
                    if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                        Log.i(TAG, "session open for publish");
                        session.openForPublish(request);
                    } else {
                        Log.i(TAG, "session open active session");
                        try {
                            Session.ReauthorizeRequest reauthRequest = new  Session.ReauthorizeRequest(
                                    FacebookActivity.this, Arrays.asList(publishPermissions));
                            reauthRequest.setCallback(shareStatusCallback);

                            session.reauthorizeForPublish(reauthRequest);
                        } catch (Exception e) {
                            Log.i(TAG,
                                        "user first time issue publish permission or deleted sampleapp in facebook" +
                                        "or doesn't have native facebook app first time login to sampleapp");
                            // If reauthorizing throws, this falls back to
                            // openActiveSessionForPublish with the same request and callback.
                            // session then refers to the session that call returns.
                            session = Session.openActiveSessionForPublish(FacebookActivity.this, true, request);
                        }
                    }
                }
            });
        }
    }

    /**
     * Back only logs a cancel event here. The key is still passed to the superclass, so default
     * Back handling is kept.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "facebook_invite_cancelled");
            RalnonexFlurry.logEvent("facebook_invite_cancelled");
        }
        return super.onKeyDown(keyCode, msg);
    }
}
