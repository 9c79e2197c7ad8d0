/*
 * A mutable per-call record holding ring and call timestamps and durations, time spent in red,
 * yellow, green and grey TRI periods, absorbed amounts with the red share split by audio route,
 * TRI totals, route usage times, and counters for feedback, suggestions and precall alerts. It can
 * be filled all at once through the long constructor, or piece by piece through the public fields
 * or the setters, and read back through getters. No method derives or checks any value, so keeping
 * related fields consistent is up to the callers. toString builds one concatenated debug string
 * and, as it does so, writes each field to the log under TAG.
 */
package com.ralnonex.Service.Statistics;

import com.ralnonex.utils.Log;

/**
 * Every field is public as well as having a getter and setter, so writes can bypass the setters
 * entirely; none of them validate anyway.
 */
public class CallStatistics {
    /**
     * Public, static and not final, so any code can reassign it, which changes the log tag that
     * every instance's toString uses.
     */
    public static String TAG = CallStatistics.class.getSimpleName();
    public boolean isOutgoing;
    /**
     * A primitive long that reads 0 until set, unlike callStartTime, which starts as null.
     */
    public long ringStartTime;
    /**
     * Boxed Long so it can be null; the no-argument constructor leaves it null, and toString then
     * prints the text "null" for it.
     */
    public Long callStartTime;
    public long callEndTime;
    /**
     * Durations are stored separately from the start and end timestamps, and nothing computes one
     * from the other, so the two can disagree.
     */
    public int ringDuration;
    public int callDuration;

	// total time of RED, YELLOW, GREEN & GREY TRI
    public int redPeriod;
    public int yellowPeriod;
    public int greenPeriod;
    public int greyPeriod;
    
    // absorbed time of RED, YELLOW, GREEN TRI
    public int absorbedRedPeriod;
    public int absorbedYellowPeriod;
    public int absorbedGreenPeriod;

    /**
     * The field and label spell it "Earpice"; renaming the field would also rename its getter,
     * setter and constructor parameter.
     */
    public int absorbedRedEarpicePeriod;
    public int absorbedRedHeadsetPeriod;
    public int absorbedRedSpeakerPeriod;
    public int absorbedRedBluetoothPeriod;

    // TRI absorbtion
    public double totalAbsorbedTri;
    /**
     * The TRI totals are doubles, while every period field is an int.
     */
    public double totalNotAbsorbedTri;
    
    // audio route types
    public int earpiecePeriod;
    public int headsetPeriod;
    public int speakerPeriod;
    public int bluetoothPeriod;
    
    // feedback
    public int feedbacksNumber;
    
    // suggestion
    public int suggestionsNumber;
    /**
     * Kept separately from suggestionsNumber; nothing stops it from exceeding that count.
     */
    public int suggestionsLaunched;
    
    // Precall
    public int precallAlertNumber;

    public int afterFeedbackTime;
    
    /**
     * A free-form string that may be null; toString prints it as is.
     */
    public String audioRouteTypes;
    
	/**
	 * Leaves every number at 0, isOutgoing false, and callStartTime and audioRouteTypes null.
	 */
	public CallStatistics() {
	}

    /**
     * Sets only the call start, so the remaining fields are expected to be filled later through
     * setters or direct field writes.
     */
    public CallStatistics(Long callStartTime) {
        this.callStartTime = callStartTime;
    }

