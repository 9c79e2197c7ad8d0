package com.elnerio.android.lib.support;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs runInBackground off the UI thread, under a progress dialog when a message is given. Back
 * on the UI thread, onSuccess gets the result, or onError runs with the CheckoutException kept in
 * exception.
 */
public abstract class AsyncCall extends AsyncTask<Object, Void, Object>
{
    protected Context context;
    protected ProgressDialog progressDialog;
    protected CheckoutException exception;

    protected AsyncCall( Context context )
    {
        this( context, null );
    }

    protected AsyncCall( Context context, String progressMessage )
    {
        this.context = context;
        if ( progressMessage != null )
        {
            progressDialog = new ProgressDialog( context );
            progressDialog.setMessage( progressMessage );
            progressDialog.setCancelable( false );
        }
    }

    protected abstract Object runInBackground( Object[] params ) throws CheckoutException;

    protected abstract void onSuccess( Object result );

    protected abstract void onError();

    @Override
    protected void onPreExecute()
    {
        if ( progressDialog != null )
        {
            progressDialog.show();
        }
    }

    @Override
    protected final Object doInBackground( Object... params )
    {
        try
        {
            return runInBackground( params );
        }
        catch ( CheckoutException e )
        {
            exception = e;
            return null;
        }
    }

    @Override
    protected final void onPostExecute( Object result )
    {
        dismissProgress();
        if ( exception != null )
        {
            onError();
        }
        else
        {
            onSuccess( result );
        }
    }

    @Override
    protected void onCancelled()
    {
        dismissProgress();
    }

    private void dismissProgress()
    {
        if ( progressDialog != null && progressDialog.isShowing() )
        {
            progressDialog.dismiss();
        }
    }
}
