package com.vc.jnilib.convention;

/**
 * Interface for transport callbacks invoked from native code.
 */
public interface ITransportCallback {

	/**
	 * This is an implicitly static final constant. The methods below are called from native code
	 * by name and signature.
	 */
	String REG_TAG = "com.trueconf.videochat.VSJActivityTransportHelper";

	/*
	 *	Events in chain
	 */
	void OnServerUpdate(boolean service, String host, int port, int result, boolean autologin, boolean keepalive, String domain, String conf_domain);
	void OnLoginTimeout();
	void OnServerUnavailable(String serverId, boolean isAllowedReconnect);
	void OnHttpProxyError(int error, String description);
	/**
	 * This is the only callback here that returns a value to the native caller, so it must always
	 * return a boolean.
	 */
	boolean ReqHttpProxyAuth(String realm, String proxyHost, int  proxyPort);

	// SRV Discovery callback
	void OnSrvDiscoveryDone(int requestID, String[] hosts, int[] ports);
}
