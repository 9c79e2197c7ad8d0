/*
 * Builds a three-state rounded-rectangle button background from vertical gradients, each with a 5
 * dp corner radius. In each ARGB color the top byte is alpha, so the pressed pair (0x44) draws
 * fainter than the enabled pair (0xCC). The fallback pair is partly transparent at 0x60.
 */
package com.elnerio.android.lib.drawable;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.elnerio.android.lib.support.DensityUtils;

public final class GradientButtonDrawable extends StateListDrawable {
	protected GradientDrawable pressedDrawable;
	protected GradientDrawable enabledDrawable;
	protected GradientDrawable defaultDrawable;
	
	public GradientButtonDrawable() {
		this.pressedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0x44B0B99D, 0x44717A5E});
		pressedDrawable.setShape(GradientDrawable.RECTANGLE);
		pressedDrawable.setCornerRadius(DensityUtils.dpToPx(5));
		
		this.enabledDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xCC90B4FC, 0xCC44629E});
		enabledDrawable.setShape(GradientDrawable.RECTANGLE);
		enabledDrawable.setCornerRadius(DensityUtils.dpToPx(5));
		
		this.defaultDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0x608AC801, 0x604C6D01});
		defaultDrawable.setShape(GradientDrawable.RECTANGLE);
		defaultDrawable.setCornerRadius(DensityUtils.dpToPx(5));
		
		// Order matters: the first matching entry wins, so pressed precedes enabled. The empty
		// state set goes last because it matches every state and catches whatever the first two
		// miss.
		this.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
		this.addState(new int[] {android.R.attr.state_enabled}, enabledDrawable);
		this.addState(new int[] {}, defaultDrawable);
	}
}
