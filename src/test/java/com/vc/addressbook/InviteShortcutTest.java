package com.vc.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.vc.Harness;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.intent.ShortcutHelper;
import com.vc.videochat.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher's "Invitation" shortcut (published while erin has fewer than 4 contacts on a
 * server with a social manifest) opens the invitation chooser, whose text links to her page.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteShortcutTest {

    @Test
    public void invitationShortcutSharesLinkToMyPage() throws Exception {
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "erin", "erin-pass"));
        ContactActions.addToAb(main, "bob@server.example");
        Intent tap = Harness.shortcut(ShortcutHelper.SHORTCUT_INVITE_ID);

        Harness.launch(tap);
        Harness.launch(Harness.nextStarted());
        Intent chooser = Harness.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://server.example/c/erin@server.example?version="));
    }
}
