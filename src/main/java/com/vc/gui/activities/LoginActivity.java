/*
 * Drives the sign-in screen from the app's login form state and from server and login events
 * received on the event bus while the screen is resumed. signIn keeps the credentials in
 * mPendingLogin and then either reconnects, or sends them at once through loginPending if the
 * server is already connected; otherwise they wait for a SERVER_UPDATE without error. Login
 * results arrive as EventLogin and count only while mLoginInProcess is set, and every failure
 * passes through loginFailed, which clears both fields and hides the progress. Logins from
 * registration, Google and social pages enter through checkLoginSequence and onAuthDataCatched and
 * join the same signIn path.
 */
package com.vc.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.vc.data.SocialSettings;
import com.vc.data.WebAuthData;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.ConnectionEvents;
import com.vc.data.enums.ServerState;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.dialogs.FetchAppDataBrowser;
import com.vc.gui.dialogs.SelectServerDialog;
import com.vc.gui.dialogs.menu.MenuDialogCallBack;
import com.vc.gui.dialogs.menu.MenuDialogConfiguration;
import com.vc.gui.dialogs.menu.SimpleMenuDialogListener;
import com.vc.gui.fragments.ServerConnectionErrorFragment;
import com.vc.gui.fragments.abs.TrueconfLoginFragment;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventCheckInet;
import com.vc.intent.EventCheckLoginSequence;
import com.vc.intent.EventLogin;
import com.vc.intent.EventLoginStarted;
import com.vc.intent.EventServerConnectionStateChanged;
import com.vc.intent.EventSocialLogin;
import com.vc.intent.EventUpdateFormOrder;
import com.vc.interfaces.IConnectionChangesHandler;
import com.vc.interfaces.observer.WebViewDialogListener;
import com.vc.jnilib.FSM;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.model.ActivitySwitcher;
import com.vc.model.ExternalInitiatedLoginStateHolder;
import com.vc.model.ExternalInitiatedLoginStateHolder.LoginAfterRegisterState;
import com.vc.model.LoginFormsStateHelper.LogginFormsStates;
import com.vc.model.LoginManager;
import com.vc.model.PropertiesChecker;
import com.vc.model.VCEngine;
import com.vc.utils.accounts.GoogleAccountsManager;
import com.vc.utils.log.AppLogger;
import com.vc.utils.network.UrlBuilder;
import com.vc.utils.network.UrlPair;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-in screen. The form shown follows LoginFormsStateHelper: a splash while offline or
 * connecting, the server and login form, the server choice, and the address book once logged in.
 * A changed server is connected first; the login is sent once the server answers. A social
 * network's page (FetchAppDataBrowser) hands back a login and password to sign in with; Google's
 * network is reached through a Google account first.
 */
