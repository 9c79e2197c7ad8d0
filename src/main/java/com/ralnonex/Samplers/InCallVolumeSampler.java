/*
 * Polls the voice-call stream's volume and maximum volume every 3 seconds on a Handler, stores
 * both in InCallVolumeState and calls update() when either value differs from the stored one.
 */
package com.ralnonex.Samplers;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.ralnonex.Samplers.States.InCallVolumeState;
import com.ralnonex.utils.Log;

import java.util.Dictionary;

@Sampler.ProfileAnnotation(Sampler.Profile.IN_CALL)
public class InCallVolumeSampler extends Sampler {

	private static final String TAG = InCallVolumeSampler.class.getSimpleName();
	
	private AudioManager audio;
	private long SAMPLING_INTERVAL_MILLI = 3000; // 3sec
	
	public InCallVolumeSampler(Dictionary<String, Object> samplerConfig,Context context) {
		super(samplerConfig, context);
		
		audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		currentState = new InCallVolumeState();
	}
	
	/**
	 * A Handler created without a Looper runs its tasks on the thread that built the sampler.
	 */
	private Handler handler = new Handler();
	
	@Override
	public void startSampling() {
		handler.post(checkVolumeTask);
	}	
	
	@Override
	public void stopSampling() {
		handler.removeCallbacks(checkVolumeTask);
	}
	
	Runnable checkVolumeTask = new Runnable() {
		public void run() {
			int volume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			int maxvolume = audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			
			boolean changed = false;
			
			// With a null state nothing is compared, but the task still reschedules itself.
			if (currentState != null) {
				if (((InCallVolumeState)currentState).volume != volume) {
					((InCallVolumeState)currentState).volume = volume;
					changed = true;
				}
				
				if (((InCallVolumeState)currentState).maxvolume != maxvolume) {
					((InCallVolumeState)currentState).maxvolume = maxvolume;
					changed = true;
				}
				
				if (changed) {
					Log.d(TAG, "Volume changed: " + volume +" / " + maxvolume);
					update();
				}
			}
			
			// Reposting happens every run, so the poll continues until stopSampling removes the
			// pending callback.
			handler.postDelayed(checkVolumeTask, SAMPLING_INTERVAL_MILLI);
		}
    };
	
}
