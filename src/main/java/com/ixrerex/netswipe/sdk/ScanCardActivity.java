package com.ixrerex.netswipe.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixrerex.netswipe.sdk.card.CardScanLayouts;
import com.ixrerex.netswipe.sdk.card.PreviewSurfaceView;
import com.ixrerex.netswipe.sdk.card.ScanHintView;
import com.ixrerex.netswipe.sdk.card.ScanOverlayView;
import com.ixrerex.netswipe.sdk.card.ScanProgressHelper;
import com.ixrerex.netswipe.sdk.card.Strings;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.ixrerex.netswipe.sdk.enums.OrientationLock;
import com.ixrerex.netswipe.sdk.enums.ScreenOrientation;
import com.ixrerex.netswipe.sdk.ocr.CardData;
import com.ixrerex.netswipe.sdk.ocr.LibLoader;
import com.ixrerex.netswipe.sdk.ocr.OcrEngine;
import com.ixrerex.netswipe.sdk.util.CameraHelper;
import com.ixrerex.netswipe.sdk.util.DeviceMovementManager;
import com.ixrerex.netswipe.sdk.util.LocalBroadcastHelper;
import com.ixrerex.netswipe.sdk.util.OrientationManager;
import com.ixrerex.netswipe.sdk.util.log.LogUtil;

import java.util.ArrayList;

/**
 * The camera scan screen. Preview frames go to the OCR engine (ScanCardPreviewCallback); a
 * captured card is broadcast to the SDK, which opens the card details screen over this one. Back
 * cancels the scan.
 */
public class ScanCardActivity extends BaseActivity {
    /**
     * Size of the grey picture of the frame area that detection looks at.
     */
    static int detectionWidth = 320;
    static int detectionHeight = 200;

    Camera camera;
    Context context;
    Handler handler;
    boolean autoFocusEnabled = true;
    boolean focusing = false;
    boolean cardCaptured = false;
    boolean waitingForFirstFrame = true;
    boolean orientationListenerEnabled = false;
    boolean scanFinished = false;
    boolean vibrateOnSuccess = false;
    long lastFrameTime = 0;
    long lastFocusTime = 0;
    byte[] frameData;
    byte[] frameBuffer;
    Camera.Size previewSize;
    Bitmap capturedBitmap;
    /**
     * Raw resource id of the success sound; -1 plays none.
     */
    int successSoundId = -1;
    String pendingErrorText = "";
    OcrEngine ocrEngine;
    CardData cardData;
    int detectionState;
    Camera.AutoFocusCallback autoFocusCallback;
    ScanCardOrientationListener orientationListener;
    OrientationManager mRotationManager;
    ScanOverlayView overlayView;
    ScanHintView hintView;
    View successView;
    Animation successAnimation;
    View previewContainer;
    PreviewSurfaceView previewView;
    ScanProgressHelper progressHelper;
    CameraControls cameraControls;
    CameraChangeListener cameraChangeListener;
    DeviceMovementManager captureValidator;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;
        handler = new Handler();
        Intent intent = getIntent();
        vibrateOnSuccess = intent.getBooleanExtra("com.ixrerex.sdk.DATA_VIBRATE_EFFECT", false);
        ArrayList<CreditCardType> creditCardTypes = (ArrayList<CreditCardType>)
            intent.getSerializableExtra("com.ixrerex.sdk.DATA_CREDIT_CARD_TYPES");
        if (creditCardTypes == null) {
            creditCardTypes = new ArrayList<CreditCardType>();
        }

        RelativeLayout layout = CardScanLayouts.createCardScanLayout(this, creditCardTypes, true);
        previewContainer = layout;

        // The preview goes under everything else, centred, sized by ScanCardPreDrawListener.
        previewView = new PreviewSurfaceView(this);
        previewView.setBackgroundColor(Color.BLACK);
        previewView.getHolder().addCallback(new PreviewSurfaceCallback(this));
        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        previewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(previewView, 0, previewParams);

        // A white flash over the screen when a card is captured.
        successView = new View(this);
        successView.setBackgroundColor(Color.WHITE);
        successView.setVisibility(View.INVISIBLE);
        layout.addView(successView, new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        successAnimation = new AlphaAnimation(0.8f, 0f);
        successAnimation.setDuration(500);

        setContentView(layout);
        setUpHeader("scan_card_title");

        overlayView = (ScanOverlayView) findViewById(CardScanLayouts.overlayId);
        overlayView.setVisibility(View.INVISIBLE);
        overlayView.setOnTouchListener(new ScanCardTouchFocusListener(this));
        layout.setOnTouchListener(new ScanCardTouchToggleListener(this));

        hintView = (ScanHintView) findViewById(CardScanLayouts.hintViewId);
        if (intent.getBooleanExtra("com.ixrerex.sdk.DATA_MANUAL_CARD_INFORMATION_INPUT", true)) {
            hintView.setText(Strings.getString(this, "scan_hint_keyin"));
            hintView.setOnClickListener(new KeyInClickListener(this));
        }

        cameraControls = new CameraControls(this,
            (ImageView) findViewById(CardScanLayouts.centerLeftId),
            (ImageView) findViewById(CardScanLayouts.centerRightId));
        cameraChangeListener = cameraControls;
        progressHelper = new ScanProgressHelper(this);
        autoFocusCallback = new ScanCardAutoFocusCallback(this);
        mRotationManager = new OrientationManager(this, OrientationLock.PSEUDO);
        orientationListener = new ScanCardOrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);

