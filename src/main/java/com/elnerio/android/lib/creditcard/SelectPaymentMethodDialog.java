/*
 * Dialog that lists the session's fund sources as radio buttons so the user can pick one, add a
 * new one or, in authorize mode, delete one. createContentView builds the view and assigns the
 * radio group, the scroll layout params and the buttons. The constructor then moves a saved card
 * or pending PayPal to the top of the list, fills the group with one button per entry and attaches
 * the listeners. Each button's id is its list index, which FundSourceCheckedListener and
 * DeleteFundSourceTask use to find the entry. selectedIndex carries the checked index between
 * those two.
 */
package com.elnerio.android.lib.creditcard;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.CreditCard;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.model.PayPal;
import com.elnerio.android.lib.model.Qiwi;
import com.elnerio.android.lib.model.SavedCard;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.DensityUtils;
import com.elnerio.android.lib.support.ResourceUtil;
import com.elnerio.android.lib.drawable.ActionButton;
import com.elnerio.android.lib.drawable.DividerView;
import com.elnerio.android.lib.drawable.GradientButtonDrawable;

import java.util.List;

public final class SelectPaymentMethodDialog extends BaseFlowDialog {

	/**
	 * Greys out the label, replaces it with the not-accepted text and disables the button so it
	 * cannot be checked.
	 */
	private static void markNotAccepted(RadioButton button) {
		button.setTextColor(0x66656565);
		button.setText(ResourceUtil.getString(R.string.fs_not_accepted));
		button.setEnabled(false);
	}

	/**
	 * The session's item list; the entry at index i backs the radio button with id i.
	 */
	List							fundSources;

	RadioGroup						fundSourceGroup;

	/**
	 * Index of the checked button in authorize mode; -1 means nothing is checked.
	 */
	int								selectedIndex	= -1;

	/**
	 * Only created in authorize mode, so it stays null otherwise.
	 */
	Button							deleteButton;

	private ActionButton			addNewButton;

	/**
	 * Kept so the constructor can fix the scroll area's height once it knows how many sources
	 * there are.
	 */
	private LinearLayout.LayoutParams scrollLayoutParams;

	/**
	 * This attribute holds a pending saved card fund source
	 */
	private SavedCard				creditCardSource;

	/**
	 * This attribute holds the selected PayPal fund source, shown first while it is pending
	 */
	private PayPal					payPalSource;

