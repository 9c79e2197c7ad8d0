/*
 * Processes each camera preview frame for card scanning. Frames go through the OCR engine's card
 * detection at a throttled interval, and the result drives the edge highlights and autofocus. Once
 * a card is detected, no focus is running and the capture validator reports the device still, the
 * preview stops and success feedback is given. The frame is then decoded into a bitmap,
 * recognized, shown over the preview with a matrix fitted to the view and broadcast as
 * card-detected data. Every path that does not reach capture hands the frame buffer back through
 * requestNextFrame so frames keep arriving.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;

import com.ixrerex.netswipe.sdk.enums.OrientationLock;
import com.ixrerex.netswipe.sdk.enums.ScreenOrientation;
import com.ixrerex.netswipe.sdk.util.CameraHelper;
import com.ixrerex.netswipe.sdk.util.LocalBroadcastHelper;
import com.ixrerex.netswipe.sdk.util.log.LogUtil;
import com.ixrerex.ocr.impl.smartEngines.swig.CardDetectionResult;

import java.io.ByteArrayOutputStream;

class ScanCardPreviewCallback implements Camera.PreviewCallback {
    final ScanCardActivity activity;

    ScanCardPreviewCallback(ScanCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // first preview frame: reveal the overlay and start tracking the orientation
        if (this.activity.waitingForFirstFrame) {
            this.activity.previewView.setBackgroundColor(Color.TRANSPARENT);
            this.activity.overlayView.setVisibility(View.VISIBLE);
            // The orientation listener is enabled only here, and the flag records this so capture
            // can disable it later.
            this.activity.orientationListener.enable();
            this.activity.orientationListenerEnabled = true;
            this.activity.waitingForFirstFrame = false;
        }

        // Detection needs both an engine and a camera, and it stops for good once cardCaptured is
        // set.
        if (this.activity.ocrEngine != null && this.activity.camera != null && !this.activity.cardCaptured) {
            // Frames that CameraHelper places within the frame interval since lastFrameTime skip
            // detection but still return their buffer.
            if (!CameraHelper.isWithinFrameInterval(7, this.activity.lastFrameTime)) {
                // The frame is kept on the activity because a capture compresses this same data
                // later.
                this.activity.frameData = data;
                CardDetectionResult ocrCardDetectionResult
                    = this.activity.ocrEngine.detectCard(this.activity.previewSize, this.activity.previewView, this.activity.mRotationManager, this.activity.frameData, ScanCardActivity.detectionWidth, ScanCardActivity.detectionHeight);

                if (ocrCardDetectionResult != null) {
                    // Each detected result refreshes the four edge highlights on the overlay.
                    this.activity.overlayView.setEdgesDetected(
                            ocrCardDetectionResult.isTopEdgeDetected(),
                            ocrCardDetectionResult.isLeftEdgeDetected(),
                            ocrCardDetectionResult.isBottomEdgeDetected(),
                            ocrCardDetectionResult.isRightEdgeDetected());

                    this.activity.detectionState = ocrCardDetectionResult.getState();

                    // Autofocus starts only when it is enabled, no focus is running, the detector
                    // asks for it and the last focus began more than 1000 ms ago.
                    if (this.activity.autoFocusEnabled
                        && !this.activity.focusing
                        && ocrCardDetectionResult.needsFocus()
                        && System.currentTimeMillis() - this.activity.lastFocusTime > 1000) {
                        LogUtil.debug("ScanCardActivity", "autoFocus start");

                        this.activity.camera.autoFocus(this.activity.autoFocusCallback);
                        // While focusing is true, both a new autofocus and the capture below are
                        // blocked.
                        this.activity.focusing = true;
                    }

                    if (!this.activity.focusing && ocrCardDetectionResult.isCardDetected()
                        && this.activity.captureValidator.isStill()) {
                        // Touch focus is detached and cardCaptured is set, so no later frame
                        // reaches detection.
                        this.activity.overlayView.setOnTouchListener(null);
                        this.activity.cardCaptured = true;
                        // Stopping the preview ends frame delivery for this scan.
                        this.activity.camera.stopPreview();
                        this.activity.mRotationManager.applyNativeOrientation();

                        if (this.activity.orientationListenerEnabled) { // disable listener if enabled
                            this.activity.orientationListener.disable();
                        }

                        // The preview surface is detached later on the handler rather than inside
                        // this callback.
                        this.activity.handler.post(new PreviewDisplayResetTask(this));

                        this.activity.progressHelper.setProgress(1f, true);
                        this.activity.cameraControls.setButtonsEnabled(false);

                        // Vibration and sound are both optional, and any exception from them is
                        // ignored so the capture continues.
                        if (this.activity.vibrateOnSuccess) {
                            try {
                                Vibrator vib = (Vibrator) activity.context.getSystemService(Context.VIBRATOR_SERVICE);
                                vib.vibrate(100);
                            } catch (Exception e) {
                                // ignored
                            }
                        }

                        // A value of -1 means no success sound is configured.
                        if (this.activity.successSoundId != -1) {
                            try {
                                MediaPlayer mp = MediaPlayer.create(activity.context, this.activity.successSoundId);
                                mp.setOnCompletionListener(new SoundCompletionListener(this));
                                mp.start();
                            } catch (Exception e) {
                                // ignored
                            }
                        }

                        this.activity.overlayView.setCornerVisibility(false);
                        this.activity.overlayView.setEdgesDetected(false, false, false, false);
                        this.activity.hintView.setVisibility(View.INVISIBLE);
                        this.activity.overlayView.setSuccessLineVisibility(true);

                        // scanFinished is set before the error check, so it also holds when a
                        // pending error ends the capture here.
                        this.activity.scanFinished = true;

                        // A pending error replaces the success path: the error view is shown and
                        // no image, recognition or broadcast follows.
                        if (!this.activity.pendingErrorText.equals("")) {
                            this.activity.showErrorView(this.activity.pendingErrorText);
                            return;
                        }

                        this.activity.successAnimation.reset();
                        this.activity.successView.startAnimation(this.activity.successAnimation);
                        this.activity.cameraControls.setFlashOn(false);

                        // The NV21 preview bytes are encoded as a quality-100 JPEG covering the
                        // full preview size and decoded back into a Bitmap. The previous bitmap is
                        // recycled before the new one is assigned.
                        try {
                            // create jpeg bytes from preview frame data
                            YuvImage image = new YuvImage(this.activity.frameData,
                                ImageFormat.NV21, this.activity.previewSize.width, this.activity.previewSize.height, null);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            image.compressToJpeg(new Rect(0, 0, this.activity.previewSize.width, this.activity.previewSize.height), 100, baos);
                            byte[] imageBytes = baos.toByteArray();
                            baos.close();

                            if (this.activity.capturedBitmap != null) {
                                this.activity.capturedBitmap.recycle();
                                this.activity.capturedBitmap = null;
                            }

                            this.activity.capturedBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Recognition works on the decoded bitmap rather than the raw frame bytes.
                        this.activity.cardData = activity.ocrEngine.recognizeCard(this.activity.previewSize,
                            this.activity.previewView, this.activity.mRotationManager,
                            this.activity.capturedBitmap,
                            640,
                            480);

                        Matrix matrix = new Matrix();

                        float widthScale;
                        float heightScale;

                        // Only native landscape shows the frame unrotated, mapping width to width.
                        // Every other case turns it a quarter turn, so bitmap height maps to view
                        // width. For example, a 640x480 bitmap in a 1080x1440 view scales by
                        // 1440/640 and 1080/480, which is 2.25 both ways.
                        if (this.activity.mRotationManager.isLockMode(OrientationLock.NATIVE)
                            && this.activity.mRotationManager.isLandscape()) {
                            widthScale = (float)this.activity.previewView.getWidth() / this.activity.capturedBitmap.getWidth();
                            heightScale = (float)this.activity.previewView.getHeight() / this.activity.capturedBitmap.getHeight();
                        } else {
                            widthScale = (float) this.activity.previewView.getHeight() / this.activity.capturedBitmap.getWidth();
                            heightScale = (float) this.activity.previewView.getWidth() / this.activity.capturedBitmap.getHeight();
                        }

                        matrix.postScale(widthScale, heightScale);

                        // Under the NATIVE lock the rotation depends on camera facing and the
                        // current orientation. Otherwise a fixed quarter turn is chosen by facing
                        // and, for the front camera, by portrait.
                        if (this.activity.mRotationManager.isLockMode(OrientationLock.NATIVE)) {
                            if (CameraHelper.isFrontCamera) {
                                if (this.activity.mRotationManager.isPortrait()) {
                                    // The front camera in portrait uses the opposite turn and
                                    // shift to the back camera in the same orientation.
                                    matrix.postRotate(this.activity.mRotationManager.isInverted()?
                                        90.0F : 270.0F);

                                    matrix.postTranslate(this.activity.mRotationManager.isInverted()?
                                        this.activity.previewView.getWidth() : 0,
                                        this.activity.mRotationManager.isInverted()?
                                            0 : this.activity.previewView.getHeight());
                                } else if (this.activity.mRotationManager.isCurrentOrientation(ScreenOrientation.INVERTED_LANDSCAPE)) {
                                    // Inverted landscape is a half turn about the view center,
                                    // which keeps the image in place and needs no translation.
                                    matrix.postRotate(180.0F,
                                        this.activity.previewView.getWidth() / 2,
                                        this.activity.previewView.getHeight() / 2);
                                }
                            } else {
                                // Rotating about the origin moves the image out of view. A 90
                                // degree turn sends (x, y) to (-y, x), so the image spans x from
                                // minus the view width to 0, and shifting by the view width brings
                                // it back. A 270 degree turn sends y negative instead and is
                                // shifted by the view height.
                                if (this.activity.mRotationManager.isPortrait()) {
                                    matrix.postRotate(this.activity.mRotationManager.isInverted()?
                                        270.0F : 90.0F);

                                    matrix.postTranslate(this.activity.mRotationManager.isInverted()?
                                        0 : this.activity.previewView.getWidth(),
                                        this.activity.mRotationManager.isInverted()?
                                            this.activity.previewView.getHeight() : 0);
                                } else if (this.activity.mRotationManager.isCurrentOrientation(ScreenOrientation.INVERTED_LANDSCAPE)) {
                                    matrix.postRotate(180.0F,
                                        this.activity.previewView.getWidth() / 2,
                                        this.activity.previewView.getHeight() / 2);
                                }
                            }
                        } else {
                            if (CameraHelper.isFrontCamera) {
                                if (this.activity.mRotationManager.isPortrait()) {
                                    // The front camera in portrait turns 270 degrees and shifts
                                    // down by the view height; every other case here turns 90
                                    // degrees and shifts right by the view width.
                                    matrix.postRotate(270.0F);
                                    matrix.postTranslate(0, this.activity.previewView.getHeight());
                                } else {
                                    matrix.postRotate(90.0F);
                                    matrix.postTranslate(this.activity.previewView.getWidth(), 0);
                                }
                            } else {
                                matrix.postRotate(90.0F);
                                matrix.postTranslate(this.activity.previewView.getWidth(), 0);
                            }
                        }

                        this.activity.previewView.showBitmap(this.activity.capturedBitmap, matrix);

                        // setWillNotDraw(false) lets the preview view run its own onDraw so the
                        // bitmap is rendered.
                        this.activity.previewView.setWillNotDraw(false);

                        {
                            // The recognized data is broadcast locally; the activity's reference
                            // is dropped right after and a garbage collection is requested.
                            Intent i = new Intent("com.ixrerex.sdk.ACTION_SCANNING_CARD_DETECTED");
                            i.putExtra("com.ixrerex.sdk.DATA_SCANNING_CARD_DETECTED", this.activity.cardData);
                            LocalBroadcastHelper.getInstance(activity.context).sendBroadcast(i);
                        }

                        this.activity.cardData = null;
                        System.gc();
                    } else {
                        // With no capture on this frame, the buffer is handed back for the next
                        // one.
                        this.activity.frameBuffer = this.activity.requestNextFrame(this.activity.frameBuffer, this.activity.previewSize, this.activity.camera);
                    }

                    // Clearing frameData and stamping the time after every non-null detection
                    // restarts the throttle interval.
                    this.activity.frameData = null;
                    this.activity.lastFrameTime = System.currentTimeMillis();
                } else {
                    // A null result is logged and the next frame is requested. lastFrameTime and
                    // frameData stay as they were.
                    LogUtil.error("ScanCardActivity", "ocrCardDetectionResult is null");
                    this.activity.frameBuffer = this.activity.requestNextFrame(this.activity.frameBuffer, this.activity.previewSize, this.activity.camera);
                }
            } else {
                // A throttled frame returns its buffer without detection.
                this.activity.frameBuffer = this.activity.requestNextFrame(this.activity.frameBuffer, this.activity.previewSize, this.activity.camera);
            }
        } else {
            // When the engine or camera is missing, or a card is already captured, only the buffer
            // is handed back.
            this.activity.frameBuffer = this.activity.requestNextFrame(this.activity.frameBuffer, this.activity.previewSize, this.activity.camera);
        }
    }
}
