/*
 * Reacts to a fund-source radio button being checked by storing the matching source in the
 * session. It depends on each button's id being that source's index in dialog.fundSources.
 */
package com.elnerio.android.lib.creditcard;

import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.elnerio.android.lib.PaymentSession;

final class FundSourceCheckedListener implements OnCheckedChangeListener
{
  final SelectPaymentMethodDialog		dialog;

  FundSourceCheckedListener(SelectPaymentMethodDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId)
  {
    // Outside authorize mode the choice closes the dialog at once with result 1. In authorize mode
    // the dialog stays open, the index is recorded for DeleteFundSourceTask and the delete button
    // is enabled.
    if (!PaymentSession.getInstance().getBoolean("IS_AUTHORIZE"))
    {
      PaymentSession.getInstance().putValue("SELECTED_FUND_SOURCE", this.dialog.fundSources.get(checkedId));
      this.dialog.dismissWithResult(1);
    }
    else
    {
      PaymentSession.getInstance().putValue("SELECTED_FUND_SOURCE", this.dialog.fundSources.get(checkedId));
      this.dialog.selectedIndex = checkedId;
      this.dialog.deleteButton.setEnabled(true);
    }
  }
}
