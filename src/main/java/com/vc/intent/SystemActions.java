package com.vc.intent;

import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import com.vc.data.NotificationsStorage;

/**
 * Filters of the system broadcasts the runtime receivers handle.
 */
public class SystemActions {

    /**
     * Actions RunTimeReceiver handles: connectivity, unlock, battery, media button, USB devices,
     * volume, the incoming call notification clear and the conference notification buttons.
     */
    @SuppressWarnings("deprecation")
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction(CustomIntent.ACTION_INCOMING_CALL_NOTIFICATION_CLEAR);
        filter.addAction(NotificationsStorage.NOTIFICATION_TYPE_CONFERENCE);
        return filter;
    }

    /**
     * Actions AudioBroadcastReceiver handles: audio becoming noisy, ringer mode and headset plug.
     */
    public static IntentFilter getAudioIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        return filter;
    }
}
