package com.vc.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.vc.Harness;
import com.vc.gui.activities.LoginActivity;
import com.vc.gui.activities.Update;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OldClientUpdateTest {

    /** A server whose handshake answers "old client" takes the user from the sign-in form to Update. */
    @Test
    public void oldClientHandshakeLeadsToUpdate() throws Exception {
        LoginActivity login = Harness.startToLogin();
        Intent next = Harness.signIn(login, "old.example", "alice", "alice-pass");
        assertEquals(Update.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
