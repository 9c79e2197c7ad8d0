/*
 * Turns a radio reading (signal strength, connectivity status, channel, band and country code)
 * into a per-model percentage score using piecewise polynomials. The public calcTri loads the
 * current model's Device coefficient tables into a shared static field and tracks the last
 * channel. It then calls the package-private calcTri, which resolves the band, clamps the
 * strength, picks a coefficient table for the band and strength interval, and evaluates a
 * polynomial in channel offset and strength. The public entry then maps out-of-range results to
 * -1, caps the score at range() and rescales it for two model classes.
 */
package com.ralnonex.Samplers.Radio.Algorithm;

import com.ralnonex.DeviceManager.ModelValues;

public class Algorithm {

    /**
     * Offset in dBm applied to CDMA signal strength before evaluation.
     */
    private static final int CDMA_REDUCTION_DBM = -7;

	/**
	 * Status codes matched by the inner calcTri; kTONoConnectivityStatus has no branch there, so
	 * such readings keep the given band and are only clamped.
	 */
	public static final int kTONoConnectivityStatus = 4;
	public static final int kTO3GConnectivityStatus = 1;
	public static final int kTO2GConnectivityStatus = 2;
	public static final int kTOCDMAConnectivityStatus = 3;
	
	public static final int kTORadioBandNone    = 1;
	public static final int kTORadioBandGSM850  = 2;
	public static final int kTORadioBandGSM900  = 3;
	public static final int kTORadioBandGSM1800 = 4;
	public static final int kTORadioBandGSM1900 = 5;
	
	/**
	 * UMTS800 and UMTS850 both equal 6, so the kTORadioBandUMTS850 switch case serves both.
	 */
	public static final int kTORadioBandUMTS800  = 6;
	public static final int kTORadioBandUMTS850  = 6;
	public static final int kTORadioBandUMTS900  = 7;
	public static final int kTORadioBandUMTS1700 = 8;
	public static final int kTORadioBandUMTS1900 = 9;
	public static final int kTORadioBandUMTS2100 = 10;
	public static final int kTORadioBandCDMA     = 11;

	/**
	 * Subtracted from the channel number to give channelDelta, the polynomial's channel variable;
	 * e.g. GSM1800 channel 600 gives 600 - 511 = 89.
	 */
	private static final int gsm850ChannelOffset = 127;
	private static final int gsm1800ChannelOffset = 511;
	private static final int gsm1900ChannelOffset = 511;
	
	/**
	 * Each sits one below its band's first channel in channelBand3G, so channel 2937 gives 1 and
	 * channel 10562 gives 1.
	 */
	private static final int umts900ChannelOffset = 2936;
	private static final int umts2100ChannelOffset = 10561;
	
	private static final int unusedValueFour = 4;
	private static final int unusedValueFive = 5;
	private static final int unusedValueSeven = 7;
	private static final int unusedValueNine = 9;

	/**
	 * Scores that are negative or at least this value are replaced by -1 in the public calcTri.
	 */
	private static final int INVALID_RESULT = 200;//Error in calculation of parameter
	
	private static long previousChannelTime;
	/**
	 * Shared across calls: previousChannel holds the last channel seen, and lastChannelChangeTime
	 * is set in milliseconds when the channel differs.
	 */
	private static int previousChannel = 0;
	
	private static long lastChannelChangeTime;
	
	/**
	 * Reassigned at the start of every public calcTri; the inner calcTri reads it for each table,
	 * so it must run only after this is set.
	 */
	private static Device device = null;
	
	/**
	 * Cache of the model maximum, refreshed by each range() call.
	 */
	private static int range = 0;

