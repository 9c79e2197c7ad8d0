package com.elnerio.android.lib.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

/**
 * The flow's main button (Next, Pay, Finish, Close): the green gradient with white bold text. A
 * disabled button shows the faded gradient and greyed text.
 */
public final class ActionButton extends Button {
	public ActionButton(Context context) {
		super(context);
		this.setBackgroundDrawable(new ColoredGradientButtonDrawable());
		this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		this.setTypeface(Typeface.DEFAULT_BOLD);
		this.setGravity(Gravity.CENTER);
		// The first matching entry wins, so enabled must come before the empty fallback.
		int[][] states = {{android.R.attr.state_enabled}, {}};
		int[] textColors = {0xFFFFFFFF, 0xFF656565};
		this.setTextColor(new ColorStateList(states, textColors));
	}
}
