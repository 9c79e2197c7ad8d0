package com.ixrerex.netswipe.sdk.card;

import android.content.Context;

import java.util.HashMap;

/**
 * The scanner's texts, kept in code. A key without text gives the key itself.
 */
public class Strings {
	private static final HashMap<String, String> texts = new HashMap<String, String>();

	static {
		texts.put("error_message_unknown", "The card could not be read. Please try again.");
		texts.put("error_message_unsupported_card", "This card type is not accepted here.");
		texts.put("no_camera", "No other camera could be opened.");
		texts.put("scan_card_title", "Scan card");
		texts.put("enter_card_details_title", "Card details");
		texts.put("align_card_to_frame", "Hold your card inside the frame");
		texts.put("scan_hint", "Hold the card still");
		texts.put("scan_hint_keyin", "Tap here to key in the card number");
		texts.put("credit_card_label", "Card number");
		texts.put("credit_card_progress_text", "Checking card number…");
		texts.put("credit_card_progress_text_no_input", "Reading card number…");
		texts.put("enter_card_details_expires", "Expires");
		texts.put("enter_card_details_expires_hint", "MM/YYYY");
		texts.put("enter_card_details_cvv", "CVV");
		texts.put("enter_card_details_finish", "Finish");
		texts.put("enter_card_details_finishing", "Finishing…");
		texts.put("enter_card_details_rescan", "Scan again");
		texts.put("enter_card_details_keyin", "Key in");
		texts.put("enter_card_details_tryagain", "Try again");
	}

	public static String getString(Context context, String key) {
		String text = texts.get(key);
		return text != null ? text : key;
	}
}
