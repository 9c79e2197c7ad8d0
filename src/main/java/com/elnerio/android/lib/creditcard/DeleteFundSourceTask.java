/*
 * Runs the delete request off the UI thread and, on success, brings the session item list and the
 * radio group back in step. Radio button ids equal list indices. Removing one entry therefore
 * means removing the item at selectedIndex and shifting the ids of later buttons down by one. On
 * error it only shows the exception's message.
 */
package com.elnerio.android.lib.creditcard;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.request.BaseRequest;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.AsyncCall;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.ResourceUtil;

final class DeleteFundSourceTask extends AsyncCall {

	final SelectPaymentMethodDialog	dialog;

	protected DeleteFundSourceTask(SelectPaymentMethodDialog dialog, Context context) {
		super(context, ResourceUtil.getString(R.string.connecting));
		this.dialog = dialog;
	}

	@Override
	protected final Object runInBackground(Object[] params) throws CheckoutException {
		// Only the first param is read, and it must be a BaseRequest.
		BaseRequest request = (BaseRequest) params[0];
		return request.execute();
	}

	@Override
	protected final void onError() {
		String message = this.exception.getMessage();
		ActivityTracker.getInstance().showError(message);
	}

	@Override
	protected final void onSuccess(Object result) {
		PaymentSession.getInstance().getItems().remove(this.dialog.selectedIndex);
		int count = this.dialog.fundSourceGroup.getChildCount();
		// This branch covers the selected button being the last child, e.g. count 3 and
		// selectedIndex 2, so no later ids need shifting.
		if (count == (this.dialog.selectedIndex + 1)) {
			this.dialog.fundSourceGroup.removeViewAt(this.dialog.selectedIndex);
			this.dialog.deleteButton.setEnabled(false);
		} else {
			// shift the ids of the following buttons so they keep matching their list index
			for (int i = this.dialog.selectedIndex + 1; i < count; i++) {
				// Example: with count 4 and selectedIndex 1, children 2 and 3 get ids 1 and 2
				// before child 1 is removed.
				this.dialog.fundSourceGroup.getChildAt(i).setId(i - 1);
				this.dialog.fundSourceGroup.getChildAt(i).setEnabled(true);
			}
			this.dialog.fundSourceGroup.removeViewAt(this.dialog.selectedIndex);
			this.dialog.fundSourceGroup.setEnabled(true);
			// Nothing is checked after the removal, so the index is cleared and delete is disabled
			// until another button is checked.
			this.dialog.selectedIndex = -1;
			this.dialog.deleteButton.setEnabled(false);
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
}
