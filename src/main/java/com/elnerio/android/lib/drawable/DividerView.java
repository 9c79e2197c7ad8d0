/*
 * Creates a plain gray horizontal rule: a LinearLayout with a solid background, the full width of
 * its parent and, when asked, a 10 dp inset on both sides.
 */
package com.elnerio.android.lib.drawable;

import android.content.Context;
import android.widget.LinearLayout;

import com.elnerio.android.lib.support.DensityUtils;

public final class DividerView extends LinearLayout {
    public DividerView(Context context, boolean withMargins) {
        super(context);
        this.setBackgroundColor(0xff656565);

        // The height of 1 is in raw pixels, not dp, so the line stays one pixel thick on every
        // screen density.
        android.widget.LinearLayout.LayoutParams lp2 = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, 1);
        if (withMargins) {
            lp2.setMargins(DensityUtils.dpToPx(10), 0, DensityUtils.dpToPx(10), 0);
        }
        this.setLayoutParams(lp2);
    }
}
