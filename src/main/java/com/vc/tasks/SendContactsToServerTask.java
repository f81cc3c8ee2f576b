/*
 * Reads the device contacts, turns them into a pair of alias arrays keyed to the user's default
 * country, and sends them through the profile's send-contacts helper. The helper's boolean result
 * reaches the constructor's listener in onPostExecute. Progress values published by the task go to
 * the listener set with setProgressListener.
 */
package com.vc.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.common.Contact;
import com.vc.interfaces.observer.OnBooleanReceivedListener;
import com.vc.interfaces.observer.OnIntReceivedListener;
import com.vc.model.VCEngine;
import com.vc.utils.contacts.DefaultCountry;
import com.vc.utils.contacts.InternalAliasesHelper;
import com.vc.utils.contacts.PhoneInfoHelper;
import com.vc.utils.log.AppLogger;

import java.util.ArrayList;

public class SendContactsToServerTask extends AsyncTask<Void, Integer, Boolean> {

    private OnBooleanReceivedListener mListener;
    private OnIntReceivedListener mProgressListener;

    public SendContactsToServerTask(OnBooleanReceivedListener listener) {
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Starts as an empty list, so if reading contacts throws, aliases are still built and sent
        // from no contacts.
        ArrayList<Contact> contacts = new ArrayList<>();
        try {
            contacts = PhoneInfoHelper.getInstance().getContacts(VCEngine.appInfo().getAppCtx());
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
        }
        String userCountry = DefaultCountry.getUserCountry();
        Pair<String[], String[]> aliases = InternalAliasesHelper.createAliases(contacts, userCountry, true);
        // The contact list is not used again once the aliases exist.
        contacts.clear();
        // This boolean is what onPostExecute passes to mListener.
        return MyProfile.getSendContactsHelper().sendAliases(aliases);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mProgressListener != null)
            mProgressListener.onReceived(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (mListener != null)
            mListener.onReceived(aBoolean);
    }

    public void setProgressListener(OnIntReceivedListener listener) {
        mProgressListener = listener;
    }
}
