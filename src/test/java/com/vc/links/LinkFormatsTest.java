/*
 * Checks the link formats the app parses. WebActions commands are split into an action and an id
 * by "&" parameters, and some commands are allowed only for WebRTC links. Deep-link actions are
 * chosen from the path segments and the host. A web-view link with the app's scheme starts a
 * service carrying its scheme-specific part, and chat text gets e-mail and web addresses turned
 * into anchors.
 */
package com.vc.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Pair;
import android.webkit.WebView;

import com.vc.data.enums.WebActions;
import com.vc.gui.activities.DeepLinkSchemeHelper.DeepLinkAction;
import com.vc.gui.logic.web.DefaultWebViewClient;
import com.vc.intent.CustomIntent;
import com.vc.utils.txt.LinkHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The link formats the app parses: WebActions commands and deep-link actions. */
@RunWith(RobolectricTestRunner.class)
public class LinkFormatsTest {

    @Test
    public void webActionCommands() {
        // Spaces around a plain id are trimmed, and with no "do" parameter it is a call.
        check(WebActions.CALL, "bob@server", " bob@server ", false);
        // conftype=multi makes it a conference, whose id gets the \c\ prefix (the Java literal
        // "\\c\\weekly").
        check(WebActions.CONFERENCE, "\\c\\weekly", "weekly&conftype=multi", false);
        // Any other conftype, here hotquery, leaves a plain call.
        check(WebActions.CALL, "bob", "bob&conftype=hotquery", false);
        check(WebActions.CHAT, "bob", "bob&do=chat", false);
        check(WebActions.PROFILE, "bob", "bob&do=profile", false);
        // address-book and ban commands only for WebRTC links
        check(WebActions.UNKNOWN, "", "bob&do=ban", false);
        check(WebActions.BAN, "bob", "bob&do=ban", true);
        // abuse=1 turns a ban into BAN_ABUSE, while an unknown extra such as x=1 is ignored.
        check(WebActions.BAN_ABUSE, "bob", "bob&do=ban&abuse=1", true);
        check(WebActions.ADD_TO_AB, "bob", "bob&do=add_to_addressbook&x=1", true);
        // malformed
        check(WebActions.UNKNOWN, "", "bob&", true);
        check(WebActions.UNKNOWN, "", "&do=chat", true);
        check(WebActions.UNKNOWN, "", "   ", true);
        check(WebActions.UNKNOWN, "", null, true);
    }

    @Test
    public void deepLinkActions() {
        // The action is chosen from the link's path segments together with its host.
        assertEquals(DeepLinkAction.SHOW_PROFILE, DeepLinkAction.getAction(Arrays.asList("profile", "bob"), "link.videochat.example"));
        // A "c" segment joins a conference on any host, while the other paths here are read only
        // on link.videochat.example.
        assertEquals(DeepLinkAction.JOIN_CONFERENCE_BY_ID, DeepLinkAction.getAction(Arrays.asList("c", "weekly"), "any.server"));
        assertEquals(DeepLinkAction.JOIN_CONFERENCE_BY_ID, DeepLinkAction.getAction(Arrays.asList("event", "1"), "link.videochat.example"));
        assertEquals(DeepLinkAction.MAKE_CALL, DeepLinkAction.getAction(Collections.singletonList("bob"), "link.videochat.example"));
        assertEquals(DeepLinkAction.UNKNOWN, DeepLinkAction.getAction(Collections.emptyList(), "link.videochat.example"));
        // A single id segment makes a call only on the link host; elsewhere it is UNKNOWN.
        assertEquals(DeepLinkAction.UNKNOWN, DeepLinkAction.getAction(Collections.singletonList("bob"), "elsewhere.example"));
        // contact rows carry "&call_phone=", "&chat_id=" or "&call_id=" (ContactsManager)
        assertEquals(DeepLinkAction.MAKE_PHONE_CALL_FROM_CONTACTS, DeepLinkAction.getAction(Collections.singletonList("&call_phone=123"), "com.android.contacts"));
        assertEquals(DeepLinkAction.OPEN_CHAT_FROM_CONTACTS, DeepLinkAction.getAction(Collections.singletonList("&chat_id=bob@s"), "com.android.contacts"));
        assertEquals(DeepLinkAction.MAKE_CALL_FROM_CONTACTS, DeepLinkAction.getAction(Collections.singletonList("&call_id=bob@s"), "com.android.contacts"));
    }

    @Test
    public void appLinkInAWebPageKeepsItsEncodedCharacters() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // %23 and %2B are the percent-encoded "#" and "+", and the service started by the web
        // client carries them decoded.
        new DefaultWebViewClient(activity).shouldOverrideUrlLoading(new WebView(activity), "com.vc.videochat:%23tel:%2B15551234");
        assertEquals("#tel:+15551234", shadowOf(activity).getNextStartedService().getStringExtra(CustomIntent.EXTRA_SCHEME_SPECIFIC_PART));
    }

    @Test
    public void aChatMessageLinksTheWebAddressAfterAnEmailAddress() {
        // "b.example" inside the e-mail address is no web link; the web address after it is one.
        String shown = LinkHelper.restructMessege("write to ann@b.example or see www.site.example");
        assertTrue(shown, shown.contains("<a href=\"http://www.site.example\">www.site.example</a>"));
        assertTrue(shown, shown.contains("<a href=\"mailto:ann@b.example\">ann@b.example</a>"));
    }

    /**
     * The link is passed as the assertion message, so a failure names the input that broke.
     */
    private static void check(WebActions action, String id, String link, boolean webRtc) {
        Pair<WebActions, String> got = WebActions.getWebActionCommand(link, webRtc);
        assertEquals(link, action, got.first);
        assertEquals(link, id, got.second);
    }
}
