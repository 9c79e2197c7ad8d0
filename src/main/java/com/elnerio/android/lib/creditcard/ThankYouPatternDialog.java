/*
 * Variant of the final dialog with a header, a title with a checkmark, a remember-me checkbox and
 * a single finish button. The base constructor builds the views through createContentView. This
 * constructor then attaches the listeners and checks the box, which through
 * PatternRememberCheckListener stores true in PaymentSession. Finishing ends the flow when the box
 * is checked, or runs RememberUserTask instead when it is unchecked.
 */
package com.elnerio.android.lib.creditcard;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.request.RememberUserRequest;
import com.elnerio.android.lib.drawable.ActionButton;
import com.elnerio.android.lib.drawable.DividerView;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.Analytics;
import com.elnerio.android.lib.support.DensityUtils;
import com.elnerio.android.lib.support.RememberUserTask;
import com.elnerio.android.lib.support.ResourceUtil;

public final class ThankYouPatternDialog extends BaseFlowDialog implements View.OnClickListener {
	
	private ActionButton finishButton;
	private CheckBox rememberCheckBox;

	/**
	 * finishButton and rememberCheckBox are set inside createContentView during the super call;
	 * having no initializers, they are not overwritten afterwards.
	 */
	public ThankYouPatternDialog() {
		super(ActivityTracker.getInstance().getCurrentActivity());
		finishButton.setOnClickListener(this);
		rememberCheckBox.setOnCheckedChangeListener(new PatternRememberCheckListener(this));
		// A new CheckBox starts unchecked, so this fires the listener and REMEMBER_USER_DETAILS
		// starts as true.
		rememberCheckBox.setChecked(true);
	}

	@Override
	protected final String getDialogTag() {
		return "ThankYouPatternDialog";
	}
	
	@Override
	protected final View createContentView() {
		final LinearLayout contentView = new LinearLayout(getContext());
		
		final LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.gravity = Gravity.CENTER_HORIZONTAL;
		
		contentView.setLayoutParams(linearParams);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setGravity(Gravity.CENTER_HORIZONTAL);
		contentView.setBackgroundColor(0xffeeeeee);
		
		// header
		final int padding = DensityUtils.dpToPx(10);
		// There are two header variants: the authorize text at 16 sp, and otherwise the thank-you
		// text at 18 sp. Unlike ThankYouDialog, there is no pending-payment case.
		final boolean isAuthorize = PaymentSession.getInstance().getBoolean("IS_AUTHORIZE");  
		TextView headerTxt = new TextView(getContext());
		if (isAuthorize) {
			headerTxt.setText(ResourceUtil.getString(R.string.thank_you_text_authorize));
			headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} else {
			headerTxt.setText(ResourceUtil.getString(R.string.thank_you_text));
			headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
		headerTxt.setTextColor(0xff221f1f);
		headerTxt.setPadding(padding, padding, padding, padding);
		// Here the header is always a single line, whichever text it shows.
		headerTxt.setSingleLine();
		
		final LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (PaymentSession.getInstance().isRightToLeftLocale()) {
			txtParams.gravity = Gravity.RIGHT;
		}
		
		contentView.addView(headerTxt, txtParams);

		//Divider
		contentView.addView(new DividerView(getContext(), false));
		
		TextView titleTxt = new TextView(getContext());
		titleTxt.setGravity(Gravity.CENTER);
		titleTxt.setText(ResourceUtil.getString(R.string.thank_you_title));
		titleTxt.setTextColor(0xff221f1f);
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		titleTxt.setTypeface(Typeface.DEFAULT_BOLD);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The title sits directly in the content view with a 20 dp top margin, rather than inside
		// a weighted strip.
		titleParams.topMargin = DensityUtils.dpToPx(20);
		
		final BitmapDrawable d = new BitmapDrawable(Bitmap.createScaledBitmap(ResourceUtil.getDrawable(R.drawable.checkmark), DensityUtils.dpToPx(28), DensityUtils.dpToPx(25), true));
		// In right-to-left locales the checkmark goes left of the title with a right margin;
		// otherwise it goes right of the title with a left margin.
		if (PaymentSession.getInstance().isRightToLeftLocale()) {
			titleTxt.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			titleParams.rightMargin = DensityUtils.dpToPx(10);
		} else {
			titleTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
			titleParams.leftMargin = DensityUtils.dpToPx(10);
		}
		titleTxt.setCompoundDrawablePadding(DensityUtils.dpToPx(5));
		
		contentView.addView(titleTxt, titleParams);

		final LinearLayout deatilsLayout = new LinearLayout(getContext());
		deatilsLayout.setOrientation(LinearLayout.HORIZONTAL);
		deatilsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentView.addView(deatilsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView text = new TextView(getContext());
		
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setTextColor(0xff221f1f);
		if (isAuthorize) {
			text.setText(ResourceUtil.getString(R.string.remember_me_authorize));
		} else {
			text.setText(ResourceUtil.getString(R.string.remember_me));
		}
		if (PaymentSession.getInstance().isRightToLeftLocale()) {
			text.setGravity(Gravity.RIGHT);
		} else {
			text.setGravity(Gravity.LEFT);
		}

		// The remember text is held to 220 dp wide, with a 15 dp right margin.
		LinearLayout.LayoutParams finalParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(220), LinearLayout.LayoutParams.WRAP_CONTENT);
		finalParams.setMargins(0, DensityUtils.dpToPx(10), DensityUtils.dpToPx(15), 0);

		rememberCheckBox = new CheckBox(getContext());
		rememberCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		rememberCheckBox.setTextColor(0xff221f1f);

		// Weight 1 gives the checkbox whatever row width is left after the fixed 220 dp text.
		LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		cbParams.gravity = Gravity.CENTER_HORIZONTAL;
		cbParams.setMargins(DensityUtils.dpToPx(10), DensityUtils.dpToPx(10), DensityUtils.dpToPx(10), 0);
		deatilsLayout.addView(rememberCheckBox, cbParams);

		deatilsLayout.addView(text, finalParams);

		finishButton = new ActionButton(getContext());
		LinearLayout.LayoutParams closeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 140 dp top margin pushes the finish button down, with no weighted view above it to
		// fill the height.
		closeLayoutParams.setMargins(DensityUtils.dpToPx(10), DensityUtils.dpToPx(140), DensityUtils.dpToPx(10), DensityUtils.dpToPx(10));
		
		finishButton.setText(ResourceUtil.getString(R.string.finish));
		// Id 51 is the only case onClick handles, so any other view id does nothing.
		finishButton.setId(51);
		contentView.addView(finishButton, closeLayoutParams);
		
		contentView.addView(new FooterView(getContext(), true), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		return contentView;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		
			case 51:
				Analytics.trackEvent("ThankYouPatternDialog", "btn_Exit");
				// With the box unchecked the session flag is false, so a RememberUserTask carrying
				// false runs and this method does not dismiss; with the box checked, the flow ends
				// at once.
				if (!rememberCheckBox.isChecked()) {
					new RememberUserTask(getContext(), this).execute(new RememberUserRequest(getContext(), PaymentSession.getInstance().getBoolean("REMEMBER_USER_DETAILS")));
				} else {
					dismissAndReset();
				}
				break;
		}
	}
	
}
