/*
 * Runs a login screen offering Facebook login, separate sign-in and sign-up screens, or a skip,
 * then routes the user onward based on the integer "from" extra. The Facebook path goes from the
 * button to loginFacebook, which opens a session whose SessionStatusCallback requests the user's
 * profile, stores it in the application object, posts it to AppServer.updateNewUser and then
 * routes. The flags onResumeCalled, onActivityResultCalled and readyToGoMainScreen are shared by
 * onActivityResult, onResume, onStop and the profile callback, because a login result can arrive
 * before or after the screen resumes. Skipping runs SkipAsyncTask, which records a failed server
 * call as a pending skip task.
 */
package com.ralnonex.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.ralnonex.MainActivity;
import com.ralnonex.R;
import com.ralnonex.Server.AppServer;
import com.ralnonex.Settings.SettingsActivity;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.UIDataUpdater;
import com.ralnonex.invite.InviteFriendFamilyActivity;
import com.ralnonex.ui.RalnonexDialog;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;
import com.ralnonex.utils.RalnonexUtils;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Login Class Enables either Facebook or Email Login.
 * 
 */
public class RalnonexLoginActivity extends Activity {

	public static final String TAG = RalnonexLoginActivity.class.getSimpleName();

	public static final String USER_ID = "user_id";
	public static final String USER_FIRST_NAME = "user_first_name";
	public static final String USER_LAST_NAME = "user_last_name";
	public static final String USER_EMAIL = "user_email";
	public static final String USER_GENDER = "user_gender";
	public static final String USER_PHOTO_URL = "user_photo_url";
	/**
	 * Sent as a boolean extra to MainActivity by toMainActivity; true only on the skip and
	 * back-as-skip paths.
	 */
	public static final String USER_SKIPPED_LOGGIN = "user_skipped_loggin";

	public static final String ACCESS_TOKEN = "fb_access_token";
	public static final String EXPIRATION_TIME = "fb_expiration_time";

	/**
	 * Only the email read permission is requested when the Facebook session is opened.
	 */
	public static final String[] readPermissions = { "email" };
	/**
	 * A single callback instance, attached to every open request built in loginFacebook.
	 */
	Session.StatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * Static and assigned only in onCreate, so the static logoutLocally depends on an instance
	 * having been created first.
	 */
	public static RalnonexApplication app;

	/**
	 * Read everywhere with a default of -1, so an intent without this extra falls through to the
	 * default or else branches.
	 */
	public static final String EXTRA_FROM = "from";
	public static final int EXTRA_FROM_TUTORIAL = 0;
	public static final int EXTRA_FROM_INVITE = 1;
	public static final int EXTRA_FROM_SETTINGS = 2;
	public static final String GO_TO = "go_to";

	/**
	 * These codes mark results from the sign-in and sign-up screens; onActivityResult treats any
	 * other request code as a Facebook result.
	 */
	public static final int REQUEST_CODE_SIGN_IN = 10010;
	public static final int REQUEST_CODE_SIGN_UP = 20020;

	TextView buttonFb, buttonSignIn, buttonSignUp, buttonSkip;

	RalnonexDialog dialog;

	String id, name, email, gender, photoUrl;
	/**
	 * Set once a profile response has been handled so later OPENED callbacks do not fetch and post
	 * again; onStop clears it.
	 */
	private boolean onCompleteCalled = false;

	Handler handler = new Handler();