    /**
     * Parameter order differs from field order: callStartTime comes before ringStartTime and
     * callEndTime, and isOutgoing comes fourth. Most neighbours are ints, so passing, say,
     * greenPeriod and greyPeriod in swapped positions compiles without error and stores each value
     * in the other's field.
     */
    public CallStatistics(Long callStartTime, long ringStartTime, long callEndTime, boolean isOutgoing, int ringDuration, int callDuration, int redPeriod, int yellowPeriod, int greenPeriod, int greyPeriod, int absorbedRedPeriod, int absorbedYellowPeriod, int absorbedGreenPeriod, int absorbedRedEarpicePeriod, int absorbedRedHeadsetPeriod, int absorbedRedSpeakerPeriod, int absorbedRedBluetoothPeriod, double totalAbsorbedTri, double totalNotAbsorbedTri, int earpiecePeriod, int headsetPeriod, int speakerPeriod, int bluetoothPeriod, int feedbacksNumber, int suggestionsNumber, int suggestionsLaunched, int precallAlertNumber, int afterFeedbackTime, String audioRouteTypes) {
        this.callStartTime = callStartTime;
        this.ringStartTime = ringStartTime;
        this.callEndTime = callEndTime;
        this.isOutgoing = isOutgoing;
        this.ringDuration = ringDuration;
        this.callDuration = callDuration;
        this.redPeriod = redPeriod;
        this.yellowPeriod = yellowPeriod;
        this.greenPeriod = greenPeriod;
        this.greyPeriod = greyPeriod;
        this.absorbedRedPeriod = absorbedRedPeriod;
        this.absorbedYellowPeriod = absorbedYellowPeriod;
        this.absorbedGreenPeriod = absorbedGreenPeriod;
        this.absorbedRedEarpicePeriod = absorbedRedEarpicePeriod;
        this.absorbedRedHeadsetPeriod = absorbedRedHeadsetPeriod;
        this.absorbedRedSpeakerPeriod = absorbedRedSpeakerPeriod;
        this.absorbedRedBluetoothPeriod = absorbedRedBluetoothPeriod;
        this.totalAbsorbedTri = totalAbsorbedTri;
        this.totalNotAbsorbedTri = totalNotAbsorbedTri;
        this.earpiecePeriod = earpiecePeriod;
        this.headsetPeriod = headsetPeriod;
        this.speakerPeriod = speakerPeriod;
        this.bluetoothPeriod = bluetoothPeriod;
        this.feedbacksNumber = feedbacksNumber;
        this.suggestionsNumber = suggestionsNumber;
        this.suggestionsLaunched = suggestionsLaunched;
        this.precallAlertNumber = precallAlertNumber;
        this.afterFeedbackTime = afterFeedbackTime;
        this.audioRouteTypes = audioRouteTypes;
    }

    /**
     * Getters and setters are listed alphabetically by field, not in declaration order.
     */
    public int getAbsorbedGreenPeriod() {
		return absorbedGreenPeriod;
	}

	public int getAbsorbedRedBluetoothPeriod() {
		return absorbedRedBluetoothPeriod;
	}

	public int getAbsorbedRedEarpicePeriod() {
		return absorbedRedEarpicePeriod;
	}

	public int getAbsorbedRedHeadsetPeriod() {
		return absorbedRedHeadsetPeriod;
	}

	public int getAbsorbedRedPeriod() {
		return absorbedRedPeriod;
	}

	public int getAbsorbedRedSpeakerPeriod() {
		return absorbedRedSpeakerPeriod;
	}

	public int getAbsorbedYellowPeriod() {
		return absorbedYellowPeriod;
	}

	public int getAfterFeedbackTime() {
		return afterFeedbackTime;
	}

	public String getAudioRouteTypes() {
		return audioRouteTypes;
	}

	public int getBluetoothPeriod() {
		return bluetoothPeriod;
	}

	public int getCallDuration() {
		return callDuration;
	}

	public long getCallEndTime() {
		return callEndTime;
	}

	/**
	 * May return null; assigning the result to a primitive long unboxes it and throws
	 * NullPointerException when the call start was never set.
	 */
	public Long getCallStartTime() {
		return callStartTime;
	}

	public int getEarpiecePeriod() {
		return earpiecePeriod;
	}

	public int getFeedbacksNumber() {
		return feedbacksNumber;
	}

	public int getGreenPeriod() {
		return greenPeriod;
	}

	public int getGreyPeriod() {
		return greyPeriod;
	}

	public int getHeadsetPeriod() {
		return headsetPeriod;
	}

	/**
	 * Named getIsOutgoing so that it pairs with setIsOutgoing below.
	 */
	public boolean getIsOutgoing() {
		return isOutgoing;
	}

	public int getPrecallAlertNumber() {
		return precallAlertNumber;
	}

	public int getRedPeriod() {
		return redPeriod;
	}

	public int getRingDuration() {
		return ringDuration;
	}

	public long getRingStartTime() {
		return ringStartTime;
	}

	public int getSpeakerPeriod() {
		return speakerPeriod;
	}

	public int getSuggestionsLaunched() {
		return suggestionsLaunched;
	}

	public int getSuggestionsNumber() {
		return suggestionsNumber;
	}

	public double getTotalAbsorbedTri() {
		return totalAbsorbedTri;
	}

	public double getTotalNotAbsorbedTri() {
		return totalNotAbsorbedTri;
	}

	public int getYellowPeriod() {
		return yellowPeriod;
	}

	public void setAbsorbedGreenPeriod(int absorbedGreenPeriod) {
		this.absorbedGreenPeriod = absorbedGreenPeriod;
	}

