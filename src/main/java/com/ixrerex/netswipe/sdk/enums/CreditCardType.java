package com.ixrerex.netswipe.sdk.enums;

/**
 * Card types the scanner tells apart; UNKNOWN is any number no known prefix matches.
 */
public enum CreditCardType {
    VISA,
    MASTER_CARD,
    DINERS_CLUB,
    DISCOVER,
    AMERICAN_EXPRESS,
    UNKNOWN
}
