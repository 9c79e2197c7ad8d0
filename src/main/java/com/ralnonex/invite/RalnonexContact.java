/*
 * Models one person who can be added or invited: an id, a name, a set of emails, a photo URL, and
 * integer codes for relationship type, invitation state and invite channel. Equality uses the id
 * or a name plus a shared email, so lists can find the same person under another id. Sorting and
 * text matching both go through getDisplayName.
 */
package com.ralnonex.invite;

import com.ralnonex.Server.ServerUpdaterUtil;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class RalnonexContact implements Serializable, Comparable<RalnonexContact> {

    private static final long serialVersionUID = -3256430830833377050L;
    public static final int STATUS_AWAIT = 2;
    public static final int STATUS_ACCEPTED = 3;
    public static final int STATUS_NOT_INVITED = 1;
    public static final int CONTACT_TYPE_NON = 0;
    public static final int CONTACT_TYPE_FRIEND = 1;
    public static final int CONTACT_TYPE_FAMILY = 2;

    public static final int INVITE_TYPE_FACEBOOK = 1;
    public static final int INVITE_TYPE_EMAIL = 2;
    public static final int INVITE_TYPE_BOTH = 3;
    public String contactId = "";
    public String contactName = "";
    public Vector<String> contactEmails = new Vector<String>();
    public String contactPhotoUrl = "";
    public int contactType = CONTACT_TYPE_NON;
    public int contactState = STATUS_NOT_INVITED;
    public int contactTalkTime = 0;
    public float contactExposure = 0;
    /**
     * Package-private and not set by the no-argument constructor, which leaves 0, a value that
     * matches none of the INVITE_TYPE constants.
     */
    int inviteType;

    public RalnonexContact() {
    }


    /**
     * Copies field by field, but contactEmails is assigned, not copied, so both contacts share one
     * email vector.
     */
    public RalnonexContact(RalnonexContact contact) {
        this.contactId = contact.contactId;
        this.contactName = contact.contactName;
        this.contactPhotoUrl = contact.contactPhotoUrl;
        this.contactEmails = contact.contactEmails;
        this.inviteType = contact.inviteType;
        this.contactType = contact.contactType;
        this.contactState = contact.contactState;
        this.contactTalkTime = contact.contactTalkTime;
        this.contactExposure = contact.contactExposure;
    }

    public RalnonexContact(String id, String name, String photoUrl) {
        this.contactId = id;
        this.contactName = name;
        this.contactPhotoUrl = photoUrl;
        this.inviteType = INVITE_TYPE_FACEBOOK;
    }

    public RalnonexContact(String contactId, String contactName, String email, String photoUrl) {

        // The id becomes the email, so two email contacts with the same address are equal whatever
        // their names.
        this.contactId = email;
        this.contactName = contactName;
        this.contactEmails.add(email);
        this.contactPhotoUrl = photoUrl;
        this.inviteType = INVITE_TYPE_EMAIL;
    }

    public void addEmail(String email) {
        // Duplicate emails are ignored. The first email fills an empty id, and its part before '@'
        // fills an empty name, so an address whose local part is ann yields the name ann.
        if (!this.contactEmails.contains(email)) {
            this.contactEmails.add(email);
            if (this.contactId.equals("")) {
                this.contactId = new String(email);
            }
            if (this.contactName.equals("")) {
                this.contactName = new String(email.split("@")[0]);
            }
        }

    }

    @Override
    public boolean equals(Object contact2) {
        // if id is different, check email
        boolean isEqual = false;
        if (contact2 != null) {
            RalnonexContact c2 = (RalnonexContact) contact2;
            if (this.contactId.equals(c2.contactId)) isEqual = true;
            else {
                //check for name and emails
                if (this.contactName.equals(c2.contactName)) {
                    if (this.contactEmails.isEmpty() && c2.contactEmails.isEmpty()) {
                        isEqual = true;
                    } else {
                        for (String email : this.contactEmails) {
                            if (c2.contactEmails.contains(email)) {
                                isEqual = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return isEqual;
    }


    @Override
    public String toString() {
        return getDisplayName();
    }


    @Override
    public int compareTo(RalnonexContact contact2) {
        // Orders by display name with String.compareTo, which is case-sensitive: Zoe sorts before
        // adam.
        return this.getDisplayName().compareTo(contact2.getDisplayName());
    }


    public String getDisplayName() {
        // Falls back from the name to the local part of the first email, then to the id's local
        // part if the id passes the mail check, then to a fixed placeholder.
        if (this.contactName.length() > 0)
            return this.contactName;
        else if (!this.contactEmails.isEmpty()) {
            return this.contactEmails.firstElement().split("@")[0];
        } else if (ServerUpdaterUtil.isMailValid(this.contactId)) {
            return this.contactId.split("@")[0];
        } else return "unknown contact";

    }

    public void setDisplayName(String displayName) {
        this.contactName = displayName;

    }

}
