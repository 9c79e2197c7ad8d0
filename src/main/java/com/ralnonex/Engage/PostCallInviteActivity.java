/*
 * Decides after a call whether to show a throttled invite prompt, and if so shows it in a dialog:
 * either an email invite with six suggested contacts or a share prompt. onCreate applies the
 * launch rules, then HappyMomentAsyncTask gathers candidates on a worker thread into four parallel
 * vectors, weighting the last caller, starred contacts, call-log counts and random emails.
 * onPostExecute then picks the dialog variant. launchEmailInviteDialog moves the six heaviest
 * entries to the front and binds them to avatars, whose selection changes come back through
 * update(). onPause saves the shown contacts to shared preferences, which the next run reads back
 * and deletes, and onStop starts or stops a relaunch service.
 */
package com.ralnonex.Engage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnonex.R;
import com.ralnonex.Server.SendPostCallInvitationTask;
import com.ralnonex.Server.ServerUpdaterUtil;
import com.ralnonex.Service.DB.StatisticsDBInterface;
import com.ralnonex.Service.RelaunchHappyMomentDialogService;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.ui.RalnonexDialog;
import com.ralnonex.ui.RalnonexFacebookShareButton;
import com.ralnonex.ui.RalnonexHappyMomentAvatar;
import com.ralnonex.ui.RalnonexTypefaceSpan;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.Vector;

/**
 * The activity sets no content view of its own; everything the user sees lives in dialog, and the
 * activity observes each avatar's notifier to relabel the send button.
 */
public class PostCallInviteActivity extends Activity implements Observer {
    private static final String TAG = PostCallInviteActivity.class.getSimpleName();
	/**
	 * Both the number of avatar and name slots and the number of candidates the invite needs; with
	 * fewer, invite-only policies finish and the combined policies fall back to the share dialog.
	 */
	public static final int NUM_OF_CONTACTS_TO_SHARE = 6;
	public static final int CALL_LOG_SEARCH_ITEMS_LIMIT = 100;

	/**
	 * The two time keys double as shared-preference keys, so onPause can store the values that
	 * onCreate falls back to when the extras are absent.
	 */
	public static final String INTENT_EXTRA_TIME_AFTER_FEEDBACK = "afterFeedbackTime";
    public static final String INTENT_EXTRA_TIME_AFTER_ALERT = "afterAlertTime";
	/**
	 * When present in the intent, this value decides whether the dialog is shown, in place of the
	 * result of shouldLaunchActivity.
	 */
	public static final String INTENT_EXTRA_SHOULD_SHOW_DIALOG = "shouldShowDialog";


	/**
	 * Key prefixes for one saved dialog; the slot index 0 to 5 is appended, so slot 3's id is
	 * stored under savedId3, and IS_STATE_SAVED marks that such a set is pending.
	 */
	private static final String SAVE_ID = "savedId";
	private static final String SAVE_FREQ = "savedFrequency";
	private static final String SAVE_EMAIL = "savedEmail";
	private static final String SAVE_NAME = "savedName";
	private static final String SAVE_AVATAR = "savedAvatarState";
	private static final String IS_STATE_SAVED = "isStateSaved";

	SharedPreferences prefs;
	RalnonexApplication app;
	public static final String NUM_OF_LAUNCHED_TIME = "numOfLauchedTime";
	public static final int MAX_HAPPY_MOMENT_LAUNCH_TIME = 2;
	/**
	 * Count of earlier launches read from NUM_OF_LAUNCHED_TIME, starting at 0; it is also passed
	 * to the show-event logging.
	 */
	int launchTime;
	/**
	 * Seconds; zero or less blocks the feedback policies, and the messages convert it to minutes.
	 */
	int afterFeedbackTime;
	int afterAlertTime;
	/**
	 * Both weights outrank any call count. The last-call weight sits far above the favorite base,
	 * which grows by one per favorite, giving the order last call, favorites, call-log counts
	 * (from 1), random emails (0), default-named emails (-1).
	 */
	private static final int WEIGHT_FAVORITE_CONTACT = Integer.MAX_VALUE / 2;
	private static final int WEIGHT_LAST_CALL_CONTACT = Integer.MAX_VALUE / 4 * 3;
	
	/**
	 * Labels joined into contactAssignment, one per weight band of the shown contacts.
	 */
	public static final String CONTACT_ASSIGNMENT_FAVORITE = "favorite";
	public static final String CONTACT_ASSIGNMENT_FREQUENT = "frequent";
	public static final String CONTACT_ASSIGNMENT_LASTCALL = "lastcall";
	public static final String CONTACT_ASSIGNMENT_RANDOM = "random";
	
	/**
	 * Invite policies show the email invite, Post policies the share dialog, and InvitePost
	 * policies try the invite and fall back to sharing; the Feedback or Alert part picks the timer
	 * that must be positive and the message texts. NotSet and Disabled never show anything.
	 */
	public enum InvitePolicy {
		NotSet, Disabled, InviteFeedback, InviteAlert, PostFeedback, PostAlert, InvitePostFeedback, InvitePostAlert
	}

	/**
	 * Read once in onCreate, then used by both the worker and main-thread parts of the task.
	 */
	InvitePolicy invitePolicy;
	
	/**
	 * Parallel vectors: index i of all four describes one contact, and frequencies holds its
	 * weight, so every add or move must touch all four together.
	 */
	Vector<String> idStrings = new Vector<String>();
	Vector<Integer> frequencies = new Vector<Integer>();
	Vector<String> emailStrings = new Vector<String>();
	Vector<String> nameStrings = new Vector<String>();
	/**
	 * Added to avatars in layout order in launchEmailInviteDialog; slot i shows vector entry i
	 * once the reorder loop has run.
	 */
	RalnonexHappyMomentAvatar avatar1, avatar2, avatar3, avatar4, avatar5, avatar6;
	LinkedList<RalnonexHappyMomentAvatar> avatars  = new LinkedList<RalnonexHappyMomentAvatar>();;
	/**
	 * Non-blank cached caller names from the call log, used to find contacts by display name in
	 * getPhoneAndIdsWithEmail.
	 */
	Set<String> contactedNames = new HashSet<String>();
	
	Button button;
	TextView name1,name2,name3,name4,name5,name6;
	LinkedList<TextView> names = new LinkedList<TextView> ();
	TextView bodyMessage;
	TextView title;
	Dialog dialog;
	boolean isLastCallIncluded = false;
	/**
	 * Comma-separated bands of the shown contacts, sent with the invite and logged with the
	 * events.
	 */
	String contactAssignment = "";
	
	/**
	 * Set false once the share variant is built; onPause then saves nothing, and the back key logs
	 * the post-cancel event instead.
	 */
	boolean isDialogInvite = true;
	boolean shouldShowDialog = false;
	
	/**
	 * Resource id of the randomly chosen label, which update() restores when a contact becomes
	 * selected again.
	 */
	int chosenButtonStringRsc; 
	
