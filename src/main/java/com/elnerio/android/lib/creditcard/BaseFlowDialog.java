/*
 * Base for the flow's untitled, fixed-size dialogs (295 by 420 dp). Subclasses supply the content
 * view and an analytics tag. Every exit picks a dismiss listener before calling dismiss, so the
 * next step of the flow runs only after this dialog has closed. dismissWithResult moves
 * ActivityTracker to a given state, dismissAndReset ends the flow, and the back key either ends
 * the flow or steps back one screen on the tracker's state stack.
 */
package com.elnerio.android.lib.creditcard;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.Analytics;
import com.elnerio.android.lib.support.DensityUtils;

public abstract class BaseFlowDialog extends Dialog {

    protected abstract String getDialogTag();

    public BaseFlowDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // createContentView is called from this superclass constructor, so subclass widgets are
        // built and stored in their fields before the subclass constructor body runs and attaches
        // listeners to them.
        setContentView(createContentView(), new LinearLayout.LayoutParams(DensityUtils.dpToPx(295), DensityUtils.dpToPx(420)));
        setCanceledOnTouchOutside(false);
    }

    public final void dismissWithResult(final int sampleState) {
        // This replaces any dismiss listener set earlier, and the state is handed on only after
        // the dialog has closed.
        setOnDismissListener(new DismissWithResultListener(this, sampleState));
        dismiss();
    }

    protected abstract View createContentView();

    public final void dismissAndReset() {
        setOnDismissListener(new ResetFlowDismissListener(this));
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // show previous screen
        final ActivityTracker tracker = ActivityTracker.getInstance();
        // States 4 and 5, and state 3 once IS_PIN_SET is true, always end the flow. Otherwise the
        // dialog steps back only when the stack holds more than one state; a stack of size 1 falls
        // to the last branch and also ends the flow.
        if (tracker.getState() == 4 || tracker.getState() == 5 || (tracker.getState() == 3 && PaymentSession.getInstance().getBoolean("IS_PIN_SET"))) {
            dismissAndReset();
        } else if (tracker.getStateStack().size() > 1) {
            setOnDismissListener(new PopStackDismissListener(this));
            dismiss();
        } else {
            dismissAndReset();
        }
    }

    @Override
    public void show() {
        // The analytics screen name is the fixed prefix joined with the subclass tag, so each
        // subclass is logged under its own name.
        Analytics.logScreen("1.4.2.1-" + getDialogTag());
        super.show();
    }
}
