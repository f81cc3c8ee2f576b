/*
 * Runs the audio side of calls on Android: it picks the input and output devices, opens Oboe
 * streams for them, sets echo cancellation, mute, ringing, audio focus and ringer mode. Public
 * commands and EventBus handlers do no work themselves; each one hands its request to a static
 * native Queue* entry point. The *Private methods do the work on the manager's shared state. The
 * central flag is mSessionStarted, and mJustStarted, mEchoTestStarted, mFocusControl and the two
 * AudioChannel instances hang off it. StartSessionPrivate creates the focus controller before
 * PrepareDevices uses it. PrepareDevices and InitAudio then hand sessions to mPlayer and
 * mRecorder, and StartAudioDevices starts them, recorder first. A single instance is obtained
 * through Instance().
 */
package com.vc.hwlib.audio;

import static com.vc.data.AudioDeviceConstants.DevicePairVariant.BUILTIN_MIC_AND_BT_A2DP_SPEAKER;
import static com.vc.data.AudioDeviceConstants.DevicePairVariant.BUILTIN_MIC_AND_LOUD_SPEAKER;
import static com.vc.data.AudioDeviceConstants.DevicePairVariant.BUILTIN_MIC_AND_QUIET_SPEAKER;
import static com.vc.jnilib.data.DeviceConfig.DeviceChangingCause.START;

import android.content.Context;
import android.media.AudioManager;

import androidx.preference.PreferenceManager;

import com.vc.app.App;
import com.vc.data.AudioDeviceConstants;
import com.vc.data.enums.AudioOutDeviceType;
import com.vc.data.enums.HeadsetType;
import com.vc.data.enums.Oboe;
import com.vc.data.struct.AudioTask;
import com.vc.intent.EventAudioCallStateChanged;
import com.vc.intent.EventAudioDeviceChanged;
import com.vc.intent.EventAudioDeviceListChanged;
import com.vc.intent.EventAudioDeviceState;
import com.vc.intent.EventAudioOutChanged;
import com.vc.intent.EventAudioPairChanged;
import com.vc.intent.EventAudioSessionStarted;
import com.vc.intent.EventCmdChangeAudioDevice;
import com.vc.intent.EventCmdSetAudioDeviceState;
import com.vc.intent.EventEchoTestResult;
import com.vc.intent.EventPhoneStateChanged;
import com.vc.intent.EventUVCFoundUSBMic;
import com.vc.intent.EventVideoManagerState;
import com.vc.interfaces.IPreferenceHolder;
import com.vc.interfaces.IVibrationManager;
import com.vc.jnilib.SendStatesToJniHelper;
import com.vc.jnilib.data.DeviceConfig;
import com.vc.jnilib.data.DeviceConfig.DeviceChangingCause;
import com.vc.model.VCEngine;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps one session's audio state: the session, echo-test and permission flags, the recorder and
 * player channels, and what must be put back on stop (the mode before the call, the ringer mode
 * before a ring task, and the pair used before a temporary switch).
 */
public class TrueconfAudioManager {
    private static final String TAG = TrueconfAudioManager.class.getSimpleName();

    /**
     * Echo cancellation state actually in force. UpdateEchoCancellationMode derives it from the
     * preference and the channels, and it is sent to JNI as a boolean.
     */
    public enum EcmState {ECM_OFF, ECM_ON}

    /**
     * Echo cancellation preference values. AUTO makes the result depend on the current channels,
     * so SetEchoModePrivate recomputes it on every call while AUTO is selected.
     */
    public static final int ECHO_CANCELLATION_SETTING_AUTO = 0;
    public static final int ECHO_CANCELLATION_SETTING_ALWAYS_ON = 1;
    public static final int ECHO_CANCELLATION_SETTING_ALWAYS_OFF = 2;

    /**
     * Plays ring, wait and video-start sounds. While it is playing, device restarts, the
     * permission-driven recorder start/stop and audio mode changes are all skipped.
     */
    private final RingtonePlayer mRingtonePlayer = new RingtonePlayer();
    private final AudioManager mAudioManager;
    private final AudioDevicesManager mADevManager;

    /**
     * Guards session start/stop, so that repeated start or stop requests are no-ops.
     */
    private boolean mSessionStarted = false;
    private boolean mEchoTestStarted = false;
    /**
     * Set by StartSessionPrivate and cleared by ReleaseAudioTaskPrivate, which on that first
     * release saves the current mode and applies the pair's mode once per session.
     */
    private boolean mJustStarted = false;
    /**
     * Recording and echo tests are refused until RecordPermissionGrantedPrivate sets this to true.
     */
    private boolean mPermissionGranted = false;
    private boolean mAudioCall = false;
    private boolean mFaceProximity = false;
    private boolean mNotificationPolicyAccess = false;

    /**
     * Read once when the manager is built; DebugMessage logs only when it is true.
     */
    private final boolean mDebugAudio = VCEngine.getConfig().isDebugAudio;

    /**
     * Atomic because the broadcast listener writes it and GetRingerMode reads it, possibly from
     * different threads. It reads RINGER_MODE_NORMAL until the first broadcast arrives.
     */
    private final AtomicInteger mRingerModeHolder = new AtomicInteger(AudioManager.RINGER_MODE_NORMAL);
    /**
     * Starts at Integer.MIN_VALUE, so the first EventAudioOutChanged carries MIN_VALUE as its old
     * stream.
     */
    private int mCurrentOutputStream = Integer.MIN_VALUE;
    /**
     * The last requested input and output ids are remembered separately, because each
     * EventCmdChangeAudioDevice changes only one side, and the pair is searched with both.
     */
    private int mLastInputId = 0;
    private int mLastOutputId = 0;

