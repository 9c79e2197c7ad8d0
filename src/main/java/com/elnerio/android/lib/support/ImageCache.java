/*
 * Caches downloaded bitmaps in the app-private "images" directory, keyed by an id, with a sibling
 * file holding the timestamp of the stored copy. loadImage compares that stored timestamp with the
 * caller's and downloads through ImageDownloader when the stored one is missing or older, or when
 * the stored image cannot be decoded; otherwise it decodes the file from disk. Every download is
 * handed to saveImage, which writes the timestamp file first and then the PNG, both named with the
 * "<id>_" prefix.
 */
package com.elnerio.android.lib.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageCache
{
    public static Bitmap loadImage( Context context, String id, long timeStamp, String imageUrl )
    {
        Bitmap result;

        final Long saveTimeStamp = readTimestamp( context, id );
        // Worked case: stored 100 with requested 200 downloads again, while stored 200 or 300 with
        // requested 200 reads from disk; a null from readTimestamp also downloads.
        if ( ( saveTimeStamp == null ) || ( saveTimeStamp < timeStamp ) )
        {
            result = ImageDownloader.getInstance().loadBitmap( imageUrl, R.drawable.zooz_icon );
            saveImage( context, result, id, timeStamp );
        }
        else
        {
            final String imagePath = context.getDir( "images", Context.MODE_PRIVATE ).getPath() + "/" + id + "_image";

            // Try to read the image from the local storage
            result = BitmapFactory.decodeFile( imagePath );
            // Covers a timestamp that was saved while its image was not, or a stored image that
            // fails to decode, by downloading and saving again.
            if ( result == null )
            {
                result = ImageDownloader.getInstance().loadBitmap( imageUrl, R.drawable.zooz_icon );
                saveImage( context, result, id, timeStamp );
            }
        }
        return result;
    }

    /**
     * Reads the id's timestamp file as a decimal long, creating an empty file first if none
     * exists; any read or parse failure is logged and returns null, which loadImage treats as
     * stale.
     */
    private static Long readTimestamp( Context context, String id )
    {
        final File dir = context.getDir( "images", Context.MODE_PRIVATE );
        final File timeStampFile = new File( dir, id + "_timeStamp" );

        Long result = null;
        FileInputStream in = null;
        try
        {
            if ( !timeStampFile.exists() )
            {
                timeStampFile.createNewFile();
            }

            in = new FileInputStream( timeStampFile );
            byte[] bytes = new byte[ (int) timeStampFile.length() ];
            in.read( bytes );

            result = Long.parseLong( new String( bytes ) );
        }
        catch ( Exception e )
        {
            Log.w( CheckoutActivity.TAG,  "Error to get image from local storage " + e.getMessage() );
        }
        finally
        {
            if  ( in != null )
            {
                try
                {
                    in.close();
                }
                catch ( IOException ignore )
                {
                }
            }
        }

        return result;
    }


    private static void saveImage( Context context, Bitmap bitmap, String id, long timeStamp )
    {
        // A null bitmap writes nothing, so the stored timestamp is left as it was and a later call
        // tries the download again.
        if ( bitmap != null )
        {
            final File dir = context.getDir( "images", Context.MODE_PRIVATE );
            final File timeStampFile = new File( dir, id + "_timeStamp" );

            //Try to save timestamp
            FileOutputStream out = null;
            try
            {
                if ( !timeStampFile.exists() )
                {
                    timeStampFile.createNewFile();
                }

                out = new FileOutputStream( timeStampFile );
                // Written as decimal text, the form readTimestamp parses back with Long.parseLong.
                out.write( String.valueOf( timeStamp ).getBytes() );
            }
            catch ( Exception e )
            {
                Log.w( CheckoutActivity.TAG,  "Error to save timeStamp to local storage " + e.getMessage() );
            }
            finally
            {
                try
                {
                    if ( out != null )
                    {
                        out.flush();
                        out.close();
                    }
                }
                catch ( IOException ignore )
                {
                }
            }

            //Try to save image
            try
            {
                final File outputImageFile = new File( dir, id + "_image" );

                if ( !outputImageFile.exists() )
                {
                    outputImageFile.createNewFile();
                }

                out = new FileOutputStream( outputImageFile );
                // PNG is lossless, so the quality argument has no effect; loadImage reads this
                // file back with decodeFile.
                bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
            }
            catch ( Exception e )
            {
                Log.w( CheckoutActivity.TAG,  "Error to save image to local storage " + e.getMessage() );
            }
            finally
            {
                try
                {
                    if ( out != null )
                    {
                        out.flush();
                        out.close();
                    }
                }
                catch ( IOException ignored )
                {
                }
            }
        }
    }
}
