package com.ralnonex.DeviceManager;

import com.ralnonex.Samplers.Radio.Algorithm.Algorithm;
import com.ralnonex.Samplers.Radio.Algorithm.AlgorithmGTI9020T;

/**
 * Device profile through ModelValues.IModelValues returning 2G channel 82, 3G channel 9662, tri
 * maximum 58, and a new AlgorithmGTI9020T per algorithm request.
 */
public class NexusS implements ModelValues.IModelValues{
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
		return new AlgorithmGTI9020T();
	}

	@Override
	public int getDeviceTriMaxValue() {
		return 58;
	};
}
