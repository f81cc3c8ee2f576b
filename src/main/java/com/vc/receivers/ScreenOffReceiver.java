package com.vc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vc.model.VCEngine;

/**
 * When the screen comes back on, the network may have changed while it was off, so the connection
 * info is refreshed.
 */
public class ScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
    }
}
