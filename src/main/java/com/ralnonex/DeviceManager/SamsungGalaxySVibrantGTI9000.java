package com.ralnonex.DeviceManager;

import com.ralnonex.Samplers.Radio.Algorithm.Algorithm;
import com.ralnonex.Samplers.Radio.Algorithm.AlgorithmGTI9000;

/**
 * Profile ModelValues uses for the GT-I9000 family and as its fallback: channels 82 and 9662, tri
 * maximum 35, and a new AlgorithmGTI9000 per request.
 */
public class SamsungGalaxySVibrantGTI9000 implements ModelValues.IModelValues {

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
		return new AlgorithmGTI9000();
	}
	
	@Override
	public int getDeviceTriMaxValue() {
		return 35;
	};

}
