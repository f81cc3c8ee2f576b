/*
 * Connects the app's conference features with native code. Native methods send record requests,
 * slide commands, remote device commands and switches for receiving audio and video. The public
 * On* methods handle incoming notifications, mostly by posting greenrobot EventBus events. The
 * constructor makes the newest instance the one GetInstance returns, so GetInstance yields null
 * until an instance is built. Remote device commands travel as strings: outgoing ones carry the
 * "remote:" prefix, while OnCommandReceived matches only the bare names.
 */
package com.vc.jnilib.command;

import android.graphics.Rect;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.AllowedVideoRecordingType;
import com.vc.gui.activities.Call;
import com.vc.gui.logic.PeerConferenceNotificationQueue;
import com.vc.intent.EventCmdChangeCamera;
import com.vc.intent.EventCmdSetAudioDeviceState;
import com.vc.intent.EventConferenceLongTap;
import com.vc.intent.EventConferenceTouch;
import com.vc.intent.EventPageUpdate;
import com.vc.intent.EventRecordRequestReceived;
import com.vc.intent.EventRenderStarted;
import com.vc.intent.EventSelfviewSize;
import com.vc.intent.EventVADPageStateChanged;
import com.vc.intent.EventZoomMode;
import com.vc.jnilib.data.DeviceConfig;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.utils.log.AppLogger;

import de.greenrobot.event.EventBus;

public class JniCommandManager {
    private static final String TAG = JniCommandManager.class.getSimpleName();
    /**
     * Put before the mic and cam names in outgoing commands; for example, MUTE_MICROPHONE sends
     * "remote:mic_off".
     */
    private static final String REMOTE_PFX = "remote:";
    private static final String CMD_MIC_OFF = "mic_off";
    private static final String CMD_MIC_ON = "mic_on";
    private static final String CMD_CAM_OFF = "cam_off";
    private static final String CMD_CAM_ON = "cam_on";

    /**
     * Moderator actions handled by SendCommand(String, Command). Podium changes and disconnects go
     * to LibUtils, the moderator role and audio/video receiving go to private natives, and mic and
     * camera changes go out as prefixed command strings.
     */
    public enum Command{
        REMOVE_FROM_PODIUM,
        INVITE_TO_PODIUM,
        APPOINT_AS_MODERATOR,
        REMOVE_FROM_MODERATORS,
        MUTE_MICROPHONE,
        UNMUTE_MICROPHONE,
        RECEIVE_PARTICIPANT_VIDEO,
        DONT_RECEIVE_PARTICIPANT_VIDEO,
        ENABLE_CAMERA,
        DISABLE_CAMERA,
        DONT_RECEIVE_PARTICIPANT_AUDIO,
        RECEIVE_PARTICIPANT_AUDIO,
        DISCONNECT_PARTICIPANT
    }

    public native boolean SendRecordRequest(String remoteId);
    public native boolean AcceptRecordRequest(String remoteId);
    public native boolean RejectRecordRequest(String remoteId);

	public native boolean ShowSlideCmd(String url, String thumbnailUrl, String password,int w, int h, long duration,  int page, int pagesCount, String peerId_token);
	public native boolean StopShowSlide(String url);

    /**
     * The Command-based SendCommand overload calls this native for the mic and camera commands.
     */
    public native boolean SendCommand(String remoteId, String cmd);
    private native void SetModeratorRole(String remoteId, boolean moderator);
    private native void EnableAudioReceiving(String remoteId, boolean enable);
    private native void EnableVideoReceiving(String remoteId, boolean enable);

    private static JniCommandManager s_Instance = null;
    public JniCommandManager(){
        s_Instance = this;
    }
    public static JniCommandManager GetInstance(){ return s_Instance;}

    public void OnRecordRequestReceived(String remoteId){
        // With isLogJniCallbacks set, the request is also logged at error level, besides the debug
        // line below.
        if(VCEngine.getConfig().isLogJniCallbacks) {
            AppLogger.e(TAG, "OnRecordRequestReceived peerId=" + remoteId);
        }
        AppLogger.d(TAG, "OnRecordRequestReceived: peerId=" + remoteId);

        // The stored preference decides the answer. NEVER rejects and ALWAYS accepts at once
        // through the JNI manager from VCEngine, and neither posts an event.
        AllowedVideoRecordingType type = App.getNotFakeManagers().getData().getPreferenceHolder().getAllowVideoRecordingType();
        AppLogger.d(TAG, "OnRecordRequestReceived Type "+ type + " PeerId " + remoteId);
        switch (type){
            case NEVER:
                VCEngine.getManagers().getAppLogic().getJniManager().RejectRecordRequest(remoteId);
                break;
            case ALWAYS:
                VCEngine.getManagers().getAppLogic().getJniManager().AcceptRecordRequest(remoteId);
                break;
            case ONLY_FROM_MY_CONTACTS:
                AppLogger.d(TAG,"OnRecordRequestReceived Is Peer in AB " + MyProfile.getContacts().isInAb(remoteId));
                // Peers for which isInAb is true are accepted without asking. Other peers get a
                // conference-request notification only while the app is in the background, and
                // EventRecordRequestReceived is posted either way.
                if (MyProfile.getContacts().isInAb(remoteId)){
                    AppLogger.d(TAG,"OnRecordRequestReceived USER IN AB");
                    VCEngine.getManagers().getAppLogic().getJniManager().AcceptRecordRequest(remoteId);
                } else {
                    AppLogger.d(TAG,"OnRecordRequestReceived User is not in AB");
                    if (!App.isAppForeground()) {
                        VCEngine.getManagers().getData().getNotificationsStorage().showConferenceRequest(Call.NotificationType.RECORD_REQUEST.ordinal(), remoteId, -1);
                    }
                    EventBus.getDefault().post(new EventRecordRequestReceived(remoteId));
                }
                break;
            // Any other preference value queues the request in PeerConferenceNotificationQueue
            // while in the background instead of showing a notification directly, then posts the
            // same event.
            default:
                AppLogger.d(TAG,"OnRecordRequestReceived DEFAULT SECTION");
                if (!App.isAppForeground()){
                    PeerConferenceNotificationQueue.getInstance().addRecordRequest(remoteId);
                }
                EventBus.getDefault().post(new EventRecordRequestReceived(remoteId));
                break;
        }
    }

