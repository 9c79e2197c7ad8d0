/*
 * Builds a scrollable payment form inside a dialog, fills it from session data and changes which
 * fields it shows according to the selected country. createContentView builds every view once and
 * keeps references in fields. populateFields then fills those fields and preselects Germany, so it
 * must run after the views exist. The update methods add views to rows or remove them from rows,
 * and CountryChoiceListener calls the same update methods when the user picks a country.
 * validateFields walks only the views that are currently attached, so whatever the update methods
 * remove is no longer required, and the birth fields seed the date picker.
 */
package com.elnerio.android.lib.creditcard;

import static android.view.ViewGroup.LayoutParams.FILL_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.drawable.ActionButton;
import com.elnerio.android.lib.drawable.DividerView;
import com.elnerio.android.lib.model.Country;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.DensityUtils;
import com.elnerio.android.lib.support.Formats;
import com.elnerio.android.lib.support.KlarnaLogos;
import com.elnerio.android.lib.support.ResourceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Dialog that collects the information required for a Klarna payment.
 */
public final class KlarnaDialog extends BaseFlowDialog {
    /**
     * Format of a birth date at the start of the personal number field.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
    /**
     * Vertical layout that holds every form row. validateFields walks its direct children and one
     * level of nested rows, so a field counts as required only while it is attached here or inside
     * a row that is attached here.
     */
    LinearLayout formContainer;
    EditText emailField;
    EditText dialingCodeField;
    EditText phoneField;
    EditText firstNameField;
    EditText lastNameField;
    EditText streetField;
    /**
     * Its children are added and removed only by updateAddressFields. It holds zero, one (number)
     * or two (number, then extension) fields, and the method reads that child count to learn what
     * is currently shown.
     */
    private LinearLayout houseNumberRow;
    EditText houseNumberField;
    private EditText houseExtensionField;
    EditText zipField;
    EditText cityField;
    EditText countryField;
    EditText personalNumberField;
    CheckBox consentCheckBox;
    private LinearLayout consentRow;
    private ImageView klarnaLogo;
    com.elnerio.android.lib.model.Klarna userData;
    private TextView payWithIntroView;
    private TextView payWithSuffixView;
    private TextView userInfoView;
    private TextView disclaimerView;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    RadioGroup genderGroup;
    private TextView genderLabel;
    /**
     * Kept as fields so that updateAddressFields can re-add the house fields with equal weight 1
     * after a previous country removed them.
     */
    private LinearLayout.LayoutParams houseNumberParams;
    private LinearLayout.LayoutParams houseExtensionParams;
    /**
     * Seed values for the date picker. populateFields sets them to today and then, if the personal
     * number starts with a date it can parse, to that date. The month is zero-based because it
     * comes from Calendar.MONTH.
     */
    int birthYear;
    int birthMonth;
    int birthDay;
    /**
     * Kept only so that showDatePicker can tell whether a picker is still visible. populateFields
     * resets it to null.
     */
    DatePickerDialog datePickerDialog;
    ActionButton nextButton;
    /**
     * Listener for the birth date picker event.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new BirthDateSetListener(this);

    /**
     * Binds the dialog to whatever activity ActivityTracker reports as current, so an instance
     * should only be created while an activity is in the foreground.
     */
    public KlarnaDialog() {
        super(ActivityTracker.getInstance().getCurrentActivity());
    }

