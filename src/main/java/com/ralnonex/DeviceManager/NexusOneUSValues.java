package com.ralnonex.DeviceManager;

import com.ralnonex.Samplers.Radio.Algorithm.Algorithm;
import com.ralnonex.Samplers.Radio.Algorithm.AlgorithmPB99100;

/**
 * Supplies fixed values for one device profile through ModelValues.IModelValues: 2G channel 92, 3G
 * channel 2993, tri maximum 139, and a new AlgorithmPB99100 on each algorithm request.
 */
public class NexusOneUSValues implements ModelValues.IModelValues{

    @Override
    public int getModel2GChannel(){
        return 92;
    }

    @Override
    public int getModel3GChannel(){
        return 2993;
    }

    @Override
    public Algorithm.Device getModelAlgorithm() {
        return new AlgorithmPB99100();
    }

    @Override
    public int getDeviceTriMaxValue(){
        return 139;
    }
};
