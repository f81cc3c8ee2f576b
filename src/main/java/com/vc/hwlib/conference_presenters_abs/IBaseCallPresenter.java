/*
 * Contract for call presenters. It covers conference queries, call and audio actions, and the
 * event callbacks (onInviteRequest, onSayReplica, onPodiumRequest, onPodiumLeave, onHangup) that
 * CallAbsPresenter calls from EventBus conference events. Concrete subclasses implement those
 * callbacks and switchFlashLight.
 */
package com.vc.hwlib.conference_presenters_abs;

import android.graphics.Bitmap;

import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.JniConferenceType;
import com.vc.data.enums.JniParticipantRole;
import com.vc.hwlib.audio.AudioDevicePair;
import com.vc.jnilib.data.DeviceConfig;

import java.util.ArrayList;

public interface IBaseCallPresenter {
    void bindToEvets();

    void unbindFromEvents();

    String getConferenceName();

    JniConferenceType getConferenceType();

    String getConferenceOwner();

    int getStatus(String peerId);

    int getRole(String peerId);

    Bitmap getAvatar(String peerId, int width, int height);

    byte[] getThumbnail(String peerId, int width, int height);

    ArrayList<PeerDescription> getContactsList();

    ArrayList<String> getParticipantIdsList();

    void invite(String peerId);

    void accept();

    void reject(String peerId);

    void kickOff(String peerId);

    void hangup(boolean forced);

    void goOnPodium();

    void leavePodium();

    void sayReplica(boolean start);

    void switchFlashLight(boolean on);

    boolean selectAudio(AudioDevicePair pair, DeviceConfig.DeviceChangingCause cause);

    void muteAudioStream(boolean isMicroMute, DeviceConfig.DeviceChangingCause cause);

    void onInviteRequest(String uid);

    /**
     * CallAbsPresenter passes true for the flag when a peer takes the remark role and false when
     * that same peer leaves it.
     */
    void onSayReplica(String uid, boolean isLeader);

    void onPodiumRequest(String uid, JniParticipantRole role);

    void onPodiumLeave(String uid);

    void onHangup();
}
