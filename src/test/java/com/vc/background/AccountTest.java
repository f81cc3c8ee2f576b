/*
 * Plays Android's add-account flow against the app's own authenticator. It finds the service whose
 * authenticator metadata names the app's account type, builds and binds it, and calls addAccount
 * with a response that collects result bundles. The first bundle carries the intent of the
 * add-account screen. Launching that screen must finish it with RESULT_OK and deliver a second
 * bundle with the account type. Last, the device must hold exactly one such account under the
 * app's account name, with contacts syncing automatically.
 */
package com.vc.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.vc.Harness;
import com.vc.model.VCEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Android's add-account flow: the authenticator the manifest names for the type, its addAccount, then the intent it returns. */
    @Test
    public void addingTheAppsAccountPutsItOnTheDeviceWithContactSyncOn() throws Exception {
        Harness.startProcess();
        String type = VCEngine.appInfo().getAccountType();
        PackageManager pm = Harness.app().getPackageManager();
        ServiceInfo authenticator = null;
        for (ResolveInfo r : pm.queryIntentServices(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)
                .setPackage(Harness.app().getPackageName()), PackageManager.GET_META_DATA)) {
            XmlResourceParser xml = r.serviceInfo.loadXmlMetaData(pm, AccountManager.AUTHENTICATOR_META_DATA_NAME);
            // Skips to the first start tag, the metadata's root element, whose android:accountType
            // attribute is compared; a service without metadata is passed over.
            while (xml != null && xml.next() != XmlPullParser.START_TAG) { }
            if (xml != null && type.equals(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"))) {
                // If several services matched, the last one found is kept.
                authenticator = r.serviceInfo;
            }
        }
        assertNotNull("an authenticator for " + type, authenticator);

        // The system binds it (holding ACCOUNT_MANAGER) and asks it to add an account.
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setClassName(authenticator.packageName, authenticator.name);
        @SuppressWarnings("unchecked")
        Service service = Robolectric.buildService((Class<Service>) Class.forName(authenticator.name), bind).create().get();
        List<Bundle> results = new ArrayList<>();
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) { results.add(value); }
            @Override public void onRequestContinued() { }
            // Any error from the authenticator fails the test at once.
            @Override public void onError(int code, String message) { throw new AssertionError(message); }
        };
        // The binder from onBind is wrapped as the authenticator interface; no token type or
        // features are asked for, and the options are empty.
        IAccountAuthenticator.Stub.asInterface(service.onBind(bind)).addAccount(response, type, null, null, new Bundle());
        Intent next = results.get(0).getParcelable(AccountManager.KEY_INTENT, Intent.class);

        // The add-account screen runs and answers with the app's account.
        Activity screen = Harness.launch(next);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The screen answers through the same response object, so its account arrives as the
        // second bundle.
        assertEquals(type, results.get(1).getString(AccountManager.KEY_ACCOUNT_TYPE));
        Account[] accounts = AccountManager.get(Harness.app()).getAccountsByType(type);
        assertEquals(1, accounts.length);
        assertEquals(VCEngine.appInfo().getAccountName(), accounts[0].name);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], ContactsContract.AUTHORITY));
    }
}
