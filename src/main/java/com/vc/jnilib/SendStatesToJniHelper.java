/*
 * Pushes current device and UI state into the native layer through the JniMethodConvention that
 * getJniManager looks up from VCEngine on each call. The static methods forward one camera, audio
 * device or enabled flag together with the cause of the change. The two instance methods gather a
 * snapshot first, battery readings or conference UI flags, and send it in a single call.
 */
package com.vc.jnilib;

import com.vc.data.enums.ChatState;
import com.vc.hwlib.BatteryHelper;
import com.vc.hwlib.audio.AudioDeviceDescriptor;
import com.vc.hwlib.video.VideoDevice;
import com.vc.interfaces.IConferenceManager;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.DeviceConfig;
import com.vc.model.VCEngine;

public class SendStatesToJniHelper
{
    private static final boolean PRINT_LOG = false;

    /**
     * All three readings come from one BatteryState snapshot; the native call takes them as
     * temperature, then percentage, then charging.
     */
    public void sendHardwareStates()
    {
        BatteryHelper.BatteryState bs = VCEngine.getManagers().getHardware().getBattery().getState();
        int pcs = bs.batteryPercentage();
        boolean charging = bs.isCharging();
        int temp = bs.getTemperature();

        getJniManager().SetHardwareCapabilites(temp, pcs, charging);
    }

    public static void sendCurrentCameraChanged(VideoDevice currentCamera, DeviceConfig.DeviceChangingCause cause)
    {
        getJniManager().SetCurrentVideoDevice(currentCamera, cause);
    }

    public static void sendCurrentAudioInputChanged(AudioDeviceDescriptor device, DeviceConfig.DeviceChangingCause cause)
    {
        getJniManager().SetCurrentAudioInputDevice(device, cause);
    }

    public static void sendCurrentAudioOutputChanged(AudioDeviceDescriptor device, DeviceConfig.DeviceChangingCause cause)
    {
        getJniManager().SetCurrentAudioOutputDevice(device, cause);
    }

    public static void sendVideoEnabledState(boolean enabled, DeviceConfig.DeviceChangingCause cause)
    {
        getJniManager().SetVideoEnabledState(enabled, cause);
    }


    public static void sendAudioInputEnabledState(boolean enabled, DeviceConfig.DeviceChangingCause cause)
    {
        getJniManager().SetAudioInputEnabledState(enabled, cause);
    }

    public static void sendAudioOutputEnabledState(boolean enabled, DeviceConfig.DeviceChangingCause cause)
    {
        getJniManager().SetAudioOutputEnabledState(enabled, cause);
    }

    public void sendConferenceStates()
    {
        IConferenceManager cm = VCEngine.getManagers().getAppLogic().getConferenceManager();
        ChatState chatState = cm.getChatState();
        // Any chat state other than IDLE counts as open.
        boolean isChatOpen = chatState != ChatState.IDLE;
        boolean isAutoJoinEnabled = cm.isAutomaticEntryToConference();
        boolean isShowUserList = cm.isShowUserGrid();
        boolean isShowInviteList = cm.isShowAddUserList();

        getJniManager().SetUiCapabilites(isChatOpen, isAutoJoinEnabled, isShowUserList, isShowInviteList);
    }

    /**
     * Fetched anew on each call rather than cached, so it always reflects the manager VCEngine
     * currently holds.
     */
    private static JniMethodConvention getJniManager()
    {
        return VCEngine.getManagers().getAppLogic().getJniManager();
    }
}
