/*
 * Serves API level 14 and up: it reads the user's own profile row and fills contacts from the
 * Contacts table with their phone numbers and emails. getProfileInfo copies the first profile row
 * into ContentValues and maps it to a Contact. getBaseContactInfo serves the base class's id
 * lookup and fills or extends the map it is given. Before its loop, checkIsAccountExist and a
 * stored preference decide whether putNeedAddAccount is called.
 */
package com.vc.utils.contacts;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.vc.data.contacts.common.Contact;
import com.vc.data.preference.PreferencesManager;
import com.vc.model.VCEngine;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.log.AppLogger;

import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class PhoneInfoHelper14 extends PhoneInfoHelper {
  private final static String TAG = PhoneInfoHelper14.class.getSimpleName();
  
  protected PhoneInfoHelper14(boolean debugMode) {
    super(debugMode);
  }

  /**
   * Only the first profile row is used. It returns null when there is no row or when reading
   * fails, logs the error, and closes the cursor in finally on every path.
   */
  @Override
  public Contact getProfileInfo(Context context) {
    final String[] projection = new String[] { ContactsContract.Profile._ID, ContactsContract.Profile.DISPLAY_NAME,
                                               ContactsContract.Profile.PHOTO_ID, ContactsContract.Profile.PHOTO_URI,
                                               ContactsContract.Profile.PHOTO_THUMBNAIL_URI,
                                              };

    Cursor cursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, projection, null, null, null);
    ContentValues cv = null;
    try {
      if (cursor.moveToFirst()) {
        cv = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, cv);
      }
    } catch(Exception e) {
      AppLogger.printStackTraceI(e);
      AppLogger.e(TAG, "Filed get cursor info");
    } finally {
      if (cursor != null) cursor.close();
    }

    return getProfileContactInfo(cv);
  }

  /**
   * Returns null when there are no values or no _ID; getAsLong also gives null when the value
   * can't be converted. Name and URIs are set only when present and non-empty, while PHOTO_ID is
   * passed through as read, null included.
   */
  private Contact getProfileContactInfo(ContentValues cv) {
    if (cv == null) {
      return null;
    }

    Long id = null;
    if (cv.containsKey(ContactsContract.Profile._ID)) {
      id = cv.getAsLong(ContactsContract.Profile._ID);
    }

    if (id == null) {
      return null;
    }
    
    Contact contact = new Contact(id.longValue());
    if (cv.containsKey(ContactsContract.Profile.DISPLAY_NAME)) {
      String displayName = cv.getAsString(ContactsContract.Profile.DISPLAY_NAME);
      if (!TextUtils.isEmpty(displayName)) {
        contact.setDisplayName(displayName);
      }
    }

    if (cv.containsKey(ContactsContract.Profile.PHOTO_ID)) {
      Long photoId = cv.getAsLong(ContactsContract.Profile.PHOTO_ID);
      contact.setPhotoId(photoId);
    }

    if (cv.containsKey(ContactsContract.Profile.PHOTO_URI)) {
      String photoUri = cv.getAsString(ContactsContract.Profile.PHOTO_URI);
      if (!TextUtils.isEmpty(photoUri)) {
        contact.setPhotoUri(photoUri);
      }
    }

    if (cv.containsKey(ContactsContract.Profile.PHOTO_THUMBNAIL_URI)) {
      String photoThumbnailUri = cv.getAsString(ContactsContract.Profile.PHOTO_THUMBNAIL_URI);
      if (!TextUtils.isEmpty(photoThumbnailUri)) {
        contact.setPhotoThumbnailUri(photoThumbnailUri);
      }
    }

    if (cv.containsKey(ContactsContract.Profile.HAS_PHONE_NUMBER)) {
      boolean hasPhone = cv.getAsBoolean(ContactsContract.Profile.HAS_PHONE_NUMBER);
      contact.setHasPhoneNumber(hasPhone);
    }
    return contact;
  }

  @Override
  protected void printDirectoryInfo(Context context) {
    // Dumps the Directory table.
    printDataForUri(context, ContactsContract.Directory.CONTENT_URI);
  }

  /**
   * The Contacts rows that match the selection are read. Rows already in the map are filled, and
   * new ones are added. Each contact costs one email query, plus a phone query when its flag is
   * set.
   */
  @Override
  protected void getBaseContactInfo(Context context, HashMap<String, Contact> contactsMap, String selection,
                                    String[] selectionArgs) {
    final ContentResolver cr = context.getContentResolver();
    final Uri contentUri = ContactsContract.Contacts.CONTENT_URI;
    final Cursor cursor = cr.query(contentUri, null, selection, selectionArgs, null);
    final int displayNameColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
    final int hasPhoneNumberColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
    final int idColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
    final int photoIdColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
    final int photoUriColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
    final int photoThumbnailUriColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);

    // isAdded is true only when a RawContacts row of the app's account type exists and the
    // preference asks for an add; putNeedAddAccount then runs once, before any contact is read.
    final PreferencesManager preferencesManager = new PreferencesManager(context);
    boolean isAdded = checkIsAccountExist() && preferencesManager.getNeedAddAccount();
    if (isAdded) {
        preferencesManager.putNeedAddAccount();
    }
    
    try {
    while (cursor.moveToNext()) {
      final String displayName = cursor.getString(displayNameColumnIndex);
      final String id = cursor.getString(idColumnIndex);
      final String photoId = cursor.getString(photoIdColumnIndex);
      final String photoUri = cursor.getString(photoUriColumnIndex);
      final String photoThumbnailUri = cursor.getString(photoThumbnailUriColumnIndex);
      // HAS_PHONE_NUMBER is stored as an integer, and any value above 0 counts as true.
      final boolean hasPhoneNumber = (cursor.getInt(hasPhoneNumberColumnIndex) > 0);

      // With a null selection the map starts empty, so every contact read is added here; ids
      // seeded by getContactsById are filled in place.
      if (!contactsMap.containsKey(id)) {
        contactsMap.put(id, new Contact(id));
      }

      Contact contact = contactsMap.get(id);
      contact.setDisplayName(displayName);
      contact.setHasPhoneNumber(hasPhoneNumber);
      contact.setPhotoId(photoId);
      contact.setPhotoUri(photoUri);
      contact.setPhotoThumbnailUri(photoThumbnailUri);

      // The first number is read before the loop and the rest inside it, in cursor order. If the
      // Phone query gives null or no rows, the flag is set back to false so it matches the Phone
      // table.
      if (hasPhoneNumber) {
        final Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                     ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                     new String[] { id }, null);
        if ( pCur != null && pCur.moveToFirst()) {
          String contactNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
          contact.addPhoneNumber(contactNumber);
          if (isAdded && !OsVersionInfo.hasM()) {
          }
          while (pCur.moveToNext()) {
            contactNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            contact.addPhoneNumber(contactNumber);
          }
          pCur.close();
        } else {
          contact.setHasPhoneNumber(false);
          if (pCur != null) pCur.close();
        }
      }

      // get email
      Cursor pCur = cr.query(
                             ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                             null,
                             ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                             new String[] { id }, null);
      
      // Emails are added in cursor order. A contact with no email rows gets none.
      if (pCur != null && pCur.moveToFirst() ) {
        String email = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
        contact.addEmail(email);
        while (pCur.moveToNext()) {
            email = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            contact.addEmail(email);
        }
        pCur.close();
      }
      
      if ( null != pCur ) {
          pCur.close();
      }
    }
    } finally {
      // The main cursor is closed even when a query for one contact throws.
      cursor.close();
    }
  }

  /**
   * Uses the application context from VCEngine, not the caller's. Returns true when at least one
   * RawContacts row has the app's account type, and false for a null cursor or no rows.
   */
  private boolean checkIsAccountExist() {
    String accountSelection = ContactsContract.RawContacts.ACCOUNT_TYPE+ "= ?";
    String[] accountSelectionArgs = new String[] {VCEngine.appInfo().getAccountType()};
    ContentResolver cr = VCEngine.appInfo().getAppCtx().getContentResolver();
    Cursor cur = cr.query(ContactsContract.RawContacts.CONTENT_URI, null, accountSelection, accountSelectionArgs, null);
    boolean res = false;
    if ( null != cur && cur.getCount() > 0 ) {
      res = true;
      cur.close();
    } else if ( null != cur ) {
      cur.close();
    }
    return res;
  }
}
