/*
 * Tracks the upload of contact aliases to the server and works out which of the sent e-mail
 * aliases the server returned. sendAliases saves the "#mailto:" aliases. If the array is not empty
 * it passes both arrays to AddToExternalContactList and marks SENDING with a start time; if it is
 * empty it clears the received aliases and marks TASK_FINISHED_NO_CONTACTS. setReceivedAliases
 * stores the server's reply and marks TASK_FINISHED, and getExcludeEmails intersects the reply
 * with the sent set. All shared state sits in atomic holders.
 */
package com.vc.model;

import android.text.TextUtils;
import android.util.Pair;

import com.vc.data.enums.SendAliasToServerState;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class SendContactsHelper {
    private static final String TAG = SendContactsHelper.class.getSimpleName();

    private final boolean PRINT_LOG = false;

    private final AtomicReference<HashSet<String>> mSendedEmailAliases = new AtomicReference<>(null);
    private final AtomicReference<HashSet<String>> mReceivedAliases = new AtomicReference<>(null);

    private final AtomicReference<SendAliasToServerState> mSendContactAliasesState = new AtomicReference<>(SendAliasToServerState.IDLE);
    private final AtomicLong mAliasSendStartTime = new AtomicLong();

    public void resetSendAliasToServerState() {
        mSendContactAliasesState.set(SendAliasToServerState.IDLE);
    }

    /**
     * Returns true only when at least one alias was passed to the server. saveEmailAliases runs
     * first, so the sent set always matches the latest call, even when that set is empty.
     */
    public boolean sendAliases(Pair<String[], String[]> aliases) {
        //Enable check operation after send to server
        saveEmailAliases(aliases);

        boolean isSuccess;
        if (aliases.first.length > 0) {
            mSendContactAliasesState.set(SendAliasToServerState.SENDING);
            mAliasSendStartTime.set(System.currentTimeMillis());
            VCEngine.getManagers().getAppLogic().getJniManager().AddToExternalContactList(aliases.first, aliases.second);
            isSuccess = true;
        }
        else {
            mReceivedAliases.set(null);
            mSendContactAliasesState.set(SendAliasToServerState.TASK_FINISHED_NO_CONTACTS);
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Replaces the previous set as a whole rather than merging into it.
     */
    private void saveEmailAliases(Pair<String[], String[]> aliases) {
        HashSet<String> emailAliases = new HashSet<>();
        for (String alias : aliases.first){
            if (alias.startsWith("#mailto:")) {
                emailAliases.add(alias);
            }
        }
        mSendedEmailAliases.set(emailAliases);
    }

    public void setReceivedAliases(HashSet<String> aliases) {
        mReceivedAliases.set(aliases);
        mSendContactAliasesState.set(SendAliasToServerState.TASK_FINISHED);
    }

    /**
     * Returns an empty set until both the sent set and the reply are present. Example: sent
     * {"#mailto:a@b"} and received {"#mailto:a@b", "+1"} give {"a@b"}.
     */
    public HashSet<String> getExcludeEmails() {
        HashSet<String> excludeEmailSet = new HashSet<>();
        HashSet<String> sendedEmails = mSendedEmailAliases.get();
        HashSet<String> receivedAliases = mReceivedAliases.get();

        if (sendedEmails != null && receivedAliases != null) {
            for (String receivedAlias : receivedAliases) {
                if (sendedEmails.contains(receivedAlias)) {
                    // somebody twin was added
                    String email = receivedAlias.replace("#mailto:", "");
                    // An alias that is exactly "#mailto:" becomes an empty string and is skipped.
                    if (!TextUtils.isEmpty(email)) {
                        excludeEmailSet.add(email);
                    }
                }
            }
        }
        return excludeEmailSet;
    }
}
