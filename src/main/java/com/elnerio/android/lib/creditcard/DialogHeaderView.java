package com.elnerio.android.lib.creditcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.PosInfo;
import com.elnerio.android.lib.support.DensityUtils;
import com.elnerio.android.lib.support.Formats;
import com.elnerio.android.lib.support.ResourceUtil;

/**
 * Top strip of every flow dialog: the point of sale's logo and name, the amount to pay (not when
 * authorizing) and, in the sandbox, the sandbox badge.
 */
final class DialogHeaderView extends LinearLayout {

	DialogHeaderView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = DensityUtils.dpToPx(10);
		setPadding(padding, padding, padding, padding);

		PaymentSession session = PaymentSession.getInstance();
		PosInfo posInfo = session.getCheckoutInfo();

		// The library's icon stands in until the server's logo has been loaded.
		Bitmap logo = posInfo != null ? posInfo.getLogo() : null;
		ImageView logoView = new ImageView(context);
		logoView.setImageBitmap(logo != null ? logo : ResourceUtil.getDrawable(R.drawable.zooz_icon));
		addView(logoView, new LinearLayout.LayoutParams(DensityUtils.dpToPx(40), DensityUtils.dpToPx(40)));

		LinearLayout textColumn = new LinearLayout(context);
		textColumn.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		textParams.leftMargin = padding;
		addView(textColumn, textParams);

		TextView nameView = new TextView(context);
		nameView.setText(posInfo != null ? posInfo.getName() : "");
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		nameView.setTypeface(Typeface.DEFAULT_BOLD);
		nameView.setTextColor(0xff221f1f);
		nameView.setSingleLine();
		textColumn.addView(nameView);

		// In authorize mode no amount is charged, so none is shown.
		if (!session.getBoolean("IS_AUTHORIZE") && session.getValue("PAY_AMOUNT") != null) {
			TextView amountView = new TextView(context);
			amountView.setText(ResourceUtil.getString(R.string.pay_prefix)
					+ Formats.formatAmountWithCurrency(session.getDouble("PAY_AMOUNT"), session.getString("CURRENCY_CODE"))
					+ ResourceUtil.getString(R.string.pay_suffix));
			amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			amountView.setTextColor(0xff221f1f);
			textColumn.addView(amountView);
		}

		if (session.getBoolean("IS_SANDBOX")) {
			ImageView sandboxView = new ImageView(context);
			sandboxView.setImageBitmap(ResourceUtil.getDrawable(R.drawable.sandbox));
			addView(sandboxView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
