/*
 * Hosts the account registration web page in a WebView and turns the page's callbacks into app
 * actions. onCreate builds the page URL from PropertiesChecker's register URL plus country and
 * profile-name query parameters, sets up the WebView and loads it. Web callbacks then either store
 * the returned login and password in the external-initiated login state or close the activity;
 * either way, finish is posted to VCEngine's handler. EventBus registration is held only between
 * onResume and onPause, and onResume and both received events ask ActivitySwitcher to show an
 * urgent activity. Back and D-pad keys are routed to the page.
 */
package com.vc.gui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.vc.data.WebAuthData;
import com.vc.data.contacts.common.Contact;
import com.vc.data.enums.LayerType;
import com.vc.gui.logic.view.ViewHelper;
import com.vc.gui.logic.web.DefaultWebChromeClient;
import com.vc.gui.logic.web.DefaultWebViewClient;
import com.vc.gui.logic.web.WebCommandsHandler;
import com.vc.intent.EventCheckInet;
import com.vc.intent.EventUpdateFormOrder;
import com.vc.interfaces.observer.ChromeClientCallback;
import com.vc.model.ActivitySwitcher;
import com.vc.model.ExternalInitiatedLoginStateHolder;
import com.vc.model.PropertiesChecker;
import com.vc.model.VCEngine;
import com.vc.utils.contacts.PhoneInfoHelper;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;
import com.vc.utils.network.UrlBuilder;
import com.vc.utils.network.UrlPair;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.util.List;
import java.util.Locale;

public class Register extends TCBaseActivity implements ChromeClientCallback {

    private static final String TAG = Register.class.getSimpleName();

    /**
     * Register URL from PropertiesChecker; loadRegisterPage replaces it with the version that
     * carries the added query parameters.
     */
    private String mUrl;
    /**
     * Looked up by loadRegisterPage, so it stays null until onCreate has run; onResume,
     * onBackPressed and dispatchKeyEvent all use it.
     */
    protected WebView mWebView;
    private ProgressBar pbRegister;

