/*
 * Fills a map of Contact objects from the Android contacts provider on systems that have neither
 * an own profile nor directories. getBaseContactInfo runs one query over Contacts. For each row it
 * runs one query for phone numbers, only when the row says it has any, and one query for emails,
 * adding both to the same Contact. The profile and directory overrides do nothing here, and
 * PhoneInfoHelper11 replaces the directory one.
 */
package com.vc.utils.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.vc.data.contacts.common.Contact;

import java.util.HashMap;

/**
 * Implementation for API 5 to 10: no profile and no directories yet.
 */
public class PhoneInfoHelperBaseImpl extends PhoneInfoHelper {

  protected PhoneInfoHelperBaseImpl(boolean debugMode) {
    super(debugMode);
  }

  /**
   * The own profile exists from API 14 on, so there is none here.
   */
  @Override
  public Contact getProfileInfo(Context ctx) {
    return null;
  }

  /**
   * Directories exist from API 11 on, so there is nothing to print here.
   */
  @Override
  protected void printDirectoryInfo(Context context) {
  }

  /**
   * Reads the Contacts rows that match the selection into the map, with their numbers and emails.
   */
  @Override
  protected void getBaseContactInfo(Context context, HashMap<String, Contact> contactsMap, String selection,
                                    String[] selectionArgs) {
    final ContentResolver cr = context.getContentResolver();
    final String[] projection = new String[] {
      ContactsContract.Contacts._ID,
      ContactsContract.Contacts.DISPLAY_NAME,
      ContactsContract.Contacts.HAS_PHONE_NUMBER,
      ContactsContract.Contacts.PHOTO_ID
    };
    // The sort order is null, so rows come in the provider's default order. A null cursor leaves
    // the map unchanged.
    final Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs, null);
    if (cursor == null) {
      return;
    }
    while (cursor.moveToNext()) {
      // Column indexes follow the projection order: 0 is the id, 1 the name, 2 the has-number flag
      // and 3 the photo id.
      final String id = cursor.getString(0);
      // An entry already in the map for this id is reused, so its earlier data stays and new
      // numbers and emails are added to it. A new id gets a fresh Contact.
      if (!contactsMap.containsKey(id)) {
        contactsMap.put(id, new Contact(id));
      }
      final Contact contact = contactsMap.get(id);
      contact.setDisplayName(cursor.getString(1));
      // HAS_PHONE_NUMBER is read as an integer, and any value above 0 counts as true.
      contact.setHasPhoneNumber(cursor.getInt(2) > 0);
      contact.setPhotoId(cursor.getString(3));

      // Contacts without a number skip the phone query, which saves one query per such row. The
      // email query runs for every row.
      if (contact.hasPhoneNumber()) {
        // The contact id is bound as a parameter, so each phone row of this contact adds its
        // number.
        final Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                     new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
                                     ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                     new String[] { id }, null);
        if (pCur != null) {
          while (pCur.moveToNext()) {
            contact.addPhoneNumber(pCur.getString(0));
          }
          pCur.close();
        }
      }

      final Cursor eCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                   new String[] { ContactsContract.CommonDataKinds.Email.DATA },
                                   ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                   new String[] { id }, null);
      if (eCur != null) {
        while (eCur.moveToNext()) {
          contact.addEmail(eCur.getString(0));
        }
        eCur.close();
      }
    }
    // The main cursor is closed only after every row and its nested queries are done.
    cursor.close();
  }
}
