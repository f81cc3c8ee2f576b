/*
 * Decides how a WebView inside a host Activity handles navigation and load failures. http, https
 * and javascript URLs load in the WebView itself. intent: URLs are parsed and launched as
 * browsable activities. Any other scheme has its scheme-specific part URL-decoded and sent to
 * ExternalSchemeHelperService, together with a Messenger that replies to
 * SchemeHelper.ClientHandler. SSL errors and load errors show a toast, then finish the Activity
 * unless it is a LoginActivity.
 */
package com.vc.gui.logic.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Messenger;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.vc.gui.activities.LoginActivity;
import com.vc.gui.activities.SchemeHelper;
import com.vc.service.ExternalSchemeHelperService;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;

public class DefaultWebViewClient extends WebViewClient {
    private static final String TAG = "DefaultWebViewClient";
    private Activity mActivity;

    public DefaultWebViewClient(Activity activity) {
        mActivity = activity;
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        AppLogger.i(TAG, "Receive SslError = " + error);
        // Cancelling stops the load instead of continuing past the certificate error.
        handler.cancel();
        Toast.makeText(mActivity, "" + error, Toast.LENGTH_LONG).show();
        // Any activity other than LoginActivity is closed after the error; a LoginActivity stays
        // open.
        if (!(mActivity instanceof LoginActivity)) {
            mActivity.finish();
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        AppLogger.i(TAG, "Receive HttpAuthRequest host = " + host +"realm = " + realm);
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        AppLogger.i(TAG, " Scale changed oldScale = " + oldScale + "newScale = " + newScale);
        super.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppLogger.e(TAG, "url = " + url + "\nview = " + view);

        // Returning false at the end lets WebView load these three schemes itself; only other
        // schemes are intercepted.
        if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("javascript:")) {
            if (url.startsWith("intent:")) {
                try {
                    final Context context = view.getContext();
                    final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent == null) {
                        return false;
                    }
                    // Adding CATEGORY_BROWSABLE and clearing the component and selector makes the
                    // intent resolve implicitly, only to activities that accept browsable links.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);

                    // Stops the current load before handing the link to another app.
                    view.stopLoading();

                    final PackageManager packageManager = context.getPackageManager();
                    final ResolveInfo info =
                            packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    // If no activity matches, nothing is launched, but true is still returned so
                    // WebView does not try to load the intent: URL.
                    if (info != null) {
                        context.startActivity(intent);

                    }
                    return true;

                } catch (URISyntaxException ex) {
                    // Can't resolve intent: URI
                    AppLogger.e(TAG, "Can't resolve intent:", ex);
                    // A malformed intent URI returns false, which leaves the URL for WebView to
                    // load.
                    return false;
                }
            }


            final Uri uri;
            try {
                uri = Uri.parse(url);
            } catch (Exception e){
                AppLogger.printStackTraceI(e);
                return false;
            }



            String stringUri = uri.getEncodedSchemeSpecificPart();

            try {
                stringUri = URLDecoder.decode(stringUri, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AppLogger.printStackTraceI(e);
            }
            // Replies from the service arrive through the Messenger on SchemeHelper.ClientHandler,
            // not in this class.
            final Intent serviceIntentWithUri = ExternalSchemeHelperService.generateIntent(
                    mActivity,
                    stringUri,
                    0,
                    new Messenger(new SchemeHelper.ClientHandler())
            );
            mActivity.startService(serviceIntentWithUri);

            return true;
        }



        return false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The older onReceivedError signature reports main-frame load failures with a numeric code
        // and a text description.
        AppLogger.i(TAG, "errorCode = " + errorCode + " url = " + failingUrl + "\nview = " + view);
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The description is shown to the user, then the same finish rule as for SSL errors
        // applies.
        Toast.makeText(mActivity, "" + description, Toast.LENGTH_LONG).show();
        if (!(mActivity instanceof LoginActivity)) {
            mActivity.finish();
        }


    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Page start and finish are only traced; default handling follows.
        TraceHelper.printTraceMethodName("url = " + url + "\nview = " + view);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        TraceHelper.printTraceMethodName("url = " + url + "\nview = " + view);
        super.onPageFinished(view, url);
    }

}
