/*
 * PayPal setup task started from the payment-type list. It locks the list while it runs. On error
 * or cancel it unlocks the list and clears the tapped choice so the user can pick again.
 */
package com.elnerio.android.lib.creditcard;

import android.content.Context;
import android.util.Log;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.PayPalTask;
import com.elnerio.android.lib.support.ResourceUtil;

final class PayPalInitTask
  extends PayPalTask
{
  final SelectPaymentTypeDialog dialog;

  protected PayPalInitTask(SelectPaymentTypeDialog dialog, Context context)
  {
    super(context);
    this.dialog = dialog;
  }

  @Override
  protected final void onError()
  {
    // Errors go through onPrepareHook, so they get the same log, list reset and error message.
    onPrepareHook();
  }

  @Override
  protected final void onPrepareHook()
  {
    // Logged under the payment-type dialog's tag; this path reads this.exception, so it expects
    // that field to be set.
    Log.e(SelectPaymentTypeDialog.TAG, this.exception.getMessage());
    this.dialog.paymentTypeList.clearChoices();
    this.dialog.paymentTypeList.setEnabled(true);
    ActivityTracker.getInstance().showError(ResourceUtil.getString(R.string.paypal_init_error));
  }

  @Override
  protected final void onCancelled() {
    this.dialog.paymentTypeList.clearChoices();
    this.dialog.paymentTypeList.setEnabled(true);
    super.onCancelled();
  }

  @Override
  protected final void onPreExecute() {
    // The list is disabled before the task starts, so a second tap cannot launch another init.
    this.dialog.paymentTypeList.setEnabled(false);
    super.onPreExecute();
  }
}
