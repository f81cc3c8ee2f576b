/*
 * Runs one signed-in session through three background paths in order: a package-replaced broadcast
 * must bring back the status notification, the keep-alive service must hold a foreground
 * notification, and a notification button must point at a receiver the manifest declares. Process
 * stop and start events must then schedule and cancel the log-off. CloseWatcher, registered on the
 * default EventBus, turns each EventCloseClient post into a count that the log-off timing is
 * checked against.
 */
package com.vc.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.vc.Harness;
import com.vc.data.NotificationsService;
import com.vc.data.NotificationsStorage;
import com.vc.data.preference.PreferencesManager;
import com.vc.intent.EventCloseClient;
import com.vc.model.VCEngine;
import com.vc.receivers.RunTimeReceiver;
import com.vc.service.keepAliveService.KeepAliveService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * What the app does in the background: broadcasts from the system, the keep-alive service, and
 * the log-off after leaving the app.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Test
    public void afterAnUpdateTheSignedInStatusNotificationComesBack() throws Exception {
        Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass");
        NotificationManager nm = Harness.app().getSystemService(NotificationManager.class);
        new PreferencesManager(Harness.app()).putShowAppStatusFlag(true);

        // The system tells the app it was updated (a manifest receiver).
        Harness.app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(Harness.app().getPackageName()));
        // Polls up to 400 rounds with a 50 ms sleep after each miss, giving the notification about
        // 20 s of real time; each round idles the harness before reading the active notifications.
        boolean shown = false;
        for (int i = 0; i < 400 && !shown; i++) {
            Harness.idle();
            for (android.service.notification.StatusBarNotification n : nm.getActiveNotifications()) {
                // Matched by id only; the |= keeps shown true once any active notification carries
                // NotificationsService.notificationId.
                shown |= n.getId() == NotificationsService.notificationId;
            }
            if (!shown) Thread.sleep(50);
        }
        assertTrue("status notification not shown", shown);

        // Kept alive in the foreground with the same status notification.
        KeepAliveService keepAlive = Robolectric.buildService(KeepAliveService.class).create().startCommand(0, 1).get();
        // startCommand(0, 1) delivers flags 0 and start id 1; the check only needs some
        // notification passed to startForeground.
        assertNotNull(shadowOf(keepAlive).getLastForegroundNotification());

        // Notification buttons send explicit broadcasts to RunTimeReceiver: Android delivers
        // those only to a receiver the manifest declares.
        List<NotificationCompat.Action> buttons = VCEngine.getManagers().getData().getNotificationsStorage().getActions(
                NotificationsStorage.NOTIFICATION_TYPE_INCOMING_CALL, "bob@server.example", 1, NotificationsStorage.NOTIFICATION_TYPE_INCOMING_CALL);
        // getSavedIntent unwraps the Intent inside the first button's PendingIntent so its target
        // component can be read.
        Intent reject = shadowOf(buttons.get(0).getActionIntent()).getSavedIntent();
        assertEquals(RunTimeReceiver.class.getName(), reject.getComponent().getClassName());
        // queryBroadcastReceivers lists only receivers the manifest declares for the intent, so an
        // empty result means the button's broadcast would reach nothing.
        assertFalse(Harness.app().getPackageManager().queryBroadcastReceivers(reject, 0).isEmpty());

        // Leaving the app schedules the log-off in 5 s; coming back before that cancels it.
        CloseWatcher closes = new CloseWatcher();
        EventBus.getDefault().register(closes);
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Timeline: stop at 0 s, start at 2 s, then 6 s more reaches 8 s, well past the 5 s delay,
        // and the count must still be 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, closes.count);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // A stop with no start after it: 6 s passes the 5 s delay, so exactly one close is
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, closes.count);
    }

    /**
     * This EventBus finds handlers by the public onEvent name and parameter type, so renaming or
     * hiding onEvent stops the counting.
     */
    public static class CloseWatcher {
        int count;

        public void onEvent(EventCloseClient event) {
            count++;
        }
    }
}
