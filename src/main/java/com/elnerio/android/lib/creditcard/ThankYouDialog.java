/*
 * Final dialog of the flow, with a header, a title with a checkmark, a remember-me checkbox, an
 * enhance-security button and a close button. The base constructor builds the views through
 * createContentView. This constructor then attaches the listeners and checks the box, which
 * through RememberCheckListener stores the choice in PaymentSession and enables the security
 * button. The security button hands state 3 to ActivityTracker; the close button ends the flow, or
 * runs RememberUserTask instead when the box is unchecked.
 */
package com.elnerio.android.lib.creditcard;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.TransactionStatus;
import com.elnerio.android.lib.request.RememberUserRequest;
import com.elnerio.android.lib.drawable.ActionButton;
import com.elnerio.android.lib.drawable.DividerView;
import com.elnerio.android.lib.drawable.SecurityButtonDrawable;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.Analytics;
import com.elnerio.android.lib.support.DensityUtils;
import com.elnerio.android.lib.support.RememberUserTask;
import com.elnerio.android.lib.support.ResourceUtil;

public final class ThankYouDialog extends BaseFlowDialog implements View.OnClickListener {
	
	private CheckBox rememberCheckBox;
	/**
	 * Package-visible so that RememberCheckListener can enable or disable it.
	 */
	ActionButton closeButton;
	
	/**
	 * RememberCheckListener keeps this button enabled only while the remember box is checked.
	 */
	Button enhanceSecurityButton;

	/**
	 * Fields assigned inside createContentView keep their values because they have no
	 * initializers, which would otherwise run after the super constructor returns and overwrite
	 * them.
	 */
	public ThankYouDialog() {
		super(ActivityTracker.getInstance().getCurrentActivity());
		closeButton.setOnClickListener(this);
		enhanceSecurityButton.setOnClickListener(this);
		rememberCheckBox.setOnCheckedChangeListener(new RememberCheckListener(this));
		// A new CheckBox starts unchecked, so this call fires the listener just attached:
		// REMEMBER_USER_DETAILS becomes true, the security button is enabled and, under
		// MANDATORY_PATTERN, the close button is disabled.
		rememberCheckBox.setChecked(true);
	}

