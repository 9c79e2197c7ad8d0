/*
 * Shows a prompt for a location passed in longitude and latitude extras. Remember hands the point
 * to AlertedLocationHelper.setRemembered, Dismiss hands it to zeroLocationOccurrences, and both
 * then close the screen. Tapping the image opens the point in a map app. While the activity is
 * resumed, a phone-state receiver closes it as soon as the phone leaves the idle state. Missing
 * extras or a zero coordinate close it at once.
 */
package com.ralnonex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralnonex.Service.AlertedLocationHelper;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;

/**
 * this class shows an alert to user when entering a high radiation zone.
 * User may select to store this zone to his favorite high radiation zones
 *
 */
public class RememberLocationActivity extends Activity
{

	private static final String TAG = "RememberLocationActivity";
	public static final String LONGITUDE_KEY = "location_longitude_attribute";
	public static final String LATITUDE_KEY = "location_latitude_attribute";

	private Double longitude = 0.0;
	private Double latitude = 0.0;
	/**
	 * Registered in onResume and unregistered in onPause, so it only listens while the screen is
	 * in front. Any state other than idle finishes the activity, including a null state.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			Log.i(TAG, "state: " + state);
			if (!TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
				Log.i(TAG, "exiting remember location activity!");
				finish();
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remember_location_layout);

		final Bundle extras = getIntent().getExtras();
		if (extras == null) {
			Log.e(TAG, "extras = null!");
			finish();
			return;
		}
		// getDouble returns 0.0 for a missing key, so the zero check below also catches absent
		// coordinates.
		longitude = extras.getDouble(LONGITUDE_KEY);
		latitude = extras.getDouble(LATITUDE_KEY);
		
		if (longitude == 0.0 || latitude == 0.0) {
			Log.e(TAG, "lon or lat = 0.0!!");
			finish();
			return;
		}
		
		Button rememberButton = (Button) findViewById(R.id.button_remember);
		rememberButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) {
				RalnonexFlurry.logLocationWarningEventResult(true);
				Log.d(TAG, "remember location pressed");
				// The fields are read at click time; onCreate has already set them and checked
				// that neither is zero.
				AlertedLocationHelper.setRemembered(getApplicationContext(), longitude, latitude);
				finish();
			}
			
		});

		Button dismissButton = (Button) findViewById(R.id.button_dismiss);
		dismissButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) {
				RalnonexFlurry.logLocationWarningEventResult(false);
				Log.d(TAG, "dont remember pressed");
				AlertedLocationHelper.zeroLocationOccurrences(getApplicationContext(), longitude, latitude);
				finish();
			}
			
		});

		//opens the location in a map application
		ImageView lBtn = (ImageView) findViewById(R.id.alert_image_high_radiation);
		lBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				// Any exception, such as no app being able to handle a geo URI, is swallowed, so
				// the tap then does nothing.
				try {
					// A geo URI takes latitude first, then longitude; for latitude 10.5 and
					// longitude 20.25 this gives "geo:10.5,20.25".
					final Intent intent1 = new Intent(android.content.Intent.ACTION_VIEW, 
							Uri.parse("geo:" + String.valueOf(latitude) + "," + String.valueOf(longitude)));
					startActivity(intent1);
				} catch (Exception e)
				{
					//ignored
				}
			}
		});

	}

	@Override
	public void onPause()
	{
		super.onPause();
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// which is ignored here.
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			//ignored
		}
		Log.i(TAG, "unregistered");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		registerReceiver(receiver, filter);
		Log.i(TAG, "registered");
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
