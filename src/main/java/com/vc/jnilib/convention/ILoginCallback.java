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
	void OnLogin(String myid, int result, String cookie, String uid);
	void OnUserLoginProcessing(String serverId, String myId);
	void OnUserLoggedOut(int result, int cause);
	void OnLogout();
	void OnRightsUpdated(int rights);
}
