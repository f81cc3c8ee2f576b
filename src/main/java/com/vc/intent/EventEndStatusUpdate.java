package com.vc.intent;

import java.util.HashMap;

/**
 * Peer statuses were updated; the result maps peer id to status.
 */
public class EventEndStatusUpdate {
    private final HashMap<String, Integer> mResult;

    public EventEndStatusUpdate(HashMap<String, Integer> result) {
        mResult = result;
    }

    public HashMap<String, Integer> getResult() {
        return mResult;
    }
}
