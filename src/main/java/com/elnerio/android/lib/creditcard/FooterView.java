/*
 * Builds a vertical footer with a divider on top, then a centred horizontal row holding a padlock
 * image, a small grey "powered by" label and a logo image. The row's images and text come from
 * library resources.
 */
package com.elnerio.android.lib.creditcard;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.drawable.DividerView;
import com.elnerio.android.lib.support.DensityUtils;
import com.elnerio.android.lib.support.ResourceUtil;

/**
 * Bottom strip of every flow dialog: a divider, then the padlock, "powered by" and the library's
 * logo. withMargins insets the divider as in DividerView.
 */
final class FooterView extends LinearLayout {

	FooterView(Context context, boolean withMargins) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		// Added first so the divider sits above the icon row.
		addView(new DividerView(context, withMargins));

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		// One 5 dp value, converted to pixels for the screen density, pads the row on every side
		// and spaces the label from both icons.
		int padding = DensityUtils.dpToPx(5);
		row.setPadding(padding, padding, padding, padding);
		// FILL_PARENT width lets CENTER gravity centre the three children across the whole footer.
		addView(row, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		ImageView padlock = new ImageView(context);
		padlock.setImageBitmap(ResourceUtil.getDrawable(R.drawable.padlock_icon_small));
		row.addView(padlock);

		TextView poweredBy = new TextView(context);
		poweredBy.setText(ResourceUtil.getString(R.string.powered_by));
		poweredBy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		poweredBy.setTextColor(0xff656565);
		poweredBy.setPadding(padding, 0, padding, 0);
		row.addView(poweredBy);

		ImageView logo = new ImageView(context);
		logo.setImageBitmap(ResourceUtil.getDrawable(R.drawable.logo_small));
		row.addView(logo);
	}
}
