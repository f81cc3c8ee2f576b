/*
 * Asks for a view, identified by an int id, to be shown or hidden; both fields are final.
 */
package com.vc.intent;

public class EventViewChangeVisible {

    public static final int SELFIEW = 411;

    public final int viewId;
    public final boolean visible;

    public EventViewChangeVisible(int _viewId, boolean _visible) {
        viewId = _viewId;
        visible = _visible;
    }
}
