/*
 * Resolves this library's strings and drawables by reading res files packaged on the class path
 * and mapping R ids to resource names through reflection. init must run first with an Activity,
 * since it sets the context, density suffix and language that getString and getDrawable read.
 * getString parses strings.xml once into per-process caches and falls back to the Context's
 * Resources when the packaged file is absent; getDrawable picks a density-folder PNG with an hdpi
 * fallback. Both catch and log their exceptions instead of throwing.
 */
package com.elnerio.android.lib.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResourceUtil
{
    private String density;
    private String language;
    private XmlPullParser parser;
    /**
     * Base res/values/strings.xml keyed by R.string id; filled by the first getString that finds
     * the file and never cleared.
     */
    private SparseArray strings;
    /**
     * Language-specific res/values-<language>/strings.xml, filled on the first non-English lookup;
     * later calls reuse it even if init later sets another language.
     */
    private SparseArray fallbackStrings;
    private Context context;

    private static ResourceUtil instance = new ResourceUtil();

    /**
     * Linear scan of the declared fields for one named fieldName, returning its int value, or 0
     * when none matches, so an unknown name in strings.xml is stored under key 0.
     */
    private static int getFieldInt( Object object, Class clazz, String fieldName ) throws IllegalAccessException
    {
        int result = 0;

        Field[] fields = clazz.getDeclaredFields();
        for ( Field field : fields )
        {
            if ( fieldName.equals( field.getName() ) )
            {
                result = field.getInt( object );
                break;
            }
        }
        return result;
    }

    /**
     * Searches R's nested classes by simple name, then tries "com.elnerio.android.lib.R$<name>".
     * Returns null if both fail, and callers then fail inside their own catch.
     */
    private static Class findResourceClass( String resourceName )
    {
        Class result = null;

        try
        {
            Class resourceClazz = Class.forName( R.class.getName() );
            if ( resourceClazz != null )
            {
                for ( Class clazz : resourceClazz.getDeclaredClasses() )
                {
                    if ( clazz.getSimpleName().equals( resourceName ) )
                    {
                        result = clazz;
                        break;
                    }
                }
            }
        }
        catch ( Exception e )
        {
            Log.w( CheckoutActivity.TAG,  "Error to get resource inner class.", e );
            return result;
        }

        //Not found among the inner classes, try the fully qualified inner class name
        if ( result == null )
        {
            try
            {
                result = Class.forName( "com.elnerio.android.lib.R$" + resourceName );
            }
            catch ( Exception e )
            {
                Log.w( CheckoutActivity.TAG,  "Error to get resource inner class.", e );
            }
        }

        return result;
    }

    /**
     * Both streams are opened on every call even after the caches are filled; they only feed the
     * first parse and are closed in finally.
     */
    public static String getString( int resource )
    {
        String result = "";

        InputStream in = null;
        InputStream fallbackIn = null;
        try
        {
            in = ResourceUtil.class.getClassLoader().getResourceAsStream( "res/values/strings.xml" );
            // With language "fr" this is res/values-fr/strings.xml; before init the null language
            // or context throws into the catch, so the call returns "".
            fallbackIn = ResourceUtil.class.getClassLoader().getResourceAsStream( "res/values-" + instance.language + "/strings.xml" );

            if ( in != null )
            {

                if ( instance.strings == null )
                {
                    instance.strings = new SparseArray();
                    parseResources( in, instance.strings, "string" );
                }
                // English reads the base cache directly; any other language tries the localized
                // cache first and uses the base entry when the id is missing there, so a string
                // absent from values-fr comes from values.
                if ( instance.language.equalsIgnoreCase( "en" ) )
                {
                    // SparseArray.get returns null for an unknown id, so this path can return null
                    // rather than "".
                    result = (String) instance.strings.get( resource );
                }
                else
                {
                    if ( instance.fallbackStrings == null )
                    {
                        instance.fallbackStrings = new SparseArray();
                        // Ids this parse does not put into the cache fall back to the base strings
                        // below.
                        parseResources( fallbackIn, instance.fallbackStrings, "string" );
                    }
                    result = (String) instance.fallbackStrings.get( resource );
                    if ( result == null )
                    {
                        result = (String) instance.strings.get( resource );
                    }
                }
            }
            else
            {
                // When strings.xml is not on the class path, the id is only checked against
                // R.string's fields and then resolved through the Context's Resources; an id
                // matching no field returns "".
                Class clazz = findResourceClass( "string" );
                Field[] fields = clazz.getDeclaredFields();
                for ( Field field : fields )
                {
                    if ( field.getInt( clazz ) == resource )
                    {
                        result = instance.context.getResources().getString( resource );
                    }
                }
            }
        }
        catch ( Exception e )
        {
            Log.w( CheckoutActivity.TAG,  "Error to get string.", e );
        }
        finally
        {
            if ( in != null )
            {
                try
                {
                    in.close();
                }
                catch ( IOException e )
                {
                    Log.w( CheckoutActivity.TAG,  "Error to clode input stream.", e );
                }
            }
            if ( fallbackIn != null )
            {
                try
                {
                    fallbackIn.close();
                }
                catch ( IOException e )
                {
                    Log.w( CheckoutActivity.TAG,  "Error to clode input stream.", e );
                }
            }
        }

        return result;
    }

    /**
     * Builds the one namespace-aware pull parser that every parseResources call reuses; if
     * creation fails the field stays null and each parse fails inside its own catch.
     */
    private ResourceUtil()
    {
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware( true );
            parser = factory.newPullParser();
            parser.setFeature( XmlPullParser.FEATURE_PROCESS_NAMESPACES, true );
        }
        catch ( XmlPullParserException e )
        {
            Log.w( CheckoutActivity.TAG,  "Error to create resource util.", e );
        }
    }

    /**
     * The context is cast to Activity to read display metrics, so passing a plain Context throws
     * ClassCastException.
     */
    public static void init( Context context )
    {
        instance.context = context;

        String result = "hdpi";

        DisplayMetrics metrics = new DisplayMetrics();
        ( (Activity) instance.context ).getWindowManager().getDefaultDisplay().getMetrics( metrics );

        switch ( metrics.densityDpi )
        {
            case DisplayMetrics.DENSITY_HIGH:
                result = "hdpi";
                break;

            case DisplayMetrics.DENSITY_LOW:
                result = "ldpi";
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                result = "mdpi";
                break;

            // Any other density, such as xhdpi, uses the hdpi folder.
            default:
                result = "hdpi";
                break;
        }

        instance.density = result;
        // Language code only, such as "fr", which selects the res/values-fr folder in getString.
        instance.language = Locale.getDefault().getLanguage();
    }

    /**
     * Stores each element's text under the R field id named by its single attribute, so <string
     * name="paypal_loading">Loading</string> is put under R.string.paypal_loading.
     */
    private static void parseResources( InputStream in, SparseArray sparseArray, String resourceType )
    {
        try
        {
            String key = null;
            boolean set = false;

            Class resourceClass = findResourceClass( resourceType );
            Object resourceInstance = resourceClass.newInstance();

            XmlPullParser parser = instance.parser;
            parser.setInput( in, "UTF-8" );

            parser.next();
            int eventType = parser.getEventType();
            while ( ( eventType != XmlPullParser.END_DOCUMENT ) )
            {
                if ( eventType == XmlPullParser.START_DOCUMENT )
                {
                    Log.v( CheckoutActivity.TAG,  "--- Start XML ---" );
                }
                else if ( eventType == XmlPullParser.START_TAG )
                {
                    Log.v( CheckoutActivity.TAG,  "START_TAG: " + parser.getName() );
                    // Only tags with exactly one attribute set a key, so the attribute-less root
                    // is skipped and a tag with a second attribute stores nothing.
                    if ( Xml.asAttributeSet( parser ).getAttributeCount() == 1 )
                    {
                        key = Xml.asAttributeSet( parser ).getAttributeValue( 0 );
                        set = true;
                    }
                }
                else if ( eventType == XmlPullParser.END_TAG )
                {
                    Log.v( CheckoutActivity.TAG,  "END_TAG: " + parser.getName() );
                }
                else if ( ( eventType == XmlPullParser.TEXT ) && set )
                {
                    String value = parser.getText();
                    // Undoes Android string escapes: a literal backslash-n becomes the line
                    // separator, and "\?" and "\'" lose their backslash, so "Don\'t" becomes
                    // "Don't".
                    value = value.replaceAll( "\\\\n", System.getProperty( "line.separator" ) );
                    value = value.replace( "\\?", "?" );
                    value = value.replace( "\\'", "'" );
                    sparseArray.put( getFieldInt( resourceInstance, resourceClass, key ), value );
                    set = false;
                }
                eventType = parser.next();
            }
            Log.v( CheckoutActivity.TAG,  "\n--- End XML ---" );
        }
        catch ( Exception e )
        {
            Log.w( CheckoutActivity.TAG,  e.getMessage(), e );
        }
    }


    /**
     * Finds the R.drawable field whose value equals the id and decodes
     * res/drawable-<density>/<field name>.png from the class path, returning null when no field
     * matches or on any exception.
     */
    public static Bitmap getDrawable( int resource )
    {
        Bitmap result = null;
        try
        {
            Class clazz = findResourceClass( "drawable" );
            Field[] fields = clazz.getDeclaredFields();
            for ( Field field : fields )
            {
                if ( field.getInt( clazz ) == resource )
                {
                    InputStream in = ResourceUtil.class.getClassLoader().getResourceAsStream( "res/drawable-" + instance.density + "/" + field.getName() + ".png" );
                    // With density "mdpi", zooz_icon is read from res/drawable-mdpi/zooz_icon.png,
                    // or from res/drawable-hdpi/zooz_icon.png when that is missing.
                    if ( ( ( !instance.density.equals( "hdpi" ) ) ) && ( in == null ) )
                    {
                        in = ResourceUtil.class.getClassLoader().getResourceAsStream( "res/drawable-" + "hdpi" + "/" + field.getName() + ".png" );
                    }

                    try
                    {
                        result = BitmapFactory.decodeStream( in );
                    }
                    finally
                    {
                        if ( in != null )
                        {
                            in.close();
                        }
                    }
                    break;
                }
            }
        }
        catch ( Exception e )
        {
            Log.w( CheckoutActivity.TAG,  "Error to get bitmap.", e );
        }

        return result;
    }
}
