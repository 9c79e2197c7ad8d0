package com.elnerio.android.lib.support;

import android.content.Context;
import android.widget.ImageView;

import com.elnerio.android.lib.model.Klarna;

public final class LogoLoader
{
    /**
     * Another name for KlarnaLogos.showKlarnaLogo.
     */
    public static void loadKlarnaLogo( Context context, ImageView view, Klarna klarna )
    {
        KlarnaLogos.showKlarnaLogo( context, view, klarna );
    }
}
