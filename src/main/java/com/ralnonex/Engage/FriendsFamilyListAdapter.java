/*
 * Shows contacts in a list with two row layouts: a regular row with name, talk time and a scaled
 * exposure bar, and a pending row for contacts whose state is 2, with a nudge button.
 * getItemViewType picks the layout, and getView reuses rows through ViewHolder tags. Avatars come
 * from the static contactPhotoCache or from a LoadFbContactPhotoTask that loads the bitmap off the
 * UI thread and adds it to the cache. The task sets the bitmap only if the avatar's tag still
 * holds the key it loaded, because a recycled row may by then show another contact.
 */
package com.ralnonex.Engage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnonex.R;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.invite.ImageLoader;
import com.ralnonex.invite.RalnonexContact;
import com.ralnonex.ui.RalnonexAvatar;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendsFamilyListAdapter extends ArrayAdapter<RalnonexContact> {

	private static String TAG = FriendsFamilyListAdapter.class.getSimpleName();

	/**
	 * These values must stay equal to the switch cases 0 and 1 in getView and below the count of 2
	 * returned by getViewTypeCount.
	 */
	public static int TYPE_CONTACT = 0;
	public static int TYPE_PENDING_CONTACT = 1;

	private LayoutInflater inflater;
	private ArrayList<RalnonexContact> contacts;
	private Context context;
	private RalnonexApplication app;

	/**
	 * Shared by every adapter instance and every photo task, so each access is wrapped in
	 * synchronized. Keys are either a photo URL or a contactId containing "@". Entries are added
	 * here and nothing in this adapter removes them.
	 */
	public static HashMap<String, Bitmap> contactPhotoCache = new HashMap<String, Bitmap>(); 

	@Override
	public int getViewTypeCount() {
		// ListView keeps a separate recycle pool per view type, so a recycled view passed to
		// getView always has the layout and holder fields of its own type.
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are neither selectable nor clickable; the pending row's nudge button still gets its
		// own clicks.
		return false;
	}

	public FriendsFamilyListAdapter(Context context, ArrayList<RalnonexContact> contacts) {
		super(context, R.layout.individual_stats_list_item, contacts);
		this.context = context;
		this.contacts = contacts;
		inflater = LayoutInflater.from(context);

		app = (RalnonexApplication)context.getApplicationContext();
	}

	/**
	 * Scales exposure against app.getThreshold() and caps the bar at 22% of the display width.
	 * Example: a 1080 px screen gives a 237.6 px maximum; with a threshold of 10, an exposure of 5
	 * gives 118 px and an exposure of 20 gives 475, which is clamped to 237.
	 */
	private int getExposureBarWidth(float exposure){

		// the bar is at most 22% of the screen width; the threshold maps to the full bar
		float maxExposure = app.getThreshold();
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		double maxBarWidth = display.getWidth() * 0.22;
		int barWidth =  (int)(maxBarWidth * (exposure / maxExposure));
		barWidth = (int) Math.min(maxBarWidth, barWidth);
		Log.d(TAG, "max width is" + maxBarWidth + "threshold is" + maxExposure + "width is: " + barWidth);

		return barWidth;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public RalnonexContact getItem(int position) {
		int contacts_position = position;
		return contacts.get(contacts_position);
	}

	@Override
	public int getItemViewType(int position) {
		RalnonexContact contact = getItem(position); 
		// contact state 2 marks a pending contact
		return contact.contactState == 2 ? TYPE_PENDING_CONTACT : TYPE_CONTACT;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		RalnonexContact contact = getItem(position); 

		int type = getItemViewType(position);

		ViewHolder holder;

		if (view == null) {  
			holder = new ViewHolder();  

			switch(type) {
			case 0:
				view = inflater.inflate(R.layout.individual_stats_list_item, parent, false);
				holder.textViewTalkTime = (TextView)view.findViewById(R.id.textview_individual_talktime);
				holder.textViewPersonName = (TextView)view.findViewById(R.id.textView_person_name);
				holder.imageViewExposure = (ImageView)view.findViewById(R.id.imageview_individual_radiation);
				holder.imageViewExposureLeft = (ImageView)view.findViewById(R.id.imageview_individual_radiation_left);
				holder.imageViewExposureRight = (ImageView)view.findViewById(R.id.imageview_individual_radiation_right);
				holder.avatar = (RalnonexAvatar)view.findViewById(R.id.imageview_avatar);
				break;
			case 1:
				view = inflater.inflate(R.layout.pending_list_item, parent, false);
				holder.avatar = (RalnonexAvatar)view.findViewById(R.id.pending_contact_avatar);
				holder.textViewPersonName = (TextView)view.findViewById(R.id.pending_contact_name);
				holder.nudgeButton = (Button)view.findViewById(R.id.nudge_button);
				break;
			default:
				Log.e(TAG, "unknown view type");
				break;
			}
			// The default branch inflates nothing, so there is no view to tag.
			if(view != null) {
				view.setTag(holder);  
			}

		}else{  
			holder = (ViewHolder)view.getTag();  
		}

		// Name and avatar exist in both layouts; the talk time and exposure fields are filled only
		// for type 0, so only that case below touches them.
		holder.textViewPersonName.setText(contact.getDisplayName());

		// The tag records the key this row now waits for: the photo URL if there is one, otherwise
		// the contactId. onPostExecute compares against it, so a late result for a recycled row is
		// dropped. contactPhotoUrl must be non-null, because its length is read.
		holder.avatar.setTag(R.id.imageview_avatar, contact.contactPhotoUrl.length() > 0 ? contact.contactPhotoUrl : contact.contactId);
		// Three cases: a non-empty URL loads by URL, a contactId containing "@" looks the photo up
		// in the device contacts, and anything else gets no photo. The first two try the cache
		// first and start a task only on a miss.
		if(contact.contactPhotoUrl.length() > 0){
			Bitmap bmp;
			synchronized (contactPhotoCache) { bmp = contactPhotoCache.get(contact.contactPhotoUrl); }
			if (bmp == null) {
				Log.i(TAG, "photo is null for " + contact.contactName);
				new LoadFbContactPhotoTask(holder.avatar).execute(contact.contactPhotoUrl);
			}else{
				holder.avatar.setContactBitmap(bmp);
			}
		}else if(contact.contactId.contains("@")){
			Bitmap bmp;
			synchronized (contactPhotoCache) { bmp = contactPhotoCache.get(contact.contactId); }
			if (bmp == null) {
				new LoadFbContactPhotoTask(holder.avatar).execute(contact.contactId);
			}else{
				holder.avatar.setContactBitmap(bmp);
			}
		}else{
			// Passes null rather than leaving the bitmap that a recycled row may still hold.
			holder.avatar.setContactBitmap(null);
		}

		switch(type) {
		case 0:
			holder.textViewTalkTime.setText(Integer.toString(contact.contactTalkTime));

			Log.d(TAG, "name" + contact.contactName + ", exposure:" + contact.contactExposure); 

			// Exposures at or below 0.00001 count as none. INVISIBLE hides all three bar images
			// but keeps their space, so rows stay aligned.
			if(contact.contactExposure > .00001){

				int exBarWidth = getExposureBarWidth(contact.contactExposure);

				holder.imageViewExposure.setVisibility(View.VISIBLE);
				holder.imageViewExposureLeft.setVisibility(View.VISIBLE);
				holder.imageViewExposureRight.setVisibility(View.VISIBLE);
				// Width is in pixels from getExposureBarWidth. The params type assumes the bar's
				// parent is a LinearLayout.
				holder.imageViewExposure.setLayoutParams(new LinearLayout.LayoutParams(exBarWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			}else{
				holder.imageViewExposure.setVisibility(View.INVISIBLE);
				holder.imageViewExposureLeft.setVisibility(View.INVISIBLE);
				holder.imageViewExposureRight.setVisibility(View.INVISIBLE);
			}
			break;
		case 1:
			// A new listener replaces the old one on every bind; it only logs.
			if(holder.nudgeButton != null) {
				holder.nudgeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.i(TAG, "nudge!");
					}
				});
			}
			break;
		default:
			Log.e(TAG, "unknown view type");
			break;
		}

		return view;
	}

	/**
	 * Which fields are filled depends on the row type; fields of the other layout stay null.
	 */
	static class ViewHolder {
		TextView textViewPersonName;
		TextView textViewTalkTime;
		ImageView imageViewExposure;
		ImageView imageViewExposureLeft;
		ImageView imageViewExposureRight;
		RalnonexAvatar avatar;
		Button nudgeButton;
	}	

	/**
	 * An inner class, so it can reach the adapter's context and the shared cache.
	 */
	public class LoadFbContactPhotoTask extends AsyncTask<String, Void, Bitmap> {

		RalnonexAvatar ava;
		String photoKey;
		public LoadFbContactPhotoTask(RalnonexAvatar ava) {
			this.ava = ava;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bmp = null;
			String photoUrl = params[0];
			// Stored in the background step and read in onPostExecute, which AsyncTask runs
			// afterwards on the UI thread.
			photoKey = photoUrl;
			// Uses the same "@" test as getView: an address-like id goes to the contacts database,
			// and anything else is treated as a URL for ImageLoader.
			if(photoUrl.contains("@")){
				// query the contacts db
				long photoId = RalnonexUtils.getContactPhotoId(context, photoUrl);
				bmp = RalnonexAvatar.loadContactPhoto(FriendsFamilyListAdapter.this.getContext().getContentResolver(), photoId);
			}else{
				bmp = ImageLoader.loadContactPhoto(photoUrl);
			}
			// Null results are not cached, so a later getView for the same contact tries again.
			if(bmp != null){
				synchronized (contactPhotoCache) { contactPhotoCache.put(photoUrl, bmp); }
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			if (photoKey.equals(ava.getTag(R.id.imageview_avatar))) {
				ava.setContactBitmap(result);
			}
		}
	}
}
