/*
 * Shows a full-screen translucent dialog whose WebView loads the sign-in page given in the "url"
 * argument, and turns the page's reported result into a WebAuthData for the catch listener.
 * onCreateDialog builds the dialog, then initUI configures and loads the WebView with
 * TcWebViewClient and a DefaultWebChromeClient that reports back through the ChromeClientCallback
 * methods. Page commands reach onTCWebCallback, which builds auth data, finishes with null, or
 * re-signs and reloads the URL after a timestamp error. Results are posted to the VCEngine
 * handler, where the browser is dismissed before the listener is called. The static
 * needCloseByReject flag silences page callbacks after a timeout rejection and is cleared whenever
 * a dialog is created.
 */
package com.vc.gui.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vc.app.App;
import com.vc.data.SocialSettings;
import com.vc.data.WebAuthData;
import com.vc.data.enums.FacebookLoginActions;
import com.vc.data.enums.LayerType;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.logic.view.ViewHelper;
import com.vc.gui.logic.web.DefaultWebChromeClient;
import com.vc.gui.logic.web.DefaultWebViewClient;
import com.vc.gui.logic.web.WebCommandsHandler;
import com.vc.interfaces.observer.ChromeClientCallback;
import com.vc.interfaces.observer.WebViewDialogListener;
import com.vc.listeners.LockDialogsHwButtonsListener;
import com.vc.model.ExternalInitiatedLoginStateHolder;
import com.vc.model.PropertiesChecker;
import com.vc.model.VCEngine;
import com.vc.utils.GAHelper;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.convertvalues.Md5Helper;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;
import com.vc.utils.network.UrlBuilder;
import com.vc.utils.network.UrlPair;
import com.vc.videochat.R;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class FetchAppDataBrowser extends DialogFragment implements ChromeClientCallback {
    public static final String TAG = FetchAppDataBrowser.class.getSimpleName();
    protected String socialNetworkType;
    protected View mVisualTemplate;

    /**
     * Set on the WebView only when shouldOverrideUrlLoading redirects a load, and it then stays in
     * the settings for every later load.
     */
    private static final String USER_AGENT =
            "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Mozilla/5.0 " +
                    "Safari/537.36";

    /**
     * Static, so one instance's timeout rejection also silences another instance's page callbacks
     * until the next onCreateDialog clears it.
     */
    private static final AtomicBoolean needCloseByReject = new AtomicBoolean(false);
    private WebViewDialogListener mCatchListener = null;
    private ProgressBar pbPageLoading;
    private boolean visible = false;
    private WebView mWebView;

    /**
     * When run, the reject flag is set before dismissing so page callbacks that arrive afterwards
     * skip their work; the toast is shown only while the fragment is still attached. It is removed
     * from the handler on dismiss, on any web callback and when a page finishes loading.
     */
    private final Runnable closeByTimeout = () -> {
        AppLogger.i(TAG, "Start close by timeout Task");
        needCloseByReject.set(true);
        dismissBrowser();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, R.string.msg_rejected_by_timeout, Toast.LENGTH_SHORT).show();
        }
    };

    private void showTemplate() {
        mVisualTemplate.setVisibility(View.VISIBLE);
    }

    public void hideTemplate() {
        mVisualTemplate.setVisibility(View.GONE);
    }

    /**
     * Set by the chrome client through onJsToggle; while it is false, each finished load of the
     * registration page triggers a reload.
     */
    private boolean mIsJsToggle = false;

    public void setCatchListener(WebViewDialogListener listener) {
        mCatchListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog mDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent) {

            @Override
            public void onBackPressed() {
                // Back cancels the dialog, then notifies the listener and clears it, so a later
                // auth result finds no listener and is dropped.
                super.onBackPressed();
                if (mCatchListener != null) {
                    mCatchListener.onCancel();
                    mCatchListener = null;
                }
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // The menu key is consumed and tracked instead of reaching the default handling.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    event.startTracking();
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
        };

        setContent(mDialog);
        mDialog.setOnKeyListener(new LockDialogsHwButtonsListener());
        // Cleared before initUI so a rejection from an earlier dialog does not silence this
        // dialog's page callbacks.
        needCloseByReject.set(false);
        // A failure in initUI, such as missing arguments, is only logged, and the dialog is still
        // returned.
        try {
            initUI(mDialog);
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
        }
        return mDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancels a pending timeout so it cannot fire after this dialog is gone.
        VCEngine.getHandler().removeCallbacks(closeByTimeout);
        super.onDismiss(dialog);
    }

    /**
     * The page, with its loading progress above it and a plain template that covers it while it
     * loads.
     */
    protected void setContent(Dialog dialog) {
        dialog.setContentView(R.layout.dialog_browser);
        // showTemplate and hideTemplate dereference this view, so an override of setContent must
        // set it as well.
        mVisualTemplate = dialog.findViewById(R.id.dialog_browser_template);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initUI(Dialog dialog) {
        // getArguments() is assumed non-null; if it is null, the exception is caught and logged by
        // onCreateDialog.
        String url = getArguments().getString("url");
        socialNetworkType = getArguments().getString("socialNetworkType");
        if (url == null) {
            dismissBrowser();
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            dismissBrowser();
            return;
        }

        pbPageLoading = dialog.findViewById(R.id.pb_dialog_browser);
        mWebView = dialog.findViewById(R.id.wv_dialog_browser);
        // The WebView is put on a software layer before any content is loaded.
        ViewHelper.getInstance().setLayerType(mWebView, LayerType.SOFTWARE);
        WebSettings webSettings = this.mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // No cache, together with clearCache and clearSslPreferences below, makes each opening
        // start without stored pages or earlier SSL decisions.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.clearAnimation();
        // On Jelly Bean MR2 and newer, a blank page replaces the old content instead of calling
        // clearView.
        if (OsVersionInfo.hasJellyBeanMR2()) {
            mWebView.loadUrl("about:blank");
        } else {
            mWebView.clearView();
        }
        mWebView.clearCache(true);
        mWebView.clearSslPreferences();

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TcWebViewClient(getActivity()));
        mWebView.setWebChromeClient(new DefaultWebChromeClient(pbPageLoading, this));

        // The page stays hidden until showFormAfterLoading makes it visible, while the template
        // covers the dialog.
        mWebView.setVisibility(View.INVISIBLE);

        if (url != null) {
            AppLogger.i(TAG, "load new url = " + url);
            this.mWebView.loadUrl(url);
        }
    }

    private void dismissBrowser() {
        try {
            dismiss();
            // Nulled after dismissing so onPageFinished stops touching it; any exception from
            // dismiss, for example when the fragment is not attached, is ignored.
            this.mWebView = null;
            AppLogger.i(TAG, "WebView. dismissBrowser");
        } catch (Exception e) {
        }
    }

    private void showFormAfterLoading() {
        // Posted to the handler; if the dialog is already gone, getDialog() fails and the
        // exception is ignored.
        VCEngine.getHandler().post(() -> {
            try {
                getDialog().findViewById(R.id.wv_dialog_browser)
                        .setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        });
    }

    private void afterAuthorizationDataCatchedActions(final WebAuthData response) {
        AppLogger.e(TAG, "Response " + response);
        // The browser is dismissed first, then the listener gets the result, where null means the
        // flow ended without credentials.
        VCEngine.getHandler().post(() -> {
            dismissBrowser();
            if (mCatchListener != null) {
                mCatchListener.onAuthDataCatched(response, socialNetworkType);
            }
        });
    }

    @Override
    public void onCloseWindow() {
        // The page closed its window: finish without auth data
        afterAuthorizationDataCatchedActions(null);
    }

    @Override
    public void onTCWebCallback(WebCommandsHandler.TCWebCallback webCallback) {
        if (webCallback == null) return;

        // Any non-null callback counts as a reply from the page and stops the timeout.
        VCEngine.getHandler().removeCallbacks(closeByTimeout);

        WebCommandsHandler.WebCommand webCommand = webCallback.getWebCommand();
        AppLogger.d(TAG, "WEBCOMMAND " + webCommand);
        WebCommandsHandler.WebError webError = webCallback.getWebError();

        if (webCommand != null) {
            switch (webCommand) {
                // NONE and AUTHORIZE are handled alike; an invalid command still ends the flow,
                // with null data.
                case NONE:
                case AUTHORIZE:
                    if (webCommand.isValid()) {
                        AppLogger.d(TAG, "WEBCOMMAND VALID");
                        WebAuthData response = new WebAuthData();
                        response.login = webCommand.getLogin();
                        response.password = webCommand.getPassword();
                        // A first login or a registration gives INVITE and a sign_up event; any
                        // other login gives NONE and a login event.
                        response.inviteFb = webCommand.isFirstLogin() || webCommand.isRegistration() ?
                                FacebookLoginActions.INVITE : FacebookLoginActions.NONE;

                        if (webCommand.isFirstLogin() || webCommand.isRegistration()) {
                            GAHelper.sendEvent("", "sign_up", socialNetworkType);
                        } else {
                            GAHelper.sendEvent("", "login", socialNetworkType);
                        }

                        afterAuthorizationDataCatchedActions(response);
                    } else {
                        AppLogger.d(TAG, "WEBCOMMAND INVALID");
                        afterAuthorizationDataCatchedActions(null);
                    }
                    break;
                case CLOSE_BROWSER:
                    afterAuthorizationDataCatchedActions(null);
                    break;
            }
        } else if (webError != null) {
            switch (webError) {
                case WRONG_TIMESTAMP:
                    if (webError.isValid()) {
                        handleWrongTimestampWebError(webError.getTimestamp());
                    }
                    break;
                case OPERATION_CANCELED:
                    afterAuthorizationDataCatchedActions(null);
                    break;
            }
        }
    }

    /**
     * Re-signs the original URL with the server's timestamp: the first "t" and first "d"
     * parameters are dropped, "t" is appended, and "d" becomes the lowercase hex MD5 of all
     * parameter values in order plus the social API secret. Example: a=1&t=5&d=x with timestamp 9
     * hashes "1" + "9" + secret and yields a=1&t=9&d=<hash>.
     */
    private void handleWrongTimestampWebError(long timestamp) {
        try {
            String url = getArguments().getString("url").trim();
            List<UrlPair> par = UrlBuilder.getUrlQueryList(url);
            for (UrlPair p : par) {
                if (p.getName().equals("t")) {
                    // Only the first match is removed, and the loop breaks at once so the list is
                    // not iterated after being changed.
                    par.remove(p);
                    break;
                }
            }
            for (UrlPair p : par) {
                if (p.getName().equals("d")) {
                    par.remove(p);
                    break;
                }
            }
            // "t" goes last, so its value is hashed after the remaining original values, and "d"
            // itself is never part of the hash.
            par.add(UrlPair.createUrlPair("t", Long.toString(timestamp)));
            String dNoEncript = "";
            for (int i = 0; i < par.size(); i++) {
                dNoEncript += par.get(i).getValue();
            }
            dNoEncript += PropertiesChecker.getSocialApiSecret();
            String d = Md5Helper.getHexMd5String(dNoEncript).toLowerCase(Locale.getDefault());
            par.add(UrlPair.createUrlPair("d", d));

            String newUrl = UrlBuilder.getParametrizedUrl(url, par, false);
            // If the browser was already dismissed, mWebView is null here and the failure is only
            // logged.
            mWebView.loadUrl(newUrl);
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
        }
    }

    @Override
    public void onJsToggle(boolean isToggle) {
        mIsJsToggle = isToggle;
    }

    /**
     * Adds SSL-error handling, URL rewriting, error closing and the reveal or reload of the page
     * on top of DefaultWebViewClient.
     */
    private class TcWebViewClient extends DefaultWebViewClient {
        public TcWebViewClient(Activity activity) {
            super(activity);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            // Created up front because the OK button's listener below needs it to record that the
            // warning was shown.
            final PreferencesManager pm = new PreferencesManager(App.appInfo().getAppCtx());

            String message = "SSL Certificate error.";

            AppLogger.d(TAG, message);
            AppLogger.d(TAG, "Url:" + error.getUrl());
            AppLogger.d(TAG, "Certificate:" + error.getCertificate());
            AppLogger.d(TAG, "Primary Error Code:" + error.getPrimaryError());
            AppLogger.d(TAG, "Error:" + error.toString());
            AppLogger.d(TAG, message);

            TraceHelper.printTraceMethodName(message + error.getPrimaryError());

            // An untrusted certificate asks the user; both buttons cancel the load, but OK keeps
            // the browser open and records the warning, while Cancel closes it. Any other SSL
            // error closes the browser at once and shows a toast.
            if (error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();

                        pm.setSSLWarningShown(true);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissBrowser();
                        handler.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                dismissBrowser();
                handler.cancel();
                Toast msgSSLVerifyError = Toast.makeText(App.appInfo().getAppCtx(), R.string.notification_error_ssl_cert_invalid, Toast.LENGTH_LONG);
                msgSSLVerifyError.show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // && binds tighter than ||, so a URL containing the MS value is always taken, while
            // the Google Plus value also needs an "http:" prefix.
            if (url.startsWith("http:")
                    && url.contains(SocialSettings.SocialNetwork.SocialNetworkType.GOOGLE_PLUS.getValue())
                    || url.contains(SocialSettings.SocialNetwork.SocialNetworkType.MS.getValue())) {
                mWebView.getSettings().setUserAgentString(USER_AGENT);
                // replaceAll rewrites every "http:" in the URL, query values included, and
                // returning true stops the original load.
                mWebView.loadUrl(url.replaceAll("http:", "https:"));
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error shows its description if there is one, resets the Google token state
            // to NONE and closes the browser.
            super.onReceivedError(view, errorCode, description, failingUrl);

            AppLogger.e(TAG, "WebView. bad URL " + failingUrl + "\nerrorCode = " + errorCode + " " + description);
            FragmentActivity activity = getActivity();
            if (activity != null && !TextUtils.isEmpty(description)) {
                Toast.makeText(activity, description, Toast.LENGTH_LONG).show();
            }
            VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().getExternalInitiatedLoginState()
                    .setGoogleTokenState(ExternalInitiatedLoginStateHolder.GoogleTokenState.NONE);
            dismissBrowser();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppLogger.i(TAG, "onPageStarted(). WebView. loading URL: " + url);
            // The template covers the page at every load start, even after a rejection, when the
            // default handling is skipped.
            showTemplate();
            if (!needCloseByReject.get()) {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!needCloseByReject.get()) {
                super.onPageFinished(view, url);
                AppLogger.e(TAG, "onPageFinished url=" + url);
                // Reload the registration page while its script hasn't reported back through onJsToggle
                if (!mIsJsToggle && url.contains("social-reg.html?k=") && mWebView != null) {
                    AppLogger.e(TAG, "TRY RELOAD");
                    mWebView.clearCache(true);
                    mWebView.reload();
                    // Hidden again so the partly ready page is not shown while it reloads.
                    mWebView.setVisibility(View.INVISIBLE);
                } else {
                    // Any other finished load cancels the timeout and reveals the page through
                    // showFormAfterLoading.
                    VCEngine.getHandler().removeCallbacks(closeByTimeout);
                    visible = true;
                    showFormAfterLoading();
                }
                // The template is hidden on both branches, so during a reload neither the template
                // nor the page is visible.
                hideTemplate();
            }
        }
    }
}