	public void setAbsorbedRedBluetoothPeriod(int absorbedRedBluetoothPeriod) {
		this.absorbedRedBluetoothPeriod = absorbedRedBluetoothPeriod;
	}

	public void setAbsorbedRedEarpicePeriod(int absorbedRedEarpicePeriod) {
		this.absorbedRedEarpicePeriod = absorbedRedEarpicePeriod;
	}

	public void setAbsorbedRedHeadsetPeriod(int absorbedRedHeadsetPeriod) {
		this.absorbedRedHeadsetPeriod = absorbedRedHeadsetPeriod;
	}

	public void setAbsorbedRedPeriod(int absorbedRedPeriod) {
		this.absorbedRedPeriod = absorbedRedPeriod;
	}

	public void setAbsorbedRedSpeakerPeriod(int absorbedRedSpeakerPeriod) {
		this.absorbedRedSpeakerPeriod = absorbedRedSpeakerPeriod;
	}

	public void setAbsorbedYellowPeriod(int absorbedYellowPeriod) {
		this.absorbedYellowPeriod = absorbedYellowPeriod;
	}

	public void setAfterFeedbackTime(int afterFeedbackTime) {
		this.afterFeedbackTime = afterFeedbackTime;
	}

	public void setAudioRouteTypes(String audioRouteTypes) {
		this.audioRouteTypes = audioRouteTypes;
	}

	public void setBluetoothPeriod(int bluetoothPeriod) {
		this.bluetoothPeriod = bluetoothPeriod;
	}

	public void setCallDuration(int callDuration) {
		this.callDuration = callDuration;
	}

	public void setCallEndTime(long callEndTime) {
		this.callEndTime = callEndTime;
	}

	/**
	 * Accepts null, which restores the state left by the no-argument constructor.
	 */
	public void setCallStartTime(Long callStartTime) {
		this.callStartTime = callStartTime;
	}

	public void setEarpiecePeriod(int earpiecePeriod) {
		this.earpiecePeriod = earpiecePeriod;
	}

	public void setFeedbacksNumber(int feedbacksNumber) {
		this.feedbacksNumber = feedbacksNumber;
	}

	public void setGreenPeriod(int greenPeriod) {
		this.greenPeriod = greenPeriod;
	}

	public void setGreyPeriod(int greyPeriod) {
		this.greyPeriod = greyPeriod;
	}

	public void setHeadsetPeriod(int headsetPeriod) {
		this.headsetPeriod = headsetPeriod;
	}

	public void setIsOutgoing(boolean isOutgoing) {
		this.isOutgoing = isOutgoing;
	}

	public void setPrecallAlertNumber(int precallAlertNumber) {
		this.precallAlertNumber = precallAlertNumber;
	}

	public void setRedPeriod(int redPeriod) {
		this.redPeriod = redPeriod;
	}

	public void setRingDuration(int ringDuration) {
		this.ringDuration = ringDuration;
	}

	public void setRingStartTime(long ringStartTime) {
		this.ringStartTime = ringStartTime;
	}

	public void setSpeakerPeriod(int speakerPeriod) {
		this.speakerPeriod = speakerPeriod;
	}

	public void setSuggestionsLaunched(int suggestionsLaunched) {
		this.suggestionsLaunched = suggestionsLaunched;
	}

	public void setSuggestionsNumber(int suggestionsNumber) {
		this.suggestionsNumber = suggestionsNumber;
	}

	public void setTotalAbsorbedTri(double totalAbsorbedTri) {
		this.totalAbsorbedTri = totalAbsorbedTri;
	}

	public void setTotalNotAbsorbedTri(double totalNotAbsorbedTri) {
		this.totalNotAbsorbedTri = totalNotAbsorbedTri;
	}

	public void setYellowPeriod(int yellowPeriod) {
		this.yellowPeriod = yellowPeriod;
	}

