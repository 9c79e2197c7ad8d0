// Stand-in for the native OCR engine's detection result (SWIG wrapper over a native library that
// cannot be had here): plain values set by the stand-in CardEngine.
package com.ixrerex.ocr.impl.smartEngines.swig;

public class CardDetectionResult {
    private final boolean top;
    private final boolean left;
    private final boolean bottom;
    private final boolean right;
    private final boolean cardDetected;
    private final int state;

    public CardDetectionResult(boolean top, boolean left, boolean bottom, boolean right,
                               boolean cardDetected, int state) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.cardDetected = cardDetected;
        this.state = state;
    }

    public boolean isTopEdgeDetected() {
        return top;
    }

    public boolean isLeftEdgeDetected() {
        return left;
    }

    public boolean isBottomEdgeDetected() {
        return bottom;
    }

    public boolean isRightEdgeDetected() {
        return right;
    }

    public boolean isCardDetected() {
        return cardDetected;
    }

    /**
     * The stand-in engine never asks for focus.
     */
    public boolean needsFocus() {
        return false;
    }

    public int getState() {
        return state;
    }
}
