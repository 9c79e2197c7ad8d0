// Stand-in for the native card OCR engine (a SWIG wrapper over a native library that cannot be
// had here). It loads no library and reads no picture: it reports the card a test presents with
// presentCard(number) in every frame, and otherwise detects nothing.
package com.ixrerex.ocr.impl.smartEngines.swig;

public class CardEngine {
    private static volatile String presentedCardNumber;

    /**
     * Stands for loading the engine's native library; there is none to load.
     */
    public static void loadLibrary() {
    }

    /**
     * The card now in front of the camera, or null for none.
     */
    public static void presentCard(String cardNumber) {
        presentedCardNumber = cardNumber;
    }

    public CardDetectionResult detect(byte[] grey, int width, int height) {
        boolean seen = presentedCardNumber != null;
        return new CardDetectionResult(seen, seen, seen, seen, seen, seen ? 1 : 0);
    }

    /**
     * The presented number, or null when no card is presented.
     */
    public String recognize(int[] argb, int width, int height) {
        return presentedCardNumber;
    }
}
