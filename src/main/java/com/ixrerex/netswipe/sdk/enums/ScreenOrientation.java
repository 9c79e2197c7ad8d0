package com.ixrerex.netswipe.sdk.enums;

public enum ScreenOrientation {
    PORTRAIT,
    LANDSCAPE,
    INVERTED_PORTRAIT,
    INVERTED_LANDSCAPE
}
