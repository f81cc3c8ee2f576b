/*
 * Covers the dialer in two ways: a T9 dictionary built from the phone's address book, and the
 * dialer screen as a user drives it. The device address book is a content provider registered
 * under the contacts authority, so the app's contacts query reads the rows built here. The screen
 * test shows the contact phones, taps a row's call button, then uses the keypad to filter by T9
 * and by digits and calls the typed number. After each call it ends the call and drains the
 * started intents, so the next check sees only new ones.
 */
package com.vc.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vc.Harness;
import com.vc.addressbook.ShownRows;
import com.vc.data.struct.T9Trie;
import com.vc.gui.activities.Call;
import com.vc.gui.activities.Dialer;
import com.vc.model.ContactsManager;
import com.vc.model.VCEngine;
import com.vc.tasks.T9DictionaryLoadTask;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {

    /** The phone's own address book, as the system contacts provider answers the dialer's query. */
    public static class DeviceContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes its columns from the load task's own projection, so each six-value
            // row below must follow that column order.
            MatrixCursor c = new MatrixCursor(T9DictionaryLoadTask.ContactsPhonesQuery.PROJECTION);
            // Erin is the only contact this provider gives, so the T9 hit for "37" can only come
            // from here.
            c.addRow(new Object[]{7, "k7", "Erin Evans", null, "+1 650-253-0000", "Erin Evans"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The device contacts with a phone entry that has no name before Erin's. */
    public static class DeviceContactsWithNamelessEntry extends DeviceContacts {
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(T9DictionaryLoadTask.ContactsPhonesQuery.PROJECTION);
            // A row whose name columns are null, placed first so the loader meets it before Erin.
            c.addRow(new Object[]{8, "k8", null, null, "+1 650-253-0001", null});
            c.addRow(new Object[]{7, "k7", "Erin Evans", null, "+1 650-253-0000", "Erin Evans"});
            return c;
        }
    }

    @Test
    public void aPhoneEntryWithoutANameLeavesTheOthersFoundByT9() throws Exception {
        // Registering under ContactsContract.AUTHORITY sends the load task's contacts query to
        // this provider instead of the system one.
        Robolectric.setupContentProvider(DeviceContactsWithNamelessEntry.class, ContactsContract.AUTHORITY);
        List<T9Trie<ContactsManager.SearchContact>> loaded = new ArrayList<>();
        // Each trie the task hands back is collected, so the list stays empty until loading
        // finishes.
        T9DictionaryLoadTask.TaskListener listener = loaded::add;
        T9DictionaryLoadTask task = new T9DictionaryLoadTask();
        task.setTaskListener(listener);
        task.execute();
        // Waits at most 100 × 50 ms = 5 s and runs queued work on every pass, which lets the
        // task's result reach the listener.
        for (int i = 0; i < 100 && loaded.isEmpty(); i++) {
            Thread.sleep(50);
            Harness.idle();
        }
        // If nothing was loaded in time, get(0) throws rather than the assertion failing.
        assertNotNull(loaded.get(0));
        // "37" spells "Er" on the keypad (E on 3, R on 7), so Erin is found even though the
        // nameless row was loaded before her.
        assertEquals("Erin Evans", loaded.get(0).retrieve("37").get(0).getDisplayName());
    }

    @Test
    public void dialerListsContactPhonesLoadsT9AndCallsANumber() throws Exception {
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));

        // The dialer is opened as the drawer item opens it, and the intent it starts is launched
        // next.
        main.showDialerActivity(); // what the drawer's dialer item runs
        Dialer dialer = Harness.launch(Harness.nextStarted());
        ListView list = dialer.findViewById(R.id.dialer_contacts);
        // Waits until both numbers are shown. None of these rows is Erin, the only contact the
        // device provider holds.
        List<String> shown = ShownRows.waitFor(list, t -> t.contains("+15550100") && t.contains("+15550112"));
        assertTrue(shown.toString(), shown.contains("Bob Baker") && shown.contains("Carol Cooper") && shown.contains("+15550111"));

        // The T9 dictionary of the device contacts is loaded: the progress view is gone, and "37" finds Erin.
        ShownRows.waitFor(list, t -> dialer.findViewById(R.id.dialer_progress).getVisibility() == View.GONE);
        assertEquals(View.GONE, dialer.findViewById(R.id.dialer_progress).getVisibility());
        T9Trie<ContactsManager.SearchContact> t9 = VCEngine.getManagers().getData().getContactsManager().getT9Dictionary();
        assertEquals("Erin Evans", t9.retrieve("37").get(0).getDisplayName());

        ShownRows.rowWith(list, "Bob Baker").findViewById(R.id.call_btn).performClick();
        // Calling a phone row sets the interlocutor to the number with a "#tel:" prefix.
        assertEquals("#tel:+15550100", VCEngine.getManagers().getAppLogic().getConferenceManager().getInterlocutorId());
        assertEquals(Call.class.getName(), Harness.nextStarted().getComponent().getClassName());
        VCEngine.getManagers().getAppLogic().getConferenceManager().finishCall(true, false);
        // Empties the queue of started intents so later nextStarted calls see only intents started
        // after this point.
        while (Harness.nextStarted() != null) { }

        // The keypad: an empty number is refused; "37" spells Erin by T9; "00" is in Bob's number.
        dialer.findViewById(R.id.dialer_call).performClick();
        // With nothing typed, the call button is refused with a toast and no call starts.
        assertEquals(dialer.getString(R.string.input_valid_phone), ShadowToast.getTextOfLatestToast());
        type(dialer, 3, 7);
        shown = ShownRows.waitFor(list, t -> t.contains("Erin Evans"));
        assertTrue(shown.toString(), shown.contains("Erin Evans") && !shown.contains("Bob Baker"));
        dialer.findViewById(R.id.dialer_delete).performClick();
        // Two deletes remove both typed digits, so "00" starts from an empty field.
        dialer.findViewById(R.id.dialer_delete).performClick();
        type(dialer, 0, 0);
        // "00" matches Bob's +15550100 by its digits and drops Carol and Erin.
        shown = ShownRows.waitFor(list, t -> t.contains("+15550100") && !t.contains("Carol Cooper"));
        assertTrue(shown.toString(), shown.contains("Bob Baker") && !shown.contains("Carol Cooper") && !shown.contains("Erin Evans"));

        dialer.findViewById(R.id.dialer_call).performClick();
        // The typed digits are dialled as they are, with the same "#tel:" prefix.
        assertEquals("#tel:00", VCEngine.getManagers().getAppLogic().getConferenceManager().getInterlocutorId());
        assertEquals(Call.class.getName(), Harness.nextStarted().getComponent().getClassName());

        // The contacts reloaded after the call leave the list with what "00" finds.
        VCEngine.getManagers().getAppLogic().getConferenceManager().finishCall(true, false);
        while (Harness.nextStarted() != null) { }
        shown = ShownRows.waitFor(list, t -> t.contains("Carol Cooper"));
        assertTrue(shown.toString(), shown.contains("Bob Baker") && !shown.contains("Carol Cooper"));
    }

    /** Taps the keypad's keys, apart by more than the keypad's double-press guard. */
    private static void type(Dialer dialer, int... digits) throws InterruptedException {
        ViewGroup keys = dialer.findViewById(R.id.dialer_keyboard);
        for (int d : digits) {
            Thread.sleep(250);
            // Keys 1–9 are the first nine children and 0 is the eleventh, so for example 3 taps
            // child 2 and 0 taps child 10.
            keys.getChildAt(d == 0 ? 10 : d - 1).performClick();
        }
    }
}
