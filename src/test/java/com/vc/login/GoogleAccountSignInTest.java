/*
 * Checks that GoogleAccountsManager lists only the device's accounts of type "com.google". It also
 * checks that asking for an OAuth token the host can't supply posts one EventCheckLoginSequence
 * and leaves an authentication error on the sign-in form. The test object registers itself on the
 * default EventBus, so its onEvent method collects the posted events for the final checks.
 */
package com.vc.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.EditText;

import com.vc.Harness;
import com.vc.gui.activities.LoginActivity;
import com.vc.intent.EventCheckLoginSequence;
import com.vc.utils.accounts.GoogleAccountsManager;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleAccountSignInTest {

    /**
     * Filled by onEvent as EventBus delivers events, and read only after Harness.idle has let them
     * arrive.
     */
    private final List<EventCheckLoginSequence> checks = new ArrayList<>();

    /**
     * EventBus finds this method by its name onEvent and its parameter type once the test object
     * is registered.
     */
    public void onEvent(EventCheckLoginSequence event) {
        checks.add(event);
    }

    /**
     * The device's Google accounts are found by name; a token the host can't give asks the login
     * sequence to go on, which fails the sign-in on the form.
     */
    @Test
    public void googleTokenRefusedFailsTheSignIn() throws Exception {
        LoginActivity login = Harness.startToLogin();
        EventBus.getDefault().register(this);
        shadowOf(AccountManager.get(login)).addAccount(new Account("erin@mail.example", "com.google"));
        // An account of the app's own type, which must not show up among the Google account names.
        shadowOf(AccountManager.get(login)).addAccount(new Account("alice", "com.vc.videochat"));
        GoogleAccountsManager accounts = new GoogleAccountsManager(login);
        assertArrayEquals(new String[]{"erin@mail.example"}, accounts.getGoogleAccountNames());

        accounts.requestAccountOAuthToken(login, accounts.getGoogleAccountByName("erin@mail.example"));
        Harness.idle();

        // Exactly one check event: a repeated request to go on with the login sequence would fail
        // here.
        assertEquals(1, checks.size());
        EditText password = login.findViewById(R.id.login_password);
        assertEquals(login.getString(R.string.authentication_error), String.valueOf(password.getError()));
    }
}