	/**
	 * Returns whether to show the dialog, and when true records the launch: it stores the launch
	 * count plus one, stamps the current time and, on the second launch, turns post-invite off.
	 * Example: count 1, last invite eight days ago, InviteAlert with afterAlertTime 30 gives true,
	 * stores 2 and deactivates post-invite.
	 */
	private boolean shouldLaunchActivity(InvitePolicy invitePolicy) {
		boolean shouldLaunch;
		
		if(!app.getPostInviteActive() || invitePolicy.equals(InvitePolicy.Disabled) || invitePolicy.equals(InvitePolicy.NotSet)){
			shouldLaunch = false;
		}
		
		else{
			long lastInviteTime = app.getLastPostInviteTime();
			// A negative stored time means no invite has been recorded yet.
			if(lastInviteTime<0){
				shouldLaunch = true;
			}else if (System.currentTimeMillis()>lastInviteTime + 604800000L){
				shouldLaunch = true;
			}else{
				Log.d(TAG, "First invitation happened within one week");
				shouldLaunch = false;
			}
		}
		
		if(shouldLaunch){
			// Each policy needs its matching timer to be positive; the combined policies follow
			// the same feedback or alert split as the pure ones.
			if((invitePolicy.equals(InvitePolicy.InviteFeedback) || invitePolicy.equals(InvitePolicy.PostFeedback) || invitePolicy.equals(InvitePolicy.InvitePostFeedback)) && afterFeedbackTime <= 0 ) shouldLaunch =false;
			if((invitePolicy.equals(InvitePolicy.InviteAlert) || invitePolicy.equals(InvitePolicy.PostAlert) || invitePolicy.equals(InvitePolicy.InvitePostAlert)) && afterAlertTime <=0) shouldLaunch = false;
		}
		
		if(shouldLaunch){
			// launchTime counts earlier launches, so 1 here means this is the second one.
			if(launchTime == 1)app.setPostInviteActive(false);

			// commit writes synchronously, so the count is stored before the dialog work starts.
			prefs.edit().putInt(NUM_OF_LAUNCHED_TIME, launchTime+1).commit();

			app.setLastPostInviteTime(System.currentTimeMillis());
		}
		
		return shouldLaunch;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The vectors and view lists start empty, so candidate gathering and the slot lists begin
		// at index 0.
		idStrings.clear();
		frequencies.clear();;
		emailStrings.clear();
		nameStrings.clear();
		avatars.clear();
		names.clear();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		app = (RalnonexApplication) this.getApplicationContext();
		launchTime = prefs.getInt(NUM_OF_LAUNCHED_TIME, 0);

		// The intent extra wins; otherwise the value onPause last saved is used, and then 0, which
		// blocks the matching policy.
		afterFeedbackTime = getIntent().getIntExtra(INTENT_EXTRA_TIME_AFTER_FEEDBACK, prefs.getInt(INTENT_EXTRA_TIME_AFTER_FEEDBACK, 0));
		afterAlertTime = getIntent().getIntExtra(INTENT_EXTRA_TIME_AFTER_ALERT, prefs.getInt(INTENT_EXTRA_TIME_AFTER_ALERT, 0));

		invitePolicy = app.getPostCallInvitePolicy();
		
		long startsce = System.currentTimeMillis();
		// The default argument is evaluated before the call, so shouldLaunchActivity runs, and
		// records a launch when it returns true, even when the intent carries the extra.
		shouldShowDialog = getIntent().getBooleanExtra(INTENT_EXTRA_SHOULD_SHOW_DIALOG, shouldLaunchActivity(invitePolicy));

		if(!shouldShowDialog){
			// Nothing is shown; onStop then clears any saved state and stops the relaunch service.
			finish();
		}else{
            Log.i(TAG, "should launch activity takes" + (System.currentTimeMillis() - startsce));
			// The dialog and its views exist before the task starts, because onPostExecute and the
			// button handlers fill them in.
			dialog = new RalnonexDialog(this);
			dialog.setContentView(R.layout.happy_moment_invite_dialog_layout);
			bodyMessage = (TextView) dialog.findViewById(R.id.happy_moment_message);
			button = (Button) dialog.findViewById(R.id.happy_moment_button);
			title = (TextView) dialog.findViewById(R.id.happy_moment_title);
			new HappyMomentAsyncTask().execute();
		}
	}

	
	/**
	 * Fills the email invite from the candidate vectors: it chooses six contacts by weight,
	 * records their bands, wires the send button, picks a random label and logs the show event.
	 * The size check repeats the one in initResourceForEmailInviteDialog.
	 */
	@SuppressLint("DefaultLocale")
	private void launchEmailInviteDialog(){
		
		
		if(emailStrings.size()<NUM_OF_CONTACTS_TO_SHARE){
			if(invitePolicy.equals(InvitePolicy.InviteAlert) || invitePolicy.equals(InvitePolicy.InviteFeedback) ){
				Log.d(TAG, "not enough contacts, invite cancelled" );
				finish();
				return;
			}else if (invitePolicy.equals(InvitePolicy.InvitePostFeedback) || invitePolicy.equals(InvitePolicy.InvitePostAlert)){
				Log.d(TAG, "not enough contacts, role to facebook share" );
				launchFacebookDialog(invitePolicy, app);
				return;
			}
		}
		
		isDialogInvite = true;
		// Invite policies keep the layout's title; only the alert ones replace it.
		if(invitePolicy.equals(InvitePolicy.InviteAlert) || invitePolicy.equals(InvitePolicy.InvitePostAlert))title.setText(R.string.happy_moment_title_alert);
		
		avatar1 = (RalnonexHappyMomentAvatar) dialog.findViewById(R.id.happy_moment_avatar1);
		avatar2 = (RalnonexHappyMomentAvatar) dialog.findViewById(R.id.happy_moment_avatar2);
		avatar3  = (RalnonexHappyMomentAvatar) dialog.findViewById(R.id.happy_moment_avatar3);
		avatar4 = (RalnonexHappyMomentAvatar) dialog.findViewById(R.id.happy_moment_avatar4);
		avatar5 = (RalnonexHappyMomentAvatar) dialog.findViewById(R.id.happy_moment_avatar5);
		avatar6 = (RalnonexHappyMomentAvatar) dialog.findViewById(R.id.happy_moment_avatar6);
		
		avatars.add(avatar1);
		avatars.add(avatar2);
		avatars.add(avatar3);
		avatars.add(avatar4);
		avatars.add(avatar5);
		avatars.add(avatar6);
		
		name1 = (TextView) dialog.findViewById(R.id.name1);
		name2 = (TextView) dialog.findViewById(R.id.name2);
		name3 = (TextView) dialog.findViewById(R.id.name3);
		name4 = (TextView) dialog.findViewById(R.id.name4);
		name5 = (TextView) dialog.findViewById(R.id.name5);
		name6 = (TextView) dialog.findViewById(R.id.name6);
		
		names.add(name1);
		names.add(name2);
		names.add(name3);
		names.add(name4);
		names.add(name5);
		names.add(name6);
		
		setDialogMessage(invitePolicy,bodyMessage, true);

		// Restored vectors arrive already in shown order, highest weight first, so each pass finds
		// its maximum at index i and the moves change nothing. Example: fresh weights 3,
		// 1610612733, 1073741823 put the last caller in slot 0, the favorite in slot 1 and the
		// frequent caller next.
		for(int i=0; i<NUM_OF_CONTACTS_TO_SHARE; ++i){
			// Highest weight first among the entries not shown yet (from index i on); indexOf
			// returns the first index on ties. The size check at the top guarantees six entries for
			// the invite policies that reach here.
			int max = Collections.max(frequencies.subList(i, frequencies.size()));
			int idx = frequencies.subList(i, frequencies.size()).indexOf(max) + i;
			
			// Tested before the favorite branch because the last-call weight is also at least
			// WEIGHT_FAVORITE_CONTACT. Later calls of the same number add to it.
			if(max >= WEIGHT_LAST_CALL_CONTACT){ 
				Log.d(TAG, "last call included");
				isLastCallIncluded = true;
				addContactAssignment(CONTACT_ASSIGNMENT_LASTCALL);
			}
			else if(max>= WEIGHT_FAVORITE_CONTACT){  
				addContactAssignment(CONTACT_ASSIGNMENT_FAVORITE);
			}else if(max>0){
				addContactAssignment(CONTACT_ASSIGNMENT_FREQUENT);
			}else{
				addContactAssignment(CONTACT_ASSIGNMENT_RANDOM);
			}

			// idx is a position in the vectors before this pass's move, and i is the slot in the
			// view lists; ids are parsed as long because the contacts provider returns numeric ids
			// as strings.
			avatars.get(i).setContactId(Long.parseLong(idStrings.get(idx)), emailStrings.get(idx), nameStrings.get(idx));
			avatars.get(i).notifier.addObserver(this);
			names.get(i).setText(nameStrings.get(idx));
			// Moving the same entry to index i in all four vectors keeps them parallel, and the
			// first six entries are then the ones shown, which onPause saves.
			idStrings.add(i, idStrings.remove(idx));
			frequencies.add(i, frequencies.remove(idx));
			emailStrings.add(i, emailStrings.remove(idx));
			nameStrings.add(i, nameStrings.remove(idx));
		}
		
		
		// Post-invite is turned off before anything is sent, so any press, even with nothing
		// selected, makes shouldLaunchActivity decline later launches while the flag stays off.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				app.setPostInviteActive(false);
				dialog.dismiss();
				ArrayList<String> emailToSend = new ArrayList<String>(); 
				boolean emailSent = false;
				int n = 0;
				// Collects the emails of selected avatars; n counts them for the event log.
				for(int i=0; i<avatars.size(); ++i ){
					if(avatars.get(i).selected){
						Log.d(TAG, "send email to"+avatars.get(i).name + ",email:"+avatars.get(i).email);
						emailToSend.add(avatars.get(i).email);
						++n;
					}
				}
				
				if(emailToSend.size()>0){
					// Without a Google account on the device, the user's own mail app sends the
					// invite through a chooser. With one, the server task sends it, so emailSent
					// is true only on that path.
					if(!ServerUpdaterUtil.isDeviceWithGoogleAccount(PostCallInviteActivity.this)){
						final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setType("text/html");
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.about_tell_a_friend_subject));
						// The body template is formatted with the link string and then rendered
						// from HTML.
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml (String.format(getString(R.string.about_tell_a_friend_body),getString(R.string.happy_moment_post_nouserid_link))));

