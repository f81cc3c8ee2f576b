/*
 * Signs in, opens MainActivity, then calls LibUtils.logOut directly and follows what happens.
 * Splash is started, MainActivity finishes, MyProfile is no longer authorized and FSM is back in
 * its login state. Launching Splash then starts LoginActivity, with its form and password field
 * shown.
 */
package com.vc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.vc.Harness;
import com.vc.data.contacts.MyProfile;
import com.vc.gui.activities.LoginActivity;
import com.vc.gui.activities.Splash;
import com.vc.jnilib.FSM;
import com.vc.utils.LibUtils;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    /** Signing out on the address book (the app's LibUtils.logOut) leads back to the sign-in form. */
    @Test
    public void signOutFromAddressBookLeadsBackToSignInForm() throws Exception {
        LoginActivity login = Harness.startToLogin();
        MainActivity main = Harness.launch(Harness.signIn(login, "server.example", "alice", "alice-pass"));
        // Checked before signing out so the later false is known to come from logOut.
        assertTrue(MyProfile.isAuthorized());

        LibUtils.getInstance().logOut(false, false);
        Intent next = Harness.nextStarted();

        assertEquals(Splash.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(MyProfile.isAuthorized());
        // The engine is left in its login state, ready for the next sign-in without a restart.
        assertEquals(FSM.State.login, FSM.GetState());

        Harness.launch(next);
        // The intent Splash starts next is the login screen; its form and password field are
        // visible, so the user signs in again with a password.
        LoginActivity again = Harness.launch(Harness.nextStarted());
        assertEquals(View.VISIBLE, again.findViewById(R.id.login_form).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.login_password).getVisibility());
    }
}
