/*
 * Collects a phone number and e-mail address for a Qiwi payment. createContentView builds a
 * header, divider, an intro line with the Qiwi logo, instructions, the two fields, a next button
 * and a footer. The fields are package-private so QiwiClickListener can read them when the button
 * is pressed. The constructor refills the fields from the phoneNumber and email request
 * attributes, which QiwiClickListener writes, so a returning user sees the earlier entries.
 */
package com.elnerio.android.lib.creditcard;

import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.DensityUtils;
import com.elnerio.android.lib.support.Formats;
import com.elnerio.android.lib.support.PhoneKeyListener;
import com.elnerio.android.lib.support.ResourceUtil;
import com.elnerio.android.lib.drawable.ActionButton;
import com.elnerio.android.lib.drawable.DividerView;

public final class QiwiDialog extends BaseFlowDialog {

	/**
	 * Assigned in createContentView and read by QiwiClickListener along with emailField.
	 */
	EditText phoneField;
	EditText emailField;

	public QiwiDialog() {
		super(ActivityTracker.getInstance().getCurrentActivity());
		// Precondition: phoneField and emailField must exist here because they are written when
		// the attributes are non-empty. Missing attributes leave the fields showing their hints.
		String toPhoneNumber = (String) PaymentSession.getInstance().getRequestParams().getAttributes().get("phoneNumber");
		String email = (String) PaymentSession.getInstance().getRequestParams().getAttributes().get("email");
		if (!Formats.isEmpty(toPhoneNumber))
			this.phoneField.setText(toPhoneNumber);
		if (!Formats.isEmpty(email))
			this.emailField.setText(email);
	}

	@Override
	protected final String getDialogTag() {
		return "QiwiDialog";
	}
	
	@Override
	protected final View createContentView() {
		// Main layout
		LinearLayout vMain = new LinearLayout(getContext());
		LayoutParams params1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params1.gravity = Gravity.CENTER;
		vMain.setLayoutParams(params1);
		vMain.setOrientation(LinearLayout.VERTICAL);
		vMain.setGravity(Gravity.CENTER_HORIZONTAL);
		vMain.setBackgroundColor(0xffeeeeee);
		
		DialogHeaderView headerView = new DialogHeaderView(getContext());
		vMain.addView(headerView);
		
		DividerView dividerView = new DividerView(getContext(), true);
		vMain.addView(dividerView);
		
		// Content view
		LinearLayout vContent = new LinearLayout(getContext());
		vContent.setOrientation(LinearLayout.VERTICAL);
		int padding = DensityUtils.dpToPx(10);
		// 10 dp on the top and sides and none at the bottom, so the footer inside this column
		// reaches the bottom edge.
		vContent.setPadding(padding, padding, padding, 0);
		vMain.addView(vContent, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		LinearLayout hContent = new LinearLayout(getContext());
		hContent.setOrientation(LinearLayout.HORIZONTAL);
		hContent.setGravity(Gravity.CENTER_VERTICAL);
		vContent.addView(hContent, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		TextView titleView = new TextView(getContext());
		titleView.setText(ResourceUtil.getString(R.string.pay_with_intro));
		titleView.setTextColor(0xff221f1f);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		hContent.addView(titleView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		ImageView logoView = new ImageView(getContext());
		logoView.setImageBitmap(ResourceUtil.getDrawable(R.drawable.qiwi_logo_s));
		hContent.addView(logoView, DensityUtils.dpToPx(60), DensityUtils.dpToPx(30));
		
		TextView tv = new TextView(getContext());
		tv.setText(ResourceUtil.getString(R.string.qiwi_instructions));
		tv.setTextColor(0xff221f1f);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, DensityUtils.dpToPx(5), 0, DensityUtils.dpToPx(5));
		vContent.addView(tv, params);
		
		phoneField = new EditText(getContext());
		phoneField.setHint(ResourceUtil.getString(R.string.cellphone_number));
		phoneField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		InputFilter[] filterArray = new InputFilter[1];
		// Caps input at 20 characters; the number's format is checked later by PhoneValidator in
		// QiwiClickListener.
		filterArray[0] = new InputFilter.LengthFilter(20);
		phoneField.setFilters(filterArray);
		phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
		// PhoneKeyListener, not only the phone input type, decides which key presses reach the
		// field.
		phoneField.setKeyListener(new PhoneKeyListener());
		vContent.addView(phoneField, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		emailField = new EditText(getContext());
		emailField.setHint(ResourceUtil.getString(R.string.email));
		emailField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = DensityUtils.dpToPx(8);
		vContent.addView(emailField, params);
		
		ActionButton nextButton = new ActionButton(getContext());
		nextButton.setText(ResourceUtil.getString(R.string.next_button));
		params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		int margin = DensityUtils.dpToPx(3);
		// The 50 dp top margin separates the button from the fields above.
		params.setMargins(margin, DensityUtils.dpToPx(50), margin, margin);
		
		// QiwiClickListener validates the input, stores it in the session and closes this dialog.
		nextButton.setOnClickListener(new QiwiClickListener(this));
		vContent.addView(nextButton, params);
		
		FooterView footerView = new FooterView(getContext(), false);
	    // Unlike PayDialog, the footer goes inside the padded content column and is built with
	    // false.
	    vContent.addView(footerView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		return vMain;
	}

}