						String[] emails = new String[emailToSend.size()];
						for(int i=0; i<emailToSend.size(); ++i )emails[i] = emailToSend.get(i);
						//pre-populate the contact address with the chosen emails
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);

						startActivity(Intent.createChooser(emailIntent, "Select email application."));
					}else{
						boolean isAlert = invitePolicy.equals(InvitePolicy.InviteAlert) || invitePolicy.equals(InvitePolicy.InvitePostAlert);
						// The server task receives the addresses together with the shown label,
						// the band list and whether this is the alert variant.
						new SendPostCallInvitationTask(PostCallInviteActivity.this,emailToSend,button.getText().toString(), contactAssignment, isAlert).execute();
						emailSent = true;
					}
				}
				
				
				if(invitePolicy.equals(InvitePolicy.InviteAlert) || invitePolicy.equals(InvitePolicy.InvitePostAlert)){
					RalnonexFlurry.logInviteAlertDialogButttonPressEvent(button.getText().toString(), n, contactAssignment, emailSent);
				}else{
					RalnonexFlurry.logInviteFeedbackDialogButttonPressEvent(button.getText().toString(), n, contactAssignment, emailSent);
				}

				// The activity ends whichever path ran, including when nothing was selected.
				finish();
			}
		});
		
		// Must come before the show-event logging below, which reads the label back from the
		// button.
		button.setText(getInviteButtonText());
		
		if(invitePolicy.equals(InvitePolicy.InviteAlert) || invitePolicy.equals(InvitePolicy.InvitePostAlert))RalnonexFlurry.logInviteAlertDialogShowEvent(launchTime, button.getText().toString(), contactAssignment);
		else RalnonexFlurry.logInviteFeedbackDialogShowEvent(launchTime, button.getText().toString(), contactAssignment);
		
		
	}
	
	/**
	 * Turns the prepared dialog into the share prompt by hiding the contact grid and replacing
	 * message and button. The layout's button must be a RalnonexFacebookShareButton, because the
	 * method casts it to show the icon.
	 */
	private void launchFacebookDialog(final InvitePolicy invitePolicy, final RalnonexApplication app){
		isDialogInvite = false;
		dialog.findViewById(R.id.contacts_container).setVisibility(View.GONE);
		
		setDialogMessage(invitePolicy,bodyMessage,false);

		button.setText(R.string.happy_moment_button_share);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				app.setPostInviteActive(false);
				dialog.dismiss();
				// FacebookActivity receives the share text, this class's name as the type, and
				// alert or feedback as the invite type.
				Intent intent = new Intent(PostCallInviteActivity.this, FacebookActivity.class);
				intent.putExtra("message", getFacebookShareMessage(invitePolicy));
				intent.putExtra("type", PostCallInviteActivity.class.getSimpleName());
				if(invitePolicy.equals(InvitePolicy.PostAlert) || invitePolicy.equals(InvitePolicy.InvitePostAlert)){
					RalnonexFlurry.logPostAlertDialogButttonPressEvent();
					intent.putExtra("inviteType", "alert");
				}else{
					RalnonexFlurry.logPostFeedbackDialogButttonPressEvent();
					intent.putExtra("inviteType", "feedback");
				}
				startActivity(intent);
				finish();
			}
		});
		((RalnonexFacebookShareButton) button).showFacebookIcon = true;
		// The alert show event covers PostAlert and InvitePostAlert; every other policy logs the
		// feedback show event.
		if(invitePolicy.equals(InvitePolicy.PostAlert) || invitePolicy.equals(InvitePolicy.InvitePostAlert))RalnonexFlurry.logPostAlertDialogShowEvent(launchTime);
		else RalnonexFlurry.logPostFeedbackDialogShowEvent(launchTime);

	}

	/**
	 * Restores the avatars' selected flags saved by onPause, deleting each key after use and
	 * clearing IS_STATE_SAVED last. It must run after launchEmailInviteDialog has filled avatars.
	 * The flag is still set at that point because initResourceForEmailInviteDialog reads the saved
	 * entries without clearing it.
	 */
	private void selectAvatar(){
		if (prefs.getBoolean(IS_STATE_SAVED, false)) {
			for (int i = 0; i < NUM_OF_CONTACTS_TO_SHARE; ++i) {
				avatars.get(i).selected = prefs.getBoolean(SAVE_AVATAR + String.valueOf(i), false);
				avatars.get(i).notifier.update();
				prefs.edit().remove(SAVE_AVATAR + String.valueOf(i)).commit();
			}
			prefs.edit().putBoolean(IS_STATE_SAVED, false).commit();
		}
	}
	
	
	/**
	 * Writes message1 and message2, joined by a space, into bodyMessage and makes message1 bold.
	 * The feedback variants include the minutes from afterFeedbackTime. A policy that matches
	 * neither branch leaves both parts empty, which gives a zero-length span.
	 */
	private void setDialogMessage(InvitePolicy invitePolicy, TextView bodyMessage, boolean isEmailInviteDialog) {
		String message1="", message2="";
		bodyMessage.setText("");
		// The font asset is loaded again on every call.
		Typeface boldTypeface = Typeface.createFromAsset(getAssets(),
				  "font/Roboto-Bold.ttf");

		
		if(isEmailInviteDialog){
			if(invitePolicy.equals(InvitePolicy.InviteFeedback) || invitePolicy.equals(InvitePolicy.InvitePostFeedback)){
				int min = StatisticsDBInterface.secsToMinutes(afterFeedbackTime);
	
				// If secsToMinutes returns 1, the singular string is used; 5 minutes is formatted
				// into the plural template instead.
				if(min == 1) message1 = getResources().getString(R.string.happy_moment_message_invite_feedback_1_min);
                else message1 = String.format(getResources().getString(R.string.happy_moment_message_invite_feedback_1), min);
	
				message2 = getResources().getString(R.string.happy_moment_message_invite_feedback_2);
				
			}else if(invitePolicy.equals(InvitePolicy.InviteAlert)  || invitePolicy.equals(InvitePolicy.InvitePostAlert)){
	
				message1 = getResources().getString(R.string.happy_moment_message_invite_alert_1);
				message2 = getResources().getString(R.string.happy_moment_message_invite_alert_2);
			}
		}else{
			if(invitePolicy.equals(InvitePolicy.PostFeedback) || invitePolicy.equals(InvitePolicy.InvitePostFeedback)){
				message1 = String.format(getResources().getString(R.string.happy_moment_message_post_feedback_1), 
						StatisticsDBInterface.secsToMinutes(afterFeedbackTime)
				);
	
				message2 = getResources().getString(R.string.happy_moment_message_post_feedback_2);
				
			}else if(invitePolicy.equals(InvitePolicy.PostAlert) || invitePolicy.equals(InvitePolicy.InvitePostAlert)){
	
				message1 = getResources().getString(R.string.happy_moment_message_post_alert_1);
				message2 = getResources().getString(R.string.happy_moment_message_post_alert_2);
			}
		}

		bodyMessage.append(message1);
		bodyMessage.append(" ");
		bodyMessage.append(message2);


		// TextView.append switches the text to an editable buffer, so the cast to Spannable holds
		// after the appends above.
		Spannable bs = (Spannable) bodyMessage.getText();  
		// The bold span covers characters 0 up to message1.length(), leaving the space and
		// message2 plain.
		bs.setSpan (new RalnonexTypefaceSpan("bold", boldTypeface), 0, message1.length(), 0);
	}
	
	/**
	 * Feedback policies get the minutes-formatted share text and the feedback link; every other
	 * policy, PostAlert and InvitePostAlert included, gets the alert text and link.
	 */
	private String getFacebookShareMessage(InvitePolicy invitePolicy){
		String message = "";
		if(invitePolicy.equals(InvitePolicy.PostFeedback) || invitePolicy.equals(InvitePolicy.InvitePostFeedback)){
			message = String.format(getResources().getString(R.string.happy_moment_message_share_post_feedback),
					StatisticsDBInterface.secsToMinutes(afterFeedbackTime));
			message +=  " " + getResources().getString(R.string.happy_moment_post_feedback_link);
		}else{
			message = getResources().getString(R.string.happy_moment_message_share_post_alert);
			message += " " + getResources().getString(R.string.happy_moment_post_alert_link);
		}
		
		return message;
		
	}
	
	/**
	 * Adds each label once with a trailing separator: lastcall, favorite and favorite again give
	 * "lastcall, favorite, ". The contains test is exact because no label is a substring of
	 * another.
	 */
	private void addContactAssignment(String assignment){
		if(!contactAssignment.contains(assignment)){
			contactAssignment = contactAssignment.concat(assignment + ", ");
		}
	}
	
	/**
	 * Picks one of five labels with equal chance and stores its resource id in
	 * chosenButtonStringRsc for update().
	 */
	private String getInviteButtonText(){
		int tellEm = R.string.happy_moment_button_click_tellem;
		int invite = R.string.happy_moment_button_invite;
		int share = R.string.happy_moment_button_share;
		int shareViaEmail =  R.string.happy_moment_button_share_via_email;
		int sendViaEmail = R.string.happy_moment_button_send_via_email;
		
		int[] array = {tellEm,invite,share,shareViaEmail,sendViaEmail};
		double rand = Math.random();
		// Math.random() is below 1, so idx runs from 0 to 4; rand 0.73 gives floor(3.65) = 3, the
		// share-via-email label.
		int idx = (int) Math.floor(rand*array.length);
		Log.d(TAG, "rand = " + rand + " idx = " + idx);
		if(idx==array.length)idx = array.length-1;
		
		chosenButtonStringRsc = array[idx];
		return getResources().getString(array[idx]);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isdown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(TAG, "from activity: postcall_share_cancelled");
			isdown = true;
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			finish();
		}else{
			isdown = super.onKeyDown(keyCode, event);
		}
		return isdown;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (dialog != null && dialog.isShowing() && isDialogInvite && !idStrings.isEmpty()) {
			if(android.os.Build.VERSION.SDK_INT >=14){
				prefs.edit().putBoolean(IS_STATE_SAVED, true).commit();
				prefs.edit().putInt(INTENT_EXTRA_TIME_AFTER_FEEDBACK, afterFeedbackTime).commit();
				prefs.edit().putInt(INTENT_EXTRA_TIME_AFTER_ALERT, afterAlertTime).commit();
				for (int i = 0; i < NUM_OF_CONTACTS_TO_SHARE; ++i) {
					prefs.edit().putString(SAVE_ID + String.valueOf(i), idStrings.get(i)).commit();
					prefs.edit().putInt(SAVE_FREQ + String.valueOf(i), frequencies.get(i)).commit();
					prefs.edit().putString(SAVE_NAME + String.valueOf(i), names.get(i).getText().toString()).commit();
					prefs.edit().putString(SAVE_EMAIL + String.valueOf(i), emailStrings.get(i)).commit();
					prefs.edit().putBoolean(SAVE_AVATAR + String.valueOf(i), avatars.get(i).selected).commit();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts an event-logging session, which onStop ends.
		RalnonexFlurry.onStartSession(this);

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(dialog != null && dialog.isShowing()){ 
			dialog.dismiss();
			dialog = null;
			Intent intent = new Intent(PostCallInviteActivity.this, RelaunchHappyMomentDialogService.class);
			startService(intent);
		}
		else {
			prefs.edit().putBoolean(IS_STATE_SAVED, false).commit();
			stopService(new Intent(this, RelaunchHappyMomentDialogService.class));
			
		}
		RalnonexFlurry.onEndSession(this);

	}
	
	@Override
	protected void onUserLeaveHint() {
		if(dialog != null && dialog.isShowing()){ 
			dialog.dismiss();
			dialog = null;
		}
		finish();

	}
	//button change!
	@Override
	public void update(Observable observable, Object data) {
		// Recounts every avatar's selection after any change: with at least one selected, the
		// chosen label is restored; with none, a "next time" label replaces it.
		Log.d(TAG, "avatar updated!");
		int n=0;
		for(int i=0;i<avatars.size(); ++i){
			if(avatars.get(i).selected){
				Log.d(TAG, "send email to"+avatars.get(i).name + ",email:"+avatars.get(i).email);
				++n;
			}
		}
		
		if(n>0){
			Log.d(TAG,"has more than one selsected!");
			button.setText(chosenButtonStringRsc);
		}else{
			Log.d(TAG,"has no selsected! change text!");
			button.setText(getString(R.string.happy_moment_button_click_nexttime));
		}
	}
	
	
	/**
	 * Gathers candidates on a worker thread, writing the activity's vectors directly, then builds
	 * and shows the dialog on the main thread in onPostExecute. The result is true for the email
	 * invite and false for the share dialog.
	 */
	public class HappyMomentAsyncTask extends AsyncTask<Void, Void, Boolean>{

		/**
		 * Adds favorites first, then counts call-log numbers from the last 20 days and maps them
		 * to contact ids through the callers' cached names. It collects at most twelve matches and
		 * appends one email row per new display name, weighted by its call count. It returns
		 * early, leaving only favorites, when either lookup yields null.
		 */
		private void getCandidates() {
			getFavoriteContact();
            long current1 = System.currentTimeMillis();
			HashMap<PhoneNumberString, Integer> phoneFrequencies = getPhoneNumbersWithFreqsFromCallLog(20);
            long current2 = System.currentTimeMillis();
            Log.i("timing get candidate", "after querying Calllog: " + (current2-current1));
            if (phoneFrequencies == null)return;
			
			/* get mapping from phone numbers to contact ids */
			HashMap<PhoneNumberString, String> phoneIds = getPhoneAndIdsWithEmail();
			if (phoneIds == null)return;
            long current3 = System.currentTimeMillis();
            Log.i("timing get candidate", "after loading: " + (current3-current2));

			/* collect up to twice NUM_OF_CONTACTS_TO_SHARE matched contacts */
			PriorityQueue<StringIntPair> pq = new PriorityQueue<StringIntPair>();
			HashMap<String, Integer> idFrequencies = new HashMap<String, Integer>();
			
			String id;
			Integer freq;
			int n = 0;
			// A contact with several matching numbers keeps the count put last, while every match
			// is still offered to the queue, so the same id can be offered twice.
			for (Map.Entry<PhoneNumberString, Integer> entry : phoneFrequencies.entrySet()) {
				if((id = phoneIds.get(entry.getKey())) != null){
					freq = entry.getValue();
					idFrequencies.put(id, freq);
					pq.offer(new StringIntPair(id, freq));
					Log.i("matched id - freq", id+ " | " + freq);
				}
				// Stops once the queue holds twelve entries.
				if(pq.size()>NUM_OF_CONTACTS_TO_SHARE*2-1)break;
			}
            long current4 = System.currentTimeMillis();
            Log.i("timing get candidate", "after matching phone numbers: " + (current4-current3));
			
			String param;
			StringBuilder q = new StringBuilder ();
			// With three ids this becomes "contact_id = ? OR contact_id = ? OR contact_id = ?",
			// one placeholder per queued entry.
			q.append("contact_id = ?");
			
			n = pq.size();
			for(int i=1; i<n; ++i){
				q.append(" OR " + "contact_id = ?");
			}
			
			// Every entry is polled, so the queue's order only sets the order of params, not which
			// rows the query matches.
			String[] params = new String[n];
			for(int i=0; i<n; ++i){
				param =  pq.poll().string;
				params[i] = param;;
			}

			try {
				Cursor rows = getContentResolver().query(
						Email.CONTENT_URI,
			            new String[] { 									//which columns to get back from the query
			            	Email.CONTACT_ID,
			            	Email.DATA,
			            	Email.DISPLAY_NAME_PRIMARY
			            },
			            q.toString(),
			            params, 
			            null //sort order
			    );
				if(rows==null)return;
				
				while (rows.moveToNext()) {
					String buf;
					String name = rows.getString(2);
					// Favorites were appended earlier, so a favorite who is also the last caller
					// is skipped here and keeps its favorite weight.
					if(!nameStrings.contains(name)){
						buf = rows.getString(0);
						//only keeps the first contact item for each person
						idStrings.add(buf); 
						// The weight is the call count stored for this contact id in the matching
						// loop above.
						frequencies.add(idFrequencies.get(buf));
						buf = rows.getString(1);
		
						emailStrings.add(buf);
						buf = rows.getString(2);
		
						nameStrings.add(buf);
						
						Log.i("finally",rows.getString(0) + "  |  " + rows.getString(1) + " | " + rows.getString(2));
					}
				}
				rows.close();
				
			} catch (Exception e) {
				Log.e(TAG, "sql query error in getCandidates()");
			}
            long current5 = System.currentTimeMillis();
            Log.i("timing get candidate", "after everything: " + (current5-current4));

		}
	
		/**
		 * Tops up the vectors with up to n contacts whose display name differs from the email
		 * address, at weight 0. If fewer than six entries then exist, it adds contacts whose name
		 * equals the address, at weight -1. When a query has no more rows than needed, all are
		 * tried; otherwise distinct random positions are tried until enough are accepted. Any
		 * exception, such as a null cursor, silently abandons the rest.
		 */
		private void getRandomEmail(int n){
			Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
			String[] projection = new String[] {
					ContactsContract.CommonDataKinds.Email.CONTACT_ID,
					ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY,
					ContactsContract.CommonDataKinds.Email.ADDRESS,
					ContactsContract.CommonDataKinds.Email._ID,
			};
			
			try{
				/* get non default email*/
				Cursor cursor = getContentResolver().query(uri, projection, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY + " != " +
		    		  ContactsContract.CommonDataKinds.Email.ADDRESS, null, null);
				int size = cursor.getCount();

				Set<Integer> positions = new HashSet<Integer>();
				int rand;
				if(size<=n){
					while(cursor.moveToNext()){
						// idToAdd has already appended email and name; the id and weight are
						// appended here only on acceptance, so all four vectors stay the same
						// length.
						String id = idToAdd(cursor);
						if (id != null) {
							idStrings.add(id);
							frequencies.add(0);
						}
					}
				}else{
					// stop once every position has been tried
					while(n>0 && positions.size()<size){
						//get random numbers
						rand = (int) (Math.random() * size);
						if(!positions.contains(rand)){
							positions.add(rand);
							cursor.moveToPosition(rand);
							String id = idToAdd(cursor);
							if (id != null) {
								idStrings.add(id);
								frequencies.add(0);
								--n;
							}
						}
					}
				}
				cursor.close();
				
				// idStrings and emailStrings have the same length, so this compares the total
				// gathered so far with six.
				if (idStrings.size() < NUM_OF_CONTACTS_TO_SHARE) {
					/* get default email*/
					cursor = getContentResolver().query(uri, projection, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY + " = " +
			    		  ContactsContract.CommonDataKinds.Email.ADDRESS, null, null);
					size = cursor.getCount();

					// Recomputes the shortfall: with four entries present, two more are wanted.
					n = NUM_OF_CONTACTS_TO_SHARE - idStrings.size();
					if (size <= n) {
						while (cursor.moveToNext()) {
							String id = idToAdd(cursor);
							if (id != null) {
								idStrings.add(id);
								frequencies.add(-1);
							}
						}
					} else {
						positions.clear();
						while (n > 0 && positions.size() < size) {
							// get random numbers
							rand = (int) (Math.random() * size);
							if (!positions.contains(rand)) {
								positions.add(rand);
								cursor.moveToPosition(rand);
								String id = idToAdd(cursor);
								if (id != null) {
									idStrings.add(id);
									frequencies.add(-1);
									--n;
								}
							}
						}
					}
					cursor.close();
				}
			}catch(Exception e){}

		}
		
		/**
		 * Accepts a row only when the name is non-null, neither the id nor the name is already
		 * present, and ServerUpdaterUtil.isMailValid accepts the email. It appends email and name
		 * itself and leaves id and weight to the caller, which appends them only when the return
		 * is non-null.
		 */
		private String idToAdd(Cursor cursor){
			String newId, name, email;
			newId = cursor.getString(0);
			name = cursor.getString(1);
			email = cursor.getString(2);
			
			if(name!= null && !idStrings.contains(newId) && !nameStrings.contains(name)
					&& ServerUpdaterUtil.isMailValid(email)
				) {
				emailStrings.add(email);
				nameStrings.add(name);
			}else{
				newId = null;
			}
			
			return newId;
		}
		
		/**
		 * The restore path reads the six saved entries, using -WEIGHT_FAVORITE_CONTACT for a
		 * missing weight, and deletes their keys. It leaves IS_STATE_SAVED set for selectAvatar.
		 * The fresh path gathers candidates and fills any shortfall with random emails.
		 */
		private boolean initResourceForEmailInviteDialog(){
			if(prefs.getBoolean(IS_STATE_SAVED, false)){
				for(int i =0; i<NUM_OF_CONTACTS_TO_SHARE; ++i){
					idStrings.add(prefs.getString(SAVE_ID + String.valueOf(i), null));
					frequencies.add(prefs.getInt(SAVE_FREQ + String.valueOf(i), -WEIGHT_FAVORITE_CONTACT));
					nameStrings.add(prefs.getString(SAVE_NAME + String.valueOf(i), null));
					emailStrings.add(prefs.getString(SAVE_EMAIL + String.valueOf(i), null));
					prefs.edit().remove(SAVE_ID + String.valueOf(i)).commit();
					prefs.edit().remove(SAVE_FREQ + String.valueOf(i)).commit();
					prefs.edit().remove(SAVE_NAME + String.valueOf(i)).commit();
					prefs.edit().remove(SAVE_EMAIL + String.valueOf(i)).commit();
				}
			}
			else{
				getCandidates();
				
				// Four candidates, for example, lead to getRandomEmail(2).
				if(emailStrings.size()<NUM_OF_CONTACTS_TO_SHARE)getRandomEmail(NUM_OF_CONTACTS_TO_SHARE-emailStrings.size());
				
				// Returning false switches onPostExecute to the Facebook dialog. For the
				// invite-only policies this finishes and still returns true; onPostExecute then
				// shows nothing.
				if(emailStrings.size()<NUM_OF_CONTACTS_TO_SHARE){
					if(invitePolicy.equals(InvitePolicy.InviteAlert) || invitePolicy.equals(InvitePolicy.InviteFeedback) ){
						Log.d(TAG, "not enough contacts, invite cancelled" );
						finish();
						
					}else if (invitePolicy.equals(InvitePolicy.InvitePostFeedback) || invitePolicy.equals(InvitePolicy.InvitePostAlert)){
						Log.d(TAG, "not enough contacts, role to facebook share" );
						
						return false;
					}
				}
			}
			
			return true;
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			// The four invite policies gather candidates; PostAlert and PostFeedback go straight
			// to the share dialog; NotSet and Disabled keep true, but onPostExecute stops on them.
			boolean isEmailInvite = true;
			
			if(invitePolicy.equals(InvitePolicy.InviteFeedback) || invitePolicy.equals(InvitePolicy.InviteAlert) ||
					invitePolicy.equals(InvitePolicy.InvitePostAlert) || invitePolicy.equals(InvitePolicy.InvitePostFeedback)) {
				isEmailInvite = initResourceForEmailInviteDialog();
			}else if(invitePolicy.equals(InvitePolicy.PostAlert) || invitePolicy.equals(InvitePolicy.PostFeedback) ){
				isEmailInvite = false;
			}
			
			return isEmailInvite;
		}
	
		
		/**
		 * Adds starred contacts that pass the SDK-dependent data subquery, at weight
		 * WEIGHT_FAVORITE_CONTACT + i. The first query maps contact id to display name, and the
		 * second fetches email rows for those ids. Each new name takes the next i, so the first
		 * accepted row gets 1073741823 and the next 1073741824. Query errors are swallowed.
		 */
		public void getFavoriteContact(){
			// SDK 16 and up filter through view_data with mimetype_id = 1, SDK 14 and 15 through
			// view_data_restricted with the same test, and older versions compare the MIME type
			// with Email.CONTENT_ITEM_TYPE.
			String selection = (android.os.Build.VERSION.SDK_INT >= 16) ? 
                    ("(" + Contacts._ID + " IN (SELECT DISTINCT " + ContactsContract.Data.CONTACT_ID 
                            + " FROM view_data data WHERE (1 AND mimetype_id = 1)))")  
                    : (android.os.Build.VERSION.SDK_INT >= 14) ? 
                            ("(" + Contacts._ID + " IN (SELECT DISTINCT " + ContactsContract.Data.CONTACT_ID 
                                    + " FROM view_data_restricted data WHERE (1 AND mimetype_id = 1)))")  : 
                                        ("(" + Contacts._ID + " IN (SELECT DISTINCT " + ContactsContract.Data.CONTACT_ID 
                                                + " FROM view_data_restricted data WHERE (1 AND "
                                                + ContactsContract.Data.MIMETYPE + " = '"
                                                + Email.CONTENT_ITEM_TYPE + "')))");
			// Bound to the "starred = ?" placeholder in the selection below.
			String []params = new String[] {
					"1"
			};
			String id, name, email;
			HashMap<String, String> favoriteContacts = new HashMap<String, String>();
			
			try {
				Cursor rows = getContentResolver().query(
			            Contacts.CONTENT_URI, 
			            new String[] {//which columns to get back from the query
			            	Contacts._ID,
			            	Contacts.DISPLAY_NAME_PRIMARY
			            },
			            "starred = ? AND " + selection, 
			            params, 
			            null //sort order
			    );
				while(rows.moveToNext()){
					favoriteContacts.put(rows.getString(0), rows.getString(1));
					Log.i("favorite contact", rows.getString(0) + " | " + rows.getString(1));
				}
				rows.close();
			} catch (Exception e) {}
				

			if(favoriteContacts.size()> 0){

				StringBuilder q = new StringBuilder ();
				q.append("contact_id = ?");
				
				int n = favoriteContacts.size();
				for(int i=1; i<n; ++i){
					q.append(" OR " + "contact_id = ?");
				}
				
				// One parameter per favorite id, in the map's iteration order, matching the
				// placeholders just built.
				params = new String[n];
				int i=0;
				for(Iterator<String> ids = favoriteContacts.keySet().iterator(); ids.hasNext(); ++i){
					params[i] = ids.next();
				}

				try {
					Cursor rows = getContentResolver().query(
							Email.CONTENT_URI,
				            new String[] { //which columns to get back from the query
				            	Email.CONTACT_ID,
				            	Email.DATA, 
				            },
				            q.toString(),
				            params, 
				            null //sort order
				    );
					i = 0;
					while (rows.moveToNext()) {
							id = rows.getString(0);
							name = favoriteContacts.get(rows.getString(0));
							email = rows.getString(1);
							// A name already listed is skipped, so a favorite with several email
							// rows keeps only the first.
							if(!nameStrings.contains(name)){
								idStrings.add(id);
								frequencies.add(WEIGHT_FAVORITE_CONTACT + i);
								nameStrings.add(name);
								emailStrings.add(email);
								++i;
								Log.i("favorite contact", id + " | " + name + " | " + email);
							}
					}
					rows.close();
					
				} catch (Exception e) {}
			}
		}
		
		//number | name
	 	public HashMap<PhoneNumberString, Integer> getPhoneNumbersWithFreqsFromCallLog(int limit) {
	 		// Counts calls per raw number over the last limit days and returns the counts keyed by
	 		// PhoneNumberString. Every non-blank cached name goes into contactedNames. On a query
	 		// error, the counts gathered so far are returned; a null cursor returns null.
	 		HashMap<String, Integer> numberFrequencies = new HashMap<String, Integer>();
	 		
            long current = System.currentTimeMillis();
            // The product is computed in int: for the 20 days passed in, it is 1,728,000,000 ms,
            // which fits.
            long timeThreshold = current - limit * 24 * 3600 * 1000;

	 		try {
	 			Cursor rows = getContentResolver().query(
	 					CallLog.Calls.CONTENT_URI, //which data source to use - in this case the call log content provider
	 					new String[] { //which columns to get back from the query
	 						CallLog.Calls.NUMBER,
	 						CallLog.Calls.CACHED_NAME
	 					},
	 					"(" + CallLog.Calls.DATE + " > " + timeThreshold + ")" + " AND " +
	 								"(" + CallLog.Calls.NUMBER + " NOT LIKE '%*%'" + ")",    //skip numbers containing '*'
	 					null, //all such rows
	 					null //sort order
                );
	 			if(rows == null) return null;
	 			
	 			String buf;
	 			// The first row returned gets WEIGHT_LAST_CALL_CONTACT only if it has a cached
	 			// name. Without one it is not counted at all, and a later call of that number
	 			// starts at 1, because the loop below begins at the second row.
	 			if(rows.moveToFirst()){
	 				buf = rows.getString(1);
 					if(buf !=null && !buf.trim().equals("")){
		 				numberFrequencies.put(rows.getString(0), WEIGHT_LAST_CALL_CONTACT);
		 				contactedNames.add(buf);
 					}
	 				
	 			}
	 			
	 			while(rows.moveToNext()) {
	 				buf = rows.getString(0);
	 				Integer n = numberFrequencies.get(buf);
	 				String name = rows.getString(1);
	 				
	 				if( n == null) {
	 					numberFrequencies.put(buf, 1);
	 				} else {
	 					numberFrequencies.put(buf, n+1);
	 				}
	 				if(name != null && !name.trim().equals(""))contactedNames.add(rows.getString(1));
	 			}
	 			rows.close();
	 			
	 		} catch (Exception e) {
		 		Log.e(TAG, "sql query error in getPhoneNumbersWithFreqsFromCallLog()");
	 		}
	 		
	 		
	 		//normalize numbers!!
	 		HashMap<PhoneNumberString, Integer> results = new HashMap<PhoneNumberString, Integer>();
	 		// Keys are rewrapped so that numbers in different formats compare equal. If two raw
	 		// numbers compare equal, the later put replaces the earlier count rather than adding
	 		// to it.
	 		for(Map.Entry<String, Integer> mapitem: numberFrequencies.entrySet()){
	 			results.put(new PhoneNumberString(mapitem.getKey()), mapitem.getValue());
	 		}
	 		
	 		return results;
	 	}

	 	/**number -> id*/
	 	private HashMap<PhoneNumberString, String> getPhoneAndIdsWithEmail(){
	 		// Maps the phone numbers of contacts whose display name is in contactedNames, and that
	 		// pass the data subquery, to their contact ids.
	 		HashMap<PhoneNumberString, String> results = new HashMap<PhoneNumberString, String>();;
	 		StringBuilder q = new StringBuilder();
	 		// No cached names means no lookup; getCandidates then stops with only the favorites.
	 		if(contactedNames.isEmpty()) return null;
	 		
	 		Iterator<String> iter = contactedNames.iterator();
	 		// Names become a quoted SQL list with each quote doubled: x'y becomes 'x''y', and a
	 		// set of two names gives 'a', 'x''y'.
	 		String buf= iter.next();
	 		if(buf != null){
	 			if(buf.indexOf("'") >-1){
	 				Log.i(TAG, "Annoying name: " + buf);
	 				// escape every quote for the SQL string literal
	 				buf = buf.replace("'", "''");
	 			}
	 			
	 			q.append("'"+buf+"'");
	 		}
	 			
	 		while(iter.hasNext()){
	 			buf = iter.next();
	 			
	 			if(buf.indexOf("'") >-1){
	 				Log.i(TAG, "Annoying name: " + buf);
	 				buf = buf.replace("'", "''");
	 			}
	 			
	 			q.append(", '"+buf+"'");
	 		}
	 		
	 		// The selection ends with an open "AND (", which the display-name IN clause in the
	 		// query closes.
	 		String selection = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? 
                        (" IN (SELECT DISTINCT " + ContactsContract.Data.CONTACT_ID 
                                + " FROM view_data data WHERE (1 AND mimetype_id = 1)) AND (" )  
                        : (android.os.Build.VERSION.SDK_INT >= 14) ? 
                                (" IN (SELECT DISTINCT " + ContactsContract.Data.CONTACT_ID 
                                        + " FROM view_data_restricted data WHERE (1 AND mimetype_id = 1)) AND (" ): 
                                            (" IN (SELECT DISTINCT " + ContactsContract.Data.CONTACT_ID 
                                                    + " FROM view_data_restricted data WHERE (1 AND "
                                                    + ContactsContract.Data.MIMETYPE + " = '"
                                                    + Email.CONTENT_ITEM_TYPE + "')) AND (" );
	 		try {		
	 			// Rows come sorted by contact id, so a number shared by several contacts maps to
	 			// the one read last, the highest id.
	 			Cursor rows = getContentResolver().query(
	 					Phone.CONTENT_URI, //which data source to use - in this case the phone numbers of contacts
	 					new String[] { //which columns to get back from the query
	 						Phone.NUMBER,
	 						Phone.CONTACT_ID,
	 					},
                        Phone.CONTACT_ID 
                        + selection
                        + Phone.DISPLAY_NAME 
                        + " IN (" + q.toString() + "))",
						null, //all such rows
						Phone.CONTACT_ID
	 			);
	 			
	 			if(rows == null) return null;
	 			
	 			while(rows.moveToNext()) {
	 				results.put(new PhoneNumberString(rows.getString(0)), rows.getString(1));
	 			}
	 			
	 			rows.close();
	 		} catch (Exception e) {
	 			Log.e(TAG, "sql query error in getPhoneAndIdsWithEmail()");
	 		}
	 		Log.i("size id - phoneNumber", ""+ results.size());
	 		return results;
	 	}
	 	

	 	
		/**
		 * Runs on the main thread. It builds the invite or the share dialog according to the
		 * result, installs a back-key handler and shows the dialog.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			
			if(invitePolicy == InvitePolicy.NotSet || invitePolicy == InvitePolicy.Disabled){
				Log.e(TAG, "Invite policy shouldn't be notset or disabled in this class");
				return;
			}
			// An invite-only policy with too few contacts has finished the activity; nothing is
			// shown then, so onStop does not start the relaunch service for it.
			if(isFinishing()) return;
			
			long start = System.currentTimeMillis();
			
			// selectAvatar must follow launchEmailInviteDialog, since it indexes the avatars that
			// method adds.
			if(result){
				launchEmailInviteDialog();
				selectAvatar();
			}else{
				launchFacebookDialog(invitePolicy, app);
			}
			long middle = System.currentTimeMillis();
			Log.i(TAG, "setting everything " + (middle - start));
			
			// Back in the dialog logs a cancel event for the current variant, drops the dialog and
			// finishes; other keys go to the dialog's own handling.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		        @Override
		        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) { 
		        	boolean isdown = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						Log.d(TAG, "from dialog: postcall_share_cancelled");
						if(isDialogInvite)RalnonexFlurry.logEvent("postcall_invite_cancelled");
						else RalnonexFlurry.logEvent("postcall_post_cancelled");
						isdown = true;
						if (PostCallInviteActivity.this.dialog != null) {
							PostCallInviteActivity.this.dialog.dismiss();
							PostCallInviteActivity.this.dialog = null;
						}
						finish();
					}else{
						isdown = PostCallInviteActivity.this.dialog.onKeyDown(keyCode, event);
					}
					return isdown;
		        }   
		    });  
			// If showing fails, the dialog is dismissed and nulled, so onPause and onStop see no
			// dialog.
			try{
				dialog.show();
			}catch(Exception e){
				Log.e(TAG,"activity is not running");
				dialog.dismiss();
				dialog = null;
			}
			long end = System.currentTimeMillis();
			Log.i(TAG, "setting everything " + (end - middle));
		}
		
	}
	
	/**
	 * A contact id paired with its call weight, ordered by weight in the queue in getCandidates.
	 */
	private class StringIntPair implements Comparable<StringIntPair>{
		
		String string;
		Integer integer;
		
		public StringIntPair(String string, Integer integer){
			this.string = string;
			this.integer = integer;
		}

		@Override
		public int compareTo(StringIntPair another) {
			// Ascending by count, so the queue polls the lowest weight first. Values offered here
			// are positive, so the subtraction cannot overflow.
			return this.integer - another.integer;
		}
		
		@Override
		public String toString(){
			return "(" + string + ", " + integer + ")";
		}
	}
	
	/**
	 * Wraps a raw number so that hash maps match numbers with PhoneNumberUtils.compare rather than
	 * by exact string.
	 */
	private class PhoneNumberString{
		String number;
		
		public PhoneNumberString(String s){
			number = s;
		}
		@Override
		public boolean equals(Object another){
			// Casts without a type check; only PhoneNumberString keys are compared in these maps.
			return PhoneNumberUtils.compare(number, ((PhoneNumberString)another).number);
		}
		@Override
		public int hashCode(){
			// Numbers that compare equal can have different strings, so a string-based hash would
			// not agree with equals. A constant hash does agree, but puts every key in one bucket,
			// so each lookup scans all keys.
			return 0;
		}

		@Override
		public String toString(){
			return number;
		}
	}
	
}
