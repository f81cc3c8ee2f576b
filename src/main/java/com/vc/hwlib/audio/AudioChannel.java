/*
 * Wraps one AudioSession for a single direction and drives the native audio engine through
 * JniManager. create starts the engine from the session's device parameters, using an optional
 * sample-rate override. On Android N and later it then tries to route to the device's system
 * AudioDeviceInfo. start and stop forward the player flag, and destroy stops the channel, drops
 * the routing object, then destroys the native device. The routing object is stored as a plain
 * Object, and setRoutingObject keeps it only if it really is an AudioRouting, so the cast in
 * getRoutingObject never fails.
 */
package com.vc.hwlib.audio;

import android.media.AudioDeviceInfo;
import android.media.AudioRouting;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDeviceType;
import com.vc.data.enums.Oboe;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

public class AudioChannel {

    private static final String TAG = AudioChannel.class.getSimpleName();

    /**
     * Created by the constructor for the given direction; setSession may later replace it, but
     * never with null.
     */
    private AudioSession m_session;
    /**
     * 0 means create uses the device's own sample rate; any positive value overrides it.
     */
    private int m_initialSamplerate = 0;
    private Object m_audioRouting = null;  //!< Android 7.0 API; must be cast to AudioRouting in runtime only!

    // to prevent creating in other packages
    AudioChannel(Oboe.Direction direction) {
        // Every channel starts with its own session, so the getters that read m_session work right
        // after construction.
        m_session = new AudioSession(direction);
    }

    public final boolean isMuted() {
        return m_session.getMute();
    }

    public final boolean isRunning() {
        final Oboe.State state = m_session.getRunState();
        // Starting also counts as running, so this is already true while a start is still in
        // progress.
        return state == Oboe.State.Started || state == Oboe.State.Starting;
    }

    public final boolean isStarting() {
        final Oboe.State state = m_session.getRunState();
        return state == Oboe.State.Starting;
    }

    public final boolean isStopping() {
        final Oboe.State state = m_session.getRunState();
        return state == Oboe.State.Stopping;
    }

    public final boolean isOk() {
        return m_session.getParams().isOk();
    }

    public final boolean getEchoCancelRequired() {
        return m_session.getParams().echoCancelRequired;
    }

    public final AudioDeviceDescriptor device() {
        return m_session.device();
    }

    public final AudioSession getSession() {
        return m_session;
    }

    final int getStreamType() {
        return m_session.getStream();
    }

    public boolean start() {
        // The session's player flag tells the native side whether to start the output device or
        // the input device; the native result is returned as is.
        return VCEngine.getManagers().getAppLogic().getJniManager().StartAudioDevice(m_session.isPlayer());
    }

    public void stop() {
        VCEngine.getManagers().getAppLogic().getJniManager().StopAudioDevice(m_session.isPlayer());
    }

    public void setSession(AudioSession sess) {
        // A null argument is ignored and the current session is kept.
        if (null != sess)
            m_session = sess;
    }

    /**
     * Returns false only when there is no session or the native init fails. The result of the
     * routing step does not affect it, so a missing routing object still gives true.
     */
    public boolean create() {
        if (null == m_session)
            return false;

        final AudioDeviceDescriptor dev = m_session.device();
        final AudioDeviceDescriptor.DevParams dp = dev.getParams();
        int sampleRate = dp.sampleRate;
        // For example, if the device reports 48000 and setInitialSamplerate(44100) was called, the
        // engine is started at 44100.
        if (m_initialSamplerate > 0)
            sampleRate = m_initialSamplerate;
        boolean player = m_session.getDirection() == Oboe.Direction.Output;
        // The device type must match the direction: an output channel uses the device's output
        // type and an input channel its input type.
        final int deviceType = player ? dev.getTypeOut().toInt() : dev.getTypeIn().toInt();
        if (!VCEngine.getManagers().getAppLogic().getJniManager().InitAudioEngine(player, m_session.getOboeApi(),
                dp.getSystemId(), deviceType, m_session.getStream(), sampleRate)) {
            AppLogger.e(TAG, "Failed create audio channel for " + m_session + "!");
            return false;
        }

        // AudioRouting exists only from API 24 (N), so the routing step is skipped on older
        // systems.
        if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT)
            setAudioRouting(dev.getParams().getSysParams());

