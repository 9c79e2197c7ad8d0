/*
 * Signs an existing user in with email and password and also lets the user request a
 * password-reset email. signIn() validates the fields, checks the network and starts SignInTask,
 * whose result decides where the user goes next. The "forgot password" link opens a dialog whose
 * confirmed email is sent by SendForgotPasswordRequestTask, and that task's status string picks
 * the toast shown. After a successful sign-in, the int extra "go_to" on the launching intent
 * selects the next step, and onStart/onStop open and close an analytics session around the
 * screen's visible lifetime.
 */
package com.ralnonex.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonex.R;
import com.ralnonex.Server.AppServer;
import com.ralnonex.Server.ServerUpdaterUtil;
import com.ralnonex.Settings.SettingsActivity;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.invite.InviteFriendFamilyActivity;
import com.ralnonex.ui.RalnonexDialog;
import com.ralnonex.ui.RalnonexEditTextMuseoSlab500;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;
import com.ralnonex.utils.RalnonexUtils;

public class RalnonexSignInActivity extends Activity {
	final public static String TAG = RalnonexSignInActivity.class.getSimpleName();
	
	public final static String USER_PASSWORD = "user_password";

	RalnonexEditTextMuseoSlab500 emailField, passwordField;
	TextView forgetPasswordTextView;
	View signInButton;
	
