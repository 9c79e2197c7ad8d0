/*
 * Picks one IModelValues profile for the running phone from Build.MODEL, once, when the class is
 * first loaded, and hands that shared instance to every caller of getCurrentPhoneModelValues.
 * Case-insensitive name lists also drive several boolean checks. Any name in the lists of
 * isSamsungGalaxyS2Device, isSamsungGalaxyNoteDevice, isSamsungGalaxyNote2Device or
 * isSamsungGalaxyS3Device marks a device for special treatment and turns incoming precall off.
 * Only GT-I9300 turns outgoing precall off. Unlike the profile, these checks read Build.MODEL
 * again on every call.
 */
package com.ralnonex.DeviceManager;

import android.os.Build;

import com.ralnonex.Samplers.Radio.Algorithm.Algorithm;

public class ModelValues {
    /**
     * Assigned only by the static block below. Every branch there, including the catch, assigns a
     * profile, so this is not null once the class has been initialised.
     */
    private static IModelValues currentDevice = null;
    public final static int ICS_SDK_LEVEL = 14;
    
    static {
        // Each comparison ignores case, so "gt-i9000m" still selects the GT-I9000 profile. Seven
        // names map to SamsungGalaxySVibrantGTI9000, SGH-T959 maps to its own profile, and the two
        // SAMSUNG-SGH-I89x names map to the Captivate profile.
        try {
            if (Build.MODEL.equalsIgnoreCase("GT-I9000")) {
                currentDevice = new SamsungGalaxySVibrantGTI9000();
            } else if (Build.MODEL.equalsIgnoreCase("GT-I9000M")) {
                currentDevice = new SamsungGalaxySVibrantGTI9000();
            } else if (Build.MODEL.equalsIgnoreCase("GT-I9000B")) {
                currentDevice = new SamsungGalaxySVibrantGTI9000();
            } else if (Build.MODEL.equalsIgnoreCase("GT-I9000T")) {
                currentDevice = new SamsungGalaxySVibrantGTI9000();
            } else if (Build.MODEL.equalsIgnoreCase("GT-I9000L")) {
                currentDevice = new SamsungGalaxySVibrantGTI9000();
            } else if (Build.MODEL.equalsIgnoreCase("SC-02B")) {
                currentDevice = new SamsungGalaxySVibrantGTI9000();
            } else if (Build.MODEL.equalsIgnoreCase("SHW-M110S")) {
                currentDevice = new SamsungGalaxySVibrantGTI9000();
            } else if (Build.MODEL.equalsIgnoreCase("SGH-T959")) {
                currentDevice = new SamsungGalaxySVibrantSGHT959();
            } else if (Build.MODEL.equalsIgnoreCase("SAMSUNG-SGH-I897")) {
                currentDevice = new SamsungGalaxySCaptivate();
            } else if (Build.MODEL.equalsIgnoreCase("SAMSUNG-SGH-I896")) {
                currentDevice = new SamsungGalaxySCaptivate();
            } else {
                currentDevice = new SamsungGalaxySVibrantGTI9000();
            }
        } catch (Exception e) {
            // If reading or comparing the model throws, for example a null Build.MODEL making
            // equalsIgnoreCase throw, the GT-I9000 profile is used and class initialisation still
            // completes.
            currentDevice = new SamsungGalaxySVibrantGTI9000();
        }
    }

    /**
     * Every call returns the same instance chosen at class load. In each profile shown,
     * getModelAlgorithm still builds a new algorithm object on each call.
     */
    public static IModelValues getCurrentPhoneModelValues() {
        return currentDevice;
    }

    /**
     * Per-device radio values: a 2G channel number, a 3G channel number, an Algorithm.Device, and
     * a maximum tri value. Each implementation here returns constants.
     */
    public interface IModelValues {
        public int getModel2GChannel();

        public int getModel3GChannel();

        public Algorithm.Device getModelAlgorithm();

        public int getDeviceTriMaxValue();
    }
    
    /**
     * True exactly for the set of models for which isIncomingPrecallSupported returns false.
     */
    public static boolean isDeviceNeedSpecialTreat() {
        return isSamsungGalaxyS2Device() || isSamsungGalaxyNoteDevice() || isSamsungGalaxyNote2Device() || isSamsungGalaxyS3Device();
    }
    
