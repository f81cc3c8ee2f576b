/*
 * Checks sharing in both directions. Going out, a file in the cache dir is read back through a
 * content URI starting with BASE, and notServed expects FileNotFoundException for URIs that reach
 * outside it. Coming in, the package manager must resolve image sends to ActivityMediaReceiver.
 * pickBob follows a share through the receiver to the main screen and on to a chat. There a file
 * is confirmed and sent through JniChatManager, or shared text lands in the message field.
 */
package com.vc.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;
import android.widget.TextView;

import com.vc.Harness;
import com.vc.gui.activities.ActivityMediaReceiver;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.chat.JniChatTypes;
import com.vc.videochat.ChatActivity;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** Sharing out through the cache-file provider, and what a share into the app reaches. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    private static final String BOB = "bob@server.example";
    /**
     * Prefix of the provider's content URIs; file names are appended directly after it.
     */
    private static final String BASE = "content://com.vc.videochat.cachedfiles/";

    @Test
    public void cachedFilesAreServedReadOnlyAndOnlyFromTheCacheDir() throws Exception {
        File file = new File(Harness.app().getCacheDir(), "report.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("crash report".getBytes(StandardCharsets.UTF_8));
        }
        ContentResolver cr = Harness.app().getContentResolver();
        // (the descriptor is left open: closing one needs java.io opened to Robolectric)
        ParcelFileDescriptor pfd = cr.openFileDescriptor(Uri.parse(BASE + "report.txt"), "r");
        // The bytes read through the descriptor match what was written to the cache file.
        assertEquals("crash report", new String(new FileInputStream(pfd.getFileDescriptor()).readAllBytes(), StandardCharsets.UTF_8));
        // The MIME type is worked out from the .txt extension.
        assertEquals("text/plain", cr.getType(Uri.parse(BASE + "report.txt")));

        // The file really exists in the files dir, so a refusal below cannot be put down to it
        // being absent.
        new File(Harness.app().getFilesDir(), "secret.txt").createNewFile();
        // The encoded "../" must not lead out of the cache dir into the files dir.
        notServed(cr, BASE + "..%2Ffiles%2Fsecret.txt");
        // A path with a subdirectory is refused, and so is a name with no file behind it.
        notServed(cr, BASE + "sub/report.txt");
        notServed(cr, BASE + "missing.txt");
    }

    @Test
    public void sharedMediaIsTakenByTheMediaReceiver() {
        // Both single and multiple image sends must resolve to the receiver.
        for (String action : new String[]{Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE}) {
            Intent share = new Intent(action).setType("image/png").addCategory(Intent.CATEGORY_DEFAULT);
            ResolveInfo info = Harness.app().getPackageManager().resolveActivity(share, 0);
            assertNotNull(action, info);
            assertEquals(ActivityMediaReceiver.class.getName(), info.activityInfo.name);
        }
    }

    @Test
    public void aSharedFileOrTextGoesToTheChatPickedFromTheChatList() throws Exception {
        Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass");
        File file = new File(Harness.app().getFilesDir(), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("quarterly report".getBytes(StandardCharsets.UTF_8));
        }

        // A share with nothing attached ends there.
        shadowOf(Harness.app()).clearNextStartedActivities();
        // With no stream or text extra, the receiver finishes at once and starts no other
        // activity.
        assertTrue(Robolectric.buildActivity(ActivityMediaReceiver.class, new Intent(Intent.ACTION_SEND)
                .setType("image/png")).setup().get().isFinishing());
        assertNull(Harness.nextStarted());

        // A file leads to the chat list; the chat picked there asks to send it, and "Send" does.
        ChatActivity chat = pickBob(new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String asked = ((TextView) ask.findViewById(R.id.text)).getText().toString();
        // The prompt must count one item and name the recipient.
        assertTrue(asked, asked.startsWith("Send 1 ") && asked.contains("bob"));
        ask.findViewById(R.id.positiveButton).performClick();
        JniChatItem sent = null;
        // The message is polled for, up to 400 tries of 50 ms each, about 20 seconds in all.
        for (int i = 0; i < 400 && sent == null; i++) {
            Thread.sleep(50);
            Harness.idle();
            sent = JniChatManager.GetInstance().GetLastMessage(BOB);
        }
        assertNotNull("file sent", sent);
        assertEquals(JniChatTypes.ItemType.ITFile, sent.type);
        // The sent size equals the file's length on disk, 16 bytes for "quarterly report".
        assertEquals(file.length(), sent.GetFileInfo().size);
        // The first chat is closed before the second share leads to a chat again.
        chat.finish();

        // Shared text goes into the picked chat's message field.
        chat = pickBob(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see page 3"));
        assertEquals("see page 3", ((EditText) chat.findViewById(R.id.et_chat_message)).getText().toString());
    }

    /** Shares into the app, then picks bob's chat in the chat list it leads to. */
    private static ChatActivity pickBob(Intent share) throws Exception {
        // setup takes the receiver through create, start and resume, and the main screen is then
        // taken from its started intent.
        Robolectric.buildActivity(ActivityMediaReceiver.class, share).setup();
        MainActivity main = Harness.launch(Harness.nextStarted());
        // showChat opens the chat with BOB by starting an activity, which is launched and
        // returned.
        main.showChat(BOB, "");
        return Harness.launch(Harness.nextStarted());
    }

    /**
     * Passes only when opening the URI throws FileNotFoundException. Opening it successfully fails
     * the test, and any other exception is rethrown as an AssertionError carrying the URI.
     */
    private static void notServed(ContentResolver cr, String uri) {
        try {
            cr.openFileDescriptor(Uri.parse(uri), "r");
            fail("served " + uri);
        } catch (FileNotFoundException expected) {
        } catch (Exception e) {
            throw new AssertionError(uri, e);
        }
    }
}
