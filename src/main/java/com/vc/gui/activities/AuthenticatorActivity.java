/*
 * Has no UI: all work runs in onCreate, which ends with finish.
 */
package com.vc.gui.activities;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.vc.model.VCEngine;

/**
 * Adds the application account explicitly, enables automatic contacts sync
 * for it and returns the account name and type to the caller.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity
{
	private AccountManager mAccountManager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent res = new Intent();
		res.putExtra(AccountManager.KEY_ACCOUNT_NAME, VCEngine.appInfo().getAccountName());
		res.putExtra(AccountManager.KEY_ACCOUNT_TYPE, VCEngine.appInfo().getAccountType());

		final Account account = new Account(VCEngine.appInfo().getAccountName(), VCEngine.appInfo().getAccountType());
		mAccountManager = AccountManager.get(this);
		// No password or user data is stored; for an account that already exists this returns
		// false and the steps below still run.
		mAccountManager.addAccountExplicitly(account, null, null);
		ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);

		// The same name and type go to the authenticator response and to the activity result.
		this.setAccountAuthenticatorResult(res.getExtras());
		this.setResult(RESULT_OK, res);
		this.finish();
	}
}
