package com.ixrerex.netswipe.sdk.enums;

/**
 * How the card details screen was reached: after a scan, or by keying the card in.
 */
public enum EnterCardDetailsMode {
    ENTER_CARD_DETAILS_AFTER_SCAN,
    ENTER_CARD_DETAILS_MANUALLY
}