	/**
	 * Returns the score in percent, or -1 when it is negative, at least INVALID_RESULT, or any
	 * exception occurs. Transient time is passed as 0, so the inner transient branch is skipped
	 * from here and clearTransTime comes back false on this path.
	 */
	static public float calcTri(int strength, int connectivityStatus, int channelID, 
			int radioBand,int mcc) {
		// A null model algorithm makes the inner call throw, which ends in -1.
		device = ModelValues.getCurrentPhoneModelValues().getModelAlgorithm();
		long time = System.currentTimeMillis();
		double timeInSeconds = time/1000.000;
		
		// Captured before the inner call so the comparison below sees the channel from the prior
		// invocation.
		int pp = previousChannel;
		
		float result = -1;
		try {
			Tri t = calcTri(strength, connectivityStatus, channelID, radioBand, 
					timeInSeconds, 0.00, mcc);
			// A new channel records its change time; a repeat of the same channel leaves
			// lastChannelChangeTime untouched.
			if (channelID != pp){
				previousChannel = channelID;
				lastChannelChangeTime = time;
			}

			previousChannelTime = time;
			if (t.clearTransTime){
				lastChannelChangeTime = 0;
			}
			result = (float) t.value;
			//check result validation
			if ((result < 0) || (result >= INVALID_RESULT)){
				result = -1;
			}

			//adjust range
			if (result > range()){
				// Caps at the model maximum; e.g. maximum 35 and score 42.7 gives 35.
				result = range();
			}
            // rescale the result for models with their own maximum value
            ModelValues.IModelValues modelValues = ModelValues.getCurrentPhoneModelValues();
            // Exact class match, so subclasses are not rescaled; the capped score is multiplied by
            // maximum/35, e.g. maximum 70 and score 20 gives 40, while -1 stays -1.
            if(result >= 0 && modelValues.getModelAlgorithm().getClass() == AlgorithmSGHI897.class){
                result *= modelValues.getDeviceTriMaxValue()/35f;
            } else if (result >= 0 && modelValues.getModelAlgorithm().getClass() == AlgorithmGTI9020T.class) {
                result *= modelValues.getDeviceTriMaxValue()/35f;
            }
		} catch (Exception ex) {
			// Covers null tables or devices and tables too small for the chosen polynomial order.
			result = -1;
		}
		return result;
	}

