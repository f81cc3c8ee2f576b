/*
 * Result of fetching a Google token: either the token string or failure.
 */
package com.vc.interfaces.observer;

public interface OnGetGoogleTokenListener {
    public void onRecievedToken(String token);

    public void onFailed();
}
