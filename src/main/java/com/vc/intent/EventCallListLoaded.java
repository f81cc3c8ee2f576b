package com.vc.intent;

import java.util.List;

/**
 * The user calls were loaded.
 */
public class EventCallListLoaded {
    public final List<CallInfo> calls;

    public EventCallListLoaded(List<CallInfo> calls) {
        this.calls = calls;
    }
}
