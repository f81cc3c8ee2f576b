/*
 * Drives notification buttons the way Android delivers them. A button's PendingIntent is unwrapped
 * into its saved service intent, and any typed reply text is attached with RemoteInput.
 * NotificationActionService is then built and started with that intent. Four steps run in order on
 * one signed-in session: declining a record request, replying to bob's chat with the app in the
 * background, muting bob's chat, and removing an offline-store notification. Results arrive
 * asynchronously, so waitFor polls for each one.
 */
package com.vc.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.core.app.RemoteInput;

import com.vc.Harness;
import com.vc.app.App;
import com.vc.data.OfflineNotificationStorage;
import com.vc.gui.activities.Call;
import com.vc.interfaces.INotificationsStorage;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.model.VCEngine;
import com.vc.standin.StandInServer;
import com.vc.service.NotificationActionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Notification buttons reach NotificationActionService as Android delivers them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionsTest {

    /**
     * Full peer ids; chat notifications are posted with the peer's id as their tag, which the
     * lookups below rely on.
     */
    private static final String BOB = "bob@server.example";
    private static final String CAROL = "carol@server.example";

    @Test
    public void declineAndReplyFromNotificationsReachTheEngine() throws Exception {
        Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass");
        NotificationManager nm = Harness.app().getSystemService(NotificationManager.class);
        INotificationsStorage storage = VCEngine.getManagers().getData().getNotificationsStorage();

        // A record request while away: declining it from its notification removes the notification.
        storage.showConferenceRequest(Call.NotificationType.RECORD_REQUEST.ordinal(), BOB, -1);
        // only asserts that exactly one notification is active, so any notification left over from
        // signing in would fail here.
        StatusBarNotification request = only(nm);
        deliver(action(request.getNotification(), 0), null);
        // The notification is not removed at once, so its removal is waited for.
        waitFor(() -> nm.getActiveNotifications().length == 0);

        // A chat message from bob raises a notification; the reply typed into it, with the app in
        // the background, is sent to bob's chat.
        StandInServer.receive("bob", "lunch?");
        // A one-element array lets the lambda store the notification it finds, since a lambda
        // cannot assign a local variable.
        StatusBarNotification[] chat = new StatusBarNotification[1];
        waitFor(() -> {
            for (StatusBarNotification n : nm.getActiveNotifications()) if (BOB.equals(n.getTag())) chat[0] = n;
            return chat[0] != null;
        });
        // The process list is replaced by this app alone at IMPORTANCE_CACHED, which
        // App.isAppForeground reads as background, so the reply is handled without the app in
        // front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                Harness.app().getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(Harness.app().getSystemService(ActivityManager.class)).setProcesses(java.util.List.of(process));
        assertFalse(App.isAppForeground());
        Bundle typed = new Bundle();
        typed.putString(com.vc.intent.CustomIntent.KEY_TEXT_REPLY, "yes");
        // The typed bundle is keyed by KEY_TEXT_REPLY, the same key as the RemoteInput that
        // deliver builds.
        deliver(action(chat[0].getNotification(), 0), typed);
        waitFor(() -> {
            // GetLastItems(BOB, 1) gives the newest item of bob's chat; the wait ends when it is
            // the reply "yes".
            JniChatItem[] last = JniChatManager.GetInstance().GetLastItems(BOB, 1);
            return last.length == 1 && "yes".equals(last[0].text);
        });
        // Sending the reply also clears bob's notification, so the wait ends once no notification
        // has his tag.
        waitFor(() -> {
            for (StatusBarNotification n : nm.getActiveNotifications()) if (BOB.equals(n.getTag())) return false;
            return true;
        });

        // With bob's chat muted, his next message arrives without a notification.
        storage.blockChatNotify(BOB);
        StandInServer.receive("bob", "still there?");
        // The message is first awaited in the chat history, so the check for a notification runs
        // after the message has been handled.
        waitFor(() -> "still there?".equals(JniChatManager.GetInstance().GetLastItems(BOB, 1)[0].text));
        for (StatusBarNotification n : nm.getActiveNotifications()) assertNotEquals(BOB, n.getTag());

        // The offline store's chat notification, posted under the chat's tag, goes when removed.
        OfflineNotificationStorage offline = OfflineNotificationStorage.getInstance(Harness.app());
        offline.showChatMessageNotification(CAROL, true, CAROL, "call me", "Carol Cooper");
        assertTrue(hasTag(nm, CAROL));
        offline.removeNotification(CAROL, true);
        // removeNotification takes the notification off at once, so no wait is needed.
        assertTrue(!hasTag(nm, CAROL));
    }

    private static boolean hasTag(NotificationManager nm, String tag) {
        // Scans the active notifications for the tag; false when there are none.
        for (StatusBarNotification n : nm.getActiveNotifications()) if (tag.equals(n.getTag())) return true;
        return false;
    }

    private static StatusBarNotification only(NotificationManager nm) {
        StatusBarNotification[] all = nm.getActiveNotifications();
        // Zero or several active notifications fail the assertion.
        assertEquals(1, all.length);
        return all[0];
    }

    private static PendingIntent action(Notification n, int index) {
        // Fails on a notification without buttons; an index past the last button throws instead.
        assertNotNull(n.actions);
        return n.actions[index].actionIntent;
    }

    /** Runs the service the PendingIntent names with its intent (and typed remote input), as Android does. */
    private static void deliver(PendingIntent pi, Bundle remoteInput) {
        // Only service PendingIntents are handled; an activity or broadcast one fails here.
        assertTrue(shadowOf(pi).isServiceIntent());
        // A copy of the saved intent, so the attached remote-input results do not change the
        // intent the PendingIntent holds.
        Intent intent = new Intent(shadowOf(pi).getSavedIntent());
        if (remoteInput != null) {
            RemoteInput.addResultsToIntent(new RemoteInput[]{
                    new RemoteInput.Builder(com.vc.intent.CustomIntent.KEY_TEXT_REPLY).build()}, intent, remoteInput);
        }
        // startCommand(0, 1) passes no flags and start id 1, as for a first start.
        Robolectric.buildService(NotificationActionService.class, intent).create().startCommand(0, 1);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds, 50 ms apart, about 20 seconds in all; each round runs pending looper
        // work before checking.
        for (int i = 0; i < 400; i++) {
            Harness.idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        // One last check after the loop turns a timeout into a failure with a message.
        assertTrue("condition not reached", done.getAsBoolean());
    }
}
