package com.ralnonex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.ralnonex.Samplers.States.FeedbackState;
import com.ralnonex.Service.BackgroundService;
import com.ralnonex.ui.RalnonexAlertButton;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**RalnonexAlertActivity
 * 
 * Main class for reporting to the user on observed hazards 
 * or to offer an alternative calling method in a hazard prone situation.
 * It first shows an alert, counting down for a few seconds (to give his attention and lets him see what is going on),
 * and depending on the alert type (precall or incall) will:
 * 		- perform a "true" call
 * 		- or simply close and go back to the call.
 * 
 * It also unregister itself from the feedbackstate object and unregister as a broadcast
 * call state receiver.
 */

public class RalnonexAlertActivity extends Activity 
{
	private RalnonexAlertButton callNowBtn;
	private String phoneNumber = "";
	/**
	 * Countdown in 100 ms ticks. Precall alerts set it to PRECALL_ALERT_TIMER * 10 = 50 ticks (5
	 * s). Suggestion alerts keep 100 ticks (10 s).
	 */
	private Integer timeToIgnore = 100;
	/**
	 * True once a call is placed or an in-call suggestion is shown. While false, onPause ends the
	 * call through the background service.
	 */
	private boolean callStarted = false;
	private int alert_type = ALERT_TYPE_PRECALL;
	private BroadcastReceiver receiver; 
	private FeedbackState feedbackState = null;
	private Timer myTimer;
	
	/**
	 * Strings, arguments and constants expected by this class
	 */
	private final String TAG = RalnonexAlertActivity.class.getSimpleName();
	public static final int ALERT_TYPE_PRECALL = 1;
	public static final int ALERT_TYPE_SUGGESTION = 2;
	public static final String ALERT_ICON_ID_KEY = "alert_itle_icon_identifier";
	public static final String ALERT_STRING_ID_KEY = "alert_title_string_identifier";
	public static final String PHONE_NUMBER_KEY = "callnumber";
	public static final String ALERT_TYPE_KEY = "alert_type";
	private static final int PRECALL_ALERT_TIMER = 5;
	private static final int INCALL_ALERT_TIMER = 10;
	
	/**
	 * Countdown tick run on the UI thread: when the time runs out it calls on a precall alert,
	 * otherwise it closes the alert.
	 */
	private Runnable checkTimer = new Runnable() 
	{
		@Override
		public void run() 
		{
			// Runs every 100 ms. At zero the timer is cancelled before acting, so no further ticks
			// are scheduled.
			if(timeToIgnore>0)
			{
				timeToIgnore--;
				callNowBtn.invalidate();
			}
			else
			{
				Log.i(TAG, "precall alert timeout");
				myTimer.cancel();
				if(alert_type == ALERT_TYPE_PRECALL)
				{
					RalnonexFlurry.logPrecallSuggestionTimeout(true);
					callNow();
				}
				else
				{
					finish();
				}
			}
		}//End Run
    };
    
	/**
	 * Observes user feedback: calls now on a precall alert, otherwise closes the alert
	 */
    private Observer feedbackObserver = new Observer()
    {
		@Override
		public void update(Observable observable, Object data)
		{
			Log.d(TAG, "got feedback!");
			
			// The timer exists only outside the demo version, hence the guard before cancelling.
			if (BackgroundService.getBackgroundService() == null)
			{
				Log.e(TAG, "service is null!");
				if(!RalnonexConfig.DEMO_VERSION)
				{
					myTimer.cancel();
				}
				finish();
			}
			else
			{
				// Removed first so that later feedback cannot trigger a second call or close.
				feedbackState.deleteObserver(this);
				if(alert_type==ALERT_TYPE_PRECALL)
				{
					Log.d(TAG, "precall feedback!");
					callNow();
				}
				else
				{
					finish();
					if(!RalnonexConfig.DEMO_VERSION)
					{
						myTimer.cancel();
					}
				}
			}
		}
    };
    
    /**
     * Calls the number reported to this activity through the alert bundle,
     * prefixed with 0000.
     * Also removing itself as an observer to the feedback state, so if a further feedback
     * would be reported it would be ignored completely
     */
    private void callNow() 
    {
    	if (BackgroundService.getBackgroundService() == null)
		{
			Log.e(TAG, "service is null!");
			if(!RalnonexConfig.DEMO_VERSION)
			{
				myTimer.cancel();
			}
			finish();
		}
    	else
    	{
    		if (feedbackState != null) 
    		{
    			feedbackState.deleteObserver(feedbackObserver);
    		}
			// Set before finish() so that onPause, which reads it, does not end the call being
			// started.
			callStarted = true;
			Log.i(TAG, "start calling");
	    	finish();
	    	if(!RalnonexConfig.DEMO_VERSION)
			{
	    		myTimer.cancel();
			}
			Intent callIntent = new Intent();
			callIntent.setAction(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:0000" + phoneNumber));
	
			try
			{
				// On SecurityException the error is reported and the application records the call
				// permission as missing. The activity is already finishing.
				startActivity(callIntent);
			} catch (SecurityException e)
	        {
				//Bug Sense
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("SecurityException", "CALL_PERMISSION");
				map.put("location", "RalnonexAlertActivity");
				BugSenseHandler.sendExceptionMap(map, e);
				
				((RalnonexApplication)getApplicationContext()).setHasCallPermission(false);
	        }
    	}
    }

    /**
     * Used to allow the timer to perform its operations on the UI thread
     */
	private void timerMethod()
    {
        // The timer fires on a background thread, and the countdown touches views, so each tick is
        // posted to the UI thread.
        this.runOnUiThread(checkTimer);
    }
	
    /**
     * Simply initializing and preparing the alert activity
     * 		the parameters to be shown on the screen
     * 		the icons and other static UI elements
     * 		the call state broadcast receiver (registering itself), so it could finish when the call ends
     * 		the internal timer to countdown the user time of interest
     */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Log.i(TAG, "started activity!");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outgoing_alert_layout);
		if (BackgroundService.getBackgroundService() == null)
		{
			Log.e(TAG, "service is null!");
			finish();
			return;
		}

