package com.ralnonex.Samplers.Radio.Algorithm;

/**
 * Coefficient tables for the SAMSUNG-SGH-I897 / I896 (Galaxy S Captivate).
 * This model's own calibration tables are not in the sources, so it uses the tables of
 * AlgorithmGTI9020T unchanged. Being a class of its own, it is still told apart by the exact
 * class comparison in Algorithm.calcTri.
 */
public class AlgorithmSGHI897 extends AlgorithmGTI9020T {
}
