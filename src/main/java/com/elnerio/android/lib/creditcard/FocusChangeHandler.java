package com.elnerio.android.lib.creditcard;

import android.view.View;

/**
 * Focus listener that keeps its KlarnaDialog reference but ignores every focus change.
 */
final class FocusChangeHandler implements View.OnFocusChangeListener {

	final KlarnaDialog	dialog;

	/**
	 * CTOR
	 * 
	 * @param dialog
	 *            parent dialog
	 */
	FocusChangeHandler(KlarnaDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Focus changes need no handling.
	}
}