	//list of country and DCS codes corresponding to it
	//0-no DCS code
	//1-DCS code
	static int[] mccDcsTable;
	static {
		// Indexed directly by a three-digit country code, hence 1000 slots; unlisted codes stay 0,
		// which selects GSM1900 for 2G channels 512-885.
		mccDcsTable = new int[1000];
		mccDcsTable[202] = 1;
		mccDcsTable[204] = 1;
		mccDcsTable[206] = 1;
		mccDcsTable[208] = 1;
		mccDcsTable[214] = 1;
		mccDcsTable[216] = 1;
		mccDcsTable[218] = 1;
		mccDcsTable[219] = 1;
		mccDcsTable[220] = 1;
		mccDcsTable[222] = 1;
		mccDcsTable[226] = 1;
		mccDcsTable[228] = 1;
		mccDcsTable[230] = 1;
		mccDcsTable[231] = 1;
		mccDcsTable[232] = 1;
		mccDcsTable[234] = 1;
		mccDcsTable[238] = 1;
		mccDcsTable[240] = 1;
		mccDcsTable[242] = 1;
		mccDcsTable[244] = 1;
		mccDcsTable[246] = 1;
		mccDcsTable[247] = 1;
		mccDcsTable[248] = 1;
		mccDcsTable[250] = 1;
		mccDcsTable[255] = 1;
		mccDcsTable[257] = 1;
		mccDcsTable[259] = 1;
		mccDcsTable[260] = 1;
		mccDcsTable[262] = 1;
		mccDcsTable[268] = 1;
		mccDcsTable[270] = 1;
		mccDcsTable[272] = 1;
		mccDcsTable[274] = 1;
		mccDcsTable[276] = 1;
		mccDcsTable[278] = 1;
		mccDcsTable[280] = 1;
		mccDcsTable[282] = 1;
		mccDcsTable[283] = 1;
		mccDcsTable[284] = 1;
		mccDcsTable[286] = 1;
		mccDcsTable[292] = 1;
		mccDcsTable[293] = 1;
		mccDcsTable[294] = 1;
		mccDcsTable[295] = 1;
		mccDcsTable[297] = 1;
		mccDcsTable[340] = 1;
		mccDcsTable[342] = 1;
		mccDcsTable[352] = 1;
		mccDcsTable[356] = 1;
		mccDcsTable[362] = 1;
		mccDcsTable[364] = 1;
		mccDcsTable[374] = 1;
		mccDcsTable[400] = 1;
		mccDcsTable[401] = 1;
		mccDcsTable[402] = 1;
		mccDcsTable[404] = 1;
		mccDcsTable[405] = 1;
		mccDcsTable[410] = 1;
		mccDcsTable[412] = 1;
		mccDcsTable[413] = 1;
		mccDcsTable[416] = 1;
		mccDcsTable[417] = 1;
		mccDcsTable[419] = 1;
		mccDcsTable[420] = 1;
		mccDcsTable[422] = 1;
		mccDcsTable[423] = 1;
		mccDcsTable[424] = 1;
		mccDcsTable[425] = 1;
		mccDcsTable[426] = 1;
		mccDcsTable[427] = 1;
		mccDcsTable[429] = 1;
		mccDcsTable[432] = 1;
		mccDcsTable[434] = 1;
		mccDcsTable[436] = 1;
		mccDcsTable[437] = 1;
		mccDcsTable[438] = 1;
		mccDcsTable[452] = 1;
		mccDcsTable[454] = 1;
		mccDcsTable[455] = 1;
		mccDcsTable[456] = 1;
		mccDcsTable[457] = 1;
		mccDcsTable[460] = 1;
		mccDcsTable[466] = 1;
		mccDcsTable[470] = 1;
		mccDcsTable[502] = 1;
		mccDcsTable[505] = 1;
		mccDcsTable[510] = 1;
		mccDcsTable[515] = 1;
		mccDcsTable[525] = 1;
		mccDcsTable[530] = 1;
		mccDcsTable[550] = 1;
		mccDcsTable[552] = 1;
		mccDcsTable[602] = 1;
		mccDcsTable[603] = 1;
		mccDcsTable[604] = 1;
		mccDcsTable[605] = 1;
		mccDcsTable[611] = 1;
		mccDcsTable[612] = 1;
		mccDcsTable[614] = 1;
		mccDcsTable[616] = 1;
		mccDcsTable[620] = 1;
		mccDcsTable[621] = 1;
		mccDcsTable[623] = 1;
		mccDcsTable[625] = 1;
		mccDcsTable[630] = 1;
		mccDcsTable[631] = 1;
		mccDcsTable[633] = 1;
		mccDcsTable[634] = 1;
		mccDcsTable[635] = 1;
		mccDcsTable[637] = 1;
		mccDcsTable[639] = 1;
		mccDcsTable[640] = 1;
		mccDcsTable[641] = 1;
		mccDcsTable[642] = 1;
		mccDcsTable[643] = 1;
		mccDcsTable[645] = 1;
		mccDcsTable[647] = 1;
		mccDcsTable[649] = 1;
		mccDcsTable[650] = 1;
		mccDcsTable[652] = 1;
		mccDcsTable[655] = 1;
		mccDcsTable[712] = 1;
		mccDcsTable[724] = 1;
		mccDcsTable[748] = 1;
	}

