/*
 * Checks the server chooser on the login form. A failed sign-in to server.example first sets that
 * address in the engine. Opening the chooser then lists the online service first and that server
 * second. Picking the service empties the server field and connects the engine to service.example
 * in FSM's login state. Signing in with an empty server field then reaches MainActivity on that
 * service.
 */
package com.vc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.vc.Harness;
import com.vc.gui.activities.LoginActivity;
import com.vc.jnilib.FSM;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectServerTest {

    /** The server list offers the online service and the servers used before; a choice is connected and signs in. */
    @Test
    public void chosenServerIsConnectedAndUsedForSignIn() throws Exception {
        LoginActivity login = Harness.startToLogin();
        // A wrong password makes signIn return null, yet the engine's address is already
        // server.example, which the chooser then lists as a server used before.
        assertNull(Harness.signIn(login, "server.example", "alice", "wrong"));
        assertEquals("server.example", FSM.GetServerAddress());

        login.findViewById(R.id.login_select_server).performClick();
        Harness.idle();
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("select_server");
        ListView list = dialog.requireView().findViewById(android.R.id.list);
        // Two rows: the online service and the single server used so far.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(login.getString(R.string.tc_service), label(list, 0));
        assertEquals("server.example", label(list, 1));

        // Row 0 is the online service, labelled with the tc_service string rather than an address.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Harness.idle();
        // The service is not written into the field; the field is emptied and the choice lives
        // only in FSM's server address.
        assertEquals("", ((EditText) login.findViewById(R.id.login_server)).getText().toString());
        assertEquals("service.example", FSM.GetServerAddress());
        assertEquals(FSM.State.login, FSM.GetState());

        Intent next = Harness.signIn(login, "", "alice", "alice-pass");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("service.example", FSM.GetServerAddress());
    }

    /**
     * Builds a fresh view for the position from the adapter and reads its tv_text, so the list
     * need not be laid out.
     */
    private static String label(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_text)).getText().toString();
    }
}
