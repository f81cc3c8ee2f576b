/*
 * Stress helpers for the call history database, driving it from one or two threads at once. The
 * main loop runs for a fixed peer id and cycles through every CallTypes value. It interleaves
 * addCall writes with missed-peer and unread-count reads and a mark-all-read write. The
 * multi-thread entry runs that loop on a new thread and on the calling thread at the same time. A
 * separate entry bulk-inserts incoming calls through multipleAddCallTest, either inline or on a
 * new thread.
 */
package com.vc.test;

import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.CallHistoryRow;
import com.vc.data.enums.CallTypes;
import com.vc.interfaces.ICallHistoryDatabaseManager;
import com.vc.model.VCEngine;

import java.util.ArrayList;
import java.util.List;

public class CallDbTest {

    private static final String TAG = CallDbTest.class.getSimpleName();
    private static final boolean PRINT_LOG = false;

    public CallDbTest() {
    }

    /**
     * The background thread is started first, so both loops hit the database concurrently; this
     * method returns after the caller's own pass, while the background pass may still be running.
     */
    public static void mthCallDbTest(final int steps) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                hellCallDbTest("BG TH", steps, true);
            }
        }).start();
        hellCallDbTest("main th", steps, true);
    }

    /**
     * Single-threaded pass on the calling thread, with writes enabled.
     */
    public static void sthCallDbTest(final int steps) {
        hellCallDbTest(null, steps, true);
    }

    /**
     * With isNewThread true the method returns at once and the inserts continue in the background;
     * otherwise it blocks until every step has been added.
     */
    public static void sthCallDbTestAdd(final int steps, final String peerId, boolean isNewThread) {

        final String myId = MyProfile.getMyId();
        final ICallHistoryDatabaseManager callsDbManager = VCEngine.getManagers().getData().getCallDbManager();

        if(isNewThread) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callsDbManager.multipleAddCallTest(steps, CallTypes.DEFAULT_INCOMING_CALL, myId, peerId, peerId, System.currentTimeMillis(), false);
                }
            }).start();
        } else {
            callsDbManager.multipleAddCallTest(steps, CallTypes.DEFAULT_INCOMING_CALL, myId, peerId, peerId, System.currentTimeMillis(), false);
        }

    }

    private static void hellCallDbTest(String threadName, final int steps, boolean isWriteEnable) {

        final String title = (threadName == null) ? "" : (threadName + " ");

        final String myId = MyProfile.getMyId();
        final String peerId = "mtdba";
        final ICallHistoryDatabaseManager callsDbManager = VCEngine.getManagers().getData().getCallDbManager();

        List<CallTypes> defaultTypes = new ArrayList<>();
        defaultTypes.add(CallTypes.DEFAULT_ACCOMPLISHED_CALL);
        defaultTypes.add(CallTypes.DEFAULT_MISSED_CALL);
        defaultTypes.add(CallTypes.DEFAULT_INCOMING_CALL);
        defaultTypes.add(CallTypes.DEFAULT_OUTGOING_CALL);
        defaultTypes.add(CallTypes.FACEBOOK_INCOMING);

        for (int i = 0; i < steps; i++) {
            if(isWriteEnable) {
                // Step i uses enum index i % N, where N is the number of CallTypes values, so the
                // types repeat in order. For example, with five values step 7 uses index 2. The
                // last flag is true on odd steps.
                callsDbManager.addCall(CallTypes.values()[i % CallTypes.values().length],
                        myId, peerId, peerId, System.currentTimeMillis(), (i % 2 == 1));
            }

            // The reads run on every step even when writes are off, so isWriteEnable false makes
            // the loop read-only.
            callsDbManager.getMissedPeers(myId);

            if(isWriteEnable) {
                callsDbManager.markAllCallsAsReaded();
            }

            callsDbManager.getCallsHistoryCount(myId, peerId, CallHistoryRow.UNREAD);

            if(isWriteEnable) {
                // With writes on, each step adds two calls of the same type and flag, one before
                // and one after the reads.
                callsDbManager.addCall(CallTypes.values()[i % CallTypes.values().length],
                        myId, peerId, peerId, System.currentTimeMillis(), (i % 2 == 1));
            }
        }
    }
}
