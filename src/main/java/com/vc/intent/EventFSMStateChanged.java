/*
 * Immutable event pairing the new and previous FSM.State of a transition.
 */
package com.vc.intent;

import com.vc.jnilib.FSM;

/**
 * The app state changed from oldState to newState.
 */
public class EventFSMStateChanged {
    private final FSM.State mNewState;
    private final FSM.State mOldState;

    /**
     * Argument order is new state, then old; swapping them reverses the reported transition.
     */
    public EventFSMStateChanged(FSM.State newState, FSM.State oldState) {
        mNewState = newState;
        mOldState = oldState;
    }

    public FSM.State getNewState() {
        return mNewState;
    }

    public FSM.State getOldState() {
        return mOldState;
    }
}
