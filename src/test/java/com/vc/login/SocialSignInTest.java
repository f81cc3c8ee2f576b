package com.vc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.vc.Harness;
import com.vc.data.SocialSettings;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.LoginActivity;
import com.vc.gui.dialogs.FetchAppDataBrowser;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    /**
     * The form lists the networks of the server's social manifest with their icons; a tap opens
     * the network's page, which an untrusted certificate doesn't load even when the user
     * acknowledges the warning; a cancelled page leaves the form as it was, and the page's answer signs
     * in with the user it names.
     */
    @Test
    public void aNetworkPageSignsInWithTheUserItAnswers() throws Exception {
        new PreferencesManager(Harness.app()).putServerIp("server.example");
        LoginActivity login = Harness.startToLogin();
        GridView networks = socialNetworks(login);
        assertEquals("fb", ((SocialSettings.SocialNetwork) networks.getAdapter().getItem(0)).id);
        assertEquals("gl", ((SocialSettings.SocialNetwork) networks.getAdapter().getItem(1)).id);
        assertNotNull(((ImageView) networks.getChildAt(0).findViewById(R.id.btn_ib)).getDrawable());

        networks.getChildAt(0).performClick();
        WebView page = page(login);
        assertEquals("https://server.example/social/fb", shadowOf(page).getLastLoadedUrl());
        StringBuilder answers = new StringBuilder();
        shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
            @Override public void proceed() { answers.append("proceed"); }
            @Override public void cancel() { answers.append("cancel"); }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://server.example/social/fb"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals("cancel", answers.toString());
        answer(page, "{\"status\":\"error\",\"error_code\":\"418\"}");
        assertNull(login.getSupportFragmentManager().findFragmentByTag(FetchAppDataBrowser.TAG));
        assertNull(Harness.nextStarted());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());

        Thread.sleep(600); // the networks take no second tap within half a second (wall clock)
        networks.getChildAt(0).performClick();
        answer(page(login), "{\"status\":\"success\",\"command\":\"authorize\",\"login\":\"carol\",\"password\":\"carol-pass\"}");
        assertEquals(MainActivity.class.getName(), Harness.nextStarted().getComponent().getClassName());
        assertTrue(new PreferencesManager(login).getLastSuccessfulLogin().startsWith("carol"));
    }

    /** The form's social networks, once the manifest and its icons have arrived. */
    static GridView socialNetworks(LoginActivity login) throws InterruptedException {
        GridView networks = login.findViewById(R.id.login_social_networks);
        for (int i = 0; i < 200 && (networks.getChildCount() < 2
                || login.findViewById(R.id.login_social_progress).getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(50);
            Harness.idle();
        }
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_social).getVisibility());
        assertEquals(2, networks.getChildCount());
        return networks;
    }

    /** The page the sign-in screen's browser shows. */
    static WebView page(LoginActivity login) {
        Harness.idle();
        FetchAppDataBrowser browser = (FetchAppDataBrowser) login.getSupportFragmentManager().findFragmentByTag(FetchAppDataBrowser.TAG);
        return browser.getDialog().findViewById(R.id.wv_dialog_browser);
    }

    /** The page answers as its script does. */
    static void answer(WebView page, String message) {
        shadowOf(page).getWebChromeClient().onJsAlert(page, shadowOf(page).getLastLoadedUrl(), message, new JsResult(result -> { }));
        Harness.idle();
    }
}
