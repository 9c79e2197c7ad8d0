package com.ralnonex.Samplers.Radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ralnonex.DeviceManager.ModelValues;
import com.ralnonex.DeviceManager.SamsungGalaxySCaptivate;
import com.ralnonex.DeviceManager.SamsungGalaxySVibrantGTI9000;
import com.ralnonex.DeviceManager.SamsungGalaxySVibrantSGHT959;
import com.ralnonex.HostRunner;
import com.ralnonex.Samplers.Radio.Algorithm.Algorithm;
import com.ralnonex.Samplers.States.RadioState;
import com.ralnonex.Service.Phone;
import com.ralnonex.utils.RalnonexUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(HostRunner.class)
public class RadioSamplerTest {

	private final Phone phone = new Phone(null);

	/** The app on this phone model, as ModelValues chooses it from Build.MODEL when it loads. */
	private static void onPhone(ModelValues.IModelValues model) {
		ReflectionHelpers.setStaticField(ModelValues.class, "currentDevice", model);
		ReflectionHelpers.setStaticField(RadioSampler.class, "deviceModelValues", model);
	}

	@After
	public void backOnTheDefaultPhone() {
		onPhone(new SamsungGalaxySVibrantGTI9000());
	}

	/** The radio state after the sampler got these signal readings, half a second apart (each is sampled at once). */
	private RadioState sample(int networkType, String operator, int... dbms) {
		shadowOf(phone.telephony).setNetworkType(networkType);
		shadowOf(phone.telephony).setNetworkOperator(operator);
		RadioSampler sampler = new RadioSampler(null, phone.app);
		sampler.startSampling();
		for (int dbm : dbms) {
			phone.signal(dbm);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		RadioState state = (RadioState) sampler.getState();
		sampler.stopSampling();
		return state;
	}

	@Test
	public void eachModelsAlgorithmTurnsTheSignalIntoTheExposure() {
		for (ModelValues.IModelValues model : new ModelValues.IModelValues[] { new SamsungGalaxySVibrantGTI9000(),
				new SamsungGalaxySVibrantSGHT959(), new SamsungGalaxySCaptivate() }) {
			onPhone(model);
			RadioState umts = sample(TelephonyManager.NETWORK_TYPE_UMTS, "26201", -97);
			assertEquals(model.getModel3GChannel(), umts.Channel);
			assertEquals(Algorithm.calcTri(-97, Algorithm.kTO3GConnectivityStatus, model.getModel3GChannel(), 1, 262), umts.tri, 1e-4);
			assertEquals(RalnonexUtils.SensitivityCalc.triToColor(umts.tri, null), umts.Color);
			RadioState edge = sample(TelephonyManager.NETWORK_TYPE_EDGE, "26201", -91);
			assertEquals(model.getModel2GChannel(), edge.Channel);
			assertEquals(Algorithm.calcTri(-91, Algorithm.kTO2GConnectivityStatus, model.getModel2GChannel(), 1, 262), edge.tri, 1e-4);
		}
	}

	@Test
	public void theCaptivatesExposureIsRescaledToItsOwnMaximum() {
		RadioState galaxyS = sample(TelephonyManager.NETWORK_TYPE_UMTS, "26201", -101);
		onPhone(new SamsungGalaxySCaptivate());
		RadioState captivate = sample(TelephonyManager.NETWORK_TYPE_UMTS, "26201", -101);
		assertEquals(galaxyS.tri * 42 / 35, captivate.tri, 1e-3);
	}

	@Test
	public void aThreeDigitNetworkCodeKeepsTheCountrysBand() {
		onPhone(new SamsungGalaxySVibrantSGHT959());
		// India (405) uses DCS 1800 on channel 885, the US (310) PCS 1900
		double dcs = sample(TelephonyManager.NETWORK_TYPE_EDGE, "40585", -91).tri;
		assertNotEquals(dcs, sample(TelephonyManager.NETWORK_TYPE_EDGE, "31026", -91).tri, 1e-4);
		assertEquals(dcs, sample(TelephonyManager.NETWORK_TYPE_EDGE, "405854", -91).tri, 1e-4);
	}

	@Test
	public void theExposureIsTheAverageOfTheLastFiveReadings() {
		int[] dbms = { -60, -109, -97, -97, -97, -97 };
		double sum = 0;
		for (int i = 1; i < dbms.length; i++) {
			sum += Algorithm.calcTri(dbms[i], Algorithm.kTO3GConnectivityStatus, 9662, 1, 262);
		}
		assertEquals(sum / 5, sample(TelephonyManager.NETWORK_TYPE_UMTS, "26201", dbms).tri, 1e-4);
	}

	@Test
	public void anUnknownSignalCountsAsTheHighestExposure() {
		RadioState state = sample(TelephonyManager.NETWORK_TYPE_UMTS, "26201", android.telephony.CellInfo.UNAVAILABLE);
		assertEquals(35, state.tri, 0);
		assertEquals(RadioState.RED, state.Color);
	}
}
