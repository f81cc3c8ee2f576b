/*
 * Tracks one call or conference at a time through a single call state that leaves IDLE for
 * PLACE_CALL, RECEIVE_CALL or CONFERENCE by compare-and-set and returns to IDLE when the call
 * finishes. Outgoing calls, conference creation and joins ask the native layer through the JNI
 * manager and then open the call screen. Incoming calls and conferences both go through
 * incomingBroadcast, which can turn them away because of phone state or the unknown-caller
 * setting. Every start posts one shared timeout runnable on the engine handler; startConference,
 * finishCall and onCallFinished remove it, and if none of them does, it ends the call. State
 * changes are announced on EventBus, and several UI flags are pushed to the native side after
 * their setters run.
 */
package com.vc.model;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Messenger;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.vc.app.App;
import com.vc.data.ConferenceProperties;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.CallState;
import com.vc.data.enums.CallTypes;
import com.vc.data.enums.CameraPreviewState;
import com.vc.data.enums.ChatState;
import com.vc.data.enums.ConferenceEntranceType;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.JniConferenceCreatedResult;
import com.vc.data.enums.JniConferenceType;
import com.vc.data.enums.JniParticipantRole;
import com.vc.data.enums.TerminationCause;
import com.vc.data.enums.UserGridType;
import com.vc.data.gui.GridLayoutParams;
import com.vc.gui.activities.Call;
import com.vc.gui.activities.SchemeHelper;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.hwlib.DeviceInfo;
import com.vc.hwlib.audio.TrueconfAudioManager;
import com.vc.hwlib.audio.ringtone.impl.AppRingtoneProvider;
import com.vc.hwlib.audio.ringtone.model.RingtoneStorage;
import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventCallRejected;
import com.vc.intent.EventConferenceChangeRoleRequest;
import com.vc.intent.EventConferenceEntryRequest;
import com.vc.intent.EventConferenceFinish;
import com.vc.intent.EventConferenceRoleOffer;
import com.vc.intent.EventConferenceStateChanged;
import com.vc.intent.EventMissedCallUpdated;
import com.vc.interfaces.IConferenceManager;
import com.vc.jnilib.FSM;
import com.vc.jnilib.SendStatesToJniHelper;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.listeners.PhoneStateChangeHandler;
import com.vc.service.ExternalSchemeHelperService;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.GAHelper;
import com.vc.utils.LibUtils;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.convertvalues.DateTimeHelper;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;
import com.vc.utils.txt.LinkHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Keeps all per-call data in atomic holders so other threads see the latest value, though a
 * sequence of reads and writes is not atomic as a whole. finishCall and onCallFinished reset the
 * per-call holders, while settings such as the topic, autoselector flags and entrance type persist
 * across calls.
 */
public class ConferenceManager implements IConferenceManager {
    /**
     * Delay in milliseconds (100 s) before an unanswered outgoing call, creation or join is ended
     * by the timeout runnable.
     */
    private static final int PLACE_CALL_TIMEOUT = 100000;
    /**
     * Delay in milliseconds (61 s) before an unanswered incoming call or conference is finished as
     * missed.
     */
    private static final int RECEIVE_CALL_TIMEOUT = 61000;
    /**
     * Conferences shorter than this many seconds end without posting EventConferenceFinish; see
     * onCallFinished.
     */
    private static final int ONE_MIN_IN_SEC = 60;
    private static final boolean PRINT_LOG = false;
    private static final boolean PRINT_RECEIVED_CONFERENCE_SETTINGS = false;
    /**
     * Kept only for getRect and setRect; nothing in this class reads it.
     */
    private Rect rect = null;
    private static final String TAG = ConferenceManager.class.getSimpleName();
    /**
     * Set to false as soon as an incoming call arrives, then to whether the caller is in the
     * address book. Outgoing paths never touch it, so it keeps its last value between calls.
     */
    private final AtomicBoolean mCallFromContact = new AtomicBoolean(true);
    /**
     * The one call state every entry point checks. Leaving IDLE goes through compareAndSet, so
     * when two starts race only one wins and the other takes its "spam" branch.
     */
    private final AtomicReference<CallState> mCallStateHolder = new AtomicReference<>(CallState.IDLE);
    /**
     * Conference type used by the next createConference; finishCall resets it to ALL2ALL through
     * the engine's conference manager.
     */
    private final AtomicReference<ConferenceType> mCurrentConferenceTypeHolder = new AtomicReference<>(ConferenceType.ALL2ALL);
    private final AtomicReference<ConferenceEntranceType> mEntranceTypeHolder = new AtomicReference<>(ConferenceEntranceType.BY_CONFERENCE_ID);
    private final AtomicBoolean mAutomaticEntryToConferenceHolder = new AtomicBoolean(false);
    private final AtomicBoolean mPublicConferenceHolder = new AtomicBoolean(true);
    /**
     * Id of the current peer after fixPeerId; for joins by conference id it holds the id with the
     * conference prefix added.
     */
    private final AtomicReference<String> mPeerIdHolder = new AtomicReference<>();
    private final AtomicReference<String> mPeerNameHolder = new AtomicReference<>();
    /**
     * Set only by joinConference; onRejectReceived compares incoming reject ids against it.
     */
    private final AtomicReference<String> mConferenceOwnerIdHolder = new AtomicReference<>();
    /**
     * Kind of call used for history. It starts as outgoing or missed and becomes UNKNOWN for
     * conferences, and onConferenceStarted turns a missed call into an incoming one once it is
     * answered.
     */
    private final AtomicReference<CallTypes> mCallType = new AtomicReference<>(CallTypes.DEFAULT_OUTGOING_CALL);
    private final AtomicReference<ChatState> mChatStateHolder = new AtomicReference<>(ChatState.IDLE);
    /**
     * Set while a ringing call or unanswered outgoing call should produce a history notice;
     * cleared once the conference starts or a call is rejected.
     */
    private final AtomicBoolean mNotifyCallHistory = new AtomicBoolean(false);
    /**
     * Becomes true when the outgoing timeout fires or a busy phone turns away an incoming call;
     * callers read it through isRejectedByTimeout.
     */
    private final AtomicBoolean mPlaceCallNoResponse = new AtomicBoolean(false);
    /**
     * Callee of a P2P call. After the native side reports the conference as created,
     * onConferenceCreated sends the invite to this id. It is set to null on finish.
     */
    private final AtomicReference<String> peerIdToInvite = new AtomicReference<>("");
    private final AtomicBoolean mIsP2PCall = new AtomicBoolean(false);
    /**
     * True only when the call screen was started from a non-Activity context while the app was not
     * in the foreground; forgotCallFromBackground reads and clears it.
     */
    private final AtomicBoolean mIsCallFromBackground = new AtomicBoolean(false);
    private final AtomicReference<CameraPreviewState> mCameraPreviewStateHolder = new AtomicReference<>(CameraPreviewState.DEFAULT);
    private final PhoneStateChangeHandler mPhoneStateListener = PhoneStateChangeHandler.getInstance();
    /**
     * A single instance, so that one removeCallbacks call drops every pending post of it,
     * including a duplicate post from incomingBroadcast.
     */
    private final Runnable mStartConferenceTimeoutRunnable = new StartConferenceTimeoutRunnable();
    /**
     * Wall-clock start of the running conference in milliseconds; 0 means no conference has
     * started.
     */
    private final AtomicLong mConferenceStartTimeHolder = new AtomicLong(0);
    private final AtomicLong mLastConferenceDurationHolder = new AtomicLong(0);
    private final AtomicReference<String> mConferenceTopicHolder = new AtomicReference<>("");
    private final AtomicReference<String> mLastConferenceOwnerIdHolder = new AtomicReference<>("");
    private final AtomicReference<GridLayoutParams> mGridLayoutParamsHolder = new AtomicReference<>(null);
    private final AtomicReference<UserGridType> mUserGridTypeHolder = new AtomicReference<>(UserGridType.NONE);
    private final AtomicBoolean mWaitForFinishByRequestHolder = new AtomicBoolean(false);
    private final AtomicBoolean mUserPanelStateHolder = new AtomicBoolean(false);
    private final AtomicBoolean mMinimizeUserGridAvailableHolder = new AtomicBoolean(false);
    private final AtomicBoolean mShowAddUserListHolder = new AtomicBoolean(false);
    private final AtomicBoolean mConferenceOwnerPodiumStateHolder = new AtomicBoolean(false);
    /**
     * Cached participant info for this user, filled lazily by getCurrentParticipant and cleared at
     * finish.
     */
    private final AtomicReference<Participant> userInfo = new AtomicReference<>();
    private final AtomicReference<TerminationCause> mTerminationCause = new AtomicReference<>(TerminationCause.UNKNOWN);
    private final AtomicBoolean mAutoselectorEnabled = new AtomicBoolean(false);
    private final AtomicBoolean mAutoselectorSupported = new AtomicBoolean(false);
    /**
     * Pushes the current UI flags (chat, user grid, add-user list, public, automatic entry) to the
     * native side; each related setter calls it after storing its value.
     */
    private final SendStatesToJniHelper mSendStatesToJniHelper = new SendStatesToJniHelper();
    /**
     * Plain field: set when a join by id succeeds, and read and cleared by onConferenceCreated to
     * decide whether to open the TV call screen.
     */
    private boolean isJoinConferenceByIdEventFired;
    /**
     * Audio-only request of the last P2P call; startWithAudioOnly reports it only while the call
     * is P2P.
     */
    private boolean mStartWithAudioOnly = false;
    /**
     * Only the most recently scheduled delayed join is kept, so cancelDelayedCallRunnable can
     * remove just that one.
     */
    private Runnable mDelayedCallRunnable;
    private String mJoinUrl;

