package com.ralnonex.Samplers.Radio.Algorithm;

/**
 * Coefficient tables for the PB99100 (Nexus One US/EU, Desire).
 * This model's own calibration tables are not in the sources, so it uses the tables of
 * AlgorithmGTI9020T unchanged. Being a class of its own, it is still told apart by the exact
 * class comparison in Algorithm.calcTri.
 */
public class AlgorithmPB99100 extends AlgorithmGTI9020T {
}
