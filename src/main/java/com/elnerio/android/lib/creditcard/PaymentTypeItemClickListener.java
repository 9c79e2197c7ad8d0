/*
 * Handles a tap in the payment-type list. It reads the tapped ListEntry from the list's adapter,
 * then either starts PayPal initialization or closes the dialog with the row id as the result.
 */
package com.elnerio.android.lib.creditcard;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.ListEntry;

final class PaymentTypeItemClickListener implements OnItemClickListener
{
  final SelectPaymentTypeDialog dialog;

  PaymentTypeItemClickListener(SelectPaymentTypeDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    ListEntry selectedItem = (ListEntry)this.dialog.paymentTypeList.getAdapter().getItem(position);

    // When the tapped entry's name equals the session's mobile operator name, the payment callback
    // is stored as the selected fund source.
    if (selectedItem.getName().equals(PaymentSession.getInstance().getString("MOBILE_OPERATOR_NAME")))
    {
      PaymentSession.getInstance().putValue("SELECTED_FUND_SOURCE", PaymentSession.getInstance().getPaymentCallback());
    }

    // Row id 0 starts PayPalInitTask and keeps the dialog open; any other id is narrowed to int
    // and returned as the dialog result.
    if (id == 0L)
    {
      new PayPalInitTask(this.dialog, this.dialog.getContext()).execute(new Void[0]);
    }
    else
    {
      this.dialog.dismissWithResult((int)id);
    }
  }
}
