package com.ralnonex.Samplers.Radio.Algorithm;

/**
 * Coefficient tables for the SGH-T959 (Galaxy S Vibrant).
 * This model's own calibration tables are not in the sources, so it uses the tables of
 * AlgorithmGTI9020T unchanged. Being a class of its own, it is still told apart by the exact
 * class comparison in Algorithm.calcTri.
 */
public class AlgorithmSGHT959 extends AlgorithmGTI9020T {
}
