package com.ixrerex.netswipe.sdk.ocr;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ixrerex.ocr.impl.smartEngines.swig.CardEngine;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Loads the native OCR engine and describes the device for the backoffice.
 */
public class LibLoader {
    public static boolean requiredAPI(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * False when the engine's native library cannot be loaded on this device.
     */
    public static boolean loadLibrary() {
        try {
            CardEngine.loadLibrary();
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    public static int getCpuCount(Context context) {
        return Runtime.getRuntime().availableProcessors();
    }

    @SuppressWarnings("deprecation")
    public static String getCpuFamily(Context context) {
        return Build.CPU_ABI;
    }

    /**
     * The CPU's feature list from /proc/cpuinfo ("Features" on ARM, "flags" on x86), or an empty
     * string where none is found.
     */
    public static String getCpuFeatures(Context context) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if ((line.startsWith("Features") || line.startsWith("flags")) && line.indexOf(':') >= 0) {
                        return line.substring(line.indexOf(':') + 1).trim();
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // no cpuinfo
        }
        return "";
    }

    /**
     * The device's Android id, its fingerprint for the backoffice.
     */
    public static String getID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
