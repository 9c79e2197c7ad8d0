package com.elnerio.android.lib.support;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption with the server-issued symmetric key, and the PIN hash. A text is encrypted with
 * AES/CBC/PKCS5Padding under the SHA-256 of the key string, with a random IV, and sent as the
 * Base64 of IV followed by cipher text.
 */
public class CipherUtils
{
    private static final Charset UTF8 = Charset.forName( "UTF-8" );
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final SecureRandom random = new SecureRandom();

    /**
     * Returns null when the text or the key is null, so the request leaves the field out.
     */
    public static String encrypt( String plain, String key ) throws CheckoutException
    {
        if ( plain == null || key == null )
        {
            return null;
        }
        try
        {
            byte[] iv = new byte[ 16 ];
            random.nextBytes( iv );
            Cipher cipher = Cipher.getInstance( TRANSFORMATION );
            cipher.init( Cipher.ENCRYPT_MODE, secretKey( key ), new IvParameterSpec( iv ) );
            byte[] encrypted = cipher.doFinal( plain.getBytes( UTF8 ) );
            byte[] result = new byte[ iv.length + encrypted.length ];
            System.arraycopy( iv, 0, result, 0, iv.length );
            System.arraycopy( encrypted, 0, result, iv.length, encrypted.length );
            return Base64.encodeToString( result, Base64.NO_WRAP );
        }
        catch ( GeneralSecurityException e )
        {
            throw new CheckoutException( e );
        }
    }

    /**
     * The inverse of encrypt, as the server applies it. A wrong key fails with CheckoutException.
     */
    public static String decrypt( String encrypted, String key ) throws CheckoutException
    {
        try
        {
            byte[] data = Base64.decode( encrypted, Base64.NO_WRAP );
            Cipher cipher = Cipher.getInstance( TRANSFORMATION );
            cipher.init( Cipher.DECRYPT_MODE, secretKey( key ), new IvParameterSpec( data, 0, 16 ) );
            return new String( cipher.doFinal( data, 16, data.length - 16 ), UTF8 );
        }
        catch ( GeneralSecurityException e )
        {
            throw new CheckoutException( e );
        }
    }

    /**
     * Lower-case hex SHA-256 of the PIN, or null for a null PIN.
     */
    public static String hashPin( String pin )
    {
        if ( pin == null )
        {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for ( byte b : sha256( pin ) )
        {
            hex.append( String.format( "%02x", b & 0xff ) );
        }
        return hex.toString();
    }

    private static SecretKeySpec secretKey( String key )
    {
        return new SecretKeySpec( sha256( key ), "AES" );
    }

    private static byte[] sha256( String text )
    {
        try
        {
            return MessageDigest.getInstance( "SHA-256" ).digest( text.getBytes( UTF8 ) );
        }
        catch ( GeneralSecurityException e )
        {
            // Every Java platform provides SHA-256.
            throw new IllegalStateException( e );
        }
    }
}
