package com.vc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.vc.Harness;
import com.vc.InTask;
import com.vc.gui.activities.WebActivity;
import com.vc.gui.views.SafeClickTextView;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A link opens in the app's web page screen; a page with an untrusted certificate is not
 * loaded, even after the user acknowledges the warning; without a network the page can't
 * load, the user is told why and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageOfflineTest {

    @Test
    public void linkOpensWebPageThatClosesWithTheErrorWhenOffline() throws Exception {
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        shadowOf(main.getApplication()).clearNextStartedActivities();
        String link = "https://docs.server.example/help";

        new SafeClickTextView(main).openLink(link, main);
        WebActivity web = InTask.launch(Harness.nextStarted());
        WebView page = web.findViewById(R.id.wv_web_activity);
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
        assertFalse(web.isFinishing());

        WebViewClient client = shadowOf(page).getWebViewClient();
        StringBuilder answers = new StringBuilder();
        client.onReceivedSslError(page, new SslErrorHandler() {
            @Override public void proceed() { answers.append("proceed"); }
            @Override public void cancel() { answers.append("cancel"); }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, link));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals("cancel", answers.toString());

        // What Android's WebView reports when the host name can't be resolved.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", link);
        Harness.idle();

        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
    }
}
