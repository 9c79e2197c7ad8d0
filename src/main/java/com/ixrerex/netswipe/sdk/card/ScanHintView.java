package com.ixrerex.netswipe.sdk.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Hint over the middle of the camera preview. The new look shows it in a dark rounded bubble, the
 * old one as shadowed text.
 */
public class ScanHintView extends TextView {
	public ScanHintView(Context context, boolean isNewLook, Typeface typeface) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		int padding = (int) (10 * density + 0.5f);

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(p);
		setGravity(Gravity.CENTER);
		setPadding(padding, padding, padding, padding);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		setTextColor(Color.WHITE);
		setText(Strings.getString(context, "scan_hint"));
		if (typeface != null) {
			setTypeface(typeface);
		}

		if (isNewLook) {
			GradientDrawable bubble = new GradientDrawable();
			bubble.setColor(Color.argb(0x99, 0, 0, 0));
			bubble.setCornerRadius(8 * density);
			setBackgroundDrawable(bubble);
		} else {
			setShadowLayer(2 * density, 0, 0, Color.BLACK);
		}
	}
}