    /**
     * Registers for the EventBus events below. A second registration with no unregister in between
     * throws IllegalStateException, so each call must stay paired with notListenCallbacks in
     * onPause.
     */
    private void listenCallbacks() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        } else {
            throw new IllegalStateException(getString(R.string.exception_eventbus));
        }
    }

    private void notListenCallbacks() {
        EventBus.getDefault().unregister(this);
    }


    /**
     * Delivered on the main thread only while registered, between onResume and onPause; like the
     * EventCheckInet handler, it just hands this activity to ActivitySwitcher.showUrgentActivity.
     */
    public void onEventMainThread(EventUpdateFormOrder event) {
        AppLogger.i(TAG, "Receive EventUpdateFormOrder");
        ActivitySwitcher.showUrgentActivity(this, null);
    }

    public void onEventMainThread(EventCheckInet event) {
        AppLogger.i(TAG, "Receive EventCheckInet");
        ActivitySwitcher.showUrgentActivity(this, null);
    }

    @Override
    protected void onStart() {
        TraceHelper.traceActivityLifeCycle();

        super.onStart();
    }

    @Override
    protected void onStop() {
        TraceHelper.traceActivityLifeCycle();

        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mUrl must be read before loadRegisterPage, which appends parameters to it; initUI runs
        // in between as a hook that is empty here.
        TraceHelper.traceActivityLifeCycle();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mUrl = PropertiesChecker.getUrlRegister();
        initUI();

        loadRegisterPage();
    }

    /**
     * Empty hook called from onCreate after mUrl is set and before the WebView is built;
     * subclasses can override it.
     */
    protected void initUI() {
    }

    @Override
    protected void onResume() {
        TraceHelper.traceActivityLifeCycle();

        super.onResume();
        // Gives the page focus so that keys reach it; mWebView exists here because onCreate always
        // runs loadRegisterPage first.
        mWebView.requestFocus();

        listenCallbacks();

        // The urgent-activity check runs on every return to the foreground, as well as on the two
        // EventBus events.
        ActivitySwitcher.showUrgentActivity(this, null);
    }

    @Override
    protected void onPause() {
        TraceHelper.traceActivityLifeCycle();

        // Unregisters before super.onPause so that no event arrives while the activity is pausing;
        // this pairs with listenCallbacks in onResume.
        notListenCallbacks();

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        TraceHelper.printTraceMethodName();

        // Back steps through the page history except when the current page was first opened at the
        // registration path itself. Example: a register URL with path /register and an original
        // URL with path /Register compare equal ignoring case, so back leaves the activity.
        String regUrl = PropertiesChecker.getUrlRegister();
        boolean canGoBack = (mWebView != null && mWebView.canGoBack() && regUrl != null);
        if (canGoBack) {
            try {
                URI regUri = new URI(regUrl);
                String regPath = regUri.getPath();

                // getOriginalUrl gives the URL first requested for the current page; if it is null
                // or cannot be parsed, the catch below makes back leave the activity.
                URI originalUri = new URI(mWebView.getOriginalUrl());
                String originalPath = originalUri.getPath();

                canGoBack = !originalPath.equalsIgnoreCase(regPath);

            } catch (Exception e) {
                AppLogger.printStackTraceI(e);
                canGoBack = false;
            }
        }

        if (canGoBack)
            mWebView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button finishes the activity instead of stepping back through the
        // page.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadRegisterPage() {

        // Starts from the query pairs already in mUrl, appends country, first_name and last_name,
        // then rebuilds the URL with getParametrizedUrl.
        List<UrlPair> par = UrlBuilder.getUrlQueryList(mUrl);

        // Country code of the default locale; it is empty for a locale with no country, and then
        // no country pair is added.
        String country = Locale.getDefault().getCountry();
        if (country.length() > 0) {
            UrlPair urpCountry = UrlPair.createUrlPair("country", country);
            par.add(urpCountry);
        }

        try {
            // Name parts come from the profile display name split on single spaces: 'Ann Lee'
            // gives first_name Ann and last_name Lee, and 'Ann Marie Lee' gives last_name Marie. A
            // one-word name throws at res[1] after first_name has been added; a null profile or
            // name throws before any pair is added. Both cases land in the catch, and the page
            // loads without the missing pairs.
            Contact info = PhoneInfoHelper.getInstance().getProfileInfo(getApplicationContext());
            String name = info.getDisplayName();
            String[] res = name.split(" ");
            String firstName = res[0];
            if (firstName != null && firstName.length() > 0) {
                UrlPair urpFirstName = UrlPair.createUrlPair("first_name", firstName);
                par.add(urpFirstName);
            }
            String lastName = res[1];
            if (lastName != null && lastName.length() > 0) {
                UrlPair urpLastName = UrlPair.createUrlPair("last_name", lastName);
                par.add(urpLastName);
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "No valid profile info");
        }

        //добавим параметры
        mUrl = UrlBuilder.getParametrizedUrl(mUrl, par, false);

        // The views are looked up only here, so mWebView and pbRegister stay null until this runs.
        pbRegister = (ProgressBar) findViewById(R.id.pb_register_enter_register_info);
        mWebView = (WebView) findViewById(R.id.wv_register_enter_register_info);
        ViewHelper.getInstance().setLayerType(mWebView, LayerType.SOFTWARE);

        // Clears earlier view state, the cache including disk files and remembered SSL choices, so
        // each opening starts from a fresh load.
        mWebView.clearAnimation();
        mWebView.clearView();
        mWebView.clearCache(true);
        mWebView.clearSslPreferences();
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // The chrome client gets the progress bar and this activity as its ChromeClientCallback;
        // the web view client is the inner RegisterWebViewClient.
        mWebView.setWebChromeClient(new DefaultWebChromeClient(pbRegister, this));
        mWebView.setWebViewClient(new RegisterWebViewClient(this));

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is enabled for the registration page; the SetJavaScriptEnabled lint warning
        // is suppressed on the method because of this line.
        webSettings.setJavaScriptEnabled(true);

        mWebView.loadUrl(mUrl);

    }

    /**
     * Stores the credentials returned by the page in the external-initiated login state, marks
     * that state REGISTER, then closes this activity. The WebAuthData object only carries the two
     * values into those calls.
     */
    private void handleLoginParams(String login, String password) {
        WebAuthData response = new WebAuthData();
        response.login = login;
        response.password = password;

        VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().getExternalInitiatedLoginState()
                .setRegisterLoginData(response.login, response.password);

        VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().getExternalInitiatedLoginState()
                .setLoginAfterRegisterState(
                        ExternalInitiatedLoginStateHolder.LoginAfterRegisterState.REGISTER);

        closeBrowser();
    }

    @Override
    public void onCloseWindow() {
        closeBrowser();
    }

    private void closeBrowser() {
        // finish is posted to VCEngine's handler instead of being called directly, so it runs
        // later as a separate message rather than inside the current callback.
        VCEngine.getHandler().post(() -> finish());
    }

    /**
     * Adds only trace logging of each finished page on top of DefaultWebViewClient.
     */
    private class RegisterWebViewClient extends DefaultWebViewClient {

        public RegisterWebViewClient(Activity activity) {
            super(activity);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            TraceHelper.printTraceMethodName("url = " + url + "\nview = " + view);

            super.onPageFinished(view, url);
        }

    }

    /**
     * D-pad center and the four arrows; dispatchKeyEvent sends these straight to mWebView.
     */
    private int[] mOverrideKeyCodes = new int[]{KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_LEFT,
            KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_RIGHT};

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int eventKeyCode = event.getKeyCode();

        // D-pad keys go to the web view alone and are consumed here; other keys take the normal
        // dispatch, which reaches the focused web view
        for (int i = 0; i < mOverrideKeyCodes.length; i++) {
            if (eventKeyCode == mOverrideKeyCodes[i]) {
                mWebView.dispatchKeyEvent(event);
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onTCWebCallback(WebCommandsHandler.TCWebCallback webCallback) {
        // Receives commands and errors parsed from the page. A command is checked first, and an
        // error only when there is no command. NONE and AUTHORIZE both log in with the returned
        // credentials when isValid holds and otherwise just close. CLOSE_BROWSER closes, and other
        // commands are ignored.
        if (webCallback == null) {
            AppLogger.e(TAG, "failed get web callback");
            return;
        }

        WebCommandsHandler.WebCommand webCommand = webCallback.getWebCommand();
        WebCommandsHandler.WebError webError = webCallback.getWebError();
        if (webCommand != null) {
            switch (webCommand) {
                case NONE:
                case AUTHORIZE:
                    if (webCommand.isValid()) {
                        handleLoginParams(webCommand.getLogin(), webCommand.getPassword());
                    } else {
                        closeBrowser();
                    }
                    break;
                case CLOSE_BROWSER:
                    closeBrowser();
                    break;
                default:

            }

        } else if (webError != null) {
            // Each error is shown as a long toast; only OPERATION_CANCELED also closes the
            // activity, while other errors are logged and the page stays open.
            String desription = webError.getDesription();
            Toast.makeText(this, desription, Toast.LENGTH_LONG).show();
            switch (webError) {
                case OPERATION_CANCELED:
                    closeBrowser();
                    break;
                default:
                    AppLogger.i(TAG, "web error:" + webError.getStringValue());
                    break;
            }
        }
    }

    @Override
    public void onJsToggle(boolean isToggle) {

    }
}
