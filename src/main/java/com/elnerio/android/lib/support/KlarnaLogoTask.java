package com.elnerio.android.lib.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the given absolute URL and shows it in the view. The bundled fallback
 * drawable is shown when the download or decoding fails.
 */
final class KlarnaLogoTask extends AsyncTask<String, Void, Bitmap>
{
    private final ImageView view;
    private final int fallback;

    KlarnaLogoTask( Context context, ImageView view, int fallback )
    {
        this.view = view;
        this.fallback = fallback;
    }

    @Override
    protected final Bitmap doInBackground( String... urls )
    {
        InputStream in = null;
        try
        {
            in = new URL( urls[0] ).openStream();
            return BitmapFactory.decodeStream( in );
        }
        catch ( Exception e )
        {
            Log.w( "KlarnaLogoTask", "Error to load image " + urls[0], e );
            return null;
        }
        finally
        {
            if ( in != null )
            {
                try
                {
                    in.close();
                }
                catch ( Exception ignored )
                {
                }
            }
        }
    }

    @Override
    protected final void onPostExecute( Bitmap bitmap )
    {
        view.setImageBitmap( bitmap != null ? bitmap : ResourceUtil.getDrawable( fallback ) );
    }
}
