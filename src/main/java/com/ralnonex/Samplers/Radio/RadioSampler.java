/*
 * Samples cellular signal strength and turns it into a smoothed tri value and a color, both stored
 * on a RadioState. startSampling posts a task that polls the network type every 30 s to set Is3G
 * and Channel, runs a one-off task to read the MCC, and registers one of two signal listeners
 * chosen by device model. Each signal callback writes an RSSI into the state and queues triTask.
 * triTask computes tri with Algorithm.calcTri, averages the last five values, maps the average to
 * a color, calls update() and re-posts itself each second. stopSampling clears the flag, removes
 * pending tasks, unregisters the listener and replaces the state.
 */
package com.ralnonex.Samplers.Radio;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.ralnonex.DeviceManager.ModelValues;
import com.ralnonex.Samplers.Radio.Algorithm.Algorithm;
import com.ralnonex.Samplers.Sampler;
import com.ralnonex.Samplers.States.RadioState;
import com.ralnonex.RalnonexConfig;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Dictionary;

@Sampler.ProfileAnnotation({Sampler.Profile.PREDICTION, Sampler.Profile.IN_CALL})
public class RadioSampler extends Sampler
{
    private static final String TAG = RadioSampler.class.getSimpleName();

	// Poll period in milliseconds, as postDelayed takes: 30 s.
	private static final int NETWORK_TYPE_INTERVAL = 30000;
	// Window size for the moving average of tri values.
	private static final int MOVING_AVG_SIZE = 5;
	// Re-post period for triTask in milliseconds, so tri is recomputed about once a second while
	// sampling.
	private static final int TRI_INTERVAL = 1000;

	// Static, so shared by every instance; each constructor overwrites both, and reset() clears
	// only context.
	private static Context context = null;
	private static TelephonyManager telephonyManager = null;

	// Read once at class load; supplies the 2G and 3G channels and the maximum tri value.
	private static ModelValues.IModelValues deviceModelValues = ModelValues.getCurrentPhoneModelValues();

    // Stays 0 until mccTask runs; passed as the last argument to Algorithm.calcTri.
    private int mcc;

	private ArrayList<Double> movingTriContainer = new ArrayList<>();
	// Each Handler binds to the looper of the thread that builds the sampler, so all tasks run on
	// that one thread.
	private Handler networkTypeHandler = new Handler();
	private Handler triHandler = new Handler();

	private Handler mccHandler = new Handler();
	private boolean isSampling = false;

	// Only a changed network type recomputes Is3G and Channel. The task re-posts itself every 30
	// s, but stops doing so once it finds currentState null.
	public Runnable getNetworkTypeTask = new Runnable()
	{
		public void run()
		{
			if (currentState == null)
			{
				Log.e(TAG, "currentState == null");
			}
			else
			{
				int networkType = telephonyManager.getNetworkType();


				if (((RadioState)currentState).NetworkType != networkType)
				{
					((RadioState)currentState).NetworkType = networkType;
					((RadioState)currentState).Is3G = is3G(networkType, telephonyManager.getPhoneType());

					if (((RadioState)currentState).Is3G)
					{
						((RadioState)currentState).Channel = deviceModelValues.getModel3GChannel();
					}
					else
					{
						((RadioState)currentState).Channel = deviceModelValues.getModel2GChannel();
					}
				}

				networkTypeHandler.postDelayed(this, NETWORK_TYPE_INTERVAL);
			}
		}
	};

    // Runs once per startSampling and does not re-post, so the MCC is refreshed only on the next
    // start.
    public Runnable mccTask = new Runnable()
    {
        public void run()
        {
            int mcc = getMcc(telephonyManager.getNetworkOperator());
            if (RadioSampler.this.mcc != mcc)
            {
                RadioSampler.this.mcc = mcc;
            }
        }
    };

