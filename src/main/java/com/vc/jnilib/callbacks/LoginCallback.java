/*
 * Handles login-related callbacks from the native layer and turns them into app state changes,
 * stored preferences and EventBus events. OnLogin is the core path: it records the reported id,
 * updates autologin availability, moves push-token registration from a previous account to the
 * current one and replays a token removal deferred while offline. It then drives the connection
 * handler to logged-in or not-completed state and posts EventLogin. Token bookkeeping lives in
 * default SharedPreferences under MY_ID_TAG, TOKEN_KEY, TAG_NETWORK_UNAVAILABLE and
 * TAG_STORED_PEER_ID; clearTokenFromServer writes these keys and the next OnLogin reads them. The
 * static fields lastId and lastLoginCallTime are shared by all instances.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.vc.data.ChatCallsNotificationsHolder;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerStatusHelper;
import com.vc.data.preference.PreferencesManager;
import com.vc.intent.EventGCMTokenSentToServerComplete;
import com.vc.intent.EventLogin;
import com.vc.intent.EventLoginStarted;
import com.vc.intent.EventLogout;
import com.vc.intent.EventUserRightUpdated;
import com.vc.interfaces.INotificationsStorage;
import com.vc.jnilib.FSM;
import com.vc.jnilib.convention.ILoginCallback;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.NotifyHelper;
import com.vc.model.VCEngine;
import com.vc.utils.RegexHelper;
import com.vc.utils.db.UnsentChatMessagesManager;
import com.vc.utils.log.AppLogger;
import com.vc.utils.network.FacebookWrapperBase;

import de.greenrobot.event.EventBus;

public class LoginCallback extends ContextWrapper implements ILoginCallback {
    enum UserLoggedoutCause {
        USER_LOGGEDOUT_BY_REQUEST,
        USER_LOGGEDIN;

        private static UserLoggedoutCause[] cache = values();

        /**
         * Maps a raw cause by ordinal, so 1 gives USER_LOGGEDIN, and any index outside the cached
         * values, such as -1 or 5, falls back to USER_LOGGEDOUT_BY_REQUEST instead of throwing.
         */
        public static UserLoggedoutCause FromInt(int idx) {
            return (idx >= 0 && idx < cache.length)
                    ? cache[idx] : USER_LOGGEDOUT_BY_REQUEST;
        }
    }

    private static final String TAG = LoginCallback.class.getSimpleName();
    /**
     * Matches a '$', one or more digits, a colon and exactly 32 characters from the hex class; a
     * value such as "$1:" followed by 32 hex digits counts as already encrypted.
     */
    private static final String REGEXP_ENCRYPTED_PASSWORD = "^\\$\\d+:[0-9,a-f,A-F]{32}$";
    /**
     * Shared by all instances; OnLogin sets it to the reported id, with null stored as empty, and
     * resetMyId clears it on logout or server change.
     */
    private static String lastId = "";

    public static void resetMyId() {
        lastId = "";
    }

    public static boolean needEncryptPassword(String password) {
        // Returns true for any password not in the encrypted form above, including an empty one.
        return !RegexHelper.isMatches(password, REGEXP_ENCRYPTED_PASSWORD);
    }

    public final static String TAG_NETWORK_UNAVAILABLE = "network_unavailable";
    public final static String TAG_STORED_PEER_ID = "stored_peerId";
    public final static String TOKEN_KEY = "refreshed_token";
    public final static String MY_ID_TAG = "my_id";
    /**
     * Login back-off window in milliseconds used by isLoginTimeout and getLoginTimeoutSeconds.
     */
    public static final long LOGIN_DELAY = 40000;

    private static long lastLoginCallTime = 0;

    /**
     * True while fewer than LOGIN_DELAY ms have passed since lastLoginCallTime; while it holds 0
     * the elapsed time is the whole epoch, so this is false.
     */
    public static boolean isLoginTimeout() {
        return (System.currentTimeMillis() - lastLoginCallTime) < LOGIN_DELAY;
    }

    public static int getLoginTimeoutSeconds() {
        // Remaining window rounded to the nearest second: with the last call 10000 ms ago, (40000
        // - 10000 + 500) / 1000 gives 30; once the window has passed the result is zero or
        // negative.
        return (int) ((LOGIN_DELAY + lastLoginCallTime - System.currentTimeMillis() + 500) / 1000);
    }

    private final PreferencesManager pm;
    private final SharedPreferences sharedPreferences;

    public LoginCallback(final Context base) {
        super(base);
        pm = new PreferencesManager(base);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(VCEngine.appInfo().getAppCtx());
    }

    private JniMethodConvention getJni() {
        return VCEngine.getManagers().getAppLogic().getJniManager();
    }

    @Override
    public void OnLogin(String myid, int result, String cookie, String uid) {
        if (VCEngine.getConfig().isLogJniCallbacks) {
            AppLogger.d(TAG, "OnLogin myId=" + myid
                    + " result=" + result
                    + " cookie=" + (cookie != null && !cookie.isEmpty() ? "***" : cookie)
                    + " uid=" + uid
            );
        }

        // Stored before anything else because the logged-in check further down reads lastId rather
        // than myid.
        lastId = myid == null ? "" : myid;

        MyProfile.getSearchHandler().clear();

        // Autologin can only stay available, never become available here: it is kept only if it
        // already was and both cookie and uid are non-empty.
        if (MyProfile.isAutologinAvailable()) {
            MyProfile.setAutologinAvailable(cookie != null && !cookie.isEmpty() && uid != null && !uid.isEmpty());
        } else {
            MyProfile.setAutologinAvailable(false);
        }

        // A silent reject (4) leaves the back-off timestamp untouched; every other result clears
        // it, ending any login timeout.
        if (result != LoginResult.SILENT_REJECT_LOGIN.toInt()) {
            lastLoginCallTime = 0;
        }

        // Read before MY_ID_TAG is overwritten below, so it still holds the account that was
        // logged in before this login.
        final String savedId = sharedPreferences.getString(MY_ID_TAG, "");

        final String currentPeerId = getJni().RemoveInstance(myid);

        // Both 0 (logged in) and 1 (already logged in) count as success for push-token handling.
        if (result == LoginResult.USER_LOGGEDIN_OK.toInt() || result == LoginResult.USER_ALREADY_LOGGEDIN.toInt()) {
            //Remove token on server for old account.
            if (!savedId.isEmpty() && !savedId.equals(currentPeerId)) {
                // Must run before the put below, because clearTokenFromServer reads the old id
                // from MY_ID_TAG and removes that key.
                clearTokenFromServer();
            }

            //Store current user.
            sharedPreferences.edit().putString(MY_ID_TAG, currentPeerId).apply();

            //Add current token to current user.
            String mToken = sharedPreferences.getString(TOKEN_KEY, "");
            // The token comes from TOKEN_KEY itself, so sendTokenToServer will not rewrite it; an
            // empty stored token skips registration and its event.
            sendTokenToServer(currentPeerId, mToken);
        }

        // Replays a token removal that clearTokenFromServer deferred while offline; both the
        // stored token and peer id are required, and the keys are removed afterwards so it runs
        // once.
        if (result != LoginResult.USER_ALREADY_LOGGEDIN.toInt()) {
            final String mToken = sharedPreferences.getString(TAG_NETWORK_UNAVAILABLE, "");
            final String storedPeerId = sharedPreferences.getString(TAG_STORED_PEER_ID, "");
            if (!mToken.isEmpty() && !storedPeerId.isEmpty()) {
                AppLogger.i(TAG, "Handling offline logout, stored token: ***");
                new PeerStatusHelper().clearInCloudStatus(storedPeerId);
                getJni().SetRegId(storedPeerId, mToken, true);
                sharedPreferences.edit().remove(TAG_NETWORK_UNAVAILABLE).remove(TAG_STORED_PEER_ID)
                        .apply();
            }
        }

        // Treats login as complete only for a success result and an id with '@' neither first nor
        // last: "a@b" passes, "@b" and "ab@" fail and take the else branch even on result 0.
        if (lastId != null && lastId.length() > 2 &&
                lastId.indexOf("@") > 0 &&
                lastId.indexOf("@") < lastId.length() - 1 &&
                (result == LoginResult.USER_LOGGEDIN_OK.toInt() || result == LoginResult.USER_ALREADY_LOGGEDIN.toInt())
                ) /* login OK */ {
            VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().toLoggedInState();

            // Device properties are sent with the flag set when the app version or the server has
            // changed.
            getJni().SendDeviceLoginProperties(pm.isAppVersionChanged() || VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().isServerChange());

            FacebookWrapperBase.GetInstance().processFbAppRequests(3000);
            new PreferencesManager(VCEngine.appInfo().getAppCtx()).putLogin(lastId);
        } else {
            // Every non-complete outcome, including unknown codes mapped to UNKNOWN by getType, is
            // reported to autologin handling.
            MyProfile.handleAutologinResult(LoginResult.getType(result));
            VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().toLoginNotCompletedState();
        }

        getNotificationsStorage().updateAutologinFailedNotify();
        VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);

        // Posted after all state updates so subscribers see the final connection state; it carries
        // the raw myid, which may be null.
        EventBus.getDefault().post(new EventLogin(myid, result, cookie, uid));
    }

    private INotificationsStorage getNotificationsStorage() {
        return VCEngine.getManagers().getData().getNotificationsStorage();
    }

    /**
     * Registers the token for peerId (third SetRegId argument false), persists it if it differs
     * from TOKEN_KEY and posts completion even when SetRegId reports failure; an empty token does
     * nothing.
     */
    private void sendTokenToServer(final String peerId, final String token) {
        if (!token.isEmpty()) {
            AppLogger.i(TAG, "Sending new token");
            final boolean tokenSend = getJni().SetRegId(peerId, token, false);
            AppLogger.i(TAG, tokenSend ? "Token send successfully for " + peerId : "Failure sending token for " + peerId);

            if (!sharedPreferences.getString(TOKEN_KEY, "").equals(token)) {
                sharedPreferences.edit().putString(TOKEN_KEY, token).apply();
            }

            EventBus.getDefault().post(new EventGCMTokenSentToServerComplete());
        }
    }

    /**
     * Unregisters the push token of the account in MY_ID_TAG; without both a stored token and an
     * id nothing changes, and MY_ID_TAG is kept.
     */
    private void clearTokenFromServer() {
        final String storedToken = sharedPreferences.getString(TOKEN_KEY, "");
        final String myId = sharedPreferences.getString(MY_ID_TAG, "");

        if (!storedToken.isEmpty() && !myId.isEmpty()) {
            // Online only when the native side runs and the FSM state is at or beyond login in
            // declaration order; otherwise the removal cannot be sent now.
            if (getJni().isRunning() && FSM.GetState().ordinal() >= FSM.State.login.ordinal()) {
                AppLogger.i(TAG, "Deleting Push token for user " + myId + " from server");
                getJni().SetRegId(myId, storedToken, true);
            } else {
                AppLogger.i(TAG, "Logout in offline mode");
                // Stashes the token and peer id so the next non-duplicate OnLogin can send the
                // removal; note TAG_NETWORK_UNAVAILABLE holds the token itself.
                sharedPreferences.edit().putString(TAG_NETWORK_UNAVAILABLE, storedToken).apply();
                sharedPreferences.edit().putString(TAG_STORED_PEER_ID, myId).apply();
            }

            sharedPreferences.edit().remove(MY_ID_TAG).apply();
        }
    }

    @Override
    public void OnLogout() {
        MyProfile.onLogout();
        resetMyId();
        VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().toLoginNotCompletedState();
        new PreferencesManager(VCEngine.appInfo().getAppCtx()).clearLogin();
        getNotificationsStorage().stopAppStateNotify();
        NotifyHelper.getInstance().cancelAll();
        ChatCallsNotificationsHolder.getInstance().clear();
        getNotificationsStorage().clearPeerAddedNotify();
        VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
        VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().setServerChange(false);
        EventBus.getDefault().post(new EventLogout());
        // Cause 0 matches LogoutCause.USER_LOGGEDOUT_BY_REQUEST; the unsent-message database is
        // deleted after EventLogout is posted.
        new PreferencesManager(getApplicationContext()).putLogoutCause(0);
        new UnsentChatMessagesManager(getApplicationContext()).deleteDataBase();
    }

    @Override
    public void OnUserLoggedOut(int result, int cause) {
        UserLoggedoutCause.FromInt(cause);
        AppLogger.i(TAG, "LC OnUserLoggedOut result=" + result + " cause=" + cause);

    }

    @Override
    public void OnUserLoginProcessing(String serverId, String myId) {
        // Only switches the connection handler to in-process state and announces it; serverId and
        // myId are not used.
        VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().toLoginInProcessState();
        EventBus.getDefault().post(new EventLoginStarted());
    }

    @Override
    public void OnRightsUpdated(int rights) {
        EventBus.getDefault().post(new EventUserRightUpdated());
    }

    public enum LoginResult {
        UNKNOWN(-1),
        USER_LOGGEDIN_OK(0),
        USER_ALREADY_LOGGEDIN(1),
        NO_USER_LOGGEDIN(2),
        ACCESS_DENIED(3),
        SILENT_REJECT_LOGIN(4),
        LICENSE_USER_LIMIT(5),
        USER_DISABLED(6),
        RETRY_LOGIN(7),
        INVALID_CLIENT_TYPE(8),
        SESSION_WAIT(9),
        ACCOUNT_IS_LOCKED(10),
        EMAIL_IN_BLACKLIST(11),
    USER_PASSWORD_EXPIRED(0xfebd);

        private int value;

        LoginResult(int value) {
            this.value = value;
        }

        /**
         * Linear scan over the declared values; a raw value matching no constant, such as 12,
         * yields UNKNOWN.
         */
        public static LoginResult getType(int i) {
            for (LoginResult t : values()) {
                if (t.toInt() == i) {
                    return t;
                }
            }
            return LoginResult.UNKNOWN;
        }

        public int toInt() {
            return value;
        }
    }

    /**
     * Integer codes paired with logout results; unlike LoginResult there is no reverse lookup.
     */
    public enum LogoutResult {
        USER_LOGGEDOUT_OK(0),
        USER_ALREADY_LOGGEDOUT(1);

        LogoutResult(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        private int value;
    }

    public enum LogoutCause {
        USER_LOGGEDOUT_BY_REQUEST(0),
        USER_LOGGEDIN(1);

        LogoutCause(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        private int value;

    }
}
