/*
 * Builds a text view whose text uses an OpenType font loaded from the app's assets. Both
 * constructors load the same font, so the view gets it whether it is created in code or inflated
 * from XML.
 */
package com.ralnonex.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RalnonexTextViewMuseo700 extends TextView {

    /**
     * Used when the view is created in code without layout attributes.
     */
    public RalnonexTextViewMuseo700(Context context) {
        super(context);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/Museo700-Regular.otf");
        setTypeface(typeface);
    }

    public RalnonexTextViewMuseo700(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/Museo700-Regular.otf");
        setTypeface(typeface);
    }

    /**
     * Only hands the typeface to TextView, so a later call replaces the asset font.
     */
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }
}
