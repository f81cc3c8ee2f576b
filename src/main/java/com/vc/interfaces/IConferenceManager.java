/*
 * Contract for the call and conference controller. It starts outgoing calls, handles incoming
 * calls and conference invitations, joins or creates conferences, and finishes calls. It also
 * holds the session state behind getter and setter pairs: call state, conference type and
 * settings, entrance type, camera preview, chat and user-grid display, topic, and owner and podium
 * flags. The call, join, create and incoming methods take a Context and return a boolean.
 */
package com.vc.interfaces;

import android.content.Context;
import android.graphics.Rect;

import com.vc.data.ConferenceProperties;
import com.vc.data.enums.CallState;
import com.vc.data.enums.CameraPreviewState;
import com.vc.data.enums.ChatState;
import com.vc.data.enums.ConferenceEntranceType;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.JniParticipantRole;
import com.vc.data.enums.UserGridType;
import com.vc.data.gui.GridLayoutParams;
import com.vc.model.Participant;

import java.util.List;

public interface IConferenceManager extends IManagers{
	/**
	 * userLogin and domain together identify the callee; isVideoCall chooses between a video call
	 * and an audio call.
	 */
	boolean call(Context context, String userLogin, String domain, boolean isVideoCall);

	void cancelDelayedCallRunnable();

	boolean isJoiningConference();

	boolean invitePeers(String[] peers);

	boolean joinConference(Context context, String conferenceId);

	boolean incomingCall(Context context, String callerId, boolean isVideoCall);

	boolean incomingConference(Context context, String conferenceId, int presetType);

	/**
	 * isAudio selects an audio conference, invitees is the list of people to invite, and topic is
	 * the conference title.
	 */
	boolean createConference(Context context, boolean isAudio, List<String> invitees, String topic);

	/**
	 * password goes with conferenceId, and audioOnly asks to join without video.
	 */
	boolean joinByConferenceId(Context context, String conferenceId, String password, boolean audioOnly);

	void searchByConferenceId(Context context, String conferenceId);

	void printConferenceState();

	boolean isIdle();

	boolean isPhoneStateIdle();

	boolean isReceiveFakeCall();

	boolean isPlaceFakeCall();

	void showAbInConference(boolean show);

	boolean isConference();

    boolean isAbInConference();

    boolean isPlaceCall();

	boolean isReceiveCall();

	/**
	 * Two flags shape the finish: hangupAll, and whether related notifications are also removed.
	 */
	void finishCall(boolean hangupAll, boolean isNeedRemoveNotifications);

    Participant getCurrentParticipant();

	void updateCurrentParticipant();

	void onCallFinished();

    long getConferenceStartTime();

    long getConferenceDuration();

    long getLastConferenceDuration();

    String getInterlocutorName();

	String getInterlocutorId();

    boolean isCalling();

    CallState getCallState();

    void setCallState(CallState callState);

    /**
     * Takes both an expected current state and a target state and returns a boolean, unlike
     * setCallState, which takes only the target and returns nothing.
     */
    boolean expectAndSetCallState(CallState expectedCsState, CallState dstCsState);

    void startConference();

    List<ConferenceProperties> getConferenceSettings();

    ConferenceType getCurrentConferenceType();

    void setCurrentConferenceType(ConferenceType conferenceType);

    ConferenceProperties getCurrentConferenceSettings();

    boolean isAutomaticEntryToConference();

    void setAutomaticEntryToConference(boolean automaticEntryToConference);

    boolean acceptCall();

    ConferenceEntranceType getEntranceType();

    void setEntranceType(ConferenceEntranceType entranceType);

    CameraPreviewState getCameraPreviewState();

    void setCameraPreviewState(CameraPreviewState cameraPreviewState);

    void onConferenceCreated(int state);

    /**
     * enable switches phone-state listening on or off for the given Context.
     */
    void listenerPhoneState(Context context, boolean enable);

    boolean forgotCallFromBackground();

    boolean isP2PCall();

    boolean startWithAudioOnly();

    boolean isGroupCall();

    /**
     * The invitation arrives as JSON text.
     */
    void handleInvite(String jsonText);

    void onRejectReceived(String reason);

    void switchChatShowing(ChatState chatState);

    ChatState getChatState();

    String getConferenceTopic();

    void setConferenceTopic(String conferenceTopic);

    String getLastConferenceOwner();

    /**
     * Both role handlers take the peer id and that peer's role before the request or offer.
     */
    void handleRoleRequest(final String peerId, final JniParticipantRole oldRole);

    void handleRoleOffer(final String peerId, final JniParticipantRole oldRole);

    boolean isConferenceOwner();

    /**
     * User-grid display has four parts, each with its own setter: layout params, a shown flag, a
     * grid type and a flag for whether minimizing is available.
     */
    GridLayoutParams getUserGridParams();

    void setUserGridParams(GridLayoutParams userGridParams);

    boolean isShowUserGrid();

    void setShowUserGridState(boolean show);

    UserGridType getShowUserGridType();

    void setShowUserGridType(UserGridType showUserGridType);

    boolean isMinimizeUserGridAvailable();

    void setMinimizeUserGridAvailable(boolean minimizeUserGridAvailable);

    boolean isShowAddUserList();

    void setShowAddUserList(boolean isShowAddUserList);

    String getGroupChatName();

    /**
     * This is a second conference-type getter, separate from getCurrentConferenceType; this one
     * has no setter.
     */
    ConferenceType getCurrentJniConferenceType();

    boolean canEnterByConferenceId();

    boolean isPublicConference();

    void setPublicConference(boolean publicConference);

    boolean isConferenceOwnerOnPodium();

    void setConferenceOwnerPodiumState(boolean isConferenceOwnerOnPodium);

	boolean isRejectedByTimeout();

    Rect getRect();

    void setRect(Rect rect);

    void forceSetIsP2P(boolean isP2P);

    /**
     * Autoselector has two separately set flags: whether it is supported and whether it is
     * enabled.
     */
    boolean isAutoselector();

    void setAutoselectorEnabled(boolean isAutoselector);

    boolean isAutoselectorSupported();

    void setAutoselectorSupported(boolean autoselectorSupported);

	void setJoinUrl(String joinUrl);

    String getJoinUrl();
}
