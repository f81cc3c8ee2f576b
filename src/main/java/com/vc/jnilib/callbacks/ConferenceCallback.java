/*
 * Receives conference callbacks from the native layer through IConferenceCallback and turns each
 * one into app state or EventBus events. Most handlers log, then either pass values to the
 * conference manager reached through VCEngine or post an event for UI subscribers. Some events are
 * posted sticky so that subscribers registering later still get them. OnConferenceCreated acquires
 * a Wi-Fi multicast lock kept in wifiLock, and OnConferenceDeleted releases it, stops audio and
 * records the finished call. Join results are mapped through the nested JniRejectCause enum, and
 * the wrapped Context resolves string resources for native code.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.Toast;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerStatusHelper;
import com.vc.data.db.RecentContactsManager;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.JniConferenceType;
import com.vc.data.enums.JniParticipantRole;
import com.vc.data.enums.JniRoleEventType;
import com.vc.data.enums.JniRoleInquiryAnswer;
import com.vc.data.enums.PeerStatus;
import com.vc.data.enums.TerminationCause;
import com.vc.gui.activities.Call;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.hwlib.audio.TrueconfAudioManager;
import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.intent.EventAcceptReceived;
import com.vc.intent.EventAcceptSent;
import com.vc.intent.EventAddToPodium;
import com.vc.intent.EventCallAdded;
import com.vc.intent.EventCmdChangeAudioDevice;
import com.vc.intent.EventCmdChangeCamera;
import com.vc.intent.EventCmdSetAudioDeviceState;
import com.vc.intent.EventCmdSetCameraState;
import com.vc.intent.EventConferenceActiveSpeakerChanged;
import com.vc.intent.EventConferenceJoinReceived;
import com.vc.intent.EventConferencePasswordRequired;
import com.vc.intent.EventConferenceRoamingDenied;
import com.vc.intent.EventConferenceRoleNotify;
import com.vc.intent.EventConferenceUsersClicked;
import com.vc.intent.EventDeviceStatusChangedConference;
import com.vc.intent.EventHangUp;
import com.vc.intent.EventInvitationRejected;
import com.vc.intent.EventJoinReceived;
import com.vc.intent.EventOnDeviceFilterState;
import com.vc.intent.EventOnPodiumState;
import com.vc.intent.EventOnRoleDowngrade;
import com.vc.intent.EventOnVadChanged;
import com.vc.intent.EventRemovedFromPodium;
import com.vc.intent.EventStartConference;
import com.vc.intent.EventUpdatePeerList;
import com.vc.intent.EventUpdatePeerStatusInNavigationMenu;
import com.vc.intent.ShortcutHelper;
import com.vc.interfaces.IConferenceManager;
import com.vc.jnilib.convention.IConferenceCallback;
import com.vc.jnilib.data.CallInfoJni;
import com.vc.jnilib.data.DeviceConfig;
import com.vc.jnilib.data.DeviceStatus;
import com.vc.jnilib.data.VariantData;
import com.vc.model.Participant;
import com.vc.model.VCEngine;
import com.vc.screen_capture.ScreenCapturePresenter;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.LibUtils;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.graphics.bitmap.BitmapGenerator;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

/**
 * Extends ContextWrapper so that GetString and GetStringArg resolve resources against the Context
 * passed to the constructor.
 */
public class ConferenceCallback extends ContextWrapper implements IConferenceCallback {

    private final static String TAG = ConferenceCallback.class.getSimpleName();
    private final BitmapGenerator sBitmapGenerator;
    private final static int DELAY = 8000;
    /**
     * Multicast lock held from OnConferenceCreated until OnConferenceDeleted; it is null until the
     * first conference is created and is replaced by a new lock on each creation.
     */
    private WifiManager.MulticastLock wifiLock;

    public ConferenceCallback(Context ctx) {
        super(ctx);
        sBitmapGenerator = new BitmapGenerator(ctx.getResources());
    }

