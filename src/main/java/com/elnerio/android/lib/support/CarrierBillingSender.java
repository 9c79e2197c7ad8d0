package com.elnerio.android.lib.support;

import android.telephony.SmsManager;

import com.elnerio.android.lib.R;

/**
 * Sends the carrier billing SMS: the keyword, the device id and the transaction id, separated by
 * spaces, to the operator's number. The server then finds the payment by the transaction id.
 */
public final class CarrierBillingSender
{
    /**
     * Throws with the library's SMS error text when the message cannot be sent, e.g. without the
     * SEND_SMS permission or with an empty number.
     */
    public static void send( String smsNumber, String keyword, String udid, String trxGuid ) throws Exception
    {
        try
        {
            SmsManager.getDefault().sendTextMessage( smsNumber, null, keyword + " " + udid + " " + trxGuid, null, null );
        }
        catch ( RuntimeException e )
        {
            throw new Exception( ResourceUtil.getString( R.string.error_sms ) + " " + ResourceUtil.getString( R.string.error_sms_instructions ), e );
        }
    }
}