	private Runnable triTask = new Runnable()
	{
		public void run()
		{
			// Every signal callback posts another copy of this task. Dropping the pending ones
			// here leaves only the re-post made below in the queue.
			triHandler.removeCallbacks(triTask);

			if (currentState == null)
			{
				Log.e(TAG, "currentState == null");
			}
			else
			{
                Log.i(TAG, "current rssi" + ((RadioState)currentState).RSSI);
                Log.i(TAG, "triTask.run()");
                Log.i(TAG, "currentState.RSSI = " + ((RadioState)currentState).RSSI);
                // This RSSI value skips calcTri: tri is set to the device maximum, and the moving
                // window is not touched.
                if (((RadioState)currentState).RSSI == 85)
                {
                    Log.i(TAG, "currentState.RSSI = 85");
                    // if network not available, tri is out of scale.
                    ((RadioState)currentState).tri = deviceModelValues.getDeviceTriMaxValue();
                    ((RadioState)currentState).Color = 7777;
                    update();

                    triHandler.postDelayed(this, TRI_INTERVAL);
                }
                else
                {

				    // Gives 3 for a CDMA phone, otherwise 1 for 3G and 2 for the rest; a GSM phone
				    // on EDGE has Is3G false and so gives 2.
				    int systemLaunch = (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) ? 3
						    : ((RadioState)currentState).Is3G ? 1 : 2;

                    double tri = Algorithm.calcTri(
                            ((RadioState)currentState).RSSI,
                            systemLaunch, // systemLaunch
                            ((RadioState)currentState).Channel, // channel
                            1,
                            mcc);

                    Log.i(TAG, "Tri = " + Double.toString(tri));

                    // With five values a to e held, adding f makes six, so a is removed and the
                    // average covers b to f.
                    movingTriContainer.add(tri);
                    if (movingTriContainer.size() > MOVING_AVG_SIZE)
                    {
                        movingTriContainer.remove(0);
                    }

                    double mTri = calculateMovingAVG();
                    Log.i(TAG, "avg Tri = " + Double.toString(mTri));

                    // If the stored tri is already -1, the task returns without re-posting and
                    // waits for the next signal callback to queue it.
                    if (mTri == -1)
                    {
                        if (((RadioState)currentState).tri == -1)
                        {
                            return;
                        }

                        Log.e(TAG, "Couldn't compute tRI! using the algorithm");

                        ((RadioState)currentState).tri = mTri;

                        ((RadioState)currentState).Color = -1;

                        // finally, send update
                        update();
                    }
                    else
                    {
                        ((RadioState)currentState).tri = mTri;

                        ((RadioState)currentState).Color = RalnonexUtils.SensitivityCalc.triToColor(mTri, context);

                        // The demo build overrides the computed color with a fixed value.
                        if (RalnonexConfig.DEMO_VERSION)
                        {
                            ((RadioState)currentState).Color = 7777;
                        }
                        // finally, send update
                        update();
                    }

                    triHandler.postDelayed(this, TRI_INTERVAL);
                }
			}
		}
	};

	private PhoneStateListener rssListener = new PhoneStateListener()
	{
		public void onSignalStrengthsChanged(SignalStrength signalStrength)
		{
            Log.d(TAG, "onSignalStrengthsChanged() ");

			// Readings arriving before startSampling or after stopSampling are dropped.
			if (! isSampling || currentState == null)
			{
				return;
			}

            Log.i(TAG, "GsmSignalStrength = " + signalStrength.getGsmSignalStrength());
            Log.i(TAG, "currentState.RSSI = " + ((RadioState)currentState).RSSI);

            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
            {
                ((RadioState)currentState).RSSI = signalStrength.getCdmaDbm();
                Log.d(TAG, "CDMA rssi = " + ((RadioState) currentState).RSSI);
            }
            else
            {
                ((RadioState)currentState).RSSI = (signalStrength.getGsmSignalStrength() * 2) - 113;
                Log.d(TAG, "GSM rssi = " + ((RadioState) currentState).RSSI);
            }

			if (((RadioState)currentState).RSSI == -1)
			{
				return;
			}

            Log.i(TAG, "rssListener launching triTask()");
            // A zero delay queues triTask on the handler's thread instead of running it inside
            // this callback.
            triHandler.postDelayed(triTask, 0);
		}
	};

