package com.ralnonex.Service;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.ralnonex.AppHost;
import com.ralnonex.RalnonexApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The phone under Robolectric as the call tests drive it: its radio, proximity sensor, audio route,
 * location and call state, the broadcasts it sends for calls, the services the app's receivers
 * start and the screens and calls the app starts. It runs on the main looper's clock; the app's own
 * timestamps follow the wall clock, so a call meant to last is held for real time too.
 */
public class Phone {

	public final RalnonexApplication app = (RalnonexApplication) RuntimeEnvironment.getApplication();
	public final TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
	public final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	private final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
	private SignalStrength signal;
	/** The call service while it runs. */
	public ServiceController<BackgroundService> service;
	/** The other services the app started, in order. */
	public final List<Intent> services = new ArrayList<Intent>();
	/** Screens the app started, in order, not yet taken by the test. */
	public final List<Intent> screens = new ArrayList<Intent>();
	/** Numbers the phone dialed, as the outgoing call broadcast left them (null: the call was held). */
	public final List<String> dialed = new ArrayList<String>();

	/** Follows the screens the app starts, if not null. */
	public final AppHost host;

	public Phone(AppHost host) {
		this.host = host;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A fresh boot: no call from an earlier test is in progress.
		ReflectionHelpers.setStaticField(BackgroundService.class, "inCall", false);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
		shadowOf(sensors).addSensor(proximity);
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		shadowOf(telephony).setNetworkOperator("26201");
		signal(-75);
	}

	/** The received signal, in dBm. */
	public Phone signal(int dbm) {
		signal = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
				Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(dbm).build())).build();
		shadowOf(telephony).setSignalStrength(signal);
		return this;
	}

	/** The proximity sensor reads 0 cm (at the ear) or 5 cm. */
	public Phone near(boolean near) {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(proximity, new float[] { near ? 0f : 5f }).build());
		return this;
	}

	/** A network fix, 20 m accurate, moving at the given speed (m/s). */
	public Phone at(double lon, double lat, float speed) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLongitude(lon);
		fix.setLatitude(lat);
		fix.setAccuracy(20);
		fix.setSpeed(speed);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		return this;
	}

	public Phone ring() {
		return callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
	}

	public Phone answer() {
		return callState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
	}

	/** Ends the call: the call state sampler's 5 s poll sees the phone idle. */
	public Phone hangUp() {
		// Every call lasts some real milliseconds: AppServer's snapshot loop never ends for a call
		// under 3 ms by the app's clock.
		sleep(10);
		// Robolectric hands the listeners their call state while it iterates over them, and ending
		// the call unregisters one of them; so the state is set without telling the listeners.
		ReflectionHelpers.setField(shadowOf(telephony), "callState", TelephonyManager.CALL_STATE_IDLE);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		return run(5000);
	}

	private Phone callState(int state, String extra) {
		shadowOf(telephony).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, extra));
		return run(0);
	}

	/** The user dials: the phone sends the outgoing call broadcast, and the call goes on if its number is left. */
	public Phone dial(String number) {
		final String[] result = new String[1];
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
				null, new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						result[0] = getResultData();
					}
				}, null, Activity.RESULT_OK, number, null);
		shadowOf(Looper.getMainLooper()).idle();
		dialed.add(result[0]);
		if (result[0] != null) {
			shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		}
		return run(0);
	}

	/**
	 * Lets the phone run on: the services the app starts run, the calls it places are dialed, and
	 * the screens it starts go to the host, if any, else to {@link #screens}; other services it
	 * starts go to {@link #services}.
	 */
	public Phone run(long millis) {
		long step = Math.min(100, millis);
		for (long time = 0; time < millis || time == 0; time += Math.max(step, 1)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
				if (started.getComponent() == null
						|| !started.getComponent().getClassName().equals(BackgroundService.class.getName())) {
					services.add(started);
					continue;
				}
				if (service == null) {
					service = Robolectric.buildService(BackgroundService.class, started).create();
				}
				service.withIntent(started).startCommand(0, 1);
				// A listener gets the current signal when it registers (Robolectric passes on changes only).
				shadowOf(telephony).setSignalStrength(signal);
			}
			if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
				service = null;
			}
			for (Intent next; (next = shadowOf(app).peekNextStartedActivity()) != null;) {
				if (Intent.ACTION_CALL.equals(next.getAction())) {
					shadowOf(app).getNextStartedActivity();
					dial(next.getData().getSchemeSpecificPart());
				} else if (host != null) {
					host.settle();
				} else {
					screens.add(shadowOf(app).getNextStartedActivity());
				}
			}
		}
		return this;
	}

	/** Holds the call for real time, so that the app's clock sees it last. */
	public Phone hold(long millis) {
		sleep(millis);
		return run(millis);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next screen the app started of the given kind, or null. */
	public Intent screen(Class<? extends Activity> type) {
		for (Intent intent : screens) {
			if (intent.getComponent().getClassName().equals(type.getName())) {
				screens.remove(intent);
				return intent;
			}
		}
		return null;
	}
}