	/**
	 * Uses addNewButton, fundSourceGroup and scrollLayoutParams right after super(), so
	 * createContentView must have run by then. These fields have no initializers, so the values
	 * set during super() are kept.
	 */
	public SelectPaymentMethodDialog() {
		super(ActivityTracker.getInstance().getCurrentActivity());
		this.addNewButton.setOnClickListener(new AddNewFundSourceClickListener(this));
		// Matches createContentView, which only creates deleteButton in authorize mode.
		if (PaymentSession.getInstance().getBoolean("IS_AUTHORIZE")) {
			this.deleteButton.setOnClickListener(new DeleteFundSourceClickListener(this));
		}
		this.fundSources = PaymentSession.getInstance().getItems();
		FundSource fundSource = (FundSource) PaymentSession.getInstance().getValue("SELECTED_FUND_SOURCE");
		if (fundSource instanceof SavedCard) {
			this.creditCardSource = (SavedCard) fundSource;
		} else if (fundSource instanceof PayPal) {
			this.payPalSource = (PayPal) fundSource;
		}
		// Add-new is enabled only when the selected source is neither a saved card nor a pending
		// PayPal. Otherwise that source is pinned at index 0. For example, a pending PayPal
		// replaces an earlier pending entry at the top instead of adding a second one.
		if (((this.creditCardSource == null) && ((this.payPalSource == null) || (this.payPalSource.getStatus() != FundSourceStatus.PENDING)))) {
			this.addNewButton.setEnabled(true);
		} else {
			this.addNewButton.setEnabled(false);
			// drop a previously pending fund source from the top of the list
			if (!this.fundSources.isEmpty() && (((FundSource) this.fundSources.get(0)).getStatus() == FundSourceStatus.PENDING)) {
				this.fundSources.remove(0);
			}
			// Prepare pending payment method (first in the list):
			if (this.creditCardSource != null) {
				this.fundSources.add(0, this.creditCardSource);
			} else if ((this.payPalSource != null) && (this.payPalSource.getStatus() == FundSourceStatus.PENDING)) {
				this.fundSources.add(0, this.payPalSource);
			}
		}
		int count = this.fundSources.size();
		// With more than three sources the scroll area is fixed at 230dp so the list scrolls; with
		// three or fewer it keeps its wrap-content height.
		if (count > 3) {
			this.scrollLayoutParams.height = DensityUtils.dpToPx(230);
		}
		RadioButton[] fundSourceButtons = new RadioButton[count];
		for (int i = 0; i < fundSourceButtons.length; i++) {
			FundSource source = (FundSource) this.fundSources.get(i);
			fundSourceButtons[i] = new RadioButton(getContext());
			Bitmap cardIcon = ResourceUtil.getDrawable(source.getSmallIconRes());
			// The icon is scaled to 64x40dp and placed to the left of the text.
			fundSourceButtons[i].setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(Bitmap.createScaledBitmap(cardIcon, DensityUtils.dpToPx(64), DensityUtils.dpToPx(40), true)), null, null, null);
			fundSourceButtons[i].setCompoundDrawablePadding(DensityUtils.dpToPx(15));
			fundSourceButtons[i].setPadding(DensityUtils.dpToPx(50), 0, 0, 0);
			fundSourceButtons[i].setTextColor(0xFF221F1F);
			// The id equals the list index; the checked and delete handlers rely on this.
			fundSourceButtons[i].setId(i);
			if (source instanceof CreditCard) {
				CreditCard card = (CreditCard) source;
				// Example: last four digits 1234 give the label "**** 1234 ".
				fundSourceButtons[i].setText("**** " + card.getLastFourDigits() + " ");
				if (!PaymentSession.getInstance().isFundSourceAvailable(card.getType())) {
					markNotAccepted(fundSourceButtons[i]);
				}

			} else if (source instanceof PayPal) {
				PayPal payPal = (PayPal) source;

				String accountMail = payPal.getAccountEmail();
				// A PayPal entry with a null or empty email shows the add-PayPal label instead.
				if ((accountMail == null) || (accountMail.length() == 0)) {
					fundSourceButtons[i].setText(ResourceUtil.getString(R.string.add_paypal));
				} else {
					fundSourceButtons[i].setText(accountMail);
				}
				// This runs after the label is set, so a PayPal entry that is not accepted shows
				// the not-accepted text in place of its email.
				if (!PaymentSession.getInstance().getBoolean("IS_PAYPAL_ACCEPTED")) {
					markNotAccepted(fundSourceButtons[i]);
				}
			} else if (source instanceof Qiwi) {
				String qiwiCellphoneNo = ((Qiwi) source).getCellphoneNumber();
				fundSourceButtons[i].setText(qiwiCellphoneNo);
			}
			fundSourceButtons[i].setSingleLine();
			fundSourceButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			fundSourceButtons[i].setTypeface(Typeface.DEFAULT);
		}
		// Buttons are added in list order at index i, so each child's position matches its id and
		// list index.
		for (int i = 0; i < fundSourceButtons.length; i++) {
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = DensityUtils.dpToPx(10);
			this.fundSourceGroup.addView(fundSourceButtons[i], i, layoutParams);
		}

