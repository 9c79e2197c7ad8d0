/*
 * Custom TextView that, when inflated from XML, loads the asset font/Museo900-Regular.otf and
 * applies it; each instance loads the font file again.
 */
package com.ralnonex.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RalnonexTextViewMuseo900 extends TextView {

	public RalnonexTextViewMuseo900(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface fontFace = Typeface.createFromAsset(
				context.getAssets(), "font/Museo900-Regular.otf");
		setTypeface(fontFace);
	}

	@Override
	public void setTypeface(Typeface tf) {
		super.setTypeface(tf);
	}

}
