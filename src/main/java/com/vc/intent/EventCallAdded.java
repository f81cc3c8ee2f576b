package com.vc.intent;

import com.vc.jnilib.data.CallInfoJni;

/**
 * A call was added to the call history.
 */
public class EventCallAdded {
    private final CallInfoJni mCallInfo;

    public EventCallAdded(CallInfoJni callInfo) {
        mCallInfo = callInfo;
    }

    public CallInfoJni getCallInfo() {
        return mCallInfo;
    }
}
