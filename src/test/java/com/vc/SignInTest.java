/*
 * Checks sign-in from the form. A wrong password starts nothing, puts an error on the password
 * field and leaves the FSM in login. The right password then starts MainActivity and moves the FSM
 * to normal.
 */
package com.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.vc.gui.activities.LoginActivity;
import com.vc.jnilib.FSM;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void wrongPasswordIsRefusedThenRightOneOpensAddressBook() throws Exception {
        LoginActivity login = Harness.startToLogin();

        // Null means the refused attempt asked Android to start no activity.
        assertNull(Harness.signIn(login, "server.example", "alice", "wrong"));
        assertNotNull(((EditText) login.findViewById(R.id.login_password)).getError());
        assertEquals(FSM.State.login, FSM.GetState());

        Intent next = Harness.signIn(login, "server.example", "alice", "alice-pass");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FSM.State.normal, FSM.GetState());
    }
}
