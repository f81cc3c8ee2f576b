/*
 * Wraps the Android AccountManager for accounts of type "com.google". It lists their names, finds
 * one by name, and fetches an OAuth token for one. A token request started with an activity lands
 * in getAuthTokenCallback. On success that callback drops the cached token and asks for a new one
 * without prompting, and the second result goes to getAuthTokenCallbackInvalidatedCallback.
 * Failures and cancellations are reported to one static listener that every instance shares.
 * getAccountInfo uses the same listener to pass a signed-in account's profile fields, as
 * name/value pairs, through the engine's handler.
 */
package com.vc.utils.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.vc.interfaces.observer.OnGetOAuthTokenRequestCompletedListener;
import com.vc.listeners.GoogleTokenListener;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.utils.network.UrlPair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleAccountsManager {
    private static final String TAG = GoogleAccountsManager.class.getSimpleName();

    private static final String SCOPE = "android";
    private static final String SCOPE_GOOGPE_PLUS = "android";
    private static final String COM_GOOGLE = "com.google";
    private static final String TOKEN_INFO_URL = "https://www.googleapis.com/oauth2/v1/tokeninfo";

    /**
     * Static, so each new instance overwrites it; it holds the application context rather than ctx
     * itself, so the static reference does not keep an activity alive.
     */
    private static Context context;
    private AccountManager mManager;
    private static final boolean PRINT_LOG = false;

    public GoogleAccountsManager(Context ctx) {
        context = ctx.getApplicationContext();
        mManager = AccountManager.get(context);
    }

    /**
     * Shared by all instances and by the static getAccountInfo, so every result from this class
     * reaches the same GoogleTokenListener.
     */
    private static final OnGetOAuthTokenRequestCompletedListener mTokenRequestListener = new GoogleTokenListener();

    public String[] getGoogleAccountNames() {
        Account[] accounts = mManager.getAccountsByType(COM_GOOGLE);
        // With no Google accounts on the device the result is an empty array, not null.
        String[] accountNames = new String[accounts.length];
        for (int i = 0; i < accountNames.length; i++) {
            accountNames[i] = accounts[i].name;
        }
        return accountNames;
    }

    /**
     * Returns the first account whose name matches exactly, or null when there is none; name may
     * be null, since the comparison is made on the account's own name.
     */
    public Account getGoogleAccountByName(String name) {
        Account foundAcc = null;
        for (Account account : mManager.getAccountsByType(COM_GOOGLE)) {
            if (account.name.equals(name)) {
                foundAcc = account;
                break;
            }
        }
        return foundAcc;
    }

    /**
     * The activity lets AccountManager show its own prompt if the user must grant access. The
     * result arrives later in getAuthTokenCallback, so only exceptions thrown while starting the
     * request are caught here, and they are just logged.
     */
    public void requestAccountOAuthToken(Activity mContext, Account account) {
        try {
            mManager.getAuthToken(account, SCOPE, null,
                    mContext, getAuthTokenCallback, null);
        } catch (Exception e) {
            AppLogger.i("Google", "GAM Exc in RequestToken " + e.getMessage());
            AppLogger.printStackTraceI(e);
        }

    }

    private AccountManagerCallback<Bundle> getAuthTokenCallback = new AccountManagerCallback<Bundle>()
    {
        public void run(AccountManagerFuture<Bundle> result)
        {
            Bundle bundle;
            String accountName;
            String token;
            try
            {
                bundle = result.getResult();
                accountName = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
                token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                // A bundle that lacks either the account name or the token counts as failure.
                boolean success = accountName != null && token != null;

                // On failure the listener gets the account name, which may be null. On success the
                // token is invalidated and a fresh one is requested by account name with
                // notifyAuthFailure false, so the second request shows no notification.
                if(!success) {
                    if(mTokenRequestListener != null) {
                        mTokenRequestListener.onRequestCompleted(false, accountName, null);
                    }
                }
                else
                {
                    // clear the locally cached token
                    mManager.invalidateAuthToken(COM_GOOGLE, token);

                    // request another one
                    CompatAccountManager.getInstance(mManager)
                            .getAuthToken(
                                    getGoogleAccountByName(accountName),
                                    SCOPE_GOOGPE_PLUS,
                                    null,
                                    false,
                                    getAuthTokenCallbackInvalidatedCallback,
                                    null);
                }
            }
            catch (Throwable e)
            {
                AppLogger.printStackTraceI(e);
                AppLogger.i("Google", "GAM Excep in getAuthToken " + e.getMessage());
                // Cancellation is recognised by comparing toString() with the class name, which
                // holds when the exception has no message; any other throwable is reported as a
                // failed request with no account name.
                String exceptionType = e.toString();
                if(mTokenRequestListener != null) {
                    if (exceptionType != null && exceptionType.equals("android.accounts.OperationCanceledException")) {
                        mTokenRequestListener.onRequestCanceled();
                    } else {
                        mTokenRequestListener.onRequestCompleted(false, null, null);
                    }
                }
            }
        }
    };

    private AccountManagerCallback<Bundle> getAuthTokenCallbackInvalidatedCallback = new AccountManagerCallback<Bundle>()
    {
        public void run(AccountManagerFuture<Bundle> result)
        {
            Bundle bundle;
            String accountName;
            String token;

            try
            {
                // getResult rethrows any error from the second token request. Such errors are
                // logged here and never reach the listener.
                bundle = result.getResult();
                accountName = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
                token = bundle.getString(AccountManager.KEY_AUTHTOKEN);

                return;
            }
            catch (Exception e)
            {
                AppLogger.printStackTraceI(e);
                AppLogger.i("Google", "AMC Exception " + e.getMessage());
                return;
            }
        };
    };

    /**
     * Needs no instance, but it sends its result to the shared static listener.
     */
    public static void getAccountInfo(final GoogleSignInAccount account) {

        List<UrlPair> pairList = new ArrayList<UrlPair>();
        String id = account.getId();
        // A missing id is sent as an empty string, but finalId below still carries the raw value.
        pairList.add(UrlPair.createUrlPair("id", (id != null)?id:""));
        final String email = account.getEmail();
        pairList.add(UrlPair.createUrlPair("email", email));

        if (account.getPhotoUrl() != null) {
            pairList.add(UrlPair.createUrlPair("avatar_uri", account.getPhotoUrl().toString()));
        }
        String firstName = account.getGivenName();
        // Given and family names are left out when null, empty, or the literal text "null".
        if(firstName != null && firstName.length() > 0 && !firstName.equals("null")) {
            pairList.add(UrlPair.createUrlPair("first_name", firstName));
        }
        String lastName = account.getFamilyName();
        if(lastName != null && lastName.length() > 0 && !lastName.equals("null")) {
            pairList.add(UrlPair.createUrlPair("last_name", lastName));
        }
        // The country comes from the device's default locale, for example "US", and can be empty
        // when the locale has no country.
        pairList.add(UrlPair.createUrlPair("country", Locale.getDefault().getCountry()));
        final String finalId = id;
        try {
            // The listener is called on the engine handler's thread. If posting throws, the
            // listener is instead called at once on this thread with failure and the email.
            VCEngine.getHandler().post(() -> mTokenRequestListener.onRequestCompleted(true, finalId, pairList));
        } catch (Exception e) {
            AppLogger.i("Google", "GAM BadTokenResult");
            mTokenRequestListener.onRequestCompleted(false, email, null);
        }

    }

}
