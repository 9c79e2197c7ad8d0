package com.ixrerex.netswipe.sdk.enums;

/**
 * State of a backoffice OCR request. The card details screen reads it from the backoffice update
 * broadcast as its backofficeState.
 */
public enum HttpOcrRequestStatus {
    PENDING,
    OK,
    NOT_READABLE,
    TIMEOUT,
    UNKNOWN
}
