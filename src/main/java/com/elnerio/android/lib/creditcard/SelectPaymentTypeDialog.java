/*
 * Dialog that lists the payment types from the session's checkout info so the user can choose how
 * to pay. createContentView builds the header, title, list and footer, assigns paymentTypeList and
 * attaches a PaymentTypeItemClickListener. That listener reads the list's adapter and either
 * starts PayPal initialization or closes the dialog. In authorize mode the list is filtered down
 * to the add-credit-card and PayPal entries.
 */
package com.elnerio.android.lib.creditcard;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.ListEntry;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.DensityUtils;
import com.elnerio.android.lib.support.ResourceUtil;
import com.elnerio.android.lib.drawable.DividerView;
import com.elnerio.android.lib.ui.list.ItemListAdapter;

import java.util.ArrayList;

public class SelectPaymentTypeDialog extends BaseFlowDialog {

    /**
     * Log tag, also used by PayPalInitTask.
     */
    static final String TAG = SelectPaymentTypeDialog.class.getSimpleName();

    /**
     * Assigned in createContentView. The item listener reads its adapter, and PayPalInitTask
     * disables, re-enables and clears it.
     */
    ListView paymentTypeList;

    /**
     * A constructor
     */
    public SelectPaymentTypeDialog() {
        super(ActivityTracker.getInstance().getCurrentActivity());
    }

    @Override
    protected final String getDialogTag() {
        return "SelectPaymentTypeDialog";
    }

    public final ListView getPaymentTypeList() {
        return paymentTypeList;
    }

    @Override
    protected final View createContentView() {

        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        mainLayout.setBackgroundColor(0xFFEEEEEE);

        // Main layout LayoutParams: Linear Layout with vertical orientation
        // taking the parent's width
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        mainLayout.setLayoutParams(mainLayoutParams);

        DialogHeaderView headerLayout = new DialogHeaderView(getContext());

        // Adding the header layout to the parent layout

        mainLayout.addView(headerLayout);

        int paddingSize = DensityUtils.dpToPx(10);

        DividerView divider = new DividerView(getContext(), true);

        mainLayout.addView(divider);

        boolean isAuthorize = PaymentSession.getInstance()
                .getBoolean("IS_AUTHORIZE");

        // Creating a text view holding the text 'select payment method:'

        TextView selectPaymentText = new TextView(getContext());

        // The title text depends on authorize mode.
        if (!isAuthorize) {
            selectPaymentText
                    .setText(ResourceUtil.getString(R.string.select_payment_type));
        } else {
            selectPaymentText
                    .setText(ResourceUtil
                            .getString(R.string.select_payment_method_title));
        }

        selectPaymentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        selectPaymentText.setTextColor(0xFF221F1F);
        selectPaymentText.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        selectPaymentText.setSingleLine();

        // Setting the layout parameters of 'select payment method:' text
        LinearLayout.LayoutParams selectPaymentTextParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);


        // In right-to-left locales the title is aligned to the right.
        if (PaymentSession.getInstance().isRightToLeftLocale()) {
            selectPaymentTextParams.gravity = Gravity.RIGHT;
        }

        mainLayout.addView(selectPaymentText, selectPaymentTextParams);

        paymentTypeList = new ListView(getContext());

        paymentTypeList.setPadding(paddingSize, 0, paddingSize, DensityUtils.dpToPx(5));

        paymentTypeList.setVerticalScrollBarEnabled(true);

        if (isAuthorize) {

            // only credit card and PayPal can be added when authorizing
            ArrayList<ListEntry> listCheckoutInfo = PaymentSession
                    .getInstance().getCheckoutInfo()
                    .getPaymentTypes();

            ArrayList<ListEntry> authorizeList = new ArrayList<ListEntry>();

            // Keeps entries whose name equals the add-credit-card string or exactly "PayPal", in
            // their original order; if none match, the list is empty.
            for (int i=0; i< listCheckoutInfo.size(); i++){

                if (listCheckoutInfo.get(i).getName().equals(ResourceUtil.getString(R.string.add_credit_card))
                        || listCheckoutInfo.get(i).getName().equals("PayPal")){

                    authorizeList.add(listCheckoutInfo.get(i));
                }
            }

            // Adapter positions index the filtered list, so the click listener sees only the
            // filtered entries.
            paymentTypeList.setAdapter(new ItemListAdapter(getContext(),
                    authorizeList));

        } else {

            // Outside authorize mode every payment type is shown unfiltered.
            paymentTypeList.setAdapter(new ItemListAdapter(getContext(),
                    PaymentSession.getInstance().getCheckoutInfo()
                            .getPaymentTypes()));
        }


        paymentTypeList.setOnItemClickListener(new PaymentTypeItemClickListener(this));

        // Adding the payment type list to the main layout

        LinearLayout.LayoutParams paymentTypeListParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

        // Weight 1 lets the list fill the space between the title and the footer.
        mainLayout.addView(paymentTypeList, paymentTypeListParams);
        FooterView footer = new FooterView(getContext(), true);

        // Footer LayoutParams: taking the parent's width
        LinearLayout.LayoutParams footerLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainLayout.addView(footer, footerLayoutParams);

        return mainLayout;
    }

}