    /**
     * -1 matches no setting, so the first SetEchoModePrivate call always recomputes the state.
     */
    private int mEcmPreference = -1;
    private int mEchoOffset = 0;

    /**
     * Saved in ReleaseAudioTaskPrivate just before the call mode is applied, and restored by
     * StopSessionPrivate.
     */
    private int mPreviousMode = AudioManager.MODE_NORMAL;
    /**
     * Ringer mode read when a ring task starts; ReleaseAudioTaskPrivate restores it unless it was
     * silent.
     */
    private int mStoredRingerMode = AudioManager.RINGER_MODE_NORMAL;
    private EcmState mEcmState = EcmState.ECM_OFF;

    private final AudioChannel mPlayer = new AudioChannel(Oboe.Direction.Output);
    private final AudioChannel mRecorder = new AudioChannel(Oboe.Direction.Input);

    /**
     * Pair to go back to after an echo test. SetFaceProximityPrivate also writes it, so the two
     * uses share this slot.
     */
    private AudioDevicePair mLastUsedPair;
    /**
     * Pair under echo test; FinishEchoTest stores the result on it and then clears it.
     */
    private AudioDevicePair mEchoTestPair;

    /**
     * Non-null only between StartSessionPrivate and StopSessionPrivate; PrepareDevices requests
     * focus through it.
     */
    private AudioFocus mFocusControl = null;
    /**
     * Created once in InitAudio and released in Unregister, so a later InitAudio registers a fresh
     * one.
     */
    private AudioBroadcastReceiver mAudioBcastReceiver = null;

    /**
     * Focus changes are not handled here; they go to the native queue like every other request.
     */
    private static class OnCallAudioFocusChangeListener implements AudioFocus.IFocusChangeListener {
        @Override
        public final void onAudioFocusChange(int focusChange) {
            QueueFocusChanged(focusChange);
        }
    }

    /**
     * Receives system audio broadcasts: ringer mode changes and wired headset changes.
     */
    private class AudioBroadcastListener implements AudioBroadcastReceiver.IAudioBroadcastListener {
        @Override
        public final void setRingerMode(int ringerMode) {
            mRingerModeHolder.set(ringerMode);
            // Any mode other than vibrate stops vibration, so a switch to silent or normal during
            // an incoming ring ends the buzzing.
            if (ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
                GetVibrationManager().stopVibrate();
            }
        }

        @Override
        public final void setWiredHeadset(HeadsetType headset_type) {
            HeadsetType prev = mADevManager.mWiredHeadset.getAndSet(headset_type);
        }

        /**
         * Maps a headset type to its wired output type; any type other than HEADPHONES or HEADSET
         * maps to NONEXISTENT.
         */
        private AudioOutDeviceType wiredHeadset(HeadsetType htype) {
            switch (htype) {
                case HEADPHONES:
                    return AudioOutDeviceType.WIRED_HEADPHONES;
                case HEADSET:
                    return AudioOutDeviceType.WIRED_HEADSET;
                default:
                    return AudioOutDeviceType.NONEXISTENT;
            }
        }
    }

    /**
     * Forwards device manager callbacks. List changes go to native first and are then posted with
     * the added and removed sublists. A pair change queues the native handler and posts
     * EventAudioPairChanged with false.
     */
    private static class DevicesListEventListener implements AudioDevicesManager.IDevicesListEventListener {
        @Override
        public void notifyDevlistObservers(List<AudioDevicePair> full_list,
                                           List<AudioDevicePair> added,
                                           List<AudioDevicePair> removed) {
            QueueUpdateDeviceManagerForAudioDevices(full_list);
            EventBus.getDefault().post(new EventAudioDeviceListChanged(full_list, added, removed));
        }

        @Override
        public void notifyCurrentDevicePairChanged(AudioDevicePair dev_curr, DeviceChangingCause cause) {
            // The cause crosses the native boundary as its ordinal; the private handlers rebuild
            // it with DeviceChangingCause.FromInt.
            QueueDevicePairChanged(cause.ordinal());
            EventBus.getDefault().post(new EventAudioPairChanged(dev_curr, false));
        }
    }

