/*
 * Builds a text view whose text uses a TrueType font loaded from the app's assets when it is
 * inflated from layout XML.
 */
package com.ralnonex.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RalnonexTextViewGothamBook extends TextView {

    public RalnonexTextViewGothamBook(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/Gotham-Book.ttf");
        setTypeface(typeface);
    }

    /**
     * Only hands the typeface to TextView, so a later call replaces the asset font.
     */
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);

    }
}