	@Override
	public String toString() {
		// Entries are appended with no separator between one value and the next label, so
		// isOutgoing true and ringStartTime 5 give "[isOutgoing]: true[ring start]: 5".
		String allDebug = "";
		
		// Each field is both appended and logged with the same label; a new field needs both steps
		// to keep the returned string and the log in step.
		allDebug += "[isOutgoing]: "+isOutgoing;
        Log.i(TAG, "[isOutgoing]: "+isOutgoing);
        allDebug += "[ring start]: "+ringStartTime;
        Log.i(TAG, "[ring start]: "+ringStartTime);
        // Concatenation turns a null callStartTime into "null" instead of throwing.
        allDebug += "[call start]: "+callStartTime;
        Log.i(TAG, "[call start]: "+callStartTime);
        allDebug += "[call end]: "+callEndTime;
        Log.i(TAG, "[call end]: "+callEndTime);
        allDebug += "[ring time]: "+ringDuration;
        Log.i(TAG, "[ring time]: "+ringDuration);
        allDebug += "[call time]: "+callDuration;
        Log.i(TAG, "[call time]: "+callDuration);
        allDebug += "[red time]: "+redPeriod;
        Log.i(TAG, "[red time]: "+redPeriod);
        allDebug += "[yellow time]: "+yellowPeriod;
        Log.i(TAG, "[yellow time]: "+yellowPeriod);
        allDebug += "[green time]: "+greenPeriod;
        Log.i(TAG, "[green time]: "+greenPeriod);
        allDebug += "[grey time]: "+greyPeriod;
        Log.i(TAG, "[grey time]: "+greyPeriod);
        allDebug += "[red absorbed]: "+absorbedRedPeriod;
        Log.i(TAG, "[red absorbed]: "+absorbedRedPeriod);
        allDebug += "[yellow absorbed]: "+absorbedYellowPeriod;
        Log.i(TAG, "[yellow absorbed]: "+absorbedYellowPeriod);
        allDebug += "[green absorbed]: "+absorbedGreenPeriod;
        Log.i(TAG, "[green absorbed]: "+absorbedGreenPeriod);
        allDebug += "[absorbed Red Earpice]: "+absorbedRedEarpicePeriod;
        Log.i(TAG, "[absorbed Red Earpice]: "+absorbedRedEarpicePeriod);
        allDebug += "[absorbed Red Headset]: "+absorbedRedHeadsetPeriod;
        Log.i(TAG, "[absorbed Red Headset]: "+absorbedRedHeadsetPeriod);
        allDebug += "[absorbed Red Speaker]: "+absorbedRedSpeakerPeriod;
        Log.i(TAG, "[absorbed Red Speaker]: "+absorbedRedSpeakerPeriod);
        allDebug += "[absorbed Red Bluetooth]: "+absorbedRedBluetoothPeriod;
        Log.i(TAG, "[absorbed Red Bluetooth]: "+absorbedRedBluetoothPeriod);
        
        // Doubles print through Java's default formatting, so an absorbed total of 2 shows as
        // "2.0".
        allDebug += "[tri absorbed]: "+totalAbsorbedTri;
        Log.i(TAG, "[tri absorbed]: "+totalAbsorbedTri);
        allDebug += "[tri not absorbed]: "+totalNotAbsorbedTri;
        Log.i(TAG, "[tri not absorbed]: "+totalNotAbsorbedTri);
        
        allDebug += "[earpiece time]: "+earpiecePeriod;
        Log.i(TAG, "[earpiece time]: "+earpiecePeriod);
        allDebug += "[headset time]: "+headsetPeriod;
        Log.i(TAG, "[headset time]: "+headsetPeriod);
        allDebug += "[speaker time]: "+speakerPeriod;
        Log.i(TAG, "[speaker time]: "+speakerPeriod);
        allDebug += "[bluetooth time]: "+bluetoothPeriod;
        Log.i(TAG, "[bluetooth time]: "+bluetoothPeriod);

        allDebug += "[feedbacks number]: "+feedbacksNumber;
        Log.i(TAG, "[feedbacks number]: "+feedbacksNumber);

        allDebug += "[suggestion number]: "+suggestionsNumber;
        Log.i(TAG, "[suggestion number]: "+suggestionsNumber);
        allDebug += "[suggestion launched]: "+suggestionsLaunched;
        Log.i(TAG, "[suggestion launched]: "+suggestionsLaunched);

        allDebug += "[precall]: "+precallAlertNumber;
        Log.i(TAG, "[precall]: "+precallAlertNumber);

        // These two come out in the reverse of their declaration order, with audioRouteTypes
        // before afterFeedbackTime; code that parses the string must expect this order.
        allDebug += "[audioRouteTypes]: "+audioRouteTypes;
        Log.i(TAG, "[audioRouteTypes]: "+audioRouteTypes);

        allDebug += "[afterFeedbackTime]: "+afterFeedbackTime;
        Log.i(TAG, "[afterFeedbackTime]: "+afterFeedbackTime);
		
		// The result holds only the labelled values; the log lines are the same text split up,
		// each tagged with TAG.
		return allDebug;
	}
}
