/*
 * Base class for call presenters. It forwards conference queries and actions to the LibUtils
 * native wrapper, the conference manager and the audio manager. It also turns EventBus conference
 * events into the abstract callbacks of IBaseCallPresenter, which subclasses implement.
 * bindToEvets must run before events can arrive, and unbindFromEvents should run when done,
 * because EventBus keeps the registered instance. Role notifications update state kept across
 * events: which peer holds the remark (replica) role and which peers are in the podium list.
 */
package com.vc.hwlib.conference_presenters_abs;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.GroupConferenceSubType;
import com.vc.data.enums.JniConferenceType;
import com.vc.data.enums.JniParticipantRole;
import com.vc.hwlib.audio.AudioDevicePair;
import com.vc.hwlib.audio.TrueconfAudioManager;
import com.vc.intent.EventConferenceChangeRoleRequest;
import com.vc.intent.EventConferenceEntryRequest;
import com.vc.intent.EventConferenceRoleNotify;
import com.vc.intent.EventHangUp;
import com.vc.jnilib.data.DeviceConfig;
import com.vc.model.Participant;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class CallAbsPresenter implements IBaseCallPresenter {

    private boolean isStartReplica;
    private LibUtils jniCall = new LibUtils();

    @Override
    public void bindToEvets() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unbindFromEvents() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getConferenceName() {
        return jniCall.getCurrentConferenceName();
    }

    @Override
    public JniConferenceType getConferenceType() {
        return jniCall.getConferenceType();
    }

    @Override
    public String getConferenceOwner() {
        return jniCall.getConferenceOwner();
    }

    @Override
    public int getStatus(String peerId) {
        return jniCall.getStatus(peerId);
    }

    /**
     * Returns 0 for every peer.
     */
    @Override
    public int getRole(String peerId) {
        return 0;
    }

    @Override
    public Bitmap getAvatar(String peerId, int width, int height) {
        return jniCall.getAvatar(peerId, width, height);
    }

    @Override
    public byte[] getThumbnail(String peerId, int width, int height) {
        return jniCall.getThumbnail(peerId, width, height);
    }

    /**
     * Calls update on the contacts before reading the list, so the caller gets the refreshed
     * contents.
     */
    @Override
    public ArrayList<PeerDescription> getContactsList() {
        MyProfile.getContacts().update();
        return MyProfile.getContacts().getContactList();
    }

    @Override
    public ArrayList<String> getParticipantIdsList() {
        MyProfile.getConferenceInterlocutors().update();
        return MyProfile.getConferenceInterlocutors().getIdList();
    }

    @Override
    public void invite(String peerId) {
        jniCall.invitePeer(peerId);
    }

    @Override
    public void accept() {
        VCEngine.getManagers().getAppLogic().getConferenceManager().acceptCall();
    }

    @Override
    public void reject(String peerId) {
        jniCall.reject(peerId);
    }

    @Override
    public void kickOff(String peerId) {
        jniCall.kickOff(peerId);
    }

    @Override
    public void hangup(boolean force) {
        jniCall.hangup(force);
    }

    @Override
    public void goOnPodium() {
        jniCall.goOnPodium();
    }

    @Override
    public void leavePodium() {
        jniCall.leavePodium();
    }

    @Override
    public void sayReplica(boolean start) {
        jniCall.sayReplica(start);
    }

    public static TrueconfAudioManager getAudioManager() {
        return TrueconfAudioManager.Instance();
    }

    @Override
    public boolean selectAudio(AudioDevicePair pair, DeviceConfig.DeviceChangingCause cause) {
        TrueconfAudioManager.Instance().SetAudioPair(pair, cause);
        return true;
    }

    @Override
    public void muteAudioStream(final boolean mute, DeviceConfig.DeviceChangingCause cause) {
        TrueconfAudioManager.Instance().MuteRecorder(mute, cause);
    }

    /**
     * For registered instances, EventBus calls the onEventMainThread methods on the main thread;
     * each one maps one event type to one callback.
     */
    public void onEventMainThread(EventHangUp event) {
        onHangup();
    }

    public void onEventMainThread(EventConferenceEntryRequest event) {
        onInviteRequest(event.getPeerId());
    }

    public void onEventMainThread(EventConferenceChangeRoleRequest event) {
        String peerId = event.getPeerId();
        JniParticipantRole role = event.getRole();
        onPodiumRequest(peerId, role);
    }

    /**
     * Peers reported with a reporter or podium role. A second such notification for the same peer
     * counts as leaving the podium.
     */
    private List<String> mPodiumReporters = new ArrayList<>();
    /**
     * Holds the peer that has the remark while isStartReplica is true, and null otherwise.
     */
    private String mReplicaReporterId;

    public void onEventMainThread(EventConferenceRoleNotify event) {
        String peerId = event.getPeerId();
        int role = event.getRole();

        // Notifications with no peer id or with role -1 are ignored.
        if(TextUtils.isEmpty(peerId) || role == -1)
            return;

        JniParticipantRole roleType = JniParticipantRole.FromInt(role);

        // Only the first PR_REMARK starts a replica. While one is active, a remark for another
        // peer falls through to the later branches and, not being reporter or podium, is ignored.
        if(!isStartReplica && roleType == JniParticipantRole.PR_REMARK) {
            isStartReplica = true;
            mReplicaReporterId = peerId;
            onSayReplica(peerId, true);
        }
        else if(peerId.equals(mReplicaReporterId) && isStartReplica && roleType != JniParticipantRole.PR_REMARK) {
            isStartReplica = false;
            mReplicaReporterId = null;
            onSayReplica(peerId, false);
        }
        else if(roleType == JniParticipantRole.PR_REPORTER || roleType == JniParticipantRole.PR_PODIUM) {
            if(mPodiumReporters.size() > 0) {
                for(String reporterId : mPodiumReporters)
                    if(peerId.equals(reporterId)) {
                        onPodiumLeave(reporterId);
                        mPodiumReporters.remove(reporterId);
                        // Returning right after the remove exits the for-each loop before its
                        // iterator sees the changed list, which would otherwise throw
                        // ConcurrentModificationException.
                        return;
                    }
            }
            mPodiumReporters.add(peerId);
        }
    }

    /**
     * Throws while the conference is idle. In the GCST_FULL subtype every peer counts as on the
     * podium. Otherwise a leader counts only when flagged as on the podium, while podium and
     * reporter roles always count.
     */
    public static boolean isOnPodium (String peerId) throws Exception {

        if(VCEngine.getManagers().getAppLogic().getConferenceManager().isIdle())
            throw new Exception("Conference state is Idle");

        if(LibUtils.getInstance().getConferenceSubType() == GroupConferenceSubType.GCST_FULL)
            return true;

        Participant p = LibUtils.getInstance().getParticipantInfo(peerId);
        return (p.getRole() == JniParticipantRole.PR_LEADER && p.isOnPodium())
                || p.getRole() == JniParticipantRole.PR_PODIUM
                || p.getRole() == JniParticipantRole.PR_REPORTER;
    }
}
