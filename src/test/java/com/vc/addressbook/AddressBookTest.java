package com.vc.addressbook;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.vc.Harness;
import com.vc.gui.fragments.AddressBookFragment;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    @Test
    public void signedInUserSeesHisContactsRemovesOneAndAddsItBack() throws Exception {
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        View list = main.findViewById(R.id.contacts_list);

        // The contacts come in the "No group" group, which opens on a tap.
        ShownRows.waitFor(list, t -> t.stream().anyMatch(s -> s.startsWith(main.getString(R.string.no_group))));
        ShownRows.rowWith(list, main.getString(R.string.no_group)).performClick();
        List<String> shown = ShownRows.waitFor(list, t -> t.contains("Bob Baker") && t.contains("Carol Cooper") && t.contains("Dave Dixon"));
        assertTrue(shown.toString(), shown.contains("Dave Dixon"));

        ContactActions.removeFromAb(main, "dave@server.example");
        shown = ShownRows.waitFor(list, t -> !t.contains("Dave Dixon"));
        assertTrue(shown.toString(), !shown.contains("Dave Dixon") && shown.contains("Bob Baker"));

        ContactActions.addToAb(main, "dave@server.example");
        // The list shows an added contact once it is reloaded, as a pull-to-refresh does.
        ((AddressBookFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).updateContactList();
        shown = ShownRows.waitFor(list, t -> t.contains("Dave Dixon"));
        assertTrue(shown.toString(), shown.contains("Dave Dixon"));
    }
}
