package com.elnerio.android.lib.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPreapproval;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.request.AddPayPalRequest;
import com.elnerio.android.lib.request.FirstTimeKeyProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Obtains a PayPal preapproval key and launches the PayPal preapproval screen from the current
 * CheckoutActivity.
 */
public class PayPalTask extends AsyncCall
{
    /**
     * Hook for subclasses, called from onError.
     */
    protected void onPrepareHook()
    {
    }

    /**
     * Locales supported by the PayPal prompt; any other locale falls back to en_US.
     */
    private final String[] SUPPORTED_LOCALES = new String[]{
            "zh_HK", "zh_TW", "nl_BE", "nl_NL", "en_AU", "en_BE", "en_FR", "en_DE", "en_GB", "en_HK", "en_IN",
            "en_JP", "en_MX", "en_NL", "en_PL", "en_SG", "en_ES", "en_CH", "en_TW", "en_US",
            "fr_BE", "fr_CA", "fr_FR", "fr_CH", "de_AT", "de_DE", "de_CH", "it_IT", "ja_JP", "es_AR", "es_MX", "es_ES", "pl_PL",
            "pt_BR"};

    public PayPalTask( Context context )
    {
        super( context, ResourceUtil.getString( R.string.paypal_loading ) );

        // Cancelling the progress dialog cancels this task through DialogCancelListener.
        progressDialog.setCancelable( true );
        progressDialog.setOnCancelListener( new DialogCancelListener( this ) );
    }

    @Override
    protected void onError()
    {
        onPrepareHook();
    }

    @Override
    protected final Object runInBackground( Object[] args ) throws CheckoutException
    {
        //if paypal has not been initialized, do it now
        if ( PayPal.getInstance() == null )
        {
            //Set the Environment
            int _environment = PayPal.ENV_LIVE;
            String appId = PaymentSession.getInstance().getPaymentOptions().getValue( "PAYPAL_APPLICATION_ID" );
            // Only this exact application id selects the sandbox. Any other value, including null,
            // runs against the live environment.
            if ( ( "APP-SANDBOX-PLACEHOLDER" ).equals( appId ) )
            {
                _environment = PayPal.ENV_SANDBOX;
            }

            PayPal pp = PayPal.initWithAppID( context, appId, _environment );

            // Several languages are supported
            List<String> localeList = new ArrayList<String>( Arrays.asList( SUPPORTED_LOCALES ) );
            String lang = Locale.getDefault().toString();
            // The locale string is cut to five characters, so "en_US_POSIX" becomes "en_US". A
            // language-only locale such as "fr" is not in the list and gets en_US.
            lang = lang.substring( 0, Math.min( lang.length(), 5 ) );

            pp.setLanguage( localeList.contains( lang ) ? lang : "en_US" );
        }

        com.elnerio.android.lib.model.PayPal pp = new com.elnerio.android.lib.model.PayPal();
        // The fund source is stored in the session as PENDING before the key is fetched, and
        // stays so until the preapproval is approved.
        pp.setStatus( FundSourceStatus.PENDING );
        PaymentSession.getInstance().putValue( "SELECTED_FUND_SOURCE", pp );

        //Get preapproval key
        String key;
        // First-time users get their key from FirstTimeKeyProvider, others from AddPayPalRequest.
        if ( PaymentSession.getInstance().getBoolean( "IS_FIRST_TIME" ) )
        {
            key = new FirstTimeKeyProvider( context ).fetchPreapprovalKey();
        }
        else
        {
            key = new AddPayPalRequest( context ).fetchPreapprovalKey();
        }

        pp.setPreapprovalKey( key );

        PayPalPreapproval payPalPreapproval = new PayPalPreapproval(); // This is an object that encapsulates the preapproval details
        payPalPreapproval.setCurrencyType( PaymentSession.getInstance().getString( "CURRENCY_CODE" ) );
        payPalPreapproval.setMerchantName( "Example Merchant" );

        PayPal ppInstance = PayPal.getInstance();
        ppInstance.setPreapprovalKey( key );
        return ppInstance.preapprove( payPalPreapproval, context );
    }

    @Override
    protected final void onSuccess( Object o )
    {
        // Expects the Intent returned by runInBackground and a CheckoutActivity as the current
        // activity.
        final Intent intent = ( Intent ) o;
        CheckoutActivity activity = ( CheckoutActivity ) ActivityTracker.getInstance().getCurrentActivity();

        Analytics.logScreen( "1.4.2.1-/PayPalDialog" );

        try
        {
            activity.startActivityForResult( intent, 1 );
        }
        catch ( ActivityNotFoundException e )
        {
            PaymentSession.getInstance().putValue( "FORCE_EXIT", true );
            activity.showError( ResourceUtil.getString( R.string.missing_paypal ) );
        }
    }
}
