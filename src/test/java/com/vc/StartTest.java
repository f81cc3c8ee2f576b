/*
 * Checks that a fresh process launched from Splash reaches LoginActivity with its form and
 * password field visible.
 */
package com.vc;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.vc.gui.activities.LoginActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsNewUserToSignInForm() throws Exception {
        LoginActivity login = Harness.startToLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_password).getVisibility());
    }
}
