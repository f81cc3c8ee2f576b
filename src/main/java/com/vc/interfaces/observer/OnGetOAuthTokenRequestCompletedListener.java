package com.vc.interfaces.observer;

import com.vc.utils.network.UrlPair;

import java.util.List;

/**
 * A success delivers the account name and the parameters to log in with; a failure gives null
 * parameters.
 */
public interface OnGetOAuthTokenRequestCompletedListener {
    void onRequestCompleted(boolean success, String name, List<UrlPair> params);

    void onRequestCanceled();
}
