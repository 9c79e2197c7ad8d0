package com.ixrerex.netswipe.sdk.card;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.util.DisplayUtil;
import com.ixrerex.netswipe.sdk.util.MaskingTransformation;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;

import java.util.ArrayList;

/**
 * Class to build layouts for all card scanning activities
 *
 */
public class CardScanLayouts {

	// we use a counter variable to generate unique and consistent ids
	// any static counter must be initialized first!!
	private static int idCounter = 1;
	/**
	 * Set by initDisplayMetrics; the margin below is derived from it.
	 */
	private static int screenWidth;
	/**
	 * One thirty-sixth of the screen width in pixels, e.g. 1080 px gives 30 px, used around the
	 * preview and the frame images.
	 */
	private static int margin;

	// the root layout has id 1, all other view ids count on from 2
	static { idCounter = 2; }
	/**
	 * Fixed at 1, below the first counter value, so it never collides with the ids that follow.
	 */
	public static final int rootId = 1;
	/**
	 * Static initializers run in textual order: idCounter starts at 1, the block above sets it to
	 * 2, so this is 2, frameCardId is 3 and so on. Adding, removing or moving a declaration shifts
	 * every id after it.
	 */
	public static final int overlayId = idCounter++;
	public static final int frameCardId = idCounter++;
	public static final int previewId = idCounter++;
	public static final int frameLeftId = idCounter++;
	public static final int frameTopId = idCounter++;
	public static final int titleBoxId = idCounter++;
	public static final int titleIconId = idCounter++;
	public static final int titleTextId = idCounter++;
	public static final int scanFrameId = idCounter++;
	public static final int infoRowId = idCounter++;
	public static final int logoRowId = idCounter++;
	public static final int mastercardId = idCounter++;
	public static final int visaId = idCounter++;
	public static final int amexId = idCounter++;
	public static final int dinersId = idCounter++;
	public static final int discoverId = idCounter++;
	public static final int hintViewId = idCounter++;
	public static final int cardFormRowId = idCounter++;
	public static final int cardIconId = idCounter++;
	public static final int cardLabelId = idCounter++;
	public static final int progressTextId = idCounter++;
	public static final int cardNumberId = idCounter++;
	public static final int progressIconId = idCounter++;
	public static final int expiryLabelId = idCounter++;
	public static final int expiryInputId = idCounter++;
	public static final int cvvLabelId = idCounter++;
	public static final int cvvInputId = idCounter++;
	public static final int finishButtonId = idCounter++;
	public static final int finishingButtonId = idCounter++;
	public static final int rescanButtonId = idCounter++;
	public static final int keyInButtonId = idCounter++;
	public static final int tryAgainButtonId = idCounter++;
	public static final int topBarId = idCounter++;
	public static final int closeButtonId = idCounter++;
	public static final int closeIconId = idCounter++;
	public static final int centerRowId = idCounter++;
	public static final int centerLeftId = idCounter++;
	public static final int centerRightId = idCounter++;
	public static final int rightBarId = idCounter++;
	public static final int rightIconId = idCounter++;
	public static final int topLabelId = idCounter++;
	public static final int cardNumberFieldId = idCounter++;
	public static final int expiryFieldId = idCounter++;
	public static final int cvvFieldId = idCounter++;
	public static final int spacerId = idCounter++;
	public static final int bottomSpacerId = idCounter++;
	public static final int footerId = idCounter++;

	/**
	 * Shared by every layout built here and overwritten on each initDisplayMetrics call; density
	 * stays -1 until that first call.
	 */
	public static int maxWidth = 0;
	/**
	 * When null, every view below keeps the platform default font.
	 */
	public static Typeface typeface = null;
	public static float density = -1;


