/*
 * Gives Android the binder of an authenticator for the app's account type. The service makes one
 * Authenticator in onCreate and returns its binder on every bind. Only adding an account is
 * handled: it answers with an intent for AuthenticatorActivity, which Android then starts. Every
 * other operation throws UnsupportedOperationException, so editing properties, confirming or
 * updating credentials, tokens and feature checks are not offered.
 */
package com.vc.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.vc.gui.activities.AuthenticatorActivity;

/**
 * The authenticator of the app's account type, which Android binds to add an account of that type:
 * adding one leads to AuthenticatorActivity. The account has no credentials or tokens.
 */
public class AuthenticatorService extends Service {
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        // Made here rather than in onBind, so every bind gets the same authenticator; onBind
        // relies on onCreate having run first, which Android ensures for a service.
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }

    private static class Authenticator extends AbstractAccountAuthenticator {
        private final Context mContext;

        Authenticator(Context context) {
            super(context);
            mContext = context;
        }

        /**
         * The account type, token type, required features and options are not read; every add
         * request gets the same intent.
         */
        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            Intent intent = new Intent(mContext, AuthenticatorActivity.class);
            // The response travels with the intent so the activity can answer the AccountManager
            // caller with the new account or a cancellation.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            Bundle result = new Bundle();
            // Returning KEY_INTENT instead of account data tells AccountManager to show that
            // activity to the user.
            result.putParcelable(AccountManager.KEY_INTENT, intent);
            return result;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