	/**
	 * Computes the raw score before percent scaling. transientTime is a reference time in seconds
	 * compared with lastScanTimeInSeconds; 0 disables the transient branch.
	 */
	static Tri calcTri(int lastRSSI, int lastConnectivityStatus, int lastChannelID,
			int lastRadioBand, double lastScanTimeInSeconds, double transientTime,
			int mcc) {
		Tri tri = new Tri();
		tri.value = 0;
		tri.clearTransTime = false;
		double transientValue = 0.0;
		// Descending powers: five slots for time powers in the transient branch, the first four
		// later reused for strength powers.
		double[] powers = new double[5];

		// 1. resolve the radio band from connectivity status and channel
		if (lastConnectivityStatus == kTO3GConnectivityStatus) {
			if (lastRadioBand == kTORadioBandNone) {
				// Only an unknown band is derived from the channel; an explicit 3G band passed by
				// the caller is kept.
				lastRadioBand = channelBand3G(lastChannelID);
			}
		} else if (lastConnectivityStatus == kTO2GConnectivityStatus) {
			// The GSM850 and GSM900 ranges override any band the caller passed; channels outside
			// every range keep the given band.
			if ((lastChannelID >= 128) && (lastChannelID <= 251)) {
				lastRadioBand = kTORadioBandGSM850;
			} else if (((lastChannelID >= 0) && (lastChannelID <= 124))
					|| ((lastChannelID >= 975) && (lastChannelID <= 1023))) {
				lastRadioBand = kTORadioBandGSM900;
			} else if ((lastChannelID >= 512) && (lastChannelID <= 885) && (lastRadioBand == kTORadioBandNone)) {
				// DCS or PCS depends on the country
				if ((mcc > 99) && (mcc < 1000)) {
					if (mccDcsTable[mcc] != 0) {
						lastRadioBand = kTORadioBandGSM1800;
					} else {
						lastRadioBand = kTORadioBandGSM1900;
					}
				} else {
					lastRadioBand = kTORadioBandGSM1900;
				}
			}
		} else if (lastConnectivityStatus == kTOCDMAConnectivityStatus) {
			// e.g. -80 becomes -87 before clamping; CDMA readings use the CDMA tables whatever
			// band was passed.
			lastRSSI += CDMA_REDUCTION_DBM;
			lastRadioBand = kTORadioBandCDMA;
		}

		// 2. limit the signal strength to [-106...-38], for 2G to [-106...-47]
		if (lastRSSI < -106)
			lastRSSI = -106;
		if (lastRSSI > -38)
			lastRSSI = -38;
		// 2G gets a lower ceiling, matching its last strength interval which ends at -47; e.g. -40
		// on 2G becomes -47.
		if ((lastConnectivityStatus == kTO2GConnectivityStatus) && (lastRSSI > -47))
			lastRSSI = -47;

		// 3. check transient time
		double elapsedTime;
		if (transientTime != 0) {
			elapsedTime = lastScanTimeInSeconds - transientTime;
			// The transient value is computed only within 10 seconds of the reference time; after
			// that it stays 0.
			if (elapsedTime <= 10) {
				double smoothTime = 0.0;
				// The first second counts as time 0; e.g. elapsed 4.5 gives smoothTime 3.5.
				if (elapsedTime > 1) {
					smoothTime = elapsedTime - 1;
				}
				// Only 2G readings get a transient value; other statuses keep 0.
				if (lastConnectivityStatus == kTO2GConnectivityStatus) {
					int channelDelta;
					double[][] Polynom;
					switch (lastRadioBand) {
						case kTORadioBandGSM850:
							Polynom = device.bg8();
							channelDelta = lastChannelID - gsm850ChannelOffset;
							break;
						case kTORadioBandGSM900:
							// Channels 975-1023 map to negative deltas, e.g. 1000 - 1024 = -24, so
							// channel numbers on both sides of 0 form one axis.
							channelDelta = lastChannelID - ((lastChannelID < 900) ? 0 : 1024);
							Polynom = device.bg9_1();
							break;
						case kTORadioBandGSM1800:
							Polynom = device.bd_1();
							channelDelta = lastChannelID - gsm1800ChannelOffset;
							break;
						case kTORadioBandGSM1900:
							Polynom = device.bp();
							channelDelta = lastChannelID - gsm1900ChannelOffset;
							break;
						default:
							Polynom = device.bg8();
							channelDelta = lastChannelID - gsm850ChannelOffset;
							break;
					}
					// powers becomes smoothTime^4, ^3, ^2, ^1, 1, matching the five columns of the
					// transient table.
					for (int i = 0; i < 5; i++) {
						powers[i] = power(smoothTime, (5 - i - 1));
					}

					transientValue = 0.0;
					double res1 = 0.0;
					// Uses seven rows of five columns, weighting row i by channelDelta^(6 - i).
					for (int i = 0; i < 7; i++) {
						for (int j = 0; j < 5; j++) {
							res1 = res1 + Polynom[i][j] * powers[j];
						}
						transientValue = transientValue + power(channelDelta, (7 - i - 1)) * res1;
					}
				}
			}
		} else {
			elapsedTime = 0.0;
		}

		// 4. set channel offset, polynom order and coefficients for the appropriate interval
		int channelDelta = lastChannelID - gsm850ChannelOffset;
		double[][] Polynom = device.ag890();
		int order;
		switch(lastRadioBand){
			case kTORadioBandGSM850:
				channelDelta = lastChannelID - gsm850ChannelOffset;
				// Interval boundaries belong to the lower interval, e.g. -90 uses the first table
				// and -89 the second.
				if ((lastRSSI >= -106) && (lastRSSI <= -90)) { Polynom = device.ag890(); }	// first interval
				if ((lastRSSI > -90) && (lastRSSI <= -64)) { Polynom = device.ag864(); }	// 2nd interval
				if ((lastRSSI > -64) && (lastRSSI <= -47)) { Polynom = device.ag847(); }	// the last
				order = 7;
				break;
			case kTORadioBandGSM900:
				channelDelta = lastChannelID - ((lastChannelID < 900) ? 0 : 1024);
				if ((lastRSSI >= -106) && (lastRSSI <= -90)) { Polynom = device.ag990_1(); }	// first interval
				if ((lastRSSI > -90) && (lastRSSI <= -64)) { Polynom = device.ag964_1(); } // 2nd interval
				if ((lastRSSI > -64) && (lastRSSI <= -47)) { Polynom = device.ag947_1(); }	// the last
				order = 7;
				break;
			case kTORadioBandGSM1800:
				channelDelta = lastChannelID - gsm1800ChannelOffset;
				if ((lastRSSI >= -106) && (lastRSSI <= -90)) { Polynom = device.ad90_1(); } // first interval
				if ((lastRSSI > -90) && (lastRSSI <= -64)) { Polynom = device.ad64_1(); } // 2nd interval
				if ((lastRSSI > -64) && (lastRSSI <= -47)) { Polynom = device.ad47_1(); } // the last
				order = 7;
				break;
			case kTORadioBandGSM1900:
				channelDelta = lastChannelID - gsm1900ChannelOffset;
				if ((lastRSSI >= -106) && (lastRSSI <= -90)) { Polynom = device.ap90(); } // first interval
				if ((lastRSSI > -90) && (lastRSSI <= -64)) { Polynom = device.ap64(); } // 2nd interval
				if ((lastRSSI > -64) && (lastRSSI <= -47)) { Polynom = device.ap47(); }	// the last
				order = 7;
				break;
			case kTORadioBandUMTS850:
				// Two channel ranges share the band; e.g. 4400 gives 44 and 1037 gives 31.
				channelDelta = lastChannelID - ((lastChannelID > 4000) ? 4356 : 1006);
				// Six strength intervals cover the full clamped range -106 to -38.
				if ((lastRSSI >= -106) && (lastRSSI <= -95)) { Polynom = device.aw895(); }	// first interval
				if ((lastRSSI > -95) && (lastRSSI <= -84)) { Polynom = device.aw884(); }	// 2nd interval
				if ((lastRSSI > -84) && (lastRSSI <= -72)) { Polynom = device.aw872(); } // 3rd interval
				if ((lastRSSI > -72) && (lastRSSI <= -60)) { Polynom = device.aw860(); } // 4th interval
				if ((lastRSSI > -60) && (lastRSSI <= -48)) { Polynom = device.aw848(); } // 5th interval
				if ((lastRSSI > -48) && (lastRSSI <= -38)) { Polynom = device.aw838(); } // the last one
				order = 7;
				break;
			case kTORadioBandUMTS900:
				channelDelta = lastChannelID - umts900ChannelOffset;
				if ((lastRSSI >= -106) && (lastRSSI <= -95)) { Polynom = device.aw995_1(); } // first interval
				if ((lastRSSI > -95) && (lastRSSI <= -84)) { Polynom = device.aw984_1(); } // 2nd interval
				if ((lastRSSI > -84) && (lastRSSI <= -72)) { Polynom = device.aw972_1(); } // 3rd interval
				if ((lastRSSI > -72) && (lastRSSI <= -60)) { Polynom = device.aw960_1(); } // 4th interval
				if ((lastRSSI > -60) && (lastRSSI <= -48)) { Polynom = device.aw948_1(); } // 5th interval
				if ((lastRSSI > -48) && (lastRSSI <= -38)) { Polynom = device.aw938_1(); } // the last one
				order = 7;
				break;
			case kTORadioBandUMTS1700:
				// e.g. channel 1600 gives 64 and channel 1937 gives 51.
				channelDelta = lastChannelID - ((lastChannelID < 1800) ? 1536 : 1886);
				if ((lastRSSI >= -106) && (lastRSSI <= -95)) { Polynom = device.aw1795(); } // first interval
				if ((lastRSSI > -95) && (lastRSSI <= -84)) { Polynom = device.aw1784(); } // 2nd interval
				if ((lastRSSI > -84) && (lastRSSI <= -72)) { Polynom = device.aw1772(); } // 3rd interval
				if ((lastRSSI > -72) && (lastRSSI <= -60)) { Polynom = device.aw1760(); } // 4th interval
				if ((lastRSSI > -60) && (lastRSSI <= -48)) { Polynom = device.aw1748(); } // 5th interval
				if ((lastRSSI > -48) && (lastRSSI <= -38)) { Polynom = device.aw1738(); } // the last one
				order = 7;
				break;
			case kTORadioBandUMTS1900:
				// e.g. channel 9700 gives 39 and channel 462 gives 51.
				channelDelta = lastChannelID - ((lastChannelID > 9000) ? 9661 : 411);
				if ((lastRSSI >= -106) && (lastRSSI <= -95)) { Polynom = device.aw1995(); } // first interval
				if ((lastRSSI > -95) && (lastRSSI <= -84)) { Polynom = device.aw1984(); } // 2nd interval
				if ((lastRSSI > -84) && (lastRSSI <= -72)) { Polynom = device.aw1972(); } // 3rd interval
				if ((lastRSSI > -72) && (lastRSSI <= -60)) { Polynom = device.aw1960(); } // 4th interval
				if ((lastRSSI > -60) && (lastRSSI <= -48)) { Polynom = device.aw1948(); } // 5th interval
				if ((lastRSSI > -48) && (lastRSSI <= -38)) { Polynom = device.aw1938(); } // the last one
				// Only this band uses order 9, so its tables need nine rows.
				order = 9;
				break;
			case kTORadioBandUMTS2100:
				channelDelta = lastChannelID - umts2100ChannelOffset;
				if ((lastRSSI >= -106) && (lastRSSI <= -95)) { Polynom = device.aw2195_1(); } // first interval
				if ((lastRSSI > -95) && (lastRSSI <= -84)) { Polynom = device.aw2184_1(); } // 2nd interval
				if ((lastRSSI > -84) && (lastRSSI <= -72)) { Polynom = device.aw2172_1(); } // 3rd interval
				if ((lastRSSI > -72) && (lastRSSI <= -60)) { Polynom = device.aw2160_1(); } // 4th interval
				if ((lastRSSI > -60) && (lastRSSI <= -48)) { Polynom = device.aw2148_1(); } // 5th interval
				if ((lastRSSI > -48) && (lastRSSI <= -38)) { Polynom = device.aw2138_1(); }	// the last one
				order = 7;
				break;
			// The CDMA tables are used with the default channelDelta, lastChannelID - 127.
			case kTORadioBandCDMA:
				if ((lastRSSI >= -106) && (lastRSSI <= -95)) { Polynom = device.ac95(); } // first interval
				if ((lastRSSI > -95) && (lastRSSI <= -84)) { Polynom = device.ac84(); } // 2nd interval
				if ((lastRSSI > -84) && (lastRSSI <= -72)) { Polynom = device.ac72(); } // 3rd interval
				if ((lastRSSI > -72) && (lastRSSI <= -60)) { Polynom = device.ac60(); } // 4th interval
				if ((lastRSSI > -60) && (lastRSSI <= -48)) { Polynom = device.ac48(); } // 5th interval
				if ((lastRSSI > -48) && (lastRSSI <= -38)) { Polynom = device.ac38(); } // the last one
				order = 7;
				break;
			default:
				order = 7;
				break;
		}
		
		// powers becomes RSSI^3, RSSI^2, RSSI, 1; e.g. -90 gives -729000, 8100, -90, 1. The fifth
		// slot is not read below.
		for(int i = 0; i < 4; i++)
		{
			powers[i] = power(lastRSSI, (4-i-1));  // reduce power to the required order
		}
		
		double res = 0.0;
		double res1 = 0.0;
		
		// Sums channelDelta^(order-1-i) times row i's cubic in RSSI; each table needs at least
		// order rows and 4 columns, or the exception reaches the public caller as -1.
		for(int i = 0; i < order; i++)
		{
			res1 = 0.0;
			for(int j = 0; j < 4; j++)
			{
				res1 = res1 + Polynom[i][j] * powers[j];
			}
			
			res = res + power(channelDelta, (order-i-1)) * res1;
		}

		//after transient time look for bigger value
		if ((transientTime != 0) && ((res > transientValue) || (elapsedTime > 10))) {
			// Ends the transient period once the steady value exceeds it or 10 seconds have
			// passed, and drops the transient value so the steady value wins.
			tri.clearTransTime = true;
			transientValue = 0.0;
		}

		// 5. take the larger of both values
		if (res < transientValue)
			res = transientValue;
		
		// e.g. res 0.42 gives 42, which the public caller then checks against 0 and
		// INVALID_RESULT.
		tri.value = res * 100; // in %

		return tri;
	}
	
