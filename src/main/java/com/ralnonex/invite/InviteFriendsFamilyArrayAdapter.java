/*
 * Feeds a contacts list view with two sections: users who can be added directly, then a separator
 * row, then contacts who can only be invited. Row positions map onto the two backing lists through
 * getItemViewType, which getItem, isEnabled and getView all consult. The add list takes positions
 * 0 to its size minus one, and the invite list follows after the separator. A text filter rebuilds
 * both lists from snapshots taken in the constructor. Tapping an add button runs a background task
 * that invites the user on the server and marks the contact as awaiting.
 */
package com.ralnonex.invite;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonex.R;
import com.ralnonex.Server.UpdateServerTask;
import com.ralnonex.ui.RalnonexAvatar;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;

import java.util.ArrayList;

import org.json.JSONArray;

public class InviteFriendsFamilyArrayAdapter extends ArrayAdapter<RalnonexContact> implements Filterable {
    public static String TAG = InviteFriendsFamilyArrayAdapter.class.getSimpleName();
    /**
     * The three view types are also the case labels in getView's switch, and they stay within 0 to
     * 2 so they fit the count of 3 that getViewTypeCount reports to the list.
     */
    public static int TYPE_SEPARATOR_INVITE = 0;
    public static int TYPE_ADD = 1;
    public static int TYPE_INVITE = 2;
    /**
     * Shallow snapshots taken once in the constructor; every filter pass starts from these, and
     * they share the same contact objects with the live lists.
     */
    private ArrayList<RalnonexContact> mOriginalItems;
    /**
     * The live invite list is the same object the caller passed and ArrayAdapter was given, so
     * publishResults clearing and refilling it also changes the caller's list.
     */
    private ArrayList<RalnonexContact> mItems;
    private ArrayList<RalnonexContact> mOriginalAddItems;
    /**
     * The live add list is held by reference like mItems; getItemViewType treats it as the section
     * shown first.
     */
    private ArrayList<RalnonexContact> mAddItems;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Add results followed by invite results from the last filter pass; publishResults splits it
     * back into two lists at filterAddListSize.
     */
    private ArrayList<RalnonexContact> mFilteredItems = new ArrayList<RalnonexContact>();
    private Filter mFilter;
    /**
     * Written by performFiltering on the filter thread and read by publishResults to find where
     * the add section ends in mFilteredItems.
     */
    private int filterAddListSize = 0;
    private int filterInviteListSize = 0;
    private Activity activity;

    // view holder pattern for performance enhancement
    static class ViewHolder {
        TextView nameView;
        RalnonexAvatar avatar;
        ImageView addButton;
        TextView idView;
        View emailInviteView;
        View fbInviteView;
    }

    /**
     * Both lists must be non-null, because their sizes are read at once; the lists are kept by
     * reference while copies become the filter snapshots.
     */
    public InviteFriendsFamilyArrayAdapter(Activity activity, ArrayList<RalnonexContact> addList, ArrayList<RalnonexContact> inviteList) {
        super(activity, R.layout.invite_list_item, inviteList);
        this.activity = activity;
        this.mOriginalItems = new ArrayList<RalnonexContact>(inviteList);
        this.mItems = inviteList;
        this.mOriginalAddItems = new ArrayList<RalnonexContact>(addList);
        this.mAddItems = addList;
        this.inflater = LayoutInflater.from(activity);
        this.imageLoader = new ImageLoader(activity);
        filterAddListSize = mAddItems.size();
        filterInviteListSize = mItems.size();
    }

    @Override
    public int getCount() {

        int addListSize = mAddItems.size();
        int inviteListSize = mItems.size();
        int totalSize = addListSize + inviteListSize;
        // add the invite list separator if both lists have items
        if (addListSize > 0) {

            if (inviteListSize > 0) {
                totalSize++;
            }
        }
        Log.i(TAG, "get count: add " + addListSize + " invite " + inviteListSize + " total " + totalSize);
        return totalSize;
    }