    /**
     * Starts the conference through the conference manager, and posts EventStartConference as
     * well, but only in Android TV mode.
     */
    private void StartConference() {
        VCEngine.getManagers().getAppLogic().getConferenceManager().startConference();
        if (ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx())) {
            EventBus.getDefault().post(new EventStartConference());
        }
    }

    @Override
    public void OnAcceptReceived(String peerId, String displayName) {
        TraceHelper.print(peerId + " " + displayName);
        // The audio session is started before EventAcceptReceived is posted, so subscribers
        // reacting to the accept find audio already running.
        TrueconfAudioManager.Instance().StartAudioSession();
        EventBus.getDefault().post(new EventAcceptReceived(peerId, displayName));
    }

    @Override
    public void OnAcceptSent(String peerId, String namedConferenceid) {
        TraceHelper.print(peerId);
        EventBus.getDefault().post(new EventAcceptSent(peerId, namedConferenceid));
    }


    @Override
    public void OnActiveSpeakerChanged(String[] activeSpeaker) {
        EventBus.getDefault().post(new EventConferenceActiveSpeakerChanged(activeSpeaker));
    }

    @Override
    public void OnConferenceCreated(String confName, int conferenceType, int result) {
        TraceHelper.print("result = " + result);
        // Converts the native int to JniConferenceType before the lock and manager calls that
        // follow.
        final JniConferenceType conferenceTypeEnum = JniConferenceType.getType(conferenceType);
        // The lock is acquired before the manager learns of the creation result, and it is
        // acquired whatever that result is.
        setWifiLockAcquired(true);
        VCEngine.getManagers().getAppLogic().getConferenceManager().onConferenceCreated(result);
        // Stores the simplified type; OnRoleEventOccured later compares the stored type with
        // ConferenceType.ROLE.
        VCEngine.getManagers().getAppLogic().getConferenceManager().setCurrentConferenceType(
                JniConferenceType.simplifyJniConferenceType(conferenceTypeEnum));
    }

    /**
     * With true, any lock still held is released first, then a new multicast lock is created and
     * acquired, so repeated conference creation does not leave earlier locks held. If the
     * WifiManager service is unavailable, wifiLock keeps the previous, released lock. With false,
     * a held lock is only released. The isHeld checks keep release from being called on a lock
     * that is not held.
     */
    private void setWifiLockAcquired(boolean lock) {
        if (lock) {
            if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
            WifiManager wifi = (WifiManager) VCEngine.appInfo().getAppCtx().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                wifiLock = wifi.createMulticastLock("MulticastTester");
                wifiLock.acquire();
            }
        } else {
            if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
        }
    }

    /**
     * Tears down conference state in order: it clears the interlocutors, stops audio, releases the
     * Wi-Fi lock and tells the manager the call finished. Next it schedules a network refresh,
     * posts hang-up events, records the most recent call and finally checks the background state.
     */
    @Override
    public void OnConferenceDeleted(String namedConferenceId, int result) {
        TraceHelper.print();
        MyProfile.getConferenceInterlocutors().clear();
        TrueconfAudioManager.Instance().StopAudioSession();
        setWifiLockAcquired(false);
        VCEngine.getManagers().getAppLogic().getConferenceManager().onCallFinished();
        // Runs 100 ms later on the VCEngine handler, after this callback has returned and the
        // manager has finished the call.
        VCEngine.getHandler().postDelayed(() -> {
            VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
            // Despite its name, this ends any active screen capture session.
            hideNotificationIfAppIsNotForeground();
        }, 100);
        EventBus.getDefault().post(new EventUpdatePeerStatusInNavigationMenu());
        EventBus.getDefault().post(new EventHangUp());
        // Asks the native call list for a single entry of any type; only a non-null result is
        // processed, and its first element is treated as the call that just ended.
        CallInfoJni[] calls = VCEngine.getManagers().getAppLogic().getJniManager()
                .LastCallsGetList(RecentContactsManager.READ_TYPE_ALL, 1);
        if (calls != null) {
            // Launcher shortcuts are rebuilt only on API levels above N_MR1, that is 26 and later.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
                ShortcutHelper.createShortcuts(VCEngine.appInfo().getAppCtx());
            }

            CallInfoJni newCall = calls[0];
            TerminationCause cause = newCall.getTerminationCause();
            // direction 2: incoming call that was not taken on another device
            if (newCall.getDirection() == 2 &&
                    !cause.equals(TerminationCause.TERMINATED_BY_ANOTHER_ACCEPT) &&
                    !cause.equals(TerminationCause.TERMINATED_BY_ANOTHER_REJECT)) {
                // Passes whether the call was not peer-to-peer, along with the full id and the
                // conference name of the missed call.
                VCEngine.getManagers()
                        .getData()
                        .getNotificationsStorage()
                        .showCallMissedNotification(newCall.getPeerId(), !newCall.isP2P(), newCall.getIdFull(), newCall.getM_conferenceName());
            }
            // Sticky, so a subscriber that registers after the hang-up still receives the newest
            // call.
            EventBus.getDefault().postSticky(new EventCallAdded(newCall));
        }
        App.checkBackgroundState();
    }

    /**
     * Does nothing before Lollipop or when the screen capture presenter is idle; otherwise it
     * closes the capture session.
     */
    private void hideNotificationIfAppIsNotForeground() {
        if(!OsVersionInfo.hasLolliPop()) {
            return;
        }
        if(ScreenCapturePresenter.getInstance().isIdle()) {
            return;
        }
        ScreenCapturePresenter.getInstance().closeSession();
    }

    /**
     * Only logs; the cause value is not used.
     */
    @Override
    public void OnConferenceDeletedWithCause(String conferenceId, int cause) {
        TraceHelper.print();
    }

    @Override
    public void OnJoinUrlUpdated(String join_url) {
        VCEngine.getManagers().getAppLogic().getConferenceManager().setJoinUrl(join_url);
    }

    @Override
    public void OnConferenceJoinResult(String namedConferenceId, String confName, String confPassword,
                                       String join_url, int conferenceType, int result,
                                       boolean autoselectorSupportedByServer, boolean autoselectorOnByServer,
                                       int tshMode) {
        TraceHelper.print();
        JniConferenceType confType = JniConferenceType.getType(conferenceType);
        // An unknown result code maps to UNDEFINED_CAUSE, which reaches the final else and shows
        // "conference not found".
        JniRejectCause reason = JniRejectCause.fromInt(result);
        // In TV mode an undefined conference type shows this toast in addition to whatever the
        // branches below do, so two toasts can appear.
        if(ConfigurationHelper.isAndroidTvMode()){
            if(confType == JniConferenceType.CT_UNDEFINED) {
                AlertGenerator.showToast(R.string.conference_not_found);
            }
        }


        // All three roaming failures post the same sticky event, so a screen opened afterwards can
        // still show the denial.
        if (reason == JniRejectCause.VSS_CONF_ROAMING_DENIED_REMOTE ||
                reason == JniRejectCause.VSS_CONF_ROAMING_CONNECT_FAILED ||
                reason == JniRejectCause.VSS_CONF_ROAMING_DENIED_LOCAL) {
            EventBus.getDefault().postSticky(new EventConferenceRoamingDenied());
        }
        else if (reason == JniRejectCause.CONFERENCE_PASSWORD_REQUIRED) {
            // Sticky so that the password prompt can be shown by a subscriber that registers after
            // this callback.
            EventBus.getDefault().postSticky(new EventConferencePasswordRequired(namedConferenceId));
        }
        else if (reason == JniRejectCause.JOIN_OK || reason == JniRejectCause.REJECTED_BY_PARTICIPANT) {
            EventBus.getDefault().post(new EventConferenceJoinReceived(namedConferenceId, confName, result));
            VCEngine.getManagers().getAppLogic().getConferenceManager().setCurrentConferenceType(
                    JniConferenceType.simplifyJniConferenceType(confType));
            VCEngine.getManagers().getAppLogic().getConferenceManager()
                    .setAutoselectorSupported(autoselectorSupportedByServer);
            VCEngine.getManagers().getAppLogic().getConferenceManager().setAutoselectorEnabled(autoselectorOnByServer);
            VCEngine.getManagers().getAppLogic().getConferenceManager().setJoinUrl(join_url);
            // Audio starts only after the manager holds the conference type, autoselector flags
            // and join URL.
            TrueconfAudioManager.Instance().StartAudioSession();
        } else if (reason == JniRejectCause.REJECTED_BY_WRONG_PASSWORD) {
            // Toasts are posted to App's handler instead of being shown directly from the
            // callback.
            App.getHandler().post(() -> Toast.makeText(VCEngine.appInfo().getAppCtx(),
                    R.string.invalid_pin, Toast.LENGTH_LONG).show());
        } else if(reason == JniRejectCause.VSS_CONF_MAX_PART_NUMBER_GUEST)  {
            App.getHandler().post(() -> Toast.makeText(VCEngine.appInfo().getAppCtx(),
                    R.string.guest_users_limit_reached, Toast.LENGTH_LONG).show());
        }
        else {
            // This is the fallback for every other reject cause: a full conference shows the
            // participants-limit text, any other cause "conference not found".
            App.getHandler().post(() -> Toast.makeText(VCEngine.appInfo().getAppCtx(),
                    reason == JniRejectCause.VSS_CONF_MAX_PART_NUMBER
                            ? R.string.participants_limit_reached
                            : R.string.conference_not_found, Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Maps a native state by ordinal: 0 gives CONNECT and 3 gives READY, while any value outside 0
     * to 4, such as -1 or 7, gives CLOSE.
     */
    public enum JniConferenceState {CONNECT, HANDSHAKE_REQUEST, HANDSHAKE_ANSWER, READY, CLOSE;

        /**
         * Cached because values() returns a new array on every call.
         */
        private final static JniConferenceState cache[] = values();

        public static JniConferenceState fromInt(int v) {
            return v >= 0 && v < cache.length ? cache[v] : CLOSE;
        }
    }


    /**
     * Reject causes keyed by native code rather than by ordinal: 0 to 18 for call-level causes and
     * 401 to 416 for server conference causes, with UNDEFINED_CAUSE at -1.
     */
    public enum JniRejectCause {
        UNDEFINED_CAUSE(-1),
        REJECTED_BY_PARTICIPANT(0),
        CONFERENCE_IS_BUSY(1),
        PARTICIPANT_IS_BUSY(2),
        PARTICIPANT_NOT_AVAILABLE_NOW(3),
        INVALID_CONFERENCE(4),
        INVALID_PARTISIPANT(5),
        JOIN_OK(6),
        REACH_MONEY_LIMIT(7),
        REJECTED_BY_ACCESS_DENIED(8),
        REJECTED_BY_LOGOUT(9),
        REJECTED_BY_RESOURCE_LIMIT(10),
        REJECTED_BY_LOCAL_RES(11),
        CONFERENCE_PASSWORD_REQUIRED(12),
        REJECTED_BY_WRONG_PASSWORD(13),
        REJECTED_BY_NOFRIEND(14),
        REJECTED_BY_BADRATING(15),
        REJECTED_BY_TIMEOUT(16),
        BY_ANOTHER_INSTANCE(17),
        USER_IS_GCONF_OWNER(18),


        VSS_CONF_NOT_FOUND(401),
        VSS_CANT_MAKE_CONF_ID(402),
        VSS_CONF_NOT_VALID(403),
        VSS_CONF_ACCESS_DENIED(405),
        VSS_CONF_NO_MONEY(406),
        VSS_CONF_MAX_PART_NUMBER(407),
        VSS_CONF_NOT_STARTED(408),
        VSS_CONF_EXPIRED(409),
        VSS_CONF_ROUTER_DENIED(410),
        VSS_CONF_LIC_LIMITED(411),
        VSS_CONF_EXISTS(412),
        VSS_CONF_ROAMING_CONNECT_FAILED(413),
        VSS_CONF_ROAMING_DENIED_LOCAL(414),
        VSS_CONF_ROAMING_DENIED_REMOTE(415),
        VSS_CONF_MAX_PART_NUMBER_GUEST(416);


        private int m_value;

        private JniRejectCause(int value) {
            m_value = value;
        }

        /**
         * Linear scan over all constants. For example, 407 returns VSS_CONF_MAX_PART_NUMBER, while
         * 404 or 99 match nothing and return UNDEFINED_CAUSE.
         */
        public static JniRejectCause fromInt(int v) {
            for (JniRejectCause val : cache)
                if (val.m_value == v)
                    return val;
            return UNDEFINED_CAUSE;
        }

        /**
         * Static fields of an enum are initialized after its constants; fromInt reads this only
         * once class initialization is complete.
         */
        private final static JniRejectCause cache[] = values();
    }

    @Override
    public void OnConferenceUsersClicked(boolean state) {
        TraceHelper.print("show = " + state);
        // The state is stored before the event is posted, because the event carries no value and
        // subscribers must read it from the manager.
        VCEngine.getManagers().getAppLogic().getConferenceManager().setShowUserGridState(state);
        EventBus.getDefault().post(new EventConferenceUsersClicked());
    }

    /**
     * Keys and Values are parallel arrays, so Values must have at least keys.length entries;
     * unknown keys are ignored. If both away and DND are true, the one appearing later in keys
     * wins. The presence of in_cloud counts regardless of its value.
     */
    @Override
    public void OnExtStatusArrived(String peerId, String[] keys, VariantData[] Values) {
        PeerStatus status = PeerStatus.LOGOFF;
        String description = "";
        // Remains -1 when device_type is absent.
        int extStatusOs = -1;
        boolean isLogoff = true;
        boolean isInCloud = false;
        for (int i = 0; i < keys.length; i++) {
            switch (keys[i]) {
                case "status_away":
                    if (Values[i].asBool()) {
                        status = PeerStatus.AWAY;
                    }
                    break;
                case "status_do_not_disturb":
                    if (Values[i].asBool()) {
                        status = PeerStatus.DND;
                    }
                    break;
                case "status_description":
                    description = Values[i].asString();
                    break;
                case "device_type":
                    extStatusOs = Values[i].asInt();
                    break;
                case "last_online_time":
                    isLogoff = false;
                    break;
                case "in_cloud":
                    isInCloud = true;
                    break;
            }
        }

        // When last_online_time and in_cloud are both present, IN_CLOUD overrides away or DND.
        // With no last_online_time and no away or DND, the status becomes ONLINE adjusted for the
        // device type. If last_online_time is present without in_cloud, away or DND, the status
        // stays LOGOFF. For example, keys {device_type} gives the device-specific online status,
        // and {device_type, last_online_time} gives LOGOFF.
        if (!isLogoff && isInCloud) {
            status = PeerStatus.IN_CLOUD;
        }
        else if(isLogoff && status == PeerStatus.LOGOFF){
            status = PeerStatusHelper.getStatusWithDevice(PeerStatus.ONLINE.toInt(), extStatusOs);
        }
        MyProfile.getContacts().updateExtStatus(peerId, status, description, extStatusOs);
    }

    @Override
    public String GetString(int resId) {
        TraceHelper.print("resId = " + resId);
        // Uses the Context passed to the constructor.
        return getString(resId);
    }

    @Override
    public String GetStringArg(int resId, String[] formatArgs) {
        TraceHelper.print("resId = " + resId + " formatArgs = " + formatArgs);
        // The array is passed as the varargs list, so each element becomes one format argument.
        return getString(resId, formatArgs);
    }

    @Override
    public void SetCameraCaptureMode(int mode) {
        TraceHelper.print("capture mode = " + mode);
        // The mode is passed through unchanged.
        VideoDeviceManager.Instance().SetCurrentCaptureMode(mode);
    }

    @Override
    public void OnInviteReceived(String peerId, String dn, String conferenceName, int conferenceType, boolean conferenceAudio, boolean startedWithAudioOnly) {
        TraceHelper.print("peerId = " + peerId + " dn = " + dn + " conferenceName = " + conferenceName + " conferenceType = " + conferenceType + " startWithAudioOnly = " + startedWithAudioOnly);

        IConferenceManager conferenceManager = VCEngine.getManagers().getAppLogic().getConferenceManager();
        // Invites are dropped when a real or fake incoming call is already in progress, or when a
        // fake call is being placed.
        if (!conferenceManager.isReceiveCall() &&
                !conferenceManager.isReceiveFakeCall() &&
                !conferenceManager.isPlaceFakeCall()) {
            final JniConferenceType conference_type = JniConferenceType.getType(conferenceType);
            switch (conference_type) {
                case CT_PRIVATE:
                case CT_PRIVATE_DIRECTLY:
                    AppLogger.d(TAG, "Get call from Jni");
                    // Private and direct types go to the call path with the audio-only flag.
                    conferenceManager.incomingCall(this, peerId, startedWithAudioOnly);
                    break;
                case CT_MULTISTREAM:
                case CT_INTERCOM:
                    // Multistream and intercom go to the conference path with the raw int type.
                    conferenceManager.incomingConference(this, peerId, conferenceType);
                    break;
                default:
                    AppLogger.e(TAG, "Unsupported conference type! " + conferenceType);

            }
            // Runs for every accepted invite, including unsupported types that were only logged.
            VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
        }
    }

    @Override
    public void OnJoinReceived(String namedConferenceId, String normalizedIntPart, String displayName, String conferenceHost) {
        // Only the host is logged; all four values are forwarded.
        TraceHelper.print(conferenceHost);
        EventBus.getDefault().post(new EventJoinReceived(namedConferenceId, normalizedIntPart, displayName, conferenceHost));
    }

    @Override
    public void OnListenersFilterChanged(int filter) {
        TraceHelper.print("filter " + filter);
    }

    @Override
    public void OnInviteSent(String peerId) {
        TraceHelper.print(peerId);
    }

    /**
     * The inviting peer is handed to the manager, which decides how to react.
     */
    @Override
    public void OnRequestInviteReceived(String peerId) {
        TraceHelper.print(peerId);
        VCEngine.getManagers().getAppLogic().getConferenceManager().handleInvite(peerId);
    }

    @Override
    public void OnRequestInviteSent(String peerId) {
        TraceHelper.print(peerId);
    }

    @Override
    public void OnRegistrationInfoReceived(String peerId) {
        TraceHelper.print(peerId);
    }

    @Override
    public void OnRejectReceived(String peerId, String displayName, int cause) {
        TraceHelper.print(peerId + " " + displayName);
        // The rejection notice is suppressed while Call.isWiredHeadphonesActionSwitcher is true.
        if (!Call.isWiredHeadphonesActionSwitcher)
            VCEngine.appInfo().getGuiHelper().showCallRejected(VCEngine.appInfo().getAppCtx(), peerId, "", cause, true);
        // EventInvitationRejected is posted only for public conferences; the manager below is
        // notified in every case.
        if (VCEngine.getManagers().getAppLogic().getConferenceManager().isPublicConference()) {
            EventBus.getDefault().post(new EventInvitationRejected(peerId));
        }
        VCEngine.getManagers().getAppLogic().getConferenceManager().onRejectReceived(peerId);
    }

    /**
     * Dispatches on the role. A new leader is accepted automatically. Podium inquiries go to the
     * manager as requests, and common or reporter inquiries about our own account in role
     * conferences go to it as offers. Other changes post podium events based on the participant's
     * current isOnPodium state.
     */
    @Override
    public void OnRoleEventOccured(final String account, int role, int role_event_type, int role_inquiry_answer, Bitmap bitmap) {
        final JniParticipantRole participantRole = JniParticipantRole.FromInt(role);
        final JniRoleEventType event = JniRoleEventType.FromInt(role_event_type);
        JniRoleInquiryAnswer.FromInt(role_inquiry_answer);
        TraceHelper.print(account);

        Participant participant = LibUtils.getInstance().getParticipantInfo(account);
        // the event concerns our own account
        boolean isMyRoleOffer = account.contains(MyProfile.getNormalizeMyId());

        switch (participantRole) {
            case PR_LEADER:
                if (participant.isLeader()) {
                    //already our peer has this role
                    break;
                }
                // Answers positively without asking the user, then notifies the UI with the raw
                // role int.
                VCEngine.getManagers().getAppLogic().getJniManager().AnswerRole(account, participantRole, JniRoleInquiryAnswer.RIA_POSITIVE);
                EventConferenceRoleNotify eventRole = new EventConferenceRoleNotify();
                eventRole.setPeerId(account);
                eventRole.setRole(role);
                EventBus.getDefault().post(eventRole);
                break;
            case PR_PODIUM:
                if (event.equals(JniRoleEventType.RET_INQUIRY)) {
                    VCEngine.getManagers().getAppLogic().getConferenceManager().handleRoleRequest(account, participantRole);
                    break;
                }

                // A non-inquiry podium event only affects the UI when it concerns our own account.
                if (isMyRoleOffer) {
                    EventBus.getDefault().post(participant.isOnPodium() ? new EventAddToPodium() : new EventRemovedFromPodium());
                }
                break;

            case PR_REPORTER:
            case PR_COMMON:
                //handle common role only if it is our offer
                if (!isMyRoleOffer || !VCEngine.getManagers().getAppLogic().getConferenceManager().getCurrentConferenceType().equals(ConferenceType.ROLE)) {
                    // For other peers, or outside ROLE conferences, only the peer's podium state
                    // is reported.
                    EventBus.getDefault().post(new EventOnPodiumState(participant.isOnPodium()));
                    break;
                }
                if (event.equals(JniRoleEventType.RET_INQUIRY)) {
                    VCEngine.getManagers().getAppLogic().getConferenceManager().handleRoleOffer(account, participantRole);
                    break;
                }
                EventBus.getDefault().post(participant.isOnPodium() ? new EventAddToPodium() : new EventRemovedFromPodium());
                break;
            case PR_EQUAL: //some one downgraded from leader
                EventBus.getDefault().post(new EventOnRoleDowngrade(account));
                break;
            default:
                break;
        }
    }

    @Override
    public void OnMediaHandshakeReady() {
    }

    @Override
    public void OnConferencePeersUpdated() {
        TraceHelper.print();

        // The interlocutor refresh is posted to the VCEngine handler, so it runs later and not
        // inside the native callback.
        VCEngine.getHandler().post(new Runnable() {
            @Override
            public void run() {
                MyProfile.getConferenceInterlocutors().update();
            }
        });

    }

    @Override
    public void CmdChangeDevice(String conferenceId, int deviceType, int cause) {
        // Device types 0 and 1 are both audio and differ only in the boolean flag, which is true
        // for 0; type 2 is the camera, and other types are ignored.
        switch (deviceType) {
            case 0:
                EventBus.getDefault().post(new EventCmdChangeAudioDevice(conferenceId, true, DeviceConfig.DeviceChangingCause.FromInt(cause)));
                break;
            case 1:
                EventBus.getDefault().post(new EventCmdChangeAudioDevice(conferenceId, false, DeviceConfig.DeviceChangingCause.FromInt(cause)));
                break;
            case 2:
                EventBus.getDefault().post(new EventCmdChangeCamera(conferenceId, DeviceConfig.DeviceChangingCause.FromInt(cause)));
                break;
            default:
                break;
        }


    }

    @Override
    public void CmdSetDeviceState(String conferenceId, int deviceType, int deviceId, int volume, boolean muteFlag, int valueVisibleChanged) {
        // Uses the same 0/1/2 mapping as CmdChangeDevice. The camera event carries only the mute
        // flag and the cause, not the volume.
        switch (deviceType) {
            case 0:
                EventBus.getDefault().post(new EventCmdSetAudioDeviceState(conferenceId, true, volume, muteFlag, DeviceConfig.DeviceChangingCause.FromInt(valueVisibleChanged)));
                break;
            case 1:
                EventBus.getDefault().post(new EventCmdSetAudioDeviceState(conferenceId, false, volume, muteFlag, DeviceConfig.DeviceChangingCause.FromInt(valueVisibleChanged)));
                break;
            case 2:
                EventBus.getDefault().post(new EventCmdSetCameraState(conferenceId, muteFlag, DeviceConfig.DeviceChangingCause.FromInt(valueVisibleChanged)));
                break;
            default:
                break;
        }

    }

    @Override
    public void OnDeviceStatusReceived(DeviceStatus devStatus) {
        AppLogger.d(TAG, "OnDeviceStatusReceived: "+devStatus);
        // The old status is read before the update so that the sticky event can carry both the
        // previous and the new status.
        final DeviceStatus oldDeviceStatus = MyProfile.getConferenceInterlocutors().getDeviceStatus(devStatus.PeerId);

        MyProfile.getConferenceInterlocutors().updateDeviceStatus(devStatus);

        EventBus.getDefault().postSticky(new EventDeviceStatusChangedConference(devStatus, oldDeviceStatus));

    }

    @Override
    public void OnVadSelectorChanged(boolean effective_state) {
        AppLogger.d(TAG, "OnVadSelectorChanged: "+ effective_state);
        // The manager is updated before the event is posted, so subscribers that read the manager
        // see the new value.
        VCEngine.getManagers().getAppLogic().getConferenceManager().setAutoselectorEnabled(effective_state);
        EventBus.getDefault().post(new EventOnVadChanged(effective_state));
    }

    @Override
    public void OnPinEvent(String peerId, int role_event_type, int role_inquiry_answer, boolean is_operation_disabled) {
        AppLogger.d(TAG, "OnPinEvent: "+ peerId);

        JniRoleEventType.FromInt(role_event_type);
        JniRoleInquiryAnswer.FromInt(role_inquiry_answer);

        // Whatever the event type or answer, the only effect is a sticky request to refresh the
        // peer list.
        EventBus.getDefault().postSticky(new EventUpdatePeerList());
    }

    @Override
    public void SetVideoFilterState(String peerId, boolean allowed) {
        AppLogger.d(TAG, "SetVideoFilterState: "+ peerId + ", "+ allowed);
        // The allowed flag is only logged; the event carries just the peer id, leaving subscribers
        // to query the current filter state.
        EventBus.getDefault().post(new EventOnDeviceFilterState(peerId));
    }

    @Override
    public void SetAudioFilterState(String peerId, boolean allowed) {
        AppLogger.d(TAG, "SetAudioFilterState: "+ peerId + ", "+ allowed);
        // Posts the same event type as the video handler, so subscribers cannot tell audio changes
        // from video changes.
        EventBus.getDefault().post(new EventOnDeviceFilterState(peerId));

    }

    /**
     * Ordinals follow declaration order: 0 is CONFERENCE_DOESNT_EXIST and 1 is
     * CONFERENCE_DELETED_OK.
     */
    public enum JniConferenceDeletedResult {
        CONFERENCE_DOESNT_EXIST, CONFERENCE_DELETED_OK;
    }

}