public class LoginActivity extends TCBaseActivity implements MenuDialogCallBack, WebViewDialogListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private static final String TAG_LOGIN_FRAGMENT = "login_fragment";
    private static final String TAG_SELECT_SERVER = "select_server";
    /**
     * Reuses the menu dialog's custom id so onConfigureMenuDialog can tell the server list apart
     * from other dialogs.
     */
    private static final int SELECT_SERVER_DIALOG_ID = MenuDialogConfiguration.CUSTOM_DIALOG_ID;
    /**
     * Negative so it cannot clash with the server indexes 0..n-1 used as ids for the other menu
     * items.
     */
    private static final int ONLINE_SERVICE_ITEM_ID = -1;
    /**
     * Request code matched in onActivityResult for the Google account picker.
     */
    private static final int GOOGLE_SIGN_IN_REQUEST = 1;

    private PreferencesManager pm;
    private View mSplash;
    private TextView mSplashText;
    private View mForm;
    private View mProgress;
    private EditText etServer;
    private TrueconfLoginFragment mLoginFragment;

    /**
     * Login and password waiting for the server connection, or null.
     */
    private String[] mPendingLogin;
    /**
     * Set from signIn until a result, failure or cancel; EventLogin is ignored while it is false,
     * and it keeps the progress visible across updateForm.
     */
    private boolean mLoginInProcess;

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setContentView(R.layout.activity_login);
        pm = new PreferencesManager(this);
        mSplash = findViewById(R.id.login_splash);
        mSplashText = findViewById(R.id.login_splash_text);
        mForm = findViewById(R.id.login_form);
        mProgress = findViewById(R.id.login_progress);
        etServer = findViewById(R.id.login_server);
        // Prefilled with the stored server; signIn compares the field with it to decide whether to
        // reconnect.
        etServer.setText(pm.getServerIp());
        findViewById(R.id.login_select_server).setOnClickListener(v -> showSelectServerDialog());

        // Looked up by tag first, so a recreated activity reuses the fragment the manager restored
        // instead of adding a second one.
        mLoginFragment = (TrueconfLoginFragment) getSupportFragmentManager().findFragmentByTag(TAG_LOGIN_FRAGMENT);
        if (mLoginFragment == null) {
            mLoginFragment = VCEngine.appInfo().getCustomizableLogicHelper().getLoginFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.login_fragment_container, mLoginFragment, TAG_LOGIN_FRAGMENT).commit();
        }

        // An error handed over by the address book is shown once the form is up.
        int loginError = getIntent().getIntExtra(CustomIntent.EXTRA_LOGIN_ERROR, -1);
        // -1 means no error was passed. The listener removes itself on the first start, so the
        // message is shown once; USER_DISABLED maps to access denied and any other code to
        // authentication error.
        if (loginError != -1) {
            mLoginFragment.setOnFragmentStartListener(() -> {
                mLoginFragment.setOnFragmentStartListener(null);
                mLoginFragment.loginFailedActions(getString(loginError == ConnectionEvents.USER_DISABLED.toInt()
                        ? R.string.access_denied : R.string.authentication_error));
            });
        }

        // Nothing connects before the first sign-in screen, so the stored server is connected here.
        if (FSM.GetState() == FSM.State.none && !getConnectionHandler().isConnected()) {
            getConnectionHandler().updateServerConnection();
        }
    }

    @Override
    protected void onResumeImpl() {
        super.onResumeImpl();
        if (!EventBus.getDefault().isRegistered(this)) {
            // Sticky registration delivers the last posted sticky events at once, so state posted
            // while paused is handled on resume.
            EventBus.getDefault().registerSticky(this);
        }
        // External logins are handled before the form is drawn, so signIn can set mLoginInProcess
        // and the progress first.
        checkLoginSequence();
        updateForm();
    }

    /**
     * A login that started outside the form goes on here: back from the registration page, with
     * the account just registered; with a Google account's parameters, on the Google network's
     * page; a Google token that could not be had fails the sign-in, a cancelled request only ends
     * it.
     */
    private void checkLoginSequence() {
        ExternalInitiatedLoginStateHolder external = getConnectionHandler().getExternalInitiatedLoginState();
        if (external.getLoginAfterRegisterState() == LoginAfterRegisterState.REGISTER) {
            // Reset before signIn, so a later resume does not repeat the same login.
            external.setLoginAfterRegisterState(LoginAfterRegisterState.NONE);
            signIn(external.getRegisterLogin(), external.getRegisterPassword());
        }
        switch (external.getGoogleTokenState()) {
            case GOOD:
                List<UrlPair> params = external.getGoogleTokenParams();
                // The params are read before the reset; the state returns to NONE even when the
                // Google network is missing from the social settings, and then nothing opens.
                external.setGoogleTokenState(ExternalInitiatedLoginStateHolder.GoogleTokenState.NONE);
                SocialSettings.SocialNetwork google = MyProfile.getSocialSettings()
                        .getNetwork(SocialSettings.SocialNetwork.SocialNetworkType.GOOGLE_PLUS.getValue());
                if (google != null) {
                    showBrowser(UrlBuilder.getParametrizedUrl(google.loginUrl, params, true), google.id);
                }
                break;
            case BAD:
                external.setGoogleTokenState(ExternalInitiatedLoginStateHolder.GoogleTokenState.NONE);
                loginFailed(getString(R.string.authentication_error));
                break;
            case GET_CANCELED:
                external.setGoogleTokenState(ExternalInitiatedLoginStateHolder.GoogleTokenState.NONE);
                // A cancel clears the flags without calling the fragment's failure action, so no
                // error is shown.
                mLoginInProcess = false;
                mPendingLogin = null;
                break;
        }
    }

    @Override
    protected void onPauseImpl() {
        // Paired with the registration in onResumeImpl, so events are handled only while the
        // screen is in front.
        EventBus.getDefault().unregister(this);
        super.onPauseImpl();
    }

    private IConnectionChangesHandler getConnectionHandler() {
        return VCEngine.getManagers().getAppLogic().getConnectionChangesHandler();
    }

    /**
     * Called by the login fragment. Connects first when the server differs from the stored one or
     * is down.
     */
    public void signIn(String login, String password) {
        // Only truly empty strings fail here, so a value made only of spaces goes on to the
        // server.
        if (login.isEmpty() || password.isEmpty()) {
            loginFailed(getString(R.string.msg_empty_username_or_password));
            return;
        }
        mPendingLogin = new String[]{login, password};
        mLoginInProcess = true;
        mProgress.setVisibility(View.VISIBLE);
        // trim makes a field holding " host " equal to a stored "host".
        String server = etServer.getText().toString().trim();
        // Three outcomes: a different server, or DISCONNECTED, means store and reconnect, with the
        // login waiting for SERVER_UPDATE; the same server, connected, logs in now; the same
        // server while still connecting leaves the login waiting with the progress shown.
        if (!server.equals(pm.getServerIp()) || getConnectionHandler().getServerState() == ServerState.DISCONNECTED) {
            connectToServer(server);
        } else if (getConnectionHandler().isConnected()) {
            loginPending();
        }
    }

    private void connectToServer(String server) {
        // Stored before reconnecting, so later calls to signIn treat this server as the stored
        // one.
        pm.putServerIp(server);
        getConnectionHandler().updateServerConnection();
    }

    private void loginPending() {
        // Cleared before the login call, so a second SERVER_UPDATE cannot send the same
        // credentials again.
        String[] credentials = mPendingLogin;
        mPendingLogin = null;
        LoginCallback.resetMyId();
        // A false return means the login was not started, so the flag and the progress are reset
        // here without a failure message.
        if (!new LoginManager().loginUser(credentials[0], credentials[1], LoginCallback.needEncryptPassword(credentials[1]))) {
            AppLogger.i(TAG, "Login was not started");
            mLoginInProcess = false;
            mProgress.setVisibility(View.GONE);
        }
    }

    private void loginFailed(CharSequence text) {
        mLoginInProcess = false;
        mPendingLogin = null;
        mProgress.setVisibility(View.GONE);
        // The fragment shows the failure text; the fields above are cleared first so a later event
        // cannot retry.
        mLoginFragment.loginFailedActions(text);
    }

    private void updateForm() {
        LogginFormsStates state = VCEngine.getManagers().getAppLogic().getLoginFormsStateHelper().getState();
        AppLogger.i(TAG, "Form state " + state);
        switch (state) {
            case LOGGED_IN:
                Intent intent = new Intent(this, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.ADDRESS_BOOK));
                // CLEAR_TOP with REORDER_TO_FRONT brings an existing address book forward instead
                // of stacking another one; finish then drops this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
                return;
            // Splash states return before the form setup, so the progress line below is never
            // reached; offline shows the network error text, the other splash states show the
            // updating text.
            case IDLE:
            case NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE:
            case NOT_LOGGED_IN_FAKE_SPLASH_ONLINE_NOT_CONNECTED:
                mSplash.setVisibility(View.VISIBLE);
                mForm.setVisibility(View.GONE);
                mSplashText.setText(state == LogginFormsStates.NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE
                        ? R.string.network_error : R.string.updating);
                return;
            // No return here, so the form setup below still runs and the form stays visible behind
            // the dialog.
            case NOT_LOGGED_IN_SELECT_SERVER:
                showSelectServerDialog();
                break;
        }
        mLoginFragment.setShowRegistrationAbility(PropertiesChecker.isSavedUrlRegister());
        mSplash.setVisibility(View.GONE);
        mForm.setVisibility(View.VISIBLE);
        // The progress shows during a login, or while the login form waits for the server
        // connection.
        mProgress.setVisibility(mLoginInProcess || state == LogginFormsStates.NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED
                ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(EventServerConnectionStateChanged event) {
        AppLogger.i(TAG, "Receive EventServerConnectionStateChanged " + event.getConnectEvent());
        switch (event.getConnectEvent()) {
            case CONNECTING_STARTED:
                // A new connection attempt removes the error shown for the previous one.
                Fragment error = getSupportFragmentManager().findFragmentByTag(ServerConnectionErrorFragment.class.getSimpleName());
                if (error != null) {
                    getSupportFragmentManager().beginTransaction().remove(error).commitAllowingStateLoss();
                }
                break;
            case SERVER_UPDATE:
                // An errorType above 0 is an error; any other value is a good answer, which sends
                // the pending login.
                if (event.errorType > 0) {
                    // A server that refuses this client's version sends the user to Update.
                    if (ActivitySwitcher.showUrgentActivity(this, null)) {
                        // Returns without updateForm once the urgent screen has been opened.
                        return;
                    }
                    ServerConnectionErrorFragment.runServerErrorFragment(getSupportFragmentManager(), R.id.login_error_container, event.errorType);
                    if (mLoginInProcess) {
                        loginFailed(getString(R.string.server_unavailable));
                    }
                } else if (mPendingLogin != null) {
                    loginPending();
                }
                break;
            case SERVER_UNAVAILABLE:
                if (mLoginInProcess) {
                    loginFailed(getString(R.string.server_unavailable));
                }
                break;
        }
        updateForm();
    }

    /**
     * Failed results reach the form here; LOGIN_OK moves on through the form state.
     */
    public void onEventMainThread(EventLogin event) {
        LoginCallback.LoginResult result = LoginCallback.LoginResult.getType(event.getLoginResult());
        AppLogger.i(TAG, "Receive EventLogin " + result);
        // Results of logins not started from this screen are ignored, and updateForm is not run
        // for them.
        if (!mLoginInProcess) {
            return;
        }
        switch (result) {
            case USER_LOGGEDIN_OK:
            case USER_ALREADY_LOGGEDIN:
                // Success only clears the flag; the following updateForm opens the address book if
                // the form state has become LOGGED_IN.
                mLoginInProcess = false;
                break;
            case USER_DISABLED:
            case SILENT_REJECT_LOGIN:
            case ACCOUNT_IS_LOCKED:
            case EMAIL_IN_BLACKLIST:
            case INVALID_CLIENT_TYPE:
                loginFailed(getString(R.string.access_denied));
                break;
            case LICENSE_USER_LIMIT:
                loginFailed(getString(R.string.participants_limit_reached));
                break;
            default:
                loginFailed(getString(R.string.authentication_error));
                break;
        }
        updateForm();
    }

    public void onEventMainThread(EventLoginStarted event) {
        mProgress.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(EventUpdateFormOrder event) {
        ActivitySwitcher.showUrgentActivity(this, null);
    }

    public void onEventMainThread(EventCheckInet event) {
        updateForm();
    }

    public void onEventMainThread(EventCheckLoginSequence event) {
        checkLoginSequence();
        updateForm();
    }

    /**
     * A tap on a network of the form opens its page; Google's network asks for a Google account
     * first (email and profile, as sign-out lets it go).
     */
    public void onEventMainThread(EventSocialLogin event) {
        // The constant comes first, so a null network type from the event goes to the browser
        // branch instead of throwing.
        if (SocialSettings.SocialNetwork.SocialNetworkType.GOOGLE_PLUS.getValue().equals(event.getNetworkType())) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();
            startActivityForResult(GoogleSignIn.getClient(this, gso).getSignInIntent(), GOOGLE_SIGN_IN_REQUEST);
        } else {
            showBrowser(event.getLoginUrl(), event.getNetworkType());
        }
    }

    /**
     * The Google account chosen is recorded and its profile goes to the login sequence
     * (checkLoginSequence); without one, the form stays as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != GOOGLE_SIGN_IN_REQUEST) {
            return;
        }
        Task<GoogleSignInAccount> signIn = GoogleSignIn.getSignedInAccountFromIntent(data);
        // A failed or cancelled pick leaves mLoginInProcess and mPendingLogin untouched, so no
        // progress and no error appear.
        if (signIn.isSuccessful()) {
            GoogleSignInAccount account = signIn.getResult();
            VCEngine.appInfo().setGoogleLogin(true);
            pm.putLastGoogleAccount(account.getEmail());
            GoogleAccountsManager.getAccountInfo(account);
        } else {
            AppLogger.i(TAG, "Google sign-in ended without an account");
        }
    }

    private void showBrowser(String url, String socialNetworkType) {
        FetchAppDataBrowser browser = new FetchAppDataBrowser();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("socialNetworkType", socialNetworkType);
        browser.setArguments(args);
        // The page's outcome comes back through onAuthDataCatched, onDataCatched or onCancel.
        browser.setCatchListener(this);
        browser.show(getSupportFragmentManager(), FetchAppDataBrowser.TAG);
    }

    /**
     * The page's login and password sign in as the form does; a page that answers with no data or
     * closes ends the attempt and leaves the form as it was.
     */
    @Override
    public void onAuthDataCatched(WebAuthData data, String socialNetworkType) {
        if (data == null) {
            AppLogger.i(TAG, "No sign-in from the page of " + socialNetworkType);
            return;
        }
        signIn(data.login, data.password);
    }

    @Override
    public void onDataCatched(WebAuthData data) {
        // The network type is only used in the log line, so null is passed.
        onAuthDataCatched(data, null);
    }

    @Override
    public void onCancel() {
        AppLogger.i(TAG, "Social sign-in cancelled");
    }

    private void showSelectServerDialog() {
        // Skipped when the dialog is already showing, since updateForm may ask for it many times
        // in the select-server state, or once state is saved, where show would throw.
        if (getSupportFragmentManager().findFragmentByTag(TAG_SELECT_SERVER) != null || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        SelectServerDialog dialog = new SelectServerDialog();
        Bundle args = new Bundle();
        args.putInt(MenuDialogConfiguration.DIALOG_ID_EXTRA, SELECT_SERVER_DIALOG_ID);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), TAG_SELECT_SERVER);
    }

    /**
     * The online service first, then the servers used before. A choice is connected at once.
     */
    @Override
    public MenuDialogConfiguration onConfigureMenuDialog(int dialogId, Bundle args) {
        if (dialogId != SELECT_SERVER_DIALOG_ID) {
            return null;
        }
        // Captured by the listener, so item ids index the same list the menu was built from.
        final ArrayList<String> servers = pm.getServersArray();
        MenuDialogConfiguration configuration = new MenuDialogConfiguration()
                .setTitle(getString(R.string.current_server_str))
                .addMenuItem(ONLINE_SERVICE_ITEM_ID, getString(R.string.tc_service));
        for (int i = 0; i < servers.size(); i++) {
            configuration.addMenuItem(i, servers.get(i));
        }
        configuration.setMenuListener(new SimpleMenuDialogListener() {
            @Override
            public void onMenuItemClick(int itemId) {
                // The online service is stored as an empty server string; item 0 picks
                // servers.get(0), and so on.
                String server = itemId == ONLINE_SERVICE_ITEM_ID ? "" : servers.get(itemId);
                // Clears the server-selection flag before updateForm reads the form state again.
                VCEngine.getManagers().getAppLogic().getLoginFormsStateHelper().setSelectServer(false);
                etServer.setText(server);
                // Choosing the current server only changes the field, with no reconnect.
                if (!server.equals(pm.getServerIp())) {
                    connectToServer(server);
                }
                updateForm();
            }
        });
        return configuration;
    }
}
