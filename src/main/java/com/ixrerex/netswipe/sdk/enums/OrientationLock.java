package com.ixrerex.netswipe.sdk.enums;

/**
 * NONE and PSEUDO pin the scan screen to the device's natural orientation (PSEUDO turns its
 * views instead); NATIVE lets the screen itself turn.
 */
public enum OrientationLock {
    NONE,
    PSEUDO,
    NATIVE
}
