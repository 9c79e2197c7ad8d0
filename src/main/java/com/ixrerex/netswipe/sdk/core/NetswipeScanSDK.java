package com.ixrerex.netswipe.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

import com.ixrerex.netswipe.sdk.EnterCardDetailsActivity;
import com.ixrerex.netswipe.sdk.ScanCardActivity;
import com.ixrerex.netswipe.sdk.card.CardScanLayouts;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.ixrerex.netswipe.sdk.enums.EnterCardDetailsMode;
import com.ixrerex.netswipe.sdk.enums.HttpOcrRequestStatus;
import com.ixrerex.netswipe.sdk.ocr.CardData;
import com.ixrerex.netswipe.sdk.ocr.LibLoader;
import com.ixrerex.netswipe.sdk.remote.RemoteCallback;
import com.ixrerex.netswipe.sdk.remote.RemoteManager;
import com.ixrerex.netswipe.sdk.util.CameraHelper;
import com.ixrerex.netswipe.sdk.util.LocalBroadcastHelper;
import com.ixrerex.netswipe.sdk.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the card scanner. The host configures it, then openNetswipeScanner starts the scan
 * screen. The SDK follows its screens through local broadcasts: a detected card opens the card
 * details screen and the backoffice reading, key-in opens manual entry, and the finished or
 * cancelled entry goes to the host's callback, after which every scanner screen is closed.
 */
public class NetswipeScanSDK implements RemoteCallback {
    private final Activity activity;
    private final String apiToken;
    private final String apiSecret;
    private final INetswipeScannerCallback callback;
    private final ArrayList<CreditCardType> creditCardTypes;
    private int actionBarTextColor = Color.WHITE;
    private Bitmap actionBarIcon;
    private boolean vibrateEffect;
    private boolean manualCardInformationInput = true;
    private boolean manualCardDetailInput = true;
    private ScannerBroadcastReceiver receiver;
    private RemoteManager remoteManager;
    private NetswipeCardInformation scannedCard;

    private NetswipeScanSDK(Activity activity, String apiToken, String apiSecret,
                            INetswipeScannerCallback callback, ArrayList<CreditCardType> creditCardTypes) {
        this.activity = activity;
        this.apiToken = apiToken;
        this.apiSecret = apiSecret;
        this.callback = callback;
        this.creditCardTypes = creditCardTypes;
    }

    public static NetswipeScanSDK createNetswipeScanner(Activity activity, String apiToken, String apiSecret,
                                                        INetswipeScannerCallback callback,
                                                        List<CreditCardType> creditCardTypes) {
        return new NetswipeScanSDK(activity, apiToken, apiSecret, callback,
            new ArrayList<CreditCardType>(creditCardTypes));
    }

    public void setActionBarTextColor(int color) {
        this.actionBarTextColor = color;
    }

    public void setActionBarIcon(Bitmap icon) {
        this.actionBarIcon = icon;
    }

    public void setVibrateEffect(boolean vibrate) {
        this.vibrateEffect = vibrate;
    }

    public void setTypeface(Typeface typeface) {
        CardScanLayouts.typeface = typeface;
    }

    /**
     * Whether the user may key the card number in instead of scanning it.
     */
    public void allowManualCardInformationInput(boolean allow) {
        this.manualCardInformationInput = allow;
    }

    /**
     * Whether the card details screen asks for expiry date and CVV.
     */
    public void allowManualCardDetailInput(boolean allow) {
        this.manualCardDetailInput = allow;
    }

    public void setDebugLog(boolean debug) {
        Logger.debugEnabled = debug;
    }

    /**
     * Starts the scan screen, or reports platformNotSupported when the device has no camera or the
     * OCR engine cannot be loaded. Throws ActivityNotFoundException when the host's manifest lacks
     * the scanner's activities.
     */
    public void openNetswipeScanner() {
        if (CameraHelper.getCameraCount(activity) == 0 || !LibLoader.loadLibrary()) {
            callback.platformNotSupported();
            return;
        }

        activity.startActivity(putSettings(new Intent(activity, ScanCardActivity.class)));

        if (receiver != null) {
            LocalBroadcastHelper.getInstance(activity).unregisterReceiver(receiver);
        }
        receiver = new ScannerBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter("com.ixrerex.sdk.ACTION_SCANNING_CARD_DETECTED");
        filter.addAction("com.ixrerex.sdk.ACTION_SCANNING_KEY_IN_PRESSED");
        filter.addAction("com.ixrerex.sdk.ACTION_SCANNING_CANCELED");
        filter.addAction("com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED");
        LocalBroadcastHelper.getInstance(activity).registerReceiver(receiver, filter);
    }