    @Override
    public RalnonexContact getItem(int position) {
        RalnonexContact res = null;
        //if add list is not null
        if (mAddItems != null && !mAddItems.isEmpty()) {
            if (this.getItemViewType(position) == TYPE_SEPARATOR_INVITE) {
                res = null;
            }
            //if it's in add list, give result from mAddItems
            else if (this.getItemViewType(position) == TYPE_ADD) {
                res = mAddItems.get(position);
            } else {
                int index = position - mAddItems.size() - 1;
                // When the invite list is empty, the position just past the add list is classed as
                // invite and gives -1 here; it is clamped to 0.
                if (index < 0) {
                    Log.i(TAG, "array index out of bound: pos=" + position + " mAddItems size=" + mAddItems.size());
                    index = 0;
                }
                res = mItems.get(index);
            }
        }
        // add list is null or empty so just return item from inviteList
        else {
            // With no add items there is no separator, so positions map one to one onto the invite
            // list.
            res = mItems.get(position);
        }
        return res;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only invite rows respond to list clicks; add rows act through their own button, and the
        // separator does nothing.
        return this.getItemViewType(position) == TYPE_INVITE;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 add items and a non-empty invite list, positions 0 and 1 are ADD, 2 is the
        // separator, and 3 onward are INVITE. When the add list is empty, every position is
        // INVITE.
        if (mAddItems != null && !mAddItems.isEmpty()) {
            if (position >= 0 && position < mAddItems.size()) {
                return TYPE_ADD;
            } else if (position == mAddItems.size()
                    && !mItems.isEmpty()) {
                return TYPE_SEPARATOR_INVITE;
            } else {
                return TYPE_INVITE;
            }
        } else {
            return TYPE_INVITE;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    public int getInviteSeparatorIndex() {
        // Gives the add list's size as the separator position whenever the invite list has items,
        // including 0 when the add list is empty, and -1 otherwise.
        int index = -1;
        // invite list is not empty, so invite separator exists
        if (!mItems.isEmpty()) {
            index = mAddItems.size();
        }
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = this.getItemViewType(position);
        RalnonexContact contact = this.getItem(position);
        View viewToUse = null;
        ViewHolder holder = null;
        // Position 0 always gets a freshly inflated row even when a recycled one is offered; any
        // other position reuses convertView and its ViewHolder tag. The list hands back only views
        // of the same type, so the cached fields match the row kind.
        if (convertView == null || position == 0) {

            viewToUse = null;
			/*
			 * Create a new view for our list item based on the row type
			 * (Separator or ITEM), inflating from the XML layouts we defined
			 * for each row type
			 */
            holder = new ViewHolder();
            switch (type) {
                case 0: // Separator
                    viewToUse = this.inflater.inflate(
                            R.layout.list_separator, parent, false);
                    break;
                case 1: // existing user, which can be added
                    viewToUse = this.inflater.inflate(
                            R.layout.add_list_item, parent, false);
                    holder.addButton = (ImageView) viewToUse.findViewById(R.id.add_contact_button);
                    holder.nameView = (TextView) viewToUse.findViewById(R.id.name_entry);
                    holder.avatar = (RalnonexAvatar) viewToUse.findViewById(R.id.image_view_contact_img);
                    holder.idView = (TextView) viewToUse.findViewById(R.id.id_entry);

                    break;
                case 2: // this is the case for contacts in the phone book, which can be invited
                    viewToUse = this.inflater.inflate(
                            R.layout.invite_list_item, parent, false);
                    holder.nameView = (TextView) viewToUse.findViewById(R.id.name_entry);
                    holder.avatar = (RalnonexAvatar) viewToUse.findViewById(R.id.image_view_contact_img);

                    holder.emailInviteView = viewToUse.findViewById(R.id.email_invite);
                    holder.fbInviteView = viewToUse.findViewById(R.id.fb_invite);
                    break;
                default:
                    viewToUse = convertView;
                    break;
            }
            if (viewToUse != null) {
                viewToUse.setTag(holder);
            }

        } else {
            // Otherwise, we need to get references to the widgets
            // within the existing View
            holder = (ViewHolder) convertView.getTag();
            Log.i(TAG, "convert view is not null for position " + position);
            viewToUse = convertView;
        }


        // A recycled view without a tag leaves holder null, and the method then returns null
        // instead of binding.
        if (holder == null) {
            Log.e(TAG, "holder is null!");
            return null;
        }


        if (type == TYPE_ADD) {
            // When the same person appears more than once in the add list, the id line tells the
            // entries apart: an email id is shown as is, and any other id is labelled Facebook.
            // Unique entries show an empty id line.
            if (hasDuplicate(contact)) {
                if (contact.contactId.contains("@")) {
                    holder.idView.setText(contact.contactId);
                } else {
                    holder.idView.setText("Facebook");
                }
            } else {
                holder.idView.setText("");
            }
            final ViewHolder finalHolder = holder;
            final RalnonexContact finalContact = contact;

            // Awaiting contacts get a disabled invited button, and not-invited ones get an enabled
            // invite button.
            if (contact.contactState == RalnonexContact.STATUS_AWAIT) {
                holder.addButton.setImageResource(R.drawable.btn_invited);
                holder.addButton.setEnabled(false);
            } else if (contact.contactState == RalnonexContact.STATUS_NOT_INVITED) {
                holder.addButton.setImageResource(R.drawable.btn_invite);
                holder.addButton.setEnabled(true);
            }

            // The listener is replaced on every bind, so a recycled button always invites the
            // contact it currently shows; the final copies let the anonymous class capture them.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RalnonexFlurry.logInviteActivityEvent("invite_existing_user_pressed");
                    AddExistingUserToFriendFamilyListTask task = new AddExistingUserToFriendFamilyListTask(finalHolder.addButton);
                    task.execute(finalContact);
                }
            });
            holder.nameView.setText(contact.getDisplayName());

            this.imageLoader.displayImage(contact.contactPhotoUrl,
                    holder.avatar, contact.contactName);
        } else if (type == TYPE_INVITE) {
            // Email contacts show only the email view; Facebook contacts reuse the email view with
            // the Facebook image. Any other invite type, including BOTH and the default 0, shows
            // the email image plus the separate Facebook view.
            if (contact.inviteType == RalnonexContact.INVITE_TYPE_EMAIL) {
                holder.fbInviteView.setVisibility(View.INVISIBLE);
                holder.emailInviteView.setBackgroundResource(R.drawable.email);
            } else if (contact.inviteType == RalnonexContact.INVITE_TYPE_FACEBOOK) {
                holder.fbInviteView.setVisibility(View.INVISIBLE);
                holder.emailInviteView.setBackgroundResource(R.drawable.facebook);
            } else {
                holder.fbInviteView.setVisibility(View.VISIBLE);
                holder.emailInviteView.setBackgroundResource(R.drawable.email);
            }
            holder.nameView.setText(contact.getDisplayName());

            this.imageLoader.displayImage(contact.contactPhotoUrl,
                    holder.avatar, contact.contactName);
        }
        // update floating separator
        InviteFriendFamilyActivity.mHandler.post(InviteFriendFamilyActivity.updateFloatingSeparatorRunnable);
        // Every bind queues the activity's floating-separator update twice on its handler, once at
        // once and once 300 ms later.
        InviteFriendFamilyActivity.mHandler.postDelayed(InviteFriendFamilyActivity.updateFloatingSeparatorRunnable, 300);

