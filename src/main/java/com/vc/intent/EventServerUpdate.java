/*
 * Carries the result of a server update: host, port, organization, an int server type, an int
 * result code, and autologin and keep-alive flags. All seven values are set once by the
 * constructor and read back through getters.
 */
package com.vc.intent;

public class EventServerUpdate {
    private String mHost;
    private int mPort;
    private String mOrganization;
    private int mServerType;
    private int mResult;
    private boolean mAutologin;
    private boolean mKeepAlive;

    /**
     * Parameter order matches the field order, so the two int codes must not be swapped by
     * callers.
     */
    public EventServerUpdate(String host, int port, String organization, int serverType, int result, boolean autologin, boolean keepAlive) {
        mHost = host;
        mPort = port;
        mOrganization = organization;
        mServerType = serverType;
        mResult = result;
        mAutologin = autologin;
        mKeepAlive = keepAlive;
    }

    public String getHost() {
        return mHost;
    }

    public String getOrganization() {
        return mOrganization;
    }

    public int getPort() {
        return mPort;
    }

    public int getServerType() {
        return mServerType;
    }

    public int getResult() {
        return mResult;
    }

    public boolean isAutologin() {
        return mAutologin;
    }

    public boolean isKeepAlive() {
        return mKeepAlive;
    }
}
