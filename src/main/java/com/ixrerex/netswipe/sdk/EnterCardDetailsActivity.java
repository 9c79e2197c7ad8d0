package com.ixrerex.netswipe.sdk;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.card.CardNumberField;
import com.ixrerex.netswipe.sdk.card.CardScanLayouts;
import com.ixrerex.netswipe.sdk.card.PieButton;
import com.ixrerex.netswipe.sdk.card.PieListener;
import com.ixrerex.netswipe.sdk.card.Strings;
import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.ixrerex.netswipe.sdk.enums.EnterCardDetailsMode;
import com.ixrerex.netswipe.sdk.enums.HttpOcrRequestStatus;
import com.ixrerex.netswipe.sdk.enums.RemoteCallState;
import com.ixrerex.netswipe.sdk.util.CreditCardFormatter;
import com.ixrerex.netswipe.sdk.util.LocalBroadcastHelper;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The card details screen, after a scan or for keying a card in. After a scan it shows the
 * number read on the device, masked, or the backoffice's progress while that reads it; Finish
 * hands the card to the SDK. Keyed in, Finish is enabled only for a complete number that passes
 * the Luhn check, and an unaccepted card type is refused.
 */
public class EnterCardDetailsActivity extends BaseActivity implements PieListener {
    static final String TAG = "EnterCardDetailsActivity";

    HttpOcrRequestStatus backofficeState;
    RemoteCallState scanCallState;
    EnterCardDetailsMode mode;
    NetswipeCardInformation cardInformation;
    Collection<CreditCardType> supportedCreditCardTypes;
    String pendingErrorText = "";
    PieButton progressView;
    /**
     * The finish button; the pie button takes its place while the backoffice reads the card.
     */
    View contentView;
    View finishButton;
    CardNumberField cardNumberField;
    private TextView progressText;
    private boolean keyInAllowed;
    private CardDetailsBroadcastReceiver broadcastReceiver;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        cardInformation = intent.getParcelableExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION");
        if (cardInformation == null) {
            cardInformation = new NetswipeCardInformation();
        }
        mode = (EnterCardDetailsMode) intent.getSerializableExtra("com.ixrerex.sdk.DATA_ENTER_CARD_DETAILS_MODE");
        supportedCreditCardTypes = (ArrayList<CreditCardType>)
            intent.getSerializableExtra("com.ixrerex.sdk.DATA_CREDIT_CARD_TYPES");
        if (supportedCreditCardTypes == null) {
            supportedCreditCardTypes = new ArrayList<CreditCardType>();
        }
        keyInAllowed = intent.getBooleanExtra("com.ixrerex.sdk.DATA_MANUAL_CARD_INFORMATION_INPUT", true);
        String number = cardInformation.getCardNumber();
        boolean hasPan = number != null && number.length() > 0;

        setContentView(CardScanLayouts.createEnterCardLayout(this, hasPan));
        setUpHeader("enter_card_details_title");

        contentView = finishButton = findViewById(CardScanLayouts.finishButtonId);
        progressView = (PieButton) findViewById(CardScanLayouts.finishingButtonId);
        cardNumberField = (CardNumberField) findViewById(CardScanLayouts.cardNumberFieldId);
        progressText = (TextView) findViewById(CardScanLayouts.progressTextId);
        if (!intent.getBooleanExtra("com.ixrerex.sdk.DATA_MANUAL_CARD_DETAIL_INPUT", true)) {
            findViewById(CardScanLayouts.expiryFieldId).setVisibility(View.GONE);
            findViewById(CardScanLayouts.cvvFieldId).setVisibility(View.GONE);
        }

        finishButton.setOnClickListener(new FinishClickListener(this));
        findViewById(CardScanLayouts.rescanButtonId).setOnClickListener(new CloseClickListener(this));
        findViewById(CardScanLayouts.keyInButtonId).setOnClickListener(new ManualEntryClickListener(this));
        findViewById(CardScanLayouts.tryAgainButtonId).setOnClickListener(new ManualEntryClickListener(this));
        cardNumberField.getmTextField().addTextChangedListener(new CardNumberInputWatcher(this));

        if (mode == EnterCardDetailsMode.ENTER_CARD_DETAILS_MANUALLY) {
            startManualEntry();
        } else if (hasPan) {
            // read on the device: the scan call needs no backoffice result
            cardNumberField.getmTextField().setText(CreditCardFormatter.formatCardNumber(number));
            scanCallState = RemoteCallState.INITIATE_OCR_SCAN_CALL_FINISHED;
            finishButton.setEnabled(true);
        } else {
            showProgress();
        }

        broadcastReceiver = new CardDetailsBroadcastReceiver(this);
        LocalBroadcastHelper.getInstance(this).registerReceiver(broadcastReceiver,
            new IntentFilter("com.ixrerex.sdk.ACTION_BACKOFFICE_UPDATE"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastHelper.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    boolean isProgressVisible() {
        return progressView.getVisibility() == View.VISIBLE;
    }

    /**
     * The pie button with the progress text takes the finish button's place.
     */
    void showProgress() {
        progressText.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.setShowPie(true);
    }

    /**
     * The backoffice has read the card: its number is shown and may be finished.
     */
    @Override
    public void onPieFinished() {
        scanCallState = RemoteCallState.INITIATE_OCR_SCAN_CALL_FINISHED;
        progressView.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        finishButton.setEnabled(true);
        String number = cardInformation.getCardNumber();
        cardNumberField.getmTextField().setText(number != null ? CreditCardFormatter.formatCardNumber(number) : "");
    }

    /**
     * The card could not be read: the message (or the unknown-error text) with the ways on: scan
     * again, or key the card in where that is allowed.
     */
    void showErrorView(String errorMessage) {
        progressText.setText(errorMessage != null ? errorMessage : Strings.getString(this, "error_message_unknown"));
        progressText.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        findViewById(CardScanLayouts.rescanButtonId).setVisibility(View.VISIBLE);
        findViewById(CardScanLayouts.keyInButtonId).setVisibility(keyInAllowed ? View.VISIBLE : View.GONE);
    }

    void showUnsupportedCardError() {
        progressText.setText(Strings.getString(this, "error_message_unsupported_card"));
        progressText.setVisibility(View.VISIBLE);
        findViewById(CardScanLayouts.tryAgainButtonId).setVisibility(View.VISIBLE);
    }

    /**
     * Shown at once while the backoffice progress is showing, else when Finish is pressed.
     */
    @Override
    void handleError(String errorMessage) {
        pendingErrorText = errorMessage;
        if (isProgressVisible()) {
            showErrorView(errorMessage);
        }
    }

    /**
     * An empty, editable number field with a disabled Finish button.
     */
    void startManualEntry() {
        mode = EnterCardDetailsMode.ENTER_CARD_DETAILS_MANUALLY;
        pendingErrorText = "";
        progressText.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        findViewById(CardScanLayouts.rescanButtonId).setVisibility(View.GONE);
        findViewById(CardScanLayouts.keyInButtonId).setVisibility(View.GONE);
        findViewById(CardScanLayouts.tryAgainButtonId).setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        finishButton.setEnabled(false);

        EditText numberField = cardNumberField.getmTextField();
        numberField.setEnabled(true);
        numberField.setText("");
        numberField.requestFocus();
    }
}
