/*
 * Starts deleting the currently selected fund source. It reads that source from the session, wraps
 * its id in a delete request and hands the request to a DeleteFundSourceTask bound to the same
 * dialog.
 */
package com.elnerio.android.lib.creditcard;

import android.view.View;
import android.view.View.OnClickListener;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.request.BaseRequest;
import com.elnerio.android.lib.request.DeleteFundSourceRequest;

final class DeleteFundSourceClickListener implements OnClickListener {

	final SelectPaymentMethodDialog	dialog;

	DeleteFundSourceClickListener(SelectPaymentMethodDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		Object fundSource = PaymentSession.getInstance().getValue("SELECTED_FUND_SOURCE");
		// If nothing is selected, or the session value is not a FundSource, the tap does nothing.
		if ((fundSource == null) || !(fundSource instanceof FundSource)) {
			return;
		}
		FundSource chachedFundSource = (FundSource) fundSource;
		BaseRequest request = new DeleteFundSourceRequest(this.dialog.getContext(), chachedFundSource.getFundSourceId());
		// The request array holds exactly one element, which is what the task's runInBackground
		// reads.
		new DeleteFundSourceTask(this.dialog, this.dialog.getContext()).execute(new BaseRequest[] { request });
	}
}
