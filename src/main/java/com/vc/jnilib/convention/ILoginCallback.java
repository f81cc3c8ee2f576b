package com.vc.jnilib.convention;

/**
 * Interface for login callbacks invoked from native code.
 */
public interface ILoginCallback {
	/**
	 * This is an implicitly static final constant. Native code looks these methods up by name and
	 * signature.
	 */
	String REG_TAG = "com.trueconf.videochat.VSJActivityLoginHelper";

	/*
	 *	AUTHENTICATION INFO
	 */
	// LOGIN RESULT
	void OnLogin(String login, int result, String resultString, String key);
	void OnUserLoginProcessing(String displayName, String server);
	void OnUserLoggedOut(int cause, int details);
	void OnLogout();
	void OnRightsUpdated(int canRegisteredGuestConnect);
}