	/**
	 * signIn() sets these fields from the input and passes their values to SignInTask when it
	 * starts the task.
	 */
	String email;
	String password;
	RalnonexApplication app;
	/**
	 * Holds the most recently started task; signIn() checks its status so that a second tap cannot
	 * start a parallel login while one is pending or running.
	 */
	SignInTask signInTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in_layout);
		
		app = (RalnonexApplication) getApplication();		
		emailField = (RalnonexEditTextMuseoSlab500) findViewById(R.id.sign_in_email);		
		passwordField = (RalnonexEditTextMuseoSlab500) findViewById(R.id.sign_in_password);		
		forgetPasswordTextView = (TextView)findViewById(R.id.text_view_forget_password);
		
		signInButton = findViewById(R.id.sign_in_btn);
		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});
		
		forgetPasswordTextView.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				RalnonexFlurry.logSignInActivityEvent(
						"forgot_password_pressed", null);
				final String userInsertedEmail = emailField.getText().toString();
				showInsertEmailDialog(userInsertedEmail);					
			}
		});
		
		// Enter or D-pad centre on key-down submits just like the sign-in button; returning true
		// consumes that key, while key-up events and all other keys return false so normal text
		// editing still works.
		passwordField.setOnKeyListener(new View.OnKeyListener() {
			  @Override
			  public boolean onKey(View v, int keyCode, KeyEvent event) {
			    if (event.getAction() == KeyEvent.ACTION_DOWN) {
			      switch (keyCode) {
			      case KeyEvent.KEYCODE_DPAD_CENTER:
			      case KeyEvent.KEYCODE_ENTER:
			        signIn();
			        return true;
			      default:
			        break;
			      }
			    }
			    return false;
			  }
		});		
	}

	/**
	 * Runs the login off the UI thread; params[0] is the email and params[1] the password, in the
	 * order signIn() passes them to execute().
	 */
	public class SignInTask extends AsyncTask <String, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(String... params) {
			return AppServer.login(RalnonexSignInActivity.this, params[0], params[1], app);
		}
		
		@Override
		protected void onPreExecute() {
			RalnonexUtils.startRefreshingAnimation(RalnonexSignInActivity.this,R.id.sign_in_refresh);
		}
		
		@Override
		protected void onPostExecute(Boolean logInSucceeded) {			
			RalnonexUtils.stopRefreshingAnimation(RalnonexSignInActivity.this,R.id.sign_in_refresh);
			// The Boolean from doInBackground is unboxed here, so true means the server accepted
			// the credentials.
			if (logInSucceeded) {
				RalnonexFlurry.logSignInActivityEvent(
						"sign_in_succeeded", null);
				app.setHasSkipTask(false);
				
				app.setUserLastLoginMethod(2);
				app.setEulaAccepted();
				// "go_to" defaults to 0 when the extra is absent, so a plain caller gets RESULT_OK
				// and this screen closes; with 1 or 2 another screen is started and this one stays
				// on the back stack, and any other value does nothing further.
				if(getIntent().getIntExtra("go_to", 0) == 0){
					Intent returnIntent = new Intent();
					setResult(RESULT_OK,returnIntent);     
					finish();
				}else if(getIntent().getIntExtra("go_to", 0) == 1){					
					Intent intent = new Intent(RalnonexSignInActivity.this, InviteFriendFamilyActivity.class);
					intent.putExtra("type", getIntent().getStringExtra("type"));
					startActivity(intent);
				}else if(getIntent().getIntExtra("go_to", 0) == 2){
					Intent intent = new Intent(RalnonexSignInActivity.this, SettingsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			} else { //sign in fail
				RalnonexFlurry.logSignInActivityEvent(
						"sign_in_failed", null);
				Toast.makeText(RalnonexSignInActivity.this, getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
			}
		}
		
	}
		
	@Override
	protected void onStart() {
		super.onStart();
		 RalnonexFlurry.onStartSession(this);
		 RalnonexFlurry.logSignInActivityEvent(
					"entered", null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		 RalnonexFlurry.onEndSession(this);
	}
	
	/**
	 * Shows a dialog prefilled with whatever the user already typed in the email field, so a typed
	 * address need not be entered twice.
	 */
	public void showInsertEmailDialog(final String email){

		final RalnonexDialog dialog = new RalnonexDialog(this);
		dialog.setContentView(R.layout.insert_email_layout);
		dialog.fixBackgroundRepeat(dialog.findViewById(R.id.bg_layout));				
		final EditText edit = (EditText)dialog.findViewById(R.id.edittext_insert_email);
		edit.setText(email);
		edit.requestFocus();
		
		Button ok = (Button)dialog.findViewById(R.id.btn_insert_email_ok);
		ok.setOnClickListener(new View.OnClickListener() {				
		    @Override
			public void onClick(View v) {
		    	
		    	// Only a syntactically valid address starts the request; in both branches the
		    	// dialog is dismissed below, so after an invalid entry the user must tap the link
		    	// again.
		    	if(edit.getText() != null && ServerUpdaterUtil.isMailValid(edit.getText().toString())){
		    		RalnonexFlurry.logSignInActivityEvent(
		    				"forgot_password_confirm_button_pressed", null);

		    		new SendForgotPasswordRequestTask().execute(edit.getText().toString());
		    		
		    	}else{
		    		Toast.makeText(RalnonexSignInActivity.this, 
		    				RalnonexSignInActivity.this.getResources().getString(R.string.email_invalid), Toast.LENGTH_LONG).show();	
		    	}
		    	dialog.dismiss();
			}
		});
	    
	    // Asks for the soft keyboard to be shown together with the dialog, since the edit box
	    // already has focus.
	    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}
	

	public class SendForgotPasswordRequestTask extends AsyncTask <String, Void, String> {

		
		@Override
		protected String doInBackground(String... params) {
			
			return AppServer.sendForgotPasswordRequest(params[0], app); 
		}
		
		@Override
		protected void onPostExecute(String status) {
			
			// A null status and any unrecognised string are both treated as an unknown failure;
			// "invalid" means the address is not registered and "ok" means the email was sent.
			if(status == null) {
				RalnonexFlurry.logSignInActivityEvent(
						"forgot_password_email_failed", 
						"unknown");
				Toast.makeText(RalnonexSignInActivity.this, R.string.forget_pwd_email_fail, Toast.LENGTH_LONG).show();
			} else if(status.equals("invalid")) {	
				RalnonexFlurry.logSignInActivityEvent(
						"forgot_password_email_failed", 
						"email_not_exist");
				Toast.makeText(RalnonexSignInActivity.this, R.string.forget_pwd_email_not_exist, Toast.LENGTH_LONG).show();
			} else if(status.equals("ok")) {
				RalnonexFlurry.logSignInActivityEvent(
						"forgot_password_email_succeeded", 
						null);
				Toast.makeText(RalnonexSignInActivity.this, R.string.forget_pwd_email_sent, Toast.LENGTH_LONG).show();
			} else {
				RalnonexFlurry.logSignInActivityEvent(
						"forgot_password_email_failed", 
						"unknown");
				Toast.makeText(RalnonexSignInActivity.this, R.string.forget_pwd_email_fail, Toast.LENGTH_LONG).show();
			}

		}		
	}
	
	
	protected void signIn() {
		// A task that is PENDING or RUNNING blocks a new attempt; a null or FINISHED task lets a
		// new one be created, because an AsyncTask can run only once.
		if (signInTask != null && signInTask.getStatus() != AsyncTask.Status.FINISHED) {
			return;
		}
		email = emailField.getText().toString();
		password = passwordField.getText().toString();
		// An empty or malformed email clears only the email field and stops; the password is kept
		// so the user need not retype it.
		if(email.length() == 0 ||  !ServerUpdaterUtil.isMailValid(email)) {
			Toast.makeText(RalnonexSignInActivity.this, 
					RalnonexSignInActivity.this.getResources().getString(R.string.email_invalid), Toast.LENGTH_LONG).show();
			emailField.setText("");
			return;
		}
		
		// Passwords shorter than six characters are rejected locally before any request; for
		// example "abc12" (length 5) clears the password field and shows a toast.
		if(password.length() < 6) {
			Toast.makeText(RalnonexSignInActivity.this, 
					RalnonexSignInActivity.this.getResources().getString(R.string.sign_in_password_invalid), Toast.LENGTH_LONG).show();
			passwordField.setText("");
			return;
		}
		
		// The network check comes after the field checks, so an offline user still sees input
		// errors first.
		if (!RalnonexUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, 
					getResources().getString(R.string.toast_network_error_msg), Toast.LENGTH_LONG).show();
			return;
		}
		
		Log.i(TAG,"email: " + email);
		
		RalnonexFlurry.logSignInActivityEvent(
				"sign_in_button_pressed", null);
		signInTask = new SignInTask();
		signInTask.execute(email, password);
	}	
	
}
