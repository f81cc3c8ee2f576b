/*
 * Contract for reading and changing the call history table, run as a manager with the IManagers
 * lifecycle. Reads return Cursors or counts filtered either by SQLite-style where clauses with
 * bound arguments or by the user, peer and row kind. Writes add calls one at a time or in a
 * repeated batch, mark all calls read, and clear history for everyone, for one user, or only the
 * missed calls from one peer.
 */
package com.vc.interfaces;

import android.database.Cursor;

import com.vc.data.enums.CallHistoryRow;
import com.vc.data.enums.CallTypes;

import java.util.ArrayList;

/**
 * The call history table. Returned cursors are closed by the caller.
 */
public interface ICallHistoryDatabaseManager extends IManagers {
    Cursor getCallsHistoryIds(String where, String[] whereArgs);

    int getCallsHistoryCount(String selection, String[] selectionArgs);

    int getCallsHistoryCount(String myUserId, String peerUserId, CallHistoryRow callsType);

    Cursor getCallsHistoryRow(String[] projection, String where, String[] whereArgs, int offset);

    Cursor getCallsHistoryRow(String[] projection, long callsHistoryId);

    ArrayList<String> getMissedPeers(String myUserId);

    void addCall(CallTypes callType, String myUserId, String peerUserId, String peerName,
            long callTime, boolean isVisible);

    void multipleAddCallTest(int addCount, CallTypes callType, String myUserId, String peerUserId,
            String peerName, long callTime, boolean isVisible);

    void markAllCallsAsReaded();

    void clearAllUsersCallHistory();

    void clearUserCallHistory(String userId);

    void clearMissedFromUser(String peerId);
}
