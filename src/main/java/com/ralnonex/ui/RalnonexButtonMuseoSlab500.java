/*
 * Builds a button whose text uses an OpenType font loaded from the app's assets whenever it is
 * inflated from layout XML.
 */
package com.ralnonex.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class RalnonexButtonMuseoSlab500 extends Button {

    public RalnonexButtonMuseoSlab500(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/Museo_Slab_500.otf");
        setTypeface(typeface);
    }

    /**
     * Only hands the typeface to Button, so a later call replaces the asset font set in the
     * constructor.
     */
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }
}
