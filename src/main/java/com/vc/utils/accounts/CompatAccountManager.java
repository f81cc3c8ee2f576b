/*
 * Wraps an AccountManager and forwards getAuthToken to it unchanged, so callers go through this
 * class instead of the platform one. getInstance builds a new wrapper on each call, and no
 * instance is cached or shared.
 */
package com.vc.utils.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.os.Handler;

/**
 * AccountManager calls in the form the running system has.
 */
public class CompatAccountManager {

    /**
     * The platform manager that every call is delegated to. It is fixed at construction.
     */
    private final AccountManager mManager;

    private CompatAccountManager(AccountManager manager) {
        mManager = manager;
    }

    public static CompatAccountManager getInstance(AccountManager manager) {
        return new CompatAccountManager(manager);
    }

    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        // Returns the platform's future as it is. The callback and handler pass through unchanged.
        return mManager.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
    }
}
