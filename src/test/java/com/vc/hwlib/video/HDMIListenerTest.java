/*
 * Feeds HDMI status broadcasts into an HDMIListener subclass that counts its connect and
 * disconnect callbacks. A callback fires only when the parsed hdmi value changes, and input that
 * cannot be parsed changes nothing. The connected flag and event-received flag are static on
 * HDMIListener, so they are shared across listeners.
 */
package com.vc.hwlib.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vc.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HDMI input: the status broadcast tells the registered listener of each change, once. */
@RunWith(RobolectricTestRunner.class)
public class HDMIListenerTest {

    private int connected, disconnected;

    @Test
    public void statusBroadcastReportsChangesOnly() {
        HDMIListener listener = new HDMIListener() {
            @Override protected void HDMICameraConnected() { connected++; }
            @Override protected void HDMICameraDisconnected() { disconnected++; }
        };
        // Registers for the broadcast with a handler on the main looper, where the idle in send
        // delivers it.
        listener.Register(Harness.app(), new Handler(Looper.getMainLooper()));

        // The hdmi value is read even with other key=value pairs after it.
        send("hdmi=1,extra=2");
        assertEquals(1, connected);
        assertTrue(HDMIListener.GetHDMICameraConnected() && HDMIListener.isEventReceived());
        // The same value again is no change, so the count stays at one.
        send("hdmi=1");
        assertEquals(1, connected);
        send("hdmi");
        send("hdmi=x");
        // A bare key, a value that is not a number, and a null status each leave the state as it
        // was.
        send(null);
        assertEquals(0, disconnected);
        send("hdmi=0");
        assertEquals(1, disconnected);

        // After Unregister the broadcast no longer reaches the listener, and the count stays at
        // one.
        listener.Unregister(Harness.app());
        send("hdmi=1");
        assertEquals(1, connected);
    }

    private static void send(String status) {
        // The status string travels as the "status" extra, and idle runs the delivery before the
        // caller checks.
        Harness.app().sendBroadcast(new Intent(HDMIListener.HDMIINTENT).putExtra("status", status));
        Harness.idle();
    }
}
