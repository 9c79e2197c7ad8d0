/*
 * Handles the finish button on the card details screen. It hides the keyboard, then picks one
 * outcome: reject an unsupported card type that was entered by hand, report the card information
 * by local broadcast and finish, show an error when the back office failed or an error is pending,
 * or switch to the progress view while the back office is still working. Every outcome except the
 * successful finish disables the finish button and the card number field.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixrerex.netswipe.sdk.enums.HttpOcrRequestStatus;
import com.ixrerex.netswipe.sdk.enums.EnterCardDetailsMode;
import com.ixrerex.netswipe.sdk.enums.RemoteCallState;
import com.ixrerex.netswipe.sdk.util.LocalBroadcastHelper;
import com.ixrerex.netswipe.sdk.util.log.LogUtil;

class FinishClickListener implements View.OnClickListener {
    final EnterCardDetailsActivity activity;

    FinishClickListener(EnterCardDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LogUtil.debug(EnterCardDetailsActivity.TAG, "finish on click");

        InputMethodManager imm
            = (InputMethodManager)
                this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The card number field's window token is used to dismiss the soft keyboard before any
        // view switch.
        imm.hideSoftInputFromWindow(this.activity.cardNumberField.getWindowToken(), 0);

        boolean shouldDisableFinishAndClosedButton = false;

        // The supported-type check must come first, because the next branch also matches manual
        // entry and would send an unsupported card.
        if (this.activity.mode == EnterCardDetailsMode.ENTER_CARD_DETAILS_MANUALLY
            && !this.activity.supportedCreditCardTypes.contains(this.activity.cardInformation.getCardType())) {
            this.activity.showUnsupportedCardError();
            shouldDisableFinishAndClosedButton = true;
        } else if (this.activity.mode == EnterCardDetailsMode.ENTER_CARD_DETAILS_MANUALLY
            || this.activity.scanCallState == RemoteCallState.INITIATE_OCR_SCAN_CALL_FINISHED
            || this.activity.backofficeState == HttpOcrRequestStatus.OK) {
            Intent intent = new Intent("com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED");
            intent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION", this.activity.cardInformation);
            LocalBroadcastHelper.getInstance(this.activity).sendBroadcast(intent);
            // cleanImages is set before the activity finishes, as in the finish-all broadcast
            // handling.
            this.activity.cleanImages = true;
            this.activity.finish();
        } else if (this.activity.backofficeState == HttpOcrRequestStatus.NOT_READABLE
            || this.activity.backofficeState == HttpOcrRequestStatus.TIMEOUT
            || this.activity.backofficeState == HttpOcrRequestStatus.UNKNOWN
            || (this.activity.pendingErrorText != null && !this.activity.pendingErrorText.equals(""))) {
            // Pending error text takes priority over the state; null is passed when there is none.
            if (this.activity.pendingErrorText != null && !this.activity.pendingErrorText.equals("")) {
                this.activity.showErrorView(this.activity.pendingErrorText);
            } else {
                this.activity.showErrorView(null);
            }

            shouldDisableFinishAndClosedButton = true;
        } else {
            // The back office is still working, so the content is swapped for the progress view
            // with its pie shown.
            this.activity.contentView.setVisibility(View.GONE);
            this.activity.progressView.setVisibility(View.VISIBLE);
            this.activity.progressView.setShowPie(true);
            shouldDisableFinishAndClosedButton = true;
        }

        // lock ui after clicking to finish, unless the activity has been finished
        if (shouldDisableFinishAndClosedButton) {
            this.activity.finishButton.setEnabled(false);
            this.activity.cardNumberField.getmTextField()
                .setEnabled(false);
        }
    }
}
