/*
 * Listens for back-office progress updates while card details are shown and moves the
 * EnterCardDetailsActivity between its progress and content views. Each update stores the reported
 * HttpOcrRequestStatus on the activity. An OK result copies the recognized card number into the
 * activity's card information. A state still in progress advances the progress percentage. A
 * NOT_READABLE or TIMEOUT result shows the error view, but only while progress is on screen.
 */
package com.ixrerex.netswipe.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.HttpOcrRequestStatus;
import com.ixrerex.netswipe.sdk.enums.RemoteCallState;
import com.ixrerex.netswipe.sdk.util.log.LogUtil;

class CardDetailsBroadcastReceiver extends BroadcastReceiver {
    final EnterCardDetailsActivity activity;

    CardDetailsBroadcastReceiver(EnterCardDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.debug(EnterCardDetailsActivity.TAG, "received message: " + action);
        if (action.equals("com.ixrerex.sdk.ACTION_BACKOFFICE_UPDATE")) {
            // This is the number of completed back-office steps; it defaults to 0 when the extra
            // is absent.
            int stateCount = intent.getIntExtra("com.ixrerex.sdk.DATA_BACKOFFICE_PROGRESS_COUNT", 0);
            this.activity.backofficeState = (HttpOcrRequestStatus) intent.getSerializableExtra("com.ixrerex.sdk.DATA_BACKOFFICE_STATE");
            LogUtil
                .debug(EnterCardDetailsActivity.TAG, "backoffice state: "
                    + String.valueOf(this.activity.backofficeState));
            NetswipeCardInformation cardInformation
                = (NetswipeCardInformation) intent.getParcelableExtra(
                    "com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION");
            // The card number is taken only when the activity already holds card information to
            // update.
            if (this.activity.backofficeState == HttpOcrRequestStatus.OK
                && this.activity.cardInformation != null) {
                this.activity.progressView.startAnimation();
                this.activity.cardInformation.setCardNumber(cardInformation.getCardNumber());

                // With progress on screen, the activity is registered as the progress view's
                // listener instead of the views being switched here. Otherwise the scan call is
                // marked finished and the content is shown at once.
                if (this.activity.isProgressVisible()) {
                    this.activity.progressView.setListener(this.activity);
                } else {
                    this.activity.scanCallState = RemoteCallState.INITIATE_OCR_SCAN_CALL_FINISHED;
                    this.activity.progressView.setVisibility(View.GONE);
                    this.activity.contentView.setVisibility(View.VISIBLE);
                }
            } else if (this.activity.backofficeState != HttpOcrRequestStatus.NOT_READABLE
                && this.activity.backofficeState != HttpOcrRequestStatus.TIMEOUT) {
                this.activity.showProgress();
                // Steps map to a percentage out of six using integer math: a count of 4 gives 400
                // / 6 = 66.
                this.activity.progressView.setPercentage(stateCount * 100 / 6);
            } else if (this.activity.progressView.getVisibility() == View.VISIBLE) {
                this.activity.showErrorView(null);
            }
        }
    }
}
