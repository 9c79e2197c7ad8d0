/*
 * Shows a dimmed popup for one contact, with one tappable row per email address, a Facebook row
 * unless the contact's inviteType is 2, and an OK button that simply closes it. Tapping a row puts
 * the contact into InviteFriendFamilyActivity's static selected list. It also records the choice
 * in that activity's email or Facebook map and then dismisses the dialog. The contains check means
 * a contact already in the list is not added again. All rows are built in code and sized in pixels
 * through dpToPixel.
 */
package com.ralnonex.invite;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnonex.R;

public class RalnonexInviteDialog extends Dialog
{
	EditText autoContactText;
	RalnonexContact contact;
	
	public RalnonexInviteDialog(Context context, RalnonexContact contact) 
	{
		super(context);
		this.contact = contact;
		// The window feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.invite_dialog_layout);
		autoContactText = (EditText)findViewById(R.id.auto_contact_edit);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Takes effect because FLAG_DIM_BEHIND is set on the line above; 0.5 dims the screen
		// behind the dialog to half strength.
		getWindow().getAttributes().dimAmount = 0.50f; 
		
		LinearLayout parentLayout = (LinearLayout)findViewById(R.id.invite_dialog_root);
		// Every added row reuses this one params object, so each row spans the full width, is 48
		// dp tall and has 2 dp side margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPixel(48));
		params.setMargins(dpToPixel(2), 0,dpToPixel(2), 0);
		
		// Rows appear in list order; with an empty email list only the optional Facebook row and
		// the OK button are shown.
		int emailCount = contact.contactEmails.size();
		for (int i = 0; i < emailCount; i++) 
		{
			RelativeLayout emailRow = getEmailInviteRow(contact.contactEmails.get(i));
			parentLayout.addView(emailRow, params);
		}
		if(contact.inviteType != 2)
		{
			RelativeLayout fbRow = getFacebookInviteRow();
			parentLayout.addView(fbRow, params);
		}
		
		// The OK button is added last, under all rows, and closes the dialog without touching any
		// selection state.
		Button okButton = new Button(context);
		okButton.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
		okButton.setBackgroundResource(R.drawable.alert_button_bg_selector);
		okButton.setText("OK");
		okButton.setTextColor(context.getResources().getColor(R.color.white));
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				dismiss();
			}
		});
		parentLayout.addView(okButton);
	}
	
	public int dpToPixel(int dp)
	{
		// Converts dp to pixels with densityDpi over 160 as the scale, truncating the result: at
		// 480 dpi the scale is 3.0, so 48 dp gives 144 px, and at 213 dpi 30 dp gives 39.94, cast
		// down to 39.
		float logicalDensity = getContext().getResources().getDisplayMetrics().densityDpi/160.0f;
		return (int) (logicalDensity * dp);
	}	
	
	public RelativeLayout getEmailInviteRow(final String email)
	{
		final Context context = getContext();
		RelativeLayout row = new RelativeLayout(context);

		TextView emailId = new TextView(context);
		emailId.setText(email);
		emailId.setTextColor(context.getResources().getColor(R.color.black));
		RelativeLayout.LayoutParams textParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.setMargins(dpToPixel(2), 0,0 , 0);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		row.addView(emailId, textParams);

		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.email);
		RelativeLayout.LayoutParams imageParams =new RelativeLayout.LayoutParams(dpToPixel(30), dpToPixel(30));
		imageParams.setMargins(0, 0,dpToPixel(4) , 0);
		imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		row.addView(imageView, imageParams);
		
		row.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				// Repeated taps on a contact that is already selected skip the bookkeeping but
				// still close the dialog.
				if(!InviteFriendFamilyActivity.selectedContactList.contains(contact))
				{
					// The email path passes 222 here and the Facebook path passes 111.
					InviteFriendFamilyActivity.addSelectedName(contact, context, 222);
					InviteFriendFamilyActivity.selectedContactList.add(contact);
					// The map is keyed by the tapped address, so it records which of the contact's
					// emails was chosen.
					InviteFriendFamilyActivity.selectedEmailMap.put(email, contact.contactName);
					// The contact registered under the same name gets the chosen email as its
					// contactId; nothing happens if no contact is registered under that name.
					RalnonexContact contactTemp = InviteFriendFamilyActivity.nameContactMap.get(contact.contactName);
					if(contactTemp != null)
						contactTemp.contactId = email;
				}
				dismiss();
			}
		});
		
		return row;
	}
	
	public RelativeLayout getFacebookInviteRow()
	{
		final Context context = getContext();
		RelativeLayout row = new RelativeLayout(context);
		
		TextView emailId = new TextView(context);
		emailId.setText("Facebook");	
		emailId.setTextColor(context.getResources().getColor(R.color.black));
		RelativeLayout.LayoutParams textParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.setMargins(dpToPixel(2), 0,0 , 0);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		row.addView(emailId, textParams);
		
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.facebook);
		RelativeLayout.LayoutParams imageParams =new RelativeLayout.LayoutParams(dpToPixel(30), dpToPixel(30));
		imageParams.setMargins(0, 0,dpToPixel(4) , 0);
		imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		row.addView(imageView, imageParams);
		
		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(!InviteFriendFamilyActivity.selectedContactList.contains(contact))
				{
					InviteFriendFamilyActivity.addSelectedName(contact, context, 111);
					InviteFriendFamilyActivity.selectedContactList.add(contact);
					// Unlike the email path, this map is keyed by the contact's existing contactId
					// rather than by an address.
					InviteFriendFamilyActivity.selectedFacebookMap.put(contact.contactId, contact.contactName);
				}
				dismiss();
			}
		});
		
		return row;
	}
}
