/*
 * Builds a text view whose text uses an OpenType font loaded from the app's assets when it is
 * inflated from layout XML.
 */
package com.ralnonex.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RalnonexTextViewMuseo500 extends TextView {


    public RalnonexTextViewMuseo500(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/Museo500-Regular.otf");
        setTypeface(typeface);
    }

    /**
     * Only hands the typeface to TextView, so a later call replaces the asset font.
     */
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);

    }
}
