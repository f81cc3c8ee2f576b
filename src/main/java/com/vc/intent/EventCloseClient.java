package com.vc.intent;

/**
 * Event when need close client
 */

public class EventCloseClient {
    /**
     * This event carries no data. Receiving this type is the whole signal.
     */
    public EventCloseClient() {
    }
}