        AppLogger.d(TAG, "Create audio channel for " + m_session + ". Success!");
        return true;
    }

    public void destroy() {
        // The channel is stopped and its routing reference is cleared before the native device is
        // destroyed, so a later create on this channel does not reuse a stale routing object.
        stop();
        clearRoutingObject();

        VCEngine.getManagers().getAppLogic().getJniManager().DestroyAudioDevice(m_session.getDirection() == Oboe.Direction.Input);
        AppLogger.d(TAG, "Audio channel destroyed for " + m_session);
    }

    public final void setInitialSamplerate(int freq) {
        m_initialSamplerate = freq;
    }

    public final int getInitialSamplerate() {
        return m_initialSamplerate;
    }

    public void setMuteState(boolean mute) {
        m_session.setMute(mute);
    }

    @Override
    public String toString() {
        return m_session.device().toString();
    }

    /* ************ AudioRouting object methods *********************** */

    /*!
     * \brief Set/clear/get native object storage for AudioRouting object.
     *
     * It's necessary to exclude access to AudioRouting when AudioChannel
     * invoked in devices before Nougat.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    protected final void setRoutingObject(Object obj) {
        // Any value that is not an AudioRouting, including null, clears the stored object.
        m_audioRouting = obj instanceof AudioRouting ? obj : null;
    }

    @RequiresApi(Build.VERSION_CODES.N)
    protected final AudioRouting getRoutingObject() {
        return (AudioRouting) m_audioRouting;
    }

    /*!
     * \returns NULL if no routing object is set or no device is routed.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    protected final AudioDeviceInfo getRoutedDevice() {
        AudioRouting rt = getRoutingObject();
        return rt != null ? rt.getRoutedDevice() : null;
    }

    protected final void clearRoutingObject() {
        m_audioRouting = null;
    }

    /*!
     * \brief Routes AudioChannel data flow to preferred device.

     * Returns 'true' if successfully routed audio or if no device info is given!
     * NOTE: AudioChannel does not check currently active preferred device and can route by force.
     * Returns 'false' if an error occurred or no routing object is set!
     * \sa getPreferredDevice(), AudioRouting::setPreferredDevice()
     */
    @RequiresApi(Build.VERSION_CODES.N)
    protected final boolean setAudioRouting(AudioDeviceInfo dev_info) {
        // Having no target device counts as success, and routing is left untouched.
        if (dev_info == null) {
            AppLogger.i(TAG, "setAudioRouting(): device info is null");
            return true;
        }

        boolean ret = false;

        AudioRouting routing = getRoutingObject();

        if (routing != null) {
            // After a successful setPreferredDevice, the preferred device is read back and
            // compared by id only for logging. The method returns true even if the device read
            // back differs or is null. It returns false only when setPreferredDevice itself fails
            // or no routing object is set.
            if (routing.setPreferredDevice(dev_info)) {
                final AudioDeviceInfo route_dev = routing.getPreferredDevice();

                if (route_dev != null) {
                    if (route_dev.getId() != dev_info.getId()) {
                        AppLogger.e(TAG, "Preferred device differs: set to " + devInfoStr(dev_info) +
                                " routing object " + routing + "; actual " + devInfoStr(route_dev));
                    } else {
                        AppLogger.d(TAG, "Successfully set routing to " + devInfoStr(route_dev) +
                                " routing object " + routing);
                    }
                } else {
                    AppLogger.e(TAG, "No preferred device after successfull setPreferredDevice() to " + devInfoStr(dev_info) +
                            " routing object " + routing);
                }

                ret = true;
            } else {
                AppLogger.e(TAG, "Can't set audio routing to " + devInfoStr(dev_info) +
                        " routing object " + routing + "; current " + routing.getPreferredDevice());
            }
        }

        return ret;
    }

    /*! Returns string repr of AudioDeviceInfo.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    protected final String devInfoStr(AudioDeviceInfo dev_info) {
        StringBuilder out = new StringBuilder();

        final boolean is_sink = dev_info.isSink();
        final int  sysType = dev_info.getType();
        // Tracks whether "sink" was written, so a comma is added only when both directions apply.
        boolean was = false;

        out.append("name:").append(dev_info.getProductName());
        out.append(" sysId:").append(dev_info.getId());
        out.append(" type:").append(sysType).append('(');
        if (is_sink) {
            out.append(AudioOutDeviceType.find(sysType));
        } else {
            out.append(AudioInDeviceType.find(sysType));
        }
        out.append(") dir:[");

        if (is_sink) {
            was = true;
            out.append("sink");
        }

        if (dev_info.isSource()) {
            if (was) {
                out.append(',');
            }

            out.append("source");
        }

        out.append(']');

        return out.toString();
    }

}
