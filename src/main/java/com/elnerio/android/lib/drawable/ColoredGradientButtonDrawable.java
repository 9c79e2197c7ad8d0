/*
 * Builds a rounded-rectangle button background from three top-to-bottom gradients, one per state.
 * Each is a rectangle with a 5 dp corner radius converted to pixels by DensityUtils. The fallback
 * gradient reuses the enabled RGB pair at alpha 0x60 instead of 0xFF, so it draws partly
 * transparent.
 */
package com.elnerio.android.lib.drawable;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.elnerio.android.lib.support.DensityUtils;

public final class ColoredGradientButtonDrawable extends StateListDrawable {
	/**
	 * Each per-state gradient is held in a field and also added to the state list at the end of
	 * the constructor.
	 */
	protected GradientDrawable pressedDrawable;
	protected GradientDrawable enabledDrawable;
	protected GradientDrawable defaultDrawable;
	
	public ColoredGradientButtonDrawable() {
		this.pressedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFFBEE504, 0xFF8DA904});
		pressedDrawable.setShape(GradientDrawable.RECTANGLE);
		pressedDrawable.setCornerRadius(DensityUtils.dpToPx(5));
		
		this.enabledDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFF8AC801, 0xFF4C6D01});
		enabledDrawable.setShape(GradientDrawable.RECTANGLE);
		enabledDrawable.setCornerRadius(DensityUtils.dpToPx(5));
		
		this.defaultDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0x608AC801, 0x604C6D01});
		defaultDrawable.setShape(GradientDrawable.RECTANGLE);
		defaultDrawable.setCornerRadius(DensityUtils.dpToPx(5));
		
		// Entries are matched in order, so pressed must come before enabled. The empty state set
		// added last matches any state and serves as the fallback, for example for a disabled
		// button.
		this.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
		this.addState(new int[] {android.R.attr.state_enabled}, enabledDrawable);
		this.addState(new int[] {}, defaultDrawable);
	}
}
