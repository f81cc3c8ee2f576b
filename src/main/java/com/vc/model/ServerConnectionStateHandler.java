/*
 * Tracks the app's connection to the call server and its login progress, driven by events from the
 * default EventBus, and republishes each change as a sticky EventServerConnectionStateChanged
 * event. startManager registers the handler for bus events and stopManager or finalize unregisters
 * it. connectToServer resets the state to CONNECTING and NOT_COMPLETED, announces the start and
 * asks the JNI manager to connect. A later EventServerUpdate then sets CONNECTED or DISCONNECTED
 * from the handshake result, while EventLogin maps login result codes to connection events.
 * Connection and login state sit in atomic fields read by the getters, and most handlers end by
 * refreshing the app-state notification.
 */
package com.vc.model;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.AppLoginState;
import com.vc.data.enums.ConnectionEvents;
import com.vc.data.enums.FutureLoginType;
import com.vc.data.enums.ServerState;
import com.vc.data.enums.ServerType;
import com.vc.data.preference.PreferencesManager;
import com.vc.intent.EventLogin;
import com.vc.intent.EventServerConnectionStateChanged;
import com.vc.intent.EventServerPropertyUpdate;
import com.vc.intent.EventServerUnavailable;
import com.vc.intent.EventServerUpdate;
import com.vc.interfaces.IConnectionChangesHandler;
import com.vc.jnilib.FSM;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.jnilib.callbacks.TransportCallback;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ServerConnectionStateHandler extends ContextWrapper implements IConnectionChangesHandler {

	private static final String TAG = ServerConnectionStateHandler.class.getSimpleName();
	private final PreferencesManager pm;
	/**
	 * True only when the latest server update reported HANDSHAKE_ERROR_OLD_CLIENT; any other
	 * result clears it again.
	 */
	private final AtomicBoolean mOldClient = new AtomicBoolean(false);
	private final AtomicBoolean mKeepAlive = new AtomicBoolean(false);
	/**
	 * Starts as CONNECTING, so isConnecting is true before any connection attempt has been made.
	 */
	private final AtomicReference<ServerState> mServerState = new AtomicReference<>(ServerState.CONNECTING);
	private final AtomicReference<AppLoginState> mLoginState = new AtomicReference<>(AppLoginState.NOT_COMPLETED);
	private final AtomicBoolean mIsServerChange = new AtomicBoolean(false);
	private final ExternalInitiatedLoginStateHolder externalInitiatedLoginState = new ExternalInitiatedLoginStateHolder();
	/**
	 * Stays ONLINE_SERVICE until the first server update arrives; onLoggedIn checks it to decide
	 * whether post-login work runs.
	 */
	private final AtomicReference<ServerType> mServerType = new AtomicReference<>(ServerType.ONLINE_SERVICE);
	/**
	 * Set by a caller before a login and read by afterLoginSpam; onLogin resets it to NONE after
	 * every result.
	 */
	private final AtomicReference<FutureLoginType> mFutureLoginType = new AtomicReference<>(FutureLoginType.NONE);
	/**
	 * Sent as errorType for events that carry no server error code; a failed server update sends
	 * its raw result code instead.
	 */
	private static final int NO_ERROR = -1;

	public ServerConnectionStateHandler(Context base) {
		super(base);
		// Built from the engine's application context rather than from base, so VCEngine must
		// already have been created.
		this.pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
		AppLogger.i("SCSH", "Constructor");
	}

	@Override
	public boolean isOldClient() {
		return mOldClient.get();
	}

	@Override
	public void setFutureLoginType(FutureLoginType type) {
		mFutureLoginType.set(type);
	}

	@Override
	public boolean isServerChange() {
		return mIsServerChange.get();
	}

	@Override
	public void setServerChange(boolean isServerChange) {
		this.mIsServerChange.set(isServerChange);
	}

	@Override
	public boolean isConnected() {
		return mServerState.get() == ServerState.CONNECTED;
	}

	@Override
	public boolean isKeepAlive() {
		return mKeepAlive.get();
	}

	public boolean isDisconnected() {
		return mServerState.get() == ServerState.DISCONNECTED;
	}

	public boolean isConnecting() {
		return mServerState.get() == ServerState.CONNECTING;
	}

	@Override
	public boolean isLoggedInOnlineMode() {
		// Relies on the declaration order of FSM.State: normal and every state declared after it
		// count as logged in.
		return FSM.GetState().ordinal() >= FSM.State.normal.ordinal();
	}

	@Override
	public boolean isConnectedInOnlineMode() {
		// Same ordering rule starting at login, so this also holds in every logged-in state.
		return FSM.GetState().ordinal() >= FSM.State.login.ordinal();
	}

	@Override
	public ServerState getServerState() {
		return mServerState.get();
	}

	@Override
	public ServerType getServerType() {
		return mServerType.get();
	}


	@Override
	public AppLoginState getLoginState() {
		return mLoginState.get();
	}

	@Override
	public ExternalInitiatedLoginStateHolder getExternalInitiatedLoginState() {
		return externalInitiatedLoginState;
	}

	@Override
	public void updateServerConnection() {
		// connectToServer returns true on every path, so each call here marks a server change.
		boolean isServerChange = connectToServer(pm.getServerIp());
		this.mIsServerChange.set(isServerChange);
	}

	@Override
	public void toLoginNotCompletedState() {
		mLoginState.set(AppLoginState.NOT_COMPLETED);
	}

	@Override
	public void toLoggedInState() {
		mLoginState.set(AppLoginState.LOGGED_IN);
	}

	@Override
	public void toLoginInProcessState() {
		mLoginState.set(AppLoginState.IN_PROCESS);
	}

	/**
	 * Registering twice without stopManager in between throws IllegalStateException with a message
	 * taken from the resources.
	 */
	private void listenCallbacks() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		} else
			throw new IllegalStateException(getApplicationContext().getResources().getString(R.string.exception_eventbus));
	}

	private void notListenCallbacks() {
		EventBus.getDefault().unregister(this);
	}

	// Bus Events
	public void onEventMainThread(EventServerPropertyUpdate event) {
		AppLogger.v(TAG, "Receive EventServerPropertyUpdate");
		// EventBus delivers onEventMainThread handlers on the main thread, so every state change
		// below runs there.
		onPropertiesUpdated();
	}

	public void onEventMainThread(EventServerUnavailable event) {
		AppLogger.i(TAG, "Receive EventServerUnavailable");
		onServerUnavailable();
	}

	public void onEventMainThread(EventLogin event) {
		AppLogger.i(TAG, "Receive EventLogin");
		onLogin(event.getUserId(), event.getLoginResult(), event.getCookie(), event.getUid());
	}

	public void onEventMainThread(EventServerUpdate event) {
		AppLogger.d(TAG, "Receive EventServerUpdate");
		// The flags are set before onServerUpdate posts its event, so listeners that react to it
		// already see the new values.
		mOldClient.set(event.getResult() == TransportCallback.ServerUpdateResults.HANDSHAKE_ERROR_OLD_CLIENT.toInt());
		mKeepAlive.set(event.isKeepAlive());
		onServerUpdate(ServerType.getType(event.getServerType()), event.getResult(), event.isAutologin());
		// A nonzero result stops here; the status-flag work below runs only for a zero result.
		if (event.getResult() != 0)
			return;

		// For any server type other than the online service, and only on Android O or later with
		// status shown by default in preferences, the status flag is switched on and the
		// notification refreshed.
		if (event.getServerType() != ServerType.ONLINE_SERVICE.toInt()) {
			if (!OsVersionInfo.hasO())
				return;
			if (!pm.isNeedToShowAppStatusByDefault())
				return;
			pm.putShowAppStatusFlag(true);
			VCEngine.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
		}
	}

	private void notifyAboutChanges(ConnectionEvents event, int errorType) {
		// Posted sticky so a subscriber that registers later still receives the latest state
		// change.
		EventBus.getDefault().postSticky(new EventServerConnectionStateChanged(event, errorType));
	}

	private void onPropertiesUpdated() {
		PropertiesChecker.showPropertiesForDebugIfNeed();
		// Social settings load only while connected; otherwise onServerUpdate loads them itself
		// once it reaches CONNECTED.
		if (mServerState.get() == ServerState.CONNECTED)
			MyProfile.loadSocialSettings();
		notifyAboutChanges(ConnectionEvents.NEW_PROPERTIES, NO_ERROR);
	}

	public void onServerUpdate(ServerType serverType, int result, boolean autologin) {
		AppLogger.d(TAG, "SC OnServerUpdate result = " + result + " autologin = " + autologin + " type = " + serverType);

		pm.putBackupFlag(autologin);

		mServerType.set(serverType);
		// The result code is stored even on success, so it always reflects the latest handshake.
		pm.putLastServerConnectionError(result);
		// Only HANDSHAKE_OK counts as connected; every other code, old-client included, leads to
		// DISCONNECTED and is forwarded as errorType.
		boolean isConnected = result == TransportCallback.ServerUpdateResults.HANDSHAKE_OK.toInt();
		if (isConnected) {
			mServerState.set(ServerState.CONNECTED);
			MyProfile.loadSocialSettings();
			notifyAboutChanges(ConnectionEvents.SERVER_UPDATE, NO_ERROR);
		} else {
			mServerState.set(ServerState.DISCONNECTED);
			notifyAboutChanges(ConnectionEvents.SERVER_UPDATE, result);
		}
		// Adds the server used by the latest connectToServer to the saved server list, whatever
		// the handshake result.
		pm.addToServersArray(pm.getLastPerformConnectionServer());
		VCEngine.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
	}

	private void onServerUnavailable() {
		// Comparing the state before and after posts SERVER_UNAVAILABLE only on a transition: from
		// CONNECTED it is posted, while when already DISCONNECTED only the notification is
		// refreshed.
		ServerState beforeServerState = mServerState.get();
		mServerState.set(ServerState.DISCONNECTED);
		if (!beforeServerState.equals(mServerState.get())) {
			AppLogger.i("BusEvent", "SendBrodcast ServerUnavaliable");
			notifyAboutChanges(ConnectionEvents.SERVER_UNAVAILABLE, NO_ERROR);
		}
		VCEngine.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
	}

	public void onLogin(String myId, int result, String cookie, String uid) {
		AppLogger.d(TAG, "OnLogin myId = " + myId + " result = " + result);
		// SILENT_REJECT_LOGIN and USER_DISABLED both map to USER_DISABLED; ACCESS_DENIED and any
		// unlisted code both map to LOGIN_FAILED.
		if (result == LoginCallback.LoginResult.SILENT_REJECT_LOGIN.toInt()) {
			notifyAboutChanges(ConnectionEvents.USER_DISABLED, NO_ERROR);
		} else if (result == LoginCallback.LoginResult.USER_DISABLED.toInt()) {
			notifyAboutChanges(ConnectionEvents.USER_DISABLED, NO_ERROR);
		} else if (result == LoginCallback.LoginResult.ACCESS_DENIED.toInt()) {
			notifyAboutChanges(ConnectionEvents.LOGIN_FAILED, NO_ERROR);
		} else if (result == LoginCallback.LoginResult.LICENSE_USER_LIMIT.toInt()) {
			notifyAboutChanges(ConnectionEvents.LISENCE_USER_LIMIT, NO_ERROR);
		} else if (result == LoginCallback.LoginResult.INVALID_CLIENT_TYPE.toInt()) {
			notifyAboutChanges(ConnectionEvents.INVALID_CLIENT_TYPE, NO_ERROR);
		} else if (result == LoginCallback.LoginResult.USER_LOGGEDIN_OK.toInt() || result == LoginCallback.LoginResult.USER_ALREADY_LOGGEDIN.toInt()) {
			// A successful result with an empty or null id throws before LOGIN_OK is posted and
			// before the future login type is reset.
			if (TextUtils.isEmpty(myId))
				throw new IllegalArgumentException("MyId is empty or null");
			onLoggedIn(myId);
			notifyAboutChanges(ConnectionEvents.LOGIN_OK, NO_ERROR);
		} else if (result == LoginCallback.LoginResult.ACCOUNT_IS_LOCKED.toInt()) {
			notifyAboutChanges(ConnectionEvents.ACCOUNT_LOCKED_NOTIFY, NO_ERROR);
		} else if (result == LoginCallback.LoginResult.EMAIL_IN_BLACKLIST.toInt()) {
			notifyAboutChanges(ConnectionEvents.EMAIL_BLACKLIST, NO_ERROR);
		} else if (result == LoginCallback.LoginResult.SESSION_WAIT.toInt()) {
			notifyAboutChanges(ConnectionEvents.SESSION_WAIT, NO_ERROR);
		} else {
			notifyAboutChanges(ConnectionEvents.LOGIN_FAILED, NO_ERROR);
		}
		// Reset after every result, so a later login is not treated as the same kind of login.
		mFutureLoginType.set(FutureLoginType.NONE);
		VCEngine.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
	}

	private void onLoggedIn(String myId) {
		// Post-login work runs only on the online service; other server types skip it.
		if (getServerType() == ServerType.ONLINE_SERVICE)
			afterLoginSpam(myId);
	}

	@Override
	protected void finalize() throws Throwable {
		// The error log is written only in builds that are not Play Market releases; unregistering
		// from the bus follows in every case.
		if (!VCEngine.getConfig().isPlayMarketRelease)
			AppLogger.e(TAG, "finalize()");
		notListenCallbacks();
		super.finalize();
	}

	public boolean isLoggedInState() {
		return mLoginState.get() == AppLoginState.LOGGED_IN;
	}

	private void afterLoginSpam(String login) {
		FutureLoginType futureLoginType = mFutureLoginType.get();
		// Only a Facebook login records that the invite was shown for this login id.
		if (futureLoginType == FutureLoginType.FACEBOOK) {
			pm.putInviteShownForLogin(login);
		}
	}

	@Override
	public void resetConnectionStates() {
		// Leaves the same state as connectToServer but neither posts an event nor starts a
		// connection.
		mServerState.set(ServerState.CONNECTING);
		mLoginState.set(AppLoginState.NOT_COMPLETED);
	}

	public boolean connectToServer(String sipServerIp) {
		// State is reset and CONNECTING_STARTED posted before the JNI call, so listeners see the
		// connecting state before any server update arrives.
		mServerState.set(ServerState.CONNECTING);
		mLoginState.set(AppLoginState.NOT_COMPLETED);
		notifyAboutChanges(ConnectionEvents.CONNECTING_STARTED, NO_ERROR);
		// Stored even when null or empty; onServerUpdate later adds this value to the server list.
		pm.putLastPerformConnectionServer(sipServerIp);
		// A non-empty address is saved as the custom server and passed to ConnectSystem; a null or
		// empty one uses ConnectService instead.
		if (sipServerIp != null && sipServerIp.length() > 0) {
			pm.putCustomServer(sipServerIp);
			AppLogger.d("Connect to server", "server: " + sipServerIp);
			VCEngine.getManagers().getAppLogic().getJniManager().ConnectSystem(sipServerIp);
		} else {
			VCEngine.getManagers().getAppLogic().getJniManager().ConnectService();
		}
		VCEngine.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
		return true;
	}

	@Override
	public void configureManager() {
	}

	@Override
	public void startManager() {
		// The only place that registers for bus events, so calling it twice without stopManager
		// throws.
		listenCallbacks();
	}

	@Override
	public void stopManager() {
		notListenCallbacks();
	}
}