    public void OnCommandReceived(String remoteId, String cmd) {
        // Names are matched exactly and case-sensitively, and a null cmd throws. The mic_off and
        // mic_on events differ only in the fourth argument, which is true for mic_off.
        if(cmd.equals(CMD_MIC_OFF)){
            EventBus.getDefault().post(new EventCmdSetAudioDeviceState("any",true, 0,true, DeviceConfig.DeviceChangingCause.MODERATOR));
        } else if(cmd.equals(CMD_MIC_ON)){
            EventBus.getDefault().post(new EventCmdSetAudioDeviceState("any",true, 0,false, DeviceConfig.DeviceChangingCause.MODERATOR));
        } else if(cmd.equals(CMD_CAM_OFF)){
            // Camera off selects the device "none", while camera on passes an empty device name.
            // All four events give MODERATOR as the cause.
            EventBus.getDefault().post(new EventCmdChangeCamera("none", DeviceConfig.DeviceChangingCause.MODERATOR));
        } else if(cmd.equals(CMD_CAM_ON)){
            EventBus.getDefault().post(new EventCmdChangeCamera("", DeviceConfig.DeviceChangingCause.MODERATOR));
        } else {
            AppLogger.e("CommandManager", "Unknown command " + cmd);
        }
    }

    public void SendCommand(String remoteId, Command cmd) {
        // All 13 constants have a case and there is no default, so a newly added constant would do
        // nothing. A null cmd throws NullPointerException at the switch.
        switch (cmd) {
            case REMOVE_FROM_PODIUM:
                LibUtils.getInstance().kickFromPodium(remoteId);
                break;
            case INVITE_TO_PODIUM:
                LibUtils.getInstance().inviteToPodium(remoteId);
                break;
            case APPOINT_AS_MODERATOR:
                SetModeratorRole(remoteId, true);
                break;
            case REMOVE_FROM_MODERATORS:
                SetModeratorRole(remoteId, false);
                break;
            case MUTE_MICROPHONE:
                // This resolves to the native String overload and sends "remote:mic_off".
                SendCommand(remoteId, REMOTE_PFX + CMD_MIC_OFF);
                break;
            case UNMUTE_MICROPHONE:
                SendCommand(remoteId, REMOTE_PFX + CMD_MIC_ON);
                break;
            case RECEIVE_PARTICIPANT_VIDEO:
                EnableVideoReceiving(remoteId, true);
                break;
            case DONT_RECEIVE_PARTICIPANT_VIDEO:
                EnableVideoReceiving(remoteId, false);
                break;
            case ENABLE_CAMERA:
                SendCommand(remoteId, REMOTE_PFX + CMD_CAM_ON);
                break;
            case DISABLE_CAMERA:
                SendCommand(remoteId, REMOTE_PFX + CMD_CAM_OFF);
                break;
            case DONT_RECEIVE_PARTICIPANT_AUDIO:
                EnableAudioReceiving(remoteId, false);
                break;
            case RECEIVE_PARTICIPANT_AUDIO:
                EnableAudioReceiving(remoteId, true);
                break;
            case DISCONNECT_PARTICIPANT:
                LibUtils.getInstance().kickOff(remoteId);
                break;
        }
    }

    public void OnSelfviewSizeUpdated(Rect rect, boolean moving, int mode){
        // The rect is stored in the conference manager before EventSelfviewSize is posted.
        VCEngine.getManagers().getAppLogic().getConferenceManager().setRect(rect);
        EventBus.getDefault().post(new EventSelfviewSize(rect, moving, mode));
    }

    public void OnTapDetected(){
        EventBus.getDefault().post(new EventConferenceTouch());
    }
    
	public void OnLongTapDetected(String peerId) {
        EventBus.getDefault().post(new EventConferenceLongTap(peerId));
	}

    public void OnUserZoomed(String peerId, float level){
        // Zoom counts as active whenever peerId is non-empty, and the level passes through
        // unchanged; for example, ("", 2.0) reports inactive zoom at level 2.0.
        EventBus.getDefault().post(new EventZoomMode(peerId.isEmpty() == false, level));
    }

    public void OnPagesUpdate(int currentPage, int pagesCount, int customPages, int contentPages, int vadPage) {
        // All five page counters pass through unchanged in a single event.
        EventBus.getDefault().post(new EventPageUpdate(currentPage, pagesCount, customPages, contentPages, vadPage));
    }

    public void OnRenderStarted(boolean started) {
		// Posted sticky, so EventBus keeps the latest value and also delivers it to subscribers
		// that register later.
		EventBus.getDefault().postSticky(new EventRenderStarted(started));
    }

    public void OnVADPageStateChanged(int state) {
        // Also sticky, so a subscriber that registers later still receives the most recent VAD
        // page state.
        EventBus.getDefault().postSticky(new EventVADPageStateChanged(state));
    }
}
