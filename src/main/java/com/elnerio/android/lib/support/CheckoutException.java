/*
 * Checked exception for checkout failures, built empty, from a message, or wrapping another
 * exception as its cause.
 */
package com.elnerio.android.lib.support;

import java.io.Serializable;

public final class CheckoutException extends Exception implements Serializable
{
    public CheckoutException()
    {
        super();
    }

    public CheckoutException( String detailMessage )
    {
        super( detailMessage );
    }

    public CheckoutException( Exception e )
    {
        super( e );
    }
}