	/**
	 * Builds the top bar: close icon at the left, an icon at the right, a two-icon group left of
	 * that, and a one-line title filling the gap between the close icon and the group.
	 */
	public static RelativeLayout createHeaderLayout(Activity a) {
		initDisplayMetrics(a);

		// 44dp rounded to the nearest pixel, e.g. density 1.5 gives 66 and 2.0 gives 88; the +0.5f
		// rounds instead of truncating.
		int size = (int) (44 * density + 0.5f);
		int smallmargin = (int) (5 * density + 0.5f);

		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		RelativeLayout topBar = new RelativeLayout(a);
		topBar.setLayoutParams(barParams);
		topBar.setPadding(0, 0, 0, 0);
		topBar.setId(topBarId);

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(size, size);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		IconView close = new IconView(a);
		close.setLayoutParams(p);
		close.setPadding(smallmargin, smallmargin, smallmargin, smallmargin);
		close.setId(closeIconId);
		topBar.addView(close);

		RelativeLayout.LayoutParams rightBarLp = new RelativeLayout.LayoutParams(
				size, size);
		// RelativeLayout resolves these ids among children of the same parent at layout time, so
		// the referenced view must be a sibling inside topBar.
		rightBarLp.addRule(RelativeLayout.ALIGN_TOP, closeIconId);
		rightBarLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		RelativeLayout rightBar = new RelativeLayout(a);
		rightBar.setLayoutParams(rightBarLp);
		rightBar.setId(rightBarId);
		topBar.addView(rightBar);

		IconView logo = new IconView(a);
		logo.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
		logo.setId(rightIconId);
		rightBar.addView(logo);

		RelativeLayout.LayoutParams centerRowLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, size);
		centerRowLp.addRule(RelativeLayout.ALIGN_TOP, rightBarId);
		centerRowLp.addRule(RelativeLayout.LEFT_OF, rightBarId);

		RelativeLayout centerLogo = new RelativeLayout(a);
		centerLogo.setLayoutParams(centerRowLp);
		centerLogo.setId(centerRowId);
		topBar.addView(centerLogo);

		IconView icon = new IconView(a);
		icon.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
		icon.setId(centerLeftId);
		centerLogo.addView(icon);

		icon = new IconView(a);
		RelativeLayout.LayoutParams rightIconLp = new RelativeLayout.LayoutParams(size, size);
		rightIconLp.addRule(RelativeLayout.RIGHT_OF, centerLeftId);
		icon.setLayoutParams(rightIconLp);
		icon.setId(centerRightId);
		centerLogo.addView(icon);

		// activity id centered text
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The title is squeezed between the close icon and the centre group; longer text is cut to
		// one line with an ellipsis at the end.
		textParams.addRule(RelativeLayout.LEFT_OF, centerRowId);
		textParams.addRule(RelativeLayout.RIGHT_OF, closeIconId);
		textParams.addRule(RelativeLayout.ALIGN_BOTTOM, closeIconId);

		TextView text = new TextView(a);
		text.setLayoutParams(textParams);
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setPadding(smallmargin, 0, smallmargin, 0);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		text.setId(topLabelId);
		text.setMaxLines(1);
		text.setEllipsize(TextUtils.TruncateAt.END);
		if (typeface != null) {
			text.setTypeface(typeface);
		}
		topBar.addView(text);

