/*
 * Shows a pattern-entry screen that authorizes a payment. A drawn pattern shorter than the minimum
 * is rejected on the spot. A longer one is turned into a string and checked by PatternVerifyTask,
 * which enables the pay button on success and counts failures in attemptCount. The pay button
 * builds a request that fits the fund source stored in PaymentSession and hands it to
 * PatternPaymentTask, while the forgot action runs ForgotPatternTask. createContentView must run
 * before initPattern, because initPattern uses the views it creates.
 */
package com.elnerio.android.lib.creditcard;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.CarrierBilling;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.SavedCard;
import com.elnerio.android.lib.request.BaseRequest;
import com.elnerio.android.lib.request.CarrierBillingStatusRequest;
import com.elnerio.android.lib.request.CheckPinCodeRequest;
import com.elnerio.android.lib.request.DoPayRequest;
import com.elnerio.android.lib.request.KlarnaPlainRequest;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.CarrierBillingSender;
import com.elnerio.android.lib.support.DensityUtils;
import com.elnerio.android.lib.drawable.ActionButton;
import com.elnerio.android.lib.drawable.DividerView;
import com.elnerio.android.lib.drawable.InfoButtonDrawable;
import com.elnerio.android.lib.view.pattern.PatternStatus;

import java.util.List;
import java.util.UUID;

