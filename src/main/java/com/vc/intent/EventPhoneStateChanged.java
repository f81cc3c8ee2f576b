/*
 * Carries whether the phone is currently in a call.
 */
package com.vc.intent;

public class EventPhoneStateChanged {
    public boolean InCall = false;

    public EventPhoneStateChanged(boolean _inCall) {
        InCall = _inCall;
    }

}
