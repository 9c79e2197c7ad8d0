/*
 * Collects a buyer's name, contact details and billing address, checks them when the continue
 * button is pressed and, once every required field is filled, hands them with the price to an
 * external checkout activity started for a result. onCreate builds the quantity and country
 * spinners, prefills name and email from the application object and wires up the button. The two
 * spinner listeners write quantity and country into this activity's fields, which the click
 * handler and shipToUSA then read. A successful payment result closes the screen, and a cancelled
 * one shows the returned error message. Analytics sessions are opened in onStart and closed in
 * onStop.
 */
package com.ralnonex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonex.Server.ServerUpdaterUtil;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;
import com.elnerio.android.lib.CheckoutActivity;

public class BillingInfoActivity extends Activity {

	private static final String TAG = BillingInfoActivity.class.getSimpleName();

	/** Billing info Zooz activity id */
	private static final int ZooZ_Activity_ID = 1;

	/** The price of the product */
	public static final float PRICE = 19.99f;
	
	// members
	
	RalnonexApplication app;
	
	private EditText firstNameEdit;
	private EditText lastNameEdit;
	private EditText emailEdit;
	private EditText contactNumberEdit;
	private EditText streetEdit;
	private EditText cityEdit;
	private EditText stateEdit;
	private EditText zipCodeEdit;
	private View finishBtn;
	private TextView stateTextView;

	private TextView totalPrice;

	/**
	 * Every text field starts as an empty string, not null, so the trim() checks in onCreate and
	 * the setText calls that follow work on a fresh instance.
	 */
	private String firstName = "";
	private String lastName = "";
	private String email = "";
	private String contactNumber = "";
	private String street = "";
	private String city = "";
	private String state = "";
	/**
	 * Written only by the country spinner listener, so it stays empty until the spinner reports a
	 * selection.
	 */
	private String country = "";
	private String zipCode = "";
	
	/**
	 * Kept in step with the quantity spinner as its position plus one, and multiplied by PRICE to
	 * get the amount charged.
	 */
	private int quantity = 1;

	ArrayAdapter<CharSequence> countryAdapter;
	
	/**
	 * Returns true only when country, trimmed and lower-cased, equals one of the seven listed
	 * spellings. For example " United States " and "USA" match, while "Canada", an empty string or
	 * null give false. Both the state requirement at checkout and the star on the state label
	 * depend on this result.
	 */
	private boolean shipToUSA() {
		if (country != null && country.trim().length() != 0) {
			String lcaseCountry = country.toLowerCase().trim();
			if (lcaseCountry.equals("usa") || lcaseCountry.equals("united states") || lcaseCountry.equals("america") ||
				lcaseCountry.equals("the united states") || lcaseCountry.equals("us") || lcaseCountry.equals("united states of america") ||
				lcaseCountry.equals("the united states of america"))
				return true;
		}
		return false;
	}
	
