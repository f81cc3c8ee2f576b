package com.vc.interfaces;

/**
 * A receiver that registers and unregisters itself with the app context.
 */
public interface SimpleBroadcastReceiver {
    void register();

    void unregister();
}
