/*
 * Models one address-book contact keyed by a numeric id, with a display name, an optional photo id
 * and URIs, an optional group, a lookup key and de-duplicated sets of emails and phone numbers.
 * The string setters parse their input and keep the old value when it is empty or fails to parse.
 * The has-phone-number flag changes only through its setter, yet equals relies on it. clone copies
 * the sets and the group so the copy can be changed apart from the source.
 */
package com.vc.data.contacts.common;

import android.net.Uri;
import android.text.TextUtils;

import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;

import java.util.HashSet;
import java.util.Iterator;

public class Contact implements Cloneable {

    /**
     * Final and the only field read by hashCode, so a contact's hash stays fixed for its lifetime.
     */
    private final long mId;

    /**
     * Never null: both constructors start it as an empty string and setDisplayName maps null to
     * empty.
     */
    private String mDisplayName;

    private Long mPhotoId;
    private Uri mPhotoUri;
    private Uri mPhotoThumbnailUri;

    private Group mGroup;
    private boolean mHasPhoneNumber;
    private HashSet<String> mEmailList = new HashSet<>();
    private HashSet<String> mPhoneNumberList = new HashSet<>();

    private String mLookupKey;

    public Contact(long id) {
        mDisplayName = "";
        mId = id;
    }

    /**
     * Long.parseLong throws NumberFormatException for a null, empty or non-numeric id, so the
     * string must hold only a decimal long such as "42".
     */
    public Contact(String id) {
        mDisplayName = "";
        mId = Long.parseLong(id);
    }

