package com.vc.jnilib.convention;

/**
 * Interface for command callbacks invoked from native code.
 */
public interface ICommandCallback {

	/**
	 * This is an implicitly static final constant. Native code looks up the callbacks below by
	 * name and signature, so keep them unchanged.
	 */
	String REG_TAG = "com.trueconf.videochat.VSJActivityCommandHelper";

	/*
	 *	CMDs received
	 */
	void OnCommandExpertMode (String fromId, boolean enabled);
	void OnCommandShowTarget(String fromId, int x, int y);
	void OnCommandRotate(String fromId, int angle);
	void OnCommandCameraFlash(String fromId, boolean enabled);

}
