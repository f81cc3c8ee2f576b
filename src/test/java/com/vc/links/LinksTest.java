/*
 * Checks that a view link from another app resolves through the manifest's intent filters to a
 * helper activity, and that following it ends on the chat screen. The chat link is launched on the
 * activity it resolves to, and that activity starts ExternalSchemeHelperService. The test runs
 * that service by hand and lets the main looper run. It then follows the MainActivity start that
 * results through to ChatActivity.
 */
package com.vc.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.vc.Harness;
import com.vc.videochat.ChatActivity;
import com.vc.gui.activities.DeepLinkSchemeHelper;
import com.vc.gui.activities.SchemeHelper;
import com.vc.intent.CustomIntent;
import com.vc.service.ExternalSchemeHelperService;
import com.vc.videochat.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A link opened from another app leads, through the manifest's filters, to the screen it asks for. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Test
    public void chatLinkOpensTheChatWithThatUser() throws Exception {
        Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass");

        // The app's own scheme is its package name (AppLogic.isNeedHandle).
        Intent link = view("com.vc.videochat:bob@server.example&do=chat");
        assertEquals(SchemeHelper.class.getName(), resolve(link));
        // Web links of the link host go to DeepLinkSchemeHelper.
        assertEquals(DeepLinkSchemeHelper.class.getName(), resolve(view("https://link.videochat.example/bob")));

        // resolve gives only the activity name, so it is set as the explicit component and the
        // launched intent targets the activity the filters chose.
        link.setClassName(Harness.app(), resolve(link));
        Harness.launch(link);
        Intent service = shadowOf(Harness.app()).getNextStartedService();
        assertEquals(ExternalSchemeHelperService.class.getName(), service.getComponent().getClassName());
        // Robolectric records the service start but does not run it; building the service with the
        // recorded intent and calling startCommand runs its handling.
        Robolectric.buildService(ExternalSchemeHelperService.class, service).create().startCommand(0, 1);
        // Runs main-looper tasks scheduled up to 300 ms ahead, so work the service posts with a
        // delay is done before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Intent main = Harness.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The peer id extra is the part of the link after the scheme and before "&do=chat".
        assertEquals("bob@server.example", main.getStringExtra(CustomIntent.EXTRA_PEER_ID));
        Harness.launch(main);
        Intent chat = Harness.nextStarted();
        assertNotNull(chat);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    /**
     * With CATEGORY_BROWSABLE added, only filters that also declare that category can match, as
     * for a link tapped in a browser.
     */
    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /**
     * resolveActivity returns null when no filter matches; the assertion names the URI rather than
     * failing later on a null.
     */
    private static String resolve(Intent intent) {
        ResolveInfo info = Harness.app().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent.getData(), info);
        return info.activityInfo.name;
    }
}
