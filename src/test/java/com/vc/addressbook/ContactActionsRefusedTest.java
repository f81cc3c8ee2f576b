/*
 * Checks from the login screen, with no one signed in, that the contact actions refuse a call, a
 * phone call and adding to the address book. Each refusal shows a toast, no activity is started,
 * and the book keeps no entry for the contact.
 */
package com.vc.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.vc.Harness;
import com.vc.data.contacts.MyProfile;
import com.vc.gui.activities.LoginActivity;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Contact actions before sign-in: no call goes out and the address book is not changed. */
@RunWith(RobolectricTestRunner.class)
public class ContactActionsRefusedTest {

    @Test
    public void callsAndAddressBookEditsAreRefusedWhileSignedOut() throws Exception {
        LoginActivity login = Harness.startToLogin();

        ContactActions.makeCall(login, "bob@server.example", false, true);
        assertEquals(login.getString(R.string.msg_you_can_not_make_calls_in_offline_mode), ShadowToast.getTextOfLatestToast());
        // Only the count is checked here: there is one toast per refused call, so two after both
        // calls.
        ContactActions.makePhoneCall(login, "#tel:+15550100", "Bob");
        assertEquals(2, ShadowToast.shownToastCount());
        // Neither refused call may start a screen.
        assertEquals(null, Harness.nextStarted());

        ContactActions.addToAb(login, "bob@server.example");
        assertEquals(login.getString(R.string.access_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(MyProfile.getContacts().isInAb("bob@server.example"));
    }
}