public class PatternCheckDialog extends BaseFlowDialog
        implements android.view.View.OnClickListener, com.elnerio.android.lib.view.pattern.PatternListener {

    /**
     * Log tag that PatternPaymentTask uses when a payment fails.
     */
    static final String TAG = PatternCheckDialog.class.getSimpleName();

    /**
     * Failed server checks so far. It is package-private because PatternVerifyTask reads and
     * increments it, and initPattern resets it to zero.
     */
    int attemptCount;
    /**
     * A single shared PatternHideRunnable, so a pending reset can be removed through the same
     * reference before a new one is posted.
     */
    private Runnable hideRunnable;
    private double amount;
    /**
     * These three ids equal the literal view ids 70, 71 and 72 that onClick switches on.
     */
    private final int helpButtonId;
    private final int payButtonId;
    private final int forgotButtonId;
    /**
     * Shortest accepted pattern, in cells, taken from PatternView in initPattern. Until then it is
     * zero, and no pattern is too short.
     */
    private int minPatternSize;
    /**
     * Last pattern of accepted length in string form. It is sent with the check and with the
     * payment request, and initPattern clears it.
     */
    private String patternData;
    private String currencyCode;
    /**
     * Random UUID made once per dialog and passed to every payment request, the carrier billing
     * SMS and its status request alike.
     */
    private String sessionId;
    ActionButton payButton;
    TextView errorText;
    com.elnerio.android.lib.view.pattern.PatternView patternView;
    ImageButton helpButton;
    LinearLayout incorrectLayout;
    LinearLayout blockedLayout;

    /**
     * The dialog takes the activity that ActivityTracker reports as current as its context.
     */
    public PatternCheckDialog() {
        super(com.elnerio.android.lib.support.ActivityTracker.getInstance().getCurrentActivity());
        helpButtonId = 70;
        payButtonId = 71;
        forgotButtonId = 72;
        hideRunnable = new PatternHideRunnable(this);
        // Amount and currency are read once here, so later session changes do not reach this
        // dialog's requests.
        amount = PaymentSession.getInstance().getDouble("PAY_AMOUNT");
        currencyCode = PaymentSession.getInstance().getString("CURRENCY_CODE");
        sessionId = UUID.randomUUID().toString();
    }

    /**
     * Removing any pending reset first keeps only one queued. The pattern view is then cleared
     * after a fixed 2000 ms.
     */
    void scheduleHideRunnable(com.elnerio.android.lib.view.pattern.PatternView patternview) {
        patternview.removeCallbacks(hideRunnable);
        Runnable runnable = hideRunnable;
        com.elnerio.android.lib.view.pattern.PatternView.getResetDelay();
        patternview.postDelayed(runnable, 2000L);
    }

    /**
     * Tag that the tasks pass to analytics with their event names.
     */
    @Override
    protected final String getDialogTag() {
        return "PatternCheckDialog";
    }

    /**
     * Pattern is detected.
     */
    @Override
    public final void onPatternDetected(List cells) {
        // Too-short patterns are rejected locally, with no server call and no step in
        // attemptCount. The wrong mark clears after 2 s, and the overlay blocks input for the same
        // time. With a minimum of 4, for example, a 3-cell pattern takes this branch.
        if (cells.size() < minPatternSize) {
            patternView.setStatus(PatternStatus.Wrong);
            scheduleHideRunnable(patternView);
            errorText.setText(com.elnerio.android.lib.support.ResourceUtil.getString(R.string.pattern_short));
            (new PatternProgressTask(this, incorrectLayout)).execute(new Void[0]);
        } else {
            // The verify task gets a CheckPinCodeRequest built on the current activity with this
            // string.
            patternData = com.elnerio.android.lib.view.pattern.PatternView.patternToString(cells);
            (new PatternVerifyTask(this, getContext())).execute(new CheckPinCodeRequest[]{
                    new CheckPinCodeRequest(com.elnerio.android.lib.support.ActivityTracker.getInstance().getCurrentActivity(), patternData)
            });
        }

    }

    /**
     * Initializes pattern data.
     */
    public final void initPattern() {
        attemptCount = 0;
        incorrectLayout.setVisibility(View.INVISIBLE);
        blockedLayout.setVisibility(View.INVISIBLE);
        helpButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        // The pay button stays disabled until PatternVerifyTask reports a correct pattern.
        payButton.setEnabled(false);
        if (PaymentSession.getInstance().getBoolean("DONATE_TEXT"))
            payButton.setText(com.elnerio.android.lib.support.ResourceUtil.getString(R.string.donate));
        patternData = null;
        // Read here rather than in the constructor, so the length check in onPatternDetected uses
        // PatternView's current minimum.
        minPatternSize = com.elnerio.android.lib.view.pattern.PatternView.getMinLength();
        patternView.setPatternListener(this);
    }

    @Override
    protected final View createContentView() {
        // Root layout whose children are placed by RelativeLayout rules that refer to the ids 75,
        // 76, 73 and 74 set below.
        RelativeLayout relativelayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutparams.gravity = Gravity.CENTER_HORIZONTAL;
        relativelayout.setLayoutParams(layoutparams);
        relativelayout.setGravity(Gravity.CENTER_HORIZONTAL);
        relativelayout.setBackgroundColor(-1118482);
        // 10 dp in pixels, used as padding on all sides of the title.
        int spacing = DensityUtils.dpToPx(10);
        Object obj = new TextView(getContext());
        ((TextView) (obj)).setId(75);
        ((TextView) (obj)).setText(com.elnerio.android.lib.support.ResourceUtil.getString(R.string.secure_payment));
        ((TextView) (obj)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        ((TextView) (obj)).setTextColor(-14541025);
        ((TextView) (obj)).setPadding(spacing, spacing, spacing, spacing);
        ((TextView) (obj)).setSingleLine();
        layoutparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        PaymentSession.getInstance();
        // In right-to-left locales the title is right-aligned.
        if (PaymentSession.isRightToLeftLocale())
            layoutparams.gravity = Gravity.RIGHT;
        relativelayout.addView(((android.view.View) (obj)), layoutparams);
        obj = new DividerView(getContext(), false);
        ((DividerView) (obj)).setId(76);
        RelativeLayout.LayoutParams layoutparams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // The divider sits under the title (id 75).
        layoutparams1.addRule(RelativeLayout.BELOW, 75);
        relativelayout.addView(((android.view.View) (obj)), layoutparams1);
        // Header row below the divider (id 73): instruction text on the left and the help button
        // on the right.
        obj = new LinearLayout(getContext());
        ((LinearLayout) (obj)).setOrientation(LinearLayout.HORIZONTAL);
        ((LinearLayout) (obj)).setGravity(Gravity.CENTER_VERTICAL);
        ((LinearLayout) (obj)).setPadding(DensityUtils.dpToPx(10), DensityUtils.dpToPx(10), DensityUtils.dpToPx(10), 0);
        ((LinearLayout) (obj)).setId(73);
        layoutparams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutparams1.addRule(RelativeLayout.BELOW, 76);
        relativelayout.addView(((android.view.View) (obj)), layoutparams1);
        spacing = DensityUtils.dpToPx(5);
        Object obj1 = new TextView(getContext());
        // A width of 0 with weight 1 lets the instruction text take all the width the help button
        // leaves.
        layoutparams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F);
        ((TextView) (obj1)).setText(com.elnerio.android.lib.support.ResourceUtil.getString(R.string.draw_pattern));
        ((TextView) (obj1)).setTextColor(-14541025);
        ((TextView) (obj1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F);
        ((TextView) (obj1)).setGravity(Gravity.CENTER_VERTICAL);
        ((LinearLayout) (obj)).addView(((android.view.View) (obj1)), layoutparams);
        helpButton = new ImageButton(getContext());
        // The help button is a 30 dp square drawn by InfoButtonDrawable.
        int buttonSize = DensityUtils.dpToPx(30);
        layoutparams1 = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        layoutparams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutparams1.setMargins(0, spacing, 0, spacing);
        getContext();
        helpButton.setBackgroundDrawable(new InfoButtonDrawable());
        helpButton.setId(70);
        ((LinearLayout) (obj)).addView(helpButton, layoutparams1);
        // Container below the header row that holds the pattern view, the pay button and both
        // overlays.
        obj1 = new RelativeLayout(getContext());
        ((RelativeLayout) (obj1)).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        layoutparams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutparams1.addRule(RelativeLayout.BELOW, 73);
        relativelayout.addView(((android.view.View) (obj1)), layoutparams1);
        patternView = new com.elnerio.android.lib.view.pattern.PatternView(getContext());
        // The pattern view is a 240 dp square with 25 dp above it and 15 dp below it.
        layoutparams1 = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(240), DensityUtils.dpToPx(240));
        layoutparams1.setMargins(DensityUtils.dpToPx(0), DensityUtils.dpToPx(25), DensityUtils.dpToPx(0), DensityUtils.dpToPx(15));
        patternView.setLayoutParams(layoutparams1);
        // The rule is added after setLayoutParams but goes into the same params object, so the
        // centering still applies when the view is added without explicit params.
        layoutparams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        patternView.setId(74);
        ((RelativeLayout) (obj1)).addView(patternView);
        payButton = new ActionButton(getContext());
        layoutparams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The pay button sits under the pattern view (id 74) with 10 dp side margins.
        layoutparams1.addRule(RelativeLayout.BELOW, 74);
        payButton.setText(com.elnerio.android.lib.support.ResourceUtil.getString(R.string.pay_now));
        payButton.setId(71);
        spacing = DensityUtils.dpToPx(5);
        layoutparams1.setMargins(DensityUtils.dpToPx(10), 0, DensityUtils.dpToPx(10), spacing);
        ((RelativeLayout) (obj1)).addView(payButton, layoutparams1);
        // Overlay for a wrong or too-short pattern, centered in the container. It is added after
        // the pattern view, so it is drawn on top of it.
        incorrectLayout = new LinearLayout(getContext());
        incorrectLayout.setOrientation(LinearLayout.VERTICAL);
        incorrectLayout.setGravity(Gravity.CENTER);
        incorrectLayout.setPadding(0, 0, 0, DensityUtils.dpToPx(60));
        layoutparams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutparams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout) (obj1)).addView(incorrectLayout, layoutparams1);
        // Title of the wrong-pattern overlay. The same title text is reused in the blocked
        // overlay.
        obj = new TextView(getContext());
        ((TextView) (obj)).setShadowLayer(1.5F, 1.5F, 1.5F, Color.WHITE);
        ((TextView) (obj)).setGravity(Gravity.CENTER);
        ((TextView) (obj)).setText(com.elnerio.android.lib.support.ResourceUtil.getString(R.string.incorrect_pattern_title));
        ((TextView) (obj)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 32F);
        ((TextView) (obj)).setTypeface(Typeface.DEFAULT_BOLD);
        ((TextView) (obj)).setTextColor(-54272);
        incorrectLayout.addView(((android.view.View) (obj)), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // errorText starts with the wrong-pattern text. onPatternDetected swaps in the too-short
        // text, and PatternVerifyTask sets the wrong-pattern text again.
        errorText = new TextView(getContext());
        errorText.setShadowLayer(1.5F, 1.5F, 1.5F, Color.WHITE);
        errorText.setGravity(Gravity.CENTER);
        errorText.setText(com.elnerio.android.lib.support.ResourceUtil.getString(R.string.incorrect_pattern_text));
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F);
        errorText.setTypeface(Typeface.DEFAULT_BOLD);
        errorText.setTextColor(-54272);
        layoutparams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutparams1.topMargin = DensityUtils.dpToPx(5);
        incorrectLayout.addView(errorText, layoutparams1);
        // Overlay shown once attempts run out. It holds only the title, and PatternProgressTask
        // leaves it visible.
        blockedLayout = new LinearLayout(getContext());
        layoutparams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutparams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        blockedLayout.setOrientation(LinearLayout.VERTICAL);
        blockedLayout.setGravity(Gravity.CENTER);
        blockedLayout.setPadding(0, 0, 0, DensityUtils.dpToPx(60));
        ((RelativeLayout) (obj1)).addView(blockedLayout, layoutparams1);
        obj = new TextView(getContext());
        ((TextView) (obj)).setShadowLayer(1.5F, 1.5F, 1.5F, Color.WHITE);
        ((TextView) (obj)).setGravity(Gravity.CENTER);
        ((TextView) (obj)).setText(com.elnerio.android.lib.support.ResourceUtil.getString(R.string.incorrect_pattern_title));
        ((TextView) (obj)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 32F);
        ((TextView) (obj)).setTypeface(Typeface.DEFAULT_BOLD);
        ((TextView) (obj)).setTextColor(-54272);
        blockedLayout.addView(((android.view.View) (obj)), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        return relativelayout;
    }

    /**
     * Starting or clearing a drawing cancels the pending reset, so a new stroke is not wiped
     * partway through.
     */
    @Override
    public final void onPatternStarted() {
        patternView.removeCallbacks(hideRunnable);
    }

    @Override
    public final void onPatternCleared() {
        patternView.removeCallbacks(hideRunnable);
    }

    @Override
    public void onClick(View view) {

        // Dispatches by the view's current id. PatternVerifyTask gives the pay button id 72 after
        // blocking, so the same button then reaches the forgot branch.
        switch (view.getId()) {
            case 70: {
                // help button was clicked
                com.elnerio.android.lib.support.Analytics.trackEvent(PatternCheckDialog.class.getSimpleName(),
                        "btn_Pattern_Check_Help");
                (new MessageDialog(getContext(), com.elnerio.android.lib.support.ResourceUtil.getString(R.string.pattern_check_help_title),
                        com.elnerio.android.lib.support.ResourceUtil.getString(R.string.pattern_check_help_text), true, null)).show();
            }
            break;
            case 71: {
                // pay now button was clicked
                com.elnerio.android.lib.support.Analytics.trackEvent("PatternCheckDialog", "btn_Pattern_Check");

                BaseRequest baserequest1 = null;

                // The fund source type picks the request. SavedCard gives KlarnaPlainRequest.
                // CarrierBilling sends an SMS first and then builds a CarrierBillingStatusRequest.
                // Any other source gives DoPayRequest with its fund source id.
                FundSource fundSource = (FundSource) PaymentSession.getInstance()
                        .getValue("SELECTED_FUND_SOURCE");
                if (fundSource instanceof SavedCard) {
                    SavedCard savedcard = (SavedCard) fundSource;
                    baserequest1 = new KlarnaPlainRequest(ActivityTracker.getInstance().getCurrentActivity(), savedcard,
                            patternData, amount, currencyCode, sessionId);
                } else if (fundSource instanceof CarrierBilling) {
                    CarrierBilling carrierbilling = (CarrierBilling) fundSource;
                    // If sending the SMS throws, the message is shown and no payment task starts.
                    try {
                        getContext();
                        CarrierBillingSender.send(carrierbilling.getSmsNumber(), carrierbilling
                                .getKeyword(), PaymentSession.getInstance().getUdid(getContext()),
                                sessionId);
                        baserequest1 = new CarrierBillingStatusRequest(getContext(), sessionId);
                    } catch (Exception exception) {
                        ActivityTracker.getInstance().showError(exception.getMessage());
                        return;
                    }
                } else {
                    baserequest1 = new DoPayRequest(ActivityTracker.getInstance().getCurrentActivity(), patternData, amount,
                            currencyCode, fundSource.getFundSourceId(), sessionId);
                }
                (new PatternPaymentTask(this, getContext())).execute(
                        new BaseRequest[]{baserequest1}
                );
                return;
            }
            case 72: {
                // Forgot pattern button was clicked
                (new ForgotPatternTask(this, getContext())).execute(new BaseRequest[0]);
                return;
            }
            default: {
                // Any other id reaching this listener raises a RuntimeException with the generic
                // error text.
                throw new RuntimeException(com.elnerio.android.lib.support.ResourceUtil.getString(R.string.error));
            }
        }
    }
}
