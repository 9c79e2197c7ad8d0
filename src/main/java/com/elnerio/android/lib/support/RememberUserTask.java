package com.elnerio.android.lib.support;

import android.content.Context;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.creditcard.BaseFlowDialog;
import com.elnerio.android.lib.request.BaseRequest;

/**
 * Sends the remember-me choice, then ends the flow from the given dialog.
 */
public final class RememberUserTask extends AsyncCall
{
    private final BaseFlowDialog dialog;

    public RememberUserTask( Context context, BaseFlowDialog dialog )
    {
        super( context, ResourceUtil.getString( R.string.connecting ) );
        this.dialog = dialog;
    }

    @Override
    protected final Object runInBackground( Object[] params ) throws CheckoutException
    {
        return ( (BaseRequest) params[ 0 ] ).execute();
    }

    @Override
    protected final void onSuccess( Object result )
    {
        dialog.dismissAndReset();
    }

    @Override
    protected final void onError()
    {
        ActivityTracker.getInstance().showError( exception.getMessage() );
    }
}