	/**
	 * Maps a 3G channel number to a band code by checking non-overlapping ranges in turn;
	 * unmatched channels return kTORadioBandNone, which leads calcTri to its default table.
	 */
	static public int channelBand3G(int frequency){
		int result = kTORadioBandNone;
		if ((frequency >= 4357) && (frequency <= 4458))	{	// 800
			result = kTORadioBandUMTS850;
		} else if ((frequency >= 1007) && (frequency <= 1087)){		// 850
			// Inside 1007-1087 only the listed channels count, e.g. 1012 is UMTS850 but 1010 stays
			// None.
			for (int i = 0; i < UMTS850AdditionalChannels.length; i++){
				if (frequency == UMTS850AdditionalChannels[i]){
					result = kTORadioBandUMTS850;
					break;
				}
			}
		} else if ((frequency >= 2937) && (frequency <= 3088)) {	// 900
			result = kTORadioBandUMTS900;
		} else if ((frequency >= 1537) && (frequency <= 1738)) {	// 1700
			result = kTORadioBandUMTS1700;
		} else if ((frequency >= 1887) && (frequency <= 2087)) {	// 1700 additional channels
			// Only every 25th channel from 1887 to 2087 is accepted as UMTS1700.
			for (int i = 0; i < UMTS1700AdditionalChannels.length; i++){
				if (frequency == UMTS1700AdditionalChannels[i]){
					result = kTORadioBandUMTS1700;
					break;
				}					
			}
		} else if ((frequency >= 9662) && (frequency <= 9938)){
			result = kTORadioBandUMTS1900;
		} else if ((frequency >= 412) && (frequency <= 687)) {		// 1900
			// Only every 25th channel from 412 to 687 is accepted as UMTS1900.
			for (int i = 0; i < UMTS1900AdditionalChannels.length; i++){
				if (frequency == UMTS1900AdditionalChannels[i]){
					result = kTORadioBandUMTS1900;
					break;
				}
			}
		} else if ((frequency >= 10562) && (frequency <= 10838)){	// 2100
			result = kTORadioBandUMTS2100;
		}
		return result;		
	}
	
