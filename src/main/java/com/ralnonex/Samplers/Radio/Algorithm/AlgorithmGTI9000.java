package com.ralnonex.Samplers.Radio.Algorithm;

/**
 * Coefficient tables for the GT-I9000 (Galaxy S, Vibrant; also the default for unlisted models).
 * This model's own calibration tables are not in the sources, so it uses the tables of
 * AlgorithmGTI9020T unchanged. Being a class of its own, it is still told apart by the exact
 * class comparison in Algorithm.calcTri.
 */
public class AlgorithmGTI9000 extends AlgorithmGTI9020T {
}