    public long getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        if (displayName == null) {
            displayName = "";
        }
        this.mDisplayName = displayName;
    }

    public Long getPhotoId() {
        return mPhotoId;
    }

    /**
     * A null or empty string leaves mPhotoId unchanged; text that is not a long, such as "abc", is
     * logged and also leaves the old value.
     */
    public void setPhotoId(String photoId) {
        if (!TextUtils.isEmpty(photoId)) {
            try {
                this.mPhotoId = Long.parseLong(photoId);
            } catch (Exception e) {
                AppLogger.printStackTraceI(e);
            }
        }
    }

    public void setPhotoId(Long photoId) {
        this.mPhotoId = photoId;
    }

    public Uri getPhotoUri() {
        return mPhotoUri;
    }

    /**
     * Same rule as setPhotoId(String): empty input and parse failures keep the previous URI.
     */
    public void setPhotoUri(String photoUriString) {
        if (!TextUtils.isEmpty(photoUriString)) {
            try {
                this.mPhotoUri = Uri.parse(photoUriString);
            } catch (Exception e) {
                AppLogger.printStackTraceI(e);
            }
        }
    }

    public void setPhotoUri(Uri photoUri) {
        this.mPhotoUri = photoUri;
    }

    public Uri getPhotoThumbnailUri() {
        return mPhotoThumbnailUri;
    }

    public void setPhotoThumbnailUri(String photoThumbnailUriString) {
        if (!TextUtils.isEmpty(photoThumbnailUriString)) {
            try {
                this.mPhotoThumbnailUri = Uri.parse(photoThumbnailUriString);
            } catch (Exception e) {
                AppLogger.printStackTraceI(e);
            }
        }
    }

    public void setPhotoThumbnailUri(Uri photoThumbnailUri) {
        this.mPhotoThumbnailUri = photoThumbnailUri;
    }

    public Group getGroup() {
        return mGroup;
    }

    public void setGroup(Group group) {
        this.mGroup = group;
    }

    public boolean hasPhoneNumber() {
        return mHasPhoneNumber;
    }

    public void setHasPhoneNumber(boolean hasPhoneNumber) {
        this.mHasPhoneNumber = hasPhoneNumber;
    }

    /**
     * Adds an email address
     * @param emailAddress an email address
     */
    public void addEmail(String emailAddress) {
        // Empty addresses are dropped, and the set ignores an address already present.
        if (TextUtils.isEmpty(emailAddress)) {
            return;
        }
        mEmailList.add(emailAddress);
    }

    /**
     * Adds phone number
     * @param phoneNumber the phone number
     */
    public void addPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        mPhoneNumberList.add(phoneNumber);
        // Logs the whole phone set after every addition.
        TraceHelper.printTraceMethodName(true, mPhoneNumberList.toString());
    }

    /**
     * Returns the live set, so changes made by the caller show up in this contact.
     */
    public HashSet<String> getEmailList() {
        return mEmailList;
    }

    public HashSet<String> getPhoneNumberList() {
        return mPhoneNumberList;
    }

    /**
     * HashSet order is not insertion order, so with several numbers the one returned is whichever
     * the set yields first; an empty set gives an empty string.
     */
    public String getSinglePhoneNumber(){
        Iterator<String> iterator = mPhoneNumberList.iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }
        return "";
    }

    public String getLookupKey() {
        return mLookupKey;
    }

    public void setLookupKey(String lookupKey) {
        mLookupKey = lookupKey;
    }
    /**
     * Clean all the phones from the contact.
     */
    public void clearPhones(){
        // Only the set is emptied; the has-phone-number flag keeps its value.
        mPhoneNumberList.clear();
    }

    @Override
    public Contact clone() {
        // The sets are cloned so later adds on either side stay separate, and the group goes
        // through its own clone. The photo URIs and photo id are shared by reference.
        Contact contact = new Contact(mId);
        contact.mDisplayName = mDisplayName;
        contact.mEmailList = (HashSet<String>) mEmailList.clone();
        if (mGroup != null) {
            contact.mGroup = mGroup.clone();
        }
        contact.mHasPhoneNumber = mHasPhoneNumber;
        contact.mPhoneNumberList = (HashSet<String>) mPhoneNumberList.clone();
        contact.mPhotoId = mPhotoId;
        contact.mPhotoThumbnailUri = mPhotoThumbnailUri;
        contact.mPhotoUri = mPhotoUri;
        contact.mLookupKey = mLookupKey;
        return contact;
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("Contact:\n");
        sb.append("\tid:").append(mId).append("\n");
        sb.append("\tdisplayName:").append(mDisplayName).append("\n");
        sb.append("\tphotoId:").append(mPhotoId).append("\n");
        sb.append("\tphotoUri:").append(mPhotoUri).append("\n");
        sb.append("\tphotoThumbnailUri:").append(mPhotoThumbnailUri).append("\n");
        sb.append("\tgroup:").append(mGroup).append("\n");
        sb.append("\thasPhoneNumber:").append(mHasPhoneNumber).append("\n");
        sb.append("\tlookupKey:").append(mLookupKey).append("\n");

        sb.append("\temails(").append(mEmailList.size()).append("):\n");
        for (String email : mEmailList) {
            sb.append("\t\t").append(email).append("\n");
        }
        sb.append("\tphoneNumbers(").append(mPhoneNumberList.size()).append("):\n");
        for (String pnoneNumber : mPhoneNumberList) {
            sb.append("\t\t").append(pnoneNumber).append("\n");
        }

        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Contact)){
            return false;
        }
        if (((Contact) o).getId() != getId()) {
            return false;
        }
        // Numbers are compared only when both flags are set. With id 5 on both, {"123"} against
        // {"456"} with both flags true gives false. If either flag is false, the result is true
        // whatever the numbers. Two flagged contacts with empty sets compare "" to "" and are
        // equal.
        if (this.hasPhoneNumber() && ((Contact) o).hasPhoneNumber()) {
            String phoneNumber = getSinglePhoneNumber();
            return phoneNumber.equals(((Contact)o).getSinglePhoneNumber());
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only the id, as equals may find two contacts equal whatever their names and numbers.
        // Ids beyond int range are truncated, and an id of 0 counts as 1.
        return mId == 0 ? 1 : (int) mId;
    }

}
