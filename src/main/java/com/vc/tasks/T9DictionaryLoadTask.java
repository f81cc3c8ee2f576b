/*
 * Builds a T9 search trie from the phone rows of the contacts provider on a background thread and
 * hands it to a weakly held listener. The trie is given three alphabets from resources: Latin,
 * local and digits. Each distinct raw number is normalized with the user's country; rows whose
 * number normalizes to null or empty are skipped. For the rest, every space-separated part of the
 * display name and the normalized number are inserted, each pointing to a new SearchContact. Any
 * exception closes the cursor and returns null, which the listener receives as the dictionary.
 */
package com.vc.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.vc.data.struct.T9Trie;
import com.vc.model.ContactsManager;
import com.vc.model.VCEngine;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.contacts.ContactNormalizer;
import com.vc.utils.contacts.DefaultCountry;
import com.vc.videochat.R;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class T9DictionaryLoadTask extends AsyncTask<Void, Void, T9Trie<ContactsManager.SearchContact>> {

    public interface TaskListener {
        void onT9DictionaryLoaded(T9Trie<ContactsManager.SearchContact> dictionary);
    }

    /**
     * A weak reference does not keep the listener alive; once the listener is collected, the
     * result is dropped in onPostExecute.
     */
    private WeakReference<TaskListener> mTaskListenerRef;

    public void setTaskListener(TaskListener taskListener) {
        mTaskListenerRef = new WeakReference<>(taskListener);
    }

    @Override
    protected T9Trie<ContactsManager.SearchContact> doInBackground(Void... params) {

        Uri uri = ContactsPhonesQuery.CONTENT_URI;
        String[] projection = ContactsPhonesQuery.PROJECTION;
        String selection = ContactsPhonesQuery.SELECTION;
        // With both the selection and its args null, every phone row is returned.
        String[] selectionArgs = null;
        String sortOrder = ContactsPhonesQuery.SORT_ORDER;

        Cursor cursor = null;
        try {
            Context ctx = VCEngine.appInfo().getAppCtx();
            cursor = ctx.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

            String alphabetStr = ctx.getResources().getString(R.string.dialer_alphabet);
            String alphabetLocalStr = ctx.getResources().getString(R.string.dialer_alphabet_local);
            String digitsStr = ctx.getResources().getString(R.string.dialer_digits);

            T9Trie<ContactsManager.SearchContact> t9Dictionary = new T9Trie<>();
            t9Dictionary.addT9Alphabet(alphabetStr, "-");
            t9Dictionary.addT9Alphabet(alphabetLocalStr, "-");
            t9Dictionary.addT9Alphabet(digitsStr, "-");

            String country = DefaultCountry.getUserCountry();
            // Duplicates are matched on the raw string before normalization, so "+1 555" and
            // "1555" both pass even if they normalize to the same number.
            Set<String> phonesImported = new HashSet<>();

            // Index each name part and the normalized number of every distinct phone entry.
            if (cursor.moveToFirst()) {
                do {
                    String phoneNumber = cursor.getString(ContactsPhonesQuery.PHONE_NUMBER);
                    // Inside do-while, continue jumps to the loop condition, so moveToNext still
                    // advances the cursor.
                    if (phonesImported.contains(phoneNumber))
                        continue;
                    phonesImported.add(phoneNumber);
                    phoneNumber = ContactNormalizer.normalizeOrDropPhoneNumber(phoneNumber, country, false);
                    if (phoneNumber == null || phoneNumber.isEmpty())
                        continue;

                    int contactId = cursor.getInt(ContactsPhonesQuery.ID);
                    // One SearchContact per phone row, so a person with two numbers yields two
                    // objects, each holding one number.
                    ContactsManager.SearchContact contact = new ContactsManager.SearchContact(contactId);

                    String displayName = cursor.getString(ContactsPhonesQuery.DISPLAY_NAME);
                    contact.setDisplayName(displayName);
                    contact.setPhotoThumbnailUri(cursor.getString(ContactsPhonesQuery.PHOTO_THUMBNAIL_DATA));
                    contact.setLookupKey(cursor.getString(ContactsPhonesQuery.LOOKUP_KEY));
                    // Splits on single spaces; "Ann  Lee" yields an empty middle part, which the
                    // check below skips.
                    String[] displayNames = displayName != null ? displayName.split(" ") : new String[0];
                    for (int i = 0; i < displayNames.length; i++) {
                        if (displayNames[i] == null || displayNames[i].isEmpty())
                            continue;
                        String dname = displayNames[i];
                        t9Dictionary.insert(dname, contact);
                    }

                    contact.setHasPhoneNumber(true);
                    contact.addPhoneNumber(phoneNumber);
                    t9Dictionary.insert(phoneNumber, contact);

                } while (cursor.moveToNext());
            }

            if (cursor != null)
                if (!cursor.isClosed())
                    cursor.close();

            return t9Dictionary;
        } catch (Exception e) {
            // A null cursor from query throws at moveToFirst and also ends here, so the listener
            // receives null.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            return null;
        }
    }

    @Override
    protected void onPostExecute(T9Trie<ContactsManager.SearchContact> dictionary) {
        if (mTaskListenerRef != null) {
            TaskListener listener = mTaskListenerRef.get();
            if (listener != null) {
                listener.onT9DictionaryLoaded(dictionary);
            }
        }
    }

    public interface ContactsPhonesQuery {
        Uri CONTENT_URI = Phone.CONTENT_URI;

        /**
         * On Honeycomb and later, rows are sorted by the provider's primary sort key; earlier
         * versions fall back to the display name.
         */
        @SuppressLint("InlinedApi")
        String SORT_ORDER = OsVersionInfo.hasHoneycomb()
                ? Contacts.SORT_KEY_PRIMARY
                : Contacts.DISPLAY_NAME;

        @SuppressLint("InlinedApi")
        String DISPLAY_NAME_COLUMN = OsVersionInfo.hasHoneycomb()
                ? Phone.DISPLAY_NAME_PRIMARY
                : Phone.DISPLAY_NAME;

        // The query projection (columns to fetch from the provider)
        @SuppressLint("InlinedApi")
        String[] PROJECTION =
                {
                        Data.CONTACT_ID,
                        Contacts.LOOKUP_KEY,
                        DISPLAY_NAME_COLUMN,
                        OsVersionInfo.hasHoneycomb()
                                ? Data.PHOTO_THUMBNAIL_URI
                                : Data.CONTACT_ID,
                        Phone.NUMBER,
                        SORT_ORDER,
                };
        String SELECTION = null;

        // The query column numbers which map to each value in the projection
        int ID = 0;
        /**
         * These indices must follow the PROJECTION order. Before Honeycomb, column 3 repeats
         * CONTACT_ID, so PHOTO_THUMBNAIL_DATA then reads the contact ID as a string; the trailing
         * SORT_ORDER column has no index.
         */
        int LOOKUP_KEY = 1;
        int DISPLAY_NAME = 2;
        int PHOTO_THUMBNAIL_DATA = 3;
        int PHONE_NUMBER = 4;
    }

}
