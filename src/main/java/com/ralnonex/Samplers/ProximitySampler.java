/*
 * Tracks whether the proximity sensor reports an object near the device, learning at run time
 * which reading means near. The first two distinct readings decide it: the smaller becomes
 * proximityOnValue, which is static and so shared by every instance and learned once per process.
 * After that, each reading is compared by exact equality and update() fires when the near flag
 * flips. Unregistering is deferred until the call state is idle.
 */
package com.ralnonex.Samplers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.ralnonex.Samplers.States.ProximityState;
import com.ralnonex.utils.Log;

import java.util.Dictionary;
import java.util.List;

@Sampler.ProfileAnnotation(Sampler.Profile.IN_CALL)
public class ProximitySampler extends Sampler implements SensorEventListener {
    private static final String TAG = "RalnonexSampler";
    private SensorManager sensorManager = null;
    /**
     * Starts at 0 and stays there until two different readings have been seen.
     */
    private static float proximityOnValue = 0;
    private static boolean proximityOnValueInitialized = false;
    /**
     * -1 means no first reading has been stored yet.
     */
    private float proximityValueTmp = -1.0f;
    private Handler handler = null;
    private ProximitySampler thisListener;

    public ProximitySampler(Dictionary<String, Object> parameters, Context context) {
        super(parameters, context);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        currentState = new ProximityState();
        handler = new Handler();
        // Kept so the anonymous Runnable in stopSampling can unregister this sampler, because
        // inside it this refers to the Runnable.
        thisListener = this;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int arg1) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_PROXIMITY:
                float proximity = event.values[0];

                // Example: a first reading of 0 is stored; a second 0 is dropped by the break;
                // then 5 arrives, 0 is the smaller, so proximityOnValue becomes 0 and 5 evaluates
                // to not near.
                if (!proximityOnValueInitialized) {
                    if (proximityValueTmp < 0) {
                        //store the first value
                        proximityValueTmp = proximity;
                    } else {
                        //check if the value is different from the previous one
                        if (proximityValueTmp != proximity) {
                            //now we know that we have two different values
                            if (proximityValueTmp < proximity) {
                                //take the min value having the on value
                                proximityOnValue = proximityValueTmp;
                            } else {
                                proximityOnValue = proximity;
                            }
                            proximityOnValueInitialized = true;
                        } else {
                            // Leaves the switch, so repeats of the first reading cause no state
                            // change until a different value arrives.
                            break;
                        }
                    }

                }


                // On the very first reading proximityOnValue is still its initial 0, so a first
                // reading of 0 already counts as near.
                boolean isProximityOn = (proximity == proximityOnValue) ? true : false;

                if (currentState == null) {
                    Log.e(TAG, "currentState == null !");
                } else if (((ProximityState) currentState).isProximityOn != isProximityOn) {
                    ((ProximityState) currentState).isProximityOn = isProximityOn;
                    update();
                }
                break;
            default:
                Log.e(TAG, "UNWANTED SENSOR TYPE: " + event.sensor.getType());
        }

    }

    @Override
    public void startSampling() {
        List<Sensor> sensors;
        sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

        Sensor proximitySenser = null;

        // No break, so if several proximity sensors are listed, the last one wins.
        for (Sensor sensor : sensors) {
            if (sensor.getType() == Sensor.TYPE_PROXIMITY) {
                Log.d(TAG, "proximity sensor found!");
                proximitySenser = sensor;
            }
        }
        if (proximitySenser != null) {
            sensorManager.registerListener(this, proximitySenser, SensorManager.SENSOR_DELAY_FASTEST);
            Log.d(TAG, "sensor type = " + proximitySenser.getType() + ", hash = " + proximitySenser.hashCode()
                    + ", name = " + proximitySenser.getName());
        } else {
            Log.e(TAG, "No proximity Sensor!!!");
        }

    }

    @Override
    public void stopSampling() {

        Log.d(TAG, "unregister proximity");

        // Unregistering is delayed 5000 ms and rechecked every 5000 ms while a call is still
        // active, so proximity keeps updating until the call ends. Each stopSampling call starts
        // its own chain of checks.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Unregister proximity!");
                //check if we are still on a call
                TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                    Log.d(TAG, "Unregister proximity!");
                    sensorManager.unregisterListener(thisListener);
                } else {
                    handler.postDelayed(this, 5000);
                }

            }
        }, 5000);


    }
}