    /**
     * Adds or removes the house number and extension fields for the country.
     */
    void updateAddressFields(Country country) {
        // The child count of houseNumberRow stands for the current state. For example, going from
        // Netherlands (2 children) to Germany removes only the extension, which leaves 1. Going
        // back to Netherlands then sees 1 and adds only the extension, so no view is ever added
        // twice.
        switch (country) {
            case Netherlands:
                // With no children yet, the number goes in first and the extension second, which
                // keeps the number on the left.
                if (houseNumberRow.getChildCount() == 0) {
                    houseNumberRow.addView(houseNumberField, houseNumberParams);
                    houseNumberRow.addView(houseExtensionField, houseExtensionParams);
                } else if (houseNumberRow.getChildCount() == 1) {
                    houseNumberRow.addView(houseExtensionField, houseExtensionParams);
                }
                break;
            // Germany needs only the house number. When the row already holds exactly that one
            // field, nothing changes.
            case Germany:
                if (houseNumberRow.getChildCount() == 0) {
                    houseNumberRow.addView(houseNumberField, houseNumberParams);
                } else if (houseNumberRow.getChildCount() == 2) {
                    houseNumberRow.removeView(houseExtensionField);
                }
                break;

            // Every other country clears the row, so neither house field is shown or checked by
            // validateFields.
            default:
                houseNumberRow.removeAllViews();
        }
    }

    /**
     * Shows the consent extra fields if and only if the selected country is
     * Germany.
     */
    final void updateConsentSection(Country country) {
        /* If the country is German ... */
        if (country == Country.Germany) {
            /* ... and the consent fields haven't been added yet ... */
            if (consentRow.getChildCount() == 0) {
                /* ... add them. */
                consentRow.addView(consentCheckBox, WRAP_CONTENT, WRAP_CONTENT);
                // The disclaimer takes the remaining width next to the wrap-sized checkbox.
                consentRow.addView(disclaimerView, FILL_PARENT, WRAP_CONTENT);
            }
        } else {
            // Detaching both views takes the checkbox out of the form. The consent check in
            // validateFields keys off the country text, not off whether the checkbox is attached.
            consentRow.removeAllViews();
        }
    }

    /**
     * Shows or hides the gender options, depending on the selected country.
     */
    final void updateGenderSection(Country country) {
        // Countries in group two get the male and female radio buttons; all other countries get an
        // empty group.
        if (country.isCountryGroupTwo()) {
            // A count of zero means the buttons are detached, so this test stops them being added
            // twice on repeated calls.
            if (genderGroup.getChildCount() == 0) {
                genderGroup.addView(maleButton, WRAP_CONTENT, WRAP_CONTENT);
                genderGroup.addView(femaleButton, WRAP_CONTENT, WRAP_CONTENT);
            }
        } else {
            genderGroup.removeAllViews();
        }
    }

    /**
     * Shows the birth date picker unless it is already showing.
     */
    void showDatePicker() {
        // Opens a new picker only when there is none yet or the last one is no longer showing, so
        // two pickers never stack.
        if (datePickerDialog == null || !datePickerDialog.isShowing()) {
            // Each picker starts at the stored birth date. The chosen date goes to
            // dateSetListener, not back into this method.
            datePickerDialog = new DatePickerDialog(getContext(), dateSetListener, birthYear, birthMonth, birthDay);
            datePickerDialog.show();
        }
    }

    /**
     * Country-group-one countries type the identifier directly with a signed numeric keyboard.
     * Other countries get TYPE_NULL, so no keyboard opens and the field is driven by the click and
     * focus listeners attached below.
     */
    final void updateIdentifierField(Country c) {
        if (c.isCountryGroupOne()) {
            personalNumberField.setHint(ResourceUtil.getString(R.string.pno));
            personalNumberField.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
            personalNumberField.setOnFocusChangeListener(new FocusChangeHandler(this));
        } else {
            personalNumberField.setHint(ResourceUtil.getString(R.string.birth_date));
            personalNumberField.setInputType(InputType.TYPE_NULL);
            personalNumberField.setOnClickListener(new PaymentFormClickListener(this));
            personalNumberField.setOnFocusChangeListener(new PaymentFormFocusListener(this));
        }
    }

