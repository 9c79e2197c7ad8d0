/*
 * Tracks where call audio is routed by polling AudioManager every 5 seconds on a Handler and by
 * reacting at once to wired-headset plug broadcasts. The poll checks in priority order Bluetooth,
 * speakerphone, wired headset and then earpiece, and writes to AudioRouteState, calling update()
 * only when the route changes. Polling starts in the constructor and is posted again in
 * startSampling. The plug receiver is registered in startSampling and unregistered in
 * stopSampling, so stop must follow a start. reset cancels polling and drops the context, so start
 * and stop must not be called after it.
 */
package com.ralnonex.Samplers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;

import com.ralnonex.Samplers.States.AudioRouteState;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;

import java.util.Dictionary;

@Sampler.ProfileAnnotation({ Sampler.Profile.PREDICTION, Sampler.Profile.IN_CALL })
public class AudioRouteSampler extends Sampler
{
	private static final String TAG = AudioRouteSampler.class.getSimpleName();
	public static final int SAMPLING_INTERVAL = 5000; // milliseconds

	// Broadcast related
	public static final int HEADSET_UNPLUGGED = 0;
	public static final int HEADSET_PLUGGED = 1;
	private Handler audioRouteHandler = new Handler();
	private Context context = null;
	// Static, so every instance shares one AudioManager, reassigned by each constructor.
	private static AudioManager audioManager;

	public AudioRouteSampler(Dictionary<String, Object> samplerConfig, Context context)
	{
		super(samplerConfig, context);
		this.context = context;
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		currentState = new AudioRouteState();
		audioRouteHandler.post(audioRouteSamplingTask);
	}

	@Override
	public void reset()
	{
		// Callbacks are removed before the context is cleared so no queued poll runs after reset.
		audioRouteHandler.removeCallbacks(audioRouteSamplingTask);
		super.reset();
		context = null;
	}

	private Runnable audioRouteSamplingTask = new Runnable()
	{
		@Override
		public void run()
		{

			Log.d(TAG, "audio route task is running");

			AudioRouteState currentAudioState = (AudioRouteState)currentState;
			// With a null state the task logs and does not post itself again, so polling stops
			// until it is posted anew.
			if (currentAudioState == null)
			{
				Log.e(TAG,"audio route is NULL");
			}
			else
			{

				// Bluetooth is checked first, so with both Bluetooth and speakerphone on the route
				// is Bluetooth.
				if (audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn()) // bluetooth a2dp is the stream
				{
					// Each branch follows the same pattern: only a change of route sets the state,
					// calls update() and passes the route to logAudioRouteChangeEvent.
					if (currentAudioState.CurrentAudioRoute != AudioRouteState.AudioRoute.Bluetooth)
					{
						currentAudioState.CurrentAudioRoute = AudioRouteState.AudioRoute.Bluetooth;
						Log.i(TAG,"audioRoute updated: " + currentAudioState.CurrentAudioRoute.toString());
						update();
						RalnonexFlurry.logAudioRouteChangeEvent(currentAudioState.CurrentAudioRoute);
					}
				}
				else if (audioManager.isSpeakerphoneOn()) // speaker is active
				{
					if (currentAudioState.CurrentAudioRoute != AudioRouteState.AudioRoute.Speaker)
					{
						currentAudioState.CurrentAudioRoute = AudioRouteState.AudioRoute.Speaker;
						Log.i(TAG, "audioRoute: " + currentAudioState.CurrentAudioRoute.toString());
						update();
						Log.i(TAG, "Current Audio Route is: SPEAKER");
						RalnonexFlurry.logAudioRouteChangeEvent(currentAudioState.CurrentAudioRoute);
					}
				}
				else if (audioManager.isWiredHeadsetOn()) // WHS enabled
				{
					if (currentAudioState.CurrentAudioRoute != AudioRouteState.AudioRoute.Headset)
					{
						currentAudioState.CurrentAudioRoute = AudioRouteState.AudioRoute.Headset;
						Log.i(TAG, "audioRoute: " + currentAudioState.CurrentAudioRoute.toString());
						update();
						Log.i(TAG, "Current Audio Route is: HEADSET");
						RalnonexFlurry.logAudioRouteChangeEvent(currentAudioState.CurrentAudioRoute);
					}
				}
				else // if none of the above are enabled, audio route goes to phone
				{
					if (currentAudioState.CurrentAudioRoute != AudioRouteState.AudioRoute.Earpiece)
					{
						currentAudioState.CurrentAudioRoute = AudioRouteState.AudioRoute.Earpiece;
						Log.i(TAG, "audioRoute: " + currentAudioState.CurrentAudioRoute.toString());
						update();
						Log.i(TAG, "Current Audio Route is: EARPIECE");
						RalnonexFlurry.logAudioRouteChangeEvent(currentAudioState.CurrentAudioRoute);
					}
				}
				
				// The task reschedules itself, which keeps the poll running every
				// SAMPLING_INTERVAL until removeCallbacks.
				audioRouteHandler.postDelayed(this, SAMPLING_INTERVAL);
			}
		}
	};

