package com.elnerio.android.lib.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.creditcard.AddCreditCardDialog;
import com.elnerio.android.lib.creditcard.KlarnaDialog;
import com.elnerio.android.lib.creditcard.PatternCheckDialog;
import com.elnerio.android.lib.creditcard.PatternCreateDialog;
import com.elnerio.android.lib.creditcard.PayDialog;
import com.elnerio.android.lib.creditcard.QiwiDialog;
import com.elnerio.android.lib.creditcard.QiwiWebPayDialog;
import com.elnerio.android.lib.creditcard.SelectPaymentMethodDialog;
import com.elnerio.android.lib.creditcard.SelectPaymentTypeDialog;
import com.elnerio.android.lib.creditcard.ThankYouDialog;
import com.elnerio.android.lib.creditcard.ThankYouPatternDialog;
import com.elnerio.android.lib.model.ContactInfo;

import java.util.Stack;

/**
 * Runs the checkout's dialogs over the tracked CheckoutActivity. Each state is one dialog: 1 pay,
 * 2 add card, 3 create pattern, 4 thank you, 5 thank you after a pattern payment, 7 check pattern,
 * 8 saved payment methods, 9 payment types, 10 Klarna, 12 Qiwi, 13 Qiwi web page. showState
 * pushes every state it shows, so Back can pop back along the stack.
 */
public final class ActivityTracker
{
    private static ActivityTracker instance = new ActivityTracker();

    private Activity activity;
    private Dialog dialog;
    private int state;
    private Stack<Integer> stateStack = new Stack<Integer>();
    /**
     * The Qiwi payment page's address, handed from PrepareTask to state 13.
     */
    private String pendingValue;

    public static ActivityTracker getInstance()
    {
        return instance;
    }

    /**
     * Starts a flow on the activity, with no state shown yet.
     */
    public final void setCurrentActivity( Activity activity )
    {
        this.activity = activity;
        dialog = null;
        state = 0;
        stateStack.clear();
    }

    public final Activity getCurrentActivity()
    {
        return activity;
    }

    public final void clearActivity()
    {
        setCurrentActivity( null );
    }

    /**
     * The state of the dialog shown last.
     */
    public final int getState()
    {
        return state;
    }

    public final Stack<Integer> getStateStack()
    {
        return stateStack;
    }

    public final void setPendingValue( String pendingValue )
    {
        this.pendingValue = pendingValue;
    }

    /**
     * The first dialog: the saved payment methods when the user has any, else the payment types.
     */
    public final void startFlow()
    {
        showState( PaymentSession.getInstance().getItems().isEmpty() ? 9 : 8, false );
    }

    /**
     * Shows the dialog of the state. A dialog still showing, e.g. the payment types after PayPal
     * returns, is closed first. editing opens the add card dialog with the selected card filled
     * in, as when going back from the pay dialog.
     */
    public final void showState( int state, boolean editing )
    {
        if ( dialog != null && dialog.isShowing() )
        {
            dialog.dismiss();
        }
        this.state = state;
        stateStack.push( state );
        switch ( state )
        {
            case 1:
                PayDialog payDialog = new PayDialog();
                payDialog.loadFundSource();
                dialog = payDialog;
                break;
            case 2:
                AddCreditCardDialog addCreditCardDialog = new AddCreditCardDialog( editing );
                addCreditCardDialog.populateFields();
                dialog = addCreditCardDialog;
                break;
            case 3:
                PatternCreateDialog patternCreateDialog = new PatternCreateDialog();
                patternCreateDialog.resetState();
                dialog = patternCreateDialog;
                break;
            case 4:
                dialog = new ThankYouDialog();
                break;
            case 5:
                dialog = new ThankYouPatternDialog();
                break;
            case 7:
                PatternCheckDialog patternCheckDialog = new PatternCheckDialog();
                patternCheckDialog.initPattern();
                dialog = patternCheckDialog;
                break;
            case 8:
                dialog = new SelectPaymentMethodDialog();
                break;
            case 9:
                dialog = new SelectPaymentTypeDialog();
                break;
            case 10:
                KlarnaDialog klarnaDialog = new KlarnaDialog();
                klarnaDialog.populateFields();
                dialog = klarnaDialog;
                break;
            case 12:
                dialog = new QiwiDialog();
                break;
            case 13:
                dialog = new QiwiWebPayDialog( pendingValue );
                break;
            default:
                throw new IllegalArgumentException( "Unknown state " + state );
        }
        dialog.show();
    }

    /**
     * Closes the checkout. Once the thank-you part (states 3 to 5) is reached, the payment is
     * reported with the ids the pay task stored; before that, the checkout is cancelled.
     */
    public final void endFlow()
    {
        CheckoutActivity checkoutActivity = (CheckoutActivity) activity;
        if ( state >= 3 && state <= 5 )
        {
            ContactInfo contactInfo = PaymentSession.getInstance().getContactInfo();
            // The Qiwi page reports only a status, no payment ids.
            PaymentSession.getInstance().finishWithResult( contactInfo != null ? contactInfo : new ContactInfo() );
            clearActivity();
            checkoutActivity.finish();
        }
        else
        {
            clearActivity();
            checkoutActivity.finishWithError( "Canceled by the user" );
        }
    }

    /**
     * Shows the message over the current dialog, which stays open.
     */
    public final void showError( String message )
    {
        new AlertDialog.Builder( activity )
                .setTitle( ResourceUtil.getString( R.string.error ) )
                .setMessage( message )
                .setPositiveButton( ResourceUtil.getString( R.string.close ), null )
                .show();
    }
}
