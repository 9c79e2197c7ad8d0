package com.ixrerex.netswipe.sdk.ocr;

/**
 * Versions sent with every backoffice scan request.
 */
public class VersionInfo {
    public static final String sdkVersion = "1.0";
    public static final String ocrBuildNumber = "1";
}
