package com.ixrerex.netswipe.sdk.card;

import android.app.Activity;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text field with its label above it. In a row it takes the width left over.
 */
public class CardNumberField extends LinearLayout {
	private final EditText mTextField;

	public CardNumberField(Activity a, EditText textField, TextView label) {
		super(a);
		this.mTextField = textField;
		setOrientation(VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		addView(label);
		addView(textField, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public EditText getmTextField() {
		return mTextField;
	}
}
