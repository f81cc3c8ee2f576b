/*
 * Reads the device's contacts and contact groups from the Android contacts provider and builds
 * Contact and Group objects from them. It also has dump methods that print provider tables for
 * debugging. A static factory picks a subclass by OS version, and each subclass supplies the
 * profile read, the directory dump and getBaseContactInfo, which fills contact details. The usual
 * path starts with getGroups, which queries Groups and then Data rows to attach each group's
 * member ids. getContacts then builds a map of Contacts keyed by id, lets the subclass fill it,
 * and sets each contact's group. When debug mode is off and the device's Android id is empty or in
 * a fixed set, only the group with a fixed title is read, and contacts are requested by that
 * group's member ids.
 */
package com.vc.utils.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.vc.data.contacts.common.Contact;
import com.vc.data.contacts.common.Group;
import com.vc.hwlib.DeviceInfo;
import com.vc.utils.db.QueryBuilder;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public abstract class PhoneInfoHelper {
  protected static final boolean PRINT_LOG = false;
  private final static String TAG = PhoneInfoHelper.class.getSimpleName();
  /**
   * Android ids for which isNeedProtectPrivateInfo reports true; the static block below fills it
   * once, when the class loads.
   */
  private final static HashSet<String> MY_DEVICE_ANDROID_ID_SET = new HashSet<String>();

  /**
   * One placeholder, bound to the requested title in getGroups.
   */
  private final static String GROUPS_TITLE_SELECTION = ContactsContract.Groups.TITLE + " = ?";
  /**
   * Title of the only group getGroups returns while private info is protected.
   */
  private final static String MY_TEST_PUBLIC_ACCESS_GROUP = "MTPA";

  static {
    MY_DEVICE_ANDROID_ID_SET.add("6555f487ca92921d");
    MY_DEVICE_ANDROID_ID_SET.add("6a6c0ef8209a1176");
    MY_DEVICE_ANDROID_ID_SET.add("df46ab01a5dcdb63");
  }

  /**
   * When true, isNeedProtectPrivateInfo returns false no matter what the device id is, so groups
   * and contacts are read without restriction.
   */
  private final boolean mDebugMode;

  protected PhoneInfoHelper(boolean debugMode) {
    mDebugMode = debugMode;
  }

  public abstract Contact getProfileInfo(Context ctx);

  /**
   * The public entry always builds a non-debug helper; only printTestContactSend passes its own
   * debug flag.
   */
  public static PhoneInfoHelper getInstance() {
    return getInstance(false);
  }

  /**
   * Chooses by SDK_INT: below Eclair it throws, from Eclair up to before Honeycomb it returns
   * PhoneInfoHelperBaseImpl, for Honeycomb up to level 13 PhoneInfoHelper11, and for 14 and above
   * PhoneInfoHelper14. For example, SDK_INT 16 gives a PhoneInfoHelper14. Each call builds a new
   * helper.
   */
  private static PhoneInfoHelper getInstance(boolean debugMode) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
      throw new UnsupportedOperationException("Unsupported contact handling for pre Eclair OS");
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      return new PhoneInfoHelperBaseImpl(debugMode);
    } else if (Build.VERSION.SDK_INT < 14) {
      return new PhoneInfoHelper11(debugMode);
    } else {
      return new PhoneInfoHelper14(debugMode);
    }
  }

  protected abstract void printDirectoryInfo(Context context);

  /**
   * Groups are read first so their member ids are attached. The protection flag becomes
   * onlyFromGroupList, so a protected device asks only for ids found in the permitted group.
   */
  public ArrayList<Contact> getContacts(Context context) {
    final ArrayList<Group> groupList = getGroups(context);
    return getContacts(context, groupList, isNeedProtectPrivateInfo());
  }

  /**
   * Builds contacts from Phone rows. Rows with a null name, number or id are skipped, as are empty
   * numbers and numbers containing '#' or '*'. A number joins every contact already collected
   * whose display name equals the row's name. Only when none matches is a new Contact created,
   * keyed by column 0.
   */
  public HashSet<Contact> getContactWithPhoneNumHashSet(Context context) {
    HashSet<Contact> mContactHS = new HashSet<Contact>();

    ContentResolver cr = context.getContentResolver();

    final String PROJECTION[] = new String[] {
      ContactsContract.Contacts._ID,
      ContactsContract.Contacts.DISPLAY_NAME, 
      ContactsContract.Contacts.PHOTO_ID,
      ContactsContract.CommonDataKinds.Phone.NUMBER, 
      ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
      android.provider.BaseColumns._ID
    };
    // Names without '@' first, then by name and number
    final String order = "CASE WHEN " + ContactsContract.Contacts.DISPLAY_NAME + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
        + ContactsContract.Contacts.DISPLAY_NAME + ", "
        + ContactsContract.CommonDataKinds.Phone.NUMBER + " COLLATE NOCASE";
    
    // Drops empty-string numbers in the query itself; the Java check below also drops null values
    // and numbers with '#' or '*'.
    String filter = ContactsContract.CommonDataKinds.Phone.NUMBER + " NOT LIKE ''";
    Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, filter, null, order);

    if (cur.moveToFirst()) {
      do {
        // Read by position in PROJECTION: 0 is the contact id, 1 the display name, 3 the number.
        String name = cur.getString(1);
        String phone = cur.getString(3);
        String id = cur.getString(0);

        if (name != null && phone != null && id != null && !phone.isEmpty() && !phone.contains("#") && !phone.contains("*")) {
          boolean isExists = false;
          // Every collected contact is scanned for each row, so cost grows with rows times
          // contacts. Only an exact display name match joins a row to an existing contact.
          Iterator<Contact> iterator = mContactHS.iterator();
          while (iterator.hasNext())
          {
            Contact contactTmp = iterator.next();
            String dn = contactTmp.getDisplayName();
            // Example: rows ("Ann", "111", id 5) and then ("Ann", "222", id 9) give one Contact
            // with id 5 and both numbers, and id 9 is not kept. Because an empty name never
            // matches, each row with an empty name makes its own Contact.
            if ( dn != null && !dn.isEmpty() && dn.equals(name) )
            {
              contactTmp.addPhoneNumber(phone);
              isExists = true;
            }
          }
          if ( !isExists )
          {
            Contact contact = new Contact(id);
            contact.setDisplayName(name);
            contact.addPhoneNumber(phone);
            mContactHS.add(contact);
          }
        }
      } while (cur.moveToNext());
    }

    cur.close();
    System.out.println();
    return mContactHS;
  }

  /**
   * Returns a new empty set without querying the provider.
   */
  public HashSet<Contact> getContactWithEmailHashSet(Context context) {
    return new HashSet<Contact>();
  }

  /**
   * Asks only for the group's member ids, then sets this group on every contact found. If the id
   * set is empty, getContactsById applies no selection, and the returned contacts do not get the
   * group.
   */
  public ArrayList<Contact> getContacts(Context context, Group group) {
    final HashSet<String> groupContactsSet = group.getContactIdList();
    final HashMap<String, Contact> contactsMap = getContactsById(context, groupContactsSet);
    for (String id : groupContactsSet) {
      if (contactsMap.containsKey(id)) {
        contactsMap.get(id).setGroup(group);
      }
    }
    return new ArrayList<Contact>(contactsMap.values());
  }

  /**
   * When onlyFromGroupList is false the set stays null, so getContactsById reads with no selection
   * and starts from an empty map. setGroup is called once for each group holding a contact, in
   * list order.
   */
  public ArrayList<Contact> getContacts(Context context, ArrayList<Group> groupList, boolean onlyFromGroupList) {
    HashSet<String> set = null;
    if (onlyFromGroupList) {
      set = getContactIdSet(groupList);
    }

    final HashMap<String, Contact> contactsMap = getContactsById(context, set);
    for (Group group : groupList) {
      final HashSet<String> groupContactsSet = group.getContactIdList();
      for (String id : groupContactsSet) {
        if (contactsMap.containsKey(id)) {
          contactsMap.get(id).setGroup(group);
        }
      }
    }
    return new ArrayList<Contact>(contactsMap.values());
  }

  public ArrayList<Group> getGroups(Context context) {
    // Under protection only the fixed-title group is requested; otherwise a null title means every
    // group.
    String groupTitle = isNeedProtectPrivateInfo() ? MY_TEST_PUBLIC_ACCESS_GROUP : null;
    return getGroups(context, groupTitle, true);
  }

  public ArrayList<Group> getGroups(Context context, String title, boolean attachContactIds) {
    final ArrayList<Group> groupList = new ArrayList<Group>();
    // Under protection, any title other than the fixed one, including null or empty, returns an
    // empty list before any query runs.
    if (isNeedProtectPrivateInfo() && (TextUtils.isEmpty(title) || !title.equals(MY_TEST_PUBLIC_ACCESS_GROUP))) {
      return groupList;
    }

    String selection;
    String[] selectionArgs;
    // An empty or null title means no selection, so every Groups row is read.
    if (TextUtils.isEmpty(title)) {
      selection = null;
      selectionArgs = null;
    } else {
      selection = GROUPS_TITLE_SELECTION;
      selectionArgs = new String[] { title };
    }

    final String[] projection = new String[] { ContactsContract.Groups._ID,
                                               ContactsContract.Groups.TITLE,
                                               ContactsContract.Groups.ACCOUNT_NAME,
                                               ContactsContract.Groups.ACCOUNT_TYPE,
                                               ContactsContract.Groups.SOURCE_ID,
                                              };

    final Uri contentUri = ContactsContract.Groups.CONTENT_URI;
    final Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);

    final int idColumnIndex = cursor.getColumnIndex(ContactsContract.Groups._ID);
    final int titleColumnIndex = cursor.getColumnIndex(ContactsContract.Groups.TITLE);
    final int accountNameColumnIndex = cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME);
    final int accountTypeColumnIndex = cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE);
    final int sourceIdColumnIndex = cursor.getColumnIndex(ContactsContract.Groups.SOURCE_ID);

    while (cursor.moveToNext()) {
      String groupId = cursor.getString(idColumnIndex);
      String groupTitle = cursor.getString(titleColumnIndex);
      String accountName = cursor.getString(accountNameColumnIndex);
      String accountType = cursor.getString(accountTypeColumnIndex);
      String sourceId = cursor.getString(sourceIdColumnIndex);

      final Group group = new Group(groupId, groupTitle, accountName, accountType, sourceId);
      groupList.add(group);
    }
    cursor.close();
    // Attaching gives each group a new id set, even a group with no member rows.
    if (attachContactIds) {
      attachContactsToGroups(context, groupList);
    }
    return groupList;
  }

  /**
   * True when not in debug mode and the Android id is empty or in MY_DEVICE_ANDROID_ID_SET. For
   * example, with debug off and an id from the set, this returns true and getGroups returns at
   * most the fixed-title group.
   */
  private boolean isNeedProtectPrivateInfo() {
    if (mDebugMode) {
      return false;
    }
    String androidId = DeviceInfo.getAndroidId();
    boolean empty = TextUtils.isEmpty(androidId);
    return empty || MY_DEVICE_ANDROID_ID_SET.contains(androidId);
  }

  /**
   * Groups with no attached id list add nothing, and an id in several groups appears once.
   */
  protected HashSet<String> getContactIdSet(ArrayList<Group> groupList) {
    HashSet<String> idSet = new HashSet<String>();
    for (Group group : groupList) {
      if (group.isContactIdListAttached()) {
        idSet.addAll(group.getContactIdList());
      }
    }
    return idSet;
  }

  /**
   * A non-empty set becomes an IN selection with one placeholder per id, and its arguments follow
   * the set's iteration order. The map starts with a bare Contact for each requested id, so an id
   * the provider does not return is still in the result with only its id. A null or empty set
   * means no selection, and the subclass reads every contact.
   */
  private HashMap<String, Contact> getContactsById(Context context, HashSet<String> contactIdSet) {
    String nameSelection = null;
    String[] selectionArgs = null;

    if (contactIdSet != null && contactIdSet.size() > 0) {
      int size = contactIdSet.size();
      nameSelection = QueryBuilder.createInStatement(ContactsContract.Contacts._ID, size);
      selectionArgs = contactIdSet.toArray(new String[size]);
    }

    final HashMap<String, Contact> contactsMap = new HashMap<String, Contact>();
    if (contactIdSet != null) {
      for (String contactId : contactIdSet) {
        contactsMap.put(contactId, new Contact(contactId));
      }
    }
    getBaseContactInfo(context, contactsMap, nameSelection, selectionArgs);
    return contactsMap;
  }

  /**
   * Implementations fill contactsMap in place for the rows that match selection; the map is the
   * result that getContactsById returns.
   */
  protected abstract void getBaseContactInfo(Context context, HashMap<String, Contact> contactsMap, String selection,
                                             String[] selectionArgs);

  /**
   * Member rows are Data rows whose DATA1 holds a group id. One IN query over all group ids fills
   * every group's set. For example, groups "3" and "7" give the args {"3","7"}, and a row with
   * DATA1 "7" and CONTACT_ID "42" adds "42" to group 7.
   */
  private void attachContactsToGroups(Context context, ArrayList<Group> groupList) {
    final HashMap<String, Group> groupMap = new HashMap<String, Group>();

    final String[] projection = new String[] {
                                  ContactsContract.Data.DATA1,
                                  ContactsContract.Data.CONTACT_ID
                                 };

    final int size = groupList.size();
    final String[] selectionArgs = new String[size];

    for (int i = 0; i < size; ++i) {
      Group group = groupList.get(i);
      // Reset before querying, so a repeated call does not keep old ids and a group with no rows
      // ends with an empty attached set.
      group.setContactIdList(new HashSet<String>());
      String groupId = group.id;

      selectionArgs[i] = groupId;
      groupMap.put(groupId, group);
    }

    // Uses size placeholders, which matches the length of selectionArgs filled above.
    final String selection = QueryBuilder.createInStatement(ContactsContract.Data.DATA1, size);
    final Uri contentUri = ContactsContract.Data.CONTENT_URI;
    final Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
    final int groupIdColumnIndex = cursor.getColumnIndex(ContactsContract.Data.DATA1);
    final int contactIdColumnIndex = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);

    while (cursor.moveToNext()) {
      String contactId = cursor.getString(contactIdColumnIndex);
      String groupId = cursor.getString(groupIdColumnIndex);

      Group group = groupMap.get(groupId);
      group.addContactId(contactId);
    }
    cursor.close();
  }

  /**
   * Builds a helper with fullInfo as its debug flag, so true skips protection. It then runs the
   * profile, contacts and groups reads and creates aliases for the contacts found. The getGroups
   * call at 305 runs on this instance, so it uses this instance's mode.
   */
  protected void printTestContactSend(Context context, boolean fullInfo) {
    TraceHelper.printTraceMethodName("fullInfo = " + fullInfo);

    PhoneInfoHelper phoneInfoHelper = PhoneInfoHelper.getInstance(fullInfo);
    phoneInfoHelper.getProfileInfo(context);
    ArrayList<Contact> contacts = phoneInfoHelper.getContacts(context);
    getGroups(context, null, true);
    phoneInfoHelper.getGroups(context);

    int contactCountInGroups = 0;

    InternalAliasesHelper.createAliases(contacts, DefaultCountry.getUserCountry());
  }

  /**
   * Dumps Data rows sorted by number, then walks each group's members and their emails and phones,
   * then dumps a fixed list of provider URIs.
   */
  protected void printAllInfo(Context context) {
    final Cursor query = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                                            new String[] { ContactsContract.Contacts.DISPLAY_NAME,
                                                                           ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                                                           ContactsContract.CommonDataKinds.Phone.NUMBER
                                                                              },
                                                            null, null, ContactsContract.CommonDataKinds.Phone.NUMBER);

    DatabaseUtils.dumpCursor(query);
    query.close();

    final Cursor cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, new String[] { ContactsContract.Groups._ID,
                                                                                                          ContactsContract.Groups.TITLE
                                                                                                             }, null, null, null);
    while (cursor.moveToNext()) {
      String id = cursor.getString(
                                    cursor.getColumnIndex(ContactsContract.Groups._ID));

      // Members are found by Data.DATA1 equal to the group id, the same rule
      // attachContactsToGroups uses.
      Cursor groups_cur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                                             new String[] { ContactsContract.Contacts.DISPLAY_NAME,
                                                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                                               },
                                                             ContactsContract.Data.DATA1 + " = ?",
                                                             new String[] { id }, null);

      while (groups_cur.moveToNext()) {
        String contactId = groups_cur.getString(groups_cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
        String name_here = groups_cur.getString(groups_cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

        Cursor email_cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                                                 null,
                                                                 ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                                                 new String[] { contactId }, null);
        while (email_cursor.moveToNext()) {
          String email = email_cursor.
                         getString(email_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
        }
        email_cursor.close();

        Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                           null,
                                                           ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                                           new String[] { contactId }, null);
        while (phones.moveToNext()) {
          String number = phones.getString(
                                            phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }
        phones.close();

      }
      groups_cur.close();

    }
    cursor.close();

    printContacts(context);
    printDataForUri(context, ContactsContract.Groups.CONTENT_URI);
    printDirectoryInfo(context);
    printDataForUri(context, ContactsContract.RawContactsEntity.CONTENT_URI);

    printDataForUri(context, ContactsContract.Data.CONTENT_URI);
    printDataForUri(context, ContactsContract.Contacts.CONTENT_URI);
    printDataForUri(context, ContactsContract.Contacts.CONTENT_FILTER_URI);
    printDataForUri(context, ContactsContract.RawContacts.CONTENT_URI);
    printDataForUri(context, ContactsContract.Contacts.CONTENT_GROUP_URI);
    printDataForUri(context, ContactsContract.Contacts.CONTENT_LOOKUP_URI);
    printDataForUri(context, ContactsContract.Contacts.CONTENT_STREQUENT_FILTER_URI);
    printDataForUri(context, ContactsContract.Contacts.CONTENT_STREQUENT_URI);
    printDataForUri(context, ContactsContract.Contacts.CONTENT_VCARD_URI);
    printDataForUri(context, ContactsContract.Data.CONTENT_URI);
    printDataForUri(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
    printDataForUri(context, ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI);
    printDataForUri(context, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
    printDataForUri(context, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI);
  }

  /**
   * Makes one Contacts query, then for each contact an email query and, when HAS_PHONE_NUMBER
   * parses above 0, a phone query. Integer.parseInt throws on a null or non-numeric value.
   */
  protected void printContacts(Context context) {
    ContentResolver cr = context.getContentResolver();
    Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                          null, null, null, null);
    int count = 0;
    while (cur.moveToNext()) {
      String name = cur.getString(cur.getColumnIndex(
                                    ContactsContract.Contacts.DISPLAY_NAME));
      String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

      Boolean hasPhone = Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0;

      count++;
      Cursor emailCur = cr.query(
                                  ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                  null,
                                  ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                  new String[] { id }, null);
      while (emailCur.moveToNext()) {
        String email = emailCur.getString(
                                           emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
        String emailDisplayName = emailCur.getString(
                                               emailCur.getColumnIndex(ContactsContract.Data.DATA4));
      }
      emailCur.close();

      if (hasPhone) {
        // It has a number, so query the phones
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                 null,
                                 ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                 new String[] { id }, null);
        while (phones.moveToNext()) {
          String phoneNumber = phones.getString(phones.getColumnIndex(
                                                  ContactsContract.CommonDataKinds.Phone.NUMBER));
          String phoneName = phones.getString(phones.getColumnIndex(
                                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }
        phones.close();
      }
    }
    cur.close();
  }

  /**
   * An IllegalArgumentException from query is logged and that URI is skipped, so a URI the
   * provider rejects does not stop the sequence in printAllInfo. Other exceptions propagate.
   */
  protected void printDataForUri(Context context, Uri uri) {
    Cursor cursor;
    try {
      cursor = context.getContentResolver().query(uri, null, null, null, null);
    } catch (IllegalArgumentException e) {
      AppLogger.printStackTraceI(e);
      return;
    }
    DatabaseUtils.dumpCursor(cursor);
    cursor.close();
  }

  /**
   * Queries every Data row of one contact. getColumnIndexOrThrow throws before the loop if a
   * column is absent, while an exception on a single row is logged and the loop goes on.
   */
  protected void showNames(Context ctx, String id) {
    Cursor cur = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                                null,
                                                ContactsContract.Data.CONTACT_ID + " = ?",
                                                new String[] { id }, null);

    int nameIdx = cur
                  .getColumnIndexOrThrow(
                                         ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
    int lastNameIdx = cur
                      .getColumnIndexOrThrow(
                                             ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
    int dnIdx = cur.
                getColumnIndexOrThrow(ContactsContract.Data.DATA1);
    int contactIdIdx = cur.
                       getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID);
    while (cur.moveToNext()) {
      try {
        String firstName = cur.getString(nameIdx);
        String lastName = cur.getString(lastNameIdx);
        String displayName = cur.getString(dnIdx);
        String contactId = cur.getString(contactIdIdx);
      } catch (Exception e) {
        AppLogger.printStackTraceI(e);
      }
    }
    cur.close();
  }
}