    private Intent putSettings(Intent intent) {
        intent.putExtra("com.ixrerex.sdk.DATA_CREDIT_CARD_TYPES", creditCardTypes);
        intent.putExtra("com.ixrerex.sdk.DATA_ACTION_BAR_TEXT_COLOR", actionBarTextColor);
        intent.putExtra("com.ixrerex.sdk.DATA_ACTION_BAR_ICON", actionBarIcon);
        intent.putExtra("com.ixrerex.sdk.DATA_VIBRATE_EFFECT", vibrateEffect);
        intent.putExtra("com.ixrerex.sdk.DATA_MANUAL_CARD_INFORMATION_INPUT", manualCardInformationInput);
        intent.putExtra("com.ixrerex.sdk.DATA_MANUAL_CARD_DETAIL_INPUT", manualCardDetailInput);
        return intent;
    }

    /**
     * A captured card: its locally read number goes to the details screen at once, while the
     * captured image goes to the backoffice, whose results follow as backoffice updates.
     */
    void onCardDetected(CardData cardData) {
        scannedCard = new NetswipeCardInformation();
        scannedCard.setCardNumber(cardData.cardNumber);

        if (remoteManager != null) {
            remoteManager.stop();
        }
        remoteManager = new RemoteManager(activity, apiToken, apiSecret, cardData.image, this);
        remoteManager.start();

        startEnterCardDetails(scannedCard, EnterCardDetailsMode.ENTER_CARD_DETAILS_AFTER_SCAN);
    }

    void startEnterCardDetails(NetswipeCardInformation cardInformation, EnterCardDetailsMode mode) {
        Intent intent = putSettings(new Intent(activity, EnterCardDetailsActivity.class));
        intent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION", cardInformation);
        intent.putExtra("com.ixrerex.sdk.DATA_ENTER_CARD_DETAILS_MODE", mode);
        activity.startActivity(intent);
    }

    void finish(NetswipeCardInformation cardInformation) {
        close();
        callback.netswipeScannerDidFinishWithCardInfo(cardInformation);
    }

    void cancel() {
        close();
        callback.netswipeScannerDidCancel();
    }

    private void close() {
        if (remoteManager != null) {
            remoteManager.stop();
            remoteManager = null;
        }
        LocalBroadcastHelper.getInstance(activity).unregisterReceiver(receiver);
        receiver = null;
        LocalBroadcastHelper.getInstance(activity)
            .sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_FINISH_ALL_ACTIVITIES"));
    }

    @Override
    public void onCardInformation(NetswipeCardInformation cardInformation) {
        sendBackofficeUpdate(6, HttpOcrRequestStatus.OK, cardInformation);
    }

    @Override
    public void onPollResult(int nrOfProgressEvents, HttpOcrRequestStatus status,
                             NetswipeCardInformation cardInformation) {
        sendBackofficeUpdate(nrOfProgressEvents, status, cardInformation);
    }

    /**
     * A failed backoffice reading matters only when the card's number was not read locally: then
     * the screens show their error view. Otherwise the scan goes on with the local number.
     */
    @Override
    public void onError(Exception e) {
        Logger.log("NetswipeScanSDK", "backoffice error: " + e);
        String number = scannedCard != null ? scannedCard.getCardNumber() : null;
        if (number == null || number.length() == 0) {
            LocalBroadcastHelper.getInstance(activity)
                .sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_SHOW_ERROR_VIEW"));
        }
    }

    private void sendBackofficeUpdate(int count, HttpOcrRequestStatus status,
                                      NetswipeCardInformation cardInformation) {
        Intent intent = new Intent("com.ixrerex.sdk.ACTION_BACKOFFICE_UPDATE");
        intent.putExtra("com.ixrerex.sdk.DATA_BACKOFFICE_PROGRESS_COUNT", count);
        intent.putExtra("com.ixrerex.sdk.DATA_BACKOFFICE_STATE", status);
        intent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION", cardInformation);
        LocalBroadcastHelper.getInstance(activity).sendBroadcast(intent);
    }
}
