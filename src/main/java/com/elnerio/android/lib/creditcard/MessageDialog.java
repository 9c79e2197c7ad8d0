package com.elnerio.android.lib.creditcard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.drawable.ActionButton;
import com.elnerio.android.lib.drawable.DividerView;
import com.elnerio.android.lib.support.DensityUtils;
import com.elnerio.android.lib.support.ResourceUtil;

/**
 * A message over the flow: help texts (isInfo, with the info icon) and errors (with the error
 * icon). An optional extra view, e.g. a picture, goes below the text. Close dismisses it.
 */
final class MessageDialog extends Dialog implements View.OnClickListener {

	MessageDialog(Context context, String title, String message, boolean isInfo, View extra) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = DensityUtils.dpToPx(10);

		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(0xffeeeeee);

		LinearLayout titleRow = new LinearLayout(context);
		titleRow.setOrientation(LinearLayout.HORIZONTAL);
		titleRow.setGravity(Gravity.CENTER_VERTICAL);
		titleRow.setPadding(padding, padding, padding, padding);
		mainLayout.addView(titleRow);

		ImageView icon = new ImageView(context);
		icon.setImageBitmap(ResourceUtil.getDrawable(isInfo ? R.drawable.info : R.drawable.error_gray));
		titleRow.addView(icon, new LinearLayout.LayoutParams(DensityUtils.dpToPx(30), DensityUtils.dpToPx(30)));

		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextColor(0xff221f1f);
		titleView.setPadding(padding, 0, 0, 0);
		titleRow.addView(titleView);

		mainLayout.addView(new DividerView(context, true));

		TextView messageView = new TextView(context);
		messageView.setText(message);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		messageView.setTextColor(0xff221f1f);
		messageView.setPadding(padding, padding, padding, 0);
		mainLayout.addView(messageView);

		// The extra view keeps the layout params its caller gave it.
		if (extra != null) {
			mainLayout.addView(extra);
		}

		ActionButton closeButton = new ActionButton(context);
		closeButton.setText(ResourceUtil.getString(R.string.close));
		closeButton.setOnClickListener(this);
		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		closeParams.setMargins(padding, padding, padding, padding);
		mainLayout.addView(closeButton, closeParams);

		setContentView(mainLayout, new LinearLayout.LayoutParams(DensityUtils.dpToPx(280), LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public final void onClick(View v) {
		dismiss();
	}
}
