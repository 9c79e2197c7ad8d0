/*
 * Creates a new account from first and last name, email, a password typed twice and a he/she
 * choice. signUp() validates the form, reports what was missing to analytics and, if everything
 * passes, starts SignUpTask, which reads the activity's fields rather than its execute()
 * arguments. The server's result string decides between storing the new profile in the application
 * object and routing by the "go_to" extra, or showing an error for a taken email or a generic
 * failure. onSaveInstanceState keeps the names and email across recreation, while both password
 * fields start empty again.
 */
package com.ralnonex.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonex.R;
import com.ralnonex.Server.AppServer;
import com.ralnonex.Server.ServerUpdaterUtil;
import com.ralnonex.Settings.SettingsActivity;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.invite.InviteFriendFamilyActivity;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;
import com.ralnonex.utils.RalnonexUtils;

import java.util.HashMap;
import java.util.Map;

public class RalnonexSignUpActivity extends Activity {
	/**
	 * Minimum password length, checked by signUp() on the untrimmed password.
	 */
	public static final int MIN_PASSWORD_LENGTH = 6;
	public final static String URL = "https://appserver.vendor.example/checkuser.php";
	final public static String TAG = RalnonexSignUpActivity.class.getSimpleName();

	EditText firstNameField, lastNameField, emailField, passwordField, passwordRetypeField;
	View signUpButton;	
	/**
	 * Set by signUp() just before the task starts and then read by SignUpTask both in the
	 * background and in onPostExecute, so they must not change while a task is running.
	 */
	String firstName, lastName, email, password;
	SignUpTask signUpTask;
	RalnonexApplication app;
	TextView Textpolicy;

	/**
	 * Maps a gender code to its clickable row: 1 is the "he" row and 2 the "she" row, the same
	 * codes later stored with app.setGender.
	 */
	Map<Integer, LinearLayout> genderMap = new HashMap<Integer, LinearLayout>();

	/**
	 * Starts as true, so a user who never taps either row is registered as "he" and stored with
	 * gender 1.
	 */
	Boolean isHe = true;
	ImageView he, she;
	
	/**
	 * Only the names and email are saved; the password and retype fields are left out, so they
	 * come back empty.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putCharSequence("firstname", firstNameField.getText().toString());
		outState.putCharSequence("lastname", lastNameField.getText().toString());
		outState.putCharSequence("email", emailField.getText().toString());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up_layout);

		app = (RalnonexApplication) getApplication();

		firstNameField = (EditText) findViewById(R.id.first_name);

		lastNameField = (EditText) findViewById(R.id.last_name);

		emailField = (EditText) findViewById(R.id.sign_up_email);

		passwordField = (EditText) findViewById(R.id.sign_up_password);

		passwordRetypeField = (EditText) findViewById(R.id.sign_up_password_retype);

		signUpButton = findViewById(R.id.sign_up_btn);

		Textpolicy = (TextView) findViewById(R.id.policy);

		he = (ImageView) findViewById(R.id.sign_up_he_dot);
		she = (ImageView) findViewById(R.id.sign_up_she_dot);

		// A non-null bundle means the activity is being recreated, so the values saved above are
		// put back into the fields.
		if(savedInstanceState != null) {			 
			firstNameField.setText(savedInstanceState.getCharSequence("firstname"));
			lastNameField.setText(savedInstanceState.getCharSequence("lastname"));
			emailField.setText(savedInstanceState.getCharSequence("email"));
		}
		
		signUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signUp();
			}

		});

		passwordRetypeField.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						signUp();
						return true;
					default:
						break;
					}
				}
				return false;
			}
		});

		Textpolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				startActivity( new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.vendor.example/pages/terms")));
			}

		});

		// 1 = he, 2 = she
		genderMap.put(2,
				(LinearLayout) findViewById(R.id.sign_up_she_layout));
		genderMap.put(1,
				(LinearLayout) findViewById(R.id.sign_up_he_layout));

		// The listener for the two gender layouts
		View.OnClickListener genderSelectedListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares view identity: a click on the "he" row gives 1 and a click on any other
				// view using this listener gives 2.
				int hisGender = genderMap.get(1) == v ? 1 : 2;

				if (hisGender == 1) {
					isHe = true;
					he.setImageResource(R.drawable.radio_btn_selected_selector);
					she.setImageResource(R.drawable.radio_btn_unselected_selector);
				} else {
					isHe = false;
					he.setImageResource(R.drawable.radio_btn_unselected_selector);
					she.setImageResource(R.drawable.radio_btn_selected_selector);
				}

			}
		};

		// Set the onClick listener for the male and female wrappers
		genderMap.get(1).setOnClickListener(genderSelectedListener);
		genderMap.get(2).setOnClickListener(genderSelectedListener);

	}
	
	/**
	 * The string passed to execute() is not read; doInBackground uses the activity's fields and
	 * maps isHe to "he" or "she".
	 */
	public class SignUpTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {			
			String gender;
			if (isHe) {
				gender = "he";
			} else {
				gender = "she";
			}
			
