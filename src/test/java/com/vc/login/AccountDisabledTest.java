package com.vc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.vc.Harness;
import com.vc.gui.activities.LoginActivity;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.jnilib.convention.ILoginCallback;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AccountDisabledTest {

    /** A login refused as "user disabled" while on the address book brings back the sign-in form saying access is denied. */
    @Test
    public void disabledAccountReturnsToSignInWithAccessDenied() throws Exception {
        LoginActivity login = Harness.startToLogin();
        MainActivity main = Harness.launch(Harness.signIn(login, "server.example", "alice", "alice-pass"));

        // The engine's login callback, as it reports a refused sign-in (the stand-in never refuses this way).
        Field f = Class.forName("com.vc.standin.StandInServer").getDeclaredField("login");
        f.setAccessible(true);
        ((ILoginCallback) f.get(null)).OnLogin("alice@server.example", LoginCallback.LoginResult.USER_DISABLED.toInt(), "", "");
        Intent next = Harness.nextStarted();

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        LoginActivity again = Harness.launch(next);
        EditText password = again.findViewById(R.id.login_password);
        assertEquals(again.getString(R.string.access_denied), String.valueOf(password.getError()));
    }
}
