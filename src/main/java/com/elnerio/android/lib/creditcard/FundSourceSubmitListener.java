/*
 * Submits the KlarnaDialog form. Fields are validated first, then copied into the UserAttributes
 * kept by PaymentSession. The dialog's userData is stored as the selected fund source, and the
 * dialog closes with result 1. A validation failure shows its message and leaves the session and
 * the dialog as they were, because nothing is stored before validation passes.
 */
package com.elnerio.android.lib.creditcard;

import android.view.View;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.UserAttributes;
import com.elnerio.android.lib.support.ActivityTracker;

final class FundSourceSubmitListener implements View.OnClickListener {
    final KlarnaDialog dialog;

    FundSourceSubmitListener(KlarnaDialog klarnadialog) {
        super();
        dialog = klarnadialog;
    }

    @Override
    public final void onClick(View view) {
        UserAttributes userattributes;

        // validateFields reports a bad field by throwing. The exception message is shown and the
        // click ends before anything is stored.
        try {
            dialog.validateFields();
        } catch (Exception exception) {
            ActivityTracker.getInstance().showError(exception.getMessage());
            return;
        }
        PaymentSession.getInstance().putValue("SELECTED_FUND_SOURCE", dialog.userData);
        userattributes = PaymentSession.getInstance().getRequestParams();

        // Without stored request params, a fresh UserAttributes is built from the dialog context
        // and filled below.
        if (userattributes == null)
            userattributes = new UserAttributes(dialog.getContext());
        userattributes.setAttribute("firstName", dialog.firstNameField.getText().toString());

        userattributes.setAttribute("lastName", dialog.lastNameField.getText().toString());

        String gender;
        // Only the radio buttons with ids 104 and 105 map to a gender. Any other selection,
        // including none (-1), sets no gender attribute, so a gender already in the attributes
        // stays.
        switch (dialog.genderGroup.getCheckedRadioButtonId()) {
            case 104:
                gender = "Male";
                break;

            case 105:
                gender = "Female";
                break;

            default:
                gender = null;
                break;
        }

        if (gender != null)
            userattributes.setAttribute("gender", gender);

        KlarnaDialog klarnadialog = dialog;
        // The personal number field holds the birth date text written by the date picker, and it
        // goes into userData rather than into the attributes.
        klarnadialog.userData.setPersonalNumber(klarnadialog.personalNumberField.getText().toString());

        userattributes.setAttribute("billing.country", dialog.countryField.getText().toString());
        userattributes.setAttribute("billing.city", dialog.cityField.getText().toString());
        userattributes.setAttribute("billing.street", dialog.streetField.getText().toString());
        userattributes.setAttribute("billing.house", dialog.houseNumberField.getText().toString());
        // The zip is written under three keys, and the shipping address below mirrors the billing
        // fields.
        userattributes.setAttribute("addressZip", dialog.zipField.getText().toString());
        userattributes.setAttribute("billing.zip", dialog.zipField.getText().toString());
        userattributes.setAttribute("countryCode", dialog.dialingCodeField.getText().toString());
        userattributes.setAttribute("phoneNumber", dialog.phoneField.getText().toString());
        userattributes.setAttribute("email", dialog.emailField.getText().toString());
        userattributes.setAttribute("shipping.country", dialog.countryField.getText().toString());
        userattributes.setAttribute("shipping.city", dialog.cityField.getText().toString());
        userattributes.setAttribute("shipping.street", dialog.streetField.getText().toString());

        // billing.house is set even when empty, while shipping.house is set only for a non-empty
        // house number.
        if (dialog.houseNumberField.getText().length() > 0)
            userattributes.setAttribute("shipping.house", dialog.houseNumberField.getText().toString());
        userattributes.setAttribute("shipping.zip", dialog.zipField.getText().toString());

        // userData is stored again here, after its personal number was set above.
        PaymentSession.getInstance().putValue("SELECTED_FUND_SOURCE", dialog.userData);
        dialog.dismissWithResult(1);
    }
}
