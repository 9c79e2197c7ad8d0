/*
 * Swaps between two arrow bitmaps loaded through ResourceUtil: the hover image while pressed and
 * the plain arrow while enabled.
 */
package com.elnerio.android.lib.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.support.ResourceUtil;

public final class ArrowButtonDrawable extends StateListDrawable {
	public ArrowButtonDrawable() {
		BitmapDrawable bitmapPressed = new BitmapDrawable(ResourceUtil.getDrawable(R.drawable.arrow_hover));
		BitmapDrawable bitmapEnabled = new BitmapDrawable(ResourceUtil.getDrawable(R.drawable.arrow));
		
		// Pressed is added before enabled because a StateListDrawable uses the first entry that
		// matches, and a pressed button is normally also enabled.
		this.addState(new int[] {android.R.attr.state_pressed}, bitmapPressed);
		this.addState(new int[] {android.R.attr.state_enabled}, bitmapEnabled);
	}

}
