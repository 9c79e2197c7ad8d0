package com.ixrerex.netswipe.sdk.ocr;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;

import com.ixrerex.netswipe.sdk.ScanCardActivity;
import com.ixrerex.netswipe.sdk.util.OrientationManager;
import com.ixrerex.ocr.impl.smartEngines.swig.CardDetectionResult;
import com.ixrerex.ocr.impl.smartEngines.swig.CardEngine;

import java.io.ByteArrayOutputStream;

/**
 * Java side of the native OCR engine. Detection looks at the frame area of each preview frame,
 * recognition reads the number from the captured frame.
 */
public class OcrEngine {
    /**
     * The frame area's margins in the camera picture, as the overlay frame draws them: 6.75 % at
     * the sides and 13.8 % at top and bottom.
     */
    private static final double SIDE_MARGIN = 0.0675;
    private static final double TOP_MARGIN = 0.138;

    private final CardEngine engine;

    public OcrEngine(ScanCardActivity activity) {
        this.engine = new CardEngine();
    }

    /**
     * Samples the frame area of the NV21 frame's luminance plane down to width x height grey
     * values and lets the engine look for the card's edges in it.
     */
    public CardDetectionResult detectCard(Camera.Size previewSize, View previewView,
                                          OrientationManager rotationManager, byte[] nv21,
                                          int width, int height) {
        int left = (int) (previewSize.width * SIDE_MARGIN);
        int top = (int) (previewSize.height * TOP_MARGIN);
        int areaWidth = previewSize.width - 2 * left;
        int areaHeight = previewSize.height - 2 * top;

        byte[] grey = new byte[width * height];
        for (int y = 0; y < height; y++) {
            int row = (top + y * areaHeight / height) * previewSize.width + left;
            for (int x = 0; x < width; x++) {
                grey[y * width + x] = nv21[row + x * areaWidth / width];
            }
        }

        return engine.detect(grey, width, height);
    }

    /**
     * Scales the captured frame to width x height, lets the engine read the number from it and
     * keeps the scaled frame as JPEG for the backoffice.
     */
    public CardData recognizeCard(Camera.Size previewSize, View previewView,
                                  OrientationManager rotationManager, Bitmap bitmap,
                                  int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        String cardNumber = engine.recognize(pixels, width, height);

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        if (scaled != bitmap) {
            scaled.recycle();
        }

        return new CardData(cardNumber, jpeg.toByteArray());
    }
}
