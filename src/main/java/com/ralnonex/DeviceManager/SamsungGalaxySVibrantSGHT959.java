package com.ralnonex.DeviceManager;

import com.ralnonex.Samplers.Radio.Algorithm.Algorithm;
import com.ralnonex.Samplers.Radio.Algorithm.AlgorithmSGHT959;

/**
 * Profile ModelValues selects for SGH-T959: 2G channel 885, 3G channel 9800, tri maximum 89, and a
 * new AlgorithmSGHT959 on each algorithm request.
 */
public class SamsungGalaxySVibrantSGHT959 implements ModelValues.IModelValues {

    @Override
    public int getModel2GChannel() {
        return 885;
    }

    @Override
    public int getModel3GChannel() {
        return 9800;
    }

    @Override
    public Algorithm.Device getModelAlgorithm() {
        return new AlgorithmSGHT959();
    }

    @Override
    public int getDeviceTriMaxValue() {
        return 89;
    }
}