        new OcrInitTrigger(this).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        autoFocusEnabled = true;
        captureValidator = new DeviceMovementManager((SensorManager) getSystemService(Context.SENSOR_SERVICE));
        if (cardCaptured) {
            // back from the card details screen: scan anew
            resetScan();
        } else {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        stopCamera();
        if (orientationListenerEnabled) {
            orientationListener.disable();
            orientationListenerEnabled = false;
        }
        captureValidator.stopListening();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        LocalBroadcastHelper.getInstance(this).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_SCANNING_CANCELED"));
        cleanImages = true;
        finish();
    }

    /**
     * Opens the camera saved under "camera" in the "data" preferences, unless one is open already,
     * and starts its preview with frames delivered into reused buffers.
     */
    void startCamera() {
        try {
            if (camera == null) {
                camera = CameraHelper.openCamera(getSharedPreferences("data", Context.MODE_PRIVATE).getInt("camera", 0));
            }
            if (camera == null) {
                return;
            }

            Camera.Parameters params = camera.getParameters();
            previewSize = CameraHelper.getOptimalPreviewSize(camera, params.getPreviewSize(), true);
            if (previewSize == null) {
                previewSize = params.getPreviewSize();
            }
            params.setPreviewSize(previewSize.width, previewSize.height);
            params.setPreviewFormat(ImageFormat.NV21);
            if (params.getSupportedFocusModes() != null
                && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(params);
            camera.setDisplayOrientation(getDisplayOrientation());
            camera.setPreviewDisplay(previewView.getHolder());
            camera.setPreviewCallbackWithBuffer(new ScanCardPreviewCallback(this));
            frameBuffer = requestNextFrame(null, previewSize, camera);

            waitingForFirstFrame = true;
            focusing = false;
            lastFrameTime = 0;
            camera.startPreview();
            cameraControls.onCameraChanged(false);
            previewView.getViewTreeObserver().addOnPreDrawListener(new ScanCardPreDrawListener(this));
        } catch (Exception e) {
            LogUtil.error("ScanCardActivity", "camera could not be started: " + e);
        }
    }

    void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        focusing = false;
    }

    /**
     * Hands the frame buffer back to the camera for the next frame, making one of the preview's
     * NV21 size first if needed.
     */
    byte[] requestNextFrame(byte[] buffer, Camera.Size size, Camera camera) {
        if (camera == null || size == null) {
            return buffer;
        }
        int length = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        if (buffer == null || buffer.length != length) {
            buffer = new byte[length];
        }
        camera.addCallbackBuffer(buffer);
        return buffer;
    }

    /**
     * The preview's turn for the display's rotation, mirrored for a front camera.
     */
    private int getDisplayOrientation() {
        int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (CameraHelper.isFrontCamera) {
            return (360 - (CameraHelper.cameraOrientation + degrees) % 360) % 360;
        }
        return (CameraHelper.cameraOrientation - degrees + 360) % 360;
    }

    void setScanEnabled(boolean enabled) {
        if (enabled) {
            startCamera();
        } else {
            stopCamera();
        }
    }

    /**
     * The header, the title under the frame and the logo row.
     */
    void showBars(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        findViewById(CardScanLayouts.topBarId).setVisibility(visibility);
        findViewById(CardScanLayouts.titleBoxId).setVisibility(visibility);
        findViewById(CardScanLayouts.logoRowId).setVisibility(visibility);
    }

    /**
     * With the screen pinned, the hint and title are turned to the way the device is held.
     */
    void applyPseudoRotation(ScreenOrientation oldOrientation) {
        if (!LibLoader.requiredAPI(11)) {
            return;
        }
        float angle = 0;
        if (mRotationManager.isCurrentOrientation(ScreenOrientation.LANDSCAPE)) {
            angle = 90;
        } else if (mRotationManager.isCurrentOrientation(ScreenOrientation.INVERTED_PORTRAIT)) {
            angle = 180;
        } else if (mRotationManager.isCurrentOrientation(ScreenOrientation.INVERTED_LANDSCAPE)) {
            angle = 270;
        }
        hintView.setRotation(angle);
        findViewById(CardScanLayouts.titleBoxId).setRotation(angle);
    }

    /**
     * The SDK reports backoffice errors, which belong to a card already captured; the card
     * details screen shows them. Here they are dropped, so an error arriving after the user went
     * back to scan again cannot stop the next capture.
     */
    @Override
    void handleError(String errorMessage) {
    }

    void showErrorView(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        resetScan();
    }

    /**
     * Drops the captured card and scans again.
     */
    void resetScan() {
        cardCaptured = false;
        scanFinished = false;
        overlayView.setEdgesDetected(false, false, false, false);
        overlayView.setCornerVisibility(true);
        overlayView.setSuccessLineVisibility(false);
        overlayView.setOnTouchListener(new ScanCardTouchFocusListener(this));
        hintView.setVisibility(View.VISIBLE);
        previewView.showBitmap(null, null);
        previewView.setWillNotDraw(true);
        if (capturedBitmap != null) {
            capturedBitmap.recycle();
            capturedBitmap = null;
        }
        progressHelper.setProgress(0f, false);
        cameraControls.setButtonsEnabled(true);
        stopCamera();
        startCamera();
    }
}
