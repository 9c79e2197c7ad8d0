/*
 * Gives the security button an up image and a pressed image, both loaded through ResourceUtil and
 * wrapped as bitmap drawables.
 */
package com.elnerio.android.lib.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.support.ResourceUtil;

public final class SecurityButtonDrawable extends StateListDrawable {
	public SecurityButtonDrawable() {
		BitmapDrawable bitmapPressed = new BitmapDrawable(ResourceUtil.getDrawable(R.drawable.security_button_press));
		BitmapDrawable bitmapEnabled = new BitmapDrawable(ResourceUtil.getDrawable(R.drawable.security_button_up));
		
		// Added ahead of enabled so that a pressed, enabled button shows the pressed bitmap
		// instead of stopping at the enabled entry.
		this.addState(new int[] {android.R.attr.state_pressed}, bitmapPressed);
		this.addState(new int[] {android.R.attr.state_enabled}, bitmapEnabled);
	}
}