			// Email is passed both as the first argument and as the email argument, and the full
			// name is joined with one space, e.g. "Ann" and "Lee" become "Ann Lee".
			return AppServer.updateNewUser(RalnonexSignUpActivity.this, email, gender, firstName + " " + lastName,
					email, password, "");
		}
		
		@Override
		protected void onPreExecute() {
			RalnonexUtils.startRefreshingAnimation(RalnonexSignUpActivity.this,R.id.sign_up_refresh);
		}
		
		@Override
		protected void onPostExecute(String result) {
			RalnonexUtils.stopRefreshingAnimation(RalnonexSignUpActivity.this,R.id.sign_up_refresh);
			// Known results are "ok", "exists" (email already registered) and "caught" (email tied
			// to a Facebook account); every other string falls to the generic failure branch.
			if (result.equals("ok")) {
				RalnonexFlurry.logSignUpActivityEvent(
						"sign_up_succeeded", null);
				app.setHasSkipTask(false);
				
				app.setUserId(email);
				app.setUserFirstName(firstName);
				app.setUserLastName(lastName);
				app.setUserName(firstName + " " + lastName);
				app.setUserEmail(email);
				app.setUserPassword(password);
				app.setUserLastLoginMethod(2);
				// signUp succeed
				if (isHe) {
					app.setGender(1);
				} else {
					app.setGender(2);
				}
				
				// With "go_to" absent or 0, the launching intent itself is returned as the result
				// data before finishing; 1 and 2 open the invite or settings screen without
				// finishing this one.
				if(getIntent().getIntExtra("go_to", 0) == 0){
					Intent returnIntent = getIntent();
					setResult(RESULT_OK, returnIntent); 
					finish();
				}else if(getIntent().getIntExtra("go_to", 0) == 1){					
					Intent intent = new Intent(RalnonexSignUpActivity.this, InviteFriendFamilyActivity.class);
					intent.putExtra("type", getIntent().getStringExtra("type"));
					startActivity(intent);
				}else if(getIntent().getIntExtra("go_to", 0) == 2){
					Intent intent = new Intent(RalnonexSignUpActivity.this, SettingsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				

			} else if (result.equals("exists")) {
				// email exists
				RalnonexFlurry.logSignUpActivityEvent(
						"sign_up_failed", 
						"email_already_exists");
				Toast.makeText(
						RalnonexSignUpActivity.this,
						getResources().getString(R.string.email_has_registered),
						Toast.LENGTH_LONG).show();
				emailField.setText("");
			} 
			else if (result.equals("caught")) {
				// email taken by a Facebook account
				RalnonexFlurry.logSignUpActivityEvent(
						"sign_up_failed", 
						"email_taken_by_facebook");
				Toast.makeText(
						RalnonexSignUpActivity.this,
						getResources().getString(R.string.account_taken_by_facebook),
						Toast.LENGTH_LONG).show();
				emailField.setText("");
			}
			else { //SignUp fail
				RalnonexFlurry.logSignUpActivityEvent(
						"sign_up_failed", 
						"unknown"
						);
				Toast.makeText(
						RalnonexSignUpActivity.this,
						getResources().getString(R.string.sign_up_fail),
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void signUp() {
		// Ignores the press while a previous task is PENDING or RUNNING, and such a press is also
		// not logged to analytics below.
		if (signUpTask != null && signUpTask.getStatus() != AsyncTask.Status.FINISHED) {
			return;
		}
		email = emailField.getText().toString();
		password = passwordField.getText().toString();
		firstName = firstNameField.getText().toString();
		lastName = lastNameField.getText().toString();
		String passwordRetype = passwordRetypeField.getText().toString();
		boolean allFilled = true;
		boolean passwordEqual = true;
		boolean emailValid = true;
		
		String eventFieldsNotFilled = "";
		int numberOfFieldsNotFilled = 0;
		String eventTipText = "";
		
		// Each empty field adds a tag and increments the count, e.g. empty email and retype give
		// "[email][password_repeat]" and 2; a filled but malformed email is kept apart as a tip
		// instead.
		if (email == null || email.trim().length() == 0) {
			allFilled = false;
			numberOfFieldsNotFilled++;
			eventFieldsNotFilled += "[email]";
		} else if(!ServerUpdaterUtil.isMailValid(email)){
			eventTipText += "[email_invalid]";
			emailValid = false;
		}
		if (password == null || password.trim().length() == 0) {
			allFilled = false;
			numberOfFieldsNotFilled++;
			eventFieldsNotFilled += "[password]";
		}
		if (passwordRetype == null || passwordRetype.trim().length() == 0) {
			allFilled = false;
			numberOfFieldsNotFilled++;
			eventFieldsNotFilled += "[password_repeat]";
		} else {
			// Passwords are compared only when the retype is filled, so a missing retype is
			// reported as unfilled rather than as a mismatch.
			if(!password.equals(passwordRetype)) {
				eventTipText += "[passwords_not_equal]";			
				passwordEqual = false;
			}
		}
		
		// Names are checked together, so one of first or last name is enough; "Ann" with an empty
		// last name passes.
		String name = firstName + lastName;
		if (name == null || name.trim().length() == 0) {
			allFilled = false;
			numberOfFieldsNotFilled++;
			eventFieldsNotFilled += "[name]";
		} 
			
		
		// Only the first failing check in this order is shown: missing fields, bad email, short
		// password, mismatch, then no network.
		if(!allFilled) {
			Toast.makeText(this, 
					getResources().getString(R.string.pls_fill_all_fields), Toast.LENGTH_LONG).show();
			
		} else if(!emailValid) {
			Toast.makeText(this, 
					getResources().getString(R.string.email_invalid), Toast.LENGTH_LONG).show();
			
		} else if(password.length() < MIN_PASSWORD_LENGTH) {
			// Both password fields are cleared together so the user retypes a matching pair.
			passwordField.setText("");
			passwordRetypeField.setText("");
			Toast.makeText(this, 
					getResources().getString(R.string.password_invalid), Toast.LENGTH_LONG).show();
			
		} else if(!passwordEqual) {
			passwordField.setText("");
			passwordRetypeField.setText("");
			Toast.makeText(this, 
					getResources().getString(R.string.password_dont_match), Toast.LENGTH_LONG).show();
		} else if (!RalnonexUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, 
					getResources().getString(R.string.toast_network_error_msg), Toast.LENGTH_LONG).show();
		} else {
			signUpTask = new SignUpTask();
			signUpTask.execute(email);											 
			Log.i(TAG,"email: " + email + "name" + name);
		}
		// Logged after every press that got past the running-task guard, whether or not a task was
		// started.
		RalnonexFlurry.logSignUpButtonPressedEvent(eventFieldsNotFilled, numberOfFieldsNotFilled, eventTipText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		RalnonexFlurry.onStartSession(this);
		 RalnonexFlurry.logSignUpActivityEvent(
					"entered", null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		 RalnonexFlurry.onEndSession(this);
	}
}
