package com.ixrerex.netswipe.sdk.card;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * The expiry date field with its label. The field takes no typing: a tap opens a date picker,
 * whose month and year are written as MM/YYYY, e.g. 07/2027.
 */
public class ExpiryField extends LinearLayout implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
	private final Activity activity;
	private final EditText textField;

	public ExpiryField(Activity a, EditText textField, TextView label) {
		super(a);
		this.activity = a;
		this.textField = textField;
		setOrientation(VERTICAL);
		addView(label);
		addView(textField, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		textField.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Calendar now = Calendar.getInstance();
		new DatePickerDialog(activity, this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1).show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		textField.setText(String.format("%02d/%04d", monthOfYear + 1, year));
	}
}
