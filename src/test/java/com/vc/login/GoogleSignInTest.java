/*
 * Follows the Google entry of the social sign-in list. The click starts Google's sign-in activity
 * for a result. The test answers with a GoogleSignInAccount built from JSON, and the app then
 * loads the server's Google page with the account's id, email and names as query parameters. The
 * page's "authorize" answer is fed through the web chrome client and starts MainActivity with the
 * login it names. Helpers from SocialSignInTest wait for the list and reach the page.
 */
package com.vc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.vc.Harness;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.LoginActivity;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    /**
     * The Google network's entry starts Google's sign-in; the account it hands back opens the
     * Google network's page with the account's parameters, whose answer signs in.
     */
    @Test
    public void aGoogleAccountOpensTheGooglePageWhoseAnswerSignsIn() throws Exception {
        PreferencesManager pm = new PreferencesManager(Harness.app());
        // The server address is stored before the form opens, which is why the Google page's URL
        // below begins with server.example.
        pm.putServerIp("server.example");
        LoginActivity login = Harness.startToLogin();
        // Child 1 is the Google entry, since SocialSignInTest asserts the list's order as fb, then
        // gl.
        SocialSignInTest.socialNetworks(login).getChildAt(1).performClick();

        // Google's sign-in activity answers with the account chosen, as its result intent carries it.
        ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        // The JSON holds the fields the page URL is expected to carry: id, email, given name and
        // family name.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-1001\",\"email\":\"gina@mail.example\","
                + "\"givenName\":\"Gina\",\"familyName\":\"Green\",\"expirationTime\":0,\"obfuscatedIdentifier\":\"g-1001\","
                + "\"grantedScopes\":[\"email\",\"profile\"]}");
        shadowOf(login).receiveResult(google.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        Harness.idle();
        // The chosen account's email is saved as the last Google account before the page is
        // checked.
        assertEquals("gina@mail.example", pm.getLastGoogleAccount());

        WebView page = SocialSignInTest.page(login);
        String url = shadowOf(page).getLastLoadedUrl();
        // The "@" in the email is percent-encoded as %40, and givenName and familyName travel as
        // first_name and last_name; startsWith leaves room for further parameters.
        assertTrue(url, url.startsWith("https://server.example/social/gl?id=g-1001&email=gina%40mail.example&first_name=Gina&last_name=Green"));

        SocialSignInTest.answer(page, "{\"status\":\"success\",\"command\":\"authorize\",\"login\":\"dave\",\"password\":\"dave-pass\"}");
        assertEquals(MainActivity.class.getName(), Harness.nextStarted().getComponent().getClassName());
        // Only the prefix is checked, so whatever follows the login name in the stored value is
        // not pinned down.
        assertTrue(pm.getLastSuccessfulLogin().startsWith("dave"));
    }
}
