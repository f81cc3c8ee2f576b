/*
 * Writes the app's entries into the Android contacts provider as raw contacts under the app
 * account, whose name and type come from VCEngine.appInfo(). Each entry gets name, phone or email
 * rows plus custom-MIME rows whose DATA3 holds a label and DATA4 a prefix constant followed by an
 * identifier. Each writer builds a list of ContentProviderOperation, passes every URI through
 * addCallerIsSyncAdapterParameter and submits the list with applyBatch, logging and swallowing any
 * failure. Label texts sit in static fields that the methods reload before use; call_to_phone is
 * assigned only by configureCallToPhoneField and addFieldContactAB, so the phone-call label
 * written by addField(context, name, phone) and addContact is whatever one of those loaded last.
 * The two addField overloads and addContact return without writing when a raw contact with the
 * same display name already exists in the app account; the two read-only methods simply delegate
 * to MyProfile.
 */
package com.vc.utils.contacts;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import androidx.core.content.ContextCompat;

import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.PeerStatus;
import com.vc.interfaces.IAppInfoProvider;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.utils.txt.AppName;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Инструмент для работы с телефонной книгой.
 *
 */

public class ContactsManager {

    /**
     * DATA4 prefixes: a row's action string is the prefix plus an identifier, e.g. "&call_id=" +
     * "?a@x" gives "&call_id=?a@x"; CHAT_STR_IND and CALL_TO_PHONE_IND follow the same pattern for
     * chat and phone-call rows.
     */
    public static final String CALL_STR_IND = "&call_id=";
    public static final String CHAT_STR_IND = "&chat_id=";
    /**
     * Label texts written into DATA3; each method reloads the ones it needs at its start, so a
     * field holds whatever the latest call loaded.
     */
    private static String call_trueconf;
    private static String chat_trueconf;
    public static final String CALL_TO_PHONE_IND = "&call_phone=";
    /**
     * Assigned only in configureCallToPhoneField and addFieldContactAB, yet also read by
     * addField(context, name, phone) and addContact.
     */
    private static String call_to_phone;
    /**
     * Custom MIME types of the call, chat and phone-call data rows; MIMETYPE is also the selection
     * key for the rows configureCallToPhoneField deletes.
     */
    private static String MIMETYPE_CALL = "vnd.android.cursor.item/trueconf.call";
    private static String MIMETYPE_CHAT = "vnd.android.cursor.item/trueconf.chat";
    private static String MIMETYPE = "vnd.android.cursor.item/trueconf";