	// Used instead of rssListener on devices flagged by ModelValues.isDeviceNeedSpecialTreat. It
	// derives RSSI from the signal bar count rather than from ASU.
	private PhoneStateListener barListener = new PhoneStateListener()
	{
        public void onSignalStrengthsChanged(SignalStrength signalStrength)
        {
            Log.d(TAG, "onSignalStrengthsChanged() ");
            if (! isSampling)
            {
                Log.i(TAG, "!isSampling");
                return;
            }

            // hidden method, looked up on the runtime class
            Class<?> ss = signalStrength.getClass();
            Method method;
            int signalBar = 0;
            try
            {
                // If the method is absent or the call fails, the exception is swallowed and no tri
                // update is queued.
                method = ss.getMethod("getGsmSignalBar");
                method.setAccessible(true);
                signalBar = (Integer) method.invoke(signalStrength);

                // Maps bars linearly: 0 gives -107, and 3 gives 4*3-107 = -95.
                int rssi = (4 * signalBar) - 107;
                if (currentState != null)
                {
                    Log.i(TAG, "currentState.RSSI = " + Integer.toString(rssi));
                    ((RadioState) currentState).RSSI = rssi;
                }

                if (((RadioState) currentState).RSSI == -1)
                {
                    return;
                }

                Log.i(TAG, "barListener launching triTask()");
                triHandler.postDelayed(triTask, 0);
            } catch (Exception e)
            {
            }
        }
	};

	public RadioSampler(Dictionary<String, Object> params, Context context)
	{
		super(params, context);

		// Starts with a fresh RadioState. The application context is stored because it outlives
		// any activity context held in a static field.
		currentState = new RadioState();

		RadioSampler.context = context.getApplicationContext();
		telephonyManager = (TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	// Uses the first 3 digits of a 5- or 6-character operator, e.g. "12345" gives 123, or the first 2
	// of a 4-character one. Returns 1 for other lengths, null or non-numeric input.
	private static int getMcc(String networkOperator)
	{
		int mcc = 1;
		try
		{
			if (networkOperator.length() == 5 || networkOperator.length() == 6)
			{
				mcc = Integer.parseInt(networkOperator.substring(0, 3));
			}
			else if (networkOperator.length() == 4)
			{
				mcc = Integer.parseInt(networkOperator.substring(0, 2));
			}
		}
		catch (Exception ignored)
		{
		}
		return mcc;
	}

	// For a GSM phone, only GPRS and EDGE count as not 3G. For a CDMA phone, only
	// NETWORK_TYPE_CDMA does. Any other phone type, such as PHONE_TYPE_NONE, counts as 3G.
	private static boolean is3G(int networkType, int phoneType)
	{
		if (phoneType == TelephonyManager.PHONE_TYPE_GSM)
		{
			return ! (networkType == TelephonyManager.NETWORK_TYPE_GPRS ||
                      networkType == TelephonyManager.NETWORK_TYPE_EDGE    );
		}
		else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA)
		{
			return networkType != TelephonyManager.NETWORK_TYPE_CDMA;
		}

		return true;
	}

	// Averages the window in float precision and returns 0 for an empty window; for example, 2.0,
	// 4.0 and 6.0 give 4.0.
	private float calculateMovingAVG()
	{
		if (movingTriContainer.size() == 0)
		{
			return 0;
		}

		float avg = 0;
		for (Double mr : movingTriContainer)
		{
			avg += mr;
		}
		avg /= movingTriContainer.size();
		return avg;
	}

	@Override
	public void reset()
	{
		super.reset();

		context = null;
	}

	public void startSampling()
	{
		isSampling = true;
		// Both tasks are posted to run at once. Only one listener is registered, chosen by the
		// same device check stopSampling uses to unregister it.
		networkTypeHandler.post(getNetworkTypeTask);
        mccHandler.post(mccTask);
		if (ModelValues.isDeviceNeedSpecialTreat())
        { 
			Log.i(TAG, "DeviceNeedSpecialTreat");
			telephonyManager.listen(barListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
		else 
		{
			Log.i(TAG, "not DeviceNeedSpecialTreat");
			telephonyManager.listen(rssListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
	}

	public void stopSampling()
	{
		isSampling = false;
		networkTypeHandler.removeCallbacks(getNetworkTypeTask);
		triHandler.removeCallbacks(triTask);
		if (ModelValues.isDeviceNeedSpecialTreat())
		{ 
			Log.i(TAG, "DeviceNeedSpecialTreat");
            telephonyManager.listen(barListener, PhoneStateListener.LISTEN_NONE);
		}
		else
		{
			Log.i(TAG, " not DeviceNeedSpecialTreat");
            telephonyManager.listen(rssListener, PhoneStateListener.LISTEN_NONE);
		}

		// Discards RSSI, tri and network type, so the next start rebuilds the state from fresh
		// readings.
		currentState = new RadioState();
	}
}