		return topBar;
	}

	/**
	 * Builds the camera scan screen. Children of the root draw in the order added, so the scan
	 * frame is lowest and the header and hint view, added last, sit above everything else.
	 */
	public static RelativeLayout createCardScanLayout(Activity a, ArrayList<CreditCardType> allowedCards, boolean isNewLook) {
		initDisplayMetrics(a);

		RelativeLayout layout = new RelativeLayout(a);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(Color.BLACK);
		layout.setId(rootId);

		// add view for scanning animation
		ScanFrameView animation = new ScanFrameView(a);

		// put layout on the very bottom for the camera preview to we can see as much of it as
		// possible
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		animation.setLayoutParams(p);
		animation.setId(scanFrameId);
		layout.addView(animation);

		ScanOverlayView overlay = new ScanOverlayView(a);
		overlay.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		overlay.setId(overlayId);
		layout.addView(overlay);

		CardFrameLayout frameCard = new CardFrameLayout(a);
		frameCard.setId(frameCardId);
		layout.addView(frameCard);

		// add our "hidden" preview image view
		ImageView preview = new ImageView(a);
		p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		p.setMargins(margin, margin, margin, margin);
		preview.setLayoutParams(p);
		preview.setAdjustViewBounds(true);
		preview.setScaleType(ScaleType.CENTER_INSIDE);
		// INVISIBLE rather than GONE, so the view is still measured and placed and takes its space
		// even while hidden.
		preview.setVisibility(View.INVISIBLE);
		preview.setId(previewId);
		layout.addView(preview);

		// left frame part, scaled vertically
		ImageView frameLeft = new ImageView(a);
		p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		p.setMargins(margin, margin, margin, margin);
		frameLeft.setLayoutParams(p);
		frameLeft.setAdjustViewBounds(true);
		frameLeft.setScaleType(ScaleType.FIT_XY);
		frameLeft.setVisibility(View.INVISIBLE);
		frameLeft.setImageBitmap(ImageAssets.getBitmap(ImageAssets.FRAME));
		frameLeft.setId(frameLeftId);
		// The frame parts go into frameCard, so their parent rules refer to frameCard's bounds,
		// not the root's.
		frameCard.addView(frameLeft);

		// top frame part, the same image rotated by 90 degrees and scaled horizontally
		ImageView frameTop = new ImageView(a);
		p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p.addRule(RelativeLayout.CENTER_HORIZONTAL);
		p.setMargins(margin, margin, margin, margin);
		frameTop.setLayoutParams(p);
		frameTop.setAdjustViewBounds(true);
		frameTop.setScaleType(ScaleType.FIT_XY);
		frameTop.setVisibility(View.INVISIBLE);
		frameTop.setImageBitmap(ImageAssets.rotate(ImageAssets.getBitmap(ImageAssets.FRAME), 90.0f, ImageAssets.FRAME + 90));
		frameTop.setId(frameTopId);
		frameCard.addView(frameTop);

		ColumnLayout column = new ColumnLayout(a);
		p = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Places the title column under the card frame; frameCardId must belong to a sibling in
		// this root.
		p.addRule(RelativeLayout.BELOW, frameCardId);
		column.setLayoutParams(p);
		column.setId(titleBoxId);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(column);

		IconView titleIcon = new IconView(a);
		titleIcon.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		titleIcon.setImageBitmap(ImageAssets.getBitmap(ImageAssets.TITLE_ICON));
		titleIcon.setId(titleIconId);
		column.addView(titleIcon);

		HintTextView titleText = new HintTextView(a);
		titleText.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		titleText.setText(Strings.getString(a, "align_card_to_frame"));
		titleText.setScaledTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		titleText.setTextColor(Color.WHITE);
		if (typeface != null) {
			titleText.setTypeface(typeface);
		}
		titleText.setId(titleTextId);
		column.addView(titleText);

		// add logos of the allowed cards
		LinearLayout logoRow = new LinearLayout(a);
		p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		logoRow.setGravity(Gravity.CENTER);
		logoRow.setLayoutParams(p);
		logoRow.setBackgroundColor(Color.BLACK);
		// 8dp padding above and below, rounded to whole pixels.
		logoRow.setPadding(0, (int) (8 * density + 0.5f), 0, (int) (8 * density + 0.5f));
		logoRow.setId(logoRowId);
		layout.addView(logoRow);

		// Becomes true after the first logo, so a 12dp by 1px spacer goes between logos but never
		// before the first. Types without a case add nothing, an empty list leaves only the padded
		// black row, and a type listed twice adds two views with the same id.
		boolean divider = false;
		for (CreditCardType card : allowedCards) {
			// see which card logos we need to display
			ImageView logo = null;
			switch (card) {
				case VISA:
					logo = new ImageView(a);
					logo.setImageBitmap(ImageAssets.getBitmap(ImageAssets.VISA_LOGO));
					logo.setId(visaId);
					break;

				case MASTER_CARD:
					logo = new ImageView(a);
					logo.setImageBitmap(ImageAssets.getBitmap(ImageAssets.MASTER_CARD_LOGO));
					logo.setId(mastercardId);
					break;

				case DINERS_CLUB:
					logo = new ImageView(a);
					logo.setImageBitmap(ImageAssets.getBitmap(ImageAssets.DINERS_CLUB_LOGO));
					logo.setId(dinersId);
					break;

				case DISCOVER:
					logo = new ImageView(a);
					logo.setImageBitmap(ImageAssets.getBitmap(ImageAssets.DISCOVER_LOGO));
					logo.setId(discoverId);
					break;

				case AMERICAN_EXPRESS:
					logo = new ImageView(a);
					logo.setImageBitmap(ImageAssets.getBitmap(ImageAssets.AMERICAN_EXPRESS_LOGO));
					logo.setId(amexId);
					break;
			}

			// add logo to layout if we have one
			if (logo != null) {
				logo.setLayoutParams(new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, (int) (36 * density + 0.5f)));
				logo.setEnabled(false);
				logo.setScaleType(ScaleType.FIT_CENTER);

				if (divider) {
					View divider1 = new View(a);
					divider1.setLayoutParams(new RelativeLayout.LayoutParams(
							(int) (12 * density + 0.5f), 1));
					logoRow.addView(divider1);
				}
				logoRow.addView(logo);
				divider = true;
			}
		}

		// add header row
		layout.addView(createHeaderLayout(a));

		// Added last so it draws above the header and the logo row.
		ScanHintView hintView = new ScanHintView(a, isNewLook, typeface);
		hintView.setId(hintViewId);
		layout.addView(hintView);

		return layout;
	}

	/**
	 * Build layout from given context and return View
	 *
	 */
	public static RelativeLayout createEnterCardLayout(Activity a, boolean hasPan) {
		initDisplayMetrics(a);

		// create root layout
		RelativeLayout layout = new RelativeLayout(a);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.setId(rootId);

		// add the header panel to the view
		layout.addView(createHeaderLayout(a));

		layout.setBackgroundColor(Color.WHITE);

		// main container
		LinearLayout column = new LinearLayout(a);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Relies on the header added above carrying topBarId; 12dp margins on left, right and top,
		// none at the bottom.
		p.addRule(RelativeLayout.BELOW, topBarId);
		p.rightMargin = p.leftMargin = p.topMargin = (int) (12 * density + 0.5f);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setLayoutParams(p);

		// add credit card number row
		LinearLayout cardFormRow = new LinearLayout(a);
		cardFormRow.setGravity(Gravity.CENTER_VERTICAL);
		cardFormRow.setOrientation(LinearLayout.HORIZONTAL);
		cardFormRow.setId(cardFormRowId);

		// card icon
		ImageView cardIcon = new ImageView(a);
		cardIcon.setId(cardIconId);
		cardIcon.setPadding((int) (12 * density + 0.5f), 0, 0, 0);
		cardIcon.setImageBitmap(ImageAssets.getBitmap(ImageAssets.CARD_ICON));
		cardFormRow.addView(cardIcon);

		// card text
		TextView cardtext = new TextView(a);
		cardtext.setId(cardLabelId);
		cardtext.setText(Strings.getString(a, "credit_card_label"));
		cardtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		if (typeface == null) { cardtext.setTypeface(null, Typeface.BOLD); }
		else { cardtext.setTypeface(typeface, Typeface.BOLD); }

		// text input for card
		EditText cardNumber = new EditText(a);
		cardNumber.setId(cardNumberId);
		cardNumber.setHint("1234 1234 1234 1234");
		cardNumber.setGravity(Gravity.LEFT);
		cardNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// The key listener set next replaces the input type with its own, so the digits-and-space
		// limit is what takes effect; the space allows grouped numbers like the hint.
		cardNumber.setInputType(InputType.TYPE_NULL);
		cardNumber.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
		// Starts disabled. The masking transformation changes only what is displayed, not the
		// stored text.
		cardNumber.setEnabled(false);
		cardNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		cardNumber.setTransformationMethod(MaskingTransformation.getInstance());
		if (typeface != null) { cardNumber.setTypeface(typeface); }
		// The label goes to the field instead of the row, so the row holds only the icon, the
		// field and the progress text.
		CardNumberField cardFormField = new CardNumberField(a, cardNumber, cardtext);
		cardFormField.setId(cardNumberFieldId);
		cardFormRow.addView(cardFormField);

		// progress view
		TextView progressText = new TextView(a);
		progressText.setId(progressTextId);
		// hasPan only picks the message; the view starts GONE either way.
		if (hasPan) { progressText.setText(Strings.getString(a, "credit_card_progress_text")); }
		else { progressText.setText(Strings.getString(a, "credit_card_progress_text_no_input")); }
		progressText.setPadding((int) (8 * density + 0.5f), 0, 0, 0);
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		if (typeface == null) { progressText.setTypeface(null, Typeface.BOLD); }
		else { progressText.setTypeface(typeface, Typeface.BOLD); }
		progressText.setVisibility(View.GONE);
		cardFormRow.addView(progressText);

		column.addView(cardFormRow,
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// progress message
		ImageView progressImage = new ImageView(a);
		progressImage.setId(progressIconId);
		progressImage.setPadding((int) (8 * density + 0.5f), (int) (8 * density + 0.5f),
				(int) (8 * density + 0.5f), 0);
		progressImage.setVisibility(View.GONE);
		column.addView(progressImage);

		// expires row
		TextView expirytext = new TextView(a);
		expirytext.setText(Strings.getString(a, "enter_card_details_expires"));
		expirytext.setId(expiryLabelId);
		expirytext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		if (typeface == null) { expirytext.setTypeface(null, Typeface.BOLD); }
		else { expirytext.setTypeface(typeface, Typeface.BOLD); }

		EditText cardExpiry = new EditText(a);
		cardExpiry.setId(expiryInputId);
		cardExpiry.setHint(Strings.getString(a, "enter_card_details_expires_hint"));
		cardExpiry.setGravity(Gravity.LEFT);
		cardExpiry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		cardExpiry.setInputType(InputType.TYPE_NULL);
		cardExpiry.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		// Caps the text at 7 characters; InputFilters also apply to text set from code.
		cardExpiry.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
		// Not focusable, so it cannot take focus by touch or key navigation.
		cardExpiry.setFocusable(false);
		if (typeface != null) { cardExpiry.setTypeface(typeface); }
		ExpiryField expiryFormField = new ExpiryField(a, cardExpiry, expirytext);
		expiryFormField.setPadding(0, (int) (8 * density + 0.5f), 0, 0);
		expiryFormField.setId(expiryFieldId);

		column.addView(expiryFormField,
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// cvv row
		TextView cvvtext = new TextView(a);
		cvvtext.setText(Strings.getString(a, "enter_card_details_cvv"));
		cvvtext.setId(cvvLabelId);
		cvvtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		if (typeface == null) { cvvtext.setTypeface(null, Typeface.BOLD); }
		else { cvvtext.setTypeface(typeface, Typeface.BOLD); }

		EditText cardCVV = new EditText(a);
		cardCVV.setId(cvvInputId);
		cardCVV.setGravity(Gravity.LEFT);
		cardCVV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		cardCVV.setInputType(InputType.TYPE_NULL);
		cardCVV.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		// Digits are shown as dots; the filter below keeps at most 4.
		cardCVV.setTransformationMethod(PasswordTransformationMethod.getInstance());
		cardCVV.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
		if (typeface != null) { cardCVV.setTypeface(typeface); }
		// Reuses CardNumberField for the CVV input and its label.
		CardNumberField cvvFormField = new CardNumberField(a, cardCVV, cvvtext);
		cvvFormField.setPadding(0, (int) (8 * density + 0.5f), 0, 0);
		cvvFormField.setId(cvvFieldId);

		column.addView(cvvFormField,
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// button row
		LinearLayout footer = new LinearLayout(a);
		footer.setPadding(0, (int) (24 * density + 0.5f), 0, 0);
		footer.setOrientation(LinearLayout.HORIZONTAL);

		// One params object is shared by all five buttons, so changing it for one changes all.
		// Wrap width plus weight 1 gives each visible button an equal share of leftover width;
		// GONE buttons take none.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.weight = 1.0f;

		Button b = new Button(a);
		b.setText(Strings.getString(a, "enter_card_details_finish"));
		b.setId(finishButtonId);
		// Only this button is visible at first, and it is disabled; the other four start GONE.
		b.setEnabled(false);
		b.setLayoutParams(lp);
		if (typeface != null) { b.setTypeface(typeface); }

		PieButton pb = new PieButton(a);
		pb.setText(Strings.getString(a, "enter_card_details_finishing"));
		pb.setId(finishingButtonId);
		pb.setEnabled(false);
		pb.setVisibility(View.GONE);
		pb.setLayoutParams(lp);
		if (typeface != null) { pb.setTypeface(typeface); }

		Button rescan = new Button(a);
		rescan.setText(Strings.getString(a, "enter_card_details_rescan"));
		rescan.setId(rescanButtonId);
		rescan.setVisibility(View.GONE);
		rescan.setLayoutParams(lp);
		if (typeface != null) { rescan.setTypeface(typeface); }

		Button keyIn = new Button(a);
		keyIn.setText(Strings.getString(a, "enter_card_details_keyin"));
		keyIn.setId(keyInButtonId);
		keyIn.setVisibility(View.GONE);
		keyIn.setLayoutParams(lp);
		if (typeface != null) { keyIn.setTypeface(typeface); }

		Button tryAgain = new Button(a);
		tryAgain.setText(Strings.getString(a, "enter_card_details_tryagain"));
		tryAgain.setId(tryAgainButtonId);
		tryAgain.setVisibility(View.GONE);
		tryAgain.setLayoutParams(lp);
		if (typeface != null) { tryAgain.setTypeface(typeface); }

		// Left-to-right order of the buttons in the row.
		footer.addView(b);
		footer.addView(pb);
		footer.addView(rescan);
		footer.addView(keyIn);
		footer.addView(tryAgain);

		column.addView(footer,
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// add container to layout
		layout.addView(column);

		return layout;
	}

	/**
	 * Wrap inside an overlay that gives the layout a given width/height and aligns it center
	 */
	public static RelativeLayout wrapInOverlay(RelativeLayout v, int width, int height) {
		// v must already carry RelativeLayout.LayoutParams, as both create methods set; other
		// params throw ClassCastException and none throw NullPointerException. v must also have no
		// parent yet, or addView below throws.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		v.setLayoutParams(lp);

		RelativeLayout overlay = new RelativeLayout(v.getContext());
		overlay.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		overlay.addView(v);
		// Black at alpha 0x80, about half opaque.
		overlay.setBackgroundColor(Color.parseColor("#80000000"));

		return overlay;
	}

	/**
	 * Refreshes the shared static metrics from this activity, replacing values from any earlier
	 * one. Density reaches ImageAssets here, before any getBitmap call in the create methods.
	 */
	private static void initDisplayMetrics(Activity a) {
		DisplayMetrics metrics = a.getResources().getDisplayMetrics();
		density = metrics.density;
		ImageAssets.setDensity(density);
		screenWidth = metrics.widthPixels;
		margin = (int) (screenWidth / 36f);

		// max width of 450dp
		maxWidth = (int) DisplayUtil.dipToPx(a, 450);
	}
}
