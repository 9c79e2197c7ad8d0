package com.elnerio.android.lib.creditcard;

import android.content.DialogInterface;

import com.elnerio.android.lib.model.Country;

/**
 * Special listener that handles the event of choosing a country. The callback
 * updates the form fields for the chosen country.
 */
final class CountryChoiceListener implements DialogInterface.OnClickListener {
    /**
     * List of country names.
     */
    final CharSequence countryNames[];
    /**
     * List of country dialing codes.
     */
    final CharSequence countryCodes[];
    /**
     * The current user interface to be notified of the event.
     */
    final KlarnaDialog dialog;

    /**
     * The name and code arrays must line up index for index with Country.values().
     */
    CountryChoiceListener(KlarnaDialog ui, CharSequence countryNames[],
                          CharSequence countryCodes[]) {
        this.dialog = ui;
        this.countryNames = countryNames;
        this.countryCodes = countryCodes;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final CharSequence name = countryNames[which];
        // The tapped position is mapped straight onto the enum order.
        final Country country = Country.values()[which];
        KlarnaDialog ui = this.dialog;
        ui.countryField.setText(name);
        ui.updateGenderSection(country);
        ui.dialingCodeField.setText(countryCodes[which]);
        ui.updateAddressFields(country);
        ui.updateIdentifierField(country);
        ui.updateConsentSection(country);
        // updateIdentifierField runs before this line, so the focus listener that fires is the one
        // for the new country.
        ui.personalNumberField.requestFocus();
        // A single-choice list does not close on its own after a tap.
        dialog.dismiss();
    }

}
