package com.ralnonex.ui;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * TypefaceSpan that draws its text in the given Typeface (for example a font loaded from the
 * assets) rather than in a font family looked up by name.
 */
public class RalnonexTypefaceSpan extends TypefaceSpan {

    private final Typeface newType;

    public RalnonexTypefaceSpan(String family, Typeface type) {
        super(family);
        newType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(newType);
    }
}