    /**
     * Checks that every text field of the form is filled in, that a gender is
     * chosen where required and that the German consent is given.
     */
    void validateFields() throws Exception {
        // Only attached views are visited, so fields that the update methods removed are skipped.
        // The first empty field found ends the check.
        for (int i = 0; i < formContainer.getChildCount(); i++) {
            View child = formContainer.getChildAt(i);
            // Horizontal rows such as names, house number, city and phone are searched one level
            // deep. Views nested more deeply are not inspected.
            if (child instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) child;
                for (int j = 0; j < row.getChildCount(); j++) {
                    View rowChild = row.getChildAt(j);
                    if (rowChild instanceof EditText) {
                        EditText field = (EditText) rowChild;
                        // An empty field throws with the missing_info text followed directly by
                        // the field's hint, so the message names the first empty field in layout
                        // order.
                        if (field.length() == 0) {
                            throw new Exception(ResourceUtil.getString(R.string.missing_info) + field.getHint());
                        }
                    }
                }
            } else if (child instanceof EditText) {
                EditText field = (EditText) child;
                if (field.length() == 0) {
                    throw new Exception(ResourceUtil.getString(R.string.missing_info) + field.getHint());
                }
            }
        }
        // Gender is required when the country text equals "Germany" or "Netherlands", ignoring
        // case. A value of -1 is what RadioGroup returns when no button is checked.
        if ((countryField.getText().toString().equalsIgnoreCase("Germany")
                || countryField.getText().toString().equalsIgnoreCase("Netherlands"))
                && genderGroup.getCheckedRadioButtonId() == -1) {
            throw new Exception(ResourceUtil.getString(R.string.missing_gender));
        }
        // Consent is checked last, so a German form with an empty field reports the empty field
        // before the unchecked consent box.
        if (countryField.getText().toString().equalsIgnoreCase("Germany") && !consentCheckBox.isChecked()) {
            throw new Exception(ResourceUtil.getString(R.string.klarna_consent));
        }
    }

    @Override
    protected final String getDialogTag() {
        // Fixed tag string returned for this dialog type.
        return "KlarnaDialog";
    }

    /**
     * Fills the form from session data, so createContentView must already have built the views.
     * External values overwrite only when they are non-empty, and the country sections are always
     * reset to Germany.
     */
    public final void populateFields() {
        // Defaults the birth date to today, so the picker opens on the current date unless a
        // personal number supplies another one.
        Calendar c = Calendar.getInstance();
        birthDay = c.get(Calendar.DAY_OF_MONTH);
        birthMonth = c.get(Calendar.MONTH);
        birthYear = c.get(Calendar.YEAR);
        // Drops any earlier picker so showDatePicker builds a fresh one with the new seed date.
        datePickerDialog = null;

//Get Klarna specific data
        userData = PaymentSession.getInstance().getDeviceInfo();
        // The logo view comes from createContentView; which logo it shows depends on userData.
        KlarnaLogos.showKlarnaLogo(getContext(), klarnaLogo, userData);
//Get Flow specific data
        Map<String, String> map = PaymentSession.getInstance().getRequestParams().getAttributes();

        //Check if billing info was provided from the outside
        String firstName = map.get("firstName");
        // Billing values come from the request attributes under fixed keys, and a missing or empty
        // entry leaves the field as it was.
        if (!Formats.isEmpty(firstName)) {
            firstNameField.setText(firstName);
        }

        String lastName = map.get("lastName");
        if (!Formats.isEmpty(lastName)) {
            lastNameField.setText(lastName);
        }

        String street = map.get("billing.street");
        if (!Formats.isEmpty(street)) {
            streetField.setText(street);
        }

        String house = map.get("billing.house");
        if (!Formats.isEmpty(house)) {
            houseNumberField.setText(house);
        }

        String city = map.get("billing.city");
        if (!Formats.isEmpty(city)) {
            cityField.setText(city);
        }

        String zip = map.get("billing.zip");
        if (!Formats.isEmpty(zip)) {
            zipField.setText(zip);
        }

        String email = map.get("email");
        if (!Formats.isEmpty(email)) {
            emailField.setText(email);
        }

        String phone = map.get("phoneNumber");
        if (!Formats.isEmpty(phone)) {
            phoneField.setText(phone);
        }

        // The personal number comes from device info, not from the request attributes like the
        // other fields.
        String personalNumber = userData.getPersonalNumber();
        if (!Formats.isEmpty(personalNumber)) {
            personalNumberField.setText(personalNumber);
            try {
                // The first eight characters are read as ddMMyyyy. For example "15031985" gives
                // day 15, month index 2 (March) and year 1985. If parsing fails, the birth fields
                // keep today's date.
                Date d = dateFormat.parse(personalNumber.substring(0, 8));
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                birthDay = cal.get(Calendar.DAY_OF_MONTH);
                birthMonth = cal.get(Calendar.MONTH);
                birthYear = cal.get(Calendar.YEAR);
            } catch (ParseException ignored) {
            }
        }

        // The values 104 and 105 are the ids given to maleButton and femaleButton in
        // createContentView. Any non-empty value other than "Male" selects the female button.
        String gender = map.get("gender");
        if (!Formats.isEmpty(gender)) {
            if ("Male".equals(gender)) {
                genderGroup.check(104);
            } else {
                genderGroup.check(105);
            }
        }

        /* Preselect Germany */
        Country c2 = Country.Germany;
        // Runs the same sequence of update calls as CountryChoiceListener, so the form starts in
        // the same state as if Germany had been picked by hand.
        countryField.setText(c2.getDisplayName());
        updateGenderSection(c2);
        updateConsentSection(c2);
        updateAddressFields(c2);
        dialingCodeField.setText(c2.getPhoneCode());
        updateIdentifierField(c2);
        // Disabling the field blocks its click listener, so the country stays Germany after this
        // runs.
        countryField.setEnabled(false);
    }

    @Override
    protected final View createContentView() {
        // The whole form sits in a ScrollView so it can scroll on small screens. The return value
        // is this container.
        ScrollView container = new ScrollView(getContext());
        LinearLayout.LayoutParams params = new LayoutParams(FILL_PARENT, FILL_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        container.setLayoutParams(params);
        // Opaque light grey background in ARGB form.
        container.setBackgroundColor(0xffeeeeee);
        container.setScrollbarFadingEnabled(true);
        container.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);

        // Density-independent padding: 10 dp at the sides of the form and 5 dp as the vertical
        // margin around section headers.
        final int pad = DensityUtils.dpToPx(10);
        final int pad2 = DensityUtils.dpToPx(5);

        LinearLayout baseLayout = new LinearLayout(getContext());
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        container.addView(baseLayout, FILL_PARENT, WRAP_CONTENT);
        // The header and divider sit above the padded form, and the footer is added below it at
        // the end of this method.
        baseLayout.addView(new DialogHeaderView(getContext()));
        baseLayout.addView(new DividerView(getContext(), true));
        formContainer = new LinearLayout(getContext());
        formContainer.setPadding(pad, 0, pad, 0);
        formContainer.setOrientation(LinearLayout.VERTICAL);
        baseLayout.addView(formContainer, FILL_PARENT, WRAP_CONTENT);
        LinearLayout payWithSection = new LinearLayout(getContext());
        payWithSection.setOrientation(LinearLayout.HORIZONTAL);
        payWithSection.setGravity(Gravity.CENTER_VERTICAL);
        formContainer.addView(payWithSection, FILL_PARENT, WRAP_CONTENT);
        payWithIntroView = new TextView(getContext());
        payWithIntroView.setText(ResourceUtil.getString(R.string.pay_with_intro));
        payWithIntroView.setTextColor(0xff221f1f);
        payWithIntroView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        payWithSection.addView(payWithIntroView, WRAP_CONTENT, WRAP_CONTENT);
        klarnaLogo = new ImageView(getContext());
        /*Logo sized to 60 x 14 dp*/
        payWithSection.addView(klarnaLogo, DensityUtils.dpToPx(60), DensityUtils.dpToPx(14));
        payWithSuffixView = new TextView(getContext());
        payWithSuffixView.setText(ResourceUtil.getString(R.string.pay_with_suffix));
        payWithSuffixView.setTextColor(0xff221f1f);
        payWithSuffixView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        payWithSection.addView(payWithSuffixView, WRAP_CONTENT, WRAP_CONTENT);

        TextView productDescrView = new TextView(getContext());
        productDescrView.setText(ResourceUtil.getString(R.string.klarna_product_description));
        productDescrView.setTextColor(0xff221f1f);
        productDescrView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        productDescrView.setTypeface(Typeface.DEFAULT_BOLD);
        formContainer.addView(productDescrView, WRAP_CONTENT, WRAP_CONTENT);

        TextView legalView = new TextView(getContext());
        legalView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        String legal = ResourceUtil.getString(R.string.terms_conditions_link);
        SpannableString spannable = new SpannableString(legal);
        // The span covers the whole terms string. The movement method set next is what lets a
        // ClickableSpan-style span receive taps inside a TextView.
        spannable.setSpan(new KlarnaTermsSpan(this), 0, legal.length(), 0);
        legalView.setText(spannable);
        legalView.setMovementMethod(LinkMovementMethod.getInstance());
        formContainer.addView(legalView, WRAP_CONTENT, WRAP_CONTENT);
        userInfoView = new TextView(getContext());
        userInfoView.setText(ResourceUtil.getString(R.string.user_info));
        userInfoView.setTextColor(0xff221f1f);
        userInfoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
        params1.setMargins(0, pad2, 0, pad2);
        formContainer.addView(userInfoView, params1);
        countryField = new EditText(getContext());
        countryField.setHint(ResourceUtil.getString(R.string.country));
        countryField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // TYPE_NULL keeps the soft keyboard from opening, so the country is chosen only through
        // the click listener.
        countryField.setInputType(InputType.TYPE_NULL);
        countryField.setOnClickListener(new PaymentFormSubmitListener(this));
        formContainer.addView(countryField, FILL_PARENT, WRAP_CONTENT);
        genderGroup = new RadioGroup(getContext());
        genderGroup.setOrientation(LinearLayout.HORIZONTAL);
        // Gives the gender group a fixed id; ids 100 to 105 are set by hand in this method.
        genderGroup.setId(103);
        formContainer.addView(genderGroup, FILL_PARENT, WRAP_CONTENT);
        genderLabel = new TextView(getContext());
        genderLabel.setText(ResourceUtil.getString(R.string.gender));
        genderLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        genderLabel.setTextColor(0xff221f1f);
        genderLabel.setTypeface(Typeface.DEFAULT_BOLD);
        android.widget.RadioGroup.LayoutParams params2 = new RadioGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params2.rightMargin = DensityUtils.dpToPx(5);
        // The label is the group's first child and has a 5 dp gap before the buttons.
        genderGroup.addView(genderLabel, params2);
        maleButton = new RadioButton(getContext());
        maleButton.setText(ResourceUtil.getString(R.string.male));
        // populateFields calls check(104) to select this button.
        maleButton.setId(104);
        maleButton.setTextColor(0xff221f1f);
        maleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        genderGroup.addView(maleButton, WRAP_CONTENT, WRAP_CONTENT);
        femaleButton = new RadioButton(getContext());
        femaleButton.setText(ResourceUtil.getString(R.string.female));
        femaleButton.setId(105);
        femaleButton.setTextColor(0xff221f1f);
        femaleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        genderGroup.addView(femaleButton, WRAP_CONTENT, WRAP_CONTENT);
        /*Billing info header text*/
        TextView billingInfoView = new TextView(getContext());
        billingInfoView.setText(ResourceUtil.getString(R.string.billing_info));
        billingInfoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        billingInfoView.setTypeface(Typeface.DEFAULT_BOLD);
        billingInfoView.setTextColor(0xff221f1f);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
        params3.setMargins(0, pad2, 0, pad2);
        formContainer.addView(billingInfoView, params3);
        TextView billingInstructionsView = new TextView(getContext());
        billingInstructionsView.setText(ResourceUtil.getString(R.string.klarna_billing_inst));
        billingInstructionsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        billingInstructionsView.setTextColor(0xff221f1f);
        formContainer.addView(billingInstructionsView, FILL_PARENT, WRAP_CONTENT);
        LinearLayout namesRow = new LinearLayout(getContext());
        namesRow.setOrientation(LinearLayout.HORIZONTAL);
        formContainer.addView(namesRow, FILL_PARENT, WRAP_CONTENT);
        firstNameField = new EditText(getContext());
        firstNameField.setHint(ResourceUtil.getString(R.string.first_name));
        firstNameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        firstNameField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        // Focus moves down from the first name to id 100, which is lastNameField.
        firstNameField.setNextFocusDownId(100);
        // Weight 1 for each name field, with zero width, splits the row evenly.
        android.widget.LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0F);
        namesRow.addView(firstNameField, params4);
        lastNameField = new EditText(getContext());
        lastNameField.setHint(ResourceUtil.getString(R.string.last_name));
        lastNameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        lastNameField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        lastNameField.setId(100);
        android.widget.LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1);
        namesRow.addView(lastNameField, params5);
        streetField = new EditText(getContext());
        streetField.setHint(ResourceUtil.getString(R.string.street));
        streetField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        streetField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        formContainer.addView(streetField, FILL_PARENT, WRAP_CONTENT);
        houseNumberRow = new LinearLayout(getContext());
        houseNumberRow.setOrientation(LinearLayout.HORIZONTAL);
        formContainer.addView(houseNumberRow, FILL_PARENT, WRAP_CONTENT);
        houseNumberField = new EditText(getContext());
        houseNumberField.setHint(ResourceUtil.getString(R.string.house_number));
        houseNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        houseNumberField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        // The house fields are created and styled here but not attached. updateAddressFields
        // attaches them with these params.
        houseNumberParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                1F);
        houseExtensionField = new EditText(getContext());
        houseExtensionField.setHint(ResourceUtil.getString(R.string.house_extension));
        houseExtensionField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        houseExtensionField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        houseExtensionParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                1F);
        LinearLayout cityRow = new LinearLayout(getContext());
        cityRow.setOrientation(LinearLayout.HORIZONTAL);
        formContainer.addView(cityRow, FILL_PARENT, WRAP_CONTENT);
        cityField = new EditText(getContext());
        cityField.setHint(ResourceUtil.getString(R.string.city));
        cityField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cityField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        // Id 102 is zipField, and the zip field in turn moves on to id 101, the phone field. This
        // chains focus across the row and into the phone row.
        cityField.setNextFocusDownId(102);
        android.widget.LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1F);
        cityRow.addView(cityField, params6);
        zipField = new EditText(getContext());
        zipField.setHint(ResourceUtil.getString(R.string.zip_code));
        zipField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        zipField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        zipField.setNextFocusDownId(101);
        zipField.setId(102);
        android.widget.LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1F);
        cityRow.addView(zipField, params7);
        TextView phoneHintView = new TextView(getContext());
        phoneHintView.setText(ResourceUtil.getString(R.string.phone));
        phoneHintView.setTextColor(0xff221f1f);
        phoneHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
        params8.setMargins(0, pad2, 0, pad2);
        formContainer.addView(phoneHintView, params8);
        LinearLayout phoneRow = new LinearLayout(getContext());
        phoneRow.setOrientation(LinearLayout.HORIZONTAL);
        formContainer.addView(phoneRow, FILL_PARENT, WRAP_CONTENT);
        dialingCodeField = new EditText(getContext());
        dialingCodeField.setHint(ResourceUtil.getString(R.string.country));
        dialingCodeField.setTextColor(0xff221f1f);
        dialingCodeField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        dialingCodeField.setInputType(InputType.TYPE_CLASS_PHONE);
        dialingCodeField.setNextFocusDownId(101);
        // Weights 2 and 4 give the dialing code one third of the phone row and the number two
        // thirds.
        LinearLayout.LayoutParams params9 = new LayoutParams(0, WRAP_CONTENT, 2F);
        phoneRow.addView(dialingCodeField, params9);
        phoneField = new EditText(getContext());
        phoneField.setHint(ResourceUtil.getString(R.string.phone));
        phoneField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneField.setId(101);
        android.widget.LinearLayout.LayoutParams params10 = new LayoutParams(0, WRAP_CONTENT, 4F);
        phoneRow.addView(phoneField, params10);
        emailField = new EditText(getContext());
        emailField.setHint(ResourceUtil.getString(R.string.email));
        emailField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        formContainer.addView(emailField, FILL_PARENT, WRAP_CONTENT);
        personalNumberField = new EditText(getContext());
        personalNumberField.setHint(ResourceUtil.getString(R.string.pno));
        personalNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Caps input at 13 characters. The input type is left to updateIdentifierField, which sets
        // it per country.
        InputFilter filters[] = new InputFilter[]{new InputFilter.LengthFilter(13)};
        personalNumberField.setFilters(filters);
        formContainer.addView(personalNumberField, FILL_PARENT, WRAP_CONTENT);
        // Empty until updateConsentSection adds the checkbox and disclaimer for Germany.
        consentRow = new LinearLayout(getContext());
        consentRow.setOrientation(LinearLayout.HORIZONTAL);
        consentRow.setGravity(Gravity.CENTER_VERTICAL);
        formContainer.addView(consentRow, FILL_PARENT, WRAP_CONTENT);
        // The checkbox and disclaimer are built here but attached only by updateConsentSection.
        consentCheckBox = new CheckBox(getContext());
        disclaimerView = new TextView(getContext());
        SpannableString disclaimer = new SpannableString(ResourceUtil.getString(R.string.klarna_de_disclaimer));
        // The span covers characters 183 to 195 of the disclaimer resource, so that text must be
        // at least 195 characters long or setSpan throws an IndexOutOfBoundsException.
        disclaimer.setSpan(new KlarnaConsentSpan(KlarnaDialog.this), 183, 195, 0);
        disclaimerView.setMovementMethod(LinkMovementMethod.getInstance());
        disclaimerView.setText(disclaimer);
        disclaimerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        disclaimerView.setTextColor(0xff221f1f);
        nextButton = new ActionButton(getContext());
        nextButton.setText(ResourceUtil.getString(R.string.next_button));
        // Taps on the next button go to FundSourceSubmitListener, which receives this dialog.
        nextButton.setOnClickListener(new FundSourceSubmitListener(this));
        LinearLayout.LayoutParams nextButtonParams = new LayoutParams(FILL_PARENT, WRAP_CONTENT);
        nextButtonParams.setMargins(0, pad2, 0, pad2);
        formContainer.addView(nextButton, nextButtonParams);
        // The footer belongs to baseLayout rather than formContainer, so it lies outside the side
        // padding.
        baseLayout.addView(new FooterView(getContext(), true),
                new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT));
        return container;
    }

    public final void showCountryPicker() {
        // The listener turns a tapped index into Country.values()[index], so these arrays must
        // list countries in the enum's order.
        CharSequence names[] = Country.getDisplayNames();
        CharSequence phoneCodes[] = Country.getPhoneCodes();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(ResourceUtil.getString(R.string.select_country));
        // A checked item of -1 means no entry is preselected. The listener updates the form and
        // then dismisses the list.
        builder.setSingleChoiceItems(names, -1, new CountryChoiceListener(this, names, phoneCodes));
        AlertDialog alert = builder.create();
        alert.show();
    }

}