        return viewToUse;
    }

    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so one filter instance and its lock serve every query.
        if (mFilter == null) {
            mFilter = new RalnonexInviteFilter();
        }
        return mFilter;
    }

    /**
     * True when the contact equals at least two entries of mOriginalAddItems, itself included.
     * Equality follows RalnonexContact.equals: the same id, or the same name plus a shared email.
     */
    private boolean hasDuplicate(RalnonexContact contact) {

        int counter = 0;
        for (RalnonexContact c : mOriginalAddItems) {
            if (c.equals(contact)) counter++;
            if (counter > 1) return true;
        }
        return false;
    }


    /**
     * The filter for the add and invite lists
     */
    private class RalnonexInviteFilter extends Filter {
        /**
         * Guards the snapshot reads and writes of mFilteredItems in performFiltering against the
         * list rewrites in publishResults.
         */
        String mLock = "lock";


        @Override
        protected FilterResults performFiltering(CharSequence filterSequence) {
            Log.i(TAG, "Now filtering - " + filterSequence);

            // Create the result set of the specified type
            final FilterResults filterResults = new FilterResults();

            // Just in case we lost our adapter reference somehow, recreate it
            if (mOriginalAddItems == null) {
                Log.i(TAG, "mOriginalAddItems is null!");
                synchronized (mLock) {
                    mOriginalAddItems = new ArrayList<RalnonexContact>(mAddItems);
                }
            }

            if (mOriginalItems == null) {
                synchronized (mLock) {
                    Log.i(TAG, "mOriginalItems is null!");
                    mOriginalItems = new ArrayList<RalnonexContact>(mItems);
                }
            }

            // Copy the full list in case the filter gets nulled out or is empty
            synchronized (mLock) {
                // create new list instances to stop on race condition checks
                ArrayList<RalnonexContact> cpOriginalAddItems = new ArrayList<RalnonexContact>(mOriginalAddItems);
                ArrayList<RalnonexContact> cpOriginalInviteItems = new ArrayList<RalnonexContact>(mOriginalItems);
                // The section sizes are reset to the full snapshots; a null or empty query returns
                // this unfiltered concatenation unchanged.
                filterAddListSize = cpOriginalAddItems.size();
                filterInviteListSize = cpOriginalInviteItems.size();
                cpOriginalAddItems.addAll(cpOriginalInviteItems);
                mFilteredItems = new ArrayList<RalnonexContact>(cpOriginalAddItems);

                filterResults.values = cpOriginalAddItems;
                // set the total result list size
                filterResults.count = filterAddListSize + filterInviteListSize;
                Log.i(TAG, "before filtering : add " + filterAddListSize + " invite " + filterInviteListSize);
            }

            if (filterSequence != null && filterSequence.length() != 0) {

                // Matching ignores case and runs on the display name, since toString returns
                // getDisplayName. A contact is kept when its lowercased name contains the query.
                final String query = filterSequence.toString().toLowerCase();

                final ArrayList<RalnonexContact> filteredAddList = new ArrayList<RalnonexContact>(filterAddListSize);
                final ArrayList<RalnonexContact> filteredInviteList = new ArrayList<RalnonexContact>(filterInviteListSize);

                RalnonexContact currContact;
                // filter add list
                for (int i = 0; i < filterAddListSize; i++) {
                    currContact = mOriginalAddItems.get(i);
                    String[] checkableWords = currContact.toString().toLowerCase().split(" ");
                    if (!currContact.toString().toLowerCase().contains(query)) {
                        for (String checkable : checkableWords) {
                            if (checkable.contains(query)) {
                                filteredAddList.add(currContact);
                                break;
                            }
                        }
                    } else {
                        filteredAddList.add(currContact);
                    }
                }

                // Kept local until the lock is taken, so filterAddListSize changes together with
                // mFilteredItems.
                int filteredAddSize = filteredAddList.size();

                // filter invite list
                for (int i = 0; i < filterInviteListSize; i++) {
                    currContact = mOriginalItems.get(i);
                    String[] checkableWords = currContact.toString().toLowerCase().split(" ");
                    if (!currContact.toString().toLowerCase().contains(query)) {
                        for (String checkable : checkableWords) {
                            if (checkable.contains(query)) {
                                filteredInviteList.add(currContact);
                                break;
                            }
                        }
                    } else {
                        filteredInviteList.add(currContact);
                    }
                }

                filterInviteListSize = filteredInviteList.size();

                filteredAddList.addAll(filteredInviteList);
                synchronized (mLock) {
                    filterAddListSize = filteredAddSize;
                    mFilteredItems = new ArrayList<RalnonexContact>(filteredAddList);
                }
                filterResults.values = filteredAddList;


                // set the total result list size
                filterResults.count = filterAddListSize + filterInviteListSize;
                Log.i(TAG, "after filter add: " + filterAddListSize + ", invite: " + filterInviteListSize);
                Log.i(TAG, "The result is " + filteredAddList.toString());
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {

            synchronized (mLock) {
                mAddItems.clear();
                mItems.clear();
                // split the filtered items back into the add and invite lists
                if (results.count > 0) {
                    for (int i = 0; i < filterAddListSize; i++) {
                        mAddItems.add(mFilteredItems.get(i));
                    }
                    for (int i = filterAddListSize; i < mFilteredItems.size(); i++) {
                        mItems.add(mFilteredItems.get(i));
                    }
                    notifyDataSetChanged();

                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Invites one existing user on the server in the background while the row's add button spins.
     * The result decides whether the contact is marked awaiting or the button goes back to the
     * invite image.
     */
    public class AddExistingUserToFriendFamilyListTask extends AsyncTask<RalnonexContact, Void, UpdateServerTask.ServerResponse> {
        ImageView addButton;
        RalnonexContact invitedContact;

        public AddExistingUserToFriendFamilyListTask(ImageView addButton) {
            this.addButton = addButton;
        }

        @Override
        protected UpdateServerTask.ServerResponse doInBackground(RalnonexContact... params) {
            // Only the first contact passed to execute is used; its id is sent as a one-element
            // JSON array, and the contact is remembered for onPostExecute.
            RalnonexContact existingContact = params[0];
            ArrayList<String> friend = new ArrayList<String>();
            friend.add(existingContact.contactId);
            UpdateServerTask.ServerResponse response = InviteFriendFamilyActivity.inviteContact(new JSONArray(friend), activity);
            invitedContact = existingContact;
            return response;
        }

        @Override
        protected void onPostExecute(UpdateServerTask.ServerResponse response) {
            if (response == UpdateServerTask.ServerResponse.OK) {
                RalnonexFlurry.logInviteExistingUsersEvent("succeeded", null);
                RalnonexContact existingContact = invitedContact;
                // switch user from this add list to friend/family list, stored as awaiting.
                // contactState plays no part in equals, so changing it first does not stop
                // indexOf below from finding the contact.
                existingContact.contactState = RalnonexContact.STATUS_AWAIT;
                // The add-list entries are replaced only when the activity accepts the contact as
                // new. mAddItems is searched with RalnonexContact.equals, so any entry with the
                // same id, or the same name and a shared email, counts as a match.
                if (InviteFriendFamilyActivity.addNewContact(existingContact)) {
                    // update contact info in add list
                    int indexInAddListAdapter = mAddItems.indexOf(existingContact);
                    int indexInAddListActivity = InviteFriendFamilyActivity.addList.indexOf(new InviteFriendFamilyActivity.AccountContactPair(existingContact.contactId, existingContact));
                    if (indexInAddListAdapter == -1) {
                        Log.i(TAG, "added item is lost in mAddItems");
                    } else {
                        mAddItems.set(indexInAddListAdapter, existingContact);
                    }
                    if (indexInAddListActivity == -1) {
                        Log.i(TAG, "added item is lost in addList");
                    } else {
                        InviteFriendFamilyActivity.addList.set(indexInAddListActivity, new InviteFriendFamilyActivity.AccountContactPair(existingContact.contactId, existingContact));
                    }
                }
                // The button image is not reset here: notifyDataSetChanged at the end rebinds the
                // row, and the awaiting state then picks the disabled invited image.
                if (addButton != null) {
                    addButton.clearAnimation();
                }
                // in case nothing/error happened in server side.
            } else {
                // On any failure the spinner stops and the invite image returns; the contact's
                // state is left untouched, so the button stays usable.
                if (addButton != null) {
                    addButton.clearAnimation();
                    addButton.setImageResource(R.drawable.btn_invite);
                }
                if (response == UpdateServerTask.ServerResponse.TOKEN_INVALID) {
                    RalnonexFlurry.logInviteExistingUsersEvent("failed", "token_invalid");
                    // An invalid token ends the activity, and the session_invalid message is shown
                    // as a long toast.
                    activity.finish();
                    Toast.makeText(activity, activity.getString(R.string.session_invalid), Toast.LENGTH_LONG).show();

                } else if (response == UpdateServerTask.ServerResponse.NETWORK_ERROR) {
                    RalnonexFlurry.logInviteExistingUsersEvent("failed", "network_error");
                    Toast.makeText(activity, activity.getString(R.string.toast_network_error_msg), Toast.LENGTH_SHORT).show();

                } else {
                    RalnonexFlurry.logInviteExistingUsersEvent("failed", "unknown");
                    // toast error message
                    Toast.makeText(activity,
                            activity.getResources().getString(
                                    R.string.fail_to_invite), Toast.LENGTH_LONG).show();
                }
            }
            notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            // Swaps in a loading image and starts the rotate animation; onPostExecute clears the
            // animation on every outcome.
            if (addButton != null && activity != null) {
                addButton.setImageResource(R.drawable.ic_loading_blue);
                Animation rotateAnim = AnimationUtils.loadAnimation(activity,
                        R.anim.rotate);
                addButton.startAnimation(rotateAnim);
            }
        }

    }


}
