/*
 * Reads the install referrer from the broadcast's "referrer" extra and sends it as campaign
 * parameters on a screen-view hit through the shared analytics tracker. It then hands the same
 * intent to the library's own CampaignTrackingReceiver.
 */
package com.vc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.HitBuilders;
import com.vc.utils.GAHelper;
import com.vc.utils.log.AppLogger;

public class GACampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.i("GACampaignTrackingReceiver", "Start GAReciever");

        if (intent != null) {
            Bundle extras = intent.getExtras();

            if (extras != null) {

                // If the extra is missing, referrer is null and is still passed to
                // setCampaignParamsFromUrl.
                String referrer = extras.getString("referrer");

                AppLogger.i("GACampaignTrackingReceiver", "Value is " + referrer);

                GAHelper.getTracker().send(
                        new HitBuilders.ScreenViewBuilder()
                                .setCampaignParamsFromUrl(referrer)
                                .build());
            }
        }

        // Forwarding happens on every call, including when the intent or its extras were null and
        // no hit was sent.
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
