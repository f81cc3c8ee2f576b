/*
 * Carries the proxy host, the proxy port and an int error code for a proxy authentication prompt.
 */
package com.vc.intent;

/**
 * Event which is received when proxy authentication required.
 */

public class EventProxyAuthentication {
    final String host;
    final int port;
    /**
     * Despite its name, this is an int and not message text.
     */
    final int errorMessage;

    public EventProxyAuthentication(String host, int port, int errorMessage) {
        this.host = host;
        this.port = port;
        this.errorMessage = errorMessage;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getErrorMessage() {
        return errorMessage;
    }
}