	/**
	 * Pressing the check out button
	 */
	private View.OnClickListener checkOutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// hide the keyboard if displayed
			try {
				// getCurrentFocus() can be null when no view has focus. The resulting exception,
				// like any other thrown here, is swallowed so the click still goes on to
				// validation.
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			catch (Exception e) {				
			}
			
			// Every edit is copied into the fields first, because shipToUSA and the intent extras
			// below read these fields, not the views.
			firstName = firstNameEdit.getText().toString();
			lastName = lastNameEdit.getText().toString();
			email = emailEdit.getText().toString();
			contactNumber = contactNumberEdit.getText().toString();
			street = streetEdit.getText().toString();
			city = cityEdit.getText().toString();
			state = stateEdit.getText().toString();
			zipCode = zipCodeEdit.getText().toString();
			
			// fail and failStr count and name every empty field, optional ones included, only for
			// the analytics event at the end. Whether checkout goes ahead is decided by
			// fieldsFillingValid, valid and zipCodeValid alone.
			int fail = 0;
			String failStr = "";

			boolean valid = true;
			int invalidType = 0;
			String invalidStr = "";
			
			boolean fieldsFillingValid = true;
			boolean zipCodeValid = true;
			
			// the phone number is optional, it is only reported
			if (contactNumber == null || contactNumber.trim().length() == 0) {
				fail++;
				failStr += "[phone_number]";
			}

			// the state is only required when shipping to the USA
			if (state == null || state.trim().length() == 0) {
				fail++;
				failStr += "[state]";
				// A blank state blocks checkout only when shipToUSA is true. For example, country
				// "USA" with an empty state stops the checkout, while "France" with an empty state
				// lets it through.
				if (shipToUSA()) {
					fieldsFillingValid = false;
				}
			}
			
			if (firstName == null || firstName.trim().length() == 0) {
				fail++;
				failStr += "[first_name]";
				fieldsFillingValid = false;
			}
			
			if (lastName == null || lastName.trim().length() == 0) {
				fail++;
				failStr += "[last_name]";
				fieldsFillingValid = false;
			}
			
			if (email == null || email.trim().length() == 0) {
				fail++;
				failStr += "[email]";
				fieldsFillingValid = false;
			}
			else {
				// Only a non-empty email has its format checked. A bad one gets its own toast at
				// once and the field is cleared, so the user has to retype it.
				if (!ServerUpdaterUtil.isMailValid(email)) {
					invalidType++;
					invalidStr += "[email_invalid]";
					Toast.makeText(BillingInfoActivity.this, "Email is invalid.", Toast.LENGTH_LONG).show();
					emailEdit.setText("");
					valid = false;
				}
			}
			
			if (street == null || street.trim().length() == 0) {
				fail++;
				failStr += "[street]";
				fieldsFillingValid = false;
			}
			
			if (city == null || city.trim().length() == 0) {
				fail++;
				failStr += "[city]";
				fieldsFillingValid = false;
			}
			
			if (country == null || country.trim().length() == 0) {
				fail++;
				failStr += "[country]";
				fieldsFillingValid = false;
			}
			
			// Here the raw edit text length is tested without trim, so unlike the other fields a
			// zip code made only of spaces counts as filled.
			if (zipCode == null || zipCodeEdit.getText().toString().length() == 0) {
				fail++;
				failStr += "[zip_code]";
				fieldsFillingValid = false;
			}

			// Only one summary toast is shown, in this priority: missing required fields, then an
			// invalid email, then the zip code. The checkout starts only when none of them
			// applies.
			if (!fieldsFillingValid)
				Toast.makeText(BillingInfoActivity.this, getResources().getString(R.string.pls_fill_all_fields), Toast.LENGTH_LONG).show();
			else if (!valid)
				Toast.makeText(BillingInfoActivity.this, getResources().getString(R.string.email_invalid), Toast.LENGTH_LONG).show();
			else if (!zipCodeValid)
				Toast.makeText(BillingInfoActivity.this, "Zip code is not valid.", Toast.LENGTH_LONG).show();
			else {			
	        	Intent i = new Intent(BillingInfoActivity.this, CheckoutActivity.class);
	        	
				i.putExtra("com.elnerio.android.lib.ZOOZ_APP_KEY", "YOUR_ZOOZ_APP_KEY"); // buy now key
				// The float product is printed to a string and parsed back, so the double holds
				// the float's short decimal form. 19.99f widened directly to a double is about
				// 19.98999977, while going through the string it becomes 19.99.
				i.putExtra("com.elnerio.android.lib.ZOOZ_AMOUNT", Double.parseDouble(PRICE * (float) quantity + "")); // the total shown
				i.putExtra("com.elnerio.android.lib.ZOOZ_CURRENCY_CODE", "USD");
				i.putExtra("com.elnerio.android.lib.ZOOZ_IS_SANDBOX", false);				
				i.putExtra("com.elnerio.android.lib.ZOOZ_USER_FIRST_NAME", firstName);
				i.putExtra("com.elnerio.android.lib.ZOOZ_USER_LAST_NAME", lastName);
				i.putExtra("com.elnerio.android.lib.ZOOZ_USER_EMAIL", email);
				i.putExtra("com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_STREET", street);
				i.putExtra("com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_CITY", city);
				// State and phone are added only when they are not blank. The other fields are
				// always sent, and all of them were checked as non-empty above.
				if (state.trim().length() > 0) {
					i.putExtra("com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_STATE", state);
				}
				i.putExtra("com.elnerio.android.ZOOZ_ADDRESS_BILLING_COUNTRY", country);
				i.putExtra("com.elnerio.android.ZOOZ_ADDRESS_BILLING_ZIP_CODE", zipCode );
				if (contactNumber.trim().length() > 0) {
					i.putExtra("com.elnerio.android.lib.ZOOZ_USER_PHONE_NUMBER", contactNumber);
				}
				Log.i(TAG, "start zooz activity");
	        	// The result comes back to onActivityResult under ZooZ_Activity_ID.
	        	startActivityForResult(i, ZooZ_Activity_ID);
			}
			
			// Logged on every press, whether or not the checkout was started.
			RalnonexFlurry.logBuyNowButtonPressedEvent(fail, failStr, invalidType, invalidStr);
		}
	};

	/**
	 * Used only as a selection listener and never started as an activity. As an inner class it
	 * writes the outer quantity and updates the total label. Position 0 gives quantity 1 and a
	 * total of PRICE followed by " USD"; position 1 gives twice that.
	 */
	public class SpinnerActivity extends Activity implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			quantity = position + 1;
			totalPrice.setText(PRICE * (float)quantity  + " USD");
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
	
	/**
	 * Stores the selected country string from countryAdapter. Then, through shipToUSA, it either
	 * stars the state label and clears the hint for the USA, or removes the star and shows the
	 * optional hint for any other country.
	 */
	public class SpinnerActivityCountry extends Activity implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			country = (String) countryAdapter.getItem(position);
			if (shipToUSA()) {
				stateTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.billing_star, 0);
				stateEdit.setHint("");
			}
			else {
				stateTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				stateEdit.setHint(BillingInfoActivity.this.getResources().getString(R.string.optional)); // this listener is an Activity never started: it has no resources
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.i(TAG, "on activity result");
		// Only the checkout's request code is handled; any other code passes through the switch
		// with no effect.
		switch (requestCode) {
			case ZooZ_Activity_ID:
				switch (resultCode) {
					case Activity.RESULT_OK: //The payment succeeded. 
						Log.i(TAG, "Succefuly paid. Your transaction id is: " + 
									  intent.getStringExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_ID") + "\n" +
									  "Display ID: " + intent.getStringExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_DISPLAY_ID"));
				
						// The billing screen is closed only on success. A cancelled or failed
						// payment keeps it open with the entered data for another try.
						finish();
						break;
						
					case Activity.RESULT_CANCELED: //The payment failed
						// A cancelled result may arrive without data, so the error code and
						// message are read only when an intent is present. The returned message is
						// both logged and shown as a toast.
						if (intent != null) {
							Log.e(TAG, "Error, cannot complete payment with ZooZ. Error code: " + intent.getIntExtra("com.tactus.android.lib.ZOOZ_ERROR_CODE", 0) + "; " +
								  		   "Error Message: " + intent.getStringExtra("com.tactus.android.lib.ZOOZ_ERROR_MSG"));
							Toast.makeText(this, intent.getStringExtra("com.tactus.android.lib.ZOOZ_ERROR_MSG"), Toast.LENGTH_LONG).show();
						}
				
						break;
					default:
						break;
				}
				break;
		}
	}
	
	/**
	 * Initializes the spinners and text fields and sets the check out button listener
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.billing_info_layout);

	     app = (RalnonexApplication) getApplication();
	     
	     Spinner spinner = (Spinner) findViewById(R.id.quantity_spinner);
	     // The quantity items come from a string array. Their text is never read; only the
	     // selected position is used.
	     ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.quantity_array, android.R.layout.simple_spinner_item);
	     adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     spinner.setAdapter(adapter);
	     spinner.setOnItemSelectedListener(new SpinnerActivity());
	     
	     Spinner spinnerCountry = (Spinner) findViewById(R.id.billing_country);
	     countryAdapter = ArrayAdapter.createFromResource(this, R.array.country_array, android.R.layout.simple_spinner_item);
	     countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     spinnerCountry.setAdapter(countryAdapter);
	     spinnerCountry.setOnItemSelectedListener(new SpinnerActivityCountry());
		 // This preselects the USA entry, but country itself is written only when the spinner
		 // reports the selection to its listener.
		 spinnerCountry.setSelection(countryAdapter.getPosition("USA"));
	     
	    firstNameEdit = (EditText) findViewById(R.id.billing_first_name);
	    lastNameEdit = (EditText) findViewById(R.id.billing_last_name);
	    emailEdit = (EditText) findViewById(R.id.billing_email);
	    contactNumberEdit = (EditText) findViewById(R.id.billing_contact_number);
	    streetEdit = (EditText) findViewById(R.id.billing_street);
	    cityEdit = (EditText) findViewById( R.id.billing_city);
	    stateEdit = (EditText) findViewById(R.id.billing_state);
	    zipCodeEdit = (EditText) findViewById( R.id.billing_zip_code);
	    finishBtn = findViewById( R.id.btn_continue);
	    stateTextView = (TextView) findViewById(R.id.billing_state_text_view);
	    totalPrice = (TextView) findViewById(R.id.total_amount);        
	    
	    // On a fresh instance these fields are still empty, so name and email come from the
	    // application object, with a null value turned into an empty string.
	    if (firstName.trim().length() == 0) {
	    	firstName = (app.getUserFirstName() == null) ? "" : app.getUserFirstName();
	    }
	    firstNameEdit.setText(firstName);
	    
	    if (lastName.trim().length() == 0) {
	    	lastName = (app.getUserLastName() == null) ? "" : app.getUserLastName();
	    }
	    lastNameEdit.setText(lastName);
	    
	    if (email.trim().length() == 0) {
	    	email = (app.getUserEmail() == null) ? "" : app.getUserEmail();
	    }
	    emailEdit.setText(email);
	    
	    contactNumberEdit.setText(contactNumber);
	    streetEdit.setText(street);
	    cityEdit.setText(city);
	    stateEdit.setText(state);
	    zipCodeEdit.setText(zipCode);
	        
		// The label starts at the unit price. The quantity listener later replaces it with PRICE
		// times quantity plus " USD".
		totalPrice.setText(PRICE + "");
	    finishBtn.setOnClickListener(checkOutListener);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Each onStart opens an analytics session that the matching onStop closes.
		RalnonexFlurry.onStartSession(this);
		RalnonexFlurry.logEvent("billing_info_activity_entered");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		RalnonexFlurry.onEndSession(this);
	}
}
