package com.elnerio.android.lib.creditcard;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Handles user's date of birth input through date picker.
 */
final class BirthDateSetListener implements DatePickerDialog.OnDateSetListener {
    final KlarnaDialog dialog;

    BirthDateSetListener(KlarnaDialog klarnadialog) {
        super();
        dialog = klarnadialog;
    }

    /**
     * The month is zero-based as in Calendar, so March arrives as 2.
     */
    @Override
    public final void onDateSet(DatePicker datepicker, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // The month stays zero-based here and in birthMonth below, so no offset is applied
        // anywhere.
        calendar.set(year, month, dayOfMonth);
        dialog.birthDay = dayOfMonth;
        dialog.birthMonth = month;
        dialog.birthYear = year;
        dialog.personalNumberField.setText(KlarnaDialog.dateFormat.format(calendar.getTime()));
        // Moves focus off the field once a date has been filled in.
        dialog.nextButton.requestFocus();
    }
}