    /**
     * Delay in milliseconds before a join request is sent: 3000 by default, 0 after
     * configureManager detects TV mode. Because the field is static, that change affects every
     * instance.
     */
    private static int DELAY_FOR_OUTGOING = 3000;

    /**
     * Compared against the lowercased id, so "#RTSP:" anywhere in an id also counts.
     */
    private static final String RTSP_PREFIX = "#rtsp:";

    /**
     * Last page-fetch thread started by searchByConferenceId; a new search interrupts it first.
     */
    private Thread downloadPage;
    /**
     * Passed to the scheme helper service so it can reply to this process through the SchemeHelper
     * client handler.
     */
    private final Messenger clientMessenger = new Messenger(new SchemeHelper.ClientHandler());
    /**
     * Carried into the missed-call record by closeFakeIncomingCall, then reset to false there.
     */
    private boolean isHangupTimeout;

    @Override
    public boolean call(Context context, String id, String uid, boolean isAudioCall) {
        TraceHelper.printTraceMethodName(" id = " + id);

        // RTSP ids skip fixPeerId so a '/' in a stream path is kept; for example "#rtsp:cam/s1"
        // stays whole, while "user/res" is cut to "user".
        boolean isRtspCall = id.toLowerCase().contains(RTSP_PREFIX);
        if (isRtspCall) {
            AppLogger.i(TAG, "Rtsp call");
        } else {
            id = fixPeerId(id);
        }

        if (!isPhoneStateIdle()) {
            AppLogger.d(TAG, "Denied call by phone state");
        } else if (expectAndSetCallState(CallState.IDLE, CallState.PLACE_CALL)) {
            // outgoing call initialization (incoming goes through incomingCall)
            VCEngine.getHandler().postDelayed(mStartConferenceTimeoutRunnable, PLACE_CALL_TIMEOUT);
            mPlaceCallNoResponse.set(false);
            mPeerIdHolder.set(id);
            mPeerNameHolder.set(uid);
            if (id == null || id.length() == 0)
                throw new IllegalArgumentException("No peer id. Unable to start conference");
            mIsP2PCall.set(true);
            mCallType.set(CallTypes.DEFAULT_OUTGOING_CALL);
            // Analytics label only: an id such as "#tel:+12345" (a '#', any text, a colon, an
            // optional '+', then digits) is sent as "tel"; any other id gets the other label.
            if (id.matches("^#.+:\\+?\\d+")) {
                GAHelper.sendEvent(context.getString(R.string.out_call), "call", "tel");
            } else {
                GAHelper.sendEvent(context.getString(R.string.out_call), "call", "trueconf");
            }
            mNotifyCallHistory.set(false);
            // Posts EventConferenceStateChanged so listeners see PLACE_CALL before the native call
            // starts.
            onCallStart();
            peerIdToInvite.set(id);
            mStartWithAudioOnly = isAudioCall;

            // Uses the stored callee id; once the conference exists, onConferenceCreated invites
            // this same id.
            getJniManager().MakeCallP2P(peerIdToInvite.get(), isAudioCall);
            showCallActivity(context, "", isAudioCall);

        } else {
            // State was not IDLE, so a call is already in progress and only its screen is brought
            // forward.
            AppLogger.d(TAG, "start call spam");
            showCallActivity(context, "", isAudioCall);
        }
        // Returns false on every path, including success.
        return false;
    }

    @Override
    public void cancelDelayedCallRunnable() {
        if(mDelayedCallRunnable != null) {
            VCEngine.getHandler().removeCallbacks(mDelayedCallRunnable);
        }
    }

    @Override
    public void forceSetIsP2P(boolean isP2P) {
        mIsP2PCall.set(isP2P);
    }

    @Override
    public boolean invitePeers(String[] ids) {
        // Passes the ids straight to the native layer and returns its result.
        return getJniManager().InvitePeerIds(ids, false);
    }

    @Override
    public boolean createConference(Context context, boolean isPublic, List<String> ids, String password) {
        TraceHelper.printTraceMethodName(true);
        mIsP2PCall.set(false);

        // Read before the state check, so the type set for this creation is what
        // MakeConferenceRoom receives.
        ConferenceType type = getCurrentConferenceType();
        String[] idsToInvite = ids.toArray(new String[ids.size()]);

        boolean created = false;
        if (!isPhoneStateIdle()) {
            AppLogger.d(TAG, "Denied call by phone state");
        } else if (expectAndSetCallState(CallState.IDLE, CallState.CONFERENCE)) {
            // Clears the peer fields because a group call has no single interlocutor.
            mPeerIdHolder.set("");
            mPeerNameHolder.set("");
            mCallType.set(CallTypes.UNKNOWN);
            // outgoing call initialization (incoming goes through incomingCall)
            VCEngine.getHandler().postDelayed(mStartConferenceTimeoutRunnable, PLACE_CALL_TIMEOUT);
            // Uses the stored topic as the room name; a null or blank topic such as "  " trims to
            // empty and falls back to the localized "conference" string.
            String conferenceName = mConferenceTopicHolder.get();
            if (conferenceName == null || conferenceName.trim().length() < 1) {
                conferenceName = context.getString(R.string.conference);
            }

            onCallStart();
            // Multistream is requested only for ROLE conferences while the autoselector is
            // enabled.
            boolean isMutlistream = type.equals(ConferenceType.ROLE) && isAutoselector();
            // The second argument is the inverse of isPublic, so a public conference passes false
            // there.
            getJniManager().MakeConferenceRoom(
                    type.toInt(), !isPublic, idsToInvite, conferenceName, password, false,
                    false, false, false, isMutlistream);
            createConference(context, conferenceName);
            // The return value is true only on this path, meaning the native request was sent, not
            // that the room exists.
            created = true;
        } else {
            AppLogger.d(TAG, "create conference spam");
            createConference(context, FSM.GetConferenceName());
        }
        return created;
    }