	// Unlike the poll, this receiver calls update() on every plug event, even when the route is
	// unchanged.
	private BroadcastReceiver headsetPlugStateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			AudioRouteState currentAudioState = (AudioRouteState)currentState;
			if ( currentAudioState == null)
			{
				Log.e(TAG, "AUDIO ROUTE IS NULL  !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			}
			else
			{
				String action = intent.getAction();
				if (action.equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG))
				{
					// A missing "state" extra defaults to HEADSET_UNPLUGGED and counts as an
					// unplug.
					Log.i(TAG, "got action headset plug event : " + intent.getIntExtra("state", HEADSET_UNPLUGGED));

					if (intent.getIntExtra("state", HEADSET_UNPLUGGED) == HEADSET_UNPLUGGED)
					{
						Log.i(TAG, "Headset unplugged");
						// Unplugging always sets Earpiece. If Bluetooth is active, the next poll,
						// within 5 seconds, sees it, switches the route to Bluetooth and calls
						// update() again.
						currentAudioState.CurrentAudioRoute = AudioRouteState.AudioRoute.Earpiece;
						currentAudioState.headsetMicrophone = false;
						Log.i(TAG,"update state: " + currentAudioState.CurrentAudioRoute.toString());
						update();
						RalnonexFlurry.logAudioRouteChangeEvent(currentAudioState.CurrentAudioRoute);
					}
					else
					{
						Log.i(TAG, "Headset plugged");
						// Any nonzero "microphone" extra marks the headset as having a microphone.
						currentAudioState.headsetMicrophone = (intent.getIntExtra("microphone",HEADSET_UNPLUGGED) != 0) ? true : false;
						currentAudioState.CurrentAudioRoute = AudioRouteState.AudioRoute.Headset;
						Log.i(TAG,"update state: " + currentAudioState.CurrentAudioRoute.toString());
						update();
						RalnonexFlurry.logAudioRouteChangeEvent(currentAudioState.CurrentAudioRoute);
					}
				}
			}
		}
	};

	@Override
	public void startSampling()
	{
		Log.i(TAG, "start sampling");
		this.context.registerReceiver(headsetPlugStateReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		audioRouteHandler.post(audioRouteSamplingTask);
	}

	@Override
	public void stopSampling()
	{
		Log.i(TAG, "stop sampling");
		// Android throws IllegalArgumentException when unregistering a receiver that is not
		// registered, so this needs a prior startSampling.
		this.context.unregisterReceiver(headsetPlugStateReceiver);
		audioRouteHandler.removeCallbacks(audioRouteSamplingTask);
		// The next start compares against a fresh AudioRouteState rather than the last route it
		// saw.
		currentState = new AudioRouteState();

	}
}