    public static boolean isIncomingPrecallSupported() {
        return !(isSamsungGalaxyNoteDevice() || isSamsungGalaxyNote2Device() || isSamsungGalaxyS2Device() || isSamsungGalaxyS3Device());
    }

    /**
     * Only the single isSamsungGalaxyS3Device name turns outgoing precall off. S2 and Note models
     * keep it.
     */
    public static boolean isOutgoingPrecallSupported() {
        return !isSamsungGalaxyS3Device();
    }

    /**
     * True for a model named in the static block above or in one of the groups below, read from
     * Build.MODEL on each call. Any other model runs only on the GT-I9000 fallback values.
     */
    public static boolean isSupportedModel() {
        // These names repeat the static block. A model added there must also be added here, or
        // this method reports false while the matching profile is in use.
        String[] listed = {"GT-I9000", "GT-I9000M", "GT-I9000B", "GT-I9000T", "GT-I9000L", "SC-02B",
                "SHW-M110S", "SGH-T959", "SAMSUNG-SGH-I897", "SAMSUNG-SGH-I896"};
        for (String model : listed) {
            if (Build.MODEL.equalsIgnoreCase(model)) {
                return true;
            }
        }
        // For example, GT-I9100 is not in the list but returns true here through
        // isSamsungGalaxyS2Device.
        return isDeviceNeedSpecialTreat();
    }

    
    /**
     * Matching ignores case, so mixed-case entries such as "SCH-i605" also match "SCH-I605".
     */
    private static boolean isSamsungGalaxyNote2Device() {
        return 
                Build.MODEL.equalsIgnoreCase("GT-N7100")
            ||  Build.MODEL.equalsIgnoreCase("GT-N7102")
            ||  Build.MODEL.equalsIgnoreCase("GT-N7105")
            ||  Build.MODEL.equalsIgnoreCase("GT-N7108")
            ||  Build.MODEL.equalsIgnoreCase("SCH-i605")
            ||  Build.MODEL.equalsIgnoreCase("SCH-R950")
            ||  Build.MODEL.equalsIgnoreCase("SGH-i317")
            ||  Build.MODEL.equalsIgnoreCase("SGH-i317M")
            ||  Build.MODEL.equalsIgnoreCase("SGH-T889")
            ||  Build.MODEL.equalsIgnoreCase("SGH-T889V")
            ||  Build.MODEL.equalsIgnoreCase("SPH-L900")
            ||  Build.MODEL.equalsIgnoreCase("SCH-N719")
            ||  Build.MODEL.equalsIgnoreCase("SHV-E250K")
            ||  Build.MODEL.equalsIgnoreCase("SHV-E250L")
            ||  Build.MODEL.equalsIgnoreCase("SHV-E250S")
            ||  Build.MODEL.equalsIgnoreCase("SGH-N025")
            ||  Build.MODEL.equalsIgnoreCase("SC-02E");
    }
    
    private static boolean isSamsungGalaxyNoteDevice() {
        return Build.MODEL.equalsIgnoreCase("SGH-I717")
                || Build.MODEL.equalsIgnoreCase("GT-N7000") 
                || Build.MODEL.equalsIgnoreCase("GT-I9220");
    }

    /**
     * Public, unlike the two Note checks, and matches twelve model names.
     */
    public static boolean isSamsungGalaxyS2Device() {
        return   Build.MODEL.equalsIgnoreCase("SGH-T989")
              || Build.MODEL.equalsIgnoreCase("SGH-I777")
              || Build.MODEL.equalsIgnoreCase("SGH-I727")
              || Build.MODEL.equalsIgnoreCase("SC-02C")
              || Build.MODEL.equalsIgnoreCase("SHW-M250S")
              || Build.MODEL.equalsIgnoreCase("SHW-M250K")
              || Build.MODEL.equalsIgnoreCase("SHW-M250L")
              || Build.MODEL.equalsIgnoreCase("GT-I9100M")
              || Build.MODEL.equalsIgnoreCase("GT-I9100T")
              || Build.MODEL.equalsIgnoreCase("GT-I9103")
              || Build.MODEL.equalsIgnoreCase("GT-I9100")
              || Build.MODEL.equalsIgnoreCase("GT-I9100G");
    }
    
    /**
     * Matches one model name only. No other variant counts here.
     */
    public static boolean isSamsungGalaxyS3Device() {
        return Build.MODEL.equalsIgnoreCase("GT-I9300");
    }
}