	/**
	 * A zero base gives 0 for any nonzero exponent and 1 for exponent 0 without calling Math.pow.
	 * Other bases go to Math.pow, so negative strengths with whole exponents keep their sign, e.g.
	 * power(-2, 3) = -8.
	 */
	static double power(double num, double power){
        if( num == 0 && power == 0 )
            return 1;
		return ((num == 0)?0:((power == 0)?1:Math.pow(num, power)));
	}
    /**
     * Reads the model maximum on every call; the public calcTri calls this twice per reading.
     */
    static public int range(){
        range = ModelValues.getCurrentPhoneModelValues().getDeviceTriMaxValue();
        return range;
    }
	//constants
	private static final int[] UMTS1900AdditionalChannels = {412, 437, 462, 487, 512, 537,
		562, 587, 612, 637, 662, 687};
	/**
	 * Lists of accepted channels inside ranges where channelBand3G maps only some channels; each
	 * is searched linearly.
	 */
	private static final int[] UMTS1700AdditionalChannels = {1887, 1912, 1937, 1962, 1987,
		2012, 2037, 2062, 2087};
	private static final int[] UMTS850AdditionalChannels = {1007, 1012, 1032, 1037, 1062, 1087};

	/**
	 * value is the score in percent; clearTransTime reports that the transient period has ended.
	 */
	static public class Tri {
		public double value;
		public boolean clearTransTime;
	}
	/**
	 * Per-model coefficient tables, each a [row][column] matrix picked by calcTri from band and
	 * strength interval. Main-step tables need at least order rows and 4 columns.
	 */
	public interface Device {
		/**
		 * bg9_1, bg8, bd_1 and bp also feed the 2G transient branch, which reads 7 rows of 5
		 * columns.
		 */
		public double[][] bg9_1();
		public double[][] bg8();
		public double[][] aw2195_1();
		public double[][] bp();
		public double[][] aw2184_1();
		public double[][] aw2172_1();
		public double[][] aw2160_1();
		public double[][] aw2148_1();
		public double[][] aw2138_1();
		public double[][] aw1995();
		public double[][] aw1984();
		public double[][] aw1972();
		public double[][] aw1960();
		public double[][] aw1948();
		public double[][] aw1938();
		public double[][] ad90_1();
		public double[][] ad64_1();
		public double[][] ad47_1();
		public double[][] bd_1();
		public double[][] aw1795();
		public double[][] aw1784();
		public double[][] aw1772();
		public double[][] aw1760();
		public double[][] aw1748();
		public double[][] aw1738();
		public double[][] aw995_1();
		public double[][] aw984_1();
		public double[][] aw972_1();
		public double[][] aw960_1();
		public double[][] aw948_1();
		public double[][] aw938_1();
		public double[][] aw895();
		public double[][] aw884();
		public double[][] aw872();
		public double[][] aw860();
		public double[][] aw848();
		public double[][] aw838();
		public double[][] ag990_1();
		public double[][] ag964_1();
		public double[][] ag947_1();
		public double[][] ap90();
		public double[][] ap64();
		public double[][] ap47();
		public double[][] ag890();
		public double[][] ag864();
		public double[][] ag847();

		/**
		 * Chosen by the CDMA case after the -7 dBm shift and clamping.
		 */
		public double[][] ac95();
		public double[][] ac84();
		public double[][] ac72();
		public double[][] ac60();
		public double[][] ac48();
		public double[][] ac38();
	}
}
