/*
 * Checks how the login form recovers when the server doesn't answer. signIn to down.example
 * returns null. The error is shown on the password field, the progress is hidden and the form is
 * shown again. Both the connection handler and the login form state read as disconnected. A second
 * signIn to server.example on the same form reaches MainActivity, so one failed connection does
 * not block the next.
 */
package com.vc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.vc.Harness;
import com.vc.data.enums.ServerState;
import com.vc.gui.activities.LoginActivity;
import com.vc.model.LoginFormsStateHelper.LogginFormsStates;
import com.vc.model.VCEngine;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerUnavailableTest {

    /** Signing in to a server that doesn't answer says so on the form; the next attempt connects again. */
    @Test
    public void unavailableServerFailsSignInAndRetryReconnects() throws Exception {
        LoginActivity login = Harness.startToLogin();

        assertNull(Harness.signIn(login, "down.example", "alice", "alice-pass"));
        EditText password = login.findViewById(R.id.login_password);
        assertEquals(login.getString(R.string.server_unavailable), String.valueOf(password.getError()));
        // Progress gone and form visible means the user can type again without reopening the
        // screen.
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        // The connection handler's state and the form-state helper are checked separately, since
        // both must reach the disconnected state.
        assertEquals(ServerState.DISCONNECTED, VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().getServerState());
        assertEquals(LogginFormsStates.NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED,
                VCEngine.getManagers().getAppLogic().getLoginFormsStateHelper().getState());

        Intent next = Harness.signIn(login, "server.example", "alice", "alice-pass");
        // The retry uses the same LoginActivity instance, without restarting the screen.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