    /**
     * Добавление имени и поля звонка на телефон в телефонную книгу устройства,
     * если контакта с таким именем в аккаунте приложения ещё нет.
     * Требует разрешение android.permission.READ_CONTACTS и android.permission.WRITE_CONTACTS.
     *
     * @param context     Контекст активити, задающей имя.
     * @param displayName Имя.
     * @param phoneNumber Телефонный номер.
     */
    public static void addField(Context context, String displayName, String phoneNumber) {
        // The labels are loaded before the permission check, so the static fields change even when
        // the method then returns early.
        call_trueconf = AppName.format(R.string.call_with_trueconf);
        chat_trueconf = AppName.format(R.string.chat_with_trueconf);
        // -1 is PackageManager.PERMISSION_DENIED; lacking either permission ends the call before
        // any query or write.
        if (ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(),
                Manifest.permission.READ_CONTACTS) == -1 ||
                ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(),
                        Manifest.permission.WRITE_CONTACTS) == -1) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        // Looks for a raw contact in the app account with exactly this display name; a hit means
        // the entry exists and nothing is inserted.
        Cursor cursor = resolver.query(RawContacts.CONTENT_URI, null, "account_name = ? AND account_type = ?  AND display_name = ?",
                new String[]{VCEngine.appInfo().getAccountName(), VCEngine.appInfo().getAccountType(), displayName}, null);
        // A null cursor is handled like an empty result, so the insert still goes ahead.
        if (cursor == null || !cursor.moveToFirst()) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            IAppInfoProvider appinfo = VCEngine.appInfo();
            String acc_name = appinfo.getAccountName();
            String acc_type = appinfo.getAccountType();
            // Operation 0 creates the raw contact, and every later withValueBackReference(..., 0)
            // resolves to its new id, so it must stay first in the list.
            ops.add(ContentProviderOperation.newInsert(
                    addCallerIsSyncAdapterParameter(RawContacts.CONTENT_URI, true))
                    .withValue(RawContacts.ACCOUNT_NAME, acc_name)
                    .withValue(RawContacts.ACCOUNT_TYPE, acc_type)
                    .build());
            // Operation 1 sets UNGROUPED_VISIBLE for the app account so contacts without a group
            // show in the phone book; it uses no back reference.
            ops.add(ContentProviderOperation.newInsert(
                    addCallerIsSyncAdapterParameter(ContactsContract.Settings.CONTENT_URI, true))
                    .withValue(ContactsContract.Settings.ACCOUNT_NAME, acc_name)
                    .withValue(ContactsContract.Settings.ACCOUNT_TYPE, acc_type)
                    .withValue(ContactsContract.Settings.UNGROUPED_VISIBLE, 1)
                    .build());

            // Names
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, displayName)
                    .build());
            // Phone-call row: for number 123, DATA3 becomes call_to_phone + "(123)" and DATA4
            // becomes "&call_phone=123".
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, MIMETYPE)
                    .withValue(ContactsContract.Data.DATA3, call_to_phone + "(" + phoneNumber + ")")
                    .withValue(ContactsContract.Data.DATA4, ContactsManager.CALL_TO_PHONE_IND + phoneNumber)
                    .build());
            // Apply batch
            try {
                // All operations go in one batch; an exception is only logged, so the caller gets
                // no sign that the write failed.
                resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception e) {
                AppLogger.printStackTraceI(e);
            }
        }
        // The cursor is closed on both paths, whether or not the insert ran.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Добавление или удаление полей звонка на телефон у контакта.
     *
     * @param context        Контекст активити, задающей имя.
     * @param displayName    Имя.
     * @param phonesHs       HashSet с телефонами
     * @param id             идентификатор raw-контакта.
     * @param isDialeravailable true - добавить поля звонка на телефон, false - удалить их.
     */
    public static void configureCallToPhoneField(Context context, String displayName, HashSet<String> phonesHs,
                                                 long id, boolean isDialeravailable) {
        // Only this label is used here, and it stays in the static field for addField and
        // addContact to read.
        call_to_phone = context.getResources().getString(R.string.call_to_phone);
        // The set is copied into a list so the first number can be taken by index; with an empty
        // set and isDialeravailable true, phoneList.get(0) throws IndexOutOfBoundsException.
        ArrayList<String> phoneList = new ArrayList<String>();
        for (String str : phonesHs) {
            phoneList.add(str);
        }
        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        IAppInfoProvider appinfo = VCEngine.appInfo();
        String acc_name = appinfo.getAccountName();
        String acc_type = appinfo.getAccountType();
        // true builds a raw contact with the given id plus phone, name and one call-to-phone row
        // per number; false deletes every MIMETYPE row of that raw contact. No permission or
        // existing-name check is made on either path.
        if (isDialeravailable) {
            // _ID is set explicitly to id, and AGGREGATION_MODE_DEFAULT lets the provider join
            // this raw contact with others into one contact.
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(RawContacts.CONTENT_URI, true))
                    .withValue(RawContacts.ACCOUNT_NAME, acc_name)
                    .withValue(RawContacts.ACCOUNT_TYPE, acc_type)
                    .withValue(RawContacts._ID, String.valueOf(id))
                    .withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DEFAULT)
                    .build());
            // Phone
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneList.get(0))
                    .build());
            // Name
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
                    .build());
            // One row per number, e.g. {"111","222"} yields DATA4 values "&call_phone=111" and
            // "&call_phone=222"; the Phone row above holds only the first number in set iteration
            // order.
            for (String str : phoneList) {
                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, MIMETYPE)
                        .withValue(ContactsContract.Data.DATA3, call_to_phone + "(" + str + ")")
                        .withValue(ContactsContract.Data.DATA4, ContactsManager.CALL_TO_PHONE_IND + str)
                        .build());
            }
            // Apply batch
            try {
                resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception e) {
                AppLogger.printStackTraceI(e);
            }
        } else {
            // The delete uses the same caller_is_syncadapter flag as the inserts, written as a
            // literal key; withYieldAllowed lets the provider yield its transaction after this
            // step.
            ops.add(ContentProviderOperation
                    .newDelete(ContactsContract.Data.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter","true").build())
                    .withSelection(ContactsContract.Data.RAW_CONTACT_ID+" = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", new String[]{String.valueOf(id),MIMETYPE})
                    .withYieldAllowed(true)
                    .build());
            // Apply batch
            try {
                resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception e) {
                AppLogger.printStackTraceI(e);
            }
        }
    }

    /**
     * Добавление имени, почтового адреса и полей звонка и чата в телефонную книгу устройства,
     * если контакта с таким именем в аккаунте приложения ещё нет.
     * Требует разрешение android.permission.READ_CONTACTS и android.permission.WRITE_CONTACTS.
     *
     * @param context     Контекст активити, задающей имя.
     * @param displayName Имя.
     * @param emailHs     HashSet с адресами электронной почты.
     * @param id          идентификатор raw-контакта.
     * @param isDialeravailable не используется.
     */
    public static void addField(Context context, String displayName, HashSet<String> emailHs, long id, boolean isDialeravailable) {
        // Same label loading and permission gate as the phone overload; isDialeravailable is never
        // read in this method.
        call_trueconf = AppName.format(R.string.call_with_trueconf);
        chat_trueconf = AppName.format(R.string.chat_with_trueconf);
        if (ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(),
                Manifest.permission.READ_CONTACTS) == -1
                || ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(),
                Manifest.permission.WRITE_CONTACTS) == -1) {
            return;
        }

        // An empty set writes nothing, which also keeps emailList.get(0) below in range.
        if (emailHs.isEmpty()) {
            return;
        }

        ArrayList<String> emailList = new ArrayList<String>();
        for (String str : emailHs) {
            emailList.add(str);
        }
        // Builds the identifier list for DATA4: each address gets a leading '?' and addresses are
        // joined by commas, e.g. {"a@x","b@y"} gives "?a@x,?b@y" in HashSet iteration order, and a
        // single address gives "?a@x".
        String emailStr = "";
        if (emailHs.size() > 1) {
            for (String temp : emailHs) {
                if (emailStr.isEmpty()) {
                    emailStr += "?" + temp;
                } else {
                    emailStr += ",?" + temp;
                }
            }
        } else {
            emailStr = "?" + emailList.get(0);
        }
        ContentResolver resolver = context.getContentResolver();
        // Same existence check by display name in the app account as the phone overload.
        Cursor cursor = resolver.query(RawContacts.CONTENT_URI, null, "account_name = ? AND account_type = ?  AND display_name = ?",
                new String[]{VCEngine.appInfo().getAccountName(), VCEngine.appInfo().getAccountType(), displayName}, null);
        if (cursor == null || !cursor.moveToFirst()) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            IAppInfoProvider appinfo = VCEngine.appInfo();
            String acc_name = appinfo.getAccountName();
            String acc_type = appinfo.getAccountType();
            // This raw contact carries the given id and the default aggregation mode, and no
            // Settings row is added. Only emailList.get(0) is stored as an Email row, while the
            // call and chat rows carry every address through emailStr.
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(RawContacts.CONTENT_URI, true))
                    .withValue(RawContacts.ACCOUNT_NAME, acc_name)
                    .withValue(RawContacts.ACCOUNT_TYPE, acc_type)
                    .withValue(RawContacts._ID, String.valueOf(id))
                    .withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DEFAULT)
                    .build());
            // Email
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, emailList.get(0))
                    .build());
            // Name
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
                    .build());
            // Call
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, MIMETYPE_CALL)
                    .withValue(ContactsContract.Data.DATA3, call_trueconf)
                    .withValue(ContactsContract.Data.DATA4, ContactsManager.CALL_STR_IND + emailStr)
                    .build());
            // Chat
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, MIMETYPE_CHAT)
                    .withValue(ContactsContract.Data.DATA3, chat_trueconf)
                    .withValue(ContactsContract.Data.DATA4, ContactsManager.CHAT_STR_IND + emailStr)
                    .build());
            // Apply batch
            try {
                resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception e) {
                AppLogger.printStackTraceI(e);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Добавление контакта с телефонным номером и полями звонка и чата в телефонную книгу устройства.
     * Если номер уже есть в телефонной книге, берётся имя найденного контакта.
     * Требует разрешение android.permission.READ_CONTACTS и android.permission.WRITE_CONTACTS.
     *
     * @param context     Контекст активити, задающей имя.
     * @param phoneNumber Телефонный номер.
     * @param id          Идентификатор для звонка и чата.
     * @param displayName Имя контакта.
     */
    public static void addContact(Context context, String phoneNumber, String id, String displayName) {
        // Labels come straight from resources here, not through AppName.format.
        call_trueconf = context.getResources().getString(R.string.call_with_trueconf);
        chat_trueconf = context.getResources().getString(R.string.chat_with_trueconf);
        if (ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(),
                Manifest.permission.READ_CONTACTS) == -1
                || ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(),
                Manifest.permission.WRITE_CONTACTS) == -1) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        boolean isContactExist = false;
        // The first lookup only tests whether any phone-book contact matches phoneNumber; its
        // cursor is closed in the finally block in every case.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    isContactExist = true;
                }
            }
        } finally {
            if (cur != null)
                cur.close();
        }

        // On a match, the saved contact's name replaces the argument, e.g. passing "Bob" for a
        // number stored as "Robert" writes "Robert".
        if (isContactExist) {
            String[] PROJECTION_DETAILS = new String[]{ContactsContract.Data.DISPLAY_NAME};
            final String select = ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";
            // This second query adds an exact Phone.NUMBER = phoneNumber selection; if it finds no
            // row, the displayName argument is kept.
            Cursor cursor = resolver.query(lookupUri, PROJECTION_DETAILS, select, new String[]{phoneNumber}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    displayName = cursor.getString(
                            cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                }
                cursor.close();
            }
        }

        // A null name, whether passed in or read from the lookup, ends the call before the app
        // account is queried.
        if (displayName == null) {
            return;
        }

        IAppInfoProvider appinfo = VCEngine.appInfo();
        String acc_name = appinfo.getAccountName();
        String acc_type = appinfo.getAccountType();
        // Skips names that already have a raw contact in the app account; that branch closes the
        // cursor itself because it returns before the finally below.
        Cursor cursor = resolver.query(RawContacts.CONTENT_URI, null, "account_name = ? AND account_type = ?  AND display_name = ?",
                new String[]{acc_name, acc_type, displayName}, null);
        if (cursor == null || !cursor.moveToFirst()) {
            // Operation 0 must stay first because the five data rows below all back-reference
            // index 0.
            ops.add(ContentProviderOperation.newInsert(
                    addCallerIsSyncAdapterParameter(RawContacts.CONTENT_URI, true))
                    .withValue(RawContacts.ACCOUNT_NAME, acc_name)
                    .withValue(RawContacts.ACCOUNT_TYPE, acc_type)
                    .build());
            ops.add(ContentProviderOperation.newInsert(
                    addCallerIsSyncAdapterParameter(ContactsContract.Settings.CONTENT_URI, true))
                    .withValue(ContactsContract.Settings.ACCOUNT_NAME, acc_name)
                    .withValue(ContactsContract.Settings.ACCOUNT_TYPE, acc_type)
                    .withValue(ContactsContract.Settings.UNGROUPED_VISIBLE, 1)
                    .build());
        } else {
            cursor.close();
            return;
        }

        // Names
        ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, displayName)
                .build());
        // Phone
        ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                .build());
        // Call
        ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, MIMETYPE_CALL)
                .withValue(ContactsContract.Data.DATA3, call_trueconf)
                .withValue(ContactsContract.Data.DATA4, ContactsManager.CALL_STR_IND + id)
                .build());
        // Chat
        ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, MIMETYPE_CHAT)
                .withValue(ContactsContract.Data.DATA3, chat_trueconf)
                .withValue(ContactsContract.Data.DATA4, ContactsManager.CHAT_STR_IND + id)
                .build());
        // PhoneBook
        ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, MIMETYPE)
                .withValue(ContactsContract.Data.DATA3, call_to_phone + "(" + phoneNumber + ")")
                .withValue(ContactsContract.Data.DATA4, ContactsManager.CALL_TO_PHONE_IND + phoneNumber)
                .build());

        // Apply batch
        try {
            // The finally closes the existence-check cursor on this path, whether the batch
            // succeeds or throws.
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Помечает запрос к провайдеру контактов как выполняемый синхронизатором.
     */
    private static Uri addCallerIsSyncAdapterParameter(Uri uri, boolean isSyncOperation) {
        // Every caller in this class passes true, so every URI here carries
        // caller_is_syncadapter=true, marking the write as coming from the account's sync adapter.
        if (isSyncOperation) {
            return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
                    "true").build();
        }
        return uri;
    }

    /**
     * Asks the shared contact store in MyProfile for its image filtered by the ONLINE status value
     * and returns that image's peer list.
     */
    public static List<PeerDescription> getAvailableOnline() {
        return MyProfile.getContacts().getImageOfContacts(PeerStatus.ONLINE.toInt()).getPeerList();
    }

    public static List<PeerDescription> getContacts() {
        return MyProfile.getContacts().getContactList();
    }

    /**
     * For each peer whose id equals an email address already in the phone book, attaches call and
     * chat rows to the raw contact that owns the first such email row; peers with no match get
     * nothing.
     */
    public static void addFieldContactAB(Context context, final ArrayList<PeerDescription> contacts) {
        // All three labels are loaded before the permission check, call_to_phone included.
        call_trueconf = context.getResources().getString(R.string.call_with_trueconf);
        chat_trueconf = context.getResources().getString(R.string.chat_with_trueconf);
        call_to_phone = context.getResources().getString(R.string.call_to_phone);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        if (ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(),
                Manifest.permission.READ_CONTACTS) == -1
                || ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(),
                Manifest.permission.WRITE_CONTACTS) == -1) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        // Each peer gets its own batch, so an exception for one peer does not stop the others.
        for (PeerDescription peerDescription : contacts) {
            String id = peerDescription.getId();
            Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Email.ADDRESS + " = ?", new String[]{id}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The raw contact already exists, so the rows name it through plain withValue
                // rather than a back reference.
                long rawContactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID));
                // Call
                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId)
                        .withValue(ContactsContract.Data.MIMETYPE, MIMETYPE_CALL)
                        .withValue(ContactsContract.Data.DATA3, call_trueconf)
                        .withValue(ContactsContract.Data.DATA4, ContactsManager.CALL_STR_IND + id)
                        .build());
                // Chat
                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId)
                        .withValue(ContactsContract.Data.MIMETYPE, MIMETYPE_CHAT)
                        .withValue(ContactsContract.Data.DATA3, chat_trueconf)
                        .withValue(ContactsContract.Data.DATA4, ContactsManager.CHAT_STR_IND + id)
                        .build());
            }
            if (cursor != null) {
                cursor.close();
            }

            // Apply batch
            try {
                // Runs even when no email matched, in which case the batch is empty.
                resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception e) {
                AppLogger.printStackTraceI(e);
            }
            // Clearing after each peer keeps rows from being applied again in the next peer's
            // batch.
            ops.clear();
        }
    }
}
