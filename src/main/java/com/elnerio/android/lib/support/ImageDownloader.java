package com.elnerio.android.lib.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the payment server. Commands are POSTed as a form to the server address, and the
 * reply is a JSON object; images are fetched with GET from the address plus a query.
 * The address is not built in: it is read from the system property SERVER_URL, or
 * SANDBOX_SERVER_URL when the checkout runs in the sandbox, e.g. "http://127.0.0.1:8080/api".
 */
public final class ImageDownloader
{
    public static final String SERVER_URL = "com.elnerio.android.lib.SERVER_URL";
    public static final String SANDBOX_SERVER_URL = "com.elnerio.android.lib.SANDBOX_SERVER_URL";

    private static final int TIMEOUT = 30000;

    private static ImageDownloader instance = new ImageDownloader();

    public static ImageDownloader getInstance()
    {
        return instance;
    }

    /**
     * For a device without a symmetric key: the app key goes along in the clear, in the "appKey"
     * header.
     */
    public final JSONObject sendRequest( List<NameValuePair> params ) throws CheckoutException
    {
        return post( params, "appKey", PaymentSession.getInstance().getString( "APP_KEY" ), null );
    }

    /**
     * For a registered device: the app key encrypted with the symmetric key goes in the
     * "encryptedAppKey" header and the device id in the "udid" header, so the server can find the
     * key and check the app.
     */
    public final JSONObject sendRequest( List<NameValuePair> params, String encryptedAppKey, String udid ) throws CheckoutException
    {
        return post( params, "encryptedAppKey", encryptedAppKey, udid );
    }

    /**
     * Returns the default drawable when the image cannot be fetched or decoded.
     */
    public final Bitmap loadBitmap( String query, int defaultDrawable )
    {
        Bitmap result = null;
        String address = serverUrl();
        if ( address != null )
        {
            try
            {
                HttpURLConnection connection = open( address + query );
                try
                {
                    result = BitmapFactory.decodeStream( connection.getInputStream() );
                }
                finally
                {
                    connection.disconnect();
                }
            }
            catch ( IOException e )
            {
                Log.w( CheckoutActivity.TAG, "Error to load image " + query, e );
            }
        }
        return result != null ? result : ResourceUtil.getDrawable( defaultDrawable );
    }

    private JSONObject post( List<NameValuePair> params, String keyHeader, String appKey, String udid ) throws CheckoutException
    {
        String address = serverUrl();
        if ( address == null )
        {
            throw new CheckoutException( ResourceUtil.getString( R.string.server_network_error ) );
        }
        try
        {
            StringBuilder form = new StringBuilder();
            for ( NameValuePair pair : params )
            {
                if ( form.length() > 0 )
                {
                    form.append( '&' );
                }
                form.append( URLEncoder.encode( pair.getName(), "UTF-8" ) ).append( '=' );
                if ( pair.getValue() != null )
                {
                    form.append( URLEncoder.encode( pair.getValue(), "UTF-8" ) );
                }
            }

            HttpURLConnection connection = open( address );
            try
            {
                connection.setDoOutput( true );
                connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded; charset=UTF-8" );
                if ( appKey != null )
                {
                    connection.setRequestProperty( keyHeader, appKey );
                }
                if ( udid != null )
                {
                    connection.setRequestProperty( "udid", udid );
                }
                OutputStream out = connection.getOutputStream();
                out.write( form.toString().getBytes( "UTF-8" ) );
                out.close();

                // An error status still carries the reply envelope with the server's message.
                InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                if ( in == null )
                {
                    throw new IOException( "HTTP " + connection.getResponseCode() );
                }
                JSONObject reply = new JSONObject( read( in ) );
                // A refusal fails here, also for the requests that do not read the reply, e.g.
                // checkPinCode.
                ResponseParser.parse( reply );
                return reply;
            }
            finally
            {
                connection.disconnect();
            }
        }
        catch ( IOException e )
        {
            Log.w( CheckoutActivity.TAG, "Error to reach the server", e );
            throw new CheckoutException( ResourceUtil.getString( R.string.server_network_error ) );
        }
        catch ( JSONException e )
        {
            throw new CheckoutException( ResourceUtil.getString( R.string.server_api_error ) );
        }
    }

    private static String serverUrl()
    {
        return System.getProperty( PaymentSession.getInstance().getBoolean( "IS_SANDBOX" ) ? SANDBOX_SERVER_URL : SERVER_URL );
    }

    private static HttpURLConnection open( String address ) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL( address ).openConnection();
        connection.setConnectTimeout( TIMEOUT );
        connection.setReadTimeout( TIMEOUT );
        return connection;
    }

    private static String read( InputStream in ) throws IOException
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[ 4096 ];
            int count;
            while ( ( count = in.read( buffer ) ) != -1 )
            {
                bytes.write( buffer, 0, count );
            }
            return bytes.toString( "UTF-8" );
        }
        finally
        {
            in.close();
        }
    }
}
