package com.ixrerex.netswipe.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrerex.netswipe.sdk.enums.EnterCardDetailsMode;
import com.ixrerex.netswipe.sdk.ocr.CardData;

/**
 * Hands what the scanner's screens broadcast to the SDK.
 */
class ScannerBroadcastReceiver extends BroadcastReceiver {
    final NetswipeScanSDK sdk;

    ScannerBroadcastReceiver(NetswipeScanSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.ixrerex.sdk.ACTION_SCANNING_CARD_DETECTED".equals(action)) {
            // The scan screen sends the OCR engine's result; the details screen takes the card.
            sdk.onCardDetected((CardData) intent.getSerializableExtra(
                "com.ixrerex.sdk.DATA_SCANNING_CARD_DETECTED"));
        } else if ("com.ixrerex.sdk.ACTION_SCANNING_KEY_IN_PRESSED".equals(action)) {
            sdk.startEnterCardDetails(new NetswipeCardInformation(),
                EnterCardDetailsMode.ENTER_CARD_DETAILS_MANUALLY);
        } else if ("com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED".equals(action)) {
            sdk.finish((NetswipeCardInformation) intent.getParcelableExtra(
                "com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION"));
        } else if ("com.ixrerex.sdk.ACTION_SCANNING_CANCELED".equals(action)) {
            sdk.cancel();
        }
    }
}
