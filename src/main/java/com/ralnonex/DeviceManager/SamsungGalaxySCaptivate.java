package com.ralnonex.DeviceManager;

import com.ralnonex.Samplers.Radio.Algorithm.Algorithm;
import com.ralnonex.Samplers.Radio.Algorithm.AlgorithmSGHI897;

/**
 * Profile that ModelValues selects for SAMSUNG-SGH-I897 and SAMSUNG-SGH-I896: channels 82 and
 * 9662, tri maximum 42, and a new AlgorithmSGHI897 per request.
 */
public class SamsungGalaxySCaptivate implements ModelValues.IModelValues{

	@Override
	public int getModel2GChannel() {
		return 82;
	}

	@Override
	public int getModel3GChannel() {
		return 9662;
	}

	@Override
	public Algorithm.Device getModelAlgorithm() {
		return new AlgorithmSGHI897();
	}
	
	@Override
	public int getDeviceTriMaxValue()
	{
		return 42;
	};
}
