package com.ixrerex.netswipe.sdk.ocr;

import java.io.Serializable;

/**
 * What the OCR engine made of a captured frame: the number it read (null when it read none) and
 * the frame as JPEG for the backoffice.
 */
public class CardData implements Serializable {
    public final String cardNumber;
    public final byte[] image;

    CardData(String cardNumber, byte[] image) {
        this.cardNumber = cardNumber;
        this.image = image;
    }
}
