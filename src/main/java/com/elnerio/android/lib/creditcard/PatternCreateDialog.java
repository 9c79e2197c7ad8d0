/*
 * Lets the user set a pin pattern by drawing it twice. createContentView builds the header, help
 * button, pattern view, Finish button and three stacked overlays; resetState then clears the
 * stored drawings, hides the overlays, disables Finish and attaches the listeners. Each finished
 * drawing arrives in onPatternDetected: a short drawing or a mismatch shows the incorrect overlay,
 * the first valid drawing is kept and the redraw overlay is shown, and a matching second drawing
 * starts SavePinTask. DelayTask, SavePinTask and ResetRunnable read the package-visible view
 * fields directly, so those fields must be set before any of them run.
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
import com.elnerio.android.lib.view.pattern.PatternListener;
import com.elnerio.android.lib.view.pattern.PatternStatus;
import com.elnerio.android.lib.view.pattern.PatternView;
import com.elnerio.android.lib.drawable.ActionButton;
import com.elnerio.android.lib.drawable.DividerView;
import com.elnerio.android.lib.drawable.InfoButtonDrawable;
import com.elnerio.android.lib.request.AddPinCodeRequest;
import com.elnerio.android.lib.request.BaseRequest;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.Analytics;
import com.elnerio.android.lib.support.DensityUtils;
import com.elnerio.android.lib.support.Formats;
import com.elnerio.android.lib.support.ResourceUtil;

import java.util.List;

public final class PatternCreateDialog extends BaseFlowDialog implements
        View.OnClickListener, PatternListener {
    /**
     * Package-visible so DelayTask, SavePinTask and ResetRunnable can reach it; created in
     * createContentView.
     */
    PatternView patternView;
    /**
     * Disabled by resetState and enabled only when DelayTask ends the saved overlay, so Finish is
     * usable only after the pin has been stored.
     */
    ActionButton finishButton;
    /**
     * Starts with the draw prompt; DelayTask swaps in the redraw text when the redraw overlay
     * ends.
     */
    TextView hintText;
    /**
     * DelayTask compares its layout with these two fields to choose what to do after the pause.
     */
    LinearLayout redrawLayout;
    LinearLayout savedLayout;
    private LinearLayout incorrectLayout;
    private ImageButton helpButton;
    /**
     * Read from PatternView in resetState; a drawing with fewer points than this is rejected as
     * too short.
     */
    private int minLength;
    /**
     * The first accepted drawing in string form, cleared by resetState. While Formats.isEmpty
     * reports it empty, the next accepted drawing is stored here instead of being compared.
     */
    private String firstPattern;
    private String secondPattern;
    /**
     * The last accepted point list, as handed in by the pattern view.
     */
    private List pattern;
    private TextView errorText;

    public PatternCreateDialog() {
        super(ActivityTracker.getInstance().getCurrentActivity());
    }

    /**
     * Static bridge so that SavePinTask can schedule a reset through the private instance method.
     */
    static void scheduleReset(PatternCreateDialog dialog, PatternView view) {
        dialog.scheduleReset(view);
    }
    /**
     * A single shared runnable, so removeCallbacks can cancel a pending reset before a new one is
     * posted or when a new stroke starts.
     */
    private Runnable resetRunnable = new ResetRunnable(this);

    private void scheduleReset(PatternView pv) {
        // Cancels any pending reset first, so at most one is queued. Two calls in a row still
        // leave a single reset two seconds after the second call.
        pv.removeCallbacks(resetRunnable);
        PatternView.getResetDelay();
        // Posted with a fixed delay of 2000 ms, the same length DelayTask waits before it hides an
        // overlay.
        pv.postDelayed(resetRunnable, 2000);
    }

    @Override
    protected final String getDialogTag() {
        // Tag returned to the base dialog; the same string is used as the analytics category in
        // onClick.
        return "PatternCreateDialog";
    }

    @Override
    public final void onPatternDetected(List pattern) {
        // For example, with minLength 4 a three-point drawing lands here and never touches
        // firstPattern, so the user can retry without starting over.
        if (pattern.size() < minLength) {
            patternView.setStatus(PatternStatus.Wrong);
            scheduleReset(patternView);
            errorText.setText(ResourceUtil
                    .getString(R.string.pattern_short));
            new DelayTask(this, incorrectLayout).execute();
        } else {
            this.pattern = pattern;
            // First accepted drawing: keep it and show the redraw overlay, which puts the redraw
            // hint in the header when it completes.
            if (Formats.isEmpty(firstPattern)) {
                firstPattern = PatternView.patternToString(this.pattern);
                new DelayTask(this, redrawLayout).execute();
            } else {
                this.secondPattern = PatternView.patternToString(this.pattern);
                // The drawings are compared as strings, so both must yield the same
                // patternToString output.
                if (this.secondPattern.equals(firstPattern)) {
                    // The request carries firstPattern and the current activity. The save runs in
                    // SavePinTask, whose success path shows the saved overlay.
                    new SavePinTask(this, getContext()).execute(new BaseRequest[]{new AddPinCodeRequest(ActivityTracker.getInstance().getCurrentActivity(), firstPattern)});
                } else {
                    // A mismatch keeps firstPattern, so the next drawing is again compared with
                    // the first one rather than starting a new pair.
                    patternView.setStatus(PatternStatus.Wrong);
                    scheduleReset(patternView);
                    errorText.setText(ResourceUtil
                            .getString(R.string.incorrect_pattern_text));
                    new DelayTask(this, incorrectLayout).execute();
                }
            }
        }
        // Runs on every path, including a save, so the drawn pattern is reset two seconds after
        // detection; the removal in scheduleReset keeps this to one pending reset.
        scheduleReset(patternView);
    }

    /**
     * Must run after createContentView, because it uses the views built there. It also attaches
     * the pattern listener and reads minLength, so no drawing is handled before this call.
     */
    public final void resetState() {
        // Clearing firstPattern makes the next accepted drawing count as the first one again.
        this.pattern = null;
        this.firstPattern = null;
        this.secondPattern = null;
        redrawLayout.setVisibility(View.INVISIBLE);
        savedLayout.setVisibility(View.INVISIBLE);
        incorrectLayout.setVisibility(View.INVISIBLE);
        helpButton.setOnClickListener(this);
        // Finish stays off until DelayTask completes the saved overlay.
        finishButton.setEnabled(false);
        finishButton.setOnClickListener(this);
        minLength = PatternView.getMinLength();
        patternView.setPatternListener(this);
    }

    @Override
    protected final View createContentView() {
        // The root is a RelativeLayout whose children are placed by the ids set below: header text
        // 34, divider 35, hint row 33, pattern view 30 and Finish 32. The ids 31 for help and 32
        // for Finish are also what onClick switches on.
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(-1118482);
        int padding = DensityUtils.dpToPx(10);
        TextView headerText = new TextView(getContext());
        headerText.setId(34);
        headerText.setText(ResourceUtil.getString(R.string.secure_payment));
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        headerText.setTextColor(-14541025);
        headerText.setPadding(padding, padding, padding, padding);
        headerText.setSingleLine();
        LinearLayout.LayoutParams headerTextParam = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Right-aligned in right-to-left locales.
        if (PaymentSession.getInstance().isRightToLeftLocale()) {
            headerTextParam.gravity = Gravity.RIGHT;
        }
        layout.addView(headerText, headerTextParam);
        layout.addView(new DividerView(getContext(), false));
        DividerView dv = new DividerView(getContext(), false);
        dv.setId(35);
        RelativeLayout.LayoutParams dvParam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        // This places the divider (id 35) under the header text (id 34).
        dvParam.addRule(RelativeLayout.BELOW, 34);
        layout.addView(dv, dvParam);
        LinearLayout headerLayout = new LinearLayout(getContext());
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.setPadding(DensityUtils.dpToPx(10),
                DensityUtils.dpToPx(10), DensityUtils.dpToPx(10),
                0);
        // Row holding the hint text and the help button, placed under the divider through id 35.
        headerLayout.setId(33);
        RelativeLayout.LayoutParams headerLayoutParam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headerLayoutParam.addRule(RelativeLayout.BELOW, 35);
        layout.addView(headerLayout, headerLayoutParam);
        int padd = DensityUtils.dpToPx(5);
        hintText = new TextView(getContext());
        LinearLayout.LayoutParams hintTextParam = new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1.0F);
        hintTextParam.setMargins(0, padd, 0, padd);
        hintText.setText(ResourceUtil.getString(R.string.draw_pattern));
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
        hintText.setGravity(Gravity.CENTER_VERTICAL);
        hintText.setTextColor(-14541025);
        headerLayout.addView(hintText, hintTextParam);
        helpButton = new ImageButton(getContext());
        getContext();
        helpButton.setBackgroundDrawable(new InfoButtonDrawable());
        int buttonSize = DensityUtils.dpToPx(30);
        LinearLayout.LayoutParams helpButtonParam = new LinearLayout.LayoutParams(
                buttonSize, buttonSize);
        helpButtonParam.setMargins(0, padd, 0, padd);
        helpButton.setId(31);
        headerLayout.addView(helpButton, helpButtonParam);
        // Holds the pattern view, Finish and the three overlays, placed under the hint row through
        // id 33.
        RelativeLayout linearLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams contLayoutParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contLayoutParam.addRule(RelativeLayout.BELOW, 33);
        // These paddings are raw pixels, not dp.
        linearLayout.setPadding(3, 0, 3, 3);
        layout.addView(linearLayout, contLayoutParam);
        patternView = new PatternView(getContext());
        RelativeLayout.LayoutParams patternViewParam = new RelativeLayout.LayoutParams(
                DensityUtils.dpToPx(240), DensityUtils.dpToPx(240));
        patternViewParam.setMargins(DensityUtils.dpToPx(0),
                DensityUtils.dpToPx(20), DensityUtils.dpToPx(0),
                DensityUtils.dpToPx(10));
        patternView.setLayoutParams(patternViewParam);
        patternView.setId(30);
        // The rules are added to the params object already set on the view, and the addView call
        // without params below uses that same object.
        patternViewParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        patternViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        linearLayout.addView(patternView);
        finishButton = new ActionButton(getContext());
        RelativeLayout.LayoutParams finButtonParam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Places Finish below the pattern view through id 30.
        finButtonParam.addRule(RelativeLayout.BELOW, 30);
        finishButton.setText(ResourceUtil.getString(R.string.finish));
        finishButton.setId(32);
        padd = DensityUtils.dpToPx(5);
        finButtonParam.setMargins(DensityUtils.dpToPx(10), 0,
                DensityUtils.dpToPx(10), padd);
        linearLayout.addView(finishButton, finButtonParam);
        // Redraw overlay: a large title above the redraw instructions.
        redrawLayout = new LinearLayout(getContext());
        redrawLayout.setOrientation(LinearLayout.VERTICAL);
        redrawLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams redrawTextParam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Each overlay is centred in the container, so the redraw, saved and incorrect
        // overlays stack over the pattern. Only DelayTask makes one visible.
        redrawTextParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.addView(redrawLayout, redrawTextParam);
        TextView titleText = new TextView(getContext());
        titleText.setShadowLayer(1.5F, 1.5F, 1.5F, Color.WHITE);
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(ResourceUtil.getString(R.string.redraw_pattern_title));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34.0F);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setTextColor(-14695110);
        redrawLayout.addView(titleText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView redrawText = new TextView(getContext());
        redrawText.setShadowLayer(1.5F, 1.5F, 1.5F, Color.WHITE);
        redrawText.setGravity(Gravity.CENTER);
        redrawText.setText(ResourceUtil.getString(R.string.redraw_pattern_text));
        redrawText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        redrawText.setTypeface(Typeface.DEFAULT_BOLD);
        redrawText.setTextColor(-14695110);
        RelativeLayout.LayoutParams redrawTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        redrawTextParams.topMargin = DensityUtils.dpToPx(5);
        redrawLayout.addView(redrawText, redrawTextParams);
        // Saved overlay, shown through SavePinTask's DelayTask and left visible once that task
        // ends.
        savedLayout = new LinearLayout(getContext());
        savedLayout.setOrientation(LinearLayout.VERTICAL);
        savedLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams savedLayoutParam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        savedLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.addView(savedLayout, savedLayoutParam);
        TextView successMessage = new TextView(getContext());
        successMessage.setShadowLayer(1.5F, 1.5F, 1.5F, Color.WHITE);
        successMessage.setGravity(Gravity.CENTER);
        successMessage.setText(ResourceUtil.getString(R.string.saved_pattern_title));
        successMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34.0F);
        successMessage.setTypeface(Typeface.DEFAULT_BOLD);
        successMessage.setTextColor(-14695110);
        savedLayout.addView(successMessage, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView successInfoText = new TextView(getContext());
        successInfoText.setShadowLayer(1.5F, 1.5F, 1.5F, Color.WHITE);
        successInfoText.setGravity(Gravity.CENTER);
        successInfoText.setText(ResourceUtil.getString(R.string.saved_pattern_text));
        successInfoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        successInfoText.setTypeface(Typeface.DEFAULT_BOLD);
        successInfoText.setTextColor(-14695110);
        RelativeLayout.LayoutParams successInfoTextParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        successInfoTextParam.topMargin = DensityUtils.dpToPx(5);
        savedLayout.addView(successInfoText, successInfoTextParam);
        // Incorrect overlay. Its second line is errorText, whose message onPatternDetected sets
        // before it shows the overlay: too short or mismatch.
        incorrectLayout = new LinearLayout(getContext());
        incorrectLayout.setOrientation(LinearLayout.VERTICAL);
        incorrectLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams linearLayoutParam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.addView(incorrectLayout, linearLayoutParam);
        TextView errorTit = new TextView(getContext());
        errorTit.setShadowLayer(1.5F, 1.5F, 1.5F, Color.WHITE);
        errorTit.setGravity(Gravity.CENTER);
        errorTit.setText(ResourceUtil.getString(R.string.incorrect_pattern_title));
        errorTit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32.0F);
        errorTit.setTypeface(Typeface.DEFAULT_BOLD);
        errorTit.setTextColor(-54272);
        incorrectLayout.addView(errorTit, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errorText = new TextView(getContext());
        errorText.setShadowLayer(1.5F, 1.5F, 1.5F, Color.WHITE);
        errorText.setGravity(Gravity.CENTER);
        errorText.setText(ResourceUtil
                .getString(R.string.incorrect_pattern_text));
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        errorText.setTypeface(Typeface.DEFAULT_BOLD);
        errorText.setTextColor(-54272);
        RelativeLayout.LayoutParams errorTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errorTextParams.topMargin = DensityUtils.dpToPx(5);
        incorrectLayout.addView(errorText, errorTextParams);
        return layout;
    }

    @Override
    public final void onPatternStarted() {
        // A new stroke cancels the pending reset, so the drawing in progress is not wiped
        // mid-gesture.
        patternView.removeCallbacks(resetRunnable);
    }

    @Override
    public final void onPatternCleared() {
        // Drops any pending reset when the view reports that the pattern was cleared.
        patternView.removeCallbacks(resetRunnable);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            // Help button id: shows a help MessageDialog over this dialog.
            case 31:
                Analytics.trackEvent("PatternCreateDialog", "btn_Pattern_Create_Help");
                (new MessageDialog(getContext(),
                        ResourceUtil.getString(R.string.pattern_create_help_title),
                        ResourceUtil.getString(R.string.pattern_create_help_text), true, null)).show();
                break;
            // Finish button id; it can only be clicked after the saved overlay has enabled it.
            case 32:
                Analytics.trackEvent("PatternCreateDialog", "btn_Exit");
                // The listener is set just before dismiss, so the tracker's endFlow runs
                // only when closing via Finish.
                setOnDismissListener(new OnDismissHandler(this));
                dismiss();
                break;
        }
    }
}