		// The listener is registered after all buttons are added.
		this.fundSourceGroup.setOnCheckedChangeListener(new FundSourceCheckedListener(this));
	}

	@Override
	protected final String getDialogTag() {
		return "SelectPaymentMethodDialog";
	}

	/**
	 * Builds the header, title, a scrollable radio group, a button row and the footer, and assigns
	 * the fields that the constructor fills in.
	 */
	@Override
	protected final View createContentView() {
		LinearLayout contentLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		contentLayout.setLayoutParams(contentLayoutParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(0xFFEEEEEE);
		contentLayout.setScrollbarFadingEnabled(true);
		contentLayout.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		contentLayout.addView(new DialogHeaderView(getContext()), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		contentLayout.addView(new DividerView(getContext(), true));

		int padding = DensityUtils.dpToPx(10);

		// Authorize mode changes the title text, adds the delete button and splits the button row
		// between two buttons.
		boolean authorize = PaymentSession.getInstance().getBoolean("IS_AUTHORIZE");

		TextView selectPaymentMethod = new TextView(getContext());
		if (authorize) {
			selectPaymentMethod.setText(ResourceUtil.getString(R.string.select_payment_method_title_authorize));
		} else {
			selectPaymentMethod.setText(ResourceUtil.getString(R.string.select_payment_method_title));
		}
		selectPaymentMethod.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		selectPaymentMethod.setSingleLine();
		selectPaymentMethod.setTextColor(0xFF221F1F);
		selectPaymentMethod.setPadding(padding, padding, padding, 0);
		LinearLayout.LayoutParams textHeaderLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// In right-to-left locales the title is aligned to the right.
		if (PaymentSession.getInstance().isRightToLeftLocale()) {
			textHeaderLayoutParams.gravity = Gravity.RIGHT;
		}
		contentLayout.addView(selectPaymentMethod, textHeaderLayoutParams);

		ScrollView fundSourceScroll = new ScrollView(getContext());
		fundSourceScroll.setScrollbarFadingEnabled(false);
		// Weight 1 lets the scroll area take the height left over by the other rows.
		this.scrollLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		contentLayout.addView(fundSourceScroll, this.scrollLayoutParams);

		this.fundSourceGroup = new RadioGroup(getContext());
		this.fundSourceGroup.setScrollbarFadingEnabled(true);
		this.fundSourceGroup.setPadding(DensityUtils.dpToPx(15), DensityUtils.dpToPx(10), DensityUtils.dpToPx(15), DensityUtils.dpToPx(20));
		LinearLayout.LayoutParams fundSourceParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		fundSourceParams.gravity = Gravity.CENTER;
		fundSourceScroll.addView(this.fundSourceGroup, fundSourceParams);

		LinearLayout buttonLayout = new LinearLayout(getContext());
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.setMargins(DensityUtils.dpToPx(3), 0, DensityUtils.dpToPx(3), 0);
		contentLayout.addView(buttonLayout, buttonLayoutParams);

		if (authorize) {
			this.deleteButton = new Button(getContext());
			this.deleteButton.setText(ResourceUtil.getString(R.string.delete));
			this.deleteButton.setBackgroundDrawable(new GradientButtonDrawable());
			this.deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			this.deleteButton.setTextColor(0xFFFFFFFF);
			this.deleteButton.setTypeface(Typeface.DEFAULT_BOLD);
			this.deleteButton.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			// Delete starts disabled; checking a fund source in authorize mode enables it.
			this.deleteButton.setEnabled(false);
			deleteParams.setMargins(DensityUtils.dpToPx(7), DensityUtils.dpToPx(5), DensityUtils.dpToPx(15), DensityUtils.dpToPx(3));
			buttonLayout.addView(this.deleteButton, deleteParams);
		}
		this.addNewButton = new ActionButton(getContext());
		LinearLayout.LayoutParams addNewParams;
		// With a delete button present, both buttons share the row by equal weight; otherwise
		// add-new spans the full width.
		if (authorize) {
			addNewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			this.addNewButton.setText(ResourceUtil.getString(R.string.add_new));
		} else {
			addNewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			this.addNewButton.setText(ResourceUtil.getString(R.string.add_new_payment_method));
		}
		addNewParams.setMargins(DensityUtils.dpToPx(7), DensityUtils.dpToPx(5), DensityUtils.dpToPx(7), DensityUtils.dpToPx(3));
		buttonLayout.addView(this.addNewButton, addNewParams);

		contentLayout.addView(new FooterView(getContext(), true), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return contentLayout;
	}
}
