/*
 * Drives group editing through the screens as a user would. Alice signs in and opens a new group
 * from the floating buttons, names it, picks Bob from the contact chooser under "No group" and
 * saves. She then reopens the group from its long-press menu in the address book and removes Bob
 * with his row's button. After each change the group is read back from the engine by name, so the
 * checks rest on what the engine holds, not on what the screens show.
 */
package com.vc.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.vc.Harness;
import com.vc.InTask;
import com.vc.gui.activities.EditGroupActivity;
import com.vc.gui.fragments.AddressBookFragment;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.ContactGroupDescription;
import com.vc.model.VCEngine;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** Alice makes a group of Bob from the group button, then takes him out of it through "Edit group". */
@RunWith(RobolectricTestRunner.class)
public class EditGroupTest {
    private static final String BOB = "bob@server.example";

    @Test
    public void aliceCreatesAGroupWithBobThenRemovesHimFromIt() throws Exception {
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        main.findViewById(R.id.contacts_fab).performClick();
        // The group button is reached through the contacts button, so both are clicked in turn;
        // the group screen is the next started activity.
        main.findViewById(R.id.contacts_fab_group).performClick();
        EditGroupActivity edit = InTask.launch(Harness.nextStarted());

        ((EditText) edit.findViewById(R.id.group_name)).setText("Team");
        edit.findViewById(R.id.group_add_members).performClick();
        Harness.idle();
        View contacts = edit.findViewById(R.id.recyclerVertical);
        ShownRows.waitForNoGroup(contacts);
        // Bob's row appears only after the "No group" row is clicked, so the chooser waits for
        // that row before picking him.
        ShownRows.rowWith(contacts, main.getString(R.string.no_group)).performClick();
        ShownRows.waitFor(contacts, t -> t.stream().anyMatch(s -> s.startsWith("Bob Baker")));
        ShownRows.rowWith(contacts, "Bob Baker").performClick();
        // This save only returns Bob to the group screen; the second save below is the one checked
        // against the engine.
        edit.findViewById(R.id.save_btn).performClick();
        Harness.idle();

        // Back on the group: Bob is a member; saving creates the group with him.
        List<String> members = ShownRows.waitFor(edit.findViewById(R.id.group_members), t -> t.contains("Bob Baker"));
        assertTrue(members.toString(), members.contains("Bob Baker"));
        assertEquals("Team", ((EditText) edit.findViewById(R.id.group_name)).getText().toString());
        edit.findViewById(R.id.save_btn).performClick();
        Harness.idle();
        assertTrue(edit.isFinishing());
        ContactGroupDescription team = group("Team");
        assertEquals(Collections.singleton(BOB), team.getPeerList());

        // The group's menu in the book opens it for editing; Bob's delete button takes him out.
        ((AddressBookFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).updateContactList();
        View book = main.findViewById(R.id.contacts_list);
        ShownRows.waitFor(book, t -> t.stream().anyMatch(s -> s.startsWith("Team")));
        ShownRows.rowWith(book, "Team").performLongClick();
        Harness.idle();
        AddressBookFragment abFragment = (AddressBookFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        DialogFragment menu = (DialogFragment) abFragment.getChildFragmentManager().findFragmentByTag("menu_dialog_16");
        ListView items = menu.getDialog().findViewById(android.R.id.list);
        // A test that always passes makes waitFor lay the menu out once and return its texts; the
        // edit entry's index among them is the position clicked.
        int item = ShownRows.waitFor(items, t -> true).indexOf(main.getString(R.string.group_edit));
        items.performItemClick(items.getChildAt(item), item, items.getItemIdAtPosition(item));
        edit = InTask.launch(Harness.nextStarted());
        assertEquals("Team", ((EditText) edit.findViewById(R.id.group_name)).getText().toString());
        View groupMembers = edit.findViewById(R.id.group_members);
        ShownRows.waitFor(groupMembers, t -> t.contains("Bob Baker"));
        ShownRows.rowWith(groupMembers, "Bob Baker").findViewById(R.id.button_1).performClick();
        Harness.idle();
        // No save follows Bob's removal, yet the engine's group is already empty.
        assertEquals(Collections.emptySet(), group("Team").getPeerList());
    }

    /**
     * Reads the groups from the engine and returns the first whose name equals the given one
     * exactly, failing the test when there is none.
     */
    private static ContactGroupDescription group(String name) {
        JniMethodConvention jni = VCEngine.getManagers().getAppLogic().getJniManager();
        for (ContactGroupDescription g : jni.GetContactGroups(false)) {
            if (g.getGroupName().equals(name)) return g;
        }
        throw new AssertionError("no group " + name);
    }
}
