/*
 * Shows Klarna branding images from Klarna's public CDN: each method builds a URL from the model's
 * country and eid and runs a KlarnaLogoTask with the target ImageView and a bundled drawable id.
 */
package com.elnerio.android.lib.support;

import android.content.Context;
import android.widget.ImageView;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.Klarna;

public final class KlarnaLogos
{
    public static void showKlarnaLogo( Context context, ImageView view, Klarna klarna )
    {
        String country = klarna.getCountry();
        String eid = klarna.getEid();
        // For country "de" this requests
        // ".../images/de/logos/v1/basic/de_basic_logo_std_blue-black.png?width=60&eid=" followed
        // by the eid.
        new KlarnaLogoTask( context, view, R.drawable.klarna_logo ).execute( new String[]{ "https://cdn.klarna.com/public/images/" + country + "/logos/v1/basic/" +
                country + "_basic_logo_std_blue-black.png?width=60&eid=" + eid } );
    }

    public static void showKlarnaInvoiceBadge( Context context, ImageView view, Klarna klarna )
    {
        String country = klarna.getCountry();
        String eid = klarna.getEid();
        // Same pattern for the invoice badge banner, requested at width 197.
        new KlarnaLogoTask( context, view, R.drawable.klarna_invoice ).execute( new String[]{ "https://cdn.klarna.com/public/images/" + country + "/badges/v1/invoice/" +
            country + "_invoice_badge_banner_blue.png?width=197&eid=" + eid } );
    }
}