    private void createConference(Context context, String conferenceName) {
        // On TV a dedicated call activity starts with CONFERENCE as its call type and a flag for
        // camera presence, and a video session starts with video on. Elsewhere the regular call
        // screen opens with a "conference starts" status.
        if (ConfigurationHelper.isAndroidTvMode(context)) {
            Intent intent = new Intent(context, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.TV_CALL));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(CustomIntent.CALL_TYPE_EXTRA, CallState.CONFERENCE);
            intent.putExtra(CustomIntent.IS_CAMERA_AVAILABLE_TYPE_EXTRA, DeviceInfo.hasVideoDevices());
            context.startActivity(intent);
            VideoDeviceManager.Instance().StartSession(false);
        } else {
            showCallActivity(context, context.getString(R.string.conference_starts), false);
        }
    }

    @Override
    public boolean incomingCall(Context context, String id, boolean isAudioCall) {
        mCallFromContact.set(false);
        AppLogger.d(TAG, "Get incoming call");
        mIsP2PCall.set(true);
        mCallType.set(CallTypes.DEFAULT_MISSED_CALL);
        mStartWithAudioOnly = isAudioCall;
        if (id.matches("^#.+:\\+?\\d+")) {
            GAHelper.sendEvent(context.getString(R.string.incom_call), "call", "tel");
        } else {
            GAHelper.sendEvent(context.getString(R.string.incom_call), "call", "trueconf");
        }
        return incomingBroadcast(context, id, 0, true, isAudioCall);
    }

    @Override
    public boolean incomingConference(Context context, String id, int conferenceType) {
        mIsP2PCall.set(false);
        mCallType.set(CallTypes.UNKNOWN);
        if (id.matches("^#.+:\\+?\\d+")) {
            GAHelper.sendEvent(context.getString(R.string.incoming_conference), "call", "tel");
        } else {
            GAHelper.sendEvent(context.getString(R.string.incoming_conference), "call", "trueconf");
        }
        return incomingBroadcast(context, id, conferenceType, false, false);
    }

    private boolean incomingBroadcast(Context context, String id, int conferenceType,
                                      boolean blockUnknown, boolean isAudioCall) {

        // Checked with the raw id, before fixPeerId strips any "/..." suffix.
        mCallFromContact.set(MyProfile.getContacts().isPeerInAb(id));
        TraceHelper.printTraceMethodName(true, " id = " + id);
        log("id = " + id);
        // Posted before the state check, so a duplicate incoming event also schedules a run. The
        // runnable acts on whatever state holds when it fires.
        VCEngine.getHandler().postDelayed(mStartConferenceTimeoutRunnable, RECEIVE_CALL_TIMEOUT);
        id = fixPeerId(id);
        if (expectAndSetCallState(CallState.IDLE, CallState.RECEIVE_CALL)) {
            // On Android 10 and later, or on devices the preset flags, a background app refreshes
            // its app-state notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || VCEngine.getDevPreset().isMIUI()) {
                if (!App.isAppForeground()) {
                    VCEngine.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
                }
            }
            mPeerIdHolder.set(id);
            mPeerNameHolder.set("");

            NotificationManager notificationManager = (NotificationManager) VCEngine
                    .appInfo().getAppCtx().getSystemService(Context.NOTIFICATION_SERVICE);
            // Counts as disabled only while the app is in the background; in the foreground the
            // screen is shown regardless.
            boolean notificationIsDisabled = !notificationManager.areNotificationsEnabled()
                    && !App.isAppForeground();

            // From Android 8, one specific channel with importance NONE also counts as disabled
            // while in the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<NotificationChannel> list = notificationManager.getNotificationChannels();
                for (NotificationChannel notificationChannel : list) {
                    final String channelId = notificationChannel.getId();
                    if (channelId.equals("129")
                            && notificationChannel.getImportance()
                            == NotificationManager.IMPORTANCE_NONE
                            && !App.isAppForeground()) {
                        notificationIsDisabled = true;
                    }
                }
            }
            // Multistream and intercom conferences may arrive without an id; any other type with
            // an empty id throws.
            if (!isMultiStreamCall(conferenceType) && TextUtils.isEmpty(id))
                throw new IllegalArgumentException("No peer id. Unable to start conference");

            // The phone is busy with a cellular call, so the incoming call is ended as missed and
            // noted in history with the no-response flag set.
            if (!isPhoneStateIdle()) {
                AppLogger.d(TAG, "Denied call by phone state");
                mPlaceCallNoResponse.set(true);
                mNotifyCallHistory.set(true);
                // The missed flag makes finishCall set the call type to DEFAULT_MISSED_CALL before
                // rejecting.
                finishCall(false, true);
            } else if (
                    blockUnknown &&
                            VCEngine.getManagers()
                                    .getData()
                                    .getPreferenceHolder()
                                    .isBlockUnknownSourceCall() &&
                            !TextUtils.isEmpty(id) &&
                            !MyProfile.getContacts().isPeerInAb(id) &&
                            MyProfile.getContacts().size() != 0) {
                // Reached only for P2P calls with blocking switched on, a non-empty id that is not
                // in the address book, and a non-empty address book, so an empty address book
                // blocks nothing. The call is recorded as UNKNOWN with no history notice.
                AppLogger.d(TAG, "Reject call from unknown source");
                mCallType.set(CallTypes.UNKNOWN);
                mPlaceCallNoResponse.set(false);
                mNotifyCallHistory.set(false);
                finishCall(false, false);
            } else if (!notificationIsDisabled) {
                // When notifications are disabled in the background, this branch is skipped: the
                // state stays RECEIVE_CALL with no screen until the 61 s timeout finishes it as
                // missed.
                mNotifyCallHistory.set(true);
                onCallStart();
                // Posts the same runnable a second time; each removeCallbacks call on it clears
                // both posts.
                VCEngine.getHandler().postDelayed(mStartConferenceTimeoutRunnable, RECEIVE_CALL_TIMEOUT);
                AppLogger.d("Call_Activity", "Need show CallActivity. is AudioCall " + isAudioCall);
                showCallActivity(context, context.getString(R.string.joining_a_conference), isAudioCall);
            }
        } else {
            // Already busy or ringing, so only the existing screen is reopened.
            AppLogger.d(TAG, "incoming call spam");
            showCallActivity(context, context.getString(R.string.joining_a_conference), isAudioCall);
        }
        return false;
    }

    @Override
    public boolean joinConference(Context context, String peerId) {
        TraceHelper.printTraceMethodName(true, " peerId = " + peerId);
        peerId = fixPeerId(peerId);
        // Runs before the state check, so even a duplicate join overwrites the displayed peer
        // name.
        String displayName = getJniManager().GetDisplayName(peerId);
        mPeerNameHolder.set(displayName);
        // An empty peerId takes the spam branch and only reopens the screen.
        if (!TextUtils.isEmpty(peerId) && expectAndSetCallState(CallState.IDLE, CallState.PLACE_CALL)) {
            mPeerIdHolder.set(TextUtils.isEmpty(peerId) ? "" : peerId);
            mCallType.set(CallTypes.UNKNOWN);
            mIsP2PCall.set(false);
            mConferenceOwnerIdHolder.set(peerId);
            VCEngine.getHandler().postDelayed(mStartConferenceTimeoutRunnable, PLACE_CALL_TIMEOUT);
            onCallStart();
            final String finalPeerId = peerId;
            // If the native side refuses the invite request, the state returns to IDLE and a toast
            // says the conference is invalid. The timeout stays posted but finds IDLE and does
            // nothing.
            mDelayedCallRunnable = () -> {
                boolean isJoinOk = getJniManager().InviteRequest(finalPeerId);
                if (!isJoinOk) {
                    setCallState(CallState.IDLE);
                    AlertGenerator.showToast(R.string.conf_create_invalid_conf);
                }
            };
            // 3000 ms by default, 0 on TV after configureManager.
            VCEngine.getHandler().postDelayed(mDelayedCallRunnable, DELAY_FOR_OUTGOING);
            showCallActivity(context, context.getString(R.string.joining_a_conference), false);
        } else {
            AppLogger.d(TAG, "join conference spam");
            showCallActivity(context, context.getString(R.string.joining_a_conference), false);
        }
        return false;
    }

    private void onCallStart() {
        // Any future start-time work belongs here, since every start path calls it right after
        // leaving IDLE.
        notifyCallStateChanged();
    }

    @Override
    public boolean joinByConferenceId(Context context, String conferenceId, String password,
                                      boolean isSourceNearby) {
        TraceHelper.printTraceMethodName("conferenceId = " + conferenceId);
        if (mCallStateHolder.compareAndSet(CallState.IDLE, CallState.PLACE_CALL)) {
            mCallType.set(CallTypes.UNKNOWN);

            // Normalizes the stored peer id: "123" becomes "\c\123", while an id that already
            // contains "\c\" anywhere is kept as is.
            mPeerIdHolder.set(
                    conferenceId.contains("\\c\\")
                            ? conferenceId
                            : "\\c\\" + conferenceId
            );

            mIsP2PCall.set(false);
            TraceHelper.printTraceMethodName("conferenceId = " + conferenceId);
            VCEngine.getHandler().postDelayed(mStartConferenceTimeoutRunnable, PLACE_CALL_TIMEOUT);
            onCallStart();

            // strip the conference prefix before joining
            if (conferenceId.startsWith("\\c\\")) {
                // Drops the three-character prefix "\c\" only when it leads the id, so "\c\123" is
                // sent as "123".
                conferenceId = conferenceId.substring(3);
            }

            // A conference id equal to this literal throws a RuntimeException on the calling
            // thread after the state has left IDLE.
            if (conferenceId.equals("crash@java")) {
                throw new RuntimeException("Test crash");
            }

            // outgoing call initialization (incoming goes through incomingCall)

            final String finalConferenceId = conferenceId;
            mDelayedCallRunnable = () -> {
                // With an empty password the result of JoinConference is not read, and the flag
                // keeps this TV-mode value, so the video session and the TV flag are set only on
                // TV.
                boolean isJoinOk = ConfigurationHelper.isAndroidTvMode();
                if (password.isEmpty()) {
                    getJniManager().JoinConference(finalConferenceId);
                } else {
                    isJoinOk = getJniManager().JoinWithPassword(finalConferenceId, password);
                }
                // The flag tells onConferenceCreated to open the TV call screen once creation
                // succeeds.
                if (isJoinOk) {
                    // We display TV GUI after CONF_CREATION_RESULT event
                    isJoinConferenceByIdEventFired = true;
                    VideoDeviceManager.Instance().StartSession(false);
                }
            };
            // Waits DELAY_FOR_OUTGOING only when the join comes from a nearby source; otherwise
            // the runnable is posted with no delay.
            VCEngine.getHandler().postDelayed(mDelayedCallRunnable, isSourceNearby ? DELAY_FOR_OUTGOING : 0);

            // TV mode opens its screen later, from onConferenceCreated.
            if (!ConfigurationHelper.isAndroidTvMode()) {
                showCallActivity(context, context.getString(R.string.joining_a_conference), false);
            }
        } else {
            AppLogger.d(TAG, "join conference spam");
            AlertGenerator.showToast("Rejected");
        }
        return false;
    }

    @Override
    public void searchByConferenceId(Context context, String conferenceId) {
        if (!conferenceId.isEmpty()) {
            if (!LinkHelper.isValidWebUrl(conferenceId)) {
                joinByConferenceId(context, conferenceId, "", false);
            } else {
                // Interrupts the previous fetch; the field then points to the new thread.
                if (downloadPage != null) {
                    downloadPage.interrupt();
                }
                downloadPage = new Thread(() -> {
                    try {
                        String url = conferenceId;
                        if (!url.startsWith("http")) {
                            url = "http://" + url;
                        }

                        // Blocking network call on this worker thread; IOException goes to the
                        // catch below.
                        Document doc = Jsoup.connect(url).get();

                        Elements e = doc.select("meta");

                        boolean contains = false;
                        for (Element element : e) {
                            String meta = element.attr("property");
                            // Only the first meta tag with this property, compared without regard
                            // to case, is used; the break below stops the scan.
                            if (meta.equalsIgnoreCase("al:android:url")) {
                                contains = true;
                                String conferenceName = element.attr("content");
                                if (conferenceName.isEmpty()) {
                                    // Posted to the engine handler so the Toast is created on that
                                    // handler's thread, not the worker.
                                    VCEngine.getHandler().post(() -> Toast.makeText(context,
                                            context.getResources().getString(R.string.conference_not_found),
                                            Toast.LENGTH_LONG).show());
                                } else {
                                    // Removes the app's URI scheme prefix, leaving the conference
                                    // address for the service.
                                    conferenceName = conferenceName.replace("trueconf:", "");
                                    Intent intent = ExternalSchemeHelperService.generateIntent(
                                            VCEngine.appInfo().getAppCtx(),
                                            conferenceName,
                                            0,
                                            clientMessenger
                                    );

                                    // From Android 8.0 (O), the platform refuses startService from
                                    // the background, and this check throws first.
                                    // IllegalStateException is caught by the handler below,
                                    // together with IOException.
                                    if (OsVersionInfo.hasO() && !App.isAppForeground()) {
                                        throw new IllegalStateException(
                                                "Not allowed to start service from the " +
                                                        "background mode at this API level");
                                    }
                                    VCEngine.appInfo().getAppCtx().startService(intent);
                                }
                                break;
                            }
                        }
                        // No matching meta tag on the page, so the id is reported as invalid.
                        if (!contains) {
                            AlertGenerator.showToast(R.string.conf_create_invalid_conf_id);
                        }
                    } catch (IOException | IllegalStateException ex) {
                        // Shows the exception text as the toast message for both network and
                        // background-start failures.
                        AlertGenerator.showToast(ex.getMessage());
                        AppLogger.printStackTraceI(ex);
                    }
                });
                downloadPage.start();
            }
        }
    }

    @Override
    public boolean isIdle() {
        return mCallStateHolder.get() == CallState.IDLE;
    }

    @Override
    public boolean isReceiveFakeCall() {
        return mCallStateHolder.get() == CallState.RECEIVE_CALL_FAKE;
    }

    @Override
    public boolean isPlaceFakeCall() {
        return mCallStateHolder.get() == CallState.PLACE_CALL_FAKE;
    }

    @Override
    public void showAbInConference(boolean show) {
        // Only traces: the flag is ignored, and isAbInConference always returns false.
        TraceHelper.printTraceMethodName(true);
    }

    @Override
    public boolean isAbInConference() {
        TraceHelper.printTraceMethodName(true);
        return false;
    }

    @Override
    public void printConferenceState() {
        TraceHelper.printTraceMethodName(true);
        AppLogger.i(TAG, "state = " + mCallStateHolder.get());
    }

    @Override
    public boolean isConference() {
        return mCallStateHolder.get() == CallState.CONFERENCE;
    }

    @Override
    public boolean isPlaceCall() {
        TraceHelper.printTraceMethodName(true);
        return mCallStateHolder.get() == CallState.PLACE_CALL;
    }

    @Override
    public boolean isReceiveCall() {
        TraceHelper.printTraceMethodName(true);
        return mCallStateHolder.get() == CallState.RECEIVE_CALL;
    }

    @Override
    public void finishCall(boolean forceHangup, boolean isMissed) {
        TraceHelper.printTraceMethodName(true);
        userInfo.set(null);
        peerIdToInvite.set(null);
        // Posted before the state changes, so listeners still see the old state if they read it.
        EventBus.getDefault().post(new EventCallRejected());
        isJoinConferenceByIdEventFired = false;
        // Sets the flag to true; if it is already true, nothing changes.
        mWaitForFinishByRequestHolder.compareAndSet(false, true);
        mPhoneStateListener.resetToIdle();
        // Reads the state before it is reset below; IDLE matches no case and sends nothing to the
        // native layer.
        switch (getCallState()) {
            case CONFERENCE:
                getJniManager().HangupStack(forceHangup);
                break;
            case PLACE_CALL_FAKE:
            case PLACE_CALL:
                // Outgoing calls are always hung up with force, whatever forceHangup says.
                getJniManager().HangupStack(true);
                break;
            case RECEIVE_CALL_FAKE:
            case RECEIVE_CALL:
                // The missed argument decides how the rejected ring is recorded: missed when it
                // times out or is turned away, incoming otherwise.
                if (isMissed) {
                    mCallType.set(CallTypes.DEFAULT_MISSED_CALL);
                } else {
                    mCallType.set(CallTypes.DEFAULT_INCOMING_CALL);
                }
                mNotifyCallHistory.set(false);
                // Rejects with an empty id.
                getJniManager().RejectPeer("");
                break;
        }
        setCallState(CallState.IDLE);
        notifyCallStateChanged();
        // Goes through the engine's conference manager rather than this field directly.
        VCEngine.getManagers().getAppLogic().getConferenceManager().setCurrentConferenceType(ConferenceType.ALL2ALL);
        VCEngine.getManagers().getData().getNotificationsStorage().stopAppStateNotify();
        VCEngine.getManagers().getHardware();
        TrueconfAudioManager.Instance().StopAudioSession();
        VideoDeviceManager.Instance().StopSession();
        // Removed last, after the state is already IDLE, so a run that fires in between does
        // nothing.
        VCEngine.getHandler().removeCallbacks(mStartConferenceTimeoutRunnable);
    }

    @Override
    public long getConferenceStartTime() {
        return mConferenceStartTimeHolder.get();
    }

    /**
     * @return duration if > 0 conference or 0
     */
    @Override
    public long getConferenceDuration() {
        long startTime = getConferenceStartTime();
        if (startTime == 0) {
            return 0;
        } else {
            // For example, a start at 10 000 ms read at 130 000 ms gives 120 000 ms.
            return System.currentTimeMillis() - startTime;
        }
    }

    @Override
    public long getLastConferenceDuration() {
        return mLastConferenceDurationHolder.get();
    }

    @Override
    public String getInterlocutorName() {
        TraceHelper.printTraceMethodName(true);
        String name = mPeerNameHolder.get();

        if (name != null && !name.isEmpty()) {
            return name;
        }

        String interlocuterId = getInterlocutorId();
        return TextUtils.isEmpty(interlocuterId)
                ? interlocuterId
                : getJniManager().GetDisplayName(interlocuterId);
    }

    @Override
    public boolean isCalling() {
        TraceHelper.printTraceMethodName(true);
        CallState state = getCallState();
        return state == CallState.PLACE_CALL
                || state == CallState.RECEIVE_CALL;
    }

    @Override
    public CallState getCallState() {
        return mCallStateHolder.get();
    }

    @Override
    public void setCallState(CallState state) {
        mCallStateHolder.set(state);
    }

    @Override
    public boolean expectAndSetCallState(CallState expect, CallState state) {
        return mCallStateHolder.compareAndSet(expect, state);
    }

    @Override
    public void onCallFinished() {
        userInfo.set(null);
        VCEngine.appInfo().getGuiHelper().getOverlayViewManager().hideConferenceOverlayView();

        // Posted to the handler, so the switch to IDLE and the video stop run after the rest of
        // this method.
        VCEngine.getHandler().post(() -> {
            if (!isIdle()) {
                setCallState(CallState.IDLE);
                VideoDeviceManager.Instance().StopSession();
                notifyCallStateChanged();
            }
            VCEngine.getManagers().getData().getNotificationsStorage().stopAppStateNotify();
        });

        TraceHelper.print();
        AppLogger.i("RateUsDialog",
                "Conference duration " + getConferenceDuration() / 1000);
        // With a temporary login, the app-status flag is switched off and stored notifications are
        // cleared.
        if (ExternalSchemeHelperService.isTempLoginOn()) {
            VCEngine.instance().obtainPreferencesManager().putShowAppStatusFlag(false);
            VCEngine.getManagers().getData().getNotificationsStorage().clearAll();
        }
        VCEngine.getHandler().removeCallbacks(mStartConferenceTimeoutRunnable);
        // Must be read before the start time is reset below; afterwards the duration would be 0.
        mLastConferenceDurationHolder.set(getConferenceDuration());
        // Sends the duration in milliseconds as text, along with the camera orientation
        // preference.
        VCEngine.getManagers().getAppLogic().getJniManager().
                SendDeviceConfProperties(String.valueOf(getConferenceDuration()),
                        String.valueOf(VCEngine.getManagers()
                                .getData().getPreferenceHolder().isUseCameraSetDisplayOrientation()), null);
        // For example, 120 000 ms gives 120 s, which is at least 60, so the event carries 120; a
        // 59 000 ms call posts nothing.
        if (getConferenceDuration() / 1000 >= ONE_MIN_IN_SEC) {
            // The cast to int applies before the division, so the millisecond value is narrowed
            // first.
            notifyConferenceFinish((int) getConferenceDuration() / 1000);
        }
        mConferenceStartTimeHolder.set(0);
        switchChatShowing(ChatState.IDLE);
        mUserPanelStateHolder.set(false);
        mShowAddUserListHolder.set(false);
        peerIdToInvite.set(null);
        MyProfile.getContacts().clearConferenceInterlocutors();
    }

    @Override
    public String getGroupChatName() {
        String today = DateTimeHelper.getDateTimeInPreferredFormat();
        String owner = FSM.GetConferenceOwner();
        String title;
        if (TextUtils.isEmpty(owner)) {
            title = VCEngine.appInfo().getAppCtx()
                    .getString(R.string.conference_val1, today);
        } else {
            mLastConferenceOwnerIdHolder.set(owner);
            String ownerName = getJniManager().GetDisplayName(owner);
            title = VCEngine.appInfo().getAppCtx()
                    .getString(
                            R.string.conference_from_val1_val2, ownerName, today
                    );
        }

        // For example, during a conference named "Weekly" the title is "Weekly" whatever the owner
        // is.
        if (isConference()) {
            title = FSM.GetConferenceName();
            if (TextUtils.isEmpty(title)) {
                String today1 = DateTimeHelper.getDateTimeInPreferredFormat();
                if (TextUtils.isEmpty(owner)) {
                    title = VCEngine.appInfo().getAppCtx()
                            .getString(R.string.conference_val1, today1);
                } else {
                    mLastConferenceOwnerIdHolder.set(owner);
                    String ownerName = getJniManager().GetDisplayName(owner);
                    title = VCEngine.appInfo().getAppCtx()
                            .getString(
                                    R.string.conference_from_val1_val2, ownerName, today1
                            );
                }
            }
        }


        TraceHelper.printTraceMethodName("chatTitle = " + title);
        return title;
    }

    @Override
    public boolean isP2PCall() {
        return mIsP2PCall.get();
    }

    @Override
    public boolean startWithAudioOnly() {
        // A stale audio-only flag from a P2P call never applies to a group call.
        return mStartWithAudioOnly && isP2PCall();
    }

    @Override
    public boolean isGroupCall() {
        return !mIsP2PCall.get();
    }

    /**
     * Keeps only the part before the first '/': "user@host/res" becomes "user@host". If that part
     * is empty ("/abc") or the split is empty ("/"), the id is returned unchanged; a null id
     * passes through as null.
     */
    private String fixPeerId(String id) {
        if (id != null && id.contains("/")) {
            String tmpSplittedArr[] = id.split("/");
            if (tmpSplittedArr != null
                    && tmpSplittedArr.length > 0
                    && tmpSplittedArr[0] != null && tmpSplittedArr[0].length() > 0) {
                id = tmpSplittedArr[0];
            }
        }
        return id;
    }

    @Override
    public String getInterlocutorId() {
        String id = mPeerIdHolder.get();
        // Null becomes "", so callers can use TextUtils checks and string calls safely.
        return null == id ? "" : id;
    }

    @Override
    public boolean isJoiningConference() {
        if (mCallType.get() == CallTypes.DEFAULT_OUTGOING_CALL &&
                mCurrentConferenceTypeHolder.get() != ConferenceType.P2P) {
            return true;
        } else {
            return false;
        }
    }

    private void notifyCallStateChanged() {
        EventBus.getDefault().post(new EventConferenceStateChanged());
    }

    private void notifyConferenceFinish(int conferenceDuration) {
        EventBus.getDefault().post(new EventConferenceFinish(conferenceDuration));
    }

    private void showCallActivity(Context context, String statusText, boolean isAudioCall) {
        // Opens the call screen. The background flag is reset first, so only this launch decides
        // it.
        mIsCallFromBackground.set(false);

        AppLogger.i("ActivityType",
                VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CALL).getName());
        Intent intent = new Intent(context,
                VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CALL));

        // CLEAR_TOP reuses an existing call activity instead of stacking another, and NO_ANIMATION
        // avoids a transition.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION
        );

        // Android requires NEW_TASK when an activity is started from a non-Activity context such
        // as a service or the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIsCallFromBackground.set(!AppUtils.isAppOnForeground());
        }
        intent.putExtra(context.getString(R.string.extra_conference_join_or_create), statusText);
        intent.putExtra(context.getString(R.string.extra_is_audio_call), isAudioCall);
        // Read at launch time: true after createConference has set CONFERENCE, false while placing
        // or receiving.
        intent.putExtra("isConference", isConference());

        context.startActivity(intent);
        // The video session starts with the audio-only flag of this call.
        VideoDeviceManager.Instance().StartSession(isAudioCall);
    }

    private void onConferenceStarted() {
        setConferenceOwnerPodiumState(true);
        // A ringing call that reaches the conference was answered, so it is recorded as incoming
        // instead of missed.
        mCallType.compareAndSet(CallTypes.DEFAULT_MISSED_CALL, CallTypes.DEFAULT_INCOMING_CALL);


        mNotifyCallHistory.set(false);


        notifyCallStateChanged();
    }

    @Override
    public boolean isPhoneStateIdle() {
        // Reflects the shared phone-state listener, which tracks cellular calls only after
        // listenerPhoneState has registered it.
        return mPhoneStateListener.isCallStateIdle();
    }

    @Override
    public void listenerPhoneState(Context ctx, boolean listen) {
        // Registers or unregisters call-state tracking. On Android 12 and later it returns without
        // doing anything when READ_PHONE_STATE is not granted, and isPhoneStateIdle then depends
        // on what the listener holds.
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        int events = listen ? PhoneStateListener.LISTEN_CALL_STATE : PhoneStateListener.LISTEN_NONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ContextCompat.checkSelfPermission(
                        VCEngine.appInfo().getAppCtx(), Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            return;
        }
        telephonyManager.listen(mPhoneStateListener, events);
    }

    @Override
    public void startConference() {
        // Drops the pending timeout first, so a run that fires while setup continues cannot finish
        // the new conference.
        VCEngine.getHandler().removeCallbacks(mStartConferenceTimeoutRunnable);
        mPlaceCallNoResponse.set(false);
        // The start time must be set before the state turns CONFERENCE so that duration readers
        // never see CONFERENCE with a start of 0.
        mConferenceStartTimeHolder.set(System.currentTimeMillis());
        setCallState(CallState.CONFERENCE);
        onConferenceStarted();
    }

    private JniMethodConvention getJniManager() {
        return VCEngine.getManagers().getAppLogic().getJniManager();
    }

    @Override
    public Participant getCurrentParticipant() {
        // Fetched on first use; updateCurrentParticipant refreshes it, and finish clears it.
        if (userInfo.get() == null) {
            userInfo.set(LibUtils.getInstance().getParticipantInfo(MyProfile.getMyId()));
        }

        return userInfo.get();
    }

    @Override
    public void updateCurrentParticipant() {
        userInfo.set(LibUtils.getInstance().getParticipantInfo(MyProfile.getMyId()));
    }

    @Override
    public List<ConferenceProperties> getConferenceSettings() {
        List<ConferenceProperties> conferenceSettings = new ArrayList<>();
        int[] supportedJniConferenceTypes = getJniManager().GetConferenceTypes();
        for (int jniConferenceTypeAsInt : supportedJniConferenceTypes) {
            ConferenceProperties conferenceProperties = null;
            ConferenceType conferenceType = ConferenceType.getType(jniConferenceTypeAsInt);
            if (conferenceType == ConferenceType.ROLE) {
                int peerLimit =
                        getJniManager().GetConferencePeerLimit(jniConferenceTypeAsInt);

                int rolePublicLimit = getJniManager().GetConferenceRolePublic();
                conferenceProperties = new ConferenceProperties(conferenceType, peerLimit, rolePublicLimit);
            } else if (conferenceType == ConferenceType.ALL2ALL) {
                int peerLimit =
                        getJniManager().GetConferencePeerLimit(jniConferenceTypeAsInt);
                conferenceProperties = new ConferenceProperties(conferenceType, peerLimit, peerLimit);
            } else if (conferenceType != ConferenceType.UNKNOWN) {
                int peerLimit =
                        getJniManager().GetConferencePeerLimit(jniConferenceTypeAsInt);
                conferenceProperties = new ConferenceProperties(conferenceType, peerLimit);
            }

            // Entries that allow no peers are left out of the list.
            if (conferenceProperties != null && !conferenceProperties.noPeerAllowed()) {
                conferenceSettings.add(conferenceProperties);
            }
        }
        return conferenceSettings;
    }

    @Override
    public ConferenceType getCurrentJniConferenceType() {
        return JniConferenceType.simplifyJniConferenceType(JniConferenceType.getCurrentType());
    }

    @Override
    public ConferenceType getCurrentConferenceType() {
        return mCurrentConferenceTypeHolder.get();
    }

    @Override
    public void setCurrentConferenceType(ConferenceType conferenceType) {
        mCurrentConferenceTypeHolder.set(conferenceType);
    }

    @Override
    public ConferenceProperties getCurrentConferenceSettings() {
        // Searches the native list on every call; if the current type is missing, it returns that
        // type with a limit of 0.
        List<ConferenceProperties> settingsList = getConferenceSettings();
        ConferenceType currentConferenceType = getCurrentConferenceType();
        for (ConferenceProperties settings : settingsList) {
            if (settings.type == currentConferenceType) {
                return settings;
            }
        }

        return new ConferenceProperties(currentConferenceType,0);
    }

    @Override
    public boolean isAutomaticEntryToConference() {
        return mAutomaticEntryToConferenceHolder.get();
    }

    @Override
    public void setAutomaticEntryToConference(boolean automaticEntryToConference) {
        // The native side learns the new value at once through the shared states helper.
        mAutomaticEntryToConferenceHolder.set(automaticEntryToConference);
        mSendStatesToJniHelper.sendConferenceStates();
    }

    @Override
    public boolean acceptCall() {
        // Accepts the pending incoming invite in the native layer and returns its result.
        boolean result = getJniManager().InviteAccept();
        AppLogger.i(TAG, "InviteAccept() result = " + result);
        return result;
    }

    @Override
    public ConferenceEntranceType getEntranceType() {
        return mEntranceTypeHolder.get();
    }

    @Override
    public void setEntranceType(ConferenceEntranceType entranceType) {
        mEntranceTypeHolder.set(entranceType);
    }

    @Override
    public CameraPreviewState getCameraPreviewState() {
        return mCameraPreviewStateHolder.get();
    }

    @Override
    public void setCameraPreviewState(CameraPreviewState cameraPreviewState) {
        mCameraPreviewStateHolder.set(cameraPreviewState);
    }

    @Override
    public void onConferenceCreated(int resultAsInt) {
        JniConferenceCreatedResult.Values conferenceCreationResult =
                JniConferenceCreatedResult.Values.getType(resultAsInt);

        if (this.isP2PCall() && !TextUtils.isEmpty(peerIdToInvite.get()))
            getJniManager().InvitePeer(peerIdToInvite.get(), true);

        if (conferenceCreationResult == JniConferenceCreatedResult.Values.CONFERENCE_CREATED_OK) {
            // We display TV GUI after CONF_CREATION_RESULT event
            Context context = VCEngine.appInfo().getAppCtx();
            if (ConfigurationHelper.isAndroidTvMode(context)
                    && isJoinConferenceByIdEventFired) {
                // Cleared before launching, so a later creation result does not open a second TV
                // screen.
                isJoinConferenceByIdEventFired = false;
                Intent intent = new Intent(context,
                        VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.TV_CALL));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(CustomIntent.CALL_TYPE_EXTRA,
                        CallState.CONFERENCE);
                intent.putExtra(CustomIntent.IS_CAMERA_AVAILABLE_TYPE_EXTRA,
                        DeviceInfo.hasVideoDevices());
                context.startActivity(intent);
            }
        } else {
            // Every result other than CONFERENCE_CREATED_OK is treated as failure here.
            VCEngine.appInfo().getGuiHelper().showConferenceCreatedResult(
                    conferenceCreationResult);
            mCallType.set(CallTypes.UNKNOWN);
            onCallFinished();
        }
    }

    @Override
    public boolean forgotCallFromBackground() {
        // Returns true at most once per background launch, clearing the flag as it reads it.
        return mIsCallFromBackground.compareAndSet(true, false);
    }

    @Override
    public void handleInvite(String userId) {
        // With automatic entry on, the request is approved at once; otherwise the UI is asked
        // through an event, plus a notification when the app is in the background.
        if (mAutomaticEntryToConferenceHolder.get()) {
            getJniManager().InvitePeer(userId, false);
        } else {
            if (!App.isAppForeground()) {
                VCEngine.getManagers()
                        .getData()
                        .getNotificationsStorage()
                        .showConferenceRequest(
                                Call.NotificationType.ENTRY_REQUEST.ordinal(),
                                userId,
                                -1);
            }
            EventBus.getDefault().post(new EventConferenceEntryRequest(userId));
        }
    }

    @Override
    public void handleRoleRequest(String userId, JniParticipantRole jniParticipantRole) {
        // The background notification appears only for podium requests; every role still gets the
        // event.
        if (!App.isAppForeground() && jniParticipantRole == JniParticipantRole.PR_PODIUM) {
            VCEngine.getManagers()
                    .getData()
                    .getNotificationsStorage()
                    .showConferenceRequest(
                            Call.NotificationType.ROLE_REQUEST.ordinal(),
                            userId,
                            jniParticipantRole.ordinal());
        }
        EventBus.getDefault().post(new EventConferenceChangeRoleRequest(userId, jniParticipantRole));
    }

    @Override
    public void handleRoleOffer(String userId, JniParticipantRole jniParticipantRole) {
            // The notification appears for any offered role while in the background; the event is
            // always posted.
            if (!App.isAppForeground()) {
                VCEngine.getManagers()
                        .getData()
                        .getNotificationsStorage()
                        .showConferenceRequest(
                                Call.NotificationType.ROLE_INVITATION.ordinal(),
                                userId,
                                jniParticipantRole.ordinal());
            }
            EventBus.getDefault().post(new EventConferenceRoleOffer(userId, jniParticipantRole));
    }

    @Override
    public void onRejectReceived(String id) {
        // Ends the call when the reject comes from the known owner (case-insensitive), or when no
        // owner is known and the id is empty. The && pairs bind before the ||.
        String conferenceOwnerId = mConferenceOwnerIdHolder.get();
        if (!TextUtils.isEmpty(conferenceOwnerId) && conferenceOwnerId.equalsIgnoreCase(id)
                || TextUtils.isEmpty(conferenceOwnerId) && id.equals(""))
            onCallFinished();
    }

    @Override
    public void switchChatShowing(ChatState chatState) {
        // Stored first so the native push carries the new chat state.
        mChatStateHolder.set(chatState);
        mSendStatesToJniHelper.sendConferenceStates();
    }

    @Override
    public ChatState getChatState() {
        return mChatStateHolder.get();
    }

    @Override
    public String getConferenceTopic() {
        // Reads the native conference name, not mConferenceTopicHolder; that holder is used only
        // as the name in createConference.
        return FSM.GetConferenceName();
    }

    @Override
    public void setConferenceTopic(String topic) {
        mConferenceTopicHolder.set(topic);
    }

    @Override
    public String getLastConferenceOwner() {
        return mLastConferenceOwnerIdHolder.get();
    }

    @Override
    public boolean isConferenceOwner() {
        if (isConference()) {
            String confOwner = FSM.GetConferenceOwner();
            String myId = MyProfile.getMyId();
            return confOwner != null && myId != null && confOwner.equals(myId);
        }
        return false;
    }

    @Override
    public GridLayoutParams getUserGridParams() {
        return mGridLayoutParamsHolder.get();
    }

    @Override
    public void setUserGridParams(GridLayoutParams params) {
        mGridLayoutParamsHolder.set(params);
    }

    @Override
    public boolean isShowUserGrid() {
        return mUserPanelStateHolder.get();
    }

    @Override
    public void setShowUserGridState(boolean show) {
        mUserPanelStateHolder.set(show);
        mSendStatesToJniHelper.sendConferenceStates();
    }

    @Override
    public UserGridType getShowUserGridType() {
        return mUserGridTypeHolder.get();
    }

    @Override
    public void setShowUserGridType(UserGridType userGridType) {
        mUserGridTypeHolder.set(userGridType);
    }

    @Override
    public boolean isMinimizeUserGridAvailable() {
        return mMinimizeUserGridAvailableHolder.get();
    }

    @Override
    public void setMinimizeUserGridAvailable(boolean minimizeAvailable) {
        mMinimizeUserGridAvailableHolder.set(minimizeAvailable);
    }

    @Override
    public boolean isShowAddUserList() {
        return mShowAddUserListHolder.get();
    }

    @Override
    public void setShowAddUserList(boolean show) {
        mShowAddUserListHolder.set(show);
        mSendStatesToJniHelper.sendConferenceStates();
    }

    @Override
    public boolean canEnterByConferenceId() {
        // A build-time resource flag, not a runtime setting.
        return VCEngine.appInfo().getAppCtx().getResources()
                .getBoolean(R.bool.canEnterByConferenceId);
    }

    @Override
    public boolean isPublicConference() {
        return mPublicConferenceHolder.get();
    }

    @Override
    public void setPublicConference(boolean isPublic) {
        mPublicConferenceHolder.set(isPublic);
        mSendStatesToJniHelper.sendConferenceStates();
    }

    @Override
    public boolean isConferenceOwnerOnPodium() {
        return mConferenceOwnerPodiumStateHolder.get();
    }

    @Override
    public boolean isAutoselector() {
        return mAutoselectorEnabled.get();
    }

    @Override
    public void setAutoselectorEnabled(boolean isVadEnabled) {
        mAutoselectorEnabled.set(isVadEnabled);
    }

    @Override
    public boolean isAutoselectorSupported() {
        return mAutoselectorSupported.get();
    }

    @Override
    public void setAutoselectorSupported(boolean isVadSuported) {
        mAutoselectorSupported.set(isVadSuported);
    }

    @Override
    public void setConferenceOwnerPodiumState(boolean onPodium) {
        mConferenceOwnerPodiumStateHolder.set(onPodium);
    }

    @Override
    public boolean isRejectedByTimeout() {
        return mPlaceCallNoResponse.get();
    }

    private void log(String msg) {
        AppLogger.i(TAG, msg);
    }

    private static boolean isMultiStreamCall(int conferenceType) {
        // Only multistream and intercom conferences may arrive without a peer id; see
        // incomingBroadcast.
        JniConferenceType type = JniConferenceType.getType(conferenceType);
        return type == JniConferenceType.CT_MULTISTREAM
                || type == JniConferenceType.CT_INTERCOM;
    }

    /**
     * Fires 100 s after an outgoing start or 61 s after an incoming one. Outgoing calls are marked
     * unanswered and recorded in history, while incoming ones end as missed. In any
     * other state, including CONFERENCE, it does nothing.
     */
    private class StartConferenceTimeoutRunnable implements Runnable {
        @Override
        public void run() {
            TraceHelper.printTraceMethodName(true);
            switch (getCallState()) {
                case PLACE_CALL_FAKE:
                case PLACE_CALL:
                    // This is the flag isRejectedByTimeout reports afterwards.
                    mPlaceCallNoResponse.set(true);
                    mNotifyCallHistory.set(true);
                    finishCall(false, false);
                    break;
                case RECEIVE_CALL_FAKE:
                case RECEIVE_CALL:
                    finishCall(false, true);
                    break;
            }
        }
    }

    /**
     * Timeout for fake ringing states only. If a call activity is open, the activity is marked as
     * hung up by timeout and its hangup click is simulated. Otherwise the fake call is closed here
     * with the timeout flag set. Real call states are left alone.
     */
    private class NotificationConferenceTimeoutRunnable implements Runnable {
        @Override
        public void run() {
            TraceHelper.printTraceMethodName(true);
            switch (getCallState()) {
                case PLACE_CALL_FAKE:
                case RECEIVE_CALL_FAKE:
                    if (VCEngine.instance().getLastCallActivity() != null) {
                        VCEngine
                                .instance()
                                .getLastCallActivity()
                                .isNotificationTimeoutHangup = true;
                        VCEngine
                                .instance()
                                .getLastCallActivity()
                                .hangupClick();
                    } else {
                        // Read by closeFakeIncomingCall when it writes the missed-call record.
                        isHangupTimeout = true;
                        closeFakeIncomingCall();
                    }
                    break;
            }
        }
    }

    /**
     * Ends a fake ringing call without the native layer. It returns the state to IDLE, records a
     * missed call from the peer to this user, stops the app-state notification and posts a sticky
     * missed-call event.
     */
    public void closeFakeIncomingCall() {
        setCallState(CallState.IDLE);

        // The interlocutor id and name are read after the state has become IDLE, so they still
        // hold the last call's peer.
        VCEngine
                .getManagers()
                .getData()
                .getCallDbManager()
                .addCall(
                        /* peer -> me */
                        CallTypes.DEFAULT_MISSED_CALL,
                        MyProfile.getMyId(),
                        getInterlocutorId(),
                        getInterlocutorName(),
                        System.currentTimeMillis(),
                        isHangupTimeout
                );
        // Reset right after the record is written, so only one entry carries the timeout mark.
        isHangupTimeout = false;
        VCEngine.getManagers().getData().getNotificationsStorage().stopAppStateNotify();
        final EventMissedCallUpdated e = new EventMissedCallUpdated(getInterlocutorId(), false);
        // Sticky, so a screen that registers later still receives the latest missed-call update.
        EventBus.getDefault().postSticky(e);
    }

    /**
     * Copies ringtone, vibration and notification-sound choices from the default preferences into
     * the ringtone storage; a missing key is read as "0". Values are parsed with Integer.parseInt,
     * which throws NumberFormatException on non-numeric text.
     */
    public static void setupCallAndNotificationSounds(Context ctx) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        String ringtoneType = sp.getString(ctx.getString(R.string.pr_list_ringtone_key_), "0");
        int intRingtoneType = Integer.parseInt(ringtoneType);

        String vibrationMode = sp.getString(ctx.getString(R.string.pr_list_vibration_mode_key_), "0");
        String notificationVibrationMode = sp.getString(ctx.getString(R.string.pr_list_vibration_mode_key_notification), "0");

        RingtoneStorage.getInstance().setRingtoneType(intRingtoneType);
        RingtoneStorage.getInstance().setVibrationMode(Integer.parseInt(vibrationMode));
        RingtoneStorage.getInstance().setNotificationVibrationMode(Integer.parseInt(notificationVibrationMode));

        String chatSound = sp.getString(ctx.getString(R.string.pr_list_notification_sound_key_), "0");
        int intChatSound = Integer.parseInt(chatSound);

        RingtoneStorage.getInstance().setNotificationSound(
                intChatSound
        );

        // Ringtone choices above 1 load the bundled default melodies; 0 and 1 do not.
        if (intRingtoneType > 1) {
            AppRingtoneProvider.getInstance().provideDefaultMelodies();
        }

        // The same rule for the chat notification sound: only values above 1 load the default
        // notification sounds.
        if (intChatSound > 1) {
            AppRingtoneProvider.getInstance().provideDefaultNotificationSounds();
        }
    }

    @Override
    public void configureManager() {
        if (ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx())) {
            DELAY_FOR_OUTGOING = 0;
        }
    }

    @Override
    public void startManager() { }

    @Override
    public void stopManager() { }

    @Override
    protected void finalize() throws Throwable {
        // Logs finalization only in builds that are not marked as store releases.
        if (!VCEngine.getConfig().isPlayMarketRelease) {
            AppLogger.i(TAG, "Finalize");
        }
        super.finalize();
    }

    @Override
    public Rect getRect() {
        return rect;
    }

    @Override
    public void setRect(Rect rect) {
        this.rect = rect;
    }

    @Override
    public void setJoinUrl(String joinUrl) {
        mJoinUrl = joinUrl;
    }

    @Override
    public String getJoinUrl() {
        return mJoinUrl;
    }
}