	/**
	 * Cleared at the start of each login attempt and set in onResume, so it tells whether the
	 * screen has resumed since the attempt began.
	 */
	boolean onResumeCalled = false;
	/**
	 * Set when Facebook reports RESULT_OK before the profile has been processed; the profile
	 * callback finishes only if this and onResumeCalled are both true.
	 */
	boolean onActivityResultCalled = false;
	boolean readyToGoMainScreen = false; // true once login finished while the
											// screen could not close yet

	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state,
				final Exception exception) {

			// Only a cancel returns early; any other exception is logged and the session state is
			// still checked below.
			if (exception != null) {
				Log.e(TAG,
						"exception fetching user data: " + exception.toString());
				if (exception instanceof FacebookOperationCanceledException) {
					Log.i(TAG, "user canceled login");
					RalnonexFlurry.logLoginActivityEvent("login_with_fb_canceled");

					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}

					return;
				}
			}

			if (session.isOpened()) {
				Log.i(TAG, "facebook login successful!");
				RalnonexFlurry.logLoginActivityEvent("login_with_fb_succeeded");

				// Guards against repeat state callbacks for an already open session re-running the
				// profile fetch and server post.
				if (onCompleteCalled) {
					Log.i(TAG, "on complete called");
					return;
				}

				// Limits the "me" request to these fields; the picture arrives nested, and its URL
				// is read from picture.data.url below.
				Bundle params = new Bundle();
				params.putString("fields",
						"id,first_name,last_name,email,gender,picture");
				Request request = new Request(
						session,
						"me",
						params,
						null,
						new Request.Callback() {

							@Override
							public void onCompleted(Response response) {
								// A null response makes toString throw here; the catch keeps
								// logging from aborting, and the null then fails in the next block
								// and reaches the toast path.
								try {
									Log.i(TAG,
											"got response from facebook: "
													+ response.toString());
								} catch (NullPointerException npe) {
									Log.i(TAG,
											"facebook onComplete no response.");
								}

								try {

									// Any absent field, for example an email the user did not
									// grant, makes getString throw before any app setter runs, so
									// nothing is stored and the failure toast is shown.
									JSONObject jResponse = response
											.getGraphObject()
											.getInnerJSONObject();
									id = jResponse.getString("id");
									String firstName = jResponse
											.getString("first_name");
									String lastName = jResponse
											.getString("last_name");
									name = firstName + " " + lastName;
									email = jResponse.getString("email");
									gender = jResponse.getString("gender");

									JSONObject object = jResponse
											.getJSONObject("picture");
									object = object.getJSONObject("data");
									photoUrl = object.getString("url");

									Log.i(TAG, "got user data: " + id + " "
											+ name + " " + email + " " + gender
											+ " " + photoUrl);

									// Update preferences with gotten data
									app.setUserId(id);
									app.setUserEmail(email);
									app.setUserFirstName(firstName);
									app.setUserLastName(lastName);
									app.setUserName(firstName + " " + lastName);
									app.setUserPhotoUrl(photoUrl);
									app.setUserLastLoginMethod(1);

									// "male" maps to 1 and the pronoun "he"; every other value
									// maps to 2 and "she". The pronoun, not the raw value, is what
									// is sent to the server.
									if (gender.equals("male")) {
										app.setGender(1);
										gender = "he";
									} else {
										app.setGender(2);
										gender = "she";
									}

									RalnonexFlurry
											.logLoginActivityEvent("user_fb_info_received");

									// Post the retrieved user information
									String ret = AppServer
											.updateNewUser(
													RalnonexLoginActivity.this,
													id, gender, name, email,
													"", photoUrl);

									// Only the exact string "ok" counts as success; any other
									// reply closes the Facebook session, but the user data already
									// written to app stays.
									if (ret.equals("ok")) {
										RalnonexFlurry
												.logLoginActivityEvent("login_with_fb_to_ralnonex_succeeded");
										userFinishedLogin();
										app.setHasSkipTask(false);

										// From the tutorial the screen closes only when it has
										// both resumed and handled the Facebook result; otherwise
										// readyToGoMainScreen lets onResume, onStop or
										// onActivityResult close it later.
										if (getIntent().getIntExtra(EXTRA_FROM,
												-1) == EXTRA_FROM_TUTORIAL) {
											// if onResume is called and fb data
											// received, finish activity. else
											// wait
											// for onResume called, then finish
											// activity
											if (onResumeCalled
													&& onActivityResultCalled) {
												Log.i(TAG,
														"finish after got fb info");
												finish();
											} else {
												Log.i(
														TAG,
														"got fb info before onResume is called");
												readyToGoMainScreen = true;
											}
										} else if (getIntent()
												.getIntExtra(EXTRA_FROM, -1) == EXTRA_FROM_INVITE) {
											toInviteActivity();
										} else if (getIntent()
												.getIntExtra(EXTRA_FROM, -1) == EXTRA_FROM_SETTINGS) {
											// The root id may not exist in this layout, so the
											// slide-down animation is attempted only when the view
											// is found.
											RelativeLayout root = (RelativeLayout) findViewById(R.id.invite_root);
											if (root == null) {
												Log.i(TAG,
														"root view is null");
											} else {
												root.startAnimation(AnimationUtils
														.loadAnimation(
																RalnonexLoginActivity.this,
																R.anim.slide_down));
											}
											toSettingsActivity();
										}

									} else {
										// Clearing the token makes the next attempt start a new
										// login instead of reusing a session the server did not
										// accept.
										Session session = Session
												.getActiveSession();
										if (session != null) {
											session.closeAndClearTokenInformation();
										}
									}

									// Set after either server outcome, so a failed post is not
									// retried by later callbacks until onStop clears the flag.
									onCompleteCalled = true;

								} catch (Exception e) {
									Log.e(TAG,
											"Exception at fb login listener");
									// The toast and dialog are UI work, so they are posted to the
									// main thread.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(
													RalnonexLoginActivity.this,
													getResources()
															.getString(
																	R.string.facebook_login_fail),
													Toast.LENGTH_LONG).show();
											if (dialog != null) {
												dialog.dismiss();
												dialog = null;
											}
										}
									});
								}

							}
						});

				// Runs the request in the background; onCompleted above receives the reply.
				Request.executeBatchAsync(request);

			}
		}

	}

	private void loginFacebook() {

		// The active session is reused if present. A session in CREATED_TOKEN_LOADED already holds
		// a cached token and is opened with openForRead; any other state goes through
		// openActiveSession with the login UI allowed.
		Session session = Session.getActiveSession();
		if (session == null)
			session = new Session(this);
		Session.setActiveSession(session);

		Session.OpenRequest openRequest = new Session.OpenRequest(this)
				.setCallback(statusCallback);
		openRequest.setPermissions(Arrays.asList(readPermissions));

		if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
			Log.i(TAG, "session open for read");
			session.openForRead(openRequest);
		} else {
			Log.i(TAG, "session open active session");
			Session.openActiveSession(this, true, openRequest);
		}

	}

	public static void logoutLocally() {

		RalnonexFlurry.logLoginActivityEvent("user_logged_out_locally");

		// Read before app.clearAll() so the answer reflects the state before the user data is
		// wiped.
		boolean withFacebook = UIDataUpdater.isUserLoggedInWithFacebook(app);

		// clear user data from phone
		app.clearAll();

		if (withFacebook) {
			Session session = Session.getActiveSession();

			if (session != null) {
				session.closeAndClearTokenInformation();
			}
		}

	}

	/**
	 * Called on every successful login path and on skip; it marks login as finished and clears the
	 * new-device task.
	 */
	private void userFinishedLogin() {
		app.setHasUserFinishedLogin();
		app.setHasNewDeviceTask(false);
	}

	/**
	 * Example: with login finished and no "from" extra, it goes to main. With login finished but
	 * from invite (1), the first test fails; a logged-in user then goes to the invite screen, and
	 * a logged-out user stays here. It never finishes this activity itself.
	 */
	public void checkLoginAndRedirect() {
		Log.i(TAG, "I'm from " + getIntent().getIntExtra(EXTRA_FROM, -1));
		// skip the login screen if the user already finished login (unless
		// opened from invite or settings) or is already logged in
		if (app.hasUserFinishedLogin()
				&& (!getIntent().hasExtra(EXTRA_FROM) || getIntent().getIntExtra(EXTRA_FROM, -1) == EXTRA_FROM_TUTORIAL)) {
			toMainActivity(false);
		} else {
			if (UIDataUpdater.isUserLoggedIn(app)) {
				switch (getIntent().getIntExtra(EXTRA_FROM, -1)) {
				case EXTRA_FROM_INVITE:
					toInviteActivity();
					break;

				case EXTRA_FROM_SETTINGS:
					toSettingsActivity();
					break;

				default:
					toMainActivity(false);
					break;
				}
				// Passing zero for both animations makes the redirect switch screens with no
				// transition.
				overridePendingTransition(0, 0);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "on activity result " + requestCode + " " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);

		// A new progress dialog is built on every result, replacing any earlier reference.
		dialog = new RalnonexDialog(this);
		dialog.setContentView(R.layout.progress_bar_layout);
		dialog.setCanceledOnTouchOutside(false);

		// Facebook's result must be passed to the session so it can move to OPENED, which fires
		// SessionStatusCallback.
		if (requestCode != REQUEST_CODE_SIGN_IN
				&& requestCode != REQUEST_CODE_SIGN_UP) {
			Log.i(TAG, "Facebook login request result: " + resultCode);
			if (Session.getActiveSession() != null) {
				Log.i(TAG, "Facebook has active session");
				Session.getActiveSession().onActivityResult(this, requestCode,
						resultCode, data);

				if (resultCode == RESULT_OK) {
					userFinishedLogin();
					// If the profile is already processed and the screen has resumed, it closes
					// now. If the profile is processed but the screen has not resumed, it shows
					// progress and closes after 5 s. If the profile has not arrived, it shows
					// progress for up to 90 s and then a network error toast, unless onStop has
					// already cleared the dialog.
					if (onResumeCalled && readyToGoMainScreen) {
						finish();
					} else {
						if (readyToGoMainScreen) {
							if (dialog != null) {
								dialog.show();
							}
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (dialog != null) {
										dialog.dismiss();
										dialog = null;
										finish();
									}
								}
							}, 5000);
						} else {
							onActivityResultCalled = true;

							if (dialog != null) {
								dialog.show();
							}

							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (dialog != null) {
										dialog.dismiss();
										dialog = null;

										Toast.makeText(
												RalnonexLoginActivity.this,
												getResources()
														.getString(
																R.string.toast_network_error_msg),
												Toast.LENGTH_LONG).show();
									}

								}
							}, 90000);
						}
					}
				}
			}
		} else {
			// Sign-in or sign-up result: it closes at once if resumed; otherwise it marks the
			// screen ready so onResume closes it, with a 5 s delayed close as a fallback.
			if (resultCode == RESULT_OK) {
				userFinishedLogin();
				if (onResumeCalled) {
					finish();
				} else {
					readyToGoMainScreen = true;
					if (dialog != null) {
						dialog.show();
					}
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
								finish();
							}
						}
					}, 5000);
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_layout);

		Drawable d = getWindow().getDecorView().getBackground();
		if (d == null) {
			Log.i(TAG, "d is null");
		} else {
			Log.i(TAG, "d is " + d.toString());

		}

		app = (RalnonexApplication) getApplication();

		buttonFb = (TextView) findViewById(R.id.btn_fb_login);
		buttonSignIn = (TextView) findViewById(R.id.btn_sign_in);
		buttonSignUp = (TextView) findViewById(R.id.btn_sign_up);
		buttonSkip = (TextView) findViewById(R.id.btn_skip);

		// Redirecting starts another activity but does not finish this one, so the buttons below
		// are still wired up.
		checkLoginAndRedirect();

		// Permits all operations on this thread, including network and disk access that StrictMode
		// would otherwise flag.
		if (Build.VERSION.SDK_INT >= 9) {
			Log.i(TAG, "set strictmode");
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.permitAll().build());
		}

		buttonFb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				RalnonexFlurry
						.logLoginActivityEvent("login_with_fb_button_pressed");

				if (!RalnonexUtils.isNetworkAvailable(RalnonexLoginActivity.this)) {
					Toast.makeText(
							RalnonexLoginActivity.this,
							getResources()
									.getString(
											R.string.toast_cannot_connect_to_facebook),
							Toast.LENGTH_LONG).show();
				} else {

					RalnonexUtils.startRefreshingAnimation(
							RalnonexLoginActivity.this, R.id.facebook_refresh);
					// Both flags are reset for each attempt so state left from an earlier attempt
					// cannot close the screen early.
					onResumeCalled = false;
					readyToGoMainScreen = false;
					loginFacebook();
				}

			}
		});

		buttonSignIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RalnonexFlurry.logLoginActivityEvent("sign_in_button_pressed");

				Intent i = new Intent(RalnonexLoginActivity.this, RalnonexSignInActivity.class);
				// NO_HISTORY keeps the sign-in screen out of the back stack once the user leaves
				// it.
				i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

				if (getIntent().getIntExtra(EXTRA_FROM, -1) == EXTRA_FROM_INVITE) {
					i.putExtra(
							"type",
							getIntent().getStringExtra(
							        "type"));
				}

				// Forwards the origin, or -1 when absent, so the next screen knows where to route.
				i.putExtra(GO_TO, getIntent().getIntExtra(EXTRA_FROM, -1));

				
				// Only the tutorial origin waits for a result; other origins start the screen
				// without one, so onActivityResult's sign-in branch only runs for tutorial
				// launches.
				if(getIntent().getIntExtra(EXTRA_FROM, -1) == EXTRA_FROM_TUTORIAL) {
					Log.i(TAG, "start sign in activity for result");
					onResumeCalled = false;
					readyToGoMainScreen = false;
					startActivityForResult(i, REQUEST_CODE_SIGN_IN);
				} else {
					startActivity(i);
				}

			}
		});

		buttonSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				RalnonexFlurry.logLoginActivityEvent("sign_up_button_pressed");

				Intent i = new Intent(RalnonexLoginActivity.this, RalnonexSignUpActivity.class);
				if (getIntent().getIntExtra(EXTRA_FROM, -1) == EXTRA_FROM_INVITE) {
					i.putExtra(
							"type",
							getIntent().getStringExtra(
								"type"));
				}

				i.putExtra(GO_TO, getIntent().getIntExtra(EXTRA_FROM, -1));

				
				if(getIntent().getIntExtra(EXTRA_FROM, -1) == EXTRA_FROM_TUTORIAL) {
					Log.i(TAG, "start sign up activity for result");
					onResumeCalled = false;
					readyToGoMainScreen = false;
					startActivityForResult(i, REQUEST_CODE_SIGN_IN);
				} else {
					startActivity(i);
				}
			}
		});

		// Skip is offered only from the tutorial; elsewhere the button is made INVISIBLE, so it
		// still takes up layout space.
		if (getIntent().getIntExtra(EXTRA_FROM, -1) == EXTRA_FROM_TUTORIAL) {
			buttonSkip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RalnonexFlurry.logLoginActivityEvent("skip_button_pressed");

					userFinishedLogin();
					// The skip request runs in the background while main is opened and this screen
					// finishes immediately, without waiting for its outcome.
					new SkipAsyncTask(RalnonexLoginActivity.this, app).execute();

					// start main activity
					toMainActivity(true);

					// finish self
					RalnonexLoginActivity.this.finish();
				}
			});
		} else {
			buttonSkip.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back from the tutorial is treated exactly like the skip button; the event is still
		// passed to the superclass afterward.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& getIntent().getIntExtra(EXTRA_FROM, -1) == EXTRA_FROM_TUTORIAL) {
			Log.i(TAG, "back as skip");
			RalnonexFlurry.logLoginActivityEvent("skip_button_pressed");

			userFinishedLogin();
			new SkipAsyncTask(RalnonexLoginActivity.this, app).execute();

			// start main activity
			toMainActivity(true);

			// finish self
			RalnonexLoginActivity.this.finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends the skip to the server off the main thread; success clears the pending skip task and
	 * failure sets it, so the skip is recorded rather than retried here.
	 */
	public static class SkipAsyncTask extends AsyncTask<Void, Void, Boolean> {

		Activity activity = null;

		RalnonexApplication application;

		public SkipAsyncTask(Activity activity, RalnonexApplication application) {
			this.activity = activity;
			this.application = application;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			return AppServer.skip(activity, application);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				RalnonexFlurry.logLoginActivityEvent("skip_request_succeeded");

				application.setHasSkipTask(false);
			} else {
				RalnonexFlurry
						.logLoginActivityEvent("skip_request_failed_and_cached");

				application.setHasSkipTask(true);
			}

			RalnonexUtils.stopRefreshingAnimation(activity, R.id.login_refresh);
		}

		@Override
		protected void onPreExecute() {
			// The refresh animation starts before the request and is stopped in onPostExecute
			// whatever the outcome.
			RalnonexUtils.startRefreshingAnimation(activity, R.id.login_refresh);
		}
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Closes a screen whose login completed while it was not in the foreground; the flag is
		// set only after this check.
		if(readyToGoMainScreen) {
			finish();
		}
		
		onResumeCalled = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Stores the Facebook session in the saved state bundle so it can survive the activity
		// being recreated.
		Session.saveSession(session, outState);
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();

		RalnonexFlurry.onStartSession(this);
		RalnonexFlurry.logLoginActivityEvent("entered");
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();

		// Clearing the dialog also disarms the delayed runnables, which act only while dialog is
		// non-null, including their delayed finish.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		// Lets the next Facebook callback after returning fetch and post the profile again.
		onCompleteCalled = false;

		RalnonexFlurry.onEndSession(this);
		RalnonexUtils.stopRefreshingAnimation(this, R.id.facebook_refresh);
		
		// Closes the screen if login completed after it had resumed but before it could close.
		if(onResumeCalled && readyToGoMainScreen) {
			finish();
		}
	}

	/**
	 * sends the user to the invite screen.
	 */
	public void toInviteActivity() {
		Intent i = new Intent(this, InviteFriendFamilyActivity.class);
		// Passes the caller's "type" extra through unchanged; it is null if the caller sent none.
		i.putExtra("type",
				getIntent().getStringExtra(
						"type"));
		startActivity(i);
	}
	
	/**
	 * sends the user to the main screen.
	 */
	public void toMainActivity(boolean userSkippedLogin) {
		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("no_splash", true);
		i.putExtra(USER_SKIPPED_LOGGIN, userSkippedLogin);
		// CLEAR_TOP brings an existing MainActivity forward and removes the activities above it;
		// "no_splash" is passed along as an extra.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	public void toSettingsActivity() {
		Intent i = new Intent(this, SettingsActivity.class);
		// setFlags replaces any flags on the intent rather than adding to them.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