	@Override
	protected final String getDialogTag() {
		return "ThankYouDialog";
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
		// There are three header variants: the authorize text at 16 sp, the pending-payment text
		// at 16 sp, and otherwise the plain thank-you text at 18 sp.
		final boolean isAuthorize = PaymentSession.getInstance().getBoolean("IS_AUTHORIZE");
		final TextView headerTxt = new TextView(getContext());
		if (isAuthorize) {
			headerTxt.setText(ResourceUtil.getString(R.string.thank_you_text_authorize));
			headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} else if (PaymentSession.getInstance().getValue("PAYMENT_STATUS") == TransactionStatus.PENDING) {
			headerTxt.setText(ResourceUtil.getString(R.string.thank_you_pending));
			headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} else {
			headerTxt.setText(ResourceUtil.getString(R.string.thank_you_text));
			headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
		headerTxt.setTextColor(0xff221f1f);
		headerTxt.setPadding(padding, padding, padding, padding);
		// Only the plain completed-payment header is forced onto one line; the authorize and
		// pending texts may wrap.
		if (!isAuthorize && PaymentSession.getInstance().getValue("PAYMENT_STATUS") != TransactionStatus.PENDING) {
			headerTxt.setSingleLine();
		}
		
		final LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Right-to-left locales align the header to the right; otherwise the default gravity is
		// kept.
		if (PaymentSession.getInstance().isRightToLeftLocale()) {
			txtParams.gravity = Gravity.RIGHT;
		}
		
		contentView.addView(headerTxt, txtParams);

		//Divider
		contentView.addView(new DividerView(getContext(), false));
		
		final LinearLayout stripLayout = new LinearLayout(getContext());
		stripLayout.setOrientation(LinearLayout.VERTICAL);
		stripLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// Weight 1 lets this strip take the height left over between the header and the close
		// button.
		contentView.addView(stripLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		
		final TextView titleTxt = new TextView(getContext());
		titleTxt.setGravity(Gravity.CENTER);
		titleTxt.setText(ResourceUtil.getString(R.string.thank_you_title));
		titleTxt.setTextColor(0xff221f1f);
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		titleTxt.setTypeface(Typeface.DEFAULT_BOLD);
		final LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = DensityUtils.dpToPx(10);
		
		// The checkmark bitmap is scaled with filtering to 28 by 25 dp.
		final BitmapDrawable d = new BitmapDrawable(Bitmap.createScaledBitmap(ResourceUtil.getDrawable(R.drawable.checkmark), DensityUtils.dpToPx(28), DensityUtils.dpToPx(25), true));
		// In right-to-left locales the checkmark sits left of the title with a right margin;
		// otherwise it sits right of the title with a left margin, so it always follows the text
		// in reading order.
		if (PaymentSession.getInstance().isRightToLeftLocale()) {
			titleTxt.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			titleParams.rightMargin = DensityUtils.dpToPx(10);
		} else {
			titleTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
			titleParams.leftMargin = DensityUtils.dpToPx(10);
		}
		titleTxt.setCompoundDrawablePadding(DensityUtils.dpToPx(5));
		
		stripLayout.addView(titleTxt, titleParams);

		final LinearLayout deatilsLayout = new LinearLayout(getContext());
		deatilsLayout.setOrientation(LinearLayout.HORIZONTAL);
		deatilsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		stripLayout.addView(deatilsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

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

		enhanceSecurityButton = new Button(getContext());
		enhanceSecurityButton.setBackgroundDrawable(new SecurityButtonDrawable());
		// Ids 41 and 42 are the keys onClick switches on, so a change here must be matched there.
		enhanceSecurityButton.setId(41);
		enhanceSecurityButton.setGravity(Gravity.CENTER);
		enhanceSecurityButton.setText(ResourceUtil.getString(R.string.enhance_security_btn));
		enhanceSecurityButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// The first matching state wins: a pressed button shows white text, and an enabled
		// unpressed button shows blue.
		int[][] states = {{ android.R.attr.state_pressed }, { android.R.attr.state_enabled }};
		int[] textColors = {0xFFffffff, 0xFF29a8dc};
		enhanceSecurityButton.setTextColor(new ColorStateList(states, textColors));
		enhanceSecurityButton.setPadding(DensityUtils.dpToPx(44), 0, DensityUtils.dpToPx(35), 0);

		// The button is fixed at 239 by 71 dp and centred, with 20 dp above and 10 dp below.
		LinearLayout.LayoutParams ppsParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(239), DensityUtils.dpToPx(71));
		ppsParams.gravity = Gravity.CENTER_HORIZONTAL;
		ppsParams.topMargin = DensityUtils.dpToPx(20);
		ppsParams.bottomMargin = DensityUtils.dpToPx(10);
		stripLayout.addView(enhanceSecurityButton, ppsParams);

		closeButton = new ActionButton(getContext());
		LinearLayout.LayoutParams closeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 40 dp top margin separates the close button from the weighted strip above it.
        closeLayoutParams.setMargins(DensityUtils.dpToPx(10), DensityUtils.dpToPx(40), DensityUtils.dpToPx(10), DensityUtils.dpToPx(10));
		closeButton.setId(42);
		closeButton.setText(ResourceUtil.getString(R.string.close));
		contentView.addView(closeButton, closeLayoutParams);
		
		// The footer spans the full width below the close button.
		contentView.addView(new FooterView(getContext(), true), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		return contentView;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		
			case 41:
				Analytics.trackEvent("ThankYouDialog", "btn_Create_Pattern");
				// State 3 is the one whose back press ends the flow once IS_PIN_SET is true, as
				// handled in BaseFlowDialog.
				dismissWithResult(3);
				break;
				
			case 42:
				Analytics.trackEvent("ThankYouDialog", "btn_Exit");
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
