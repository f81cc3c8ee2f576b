/*
 * Static holder of the signed-in user's identity and of objects shared for the session: contact
 * storage, search handler, social settings, conference peer storage, send-contacts helper and a
 * set of added peer ids. getMyId reads the login from the native engine and caches both the full
 * id and an instance-stripped form, which getNormalizeMyId and the other id getters build on. An
 * autologin state starts UNKNOWN, is set through setAutologinAvailable, and picks how isAuthorized
 * decides. onLogout marks autologin unavailable, empties contacts and clears the cached ids.
 */
package com.vc.data.contacts;

import com.vc.data.SocialSettings;
import com.vc.data.enums.AppLoginState;
import com.vc.data.enums.AutoLoginType;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.fragments.AddressBookFragment;
import com.vc.jnilib.FSM;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.VariantData;
import com.vc.model.SearchHandler;
import com.vc.model.SendContactsHelper;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class MyProfile {

	private static final String					TAG					= MyProfile.class.getSimpleName();
	private static final boolean				PRINT_LOG			= true;
	/**
	 * Built during class initialization, so the first use of MyProfile calls
	 * VCEngine.appInfo().getAppCtx().
	 */
	private static final PreferencesManager		pm					= new PreferencesManager(VCEngine.appInfo().getAppCtx());
	private static final PeerStorage			sContacts			= new PeerStorage();
	private static final SearchHandler			sSearchHandler		= new SearchHandler();
	private static final SocialSettings			sSocialSettings		= new SocialSettings();
	/**
	 * Stays UNKNOWN until setAutologinAvailable runs; while UNKNOWN, isAuthorized returns false.
	 */
	private static final AtomicReference<ProfileAutologinState>
												sAutologin			= new AtomicReference<>(ProfileAutologinState.UNKNOWN);
	private static final ConferencePeerStorage	sConferencePeerStorage
																	= new ConferencePeerStorage();
	private static final SendContactsHelper		sSendContactsHelper	= new SendContactsHelper();
	/**
	 * Holds peer ids passed to contactAdded until contactRemoved; adding the same id twice keeps
	 * one entry.
	 */
	private static final Set<String>			mAddedContacts		= new HashSet<>();

	public
	static
	String getMyId()
	{ final JniMethodConvention jni = getJniManager();
		// When the engine is not running the id is the empty string, so a cached login is replaced
		// by "" and simpleId is recomputed from it.
		final String id = jni.isRunning() ? FSM.GetLogin() : "";
		// A null login keeps the previous cache, and an unchanged id skips the RemoveInstance
		// call.
		if (id != null && !id.equals(myId)) {
			myId = id;
			simpleId = jni.RemoveInstance(myId);
		}
		return myId;
	}

	public
	static
	String getMyStatusDesc()
	{
		// Looks up the "status_description" extended status for the normalized id and falls back
		// to the app_name string resource when it is missing or has no string.
		final VariantData statusDesc = VCEngine.getManagers().getAppLogic().getJniManager()
										.GetExtStatus(getNormalizeMyId(), "status_description");
		return statusDesc != null && statusDesc.asString() != null ? statusDesc.asString() :
			VCEngine.appInfo().getAppCtx().getString(R.string.app_name);
	}

	public
	static
	String getNormalizeMyId()
	{
		// getMyId is called only to refresh simpleId as a side effect; the result can still be
		// empty if no login is available.
		if(simpleId == null || simpleId.isEmpty()) {
			getMyId();
		}
		return simpleId;
	}

	public
	static
	String getMyIdNoDomen()
	{
		AppLogger.i(TAG, "idWithoutDomain " + getJniManager().GetShortPeerId( getMyId() ));
		return getJniManager().GetShortPeerId( getMyId() );
	}

	private
	static
	JniMethodConvention getJniManager()
	{
		return VCEngine.getManagers().getAppLogic().getJniManager();
	}

	public
	static
	String getDisplayName()
	{
		String login = getMyId();
		String displayName = getJniManager().GetDisplayName(login);
		if (PRINT_LOG)
			AppLogger.i(TAG, "id: " + login + " displayName: " + displayName);
		return displayName;
	}

	public
	static
	PeerStorage getContacts()
	{
		return sContacts;
	}

	public
	static
	void onLogout()
	{
		// Leaves the state NOT_AVAILABLE rather than UNKNOWN, so isAuthorized afterwards depends
		// on the connection handler's login state.
		setAutologinAvailable(false);
		getContacts().setPersonalContextLoaded(false);
		getContacts().clear();
		// These calls read the id before myId and simpleId are reset at the end of this method.
		new PeerStatusHelper().clearDeviceTypeStatus(getMyId());
		new PeerStatusHelper().clearInCloudStatus(getMyId());
		AddressBookFragment.setSavedScrollIndex(0);
		myId = "";
		simpleId = "";
	}

	public
	static
	SearchHandler getSearchHandler()
	{
		return sSearchHandler;
	}

	public
	static
	boolean isMyIdValid()
	{
		String myId = getMyId();
		// Requires an '@' that is neither first nor last: "a@b" passes (length 3, index 1), "@b"
		// and "ab@" fail.
		return myId != null && myId.length() > 2 && myId.indexOf("@") > 0 && myId.indexOf( "@" ) < myId.length() - 1;
	}

	public static boolean isAuthorized() {
		final ProfileAutologinState auto = sAutologin.get();
		final String lastLogin = pm.getLogin();
		// AVAILABLE trusts the stored login plus the id's shape, NOT_AVAILABLE asks the connection
		// handler, and UNKNOWN returns false.
		switch(auto) {
		case AVAILABLE:
			if (PRINT_LOG)
				AppLogger.d(TAG, "isAuthorized auto = " +
						auto +
						" getMyId = " +
						getMyId());
			return lastLogin.length() > 0 && isMyIdValid();
		case NOT_AVAILABLE:
			final boolean isLoggedIn = VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().getLoginState() == AppLoginState.LOGGED_IN;
			if (PRINT_LOG)
				AppLogger.d(TAG, "isAuthorized auto = " +
						auto +
						" isLoggedIn=" +
						isLoggedIn);
			return isLoggedIn;
		default:
			if(PRINT_LOG)
				AppLogger.d(TAG, "default ");
			return false;
		}
	}

	public static void handleAutologinResult(LoginCallback.LoginResult loginResult) {
		// Only these five rejection results act; every other result leaves the stored login
		// untouched.
		switch(loginResult) {
			case ACCESS_DENIED:
			case LICENSE_USER_LIMIT:
			case NO_USER_LOGGEDIN:
			case SILENT_REJECT_LOGIN:
			case USER_DISABLED:
				// The stored login is cleared only when autologin was marked available.
				if(sAutologin.get() == ProfileAutologinState.AVAILABLE) {
					pm.clearLogin();
				}
				break;
		}
	}

	public static boolean isAutologinAvailable() {
		JniMethodConvention jni = getJniManager();
		// Reads the engine directly and ignores sAutologin, which isAutoLoginAvailableFromState
		// reports instead.
		return jni.isRunning() && jni.GetAutoLoginType() == AutoLoginType.COOKIE;
	}

	public static boolean isAutoLoginAvailableFromState() {
		return sAutologin.get() == ProfileAutologinState.AVAILABLE;
	}

	public static void setAutologinAvailable(boolean isAvailable) {
		if(PRINT_LOG)
			AppLogger.d(TAG, "setAutologinAvailable " + isAvailable);
		sAutologin.set(isAvailable ? ProfileAutologinState.AVAILABLE : ProfileAutologinState.NOT_AVAILABLE);
	}

	public static SocialSettings getSocialSettings() {
		// On a server mismatch a new SocialSettings is returned on each call and is not kept.
		String server = pm.getLastPerformConnectionServer();
		// cached settings are reused only when they belong to the last connected server
		return sSocialSettings.getServer().equals(server) ? sSocialSettings : new SocialSettings();
	}

	public static void loadSocialSettings() {
		// Loads for the current server IP, while getSocialSettings compares against the last
		// connection server.
		sSocialSettings.loadIfNeed(pm.getServerIp());
	}

	public static ConferencePeerStorage getConferenceInterlocutors() {
		return sConferencePeerStorage;
	}

	public static SendContactsHelper getSendContactsHelper() {
		return sSendContactsHelper;
	}

	public static void contactAdded(String peerId){
		mAddedContacts.add(peerId);
	}
	public static void contactRemoved(String peerId){
		mAddedContacts.remove(peerId);
	}
	public static boolean isContactAdded(String peerId){
		return mAddedContacts.contains(peerId);
	}

	private enum ProfileAutologinState{
		UNKNOWN,
		AVAILABLE,
		NOT_AVAILABLE
	}

	private static String myId = "";
	private static String simpleId = "";
}