    /**
     * Package-private; callers obtain the instance through Instance(). The Android TV flag is read
     * once and passed to the device manager.
     */
    TrueconfAudioManager() {
        final boolean isAndroidTV = ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx());
        mAudioManager = (AudioManager) VCEngine.appInfo().getAppCtx().getSystemService(Context.AUDIO_SERVICE);
        mADevManager = new AudioDevicesManager(mAudioManager, new DevicesListEventListener(), isAndroidTV);
    }

    private void DebugMessage(String msg) {
        if (mDebugAudio) {
            AppLogger.i(TAG, msg);
        }
    }

    // external cmds to manager
    private void Register() {
        EventBus.getDefault().register(this);
        mADevManager.registerAudioDeviceCallback();
        mEchoOffset = VCEngine.getDevPreset().ECHO_OFFSET;
    }

    /**
     * Reverses Register and also drops the broadcast receiver.
     */
    private void Unregister() {

        mADevManager.unregisterAudioDeviceCallback();

        EventBus.getDefault().unregister(this);

        if (mAudioBcastReceiver != null) {
            mAudioBcastReceiver.unregister();
            mAudioBcastReceiver = null;
        }
    }

    public void onEventMainThread(EventPhoneStateChanged event) {
        QueuePhoneStateChanged(event.InCall);
    }

    public void onEventMainThread(EventAudioCallStateChanged event) {
        QueueSetAudioCall(event.isAudioCall, event.cause.ordinal());
    }

    public void onEventMainThread(EventVideoManagerState event) {
        QueueCheckVideoState(event.VideoEnabled);
    }

    /**
     * Parses the id before storing it, so a non-numeric id is logged and leaves both remembered
     * ids unchanged. For example, input 3 followed later by output 5 searches findDevicePair(3,
     * 5). When no pair matches, nothing is switched.
     */
    public void onEventMainThread(EventCmdChangeAudioDevice event) {
        try {
            int id = Integer.parseInt(event.id);
            if (event.input) {
                mLastInputId = id;
            } else {
                mLastOutputId = id;
            }

            AudioDevicePair pair = mADevManager.findDevicePair(mLastInputId, mLastOutputId);
            if (pair != null) {
                SetAudioPair(pair, event.cause);
            }
        } catch (NumberFormatException ignored) {
            AppLogger.e(TAG, "Wrong devId - " + event.id);
        }
    }

    public void onEventMainThread(EventCmdSetAudioDeviceState event) {
        try {
            // With anyDevice the id is -1 and no parsing happens. Otherwise the mute applies only
            // when the current device of that direction has the given id. A null device makes the
            // request a no-op unless anyDevice is set.
            int id = event.anyDevice ? -1 : Integer.parseInt(event.id);
            AudioDeviceDescriptor dev = event.input ? mRecorder.device() : mPlayer.device();
            if (event.anyDevice || dev != null && dev.getId() == id) {
                if (event.input) {
                    MuteRecorder(event.mute, event.cause);
                } else {
                    MutePlayer(event.mute, event.cause);
                }
            }
        } catch (NumberFormatException ignored) {
            AppLogger.e(TAG, "Wrong devId - " + event.id);
        }
    }

    public void onEventMainThread(EventUVCFoundUSBMic event) {
        mADevManager.CheckUSBDeviceApplicability(event.Device);
    }

    // specific getters
    public AudioDevicesManager GetAudioDevicesManager() {
        return mADevManager;
    }

    public boolean HasInputDevices() {
        return mADevManager.hasInputDevices();
    }

    public boolean HasOutputDevices() {
        return mADevManager.hasOutputDevices();
    }

    public boolean HasHeadset() {
        return mADevManager.isHeadsetPresent();
    }

    /**
     * False when there is no current pair or the pair has no output device.
     */
    public boolean IsCurrentPlayerEmbedded() {
        AudioDeviceDescriptor dev_out;
        AudioDevicePair pair;
        pair = mADevManager.getCurrentPair();
        dev_out = (pair != null) ? pair.GetOutputDevice() : null;
        return ((dev_out != null) && dev_out.isEmbedded());
    }

    public List<AudioDevicePair> GetAudioDevicePairs() {
        return mADevManager.getDevicePairs();
    }

    public AudioDevicePair GetCurrentAudioPair() {
        return mADevManager.getCurrentPair();
    }

    public AudioDevicePair GetDefaultAudioPair() {
        return mADevManager.getDefaultPair();
    }

    public int GetRingerMode() {
        return mRingerModeHolder.get();
    }

    public boolean DefineIfSilentModeSetting() {
        return GetRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    // cmds to queue
    private static native void QueueStartStopSession(boolean need_start, boolean reset_dev_init);

    private static native void QueueRestartAudioSession();

    private static native void QueueStartStopDevice(boolean rec, boolean need_start, int sampleRate);

    private static native void QueueDevicePairChanged(int cause);

    private static native void QueueSetAudioPair(AudioDevicePair pair, int cause);

    private static native void QueueRunAudioTask(AudioTask task);

    private static native void QueueMuteAudio(boolean is_output, boolean need_mute, int cause);

    private static native void QueueMuteAudioSwitch(boolean is_output, int cause);

    private static native void QueueBroadcastMuteState();

    private static native void QueueSetFaceProximity(boolean faceProximity);

    private static native void QueuePermissionGranted(boolean b);

    private static native void QueueSetEchoCancellerMode(int mode);

    private static native void QueueFocusChanged(int focusChange);

    private static native void QueueSetAudioCall(boolean audioCall, int cause);

    private static native void QueueAudioCallChanged(boolean audioCall);

    private static native void QueueCheckVideoState(boolean videoEnabled);

    private static native void QueuePhoneStateChanged(boolean InCall);

    private static native void QueueResetRendererDevice(boolean pause_working);

    private static native void QueueEchoTest(AudioDevicePair pair);

    /**
     * Receives the device descriptions and the input device's sample rate for the echo test.
     */
    private static native void RunEchoTestCPP(String input, String output, int sampleRate);

    /**
     * Called with (-1, 0) by the echo test timeout when no result has arrived.
     */
    private static native void FakeEchoTestResult(int result, int offset);

    private static native void QueueUpdateDeviceManagerForAudioDevices(Object list);

    // cmds to manager
    public void SetDefaultPair(AudioDevicePair pair) {
        mADevManager.setDefaultPair(pair);
    }

    /**
     * Only queues the switch; the current pair is unchanged when this returns.
     */
    public void SetAudioPair(AudioDevicePair pair, DeviceChangingCause cause) {
        QueueSetAudioPair(pair, cause.ordinal());
    }

    public void MuteRecorder(boolean need_mute, DeviceChangingCause cause) {
        QueueMuteAudio(false, need_mute, cause.ordinal());
    }

    public void MutePlayer(boolean need_mute, DeviceChangingCause cause) {
        QueueMuteAudio(true, need_mute, cause.ordinal());
    }

    public void MuteRecorderSwitch() {
        QueueMuteAudioSwitch(false, DeviceChangingCause.USER.ordinal());
    }

    public void MutePlayerSwitch() {
        QueueMuteAudioSwitch(true, DeviceChangingCause.USER.ordinal());
    }

    public void BroadcastMuteState() {
        QueueBroadcastMuteState();
    }

    public void SetFaceProximity(boolean is_near) {
        QueueSetFaceProximity(is_near);
    }

    public void SetEchoCancellerMode(int ecm_setting) {
        QueueSetEchoCancellerMode(ecm_setting);
    }

    public void StartAudioSession() {
        // reset_dev_init true restores the default pair on start; the echo test calls
        // StartSessionPrivate(false) instead, so that its chosen pair is kept.
        QueueStartStopSession(true, true);
    }

    public void StopAudioSession() {
        // Ringing is released through the queue before the stop request, so both reach the queue
        // in that order.
        StopRinging();
        QueueStartStopSession(false, false);
    }

    public void RestartAudioSession() {
        QueueRestartAudioSession();
    }

    // audio manager processing
    private void StartSessionPrivate(boolean reset_dev_var) {
        // A second start while a session runs returns here, keeping the first session's devices
        // and focus.
        if (mSessionStarted) {
            return;
        }
        mSessionStarted = true;

        // Clears the output mute at START without reporting it; the devices are not created yet.
        UpdateMuteState(true, false, DeviceChangingCause.START, false);
        if (reset_dev_var) {
            mADevManager.setDefaultPair();
        }
        // Must be set before StopRingingNow: the release it triggers then saves the current mode
        // into mPreviousMode and applies the pair's mode.
        mJustStarted = true;
        StopRingingNow();

        EventBus.getDefault().post(new EventAudioSessionStarted(mSessionStarted));

        // The focus controller must exist before PrepareDevices, which requests focus through it.
        mFocusControl = AudioFocus.create(mAudioManager, new OnCallAudioFocusChangeListener());
        // PrepareDevices returns false only when there is no current pair. The session then stays
        // marked as started with no devices running.
        if (PrepareDevices()) {
            final AudioDevicePair pair = mADevManager.getCurrentPair();
            EventBus.getDefault().post(new EventAudioPairChanged(pair, true));
            StartAudioDevices();
        }
    }

    /**
     * Devices are stopped before focus is released and the mode saved at start is restored.
     * AudioSessionDone is sent only from here.
     */
    private void StopSessionPrivate() {
        if (!mSessionStarted) {
            return;
        }
        mSessionStarted = false;
        StopAudioDevices();
        mFocusControl.releaseAudioFocus();
        mFocusControl = null;
        mAudioManager.setMode(mPreviousMode);

        VCEngine.getManagers().getAppLogic().getJniManager().AudioSessionDone(); // only in session stop

        EventBus.getDefault().post(new EventAudioSessionStarted(mSessionStarted));
    }

    /**
     * Restarts through the queued public calls, so the restart happens when the queue processes
     * them, not before this returns. Does nothing outside a session.
     */
    private void RestartAudioSessionPrivate() {
        if (mSessionStarted) {
            StopAudioSession();
            StartAudioSession();
        }
    }

    /**
     * Tests whichever pair is current at the time of the call.
     */
    public void RunEchoTest() {
        AudioDevicePair current = GetCurrentAudioPair();
        QueueEchoTest(current);
    }

    public void RunEchoTest(AudioDevicePair devPair) {
        QueueEchoTest(devPair);
    }

    private void RunEchoTestPrivate(AudioDevicePair devPair) {
        // An echo test needs record permission, no running session, no running test and a non-null
        // pair; otherwise the request is dropped.
        if (!mPermissionGranted || mSessionStarted || mEchoTestStarted || devPair == null) {
            return;
        }
        mEchoTestStarted = true;
        mEchoTestPair = devPair;

        // After 8000 ms a test that is still flagged as running is ended with a fake result of -1
        // and offset 0.
        App.getHandler().postDelayed(
                () -> {
                    if (mEchoTestStarted) { // no echotest result
                        FakeEchoTestResult(-1, 0);
                    }
                }, 8000);

        AudioDevicePair current = GetCurrentAudioPair();
        // The current pair is remembered only when the test pair differs, so FinishEchoTest
        // switches back only in that case.
        if (!devPair.equals(current)) {
            mLastUsedPair = current;
            SetDevicePairPrivate(devPair, 0);
        }

        // false keeps the test pair instead of resetting to the default one.
        StartSessionPrivate(false);

        AudioDeviceDescriptor input = devPair.GetInputDevice();
        RunEchoTestCPP(input.getDescription(), devPair.GetOutputDevice().getDescription(), input.getParams().sampleRate);
    }

    /**
     * The event is built before any state is cleared, so it still carries the tested pair. A
     * result is stored on that pair only when the event reports no error. The previous pair is
     * restored, the session stopped and the flags cleared; the event is posted last.
     */
    private void FinishEchoTest(int result, int offset) {
        EventEchoTestResult event = new EventEchoTestResult(mEchoTestPair, result, offset);
        if (event.Error || (mEchoTestPair == null)) {
            DebugMessage("Echotest failed!");
        } else {
            mEchoTestPair.SetEchoTestResult(event.Result, offset);
        }

        if (mLastUsedPair != null) {
            SetDevicePairPrivate(mLastUsedPair, 0);
            mLastUsedPair = null;
        }
        StopSessionPrivate();
        mEchoTestPair = null;
        mEchoTestStarted = false;

        EventBus.getDefault().post(event);
    }

    private IVibrationManager GetVibrationManager() {
        return VCEngine.getManagers().getHardware().getVibrationManager();
    }

    // ringing audio, after stop ringing (releasing audiotask) vibrate also finished!
    public void StartRinging(boolean do_wait_tone) {
        if (mSessionStarted) {
            return;
        }
        final boolean incoming = !VCEngine.getManagers().getAppLogic().getConferenceManager().isPlaceCall();
        AudioTask audiotask = new AudioTask(do_wait_tone ? R.raw.wait : R.raw.ring, true, mAudioCall, incoming, mADevManager.isHeadsetPresent());
        audiotask.SetPlayOnBluetooth(mADevManager.hasBluetoothDevice());
        RunAudioTask(audiotask);
    }

    /**
     * Queued like ringing, but with no session check.
     */
    public void PlayVideoStartedSound() {
        AudioTask audiotask = new AudioTask(R.raw.video_call_start, false, mADevManager.isHeadsetPresent());
        RunAudioTask(audiotask);
    }

    /**
     * Releases through the queue; StopRingingNow releases synchronously, as StartSessionPrivate
     * needs.
     */
    public void StopRinging() {
        ReleaseAudioTask();
        GetVibrationManager().stopVibrate();
    }

    private void StopRingingNow() {
        ReleaseAudioTaskPrivate();
        GetVibrationManager().stopVibrate();
    }

    private void RunAudioTask(AudioTask audioTask) {
        QueueRunAudioTask(audioTask);
    }

    private void ReleaseAudioTask() {
        QueueRunAudioTask(null);
    }

    // start procedure
    private final AudioSession CreateSession(AudioDeviceDescriptor device, Oboe.Direction direction, int stream_type) {
        if (device == null) {
            AppLogger.e(TAG, "Can't select audio device! Direction " + direction.ordinal());
            return null;
        }

        if (direction == Oboe.Direction.Output && !device.isOutput() || direction == Oboe.Direction.Input && !device.isInput()) {
            AppLogger.e(TAG, "Dev unusable " + device.getDescription());
            return null;
        }
        final IPreferenceHolder pref_holder = VCEngine.getManagers().getData().getPreferenceHolder();
        return (direction == Oboe.Direction.Output) ? AudioSession.createOutput(device, pref_holder.getOboeAPI(), stream_type) : AudioSession.createInput(device, pref_holder.getOboeAPI(), stream_type);
    }

    /**
     * Focus is requested with the variant's input stream. Only a missing pair gives false. When
     * either session cannot be created, neither channel receives a session and InitAudio is
     * skipped, yet true is returned.
     */
    private boolean PrepareDevices() {
        final AudioDevicePair pair = mADevManager.getCurrentPair();
        if (pair == null) {
            return false;
        }
        //determine output and input devices and corresponding complementary
        AudioDeviceDescriptor devOut = pair.GetOutputDevice();
        AudioDeviceDescriptor devIn = pair.GetInputDevice();

        mFocusControl.requestAudioFocus(pair.GetVariant().inputStream);

        // A complementary device takes precedence over the pair's own device on the other side. An
        // input's complement is checked first, so when both have one, the output comes from the
        // input.
        if (devIn != null && devIn.hasComplementary()) {
            devOut = devIn.getComplementary();
        } else if (devOut != null && devOut.hasComplementary()) {
            devIn = devOut.getComplementary();
        }

        final AudioSession sessOut = CreateSession(devOut, Oboe.Direction.Output, pair.GetVariant().outputStream);
        final AudioSession sessIn = CreateSession(devIn, Oboe.Direction.Input, pair.GetVariant().inputStream);

        if (sessOut != null && sessIn != null) {
            mPlayer.setSession(sessOut);
            mRecorder.setSession(sessIn);
            InitAudio(pair);
        }
        return true;
    }

    private void InitAudio(AudioDevicePair pair) {
        AudioConfig.getInstance();

        final IPreferenceHolder pref_holder = VCEngine.getManagers().getData().getPreferenceHolder();
        int echo_cancellation_mode = pref_holder.getEchoCancellationMode();

        // The stored tune setting, defaulting to the device preset, replaces any offset set
        // earlier, including one set by SetEchoOffsetPrivate outside a session.
        mEchoOffset = PreferenceManager.getDefaultSharedPreferences(VCEngine.appInfo().getAppCtx()).getInt(VCEngine.appInfo().getAppCtx().getString(R.string.pr_audio_echo_tune_setting), VCEngine.getDevPreset().ECHO_OFFSET);
        // SetEchoModePrivate runs before this check, so mEcmState reflects the current mode. A
        // pair's tested offset applies only with echo cancellation on and a GDR_OK result.
        SetEchoModePrivate(echo_cancellation_mode);
        if ((mEcmState == EcmState.ECM_ON) && pair.GetEchoTestResult() == AudioDevicePair.EchoTestResult.GDR_OK) {
            mEchoOffset = pair.GetEchoTestOffset();
            AppLogger.i(TAG, "Set echo cancellation offset " + mEchoOffset);
        }

        // Sent on every init, whether the offset came from preferences or from the pair's echo
        // test.
        VCEngine.getManagers().getAppLogic().getJniManager().AudioEchoTune(mEchoOffset);

        // register broadcast receiver
        if (mAudioBcastReceiver == null) {
            mAudioBcastReceiver = new AudioBroadcastReceiver();
            mAudioBcastReceiver.register(new AudioBroadcastListener());
        }
    }

    private void SetEchoModePrivate(int echo_cancellation_mode) {
        // check and set AEC
        if ((mEcmPreference != echo_cancellation_mode) || (echo_cancellation_mode == ECHO_CANCELLATION_SETTING_AUTO)) {
            mEcmPreference = echo_cancellation_mode;
            if (VCEngine.getDevPreset().FORCE_AEC) {
                mEcmPreference = ECHO_CANCELLATION_SETTING_ALWAYS_ON; // override pref
                if (echo_cancellation_mode == ECHO_CANCELLATION_SETTING_ALWAYS_OFF) {
                    DebugMessage("Force AEC disabled");
                }
            }
            UpdateEchoCancellationMode();
        }
        // Sent on every call, even when nothing was recomputed.
        VCEngine.getManagers().getAppLogic().getJniManager().SetEchoCancel((mEcmState == EcmState.ECM_ON));
    }

    private void SetEchoOffsetPrivate(int tune_value) {
        // Equal values are ignored. Outside a session only the field changes; InitAudio replaces
        // it at the next start.
        if (mEchoOffset != tune_value) {
            mEchoOffset = tune_value;
            if (mSessionStarted) {
                VCEngine.getManagers().getAppLogic().getJniManager().AudioEchoTune(mEchoOffset);
            }
        }
    }

    private void UpdateEchoCancellationMode() {
        if (mEcmPreference == ECHO_CANCELLATION_SETTING_ALWAYS_OFF) {
            mEcmState = EcmState.ECM_OFF;
        } else {
            // A side counts as needing echo cancellation when its channel is not OK or its device
            // requires it.
            final boolean in_oboe = (!mRecorder.isOk() || mRecorder.getEchoCancelRequired());
            final boolean out_oboe = (!mPlayer.isOk() || mPlayer.getEchoCancelRequired());
            boolean ecm_requested = (mEcmPreference == ECHO_CANCELLATION_SETTING_ALWAYS_ON);

            if (!ecm_requested) {
                // When both sides agree, that shared answer is used. When they differ, the numeric
                // device types decide: an output type of 1 gives off; otherwise it is on only when
                // the input and output types differ, so 3 and 3 give off and 2 and 3 give on.
                if (in_oboe != out_oboe) {
                    int type_in = mRecorder.device().getTypeIn().toInt();
                    int type_out = mPlayer.device().getTypeOut().toInt();

                    if (type_out == 1) {
                        ecm_requested = false;
                    } else {
                        ecm_requested = (type_in != type_out);
                    }
                } else {
                    ecm_requested = in_oboe;
                }
            }
            mEcmState = ecm_requested ? EcmState.ECM_ON : EcmState.ECM_OFF;
            DebugMessage("ecm_requested=" + ecm_requested + " in_dev:" + (mRecorder.isOk() ? (mRecorder.getEchoCancelRequired() ? "ecm_required" : "ecm_notreq") : "notexists") + " out_dev:" + (mPlayer.isOk() ? (mPlayer.getEchoCancelRequired() ? "ecm_required" : "ecm_notreq") : "notexists"));
        }
    }

    private void StartRecorderPrivate(int sampleRate) {
        if (!mPermissionGranted) {
            DebugMessage("Audio record is not allowed!");
            return;
        }
        DebugMessage("Starting audio capture device (via oboe) " + mRecorder);
        // A rate of 0 or less keeps the channel's current sample rate.
        if (sampleRate > 0) {
            mRecorder.setInitialSamplerate(sampleRate);
        }
        // The mute state is read before create so that the recreated device comes back with the
        // same mute state, which is then reported.
        boolean mute_state = mRecorder.isMuted();
        final boolean created = mRecorder.create();
        if (created) {
            mRecorder.start();
            UpdateMuteState(false, mute_state, DeviceChangingCause.AUTO, true);
            final AudioDeviceDescriptor device = mRecorder.device();
            EventBus.getDefault().post(new EventAudioDeviceChanged(device));
        }
    }

    private void StopRecorderPrivate() {
        mRecorder.stop();
    }

    private boolean SetupOutputDevice() {
        final AudioDeviceDescriptor device = mPlayer.device();
        AudioOutDeviceType dev_type = device.getTypeOut();
        DebugMessage("Setup output device " + device);
        // SCO is on only for a Bluetooth headset; every other output type turns it off. The method
        // always returns true.
        if (dev_type == AudioOutDeviceType.BLUETOOTH_HEADSET) {
            mAudioManager.startBluetoothSco();  // bluetooth only
            mAudioManager.setBluetoothScoOn(true);
        } else {
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        }
        return true;
    }

    private void StartPlayerPrivate(int sampleRate) {
        DebugMessage("Starting audio playback device (via oboe) " + mPlayer);
        if (sampleRate > 0) {
            mPlayer.setInitialSamplerate(sampleRate);
        }
        boolean created = false;
        boolean mute_state = mPlayer.isMuted();
        // The SCO routing is set before the player is created.
        SetupOutputDevice();
        created = mPlayer.create();
        if (created) {
            mPlayer.start();
            UpdateMuteState(true, mute_state, DeviceChangingCause.AUTO, true);
            final AudioDeviceDescriptor device = mPlayer.device();
            EventBus.getDefault().post(new EventAudioDeviceChanged(device));
        }
    }

    private void StopPlayerPrivate() {
        final AudioDeviceDescriptor device = mPlayer.device();
        // Undoes the routing made for the current output type (SCO for a Bluetooth headset,
        // speakerphone for SPEAKERPHONE) before stopping the stream.
        AudioOutDeviceType dev_type = device.getTypeOut();
        switch (dev_type) {
            case BLUETOOTH_HEADSET:
                mAudioManager.setBluetoothScoOn(false);
                mAudioManager.stopBluetoothSco();
                break;
            case SPEAKERPHONE:
                mAudioManager.setSpeakerphoneOn(false);
                break;
            default:
                break;
        }
        mPlayer.stop();
    }

    private void StartAudioDevices() {
        // The recorder starts first, and StopAudioDevices stops it first as well.
        StartRecorderPrivate(0);
        StartPlayerPrivate(0);
    }

    private void StopAudioDevices() {
        StopRecorderPrivate();
        StopPlayerPrivate();
    }

    private void RestartAudioDevices() {
        // Skipped outside a session or while a ring task plays, so the ringtone's routing is left
        // alone. Otherwise the devices are stopped, re-prepared for the current pair, the mode is
        // applied and the devices are started again.
        if (mSessionStarted && !mRingtonePlayer.isPlaying()) {
            StopAudioDevices();
            if (PrepareDevices()) {
                final AudioDevicePair pair = mADevManager.getCurrentPair();
                UpdateAudioManagerMode(pair);
                StartAudioDevices();
            }
        }
    }

    // state change
    private void UpdateMuteState(boolean is_output, boolean mute_state, DeviceConfig.DeviceChangingCause cause, boolean do_report) {
        final AudioChannel channel = is_output ? mPlayer : mRecorder;
        channel.setMuteState(mute_state);
        if (is_output) {
            // JNI receives an enabled state, the inverse of mute. do_report additionally posts an
            // EventAudioDeviceState.
            SendStatesToJniHelper.sendAudioOutputEnabledState(!mute_state, cause);
        } else {
            SendStatesToJniHelper.sendAudioInputEnabledState(!mute_state, cause);
        }
        if (do_report) {
            SendEventAudioDeviceState();
        }
    }

    private void MuteAudioPrivate(boolean is_output, boolean mute_state, int cause) {
        UpdateMuteState(is_output, mute_state, DeviceChangingCause.FromInt(cause), true);
    }

    private void MuteSwitchPrivate(boolean is_output) {
        // Toggles the current mute state, and the cause is always USER.
        final AudioChannel channel = is_output ? mPlayer : mRecorder;
        final boolean mute_state = channel.isMuted();
        UpdateMuteState(is_output, !mute_state, DeviceChangingCause.USER, true);
    }

    private void BroadcastMuteStatePrivate() {
        SendEventAudioDeviceState();
    }

    // Notifications
    private void SendEventAudioDeviceState() {
        EventBus.getDefault().post(new EventAudioDeviceState(mPlayer.isMuted(), mRecorder.isMuted(), GetCurrentAudioPair()));
    }

    // private code
    private void UpdateAudioManagerMode(AudioDevicePair pair) {
        // Skipped while a ring task plays, so the ringtone's routing is kept. The speakerphone is
        // on for loud-speaker variants and for the built-in mic with a Bluetooth A2DP speaker.
        if (pair == null || mRingtonePlayer.isPlaying())
            return;
        final AudioDeviceConstants.DevicePairVariant variant = pair.GetVariant();
        final boolean bt_and_mic_cond = (variant == BUILTIN_MIC_AND_BT_A2DP_SPEAKER);
        final boolean is_loud_speakerphone = variant.HasLoudSpeaker() || bt_and_mic_cond;
        mAudioManager.setSpeakerphoneOn(is_loud_speakerphone);
        mAudioManager.setMode(variant.mode);
        UpdateOutputStream(variant.outputStream);
    }


    /**
     * Posts the old and the new stream even when they are equal.
     */
    private void UpdateOutputStream(int outputStream) {
        final int old_stream = mCurrentOutputStream;
        mCurrentOutputStream = outputStream;
        EventBus.getDefault().post(new EventAudioOutChanged(old_stream, mCurrentOutputStream));
    }

    private void DevicePairChangedPrivate(int cause_int) {
        // Devices are restarted for the new pair before the pair change is posted and sent to JNI.
        RestartAudioDevices();
        final DeviceChangingCause cause = DeviceChangingCause.FromInt(cause_int);
        final AudioDevicePair pair = mADevManager.getCurrentPair();
        EventBus.getDefault().post(new EventAudioPairChanged(pair, true));
        SendStatesToJniHelper.sendCurrentAudioInputChanged(pair.GetInputDevice(), cause);
        SendStatesToJniHelper.sendCurrentAudioOutputChanged(pair.GetOutputDevice(), cause);
    }

    private void SetDevicePairPrivate(AudioDevicePair pair, int cause_int) {
        DebugMessage("Set audio pair " + pair);
        // The int cause is decoded here; the device manager does the switch itself.
        final DeviceChangingCause cause = DeviceChangingCause.FromInt(cause_int);
        mADevManager.switchCurrentPair(pair, cause);
    }

    private void SetRingerMode(int ringerMode) {
        // Without DND access this does nothing. A SecurityException clears the access flag, so
        // later calls skip the attempt.
        if (mNotificationPolicyAccess) { // DND access required
            try {
                mAudioManager.setRingerMode(ringerMode);
            } catch (final SecurityException ignored) {
                AppLogger.e(TAG, "Chaging DND mode is not allowed!");
                mNotificationPolicyAccess = false;
            }
        }
    }

    private void RunAudioTaskPrivate(AudioTask audioTask) {
        if (mSessionStarted) { // not expected state
            AppLogger.w(TAG, "Running audio task when session is started!");
        }
        // Only one task plays at a time; a new one is dropped while another is still playing.
        if (mRingtonePlayer.isPlaying()) { // task is already run!
            return;
        }
        mStoredRingerMode = mAudioManager.getRingerMode();
        // Vibration happens only for incoming tasks in vibrate mode.
        audioTask.vibrate = (mStoredRingerMode == AudioManager.RINGER_MODE_VIBRATE) && (audioTask.incoming);

        // modify DND mode
        if (!audioTask.incoming && mStoredRingerMode != AudioManager.RINGER_MODE_NORMAL && mStoredRingerMode != AudioManager.RINGER_MODE_SILENT) {
            SetRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
        mRingtonePlayer.play(audioTask);
    }

    private void ReleaseAudioTaskPrivate() {
        mRingtonePlayer.release();
        // Silent is not restored, because RunAudioTaskPrivate never changes the mode away from
        // silent.
        if (mStoredRingerMode != AudioManager.RINGER_MODE_SILENT) {
            SetRingerMode(mStoredRingerMode);
        }
        if (mJustStarted) {
            mJustStarted = false;
            // Read after the ring task restored its mode and before the call mode is applied;
            // StopSessionPrivate restores it.
            mPreviousMode = mAudioManager.getMode();
            UpdateAudioManagerMode(mADevManager.getCurrentPair());
        }
    }

    private void RecordPermissionGrantedPrivate(boolean need_allow) {
        // Repeating the current permission value does nothing. During a session, unless a ring
        // task plays, a grant starts the recorder and sends the pair list to native, and a revoke
        // stops the recorder.
        if (mPermissionGranted == need_allow) {
            return;
        }
        mPermissionGranted = need_allow;
        if (mSessionStarted && !mRingtonePlayer.isPlaying()) {
            if (mPermissionGranted) {
                StartRecorderPrivate(0);
                QueueUpdateDeviceManagerForAudioDevices(GetAudioDevicePairs());
            } else {
                StopRecorderPrivate();
            }
        }
    }

    private void CheckVideoStatePrivate(boolean is_video_enabled) {
        // auto switch to loudspeaker device if video enabled
        if (mAudioCall && is_video_enabled) { // audio call
            final AudioDevicePair current = mADevManager.getCurrentPair();
            if (current.GetVariant() == BUILTIN_MIC_AND_QUIET_SPEAKER) {
                mADevManager.switchCurrentPair(BUILTIN_MIC_AND_LOUD_SPEAKER, DeviceChangingCause.AUTO);
            }
        }
    }

    private void SetAudioCallPrivate(boolean is_audio_call, int cause_int) {
        final DeviceChangingCause cause = DeviceChangingCause.FromInt(cause_int);
        // Acts when the call type changes, and always on START even when the type is unchanged.
        // Audio calls move loud to quiet and video calls move quiet to loud, then native is told
        // the new type.
        if (is_audio_call != mAudioCall || cause == START) {
            mAudioCall = is_audio_call;
            mADevManager.setAudioCall(mAudioCall);
            final AudioDevicePair current = mADevManager.getCurrentPair();
            if (mAudioCall) { // audio call: only quiet dev pairs
                if (current != null && current.GetVariant() == BUILTIN_MIC_AND_LOUD_SPEAKER) {
                    mADevManager.switchCurrentPair(BUILTIN_MIC_AND_QUIET_SPEAKER, cause);
                }
            } else { // videocall switch to BUILTIN_MIC_AND_LOUD if current variant is BUILTIN_MIC_AND_QUIET_SPEAKER
                if (current != null && current.GetVariant() == BUILTIN_MIC_AND_QUIET_SPEAKER) {
                    mADevManager.switchCurrentPair(BUILTIN_MIC_AND_LOUD_SPEAKER, cause);
                }
            }
            QueueAudioCallChanged(is_audio_call);
        }
    }

    private void SetFaceProximityPrivate(boolean is_near) {
        DebugMessage("SetFaceProximityPrivate: curr=" + mFaceProximity + " new=" + is_near);
        // Acts only on a change. Moving near during a session switches the loud pair to the quiet
        // one and remembers the pair in mLastUsedPair. Moving away switches nothing here.
        if (is_near != mFaceProximity) {
            mFaceProximity = is_near;
            mADevManager.setProximity(mFaceProximity);
            if (mSessionStarted && mFaceProximity) {
                mLastUsedPair = mADevManager.getCurrentPair();
                if (mLastUsedPair.GetVariant() == BUILTIN_MIC_AND_LOUD_SPEAKER) { // switch to  BUILTIN_MIC_AND_QUIET
                    mADevManager.switchCurrentPair(BUILTIN_MIC_AND_QUIET_SPEAKER, DeviceChangingCause.AUTO);
                }
            }
        }
    }

    private void FocusChangedPrivate(int focusChange) {
        DebugMessage("Audio focus changed: " + focusChange);
        // Ignored outside a session.
        if (!mSessionStarted)
            return;

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // Every kind of loss stops the devices, returns to normal mode with the speakerphone
            // off, and pauses the renderer.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: { // stop devices
                StopAudioDevices();
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                mAudioManager.setSpeakerphoneOn(false);
                QueueResetRendererDevice(true);
                break;
            }
            // A gain restarts the session through the queue and resumes the renderer; focus values
            // other than the ones listed are ignored.
            case AudioManager.AUDIOFOCUS_GAIN: { // restart audio session
                RestartAudioSessionPrivate();
                QueueResetRendererDevice(false);
                break;
            }
        }
    }

    public void PhoneStateChangedPrivate(boolean InCall) {
        DebugMessage("Phone state changed, transiting to 'focus changed'.");
        // A phone call in progress is treated as a full focus loss, and its end as a gain.
        if (InCall) {
            FocusChangedPrivate(AudioManager.AUDIOFOCUS_LOSS);
        } else {
            FocusChangedPrivate(AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void RecordPermissionGranted(boolean b) {
        QueuePermissionGranted(b);
    }

    /**
     * Enables or disables SetRingerMode; the flag also drops to false by itself after a
     * SecurityException.
     */
    public void SetNotificationPoliciyAccess(boolean b) {
        mNotificationPolicyAccess = b;
    }

    /**
     * Created on the first Instance() call and never reset here.
     */
    private static TrueconfAudioManager s_Instance = null;

    public static TrueconfAudioManager Instance() {
        if (s_Instance == null) {
            s_Instance = new TrueconfAudioManager();
        }
        return s_Instance;
    }
}
