/*
 * Routes runtime broadcasts to the app's managers. Network and unlock events refresh connection
 * info, and battery changes update the battery model. Media-button presses end the call, and USB
 * attach or detach is passed to VideoDeviceManager. Notification actions either reject a call or
 * leave or end a conference. register and unregister attach this instance to the application
 * context with the filter from SystemActions. Dispatch is a single if-else chain, so the first
 * matching action wins.
 */
package com.vc.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.KeyEvent;

import com.vc.data.contacts.MyProfile;
import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventMissedCallUpdated;
import com.vc.intent.SystemActions;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.SimpleBroadcastReceiver;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.Participant;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;

import de.greenrobot.event.EventBus;

@SuppressWarnings({"unused"})
public class RunTimeReceiver extends BroadcastReceiver implements SimpleBroadcastReceiver {

    private static final String TAG = RunTimeReceiver.class.getSimpleName();
    private static final boolean PRINT_LOG = false;

    // Returns the receiver typed as SimpleBroadcastReceiver, so callers only use register and
    // unregister.
    public static SimpleBroadcastReceiver newInstance() {
        return new RunTimeReceiver();
    }

    // The filter is built once per instance and reused by every register call.
    private final IntentFilter mReceiverFilter = SystemActions.getIntentFilter();

    private IntentFilter getIntentFilter() {
        return mReceiverFilter;
    }

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (VCEngine.getConfig().isShowReceivedIntents) {
            TraceHelper.printTraceMethodName("action =  " + action);
        }

        // ACTION_USER_PRESENT is grouped with connectivity changes, so connection info is
        // refreshed again when the device is unlocked.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) || action
                .equals(Intent.ACTION_USER_PRESENT)) {
            VCEngine.getManagers().getAppLogic()
                    .getCheckNetworkHelper().refreshConnectionInfo(false);
        } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            updateBatteryInfo(intent);
        } else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            handleMediaButton(intent);
        } else if (action.equals(UsbDeviceAttached)) {
            onUsbDeviceAttached(intent);
        } else if (action.equals(UsbDeviceDetached)) {
            onUsbDeviceDetached(intent);
        } else if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
            // volume changes are ignored
        } else if (action.equals(CustomIntent.ACTION_INCOMING_CALL_NOTIFICATION_CLEAR)) {
            // The conference extra is only examined when none of the action checks above matched.
            // An intent with a known action is therefore never treated as a conference request.
            rejectIncomingCall();
        } else if (intent.getStringExtra("CONFERENCE_ACTION_KEY") != null && intent
                .getStringExtra("CONFERENCE_ACTION_KEY")
                .equals("action_reject")) {
            // "action_reject" leaves with both flags false. "ACTION_END_CONFERENCE" instead passes
            // the local user's leader status.
            leaveConference(context);
        } else if (intent.getStringExtra("CONFERENCE_ACTION_KEY") != null && intent
                .getStringExtra("CONFERENCE_ACTION_KEY")
                .equals("ACTION_END_CONFERENCE")) {
            endConference();
        }
    }

    private void leaveConference(Context context) {
        getConferenceManager().finishCall(false, false);
    }

    public void endConference() {
        // Looks up the local participant by MyProfile's id. A leader's request then passes true as
        // the first finishCall argument, and everyone else's passes false.
        final Participant pInfo = LibUtils.getInstance().getParticipantInfo(MyProfile.getMyId());
        getConferenceManager().finishCall(pInfo.isLeader(), false);
    }

    private void rejectIncomingCall() {
        // For a fake incoming call, a sticky EventMissedCallUpdated carrying the interlocutor id
        // is posted before finishing, so subscribers that register later still receive it.
        if (getConferenceManager().isReceiveFakeCall()) {
            EventMissedCallUpdated eventMissedCallUpdated =
                    new EventMissedCallUpdated(getConferenceManager().getInterlocutorId(), false);
            EventBus.getDefault().postSticky(eventMissedCallUpdated);
            getConferenceManager().finishCall(false, false);
        } else if (getConferenceManager().isPlaceFakeCall()) {
            getConferenceManager().finishCall(false, false);
        } else {
            getConferenceManager().finishCall(false, false);
        }
    }

    private IConferenceManager getConferenceManager() {
        return VCEngine.getManagers().getAppLogic().getConferenceManager();
    }

    private JniMethodConvention getJniManager() {
        return VCEngine.getManagers().getAppLogic().getJniManager();
    }

    private void handleMediaButton(Intent intent) {
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Each listed key ends the call. Checking only ACTION_DOWN keeps the press and the release
        // from triggering finishCall twice.
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_CLOSE:
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    VCEngine.getManagers().getAppLogic().getConferenceManager().finishCall(false, false);
                }
                break;
            default:
                break;
        }
    }

    private void updateBatteryInfo(Intent intent) {
        VCEngine.getManagers().getHardware().getBattery().update(intent);
    }

    private void onUsbDeviceAttached(Intent intent) {
        // The device extra is used only for the log line here, and attach is forwarded whether or
        // not it is present.
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        AppLogger.d(TAG,
                "USB device attached: " + ((device != null) ? device.toString() : ""));

        VideoDeviceManager.Instance().OnUSBAttached(intent);
    }

    private void onUsbDeviceDetached(Intent intent) {
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        AppLogger.d(TAG,
                "USB device detached: " + ((device != null) ? device.toString() : ""));

        // Detach is forwarded only on Lollipop and later, and only when the intent carries the
        // device.
        if (!OsVersionInfo.hasLolliPop() || null == device) {
            // detach is only handled on Lollipop and above when the device is passed
            return;
        }
        VideoDeviceManager.Instance().OnUSBDetached(intent);
    }

    // These strings match the platform's UsbManager attach and detach action values.
    private static final String UsbDeviceAttached = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    private static final String UsbDeviceDetached = "android.hardware.usb.action.USB_DEVICE_DETACHED";

    @Override
    public void register() {
        // On API 33 and later the receiver is registered as not exported, so broadcasts sent by
        // other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            VCEngine.appInfo().getAppCtx().registerReceiver(this, getIntentFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            VCEngine.appInfo().getAppCtx().registerReceiver(this, getIntentFilter());
        }
    }

    @Override
    public void unregister() {
        // unregisterReceiver throws when the receiver is not registered. Ignoring the exception
        // lets unregister be called before register or more than once.
        try {
            VCEngine.appInfo().getAppCtx().unregisterReceiver(this);
        } catch (Exception e) {
        }
    }
}