		final Bundle extras = getIntent().getExtras();
		feedbackState = BackgroundService.getBackgroundService().getFeedbackState();
		if(feedbackState == null)
		{
			Log.e(TAG, "feedbackState is null!");
			finish();
			return;
		}
		
		// A missing type defaults to a precall alert.
		alert_type = extras.getInt(ALERT_TYPE_KEY, ALERT_TYPE_PRECALL);
		
		if (alert_type == ALERT_TYPE_PRECALL) 
		{
			// the timer ticks every 100 ms
			timeToIgnore = PRECALL_ALERT_TIMER * 10;
			phoneNumber = extras.getString(PHONE_NUMBER_KEY);
			Log.i(TAG, "precall outgoing alert, phone_number = " + phoneNumber);
			
			if(phoneNumber == null)
			{
				Log.e(TAG, "precall outgoing alert, no number caught!!");
				finish();
				return;
			}
			Log.i(TAG, "register feedback observer precall");
			feedbackState.addObserver(feedbackObserver);
		}
		else if (alert_type == ALERT_TYPE_SUGGESTION)
		{
			Log.i(TAG, "incall alert");
			
			// The call is already in progress for suggestions, so onPause must not end it.
			callStarted = true;
			int title_id = extras.getInt(ALERT_STRING_ID_KEY, R.string.suggestion_peripheral); 
			final TextView text = (TextView) findViewById(R.id.alert_message);
			text.setText(getString(title_id));
			feedbackState.addObserver(feedbackObserver);
			
			// The proximity suggestion shows a single centred icon. Other suggestions replace the
			// icon container with the in-call image bar.
			if(title_id == R.string.suggestion_buddy_proximity)
			{
				ImageView imgIcon = new ImageView(RalnonexAlertActivity.this);
				imgIcon.setBackgroundResource(R.drawable.icon_proximity);
				LinearLayout container = (LinearLayout)findViewById(R.id.alert_image_bar);
				container.removeAllViews();
				container.setGravity(Gravity.CENTER_HORIZONTAL);
				container.addView(imgIcon);
			}
			else
			{
				LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(
						 Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout container = (LinearLayout) findViewById(R.id.alertIconsContainer);
				container.removeAllViews();
				inflater.inflate(R.layout.image_bar_incall , container);
			}
		}
		
		callNowBtn  = (RalnonexAlertButton) findViewById(R.id.button_talk_on);
		if(alert_type == ALERT_TYPE_PRECALL)
		{
			callNowBtn.setText(getString(R.string.precall_alert_call_now_btn));
		}
		else
		{
			callNowBtn.setText(getString(R.string.button_close));
		}
		callNowBtn.setOnClickListener(new View.OnClickListener() 
        {
			/**
			 * Closing this activity, and calling if the even was a precall.
			 */
			@Override
            public void onClick(View v)
            {
    			if(alert_type==ALERT_TYPE_PRECALL)
    			{
    				RalnonexFlurry.logPrecallSuggestionTalkOn(true, RalnonexAlertActivity.this.timeToIgnore);
    				callNow();
    			}
    			else
    			{
    				finish();
    			}
            }
        });
		
		Log.i(TAG, "initialize call state broadcast receiver");
		receiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
			    String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			    Log.i(TAG, "state: " + state);
			    
			    if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) 
			    {
			    	Log.i(TAG, "call finished");
			    	finish();
			    }
			}
		};
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// Registered here and unregistered in onDestroy. The alert closes when the phone returns
		// to idle.
		this.registerReceiver(receiver, filter);
		
		Log.i(TAG, "registered phone state broadcast receiver");
		
		// Demo builds have no countdown, so myTimer stays null there.
		if(!RalnonexConfig.DEMO_VERSION)
		{
			myTimer = new Timer();
			// First tick runs immediately, then every 100 ms.
			myTimer.schedule(new TimerTask() 
			{
				@Override
				public void run() {
					timerMethod();
				}
			}, 0, 100); 
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		try
		{
			// Throws when onCreate returned before registering, which is ignored here.
			this.unregisterReceiver(receiver);
		} catch (Exception e) 
		{
			// ignore, the receiver may not have been registered
		}
		if (feedbackState != null)
		{
			feedbackState.deleteObserver(feedbackObserver);
		}

		super.onDestroy();
	}
	
	
	@Override
	protected void onPause() 
	{
		Log.i(TAG, "onPause, callStarted: " + callStarted + ", alert_type: "+alert_type);
		// Leaving a precall alert counts as cancelling it and logs the remaining ticks.
		if(alert_type==ALERT_TYPE_PRECALL)
		{
			// the timer is not created when onCreate finished early
			if(!RalnonexConfig.DEMO_VERSION && myTimer != null)
			{
				myTimer.cancel();
			}
			RalnonexFlurry.logPrecallSuggestionCancelCall(true, timeToIgnore);
			Log.i(TAG, "cancel timer");
		}
		else if(!RalnonexConfig.DEMO_VERSION && myTimer != null)
		{
			myTimer.cancel();
		}
		
		// Ends the ongoing call unless this alert started it or it is an in-call suggestion.
		if((!callStarted) && (BackgroundService.getBackgroundService() != null))
		{
			BackgroundService.getBackgroundService().endCall();
		}
		
		super.onPause();
		// The alert never resumes: any pause closes it.
		finish();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		RalnonexFlurry.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		RalnonexFlurry.onEndSession(this);
	}
}
