/*
 * Runs the call screen. It follows the conference manager's call state by swapping the incoming,
 * outgoing, voice, video and user-grid fragments, and it drives the floating selfview, control
 * panels, reactions, slideshow, audio-device list and moderator notices. Most input arrives as
 * onEventMainThread event handlers, and the state-related ones end up in update(). update() reads
 * the current CallState, runs handleCallCommand and then stores that state in the static
 * lastCallState, which later handlers check. The lifecycle methods start and stop the listeners,
 * the proximity sensor, the wake lock and the GFX callbacks. Static fields keep the call timer,
 * status icons, last state and headset mode across activity instances.
 */
package com.vc.gui.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.app.App;
import com.vc.data.chat.ChatPage;
import com.vc.data.chat.VisibleChatsHolder;
import com.vc.data.contacts.ConferencePeerStorage;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerConference;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.CallFragmentType;
import com.vc.data.enums.CallState;
import com.vc.data.enums.CallTypePolicy;
import com.vc.data.enums.ChatState;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.ConnectionEvents;
import com.vc.data.enums.GroupConferenceSubType;
import com.vc.data.enums.JniConferenceType;
import com.vc.data.enums.JniParticipantRole;
import com.vc.data.enums.UserGridType;
import com.vc.data.gui.GridLayoutParams;
import com.vc.data.gui.Margin;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.dialogs.AlertPeerDialogFragment;
import com.vc.gui.dialogs.HangupDialogFragment;
import com.vc.gui.dialogs.SlideShowNameDialogFragment;
import com.vc.gui.dialogs.ToneDialingDialogFragment;
import com.vc.gui.dialogs.VadDialogFragment;
import com.vc.gui.dialogs.menu.ConferenceMemberMenuListener;
import com.vc.gui.dialogs.menu.MenuDialogCallBack;
import com.vc.gui.dialogs.menu.MenuDialogConfiguration;
import com.vc.gui.dialogs.menu.MenuDialogConfigurationBuilder;
import com.vc.gui.dialogs.menu.SimpleMenuDialogListener;
import com.vc.gui.fragments.AddUsersToConferenceSmallFragment;
import com.vc.gui.fragments.CallRejectChatFragment;
import com.vc.gui.fragments.ChatFragment;
import com.vc.gui.fragments.ConfPasswordDialogFragment;
import com.vc.gui.fragments.GridUserSelectFragment;
import com.vc.gui.logic.ChatHelper;
import com.vc.gui.logic.ConferenceRequestsManager;
import com.vc.gui.logic.HideShowPanelController;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.gui.logic.adapters.AddToConferenceContactsAdapter;
import com.vc.gui.logic.adapters.NotificationsRecyclerAdapter;
import com.vc.gui.views.ConferenceAudioView;
import com.vc.gui.views.ConferenceDotsView;
import com.vc.gui.views.ConferenceFooterView;
import com.vc.gui.views.ConferenceMoreView;
import com.vc.gui.views.ConferenceReactionView;
import com.vc.gui.views.ConferenceRoleView;
import com.vc.gui.views.ConferenceSlideShowView;
import com.vc.gui.views.ConferenceSnackBar;
import com.vc.gui.views.LockableRelativeLayout;
import com.vc.gui.views.opengl.GFXSelfviewSurface;
import com.vc.gui.views.opengl.GFXStateController;
import com.vc.hwlib.DeviceInfo;
import com.vc.hwlib.audio.AudioDeviceDescriptor;
import com.vc.hwlib.audio.AudioDevicePair;
import com.vc.hwlib.audio.TrueconfAudioManager;
import com.vc.hwlib.conference_presenters_abs.CallAbsPresenter;
import com.vc.hwlib.display.DeviceScreenInfo;
import com.vc.hwlib.display.ProximityScreenLockHelper;
import com.vc.hwlib.sensors.ProximitySensorBlacklist;
import com.vc.hwlib.video.VideoDevice;
import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventAcceptReceived;
import com.vc.intent.EventAcceptSent;
import com.vc.intent.EventAddToPodium;
import com.vc.intent.EventAppWakeup;
import com.vc.intent.EventAudioCallStateChanged;
import com.vc.intent.EventAudioDeviceChanged;
import com.vc.intent.EventAudioDeviceListChanged;
import com.vc.intent.EventAudioDeviceState;
import com.vc.intent.EventAudioOutChanged;
import com.vc.intent.EventAudioPairChanged;
import com.vc.intent.EventCameraStateChanged;
import com.vc.intent.EventCameraTaskFinished;
import com.vc.intent.EventCaptureModeChanged;
import com.vc.intent.EventCentrateImage;
import com.vc.intent.EventChangePageFromHint;
import com.vc.intent.EventCmdChangeCamera;
import com.vc.intent.EventCmdSetAudioDeviceState;
import com.vc.intent.EventConferenceButtonClick;
import com.vc.intent.EventConferenceChangeRoleRequest;
import com.vc.intent.EventConferenceEntryRequest;
import com.vc.intent.EventConferenceFinish;
import com.vc.intent.EventConferenceRoleNotify;
import com.vc.intent.EventConferenceRoleOffer;
import com.vc.intent.EventConferenceStateChanged;
import com.vc.intent.EventConferenceTouch;
import com.vc.intent.EventConferenceUsersClicked;
import com.vc.intent.EventContentPageStopped;
import com.vc.intent.EventDeviceStatusChangedConference;
import com.vc.intent.EventDismissDialog;
import com.vc.intent.EventDotsChangeVisibility;
import com.vc.intent.EventDotsCountChanged;
import com.vc.intent.EventDotsSelectedChanged;
import com.vc.intent.EventEndStatusUpdate;
import com.vc.intent.EventExpertMode;
import com.vc.intent.EventGoToSelectSlides;
import com.vc.intent.EventHideCameraPreview;
import com.vc.intent.EventHideShowRender;
import com.vc.intent.EventInvitationRejected;
import com.vc.intent.EventJoinReceived;
import com.vc.intent.EventLogout;
import com.vc.intent.EventMissedCallUpdated;
import com.vc.intent.EventOnPodiumInvitationResult;
import com.vc.intent.EventOnVadChanged;
import com.vc.intent.EventOpenReactions;
import com.vc.intent.EventOpenSlideSelect;
import com.vc.intent.EventPageUpdate;
import com.vc.intent.EventPeerListUpdated;
import com.vc.intent.EventPositionIconReaction;
import com.vc.intent.EventReactionArrived;
import com.vc.intent.EventReactionArrivedOff;
import com.vc.intent.EventReactionCountChanged;
import com.vc.intent.EventRecordRequestReceived;
import com.vc.intent.EventRemovedFromPodium;
import com.vc.intent.EventReplicaFinished;
import com.vc.intent.EventReplicaStart;
import com.vc.intent.EventRequestUpdateContactsInChat;
import com.vc.intent.EventSelfviewSize;
import com.vc.intent.EventServerConnectionStateChanged;
import com.vc.intent.EventSetCallMode;
import com.vc.intent.EventSlideShowButtonPressed;
import com.vc.intent.EventStartSlideshow;
import com.vc.intent.EventUpdatePeerList;
import com.vc.intent.EventVadModeChanged;
import com.vc.intent.EventVideoDeviceStarted;
import com.vc.intent.EventVideoDeviceStopped;
import com.vc.intent.EventVideoManagerState;
import com.vc.intent.EventViewChangeVisible;
import com.vc.intent.EventZoomMode;
import com.vc.intent.ProximitySensorEvent;
import com.vc.intent.SurfaceLoadedEvent;
import com.vc.intent.chat.EventOnUnreadCountUpdated;
import com.vc.interfaces.IConferenceFooterView;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.IPreferenceHolder;
import com.vc.interfaces.IVibrationManager;
import com.vc.interfaces.OnFragmentIteractionListener;
import com.vc.interfaces.observer.OnChatPagesLoadFinishedListener;
import com.vc.interfaces.observer.OnConferenceUiEventListener;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.command.JniCommandManager;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.DeviceConfig;
import com.vc.listeners.PhoneStateChangeHandler;
import com.vc.model.ActivitySwitcher;
import com.vc.model.DeviceModel;
import com.vc.model.IntentStarter;
import com.vc.model.Participant;
import com.vc.model.PropertiesChecker;
import com.vc.model.VCEngine;
import com.vc.screen_capture.ScreenCapturePresenter;
import com.vc.screen_capture.ScreenCaptureService;
import com.vc.screen_capture.ScreenCaptureViewDelegate;
import com.vc.service.fcm.FirebaseDataHolderBase;
import com.vc.tasks.SendTask;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.GAHelper;
import com.vc.utils.LibUtils;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.SoftKeyboardUtils;
import com.vc.utils.ViewUtils;
import com.vc.utils.convertvalues.DateTimeHelper;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;
import com.vc.utils.txt.AppName;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class Call extends TCBaseActivity implements OnChatPagesLoadFinishedListener,
        OnConferenceUiEventListener,
        GridUserSelectFragment.GridUserSelectCallback, View.OnTouchListener,
        MenuDialogCallBack, OnFragmentIteractionListener, GFXStateController.GFXStateCallback {

    /**
     * Intent extra read in onCreateImpl. A value of 0 forces the conference manager into
     * peer-to-peer mode and 1 forces it out of it. A missing extra reads as -1, as does any other
     * value, and leaves the manager unchanged.
     */
    public static final String OVERLAY_EXTRA = "overlay";
    /**
     * Argument key under which setFragmentAudioPolicy stores the AUDIO or VIDEO policy string for
     * a newly created outgoing-call fragment.
     */
    private static final String VIDEO_POLICY_KEY = "video_policy";
    /**
     * Minimum gap in milliseconds between handled EventConferenceTouch events; a touch that
     * arrives sooner after the last handled one is dropped.
     */
    private static final int DELAY_100_MLS = 100;
    /**
     * Request code used by requestStoragePemission when it asks for external storage write
     * permission.
     */
    public static final int REPEATED_EXTERNAL_STORAGE_REQUEST = 6000;

    /**
     * Native selfview scale for the normal, large selfview. resizeSelfview switches between this
     * value and 0.125 for the small one, and pinch steps multiply currentScale starting from here.
     */
    public static final float DEFAULT_SELFVIEW_SCALE = 0.25f;
    /**
     * Longer side, in dp, of the smallest selfview allowed. isCorrectSize scales the camera
     * preview so that its longer side equals this value.
     */
    public static final double CAMERA_SIZE = 160;
    /**
     * Share of the screen width, in percent, given to the visible slideshow and role panels in
     * landscape; portrait uses the next constant, the full width.
     */
    private static final int PERCENT_WIDTH_SLIDE_SHOW_LANDSCAPE = 60;
    private static final int PERCENT_WIDTH_SLIDE_SHOW_PORTRAIT = 100;
    /**
     * Duration in milliseconds of the slide animation that moves the reaction container in
     * notDefaultPositionIconReaction.
     */
    private static final int DURATION_ANIMATION = 1000;
    /**
     * translationX in pixels used for the reaction container when it is not placed beside the
     * small selfview.
     */
    private static final int MARGIN_IF_SELF_VIEW_OFF = 12;
    /**
     * Time of the last handled conference touch. It is compared with DELAY_100_MLS to drop touches
     * that come too close together.
     */
    private long timestampForTouch = 0;

    private ConferenceDotsView dotsView;

    public enum NotificationType {
        UNKNOWN,
        ENTRY_REQUEST,
        RECORD_REQUEST,
        ROLE_REQUEST,
        ROLE_INVITATION,
        NOTIFICATION,
        USER_REJECTED_ROLE_OFFER,
        USER_REJECTED_INVITATION
    }

    private View mCustomToolbar;

    /**
     * Selfview scale last sent to the native layer. Each pinch step multiplies it by 0.99 or 1.01,
     * and resizeSelfview resets it to DEFAULT_SELFVIEW_SCALE.
     */
    private float currentScale = DEFAULT_SELFVIEW_SCALE;
    /**
     * True while the selfview is in its reduced form. The flash, switch and fullscreen buttons
     * stay hidden in that state, and in group calls the status icons are drawn in the toolbar
     * slots. resizeSelfview flips this value at its end.
     */
    private boolean isSmallSelfview = false;
    /**
     * Whether the running camera reports flash support, set from EventVideoDeviceStarted. Every
     * place that shows the flash button checks it first.
     */
    private boolean lastFlashState = false;
    /**
     * Copy of the panels' shown or hidden state as reported to
     * handleControlPanelsVisibilityChanges. The selfview buttons are restored after a drag or
     * resize only while it is true.
     */
    private boolean arePanelsVisible = true;
    /**
     * Static, so every Call instance shares it. It stops startTimerTask from starting a second
     * timer, it stops a running task from counting once cleared, and finishTimerTask clears it.
     */
    private static boolean isTimerTaskRunning = false;
    private boolean isChildAdded = false;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * Speaker-button drawables for the muted and the playing player. updateAudioIcon replaces them
     * with the icons of the current output device type.
     */
    private int muteIcon = R.drawable.ic_dyn_arrow_off;
    private int audioIcon = R.drawable.ic_dyn_arrow;

    //timer
    private Timer mTimer;
    /**
     * Handler tied to the thread that calls startTimerTask. The Timer thread sends it a message
     * each second so that the timer text is set on that thread.
     */
    private Handler mTimerTaskHandler;
    /**
     * Call duration in milliseconds. It is static, so it is shared across instances; each timer
     * tick adds 1000 and finishTimerTask resets it to 0.
     */
    private static long elapsedTime = 0;
    /**
     * Stays true during a selfview touch until the finger moves 10 px or more on either axis, or
     * until a pinch starts. ACTION_UP treats the gesture as a tap only while it is still true.
     */
    private boolean isOnClick = true;

    public boolean isNotificationTimeoutHangup = false;
    private HideShowPanelController mHideShowPanelsController;
    /**
     * Static copy of the last orientation read in onCreateImpl or setConfig, open to other
     * classes.
     */
    public static int mOrientation;
    /**
     * Audio stream that the volume keys control. It is static, starts at 0 and is replaced by each
     * EventAudioOutChanged.
     */
    private static int volumeStream = 0;
    /**
     * Delay in milliseconds before performAutoAcceptCall answers an incoming call when auto reply
     * is turned on.
     */
    public static final int AUTO_REPLY_TIMEOUT = 15000;
    /**
     * Width threshold passed to DeviceScreenInfo.isSmallScreen. Below it the user grid cannot be
     * minimized.
     */
    private static final int LOW_DP_SCREEN_WHIDE = 350;
    private static final String TAG = "Call_Activity";
    /**
     * Flag passed to the trace helper calls; it is always true.
     */
    private static final boolean SHOW_CHAT = true;

    /**
     * Id and image URL of the last slide; only setLastSlide writes them.
     */
    public String lastSlideId = "";
    public String lastSlideImageUrl = "";

    /**
     * Builds the menu configuration for a chat message in onConfigureMenuDialog.
     */
    private final ChatHelper mChatHelper = new ChatHelper();
    private final ProximityScreenLockHelper mScreenLockHelper = ProximityScreenLockHelper.getInstance();
    /**
     * Preference store used throughout the class: preferred call type, proximity override, default
     * camera and mic state, saved call audio mode, theme and accumulated call duration.
     */
    public PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
    private boolean isAudioCallHasPreferred = pm.getPreferredCallType().equals(CallTypePolicy.AUDIO.toString());

    /**
     * Current call mode, null until setCallMode handles the first EventSetCallMode. While it is
     * null, getIsAudioCall works the mode out from the manager and the intent. rePanelVisibility
     * and the touch handler unbox it directly.
     */
    private Boolean mIsAudioCall;
    private int mCameraViewSize;
    /**
     * Distance between the two pinch points at the previous step. Each move compares the new
     * distance with it to choose between shrinking and growing.
     */
    private int startDistance;

    /**
     * Pixel size of a manage button. Together with mCameraViewSize it builds the user-grid margins
     * for each orientation.
     */
    private int mConferenceManageButtonSize;
    /**
     * Selfview position at ACTION_DOWN, and the raw touch point then in deltaX and deltaY. Each
     * move places the view at this start position plus the finger's travel.
     */
    private float startX;
    private float startY;
    private float deltaX;
    private float deltaY;
    private ProgressBar mProgressBar;
    /**
     * True for a one-finger gesture. ACTION_POINTER_DOWN on the large selfview clears it, so
     * further moves pinch-scale instead of drag. ACTION_UP sets it again.
     */
    private boolean onePointClick = true;

    private ImageView mRotationType;
    private ImageView iconStatus1;
    private ImageView iconStatus2;
    /**
     * Transparent overlay inside the selfview layout that receives the drag and pinch touches. The
     * GL selfview surface is moved to match its position.
     */
    public View cameraInvisibleView;
    public View reactionOpenIcon;
    private View icSelfviewMicOff;
    private View icNoPodium;
    /**
     * Root call layout. resizeSelviewChild removes and re-adds the selfview to it each time, so
     * the selfview becomes its last child.
     */
    private LockableRelativeLayout mCallView;
    private View mCallButtonContainer;
    private ImageButton btnShare;
    private ImageButton btnExpertMode;
    private ImageButton btnExpertFlashLight;
    private ImageButton btnFullScreen;
    private ImageButton btnSwitchCamView;
    private ImageButton btnFlash;
    private TextView mConfStartView; // Conference start text view

    private TextView tvChatUnreadMsg;
    private TextView peersCountTextView;
    private TextView reactionCountTextView;
    private View reactionZone;
    private View peersZone;
    /**
     * Set when the activity receives the immediate-accept action. handleReceiveCallState then
     * stops right after hiding the footer, so no incoming-call fragment is shown.
     */
    private boolean forceAcceptCall;

    /**
     * While this is non-null, onStartImpl does not register the listeners and update() returns at
     * once.
     */
    protected ConfPasswordDialogFragment passwordDialog;
    /**
     * Bottom control panel. It is hidden in the outgoing and incoming states and shown once the
     * conference state is handled.
     */
    private IConferenceFooterView footer;
    private ConferenceRoleView roleView;
    private ConferenceMoreView moreView;
    private ConferenceSlideShowView slideShowView;
    /**
     * Zero-based index of the slide on screen, -1 before any slideshow starts. The NEXT and PREV
     * handlers keep it between 0 and slides.size() - 1.
     */
    private int currentSlidePosition = -1;
    private String slideshowName;
    private ConferenceSnackBar snackBar;
    private ConferenceAudioView audioView;
    private Margin mLayoutMarginPortrait;
    private Margin mLayoutMarginlLandscape;
    private View selfCameraView;
    protected GFXSelfviewSurface gfxSelfviewSurface;
    public static boolean STATE_CONFERENCE_ROOM_CREATED = false;
    /**
     * Request code for the microphone and camera permission requests. onRequestPermissionsResult
     * handles only this code.
     */
    public static final int REPEATED_AUDIO_REQUEST = 5533;
    private boolean isDeviceInProximityBlacklist = false;
    /**
     * Static. While it is true the headset hook key hangs up instead of answering. acceptClick
     * sets it when a headset is present, and hangupClick and onStopImpl clear it.
     */
    public static boolean isWiredHeadphonesActionSwitcher = false;
    /**
     * Main-thread handler for the snackbar timeout and the delayed proximity switch to audio. The
     * proximity listener clears all of its callbacks, which also drops a pending snackbar hide.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean mIsExpertModeStarted = false;
    private boolean mIsExpertFlashLightOn = false;
    /**
     * Set while the user pinch-scales the selfview so that EventSelfviewSize does not apply the
     * conference rect over that size. resizeSelfview and setConfig clear it.
     */
    private boolean selfviewAlreadyResized = false;
    protected PhoneStateChangeHandler phoneStateListener;
    private boolean mOnceAcceptClick = true; // guards against handling accept more than once
    /**
     * Lets hangupClick act only once. closeConference sets both this flag and mOnceAcceptClick
     * back to true.
     */
    private boolean mOnceHangUpClick = true;
    /**
     * False in landscape, on layouts 640dp and wider, and on blacklisted devices. Proximity screen
     * locking is turned on only while it is true.
     */
    private boolean needProximity = true;
    /**
     * Guards the auto-accept runnable so that it is posted at most once until cancelAutoAcceptCall
     * removes it.
     */
    private boolean mAutoAcceptStarted;
    /**
     * Lets prepareDevicesOnce apply the starting microphone and camera state only once per
     * activity instance.
     */
    private boolean mPrepareDevicesOnce = true;
    /**
     * Limits the dialog that offers video mode to one showing per activity instance.
     */
    private boolean mShowVideoModeDialogOnce = true;
    /**
     * The proximity listener switches a peer-to-peer call back to video only while this is true.
     */
    private boolean mAutoSetVideoModeAllowed = false; // set true once video mode has been set
    private TextView mTimerView;
    private TextView cnLabel;
    private TextView backToLayoutButton;
    private View mParticipantsCountView;
    private View mChatBtnView;

    /**
     * A single stored runnable, so that cancelAutoAcceptCall removes exactly the one that
     * performAutoAcceptCall posted.
     */
    private final Runnable mAcceptCallRunnable = this::acceptCall;
    /**
     * Call state seen by the previous update(). It is static, so it outlives the activity
     * instance. showSelfview and the video-state handler act only while it is CONFERENCE.
     */
    private static CallState lastCallState;
    private ViewGroup mainLayout;
    /**
     * Slide list returned by the slide selection screen. A new selection replaces it and STOP
     * clears it. Starting a slideshow needs it to be non-empty.
     */
    ArrayList<String> slides = new ArrayList<>();
    /**
     * Static set of status drawable ids (mic off, camera off) that keeps insertion order. Adding
     * an id twice leaves one entry, and visibleStatusIcon draws at most the first two.
     */
    private static final Set<Integer> arrayStatusIcon = new LinkedHashSet<>();
    /**
     * The two toolbar status slots, filled in order by visibleStatusIcon. It is static, so
     * onCreateImpl binds it again to each new instance's views.
     */
    private static ImageView[] iconStatusArray;

    /**
     * Receives the screen-capture presenter's callbacks. configureScreenCapture links it to the
     * presenter and adds it as a lifecycle observer.
     */
    protected ScreenCaptureViewDelegate mScreenCaptureView = new ScreenCaptureViewDelegate(this);
    protected ScreenCapturePresenter mScreenCapturePresenter;
    protected static int REQUEST_OVERLAY_REQUEST_CODE = 201;

    /**
     * Snackbar hint lifetime (HINT_DELAY), time before the video-mode dialog closes itself, time
     * the sensor must stay near before the switch to audio, and delay before ringing stops after
     * remote video is requested.
     */
    private static final int HINT_DELAY = 5000;
    private static final int DIALOG_DELAY = 100000;
    private static final int PROXIMITY_DELAY = 2000;
    private static final int SIGNAL_DELAY = 1200;
    /**
     * Queues entry, record and role requests and shows them in the notification container.
     * onStartImpl shows what is queued and onStopImpl hides the current one.
     */
    private ConferenceRequestsManager requestsListener;
    private RecyclerView recyclerLeaderActions;
    /**
     * Lists moderator-action messages, such as the leader turning this user's mic or camera on or
     * off, or making this user leader.
     */
    private NotificationsRecyclerAdapter notificationsRecyclerAdapter;
    /**
     * Peer that currently holds the remark role. roleView's icon is reset only when that same peer
     * reports a different role.
     */
    private String remarkPeerId;
    private LinearLayout reactionContainer;
    /**
     * Selfview width from the last resizeSelviewChild. It is used to place the reaction container
     * just to the right of the selfview.
     */
    private int widthSelfView;
    private boolean selfViewNotMove = true;
    private AlertDialog alertDialog;
    /**
     * Camera reported by the last EventVideoManagerState. isCorrectSize uses its preview size and
     * handeConferenceState uses its capturing state.
     */
    private VideoDevice currentVideoDevice;
    /**
     * Acquired in onCreateImpl with a 60 s timeout to turn the screen on, and released in
     * onPauseImpl if it is still held.
     */
    private PowerManager.WakeLock wakeLock;
    protected boolean isAcceptedFromNotification;
    private static final int DELAY_FOR_FINISH = 1000;

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        AppLogger.i(TAG, "onCreate_IMPl");
        super.onCreateImpl(savedInstanceState);

        // The native selfview starts without background blur and at the default scale, before any
        // layout exists.
        getJniManager().SetSelfviewBlurBackground(false);
        getJniManager().SetSelfviewScale(DEFAULT_SELFVIEW_SCALE);
        final int fromOverlay = getIntent().getIntExtra(OVERLAY_EXTRA, -1);
        if (fromOverlay == 0) {
            getConferenceManager().forceSetIsP2P(true);
        } else if (fromOverlay == 1) {
            getConferenceManager().forceSetIsP2P(false);
        }

        // The current permission state is given to the video and audio managers, so they know
        // whether the camera and the recorder may be opened.
        boolean cameraAllowed = ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        VideoDeviceManager.Instance().SetCameraPermission(cameraAllowed);

        boolean audioAllowed = ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(),
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        TrueconfAudioManager.Instance().RecordPermissionGranted(audioAllowed);

        // Makes this the engine's last call activity; onDestroyImpl sets it back to null.
        VCEngine.instance().setLastCallActivity(this);

        AlertPeerDialogFragment.hideDialogFragment(this);

        setContentView(R.layout.activity_call);
        configureScreenCapture();

        // A raw proximity listener, separate from mScreenLockHelper, that switches the call mode.
        // It is registered only when the sensor exists and the user has not chosen to ignore it,
        // and onDestroyImpl unregisters it.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (proximitySensor != null && !pm.isIgnoreProximitySensor()) {
            sensorManager.registerListener(proximitySensorEventListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        //Keep screen on
        keepScreenOn(true);

        // A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on. The 60000 ms timeout
        // lets it release on its own even when onPauseImpl does not run.
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, "App:wakeuptag");
            wakeLock.acquire(60000);
        }
        //Show above lock screen and turn screen on
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        }


        // Join or create message, shown in mConfStartView until the conference state hides it.
        final String msg = getIntent().getStringExtra(getResources().getString(R.string.extra_conference_join_or_create));

        requestsListener = new ConferenceRequestsManager(getSupportFragmentManager(),
                getNotificationContainerId());

        audioView = findViewById(R.id.conference_audio_view);

        mCallView = findViewById(R.id.vg_call);
        mCallView.SetProcessInJNI(true);
        reactionContainer = findViewById(R.id.reaction_container);
        reactionOpenIcon = findViewById(R.id.reaction_open_icon);
        reactionOpenIcon.setOnClickListener(v -> openReactions());
        dotsView = findViewById(R.id.dotsLayout);
        FrameLayout footerContainer = findViewById(R.id.footer);
        footer = new ConferenceFooterView(this);
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        // The footer view is created in code and added to its container with full width and
        // wrapped height.
        footerContainer.addView((View) footer, lp);
        // With a non-null root, inflate attaches the layout and returns that root. mCustomToolbar
        // is therefore toolbar_container itself, and later findViewById calls search inside it.
        mCustomToolbar = getLayoutInflater().inflate(R.layout.call_toolbar,
                (ViewGroup) findViewById(R.id.toolbar_container));

        tvChatUnreadMsg = mCustomToolbar.findViewById(R.id.chats_unread_msg);
        // Tapping the toolbar shows the panels and restarts their hide timer.
        mCustomToolbar.setOnClickListener(view -> {
            rePanelVisibility();
        });
        recyclerLeaderActions = findViewById(R.id.leader_actions_recycler);
        recyclerLeaderActions.setLayoutManager(new LinearLayoutManager(this));
        notificationsRecyclerAdapter = new NotificationsRecyclerAdapter();
        recyclerLeaderActions.setAdapter(notificationsRecyclerAdapter);
        peersCountTextView = findViewById(R.id.peers_count);
        reactionCountTextView = findViewById(R.id.reaction_count);
        peersZone = findViewById(R.id.peers_count_zone);

        // The peer count zone opens the conference members screen.
        peersZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VCEngine.appInfo().getAppCtx(),
                         VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CONFERENCE_MEMBERS));
                startActivity(intent);
            }
        });
        reactionZone = findViewById(R.id.reactions_count_zone);
        mainLayout = (ViewGroup) findViewById(R.id.mainLayout);
        mProgressBar = findViewById(R.id.pb_hw_wait);
        mOrientation = getResources().getConfiguration().orientation;

        // The selfview layout is inflated without a parent; resizeSelviewChild adds it to
        // mCallView later.
        selfCameraView = getLayoutInflater().inflate(R.layout.selfview, null);
        cameraInvisibleView = selfCameraView.findViewById(R.id.container_transparent);
        //Drag and pinch-scale selfview
        cameraInvisibleView.setOnTouchListener(new View.OnTouchListener() {
            // One finger drags the selfview within the screen. Two fingers on the large selfview
            // scale it in 1% steps. A tap on the small selfview turns it back into the large one.
            public boolean onTouch(View view, MotionEvent event) {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                float x = event.getRawX();
                float y = (int) event.getRawY();
                // Masking with ACTION_MASK removes the pointer index, so a second finger matches
                // ACTION_POINTER_DOWN.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        startX = view.getX();
                        startY = view.getY();
                        deltaX = x;
                        deltaY = y;
                        isOnClick = true;
                        // While a finger is down, the selfview buttons are hidden and the panel
                        // controller's removeView is called. ACTION_UP restores the buttons and
                        // re-registers through addObjectAnim.
                        btnFlash.setVisibility(View.GONE);
                        btnSwitchCamView.setVisibility(View.GONE);
                        btnFullScreen.setVisibility(View.GONE);
                        mHideShowPanelsController.removeView();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Applies the conference rect size and re-adds the view. Its global-layout
                        // listener then pulls the view back inside mainLayout if the drag left
                        // part of it outside.
                        resizeSelviewChild(getConferenceManager().getRect());
                        if (!isSmallSelfview && arePanelsVisible) {
                            if (lastFlashState) {
                                btnFlash.setVisibility(View.VISIBLE);
                            }
                            btnSwitchCamView.setVisibility(View.VISIBLE);
                            btnFullScreen.setVisibility(View.VISIBLE);
                        }
                        // A tap with no drag and no pinch on the small selfview restores the large
                        // selfview.
                        if (isOnClick && onePointClick && isSmallSelfview) {
                            resizeSelfview(false);
                        } else if (!isSmallSelfview) {
                        }
                        onePointClick = true;
                        addObjectAnim();
                        // Posts EventHideShowRender(false) for the selfview once the gesture ends.
                        EventBus.getDefault().post(new EventHideShowRender(false, selfCameraView));
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        if (onePointClick) {
                            // Moves under 10 px on both axes still count as a tap. The first
                            // larger move posts EventHideShowRender(true) once, because isOnClick
                            // turns false right after.
                            if ((Math.abs(deltaX - x) < 10) && (Math.abs(deltaY - y) < 10)) {

                            } else {
                                if (isOnClick) {
                                    EventBus.getDefault().post(new EventHideShowRender(true, selfCameraView));
                                }
                                isOnClick = false;
                            }
                            // The new x is startX plus the finger's travel (x - deltaX), kept
                            // between 0 and the screen width. For example, startX 200, finger down
                            // at 500 and now at 450 gives 150. The y axis follows the same rule.
                            if (startX - (deltaX - x) < 0.0f) {
                                view.setX(0.0f);
                            } else if ((startX - (deltaX - x)) > displayMetrics.widthPixels) {
                                view.setX(displayMetrics.widthPixels);
                            } else {
                                view.setX(startX - (deltaX - x));
                            }
                            if (startY - (deltaY - y) < 0.0f) {
                                view.setY(0.0f);
                            } else if ((startY - (deltaY - y)) > displayMetrics.heightPixels) {
                                view.setY(displayMetrics.heightPixels);
                            } else {
                                view.setY(startY - (deltaY - y));
                            }
                            // The GL surface follows the overlay to the same position.
                            int sx = (int) cameraInvisibleView.getX();
                            int sy = (int) cameraInvisibleView.getY();
                            if (gfxSelfviewSurface != null) {
                                gfxSelfviewSurface.setX(sx);
                                gfxSelfviewSurface.setY(sy);
                            }
                        } else {
                            // A pinch marks the size as the user's own choice, so
                            // EventSelfviewSize leaves it alone.
                            selfviewAlreadyResized = true;
                            if (isOnClick) {
                                EventBus.getDefault().post(new EventHideShowRender(true, selfCameraView));
                            }
                            isOnClick = false;
                            int currentDistance = 0;
                            if (event.getPointerCount() < 1) {
                                return false;
                            }

                            // countDistance reads pointer index 1. MotionEvent throws
                            // IllegalArgumentException when that index is out of range, and the
                            // event is then dropped.
                            try {
                                currentDistance = ViewUtils.countDistance(event.getX(0), event.getY(0),
                                        event.getX(1), event.getY(1));
                            } catch (IllegalArgumentException ex) {
                                return false;
                            }
                            ViewGroup.LayoutParams params = cameraInvisibleView.getLayoutParams();
                            int w = params.width;
                            int h = params.height;
                            boolean isCorrectSize = false;
                            // The size shrinks or grows by 1% each event, depending on whether the
                            // fingers moved closer. For example, 400x300 becomes 396x297. The size
                            // and native scale change only when isCorrectSize accepts the new
                            // size.
                            if (currentDistance < startDistance) {
                                w = (int) (w * 0.99);
                                h = (int) (h * 0.99);
                                isCorrectSize = isCorrectSize(w, h, false);
                                if (isCorrectSize) {
                                    currentScale *= 0.99;
                                }
                            } else {
                                w = (int) (w * 1.01);
                                h = (int) (h * 1.01);
                                isCorrectSize = isCorrectSize(w, h, true);
                                if (isCorrectSize) {
                                    currentScale *= 1.01;
                                }
                            }
                            if (isCorrectSize) {
                                params.width = w;
                                params.height = h;
                                cameraInvisibleView.setLayoutParams(params);
                                getJniManager().SetSelfviewScale(currentScale);
                            }
                            // Stored so that the next event compares with this step rather than
                            // with the start of the gesture.
                            startDistance = currentDistance;
                        }
                    }
                    break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Pinch starts only on the large selfview. The first distance is measured
                        // from the stored view position (startX, startY) to the second pointer.
                        if (!isSmallSelfview) {
                            float secondPointX = event.getX(1);
                            float secondPointY = event.getY(1);
                            startDistance = ViewUtils.countDistance(startX, startY, secondPointX, secondPointY);
                            onePointClick = false;
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        btnFullScreen = selfCameraView.findViewById(R.id.top_right);
        btnSwitchCamView = selfCameraView.findViewById(R.id.top_left);


        btnFlash = selfCameraView.findViewById(R.id.bottom_right);
        if (lastFlashState) {
            btnFlash.setVisibility(View.VISIBLE);
        }
        icNoPodium = selfCameraView.findViewById(R.id.no_podium);
        icSelfviewMicOff = selfCameraView.findViewById(R.id.no_sound);

        roleView = findViewById(R.id.role_view);
        moreView = findViewById(R.id.conference_more_view);
        slideShowView = findViewById(R.id.slideshow_view);
        snackBar = findViewById(R.id.hint_view);

        mCallButtonContainer = findViewById(R.id.rl_call);

        btnShare = findViewById(R.id.btn_share);

        btnExpertMode = findViewById(R.id.btn_expert_mode);
        btnExpertFlashLight = findViewById(R.id.btn_expert_mode_flashlight);

        mConfStartView = findViewById(R.id.conferenceStartText);
        mConfStartView.setText(msg);

        mRotationType = findViewById(R.id.iv_rotation_angel);

        // Before Honeycomb the call button container is pinned to the top of its parent.
        if (!OsVersionInfo.hasHoneycomb()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCallButtonContainer.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mCallButtonContainer.setLayoutParams(params);
        }

        showProgress(false);
        // Pixel sizes used for the user-grid margins: portrait and landscape margins each reserve
        // space for the manage buttons, and landscape also for the camera view.
        mCameraViewSize = MeasurementsHelper.dimenToPx(this, R.dimen.conference_camera_view_width);
        mConferenceManageButtonSize = MeasurementsHelper.dimenToPx(this, R.dimen.conference_manage_button_width);

        mLayoutMarginPortrait = new Margin(0, mConferenceManageButtonSize, 0, mConferenceManageButtonSize);
        mLayoutMarginlLandscape = new Margin(mCameraViewSize, 0, mConferenceManageButtonSize, 0);

        // The user grid may be minimized only when the screen is not below the LOW_DP_SCREEN_WHIDE
        // threshold.
        boolean isSmallScreen = DeviceScreenInfo.isSmallScreen(LOW_DP_SCREEN_WHIDE);
        getConferenceManager().setMinimizeUserGridAvailable(!isSmallScreen);

        // Proximity locking starts turned off in landscape and on sw640dp layouts.
        if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                || getResources().getBoolean(R.bool.sw640dp)) {
            needProximity = false;
        }
        // A blacklisted device model or the ignore-sensor preference sets
        // isDeviceInProximityBlacklist.
        checkProximityBlacklist();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getVibrationManager().stopVibrate();
        }

        // The panel controller reports each visibility change to
        // handleControlPanelsVisibilityChanges, which updates the selfview buttons and the
        // no-podium mark.
        mHideShowPanelsController = new HideShowPanelController(footer, mCustomToolbar,
                this::handleControlPanelsVisibilityChanges);
        setConfig(mOrientation);
        setToolbarColor(false);

        iconStatus1 = findViewById(R.id.icon_status_1);
        iconStatus2 = findViewById(R.id.icon_status_2);

        iconStatusArray = new ImageView[]{iconStatus1, iconStatus2};
        visibleStatusIcon(isSmallSelfview);
        // mIsAudioCall is still null here, so the starting mode comes from the manager and the
        // intent through getIsAudioCall.
        final boolean setVideoCallMode = !getIsAudioCall();

        // Sticky, so the initial call mode is available to subscribers that register later,
        // including this activity once it registers in onStartImpl, which removes it once handled.
        EventBus.getDefault().postSticky(new EventSetCallMode(true, setVideoCallMode ? CallTypePolicy.VIDEO : CallTypePolicy.AUDIO,
                DeviceConfig.DeviceChangingCause.START));
    }

    /**
     * Returns the current call mode. Before setCallMode has run, audio is chosen only for a
     * peer-to-peer call, when the manager asks for audio only or the intent's audio extra is true.
     * For example, a P2P call with the manager false and the extra true is audio, while a group
     * call is always video.
     */
    public boolean getIsAudioCall() {
        if (mIsAudioCall == null) {
            // call mode not set yet: derive it from the conference manager and the intent
            final String audioCallExtra = getResources().getString(R.string.extra_is_audio_call);
            boolean wantsAudioCall = getConferenceManager().startWithAudioOnly();
            // The intent extra is read only when the manager has not already asked for audio, so
            // it can turn audio on but never turn it off.
            if(getIntent().hasExtra(audioCallExtra) && !wantsAudioCall) {
                boolean intentAudioCall = getIntent().getBooleanExtra(audioCallExtra, false);
                AppLogger.i(TAG, "Intent's audio call value: " + intentAudioCall);
                wantsAudioCall = intentAudioCall;
            }
            return wantsAudioCall && getConferenceManager().isP2PCall();
        }
        return mIsAudioCall;
    }

    // toolbar color comes from the theme attributes, or is transparent
    private void setToolbarColor(boolean transparent){
        // The dark theme uses the header background attribute and other themes use the primary
        // colour. Zoom mode passes true, which gives a fully transparent toolbar.
        mCustomToolbar.setBackgroundColor(transparent?getColor(R.color.full_transparent):(pm.getSavedTheme(true).equals("THEME_DARK")?
                getColorAttr(R.attr.background_header) : getColorAttr(R.attr.primary_1)));
    }


    /**
     * Shows or hides the GL selfview, only while lastCallState is CONFERENCE. The surface is
     * looked up the first time it is shown, and showing first sets normal mode and sends the size
     * again. The footer camera icon is updated with !b.
     */
    private void showSelfview(boolean b){
        if(lastCallState != CallState.CONFERENCE){
            return;
        }
        if(b && gfxSelfviewSurface == null){
            gfxSelfviewSurface = findViewById(R.id.selfview_surface);
        }
        if(gfxSelfviewSurface != null) {
            if(b){
                gfxSelfviewSurface.setModeNormal();
                gfxSelfviewSurface.resendSize();
            }
            gfxSelfviewSurface.show(b);
            footer.forceUpdateTheIcon(ConferenceFooterView.CAMERA_BUTTON_ID, !b);
        }
    }

    @Override
    protected void onRestartImpl() {
        super.onRestartImpl();
        keepScreenOn(true);
        AppLogger.i(TAG, "onRestartImpl()");
    }

    @Override
    protected void onStartImpl() {
        // The launch intent's action is handled again on each start, the overlay view is hidden so
        // video comes back here, and queued requests are shown before the base start. Listeners
        // are registered only when no password dialog exists.
        AppLogger.i(TAG, "onStartImpl()");
        handleIntent(getIntent());
        redirectVideoToActivity();
        requestsListener.checkNotificationsQueue();
        super.onStartImpl();
        if (passwordDialog == null) {
            register(true);

        }
    }


    @Override
    protected void onResumeImpl() {
        TraceHelper.traceActivityLifeCycle();
        hideOverlayNotificationIfNeed();
        hideSystemUI();

        // Hides any soft keyboard half a second after resume.
        VCEngine.getHandler().postDelayed(() -> SoftKeyboardUtils.hideSoftKeyboard(this), 500);

        if (ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(), Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) {
            AppLogger.i(TAG, "Camera Permission granted. onResume");
        }

        // Proximity locking follows the preference and needProximity, unless the device is
        // blacklisted.
        if (!isDeviceInProximityBlacklist) {
            mScreenLockHelper.listenProximity(!getPreferenceHolder().isIgnoreProximitySensor() && needProximity);
        } else {
            mScreenLockHelper.listenProximity(false);
        }
        AppLogger.e(TAG, "Set control stream type " + volumeStream);

        // update() is skipped only when dotsView exists, has content pages and the content page
        // (-1) is selected. A null dotsView always leads to update().
        if (dotsView == null || !dotsView.getWithContent() || dotsView.getSelected() != -1) {
            update();
        }

        // GFX state callbacks arrive only while the activity is resumed; onPauseImpl unregisters
        // them.
        GFXStateController.Get().Register(this);
        // Mute and video state are broadcast again so that the event handlers refresh the UI. The
        // chat id counts as visible until onPauseImpl removes it.
        TrueconfAudioManager.Instance().BroadcastMuteState();
        setTheme();
        VideoDeviceManager.Instance().RequestVideoState();
        updateUnreadCount();
        VisibleChatsHolder.getInstance().addChatId(getChatId());
    }

    @Override
    public void setTheme() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    // Shows the panels if hidden and (re)schedules hiding them
    protected void rePanelVisibility() {
        // while audio call the panels should be visible everytime
        if (mIsAudioCall) {
            return;
        }
        // panels are only toggled during a conference
        if (getConferenceManager().getCallState() != CallState.CONFERENCE) {
            return;
        }
        // Visible panels have their pending hide cancelled and hidden panels are shown. In both
        // cases hidePanels then schedules the next hide.
        if (mHideShowPanelsController.panelsAreVisible()) {
            mHideShowPanelsController.cancelHidePanelsTask();
        } else {
            mHideShowPanelsController.showPanels();
        }

        mHideShowPanelsController.hidePanels();
    }

    private void updateUIOnCameraEvent() {
        btnFlash.setVisibility(lastFlashState ? View.VISIBLE : View.GONE);
    }

    /**
     * Flash support is taken from the device only when the start succeeded; otherwise it counts as
     * absent. The camera-off status icon is removed.
     */
    public void onEventMainThread(EventVideoDeviceStarted event){
        lastFlashState = event.success ? event.device.GetFlashSupported() : false;
        updateUIOnCameraEvent();
        changeStatusCamera(true);
    }

    public void onEventMainThread(EventVideoDeviceStopped event) {
        lastFlashState = false;
        updateUIOnCameraEvent();
        changeStatusCamera(false);
    }

    public void onEventMainThread(EventOnVadChanged event) {
        update();
    }

    public void onEventMainThread(EventVideoManagerState event) {
        // Ignored outside a conference. On video off the selfview is hidden only while a video
        // page, not the content page -1, is selected.
        if (lastCallState != CallState.CONFERENCE) {
            return;
        }
        currentVideoDevice = event.CurrentDevice;
        if(dotsView.getSelected() != -1) {
            if (!event.VideoEnabled) {
                selfCameraView.setVisibility(View.GONE);
                showSelfview(false);
                changeStatusCamera(false);
            }else{
                changeStatusCamera(true);
            }
        }
        if(moreView != null) {
            moreView.setVideoState(event);
        }
    }

    /**
     * When the stored rect is null or differs in size from the event's, the user-resize mark stays
     * set only during a pinch (onePointClick false). The selfview is laid out again only when it
     * is not user-resized, the mode is non-zero and the surface is shown.
     */
    public void onEventMainThread(EventSelfviewSize event) {
        log(EventSelfviewSize.class.getSimpleName());

        if(getConferenceManager().getCallState() != CallState.CONFERENCE) {
            return;
        }
        log(EventSelfviewSize.class.getSimpleName());
        if (getConferenceManager().getRect() == null ||
                (getConferenceManager().getRect().height() != event.Rectangle.height()) ||
                (getConferenceManager().getRect().width() != event.Rectangle.width())) {
            selfviewAlreadyResized = !onePointClick;
        }
        if (!selfviewAlreadyResized && event.SelfviewMode != 0 &&
               gfxSelfviewSurface!=null &&
                gfxSelfviewSurface.isShown()) {
            resizeSelviewChild(event.Rectangle);
            selfCameraView.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(EventReplicaStart event) {
        mHideShowPanelsController.cancelHidePanelsTask();
    }

    /**
     * A count of zero hides the reaction counter zone.
     */
    public void onEventMainThread(EventReactionCountChanged event) {
        if (event.reactionCount != 0) {
            reactionZone.setVisibility(View.VISIBLE);
            reactionCountTextView.setText(event.reactionCount + "");
        } else {
            reactionZone.setVisibility(View.GONE);
        }

    }

    /**
     * The reactions list is refreshed. If the reactions panel is not visible,
     * EventReactionArrivedOff is posted. A reaction from the local user also sets the reaction
     * button icon for that status.
     */
    public void onEventMainThread(EventReactionArrived event) {
        View view = findViewById(R.id.reactions);
        ConferenceReactionView reactionView = findViewById(R.id.reactions_view);
        reactionView.update();
        if (view.getVisibility() != View.VISIBLE) {
            EventBus.getDefault().post(new EventReactionArrivedOff(event.peerId, event.status));
        }
        if (event.peerId.equals(MyProfile.getMyId())) {
            Drawable drawable = VCEngine.appInfo().getGuiHelper().getLeruaStatusDrawable(event.status);
            ((ImageView) reactionOpenIcon).setImageDrawable(drawable);
        }
    }


    public void onEventMainThread(EventPageUpdate event) {
        // Any content page count above zero may offer to switch a P2P audio call to video.
        if (event.contentPageCount > 0) {
            showDialogGoToVideoModeIfNeed(true);
        }
    }

    /**
     * The first time content pages appear (no content before, contentCount above 0), a snackbar
     * hint shows for HINT_DELAY ms. With page 0 selected it offers page 0, otherwise page -1, the
     * content page.
     */
    public void onEventMainThread(EventDotsCountChanged event) {
        int selected = dotsView.getSelected();
        if (!dotsView.getWithContent() && event.contentCount > 0) {
            if (footer.getVisibility() != View.VISIBLE) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) snackBar.getLayoutParams();
                // -1 is RelativeLayout.TRUE. The hint is anchored to the bottom of the parent only
                // while the footer is hidden.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                snackBar.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) snackBar.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                snackBar.setLayoutParams(params);
            }
            snackBar.setVisibility(View.VISIBLE);
            if (selected == 0) {
                snackBar.setText(getString(R.string.content_changed),
                        getString(R.string.content_cancel));
                snackBar.setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackBar.setVisibility(View.GONE);
                        EventBus.getDefault().post(new EventChangePageFromHint(0));
                    }
                });
            } else {
                snackBar.setText(getString(R.string.content_found),
                        getString(R.string.content_go));
                snackBar.setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackBar.setVisibility(View.GONE);
                        EventBus.getDefault().post(new EventChangePageFromHint(-1));
                    }
                });
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    snackBar.setVisibility(View.GONE);
                }
            }, HINT_DELAY);
        }
        // The dots are rebuilt and the old selection kept. If the selection is now past the end it
        // steps back once; for example, selected 3 with a new count of 3 becomes 2.
        dotsView.clearDots();
        dotsView.addDots(event.count, event.contentCount);
        if (selected >= event.count) {
            selected--;
        }
        dotsView.setSelected(selected);
    }

    public void onEventMainThread(EventDotsChangeVisibility event) {
        // Ignored in zoom mode, while the back-to-layout button is visible, so the dots stay
        // hidden there.
        if (backToLayoutButton != null && backToLayoutButton.getVisibility() == View.VISIBLE) {
            return;
        }

        if (event.visible) {
            dotsView.setVisibility(View.VISIBLE);
        } else {
            dotsView.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(EventDotsSelectedChanged event) {
        if (event.selected == dotsView.getSelected()) {
            return;
        }
        // Selecting the content page (-1) hides the selfview. Moving from it to a video page
        // requests the video state, so EventVideoManagerState can show the selfview again.
        if (event.selected < 0) {
            selfCameraView.setVisibility(View.GONE);
            if (gfxSelfviewSurface != null) {
                gfxSelfviewSurface.show(false);
                gfxSelfviewSurface.resendSize();
            }
        } else if (dotsView.getSelected() < 0) {
            VideoDeviceManager.Instance().RequestVideoState();
        }
        dotsView.setSelected(event.selected);
        visibleStatusIcon(isSmallSelfview);
    }

    public void onEventMainThread(EventOnUnreadCountUpdated event) {
        if (event.chatId.equals(getChatId())) {
            updateUnreadCount();
        }
    }

    /**
     * Shows the unread badge with the count, capped as "9+" above 9. A count of zero or less hides
     * the badge.
     */
    private void updateUnreadCount() {
        int unreadCount = ChatManagerHelper.getUnreadItemCount(getChatId());

        if (unreadCount > 0) {
            tvChatUnreadMsg.setVisibility(View.VISIBLE);
            if (unreadCount > 9) {
                tvChatUnreadMsg.setText("9+");
            } else {
                tvChatUnreadMsg.setText(String.valueOf(unreadCount));
            }
        } else {
            tvChatUnreadMsg.setVisibility(View.GONE);
        }
    }


    /**
     * In landscape the reactions view gets 56% of the longer screen side; for example, 1920x1080
     * gives 1075 px. In portrait it wraps its content.
     */
    private void sizeContainerReactionView(boolean orientationLandscape){
        final LinearLayout.LayoutParams paramsReactionView;
        if(orientationLandscape){
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
             int widthReaction = (int) (Math.max(width, height) *  0.56);
            paramsReactionView = new LinearLayout.LayoutParams(widthReaction, ViewGroup.LayoutParams.WRAP_CONTENT);
        }else {
            paramsReactionView = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ConferenceReactionView reactionView = findViewById(R.id.reactions_view);
        if(reactionView!=null) {
            reactionView.setLayoutParams(paramsReactionView);
        }
    }
    /**
     * Toggles the reactions panel. Opening resizes the widgets, opens the send zone and hides the
     * selfview. Closing restarts the panel timer and requests the video state so the selfview can
     * come back. The panel's own click toggles it again.
     */
    public void openReactions() {
        View view = findViewById(R.id.reactions);
        if (view.getVisibility() == View.GONE) {

            updateWidthWidget(getResources().getConfiguration().orientation);
            ConferenceReactionView reactionView = findViewById(R.id.reactions_view);
            reactionView.openSendReactionZone();
            view.setVisibility(View.VISIBLE);
            selfCameraView.setVisibility(View.GONE);
        } else {
            rePanelVisibility();
            view.setVisibility(View.GONE);
            VideoDeviceManager.Instance().RequestVideoState();
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openReactions();
            }
        });
    }

    public void onEventMainThread(EventOpenReactions event) {
        findViewById(R.id.more_settings).setVisibility(View.GONE);
        openReactions();
        mHideShowPanelsController.hidePanelsImmadiatelly();
    }

    /**
     * Registered in a field initializer, so registration happens before the activity starts, which
     * the result API requires. On RESULT_OK the returned slide_list replaces slides and a dialog
     * asks for the slideshow name.
     */
    ActivityResultLauncher<Intent> slideActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        slides.clear();
                        slides.addAll(data.getStringArrayListExtra("slide_list"));
                        getSupportFragmentManager().beginTransaction().add(new SlideShowNameDialogFragment(slides.size()), "").commit();
                    }
                }
            }
    );

    public void onEventMainThread(EventOpenSlideSelect event) {
        Intent intent = new Intent(this, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.SELECT_SLIDES));
        findViewById(R.id.more_settings).setVisibility(View.GONE);
        slideActivityResultLauncher.launch(intent);
    }

    /**
     * Opens the slide selection again with the current list so it can be changed.
     */
    public void onEventMainThread(EventGoToSelectSlides event) {
        Intent intent = new Intent(this, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.SELECT_SLIDES));
        intent.putStringArrayListExtra("slide_list", slides);
        slideActivityResultLauncher.launch(intent);
    }

    public void onEventMainThread(EventStartSlideshow event) {
        // An empty name falls back to the default slideshow title. The first slide is sent with
        // index "0" and the total count as strings, and the view shows "1/N".
        slideshowName = event.name;
        if (slideshowName.isEmpty()) {
            slideshowName = getString(R.string.slide_show);
        }
        new SendTask().execute(slides.get(0), slideshowName, "0", slides.size() + "");
        slideShowView.setCurrentSlide(slides.get(0), "1/" + slides.size());
        slideShowView.setSlideshowName(slideshowName);
        slideShowView.setVisibility(View.VISIBLE);
        updateWidthWidget(getResources().getConfiguration().orientation);
        currentSlidePosition = 0;
    }

    /**
     * Integer share of the current display width; for example, 60 percent of 1080 px is 648.
     */
    private int widthPercentOfScreen(final Integer percent) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (displayMetrics.widthPixels * percent) / 100;
    }

    /**
     * Only the slideshow and role views that are visible get a new width, by editing their
     * existing layout params. The reactions view is sized for the same orientation.
     */
    private void updateWidthWidget(final int orientation) {
        if ((slideShowView != null) && (slideShowView.getVisibility() == View.VISIBLE)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                slideShowView.getLayoutParams().width = widthPercentOfScreen(PERCENT_WIDTH_SLIDE_SHOW_LANDSCAPE);
            } else {
                slideShowView.getLayoutParams().width = widthPercentOfScreen(PERCENT_WIDTH_SLIDE_SHOW_PORTRAIT);
            }
        }
        if ((roleView != null) && (roleView.getVisibility() == View.VISIBLE)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                roleView.getLayoutParams().width = widthPercentOfScreen(PERCENT_WIDTH_SLIDE_SHOW_LANDSCAPE);
            } else {
                roleView.getLayoutParams().width = widthPercentOfScreen(PERCENT_WIDTH_SLIDE_SHOW_PORTRAIT);
            }
        }
        sizeContainerReactionView(orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public void onEventMainThread(EventSlideShowButtonPressed event) {
        switch (event.buttonId) {
            case ConferenceSlideShowView.STOP: // stop
                // STOP ends the slideshow in the native layer, hides the view and clears the list,
                // so the next selection starts empty.
                getJniManager().SlideShowStop("");
                slideShowView.setVisibility(View.GONE);
                slides.clear();
                break;
            case ConferenceSlideShowView.NEXT: // next
                // NEXT and PREV stop at the ends. Each step sends the slide with its zero-based
                // index and the count, while the label is one-based; for example, index 2 of 5
                // shows "3/5".
                if (currentSlidePosition != slides.size() - 1) {
                    currentSlidePosition++;
                    new SendTask().execute(slides.get(currentSlidePosition), slideshowName,
                            currentSlidePosition + "", slides.size() + "");
                    slideShowView.setCurrentSlide(slides.get(currentSlidePosition), (currentSlidePosition + 1) + "/" + slides.size());
                }
                break;
            case ConferenceSlideShowView.PREV: // previous
                if (currentSlidePosition != 0) {
                    currentSlidePosition--;
                    new SendTask().execute(slides.get(currentSlidePosition), slideshowName,
                            currentSlidePosition + "", slides.size() + "");
                    slideShowView.setCurrentSlide(slides.get(currentSlidePosition), (currentSlidePosition + 1) + "/" + slides.size());
                }
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(EventReplicaFinished event) {
        mHideShowPanelsController.hidePanels();
    }

    public void onEventMainThread(final EventAppWakeup event) {
        if (event.isAppReady) {
            onAppReadyForCall();
        }
    }

    public void onEventMainThread(final EventCmdSetAudioDeviceState event) {
        // Every such command mutes or unmutes the recorder. For input changes from the moderator,
        // the mic-off status icon is also added or removed and a notice is listed.
        muteAudioStream(event.mute, event.cause);

        if (event.input && event.cause == DeviceConfig.DeviceChangingCause.MODERATOR) {
            if (event.mute) {
                addListStatusIcon(getIconMic());
                notificationsRecyclerAdapter.addNotification(getString(R.string.leader_action_mic_off));
            } else {
                removeListStatusIcon(getIconMic());
                notificationsRecyclerAdapter.addNotification(getString(R.string.leader_action_mic_on));
            }
        }
    }

    public void onEventMainThread(final EventCmdChangeCamera event) {
        // Moderator changes add a notice. Enabling shows the selfview only while a video page is
        // selected, while disabling always hides it.
        if (event.enable) {
            if (event.cause == DeviceConfig.DeviceChangingCause.MODERATOR) {
                notificationsRecyclerAdapter.addNotification(getString(R.string.leader_action_camera_on));
            }
            if(dotsView.getSelected() != -1) {
                showSelfview(true);
                changeStatusCamera(true);
            }
        } else {
            if (event.cause == DeviceConfig.DeviceChangingCause.MODERATOR) {
                notificationsRecyclerAdapter.addNotification(getString(R.string.leader_action_camera_off));
            }
            selfCameraView.setVisibility(View.GONE);
            showSelfview(false);
            changeStatusCamera(false);
        }
    }

    public void onEventMainThread(EventConferenceTouch event) {
        // don't hide panels if call is audio
        if (mIsAudioCall) {
            return;
        }
        // Touches less than 100 ms after the last handled one are dropped. A handled touch hides
        // visible panels at once, or shows hidden ones with a new hide timer.
        if (DateTimeHelper.getCurrentTimeMillis() - timestampForTouch > DELAY_100_MLS) {
            timestampForTouch = DateTimeHelper.getCurrentTimeMillis();
            if (mHideShowPanelsController.panelsAreVisible()) {
                mHideShowPanelsController.cancelHidePanelsTask();
                mHideShowPanelsController.hidePanelsImmadiatelly();
            } else {
                rePanelVisibility();
            }
        }
    }

    public void showDialogGoToVideoModeIfNeed(boolean hasVideo) {
        // Acts only in an established P2P call (neither placing nor receiving) in audio mode when
        // the peer has video. It asks the peer to send video and stops ringing after SIGNAL_DELAY.
        if (getConferenceManager().isP2PCall() && !getConferenceManager().isReceiveCall() && !getConferenceManager().isPlaceCall() && hasVideo && getIsAudioCall()) {
            JniCommandManager.GetInstance().SendCommand(getConferenceManager().getInterlocutorId(),JniCommandManager.Command.RECEIVE_PARTICIPANT_VIDEO);
            VCEngine.getHandler().postDelayed(() -> TrueconfAudioManager.Instance().StopRinging(), SIGNAL_DELAY);
            // The dialog is built once. Both buttons post a VIDEO call mode, and the cancel button
            // also passes true as the first argument. It shows at most once per instance and
            // closes itself after DIALOG_DELAY ms.
            if (alertDialog == null) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setMessage(getString(R.string.dialog_go_to_video_mode));
                dialogBuilder.setPositiveButton(R.string.menu_enable_camera, (dialog, which) -> EventBus.getDefault().post(new EventSetCallMode(CallTypePolicy.VIDEO, DeviceConfig.DeviceChangingCause.USER)));
                dialogBuilder.setNegativeButton(R.string.cancel_btn, (dialog, which) -> {
                    EventBus.getDefault().post(new EventSetCallMode(true, CallTypePolicy.VIDEO, DeviceConfig.DeviceChangingCause.USER));
                    dialog.dismiss();
                });
                alertDialog = dialogBuilder.create();
            }
            if (mShowVideoModeDialogOnce && !alertDialog.isShowing()) {
                mShowVideoModeDialogOnce = false;
                TrueconfAudioManager.Instance().PlayVideoStartedSound();
                alertDialog.show();
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }, DIALOG_DELAY);
            }
        }
    }

    public void onEventMainThread(final EventDeviceStatusChangedConference event) {
        showDialogGoToVideoModeIfNeed(event.getDeviceStatus().HasVideo());
    }

    /**
     * Changes the mode only when it differs from the current one; a null current mode always
     * counts as different. The choice is saved in preferences. Audio keeps the panels shown with
     * no hide timer, and video starts the hide timer again if audio had forced the panels visible.
     */
    private void setCallMode(final boolean audio, final boolean leaveCameraAsIs, final DeviceConfig.DeviceChangingCause cause) {
        // Do nothing if requested mode is same as current
        if (mIsAudioCall != null && mIsAudioCall == audio) {
            return;
        }
        mIsAudioCall = audio;
        if (!mIsAudioCall) {
            mAutoSetVideoModeAllowed = true;
        }
        pm.setCallAudioMode(mIsAudioCall);

        if (mIsAudioCall) {
            // always show panels in audio mode
            if (!mHideShowPanelsController.isAlreadyShow) {
                mHideShowPanelsController.showPanels();
                mHideShowPanelsController.isAlreadyShow = true;
            }
            mHideShowPanelsController.cancelHidePanelsTask();
        } else {
            // after switching from audio to conf mode, call hide panels controller
            if (mHideShowPanelsController.isAlreadyShow) {
                mHideShowPanelsController.hidePanels();
            }
        }

        // Device code learns of the mode through EventAudioCallStateChanged. The settings menu is
        // then refreshed and closed, and the matching call fragment replaces the other one.
        EventBus.getDefault().post(new EventAudioCallStateChanged(leaveCameraAsIs,
                mIsAudioCall, !mIsAudioCall, cause));

        moreView.update();
        findViewById(R.id.more_settings).setVisibility(View.GONE);
        switchConferenceFragments(mIsAudioCall);
    }

    public void onEventMainThread(final EventSetCallMode event) {
        // A finishing call screen that is still registered leaves it for the next one.
        if (!isFinishing()) {
            EventBus.getDefault().removeStickyEvent(event);
        }
        // Only AUDIO and VIDEO change the mode; any other policy is ignored.
        switch (event.CallType) {
            case AUDIO:
            case VIDEO: {
                setCallMode(event.CallType == CallTypePolicy.AUDIO, event.LeaveCameraAsIs, event.Cause);
            }
            break;
            default: {
                // Do nothing
            }
            break;
        }
    }


    public void onAppReadyForCall() {
        // Logged in and online, a pending fake outgoing call becomes a real call. When not logged
        // in online, a toast reports the failed login.
        if (VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().isLoggedInOnlineMode()) {
            if (getConferenceManager().isPlaceFakeCall()) {
                makeNotificationCall();
            }
        } else {
            AppLogger.i(TAG, "Login failed");
            Toast.makeText(VCEngine.appInfo().getAppCtx(), "Login failed", Toast.LENGTH_LONG).show();
        }
    }

    private void initSelfviewButtons() {
        // The switch button turns video mode on in an audio call and switches camera otherwise.
        // Group calls show the reaction container.
        btnFullScreen.setOnClickListener(v -> resizeSelfview(false));
        if (VCEngine.getManagers().getAppLogic().getConferenceManager().isGroupCall()) {
            reactionContainer.setVisibility(View.VISIBLE);
        }
        btnSwitchCamView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIsAudioCall()) {
                    EventBus.getDefault().post(new EventSetCallMode(CallTypePolicy.VIDEO,
                            DeviceConfig.DeviceChangingCause.USER));
                } else {
                    VideoDeviceManager.Instance().SwitchCamera();
                }
            }
       });

        btnFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoDeviceManager.Instance().SwitchFlash();
            }
        });
    }

    public void makeNotificationCall() {
        // Resets the state to IDLE and places a real call with the preferred call type. The peer
        // comes from the silent notification data's "conference" entry, or from the current
        // interlocutor when that entry is missing or empty.
        VCEngine.getManagers().getAppLogic().getConferenceManager().setCallState(CallState.IDLE);
        String callType = VCEngine.getManagers().getData().getPreferenceHolder().getPreferredCallType();
        boolean isAudioCall = callType.equals(CallTypePolicy.AUDIO.toString());
        String peerId = FirebaseDataHolderBase.GetInstance().getSilentNotificationData().get("conference");
        if ((peerId == null) || (peerId.isEmpty())) {
            peerId = getConferenceManager().getInterlocutorId();
        }
        ContactActions.makeCall(Call.this, peerId, isAudioCall, true);
    }

    public void placeFakeOutgoingCallFragment() {
        // Shows the outgoing-call fragment in the PLACE_CALL_FAKE state, attaching an existing
        // fragment with the same tag when there is one. commitAllowingStateLoss lets the commit
        // run even after the state was saved.
        AppLogger.i(TAG, "placeFakeOutgoingCallFragment");
        getConferenceManager().setCallState(CallState.PLACE_CALL_FAKE);

        VCEngine.getManagers().getData().getNotificationsStorage().updateAppStateNotify();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        CallFragmentType addFragmentType = CallFragmentType.PLACE_CALL;
        if (addFragmentType != null) {
            String tag = generateFragmentTag(getContainer(addFragmentType), addFragmentType);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                preAttachFragmentHandle(fragment);
                ft.attach(fragment);
            } else {
                fragment = VCEngine.appInfo().getGuiHelper().getCallFragment(addFragmentType);
                preAttachFragmentHandle(fragment);
                ft.add(getContainer(addFragmentType), fragment, tag);
            }
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onPauseImpl() {
        AppLogger.i(TAG, "onPauseImpl()");

        // Proximity listening stops and a showing video-mode dialog is closed. The selfview is
        // hidden and any pending panel hide is cancelled.
        if (!isDeviceInProximityBlacklist) {
            mScreenLockHelper.listenProximity(false);
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        selfCameraView.setVisibility(View.GONE);

        mHideShowPanelsController.cancelHidePanelsTask();

        VCEngine.instance().setLastActivity(this);

        // Releases the wake lock only if its 60 s timeout has not already released it.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        VisibleChatsHolder.getInstance().removeChatId();
        GFXStateController.Get().Unregister(this);

        // When pausing with the screen not interactive during a video call with the selfview
        // shown, the selfview is hidden and the video state is changed through SwitchVideoEnabled.
        if(gfxSelfviewSurface != null && gfxSelfviewSurface.isShown() && !(((PowerManager)getSystemService(POWER_SERVICE)).isInteractive()) && !getIsAudioCall()){
            showSelfview(false);
            VideoDeviceManager.Instance().SwitchVideoEnabled(DeviceConfig.DeviceChangingCause.USER);
        }

        super.onPauseImpl();
    }

    /**
     * Without overlay permission there is no overlay view to hide.
     */
    public void redirectVideoToActivity() {
        if (!Settings.canDrawOverlays(this)) {
            return;
        }
        VCEngine.appInfo().getGuiHelper().getOverlayViewManager().hideConferenceOverlayView();
    }

    public void showOverlayPermissionNotificationIfNeed() {
        // The permission notice is shown only when overlay permission is missing and the user has
        // not removed that notice before.
        if (!Settings.canDrawOverlays(this) && !pm.isShowAboveOtherAppsNotificationsHasBeenRemoved()) {
            VCEngine.getManagers().getData().getNotificationsStorage().showOverlayViewPermissionNotification();
        }
    }

    public void showOverlayPermissionDialog() {
        // Explains the overlay permission and, when confirmed, opens the system settings page for
        // this package. Declining does nothing.
        if (!Settings.canDrawOverlays(this)) {
            new AlertGenerator().alertOverlayPermission(this, AppName.format(R.string.permission_request_overlay_view), () -> {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_OVERLAY_REQUEST_CODE);
            }, () -> {
            });
        }
    }

    public void openOverlaySettingsScreen() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_OVERLAY_REQUEST_CODE);
    }

    public void hideOverlayNotificationIfNeed() {
        if (Settings.canDrawOverlays(this)) {
            VCEngine.getManagers().getData().getNotificationsStorage().hideOverlayViewPermissionNotification();
        }
    }

    /**
     * Moves the conference video into the floating overlay, only when overlay permission is
     * granted.
     */
    public void redirectVideoToOverlayView() {
        if (!Settings.canDrawOverlays(this)) {
            return;
        }
        VCEngine.appInfo().getGuiHelper().getOverlayViewManager().showConferenceOverlayView(this);
    }

    @Override
    protected void onStopImpl() {
        AppLogger.i(TAG, "onStopImpl()");
        // The static headset and room flags are reset and the screen may sleep. A video conference
        // that is still running moves to the overlay, and the listeners are unregistered.
        isWiredHeadphonesActionSwitcher = false;
        STATE_CONFERENCE_ROOM_CREATED = false;
        keepScreenOn(false);

        if (getConferenceManager().getCallState() == CallState.CONFERENCE && !getIsAudioCall()) {
            redirectVideoToOverlayView();
        }

        unregister();

        requestsListener.hideCurrent(false);
        super.onStopImpl();
    }

    /**
     * A device with the same manufacturer and model as a blacklist entry, or the ignore-sensor
     * preference, turns proximity handling off. proximityCanceller also saves the ignore
     * preference, so the choice lasts.
     */
    private void checkProximityBlacklist() {
        final DeviceModel currentDevice = new DeviceModel(DeviceInfo.getDeviceManufacturer(), DeviceInfo.getDeviceModel());
        final ArrayList<DeviceModel> sensorBlacklist = ProximitySensorBlacklist.getInstance().getBlackList();
        for (DeviceModel m : sensorBlacklist) {
            if (m.equals(currentDevice)) {
                proximityCanceller();
                return;
            }
        }
        if (pm.isIgnoreProximitySensor()) {
            proximityCanceller();
        }
    }

    public void proximityCanceller() {
        pm.setIgnoreProximitySensor(true);
        isDeviceInProximityBlacklist = true;
    }

    private void keepScreenOn(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private IVibrationManager getVibrationManager() {
        return VCEngine.getManagers().getHardware().getVibrationManager();
    }

    @Override
    protected void onResumeFragments() {
        TraceHelper.traceActivityLifeCycle();
        super.onResumeFragments();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        TraceHelper.traceActivityLifeCycle();
        super.onAttachFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the single-page view if the timer is hidden. It then closes the
        // innermost open layer: back stack, chat, add-user list, user grid. Only an established
        // call with none of these open starts closing the conference, and the base back action is
        // never called.
        if ((mTimerView != null) && (mTimerView.getVisibility() == View.GONE)) {
            goFromOnePage();
        }
        TraceHelper.printTraceMethodName(SHOW_CHAT);
        ChatState state = getConferenceManager().getChatState();

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (state != ChatState.IDLE) {
            getConferenceManager().switchChatShowing(ChatState.IDLE);
            updateChat();
        } else if (getConferenceManager().isShowAddUserList()) {
            getConferenceManager().setShowAddUserList(false);
            updateAddUserList();
        } else if (getConferenceManager().isShowUserGrid()) {
            getConferenceManager().setShowUserGridState(false);
            updateUserGrid();
        } else if (!getConferenceManager().isReceiveCall()
                && !getConferenceManager().isReceiveFakeCall()
                && !getConferenceManager().isPlaceCall()
                && !getConferenceManager().isPlaceFakeCall()) {
            closeConference(true);
        }
    }

    @Override
    protected void onDestroyImpl() {

        // Video is turned off here only when overlay permission is missing. The delayed call
        // runnable is cancelled, the call finished, the sensor listener removed and the timer
        // stopped.
        if (!Settings.canDrawOverlays(this)) {
            VideoDeviceManager.Instance().SetVideoEnabled(false, DeviceConfig.DeviceChangingCause.AUTO);
        }
        VCEngine.instance().setLastCallActivity(null);
        AppLogger.i(TAG, "onDestroyImpl()");
        VideoDeviceManager.Instance().SetFlash(false);

        VCEngine.getManagers().getAppLogic().getConferenceManager().cancelDelayedCallRunnable();
        VCEngine.getManagers().getAppLogic().getConferenceManager().finishCall(false, false);
        if (sensorManager != null) {
            sensorManager.unregisterListener(proximitySensorEventListener);
        }
        finishTimerTask();
        super.onDestroyImpl();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppLogger.i(TAG, "onNewIntent()" + intent.toString());
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // The clear-notification action closes the conference after DELAY_FOR_FINISH ms. The
        // immediate-accept action accepts at once and sets forceAcceptCall so the incoming-call UI
        // is skipped.
        if ((intent == null) || (intent.getAction() == null)) {
            return;
        }

        if (intent.getAction().equals(CustomIntent.ACTION_CALL_STATUS_NOTIFICATION_CLEAR)) {
            VCEngine.getHandler().postDelayed(() -> closeConference(false), DELAY_FOR_FINISH);
        } else if (intent.getAction().equals("accept_call_immediatly")) {
            forceAcceptCall = true;
            getConferenceManager().acceptCall();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppLogger.i(TAG, "onTouchEvent()" + event.toString());
        // While the proximity helper reports near, touches are consumed. On blacklisted devices
        // they are always reported as unhandled.
        if (!isDeviceInProximityBlacklist) {
            return mScreenLockHelper.isProximityNear() ||
                    super.onTouchEvent(event);
        }
        return false;
    }

    protected void handleScreenSharingBtnClick(boolean show) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceHelper.printTraceMethodName(true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        log("keyCode = " + keyCode + " event = " + event);
        // The CALL key is swallowed and END CALL hangs up. The headset hook answers unless a
        // headset was used to accept, in which case it hangs up. Media stop and similar keys
        // finish the call directly.
        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
                return true;
            case KeyEvent.KEYCODE_ENDCALL:
                hangupClick();
                return true;
            case KeyEvent.KEYCODE_HEADSETHOOK:
                if (!isWiredHeadphonesActionSwitcher) {
                    acceptClick();
                } else {
                    hangupClick();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_BREAK:
            case KeyEvent.KEYCODE_MEDIA_CLOSE:
            case KeyEvent.KEYCODE_PROG_RED:
                getConferenceManager().finishCall(false, false);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Zoom keys are rewritten as volume up or down with the same timing and repeat count. Any
        // other key press shows the panels and is then dispatched as usual.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_ZOOM_IN: {
                    return super.dispatchKeyEvent(new KeyEvent(event.getDownTime(), event.getEventTime(),
                            event.getAction(), KeyEvent.KEYCODE_VOLUME_UP, event.getRepeatCount()));
                }
                case KeyEvent.KEYCODE_ZOOM_OUT: {
                    return super.dispatchKeyEvent(new KeyEvent(event.getDownTime(), event.getEventTime(),
                            event.getAction(), KeyEvent.KEYCODE_VOLUME_DOWN, event.getRepeatCount()));

                }

                default: {
                    rePanelVisibility();
                    break;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientation changes update the proximity and rotation settings and resize the panel
        // widgets before the base handler runs.
        setConfig(newConfig.orientation);
        updateWidthWidget(newConfig.orientation);
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onAddUserClick(View view) {
        onUserAddListShowClick(view);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        AppLogger.i(TAG, "onTouch() View " + view.toString() + " MotionEvent " + motionEvent.toString());
        // Touching a view that uses this listener closes an open chat. Returning false lets the
        // touch continue to the view.
        ChatState state = getConferenceManager().getChatState();
        if (!state.equals(ChatState.IDLE)) {
            getConferenceManager().switchChatShowing(ChatState.IDLE);
            updateChat();
        }
        return false;
    }

    @Override
    public MenuDialogConfiguration onConfigureMenuDialog(int dialogId, Bundle dialogBundle) {
        // A message menu needs a non-null message, and a contact menu is built from the peer id
        // and its display name. Other ids, or a null bundle, return null.
        if (MenuDialogConfiguration.MSG_MENU_DIALOG_ID == dialogId && dialogBundle != null) {
            String msg = dialogBundle.getString(MenuDialogConfiguration.MENU_DIALOG_MSG_EXTRA);
            if (msg != null) {
                return mChatHelper.getMsgMenuDialogConfiguration(this, msg);
            }
        }


        if (MenuDialogConfiguration.CONTACT_MENU_DIALOG_ID == dialogId && dialogBundle != null) {
            final String peerId = dialogBundle.getString(MenuDialogConfiguration.MENU_DIALOG_PEER_ID_EXTRA);
            return MenuDialogConfigurationBuilder.buildConferenceContactDialog(this,
                    peerId, LibUtils.getInstance().getDisplayName(peerId),
                    new ConferenceMemberMenuListener(this, peerId));
        }
        return null;
    }

    private void setupButtons() {
        // Skipped in Android TV mode. Group calls show the number of interlocutors still in the
        // conference (prNotInConference false), and other calls hide the counter.
        if (!ConfigurationHelper.isAndroidTvMode(this)) {
            mParticipantsCountView = mCustomToolbar.findViewById(R.id.members);

            if (!getConferenceManager().isGroupCall()) {
                mParticipantsCountView.setVisibility(View.GONE);
                peersZone.setVisibility(View.GONE);
            } else {
                int count = 0;
                for (PeerConference peer : MyProfile.getConferenceInterlocutors().getImageOfContacts()) {
                    if (!peer.prNotInConference) {
                        count++;
                    }
                }
                peersCountTextView.setText(count + "");
            }

            mChatBtnView = mCustomToolbar.findViewById(R.id.chats);

            mParticipantsCountView.setOnClickListener(view -> {
                final Intent intent = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CONFERENCE_MEMBERS));
                startActivity(intent);
                rePanelVisibility();
            });

            mChatBtnView.setOnClickListener(view -> {
                // Chat opens only when the chat engine has a state and the call has a chat page.
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing chat activity forward instead
                // of starting another.
                if (JniChatManager.getChatState() == JniChatManager.ChatState.NO_CHAT) {
                    AppLogger.w(TAG, VCEngine.appInfo().getAppCtx().getString(R.string.chat_err_no_state));
                    return;
                }

                ChatPage mChatPage = ChatManagerHelper.getChatPageForCurrentCall();
                if (mChatPage == null) {
                    AppLogger.w(TAG, "ChatPage is null");
                    return;
                }

                Intent chatIntent = new Intent(this, App.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT));
                chatIntent.putExtra("CHAT", mChatPage);
                chatIntent.setFlags(chatIntent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(chatIntent);

            });
        }
    }

    private void setupToolbar() {
        if (!ConfigurationHelper.isAndroidTvMode(this)) {
            View back = mCustomToolbar.findViewById(R.id.back);
            if (back != null) {
                back.setOnClickListener(view -> {
                    goFromOnePage();
                });
            }
        }
        mTimerView = mCustomToolbar.findViewById(R.id.timer);

        backToLayoutButton = mCustomToolbar.findViewById(R.id.backToLayoutBtn);
        // The back-to-layout button, shown only in zoom mode, ends the zoom in the native layer.
        backToLayoutButton.setOnClickListener(btn -> {
            getJniManager().UnzoomUser();
        });

        cnLabel = mCustomToolbar.findViewById(R.id.conferenceName);
        String conferenceName = "";
        ConferenceType confType = getConferenceManager().getCurrentJniConferenceType();
        // Group calls are named after their sub-type unless the conference has its own name. P2P
        // calls show the interlocutor's name.
        if (confType != ConferenceType.P2P) {
            final GroupConferenceSubType subType = GroupConferenceSubType.getCurrentType();
            switch (subType) {
                case GCST_FULL:
                    conferenceName = getResources().getString(R.string.symmetric);
                    break;
                case GCST_ROLE:
                    conferenceName = getResources().getString(R.string.role_conf);
                    break;
                case GCST_PENDING_ALL_TO_OWNER:
                case GCST_ALL_TO_OWNER:
                    conferenceName = getResources().getString(R.string.asymmetric);
                    break;
                default:
                    break;
            }
            final String temp = LibUtils.getInstance().getCurrentConferenceName();
            conferenceName = !TextUtils.isEmpty(temp) && !temp.equals("") ? temp : conferenceName;
        } else {
            conferenceName = getConferenceManager().getInterlocutorName();
        }

        cnLabel.setText(conferenceName);
    }

    public View getToolbar() {
        return mCustomToolbar;
    }

    public void onEventMainThread(EventZoomMode event) {
        // Zooming makes the toolbar transparent and hides the counters, chat button, name and
        // dots, and shows the back-to-layout button. Zooming out reverses each of these.
        boolean zoomIn = event.isZoom;
        setToolbarColor(zoomIn);
        mParticipantsCountView.setVisibility(zoomIn ? View.GONE : View.VISIBLE);
        mChatBtnView.setVisibility(zoomIn ? View.GONE : View.VISIBLE);
        mCustomToolbar.findViewById(R.id.confNameLayout).setVisibility(zoomIn ? View.GONE : View.VISIBLE);
        backToLayoutButton.setVisibility(zoomIn ? View.VISIBLE : View.GONE);
        dotsView.setVisibility(zoomIn ? View.GONE : View.VISIBLE);
    }

    public void onEventMainThread(EventServerConnectionStateChanged event) {
        AppLogger.i(TAG, "EventServerConnectionStateChanged");
        handleError(event.getConnectEvent());
    }

    public void onEventMainThread(EventCaptureModeChanged event) {
    }

    public void onEventMainThread(EventRecordRequestReceived event) {
        AppLogger.i(TAG, "EventRecordRequestReceived");
        requestsListener.handleRecordRequest(event);
    }

    public void onEventMainThread(EventPeerListUpdated event) {
    }

    public void onEventMainThread(EventEndStatusUpdate event) {
    }

    public void onEventMainThread(EventAudioOutChanged event) {
        // The new output stream becomes the one the volume keys control.
        AppLogger.i(TAG, "EventAudioOutChanged stream " + event.oldStream + " -> " + event.newStream + "; current: " + volumeStream);
        volumeStream = event.newStream;
        setVolumeControlStream(volumeStream);
    }

    public void onEventMainThread(final EventRequestUpdateContactsInChat event) {
        AppLogger.i(TAG, "EventRequestUpdateContactsInChat");
    }

    public void onEventMainThread(final EventContentPageStopped event) {
        goFromOnePage();
    }

    public void onEventMainThread(final EventHideCameraPreview event) {
        AppLogger.i(TAG, "EventHideCameraPreview");
    }

    public void onEventMainThread(final EventConferenceEntryRequest event) {
        AppLogger.i(TAG, "EventConferenceEntryRequest");
        requestsListener.handleEntryRequest(event);
    }

    public void onEventMainThread(EventRemovedFromPodium event) {
        // isSmallSelfview is set false first, so resizeSelfview(true) takes its shrink branch and
        // leaves the selfview small at scale 0.125.
        AppLogger.i(TAG, "EventRemovedFromPodium");

        roleView.outPodiumState();
        visibleIconPodiumAndMicIsSmallSelfView(icNoPodium);
        isSmallSelfview = false;
        resizeSelfview(true);
        visibleStatusIcon(isSmallSelfview);
    }

    public void onEventMainThread(EventAddToPodium event) {
        AppLogger.i(TAG, "EventAddToPodium");
        roleView.onPodiumState();
        icNoPodium.setVisibility(View.GONE);
        // isSmallSelfview is set true first, so resizeSelfview(true) takes its restore branch and
        // leaves the large selfview with its buttons.
        isSmallSelfview = true;
        visibleStatusIcon(isSmallSelfview);
        resizeSelfview(true);
    }

    public void onEventMainThread(EventConferenceChangeRoleRequest event) {
        AppLogger.i(TAG, "EventConferenceChangeRoleRequest");
        requestsListener.handleRoleRequest(event);
    }

    public void onEventMainThread(EventConferenceRoleOffer event) {
        AppLogger.i(TAG, "EventConferenceRoleOffer");
        requestsListener.handleRoleOffer(event);
    }

    public void onEventMainThread(EventConferenceStateChanged event) {
        AppLogger.i(TAG, "EventConferenceStateChanged");
        try {
            update();
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
        }
    }

    public void onEventMainThread(EventConferenceRoleNotify event) {
        AppLogger.i(TAG, "EventConferenceRoleNotify");
        // The mic-off icon is added when recording permission is denied. For other peers, the
        // holder of the remark role is tracked. A notice is listed when the local user, not
        // already leader, is made leader.
        if (ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
            addListStatusIcon(getIconMic());
        }
        visibleStatusIcon(isSmallSelfview);
        updateGridFragmentContacts();
        if (!event.getPeerId().equals(MyProfile.getMyId())) {
            if (event.getRole() == JniParticipantRole.PR_REMARK.ordinal()) {
                remarkPeerId = event.getPeerId();
                roleView.changeIconState(true);
            } else if (event.getPeerId().equals(remarkPeerId)) {
                remarkPeerId = null;
                roleView.changeIconState(false);
            }
        }

        final Participant currentUser = LibUtils.getInstance().getParticipantInfo(MyProfile.getMyId());
        if (event.getPeerId().equals(currentUser.getPeerId()) && !currentUser.isLeader() && event.getRole() == JniParticipantRole.PR_LEADER.ordinal()) {
            notificationsRecyclerAdapter.addNotification(getString(R.string.leader_action_leader_appointed));
        }
    }

    public void onEventMainThread(EventOnPodiumInvitationResult event) {
        // An accepted podium invitation puts the role view in the podium state and enlarges the
        // selfview; a declined one resets the role view.
        if (event.getInvitationResult()) {
            roleView.onPodiumState();
            icNoPodium.setVisibility(View.GONE);
            resizeSelfview(true);
        } else {
            roleView.cancelState();
        }
        requestsListener.handleRoleInvitationResult(event);
        visibleStatusIcon(isSmallSelfview);
    }

    public void onEventMainThread(EventInvitationRejected event) {
        AppLogger.i(TAG, "EventInvitationRejected");
        requestsListener.handleInvitationRejected(event.getPeerId());
    }

    public void onEventMainThread(EventUpdatePeerList event) {
        AppLogger.i(TAG, "EventUpdatePeerList");
        updateGridFragmentContacts();
        visibleStatusIcon(isSmallSelfview);
        // Counts only interlocutors still in the conference for the peer counter.
        int count = 0;
        for (PeerConference peer : MyProfile.getConferenceInterlocutors().getImageOfContacts()) {
            if (!peer.prNotInConference) {
                count++;
            }
        }
        peersCountTextView.setText(count + "");
    }

    public void onEventMainThread(EventLogout event) {
        AppLogger.i(TAG, "Receive EventLogout");
        closeConference(false);
    }

    public void onEventMainThread(EventCentrateImage event) {
        handleCentrateEvent(event);
    }

    public void onEventMainThread(final SurfaceLoadedEvent event) {
    }

    public void onEventMainThread(final EventConferenceUsersClicked event) {
        AppLogger.i(TAG, "EventConferenceUserClicked");
        updateUserGrid();
    }

    public void onEventMainThread(final EventCameraTaskFinished event) {
        AppLogger.i(TAG, "EventCameraTaskFinished");
        try {
            update();
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
        }
    }

    public void onEventMainThread(final EventCameraStateChanged event) {
        AppLogger.i(TAG, "EventCameraStateChanged");
    }

    public void onEventMainThread(final EventConferenceFinish event) {
        // Below Android P the saved call mode is reset to audio. The call's duration is added to
        // the rating total before the activity finishes and the timer stops.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            pm.setCallAudioMode(true);
        }
        AppLogger.i("RateUsDialog", "EventConferenceFinish. Duration " + event.getDuration());
        incrementCallDurationForRating(event.getDuration());
        AppLogger.i(TAG, "finish by EventConferenceFinish");
        finish();
        finishTimerTask();
    }

    public void onEventMainThread(EventExpertMode event) {
        AppLogger.i(TAG, "EventExpertMode. isEnable " + event.isEnable());
        switchToExpertMode(event.isEnable());
    }

    public void onEventMainThread(ProximitySensorEvent event) {
        // A disabled sensor stops proximity listening and turns off the helper's proximity
        // handling.
        if (!event.isEnabled()) {
            mScreenLockHelper.listenProximity(false);
            mScreenLockHelper.disableProximity();
        }
    }

    public void onEventMainThread(EventAudioDeviceChanged event) {
        // an open audio list is closed when the device changes
        if (findViewById(R.id.audio_list).getVisibility() == View.VISIBLE) {
            // openAudioSettings toggles, so calling it while the list is visible closes it.
            openAudioSettings();
        }
    }

    /**
     * A null pair or output device keeps the previous icons. Otherwise the muted and playing icons
     * of the output type are stored for the next speaker update.
     */
    private void updateAudioIcon(AudioDevicePair pair) {
        if (pair != null) {
            AudioDeviceDescriptor dev = pair.GetOutputDevice();
            if (dev != null) {
                int icon = dev.m_typeOut.getIconWithArrow();
                muteIcon = dev.m_typeOut.getIconMute();
                audioIcon = icon;
            }
        }
    }

    public void onEventMainThread(EventAudioDeviceState event) {
        // Update corresponding UI elements based on event and device state
        footer.getButton(ConferenceFooterView.SPEAKER_BUTTON_ID).setIcon(getResources().getDrawable(event.PlayerIsMute ? muteIcon : audioIcon));
        audioView.setCheckDisableSpeakers(event.PlayerIsMute);

        // A muted recorder shows the mic-off marks. Otherwise they follow the recording
        // permission: granted clears them and denied shows them.
        if (event.RecorderIsMute) {
            visibleIconPodiumAndMicIsSmallSelfView(icSelfviewMicOff);
            footer.forceUpdateTheIcon(ConferenceFooterView.MIC_BUTTON_ID, true);
            addListStatusIcon(getIconMic());
        } else {
            boolean isMicAllowed = ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(),
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            if (isMicAllowed) {
                icSelfviewMicOff.setVisibility(View.GONE);
            } else {
                visibleIconPodiumAndMicIsSmallSelfView(icSelfviewMicOff);
            }
            footer.forceUpdateTheIcon(ConferenceFooterView.MIC_BUTTON_ID, !isMicAllowed);
            if (isMicAllowed) {
                removeListStatusIcon(getIconMic());
            } else {
                addListStatusIcon(getIconMic());
            }
        }
        updateAudioIcon(event.CurrentPair);
        audioView.setCheck(event.CurrentPair, true);
    }

    public void onEventMainThread(EventAudioDeviceListChanged event) {
        audioView.resetList(event.fullList);
    }

    public void onEventMainThread(EventAudioPairChanged event) {
        audioView.setCheck(event.pair, event.enabled);
    }

    public void onEventMainThread(EventViewChangeVisible event) {
    }

    public void handleError(ConnectionEvents state) {

        // Only a failed login and an unavailable server produce a toast; other connection events
        // are ignored.
        switch (state) {
            case LOGIN_FAILED:
                AppLogger.i(TAG, "LOGIN_FAILED");
                Toast.makeText(this, getString(R.string.authentication_error), Toast.LENGTH_LONG).show();
                break;
            case SERVER_UNAVAILABLE:
                AppLogger.i(TAG, "SERVER_UNAVAILABLE");
                Toast.makeText(this, getString(R.string.server_unavailable), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    public void onExpertModeClick(View v) {
        // Toggles expert mode with a different vibration for each direction and sends the new
        // state to the interlocutor. The remote flashlight button shows only while expert mode is
        // on.
        if (!mIsExpertModeStarted) {
            mIsExpertModeStarted = true;
            getVibrationManager().vibrate(IVibrationManager.VibrationType.EXPERT_MODE_ON);
        } else {
            mIsExpertModeStarted = false;
            getVibrationManager().vibrate(IVibrationManager.VibrationType.EXPERT_MODE_OFF);
        }
        AppLogger.e(TAG, "ToPeerId " + getConferenceManager().getInterlocutorId() + " IsExpertMode " + mIsExpertModeStarted);
        VCEngine.getManagers().getAppLogic().getJniManager().SendCommandExpertMode(getConferenceManager().getInterlocutorId(), mIsExpertModeStarted);
        btnExpertFlashLight.setVisibility(mIsExpertModeStarted ? View.VISIBLE : View.GONE);

    }

    public void onExpertModeFlashLightClick(View v) {
        // Toggles the remote flashlight state and sends it to the interlocutor.
        mIsExpertFlashLightOn = !mIsExpertFlashLightOn;
        VCEngine.getManagers().getAppLogic().getJniManager().SendCommandCameraFlash(getConferenceManager().getInterlocutorId(), mIsExpertFlashLightOn);
    }

    private void handleCentrateEvent(EventCentrateImage event) {
    }

    private void switchToExpertMode(boolean isEnabled) {
        // Acts only in a conference. Both directions switch camera; enabling hides the video
        // container and the expert button, and disabling shows them again.
        if (getConferenceManager().getCallState() == CallState.CONFERENCE) {
            if (isEnabled) {
                VideoDeviceManager.Instance().SwitchCamera();
                findViewById(getContainer(CallFragmentType.CONFERENCE_GL_VIEW)).setVisibility(View.GONE);
                btnExpertMode.setVisibility(View.GONE);
            } else {
                VideoDeviceManager.Instance().SwitchCamera();
                findViewById(getContainer(CallFragmentType.CONFERENCE_GL_VIEW)).setVisibility(View.VISIBLE);
                btnExpertMode.setVisibility(View.VISIBLE);
            }
        }
    }

    private void handeConferenceState() {
        // Devices get their starting state before any selfview or fragment is shown.
        prepareDevicesOnce();

        // Audio mode hides the selfview and drops the surface reference. Video mode looks the
        // surface up, and the selfview follows whether the current camera is capturing, or stays
        // hidden when no camera is known yet.
        if (getIsAudioCall()) {
            if (gfxSelfviewSurface != null) {
                showSelfview(false);
                changeStatusCamera(false);
            }
            gfxSelfviewSurface = null;
        } else {
            gfxSelfviewSurface = findViewById(R.id.selfview_surface);
        }

        if (!getIsAudioCall()) {
            if(currentVideoDevice != null) {
                final boolean isCameraEnabled = currentVideoDevice.IsCapturing();
                showSelfview(isCameraEnabled);
                changeStatusCamera(isCameraEnabled);
            }else{
                showSelfview(false);
                changeStatusCamera(false);
            }
        }

        initSelfviewButtons();
        setSelfviewicons();
        showOverlayPermissionNotificationIfNeed();

        // Starts the call timer; calling it while one is running does nothing.
        startTimerTask();

        setupToolbar();
        setupButtons();
        cancelAutoAcceptCall();
        showProgress(false);

        // The role view is shown for role conferences without the autoselector, and sized for the
        // orientation.
        if (LibUtils.getInstance().getConferenceSubType() == GroupConferenceSubType.GCST_ROLE &&
                !getConferenceManager().isAutoselector()) {
            roleView.setVisibility(View.VISIBLE);
            updateWidthWidget(getResources().getConfiguration().orientation);
        } else {
            roleView.setVisibility(View.GONE);
        }

        mConfStartView.setVisibility(View.GONE);
        final ConferenceType conferenceType = getConferenceManager().getCurrentConferenceType();
        sendConferenceTypeToAnalytics(conferenceType);

        footer.setVisibility(View.VISIBLE);
        switchConferenceFragments(getIsAudioCall());

        if (isChildAdded) {
            resizeSelviewChild(getConferenceManager().getRect());
        }
        // When the conference rect is already known, the selfview is laid out from it.
        if (getConferenceManager().getRect() != null) {
            resizeSelviewChild(getConferenceManager().getRect());
        }
        rePanelVisibility();

        try {
            if (LibUtils.getInstance().getConferenceSubType() == GroupConferenceSubType.GCST_ROLE &&
                    !App.getNotFakeManagers().getAppLogic().getConferenceManager().isAutoselector()) {

                if (!getConferenceManager().isAutoselector()) {
                    roleView.setVisibility(View.VISIBLE);
                    mHideShowPanelsController.setRoleView(new HideShowPanelController.HideShowObject(roleView, 300));
                }

                updateWidthWidget(getResources().getConfiguration().orientation);
                // In a role conference while off the podium, the selfview starts small at scale
                // 0.125 with its buttons hidden.
                if (!CallAbsPresenter.isOnPodium(MyProfile.getMyId())) {
                    isSmallSelfview = true;
                    getJniManager().SetSelfviewScale(0.125f);
                    btnFlash.setVisibility(View.GONE);
                    btnSwitchCamView.setVisibility(View.GONE);
                    btnFullScreen.setVisibility(View.GONE);
                }
            } else {
                // if change conference type.
                roleView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Mute and video state are broadcast again so the new views get their icons.
        TrueconfAudioManager.Instance().BroadcastMuteState();
        VideoDeviceManager.Instance().RequestVideoState();
    }

    private void switchConferenceFragments(final boolean audioCall) {
        // Audio shows the voice fragment and video the GL view with the fullscreen flag. Each
        // choice removes the incoming, outgoing and other-mode fragments in the same transaction.
        if (audioCall) {
            AppLogger.d(TAG, "AudioCall");
            footer.forceUpdateTheIcon(ConferenceFooterView.CAMERA_BUTTON_ID, true);
            switchFragment(CallFragmentType.VOICE_CALL,
                    CallFragmentType.RECEIVE_CALL,
                    CallFragmentType.CONFERENCE_GL_VIEW,
                    CallFragmentType.PLACE_CALL);
        } else {
            AppLogger.d(TAG, "VideoCall");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            switchFragment(CallFragmentType.CONFERENCE_GL_VIEW,
                    CallFragmentType.RECEIVE_CALL,
                    CallFragmentType.PLACE_CALL,
                    CallFragmentType.VOICE_CALL);
        }
    }

    // Prepare devices with initial start params ...
    private void prepareDevicesOnce() {
        if (mPrepareDevicesOnce) {
            mPrepareDevicesOnce = false;
            if (getConferenceManager().isP2PCall()) {
                // ... in p2p call the microphone is always turned on
                TrueconfAudioManager.Instance().MuteRecorder(false, DeviceConfig.DeviceChangingCause.START);
                // ... in p2p call the video is so determined based on call mode e.g. audio or video
                //     and doesn't depend on camera icon state in settings
                VideoDeviceManager.Instance().SetVideoEnabled(!getIsAudioCall(), DeviceConfig.DeviceChangingCause.START);
            } else {
                // Group calls take the camera and microphone defaults from settings.
                VideoDeviceManager.Instance().SetVideoEnabled(!pm.isTurnCameraOff(), DeviceConfig.DeviceChangingCause.START);
                TrueconfAudioManager.Instance().MuteRecorder(pm.isTurnMicOff(), DeviceConfig.DeviceChangingCause.START);
            }
        }
    }

    private void handlePlaceCallState() {
        // Hides the footer and prepares devices. Both branches swap fragments the same way; only
        // group calls show the join message.
        GAHelper.trackScreen(getResources().getString(R.string.out_call));
        footer.setVisibility(View.GONE);
        prepareDevicesOnce();

        if (getConferenceManager().isP2PCall()) {
            mConfStartView.setVisibility(View.GONE);
            switchFragment(CallFragmentType.PLACE_CALL, CallFragmentType.RECEIVE_CALL,
                    CallFragmentType.CONFERENCE_GL_VIEW);
        } else {
            mConfStartView.setVisibility(View.VISIBLE);
            switchFragment(CallFragmentType.PLACE_CALL, CallFragmentType.RECEIVE_CALL,
                    CallFragmentType.CONFERENCE_GL_VIEW);
        }
    }

    private void handleReceiveCallState() {
        // A forced accept stops after hiding the footer. Otherwise, with an audio preference or an
        // audio call, the voice, video and outgoing fragments are removed first. The incoming
        // fragment is then shown and auto accept scheduled.
        footer.setVisibility(View.GONE);
        if (forceAcceptCall) {
            return;
        }
        mConfStartView.setVisibility(View.GONE);

        if ((pm.getPreferredCallType().equals(CallTypePolicy.AUDIO.toString())) || getIsAudioCall()) {
            switchFragment(null, CallFragmentType.VOICE_CALL,
                    CallFragmentType.CONFERENCE_GL_VIEW,
                    CallFragmentType.PLACE_CALL);
        }

        GAHelper.trackScreen(getResources().getString(R.string.incom_call));
        prepareDevicesOnce();
        switchFragment(CallFragmentType.RECEIVE_CALL, CallFragmentType.PLACE_CALL, CallFragmentType.CONFERENCE_GL_VIEW);
        performAutoAcceptCall();
    }

    private void handleCallCommand(CallState command) {

        log("Type call is " + command);
        // States not listed, such as PLACE_CALL_FAKE, change nothing here.
        switch (command) {
            case CONFERENCE:
                handeConferenceState();
                break;
            case PLACE_CALL:
                handlePlaceCallState();
                break;
            case RECEIVE_CALL_FAKE:
            case RECEIVE_CALL: {
                handleReceiveCallState();
            }
            break;
            case IDLE:
                cancelAutoAcceptCall();
                mConfStartView.setVisibility(View.GONE);
                switchFragment(null, CallFragmentType.VOICE_CALL, CallFragmentType.CONFERENCE_GL_VIEW);
                break;
        }
    }

    private void sendConferenceTypeToAnalytics(final ConferenceType type) {
        switch (type) {
            case P2P:
                GAHelper.trackScreen(getResources().getString(R.string.conf_type_p2p));
                break;
            case ALL2ALL:
                GAHelper.trackScreen(getResources().getString(R.string.conf_type_all2all));
                break;
            case ONE2ALL:
                GAHelper.trackScreen(getResources().getString(R.string.conf_type_one2all));
                break;
            case ROLE:
                GAHelper.trackScreen(getResources().getString(R.string.conf_type_role));
                break;
        }
    }

    private void performAutoAcceptCall() {
        // With auto reply on, schedules acceptCall after AUTO_REPLY_TIMEOUT, only once until
        // cancelled.
        if (pm.isAutoReplyCall() && !mAutoAcceptStarted) {
            mAutoAcceptStarted = true;
            VCEngine.getHandler().postDelayed(mAcceptCallRunnable, AUTO_REPLY_TIMEOUT);
        }
    }

    private void cancelAutoAcceptCall() {
        // Removes the pending auto-accept only if auto reply is on and one was scheduled.
        if (pm.isAutoReplyCall() && mAutoAcceptStarted) {
            mAutoAcceptStarted = false;
            VCEngine.getHandler().removeCallbacks(mAcceptCallRunnable);
        }
    }

    public void setBackground(boolean isActive) {
    }

    private void updateShareButton() {
        // The share button appears only for the owner of a public group conference when a public
        // conference URL is configured.
        final boolean show = getConferenceManager().isConference() &&
                getConferenceManager().isConferenceOwner() &&
                getConferenceManager().isPublicConference() &&
                !TextUtils.isEmpty(PropertiesChecker.getUrlPublicConference()) &&
                !getConferenceManager().isP2PCall();

        btnShare.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private IPreferenceHolder getPreferenceHolder() {
        return VCEngine.getManagers().getData().getPreferenceHolder();
    }

    protected void update() {
        // The central refresh used by most state events. It applies the current call state, then
        // refreshes the chat, user grid and share button.
        if (passwordDialog != null) {
            return;  // nothing to update while the password dialog is shown
        }
        CallState callState = getConferenceManager().getCallState();

        handleCallCommand(callState);
        updateChat();
        updateUserGrid();
        updateShareButton();
        // The app-state notification is refreshed unless the call was already a conference, is a
        // notification incoming call, or is being placed.
        if (lastCallState != CallState.CONFERENCE && !getConferenceManager().isReceiveFakeCall() && callState != CallState.PLACE_CALL) {
            VCEngine.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
        }

        // Compared with the static lastCallState before overwriting it, so a new instance that
        // starts in CONFERENCE counts as a change only if the last state differs.
        boolean callstateChanged = lastCallState != callState;
        lastCallState = callState;

        // IDLE finishes the activity only when the phone itself has no active call.
        if (callState == CallState.IDLE) {
            if (!finishByState()) {
                showProgress(false);
            }

            if (PhoneStateChangeHandler.getInstance().isCallStateIdle()) {
                AppLogger.i(TAG, "finish by IDLE state");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    pm.setCallAudioMode(true);
                }
                finish();
                finishTimerTask();
            }
        }
        // On entering CONFERENCE, the GFX controller is asked to send its state again to this
        // activity.
        if(callstateChanged && (callState == CallState.CONFERENCE)) {
            GFXStateController.Get().ForceState(this);
        }
    }

    protected boolean wasLaunchedFromRecents() {
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
    }

    private void resizeUserGrid(boolean minimize) {
        int orientation = getResources().getConfiguration().orientation;
        // Left and top spinner clicks pass false and right and bottom clicks pass true as the
        // minimize flag, with the orientation chosen from the current configuration.
        updateUserGrid(orientation == Configuration.ORIENTATION_PORTRAIT, minimize, true);
    }

    private void updateUserGrid() {
        int orientation = getResources().getConfiguration().orientation;
        updateUserGrid(orientation == Configuration.ORIENTATION_PORTRAIT, getConferenceManager().getShowUserGridType().isMinimized(), true);
    }

    public ScreenCaptureViewDelegate getScreenCaptureView() {
        return mScreenCaptureView;
    }

    public void closeScreenCaptureSessionIfNeed() {
        // Closes the capture session only when the presenter is not idle.
        if (!mScreenCapturePresenter.isIdle()) {
            mScreenCapturePresenter.closeSession();
        }
    }

    private void configureScreenCapture() {
        // Links the shared presenter and this activity's delegate to each other before the
        // delegate starts following the lifecycle.
        mScreenCapturePresenter = ScreenCapturePresenter.getInstance();
        applyScreenCaptureContract();
        getLifecycle().addObserver(mScreenCaptureView);
    }

    private void applyScreenCaptureContract() {
        mScreenCapturePresenter.setView(mScreenCaptureView);
        mScreenCaptureView.setPresenter(mScreenCapturePresenter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the screen capture consent. A refusal stops the capture service and
        // tells the view; acceptance passes the result on and shows a toast that video pauses
        // during sharing.
        switch (requestCode) {
            case 1:
                if (resultCode != RESULT_OK) {
                    VCEngine.appInfo().getAppCtx().stopService(new Intent(VCEngine.appInfo().getAppCtx(), ScreenCaptureService.class));
                    mScreenCaptureView.onScreenCapturingDenied();
                    return;
                }
                mScreenCaptureView.onScreenCapturingConfirmed(requestCode, resultCode, data);
                AlertGenerator.showToast(getString(R.string.video_is_paused_during_screen_sharing));
        }
    }

    private void updateUserGrid(final boolean isPortrait, final boolean minimize, boolean force) {
        final boolean minimizeUserGridAvailable = getConferenceManager().isMinimizeUserGridAvailable();
        TraceHelper.printTraceMethodName("isShowUserGrid = " + getConferenceManager().isShowUserGrid() + " minimizeUserGridAvailable = " + minimizeUserGridAvailable);
        // While the grid is shown, its type is chosen from orientation, whether minimizing is
        // allowed and the request, and its layout params are stored in the manager. With force
        // set, a visible grid fragment is refreshed, otherwise the grid fragment is added.
        if (getConferenceManager().isShowUserGrid()) {
            UserGridType userGridType = UserGridType.getType(isPortrait, minimizeUserGridAvailable, minimize);
            TraceHelper.printTraceMethodName("userGridType = " + userGridType);
            getConferenceManager().setShowUserGridType(userGridType);

            final GridLayoutParams gridLayoutParams = userGridType.getGridLayoutParams(mLayoutMarginPortrait, mLayoutMarginlLandscape);
            getConferenceManager().setUserGridParams(gridLayoutParams);

            TraceHelper.printTraceMethodName("gridLayoutParams = " + gridLayoutParams);
            if (force) {
                boolean updated = updateGridFragmentUi();
                if (!updated) {
                    switchFragment(CallFragmentType.USERS_GRID);
                }
            }
        } else {
            // A hidden grid also removes its fragment and closes the add-user list.
            switchFragment(null, CallFragmentType.USERS_GRID);
            getConferenceManager().setShowAddUserList(false);
            updateAddUserList();
        }
    }


    private void showProgress(final boolean show) {
        // Safe to call before onCreateImpl has found the progress bar, because a null bar is
        // skipped.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void updateAddUserList() {
        if (getConferenceManager().isShowAddUserList()) {
            switchFragment(CallFragmentType.USERS_ADD_LIST);
        } else {
            switchFragment(null, CallFragmentType.USERS_ADD_LIST);
        }
    }

    private void updateChat() {
        updateChat(null);
    }

    private void updateChat(String chatId) {
        TraceHelper.printTraceMethodName(SHOW_CHAT);
    }


    private void closeConference(final boolean isBackPressed) {
        TraceHelper.printTraceMethodNameIfNeed();
        final ConferenceType conferenceType = JniConferenceType.getCurrentTypeSimplified();
        // P2P: on back a hang-up dialog (mode 2) asks first, otherwise the call finishes at once.
        if (conferenceType == ConferenceType.P2P) {
            if (isBackPressed) {
                getSupportFragmentManager().beginTransaction().add(new HangupDialogFragment(2), "HANGUP_DIALOG_FRAGMENT").commit();
            } else {
                VCEngine.getManagers().getAppLogic().getConferenceManager().finishCall(false, false);
            }
        } else {
            final Participant currentUser = LibUtils.getInstance().getParticipantInfo(MyProfile.getMyId());
            int count = 0;
            for (PeerConference peer : MyProfile.getConferenceInterlocutors().getImageOfContacts()) {
                if (!peer.prNotInConference) {
                    count++;
                }
            }
            // A leader whose count of in-conference interlocutors is not exactly 1 gets dialog
            // mode 0. Everyone else gets mode 1 on back, or finishes at once otherwise.
            if (currentUser.isLeader() && count != 1) {
                getSupportFragmentManager().beginTransaction().add(new HangupDialogFragment(0), "HANGUP_DIALOG_FRAGMENT").commit();
            } else {
                if (isBackPressed) {
                    getSupportFragmentManager().beginTransaction().add(new HangupDialogFragment(1), "HANGUP_DIALOG_FRAGMENT").commit();
                } else {
                    VCEngine.getManagers().getAppLogic().getConferenceManager().finishCall(false, false);
                }
            }
        }
        // Both once-flags are set again, so hangupClick and acceptClick act again afterwards.
        mOnceHangUpClick = true;
        mOnceAcceptClick = true;
    }


    private boolean finishByState() {
        if (getIsAudioCall()) {
            AlertPeerDialogFragment.hideDialogFragment(this);
            return true;
        }
        return true;
    }

    public IConferenceManager getConferenceManager() {
        return VCEngine.getManagers().getAppLogic().getConferenceManager();
    }


    private boolean checkCurrentFragment(CallFragmentType fragmentType){
        FragmentManager fm = getSupportFragmentManager();
        String tag = generateFragmentTag(getContainer(fragmentType), fragmentType);
        return fm.findFragmentByTag(tag)!=null;
    }

    /**
     * Builds one transaction. It removes every found fragment of the given types, then shows
     * addFragmentType if it is not null. An existing PLACE_CALL is replaced by a new instance with
     * the current audio policy, and other existing fragments are attached again.
     */
    private void switchFragment(CallFragmentType addFragmentType, CallFragmentType... detachFragmentTypes) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (detachFragmentTypes != null) {
            for (CallFragmentType fragmentType : detachFragmentTypes) {
                String tag = generateFragmentTag(getContainer(fragmentType), fragmentType);
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if(fragment == null) continue;
                ft.remove(fragment);
            }
        }

        if (addFragmentType != null) {
            String tag = generateFragmentTag(getContainer(addFragmentType), addFragmentType);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                if (addFragmentType==CallFragmentType.PLACE_CALL) {
                    ft.remove(fragment);
                    fragment = VCEngine.appInfo().getGuiHelper().getCallFragment(addFragmentType);
                    setFragmentAudioPolicy(fragment);
                    ft.add(getContainer(addFragmentType), fragment, tag);
                } else {
                    preAttachFragmentHandle(fragment);
                    ft.attach(fragment);
                }
            } else {
                fragment = VCEngine.appInfo().getGuiHelper().getCallFragment(addFragmentType);
                if (fragment != null) {
                    if (addFragmentType == CallFragmentType.PLACE_CALL) {
                        setFragmentAudioPolicy(fragment);
                    }
                    preAttachFragmentHandle(fragment);
                    ft.add(getContainer(addFragmentType), fragment, tag);
                }
            }
        }
        // commitAllowingStateLoss lets switches happen from events that arrive after the state was
        // saved.
        ft.commitAllowingStateLoss();
    }

    private void setFragmentAudioPolicy(Fragment fragment) {
        // The new fragment's arguments become a single entry naming AUDIO or VIDEO from the
        // current mode.
        final Bundle bundle = new Bundle();
        bundle.putString(VIDEO_POLICY_KEY, getIsAudioCall() ? CallTypePolicy.AUDIO.toString() : CallTypePolicy.VIDEO.toString());
        fragment.setArguments(bundle);
    }

    private void preAttachFragmentHandle(Fragment fragment) {
        // Only ChatFragment instances get their arguments set, with an empty bundle when they had
        // none.
        TraceHelper.traceActivityLifeCycle();
        Bundle args = null;
        if (fragment != null) {
            args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }
        }
        if (fragment instanceof ChatFragment) {
            try {
                fragment.setArguments(args);
            } catch (Exception e) {
                AppLogger.printStackTraceI(e);
            }
        }
    }

    /**
     * The video, cardboard and voice fragments share rl_gl; every other type goes into rl_call.
     */
    private int getContainer(CallFragmentType type) {
        final int result;
        switch (type) {
            case CONFERENCE_GL_VIEW:
            case CARDBOARD_VIEW:
            case VOICE_CALL: {
                result = R.id.rl_gl;
                break;
            }
            default:
                result = R.id.rl_call;
                break;
        }
        return result;
    }

    /**
     * Tags combine TAG, the container id and the type name, for example
     * "Call_Activity:<id>:USERS_GRID", so each type has one tag per container.
     */
    private String generateFragmentTag(int viewId, CallFragmentType callFragmentType) {
        return TAG + ":" + viewId + ":" + callFragmentType;
    }

    private Fragment getFragment(CallFragmentType type) {
        String tag = generateFragmentTag(getContainer(type), type);
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public void requestStoragePemission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REPEATED_EXTERNAL_STORAGE_REQUEST);
    }


    public int getNotificationContainerId() {
        return R.id.notification_container;
    }

    private void updateGridFragmentContacts() {
        // Refreshes the user grid and the add-user list when they exist, and logs when they do
        // not.
        Fragment fragment = getFragment(CallFragmentType.USERS_GRID);
        if (fragment != null) {
            ((GridUserSelectFragment) fragment).updateUsers();
        } else {
            AppLogger.e(TAG, "no grid Fragment");
        }
        fragment = getFragment(CallFragmentType.USERS_ADD_LIST);
        if (fragment != null) {
            ((AddUsersToConferenceSmallFragment) fragment).update();
        } else {
            AppLogger.e(TAG, "no grid Fragment");
        }
    }

    private boolean updateGridFragmentUi() {
        // Returns false when the grid fragment is missing or not visible, which makes
        // updateUserGrid add it.
        Fragment fragment = getFragment(CallFragmentType.USERS_GRID);
        if ((fragment != null) && fragment.isVisible()) {
            return ((GridUserSelectFragment) fragment).updateUIMode();
        }
        return false;
    }

    protected JniMethodConvention getJniManager() {
        return VCEngine.getManagers().getAppLogic().getJniManager();
    }

    public void onAcceptWithoutVideoClick(View view) {
        // Turns video off before accepting, so the call is answered without camera.
        VideoDeviceManager.Instance().SetVideoEnabled(false, DeviceConfig.DeviceChangingCause.START);
        setBackground(false);
        acceptClick();
    }

    public void onRejectWithMessageClick(View view) {
        // Added to the back stack, so onBackPressed pops it before any other back handling.
        Fragment fragment = CallRejectChatFragment.getInstance(getConferenceManager().getInterlocutorId());
        String tag = generateFragmentTag(getContainer(CallFragmentType.REJECT_WITH_MESSAGE), CallFragmentType.REJECT_WITH_MESSAGE);
        getSupportFragmentManager()
                .beginTransaction()
                .add(getContainer(CallFragmentType.REJECT_WITH_MESSAGE), fragment, tag)
                .addToBackStack("")
                .commitAllowingStateLoss();
    }

    public void onHangupClick(View view) {
        hangupClick();
    }

    public void hangupClick() {
        // Acts once until closeConference sets the flag again, and also blocks accept. A
        // notification incoming call ends locally with a sticky missed-call event; a fake outgoing
        // call just goes IDLE; a real call cancels the delayed runnable and closes without a
        // dialog.
        if (mOnceHangUpClick) {
            mOnceAcceptClick = false;
            mOnceHangUpClick = false;
            if (getConferenceManager().isReceiveFakeCall()) {
                isNotificationTimeoutHangup = false;
                getConferenceManager().setCallState(CallState.IDLE);
                VCEngine.getManagers().getData().getNotificationsStorage().stopAppStateNotify();
                EventMissedCallUpdated e = new EventMissedCallUpdated(getConferenceManager().getInterlocutorId(), true);
                e.setMissedCallFrom(getConferenceManager().getInterlocutorId());
                EventBus.getDefault().postSticky(e);
                finish();
            } else if (getConferenceManager().isPlaceFakeCall()) {
                getConferenceManager().setCallState(CallState.IDLE);
                VCEngine.getManagers().getData().getNotificationsStorage().stopAppStateNotify();
                finish();
            } else {
                VCEngine.getManagers().getAppLogic().getConferenceManager().cancelDelayedCallRunnable();
                closeConference(false);
                isWiredHeadphonesActionSwitcher = false;
            }
        }
    }

    public void onAcceptClick(View view) {
        acceptClick();
    }

    public boolean requestPermissions() {
        List<String> permissionsList = new ArrayList<>();
        AppLogger.d("ReceiveFragment", "check permissions");
        // -1 is PackageManager.PERMISSION_DENIED. The camera is requested only when it is not
        // turned off in settings. Returns true when a request was started, and the caller must
        // then wait for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(), Manifest.permission.RECORD_AUDIO) ==
                -1) {
            permissionsList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(), Manifest.permission.CAMERA) ==
                -1 && !pm.isTurnCameraOff()) {
            permissionsList.add(Manifest.permission.CAMERA);
        }

        if (!permissionsList.isEmpty()) {
            String[] permissions = new String[permissionsList.size()];
            for (int i = 0; i < permissions.length; i++) {
                permissions[i] = permissionsList.get(i);
            }
            ActivityCompat.requestPermissions(this, permissions, REPEATED_AUDIO_REQUEST);
            AppLogger.i("ReceiveFragment", "Request permissions");
            return true;
        }
        return false;
    }


    public void acceptClick() {
        // When permissions are requested, accepting continues in onRequestPermissionsResult. A
        // headset present at accept time makes the hook key hang up from then on.
        if (mOnceAcceptClick) {
            if (requestPermissions()) {
                return;
            }
            if (TrueconfAudioManager.Instance().HasHeadset()) {
                isWiredHeadphonesActionSwitcher = true;
            }
            acceptCall();

        }
    }

    public void acceptCall() {
        // For a notification incoming call, an online session places the real call. Offline, the
        // fake outgoing screen is shown, and onAppReadyForCall places the call once EventAppWakeup
        // reports the app ready. Real incoming calls are accepted by the manager.
        if (getConferenceManager().isReceiveFakeCall() &&
                VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().isLoggedInOnlineMode()) {
            makeNotificationCall();
        } else if (getConferenceManager().isReceiveFakeCall()) {
            placeFakeOutgoingCallFragment();
        } else {
            getConferenceManager().acceptCall();
        }
    }

    public void onShareClick(View v) {
        TraceHelper.printTraceMethodName();
        // Shares an invitation text that contains the local user's public conference URL.
        IntentStarter.sendText(this, AppName.format(R.string.i_invite_you_to_connect,
                PropertiesChecker.getUrlPublicConference(MyProfile.getMyId())));
    }

    public void onUserGridSpinnetLeftClick(final View v) {
        TraceHelper.printTraceMethodName();
        resizeUserGrid(false);
    }

    public void onUserGridSpinnetRightClick(final View v) {
        TraceHelper.printTraceMethodName();
        resizeUserGrid(true);
    }

    public void onUserGridSpinnetTopClick(View v) {
        TraceHelper.printTraceMethodName();
        resizeUserGrid(false);
    }

    public void onUserGridSpinnetBottomClick(final View v) {
        TraceHelper.printTraceMethodName();
        resizeUserGrid(true);
    }

    public void onUserGridRefresh(View v) {
        // Re-reads the participant lists of the grid and add-user fragments.
        TraceHelper.printTraceMethodName();
        updateGridFragmentContacts();
    }

    public void onUserAddListShowClick(View v) {
        // Opening the list is refused with a toast when nobody is left to invite; closing always
        // works.
        boolean userListShowing = getConferenceManager().isShowAddUserList();

        List<PeerDescription> peers = AddToConferenceContactsAdapter.getAvailableNotInConferenceList();
        if (!userListShowing && peers.isEmpty()) {
            AlertGenerator.showToast(R.string.no_users_to_invite);
        } else {
            getConferenceManager().setShowAddUserList(!getConferenceManager().isShowAddUserList());
            updateAddUserList();
        }
    }

    @Override
    public void onLoadFinished(boolean hasValidPages) {
        // With no valid chat pages, the chat switches to chat selection.
        if (!hasValidPages) {
            getConferenceManager().switchChatShowing(ChatState.SELECT_CHAT);
            updateChat();
        }
    }

    @Override
    public void onConferencePeerAction(final PeerConference peer, ConferencePeerAction action) {
        // Ignored for a null peer or id. Podium actions on the local user go through GotoPodium or
        // LeaveFromPodium and record the owner's podium state, while other peers are invited or
        // removed by id.
        if (peer != null && peer.getPeerId() != null) {
            final String peerId = peer.getPeerId();
            switch (action) {
                case ADD_TO_AB:
                    ContactActions.addToAb(this, peerId);
                    break;

                case BAN:
                    getJniManager().AddToBanList(peerId);
                    break;

                case INVITE_TO_PODIUM:
                    if (peerId.equalsIgnoreCase(MyProfile.getMyId())) {
                        AppLogger.i(TAG, "GotoPodium");
                        getJniManager().GotoPodium();
                        getConferenceManager().setConferenceOwnerPodiumState(true);
                    } else {
                        getJniManager().InviteToPodium(peerId);
                    }
                    break;

                case KICK:
                    // Kicking another peer removes it from the local contacts before the kick is
                    // sent.
                    if (peerId.equalsIgnoreCase(MyProfile.getMyId())) { // kicking ourselves ends the call
                        getConferenceManager().finishCall(false, false);
                    } else {
                        MyProfile.getContacts().removeConferenceInterlocutor(peerId);
                        getJniManager().KickPeer(peerId);
                    }
                    break;

                case REMOVE_FROM_PODIUM:
                    if (peerId.equalsIgnoreCase(MyProfile.getMyId())) {
                        AppLogger.i(TAG, "LeaveFromPodium");
                        getJniManager().LeaveFromPodium();
                        getConferenceManager().setConferenceOwnerPodiumState(false);
                    } else {
                        getJniManager().KickFromPodium(peerId);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void incrementCallDurationForRating(int duration) {
        // Adds this call's duration to the stored total used for the rating prompt.
        AppLogger.i("RateUsDialog", "IncrementDuration " + duration);
        int oldCallTime = pm.getCallDurationforRating();
        pm.setCallDurationForRating(oldCallTime + duration);
    }

    private void log(String title) {
        AppLogger.i(TAG, "CallActivity  " + title);
    }

    public void setLastSlide(String lastSlideId, String lastSlideImageUrl) {
        this.lastSlideId = lastSlideId;
        this.lastSlideImageUrl = lastSlideImageUrl;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays, as from a cancelled request, are ignored.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case REPEATED_AUDIO_REQUEST:
                // A granted mic is reported to the audio manager. A granted camera is reported to
                // the video manager and switches the call to video.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                            TrueconfAudioManager.Instance().RecordPermissionGranted(true);
                        } else if (permissions[i].equals(Manifest.permission.CAMERA)) {
                            VideoDeviceManager.Instance().SetCameraPermission(true);
                            EventBus.getDefault().post(new EventSetCallMode(CallTypePolicy.VIDEO,
                                    DeviceConfig.DeviceChangingCause.AUTO));
                        }
                    }
                }
                // In a conference the UI is refreshed. Otherwise the pending accept goes ahead
                // once, whether or not the permissions were granted.
                CallState callState = getConferenceManager().getCallState();
                if (callState == CallState.CONFERENCE) {
                    update();
                } else {
                    if (mOnceAcceptClick) {
                        acceptCall();
                        mOnceAcceptClick = false;
                    }
                }
                break;
        }
    }

    @Override
    public void showDrawerToggle(boolean isShow) {

    }

    public void onEventMainThread(EventConferenceButtonClick event){
        switch (event.getEventType()) {
            case EventConferenceButtonClick.ACTION_TYPE_SWITCH_CAMERA_STATE: // video
                // Without camera permission, the request reuses REPEATED_AUDIO_REQUEST, so a grant
                // switches to video, and the call drops to audio meanwhile. With permission, an
                // audio call switches to video and a video call changes the camera state.
                if (ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(), Manifest.permission.CAMERA) ==
                        -1) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REPEATED_AUDIO_REQUEST);
                    EventBus.getDefault().post(new EventSetCallMode(CallTypePolicy.AUDIO,DeviceConfig.DeviceChangingCause.AUTO));
                } else {
                    if (getIsAudioCall()) {
                        EventBus.getDefault().post(new EventSetCallMode(CallTypePolicy.VIDEO,
                                DeviceConfig.DeviceChangingCause.USER));
                    }else {
                        VideoDeviceManager.Instance().SwitchVideoEnabled(DeviceConfig.DeviceChangingCause.USER);
                    }
                }
                break;
            case EventConferenceButtonClick.ACTION_TYPE_MUTE_AUDIO_STREAM: // microphone
                if (ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(), Manifest.permission.RECORD_AUDIO) ==
                        -1) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REPEATED_AUDIO_REQUEST);
                } else {
                    // The event's isMicEnabled value is passed on as the recorder mute flag, and
                    // the panels are shown again.
                    final boolean muteAudioStream = event.isMicEnabled();
                    muteAudioStream(muteAudioStream, DeviceConfig.DeviceChangingCause.USER);
                    rePanelVisibility();
                }
                break;

            case EventConferenceButtonClick.ACTION_TYPE_HANGUP_BTN_PRESSED: // leave
                hangupClick();
                break;
            case EventConferenceButtonClick.ACTION_SPEAKER_BTN_PRESSED: // audio devices
                openAudioSettings();
                break;
            case EventConferenceButtonClick.ACTION_SPEAKER_BTN_LONG_PRESSED:
            case EventConferenceButtonClick.ACTION_SPEAKER_MUTE_PRESSED: // mute player
                // Long press on the speaker and the mute action both toggle player mute.
                TrueconfAudioManager.Instance().MutePlayerSwitch();
                rePanelVisibility();
                break;
            case EventConferenceButtonClick.ACTION_OPEN_CHAT: // chat
                getConferenceManager().switchChatShowing(ChatState.SELECT_CHAT);
                updateChat();
                break;
            case EventConferenceButtonClick.ACTION_OPEN_SETTINGS: // more settings
                moreView.init();
                openSettings();
                break;
            case EventConferenceButtonClick.ACTION_GO_ON_PODIUM: // go to podium
                VCEngine.getManagers().getAppLogic().getJniManager().GotoPodium();
                break;
            case EventConferenceButtonClick.ACTION_LEAVE_PODIUM: // leave podium
                VCEngine.getManagers().getAppLogic().getJniManager().LeaveFromPodium();
                break;
            case EventConferenceButtonClick.ACTION_SELFVIEW_BTN_PRESSED: // selfview
                // Selfview visibility and the camera-off status icon follow the button's state.
                showSelfview(event.isSelfviewVisible());
                changeStatusCamera(event.isSelfviewVisible());
                break;
            default:
                break;
        }
    }

    public void openSettings() {
        // Toggles the settings panel. Opening stops the panel hide and hides the selfview, and the
        // panel's own click toggles it again.
        View view = findViewById(R.id.more_settings);
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            mHideShowPanelsController.cancelHidePanelsTask();
            selfCameraView.setVisibility(View.GONE);
        } else {
            rePanelVisibility();
            view.setVisibility(View.GONE);
        }

        view.setOnClickListener(view1 -> {
            openSettings();
        });

    }

    public void openAudioSettings() {
        // Toggles the audio device list. Opening refreshes it, tints the speaker button, stops the
        // panel hide and hides the selfview; closing resets the tint and shows the panels.
        View view = findViewById(R.id.audio_list);
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            ConferenceAudioView audioView = findViewById(R.id.conference_audio_view);
            audioView.notifyDataSetChanged();
            footer.getButton(ConferenceFooterView.SPEAKER_BUTTON_ID).setBackgroundColor(getResources().getColor(R.color.transparent40));
            mHideShowPanelsController.cancelHidePanelsTask();
            selfCameraView.setVisibility(View.GONE);

        } else {
            footer.getButton(ConferenceFooterView.SPEAKER_BUTTON_ID).setBackgroundColor(getResources().getColor(R.color.full_transparent));
            rePanelVisibility();
            view.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAudioSettings();
            }
        });
    }


    public void muteAudioStream(final boolean muteAudioStream, final DeviceConfig.DeviceChangingCause cause) {
        // only the recorder device is muted or unmuted here
        TrueconfAudioManager.Instance().MuteRecorder(muteAudioStream, cause);
    }

    SensorEventListener proximitySensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // A reading of 0 is treated as near. Near in portrait during an established call posts
            // a switch to audio after PROXIMITY_DELAY.
            if (sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                if (isLandscape || sensorEvent.values[0] != 0 || getConferenceManager().isReceiveCall()
                        || getConferenceManager().isPlaceCall()) {
                    // Any other reading, landscape, or a ringing or outgoing call clears every
                    // pending callback of handler. That includes the audio switch, so a short near
                    // reading does nothing.
                    handler.removeCallbacksAndMessages(null);
                    // In an established P2P audio call that has used video mode, a far reading
                    // switches back to video when the first other peer has a video device.
                    if (mAutoSetVideoModeAllowed && getConferenceManager().isP2PCall() && !getConferenceManager().isReceiveCall()
                            && !getConferenceManager().isPlaceCall()) {
                        final ConferencePeerStorage peerStorage = MyProfile.getConferenceInterlocutors();
                        ArrayList<String> peerList = peerStorage.getIdListExcludeMyself();
                        if (peerList.size() > 0) {
                            boolean hasVideoDevice = peerStorage.getDeviceStatus(peerList.get(0)).HasVideo();
                            if (hasVideoDevice && getIsAudioCall()) {
                                EventBus.getDefault().post(new EventSetCallMode(true, CallTypePolicy.VIDEO, DeviceConfig.DeviceChangingCause.AUTO));
                            }
                        }
                    }
                } else {
                    handler.postDelayed(() -> {
                        if (!getIsAudioCall()) {
                            EventBus.getDefault().post(new EventSetCallMode(CallTypePolicy.AUDIO, DeviceConfig.DeviceChangingCause.AUTO));
                        }
                    }, PROXIMITY_DELAY);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };

    void setSelfviewicons(){
        try {
            // In a role conference without the autoselector and off the podium, the no-podium mark
            // shows and the role view takes the off-podium state; otherwise both reflect being on
            // the podium. Exceptions are printed and ignored.
            if (LibUtils.getInstance().getConferenceSubType() == GroupConferenceSubType.GCST_ROLE &&
                    !App.getNotFakeManagers().getAppLogic().getConferenceManager().isAutoselector() &&
                    !CallAbsPresenter.isOnPodium(MyProfile.getMyId())) {
                visibleIconPodiumAndMicIsSmallSelfView(icNoPodium);
                roleView.outPodiumState();
            } else {
                icNoPodium.setVisibility(View.GONE);
                roleView.onPodiumState();
            }
            visibleStatusIcon(isSmallSelfview);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // visibilityState: 1 - panels shown, 0 - panels hidden, 2 - panels opening
    private void handleControlPanelsVisibilityChanges(final int visibilityState) {
        // Shown: the selfview buttons come back unless the selfview is small, and the no-podium
        // mark shows off the podium in a role conference. Hidden: the buttons go. Opening (2):
        // only the no-podium mark is updated.
        if (visibilityState == 1) {
            if (!isSmallSelfview) {
                if (lastFlashState){
                    btnFlash.setVisibility(View.VISIBLE);
                }
                btnSwitchCamView.setVisibility(View.VISIBLE);
                btnFullScreen.setVisibility(View.VISIBLE);
            }
            try {
                if(LibUtils.getInstance().getConferenceSubType() == GroupConferenceSubType.GCST_ROLE &&
                        !App.getNotFakeManagers().getAppLogic().getConferenceManager().isAutoselector() &&
                        !CallAbsPresenter.isOnPodium(MyProfile.getMyId())){
                    visibleIconPodiumAndMicIsSmallSelfView(icNoPodium);
                }
            }catch (Exception e){}
            arePanelsVisible=true;
        } else if (visibilityState == 0) {
            btnFlash.setVisibility(View.GONE);
            btnSwitchCamView.setVisibility(View.GONE);
            btnFullScreen.setVisibility(View.GONE);
            arePanelsVisible =false;
        } else {
            try {
                if(visibilityState == 2) {
                    if (LibUtils.getInstance().getConferenceSubType() == GroupConferenceSubType.GCST_ROLE &&
                            !App.getNotFakeManagers().getAppLogic().getConferenceManager().isAutoselector() &&
                            !CallAbsPresenter.isOnPodium(MyProfile.getMyId())) {
                        visibleIconPodiumAndMicIsSmallSelfView(icNoPodium);
                    }
                }
            }catch (Exception e){}
        }
    }

    /**
     * The lower limit is the camera preview scaled so that its longer side is 160 dp, taken in
     * portrait. For example, 1280x720 gives scale 0.125, which is 90x160 dp. With no camera known
     * it is 120x160 dp.
     */
    private boolean isCorrectSize(int checkWidth, int checkHeight, boolean plusSize) {
        final int w;
        final int h;
        if(currentVideoDevice != null){
            int width = currentVideoDevice.GetPreviewSize().X;
            int height = currentVideoDevice.GetPreviewSize().Y;
            final double scale = CAMERA_SIZE / ((double) Math.max(width, height));
            w = (int) (Math.min(width, height) * scale);
            h = (int) (Math.max(width, height) * scale);
        }else{
            w = 120;
            h = 160;
        }
        int w1 = MeasurementsHelper.dpToPx(w);
        int h1 = MeasurementsHelper.dpToPx(h);
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        // Growing is allowed while both sides stay under 60% of the screen. Shrinking is allowed
        // while both sides stay above the lower limit converted to pixels.
        if (plusSize) {
            if ((checkWidth < (screenSize.x * 0.6)) && (checkHeight < (screenSize.y * 0.6))) {
                return true;
            }
        } else {
            if ((checkHeight > h1) && (checkWidth > w1)) {
                return true;
            }
        }
        return false;
    }


    public  void startTimerTask() {
        // Ticks every second from 0 ms, adding 1000 to elapsedTime and sending a message to
        // mTimerTaskHandler, which writes the formatted time into mTimerView. A second call while
        // running does nothing.
        if (isTimerTaskRunning) {
            return;
        }
        isTimerTaskRunning = true;
        mTimer = new Timer();
        mTimerTaskHandler = new Handler(msg -> {
            if (mTimerView != null) {
                mTimerView.setText(DateTimeHelper.getTimeString(elapsedTime));
            }
            return true;
        });
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (isTimerTaskRunning) {
                    elapsedTime += 1000; //increase every sec
                    mTimerTaskHandler.obtainMessage(1000).sendToTarget();
                }
            }
        }, 0, 1000);
    }

    private void finishTimerTask() {
        // Clearing the static flag first stops a task that is already running from counting again;
        // pending timer messages are dropped and the count is reset.
        isTimerTaskRunning = false;
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (null != mTimerTaskHandler) {
            mTimerTaskHandler.removeCallbacksAndMessages(null);
        }
        elapsedTime = 0;
    }


    private void addObjectAnim() {
        // Registers the selfview, GL surface, leader-action list and slideshow with the panel
        // controller, only when the selfview's bottom edge is within a footer height of the screen
        // bottom.
        final float h = (float) mainLayout.getHeight();
        float footerHeight = (float) getResources().getDimensionPixelOffset(R.dimen.menu_dialog_item_height);
        int heightRoleView = 0;
        if (roleView != null) {
            if (roleView.getVisibility() == View.VISIBLE) {
                 heightRoleView = getResources().getDimensionPixelOffset(R.dimen.menu_dialog_item_height);
            }
        }
        int bottom = (int) (selfCameraView.getY() + (selfCameraView.getHeight() + heightRoleView));
        if (LibUtils.getInstance().getConferenceSubType() == GroupConferenceSubType.GCST_ROLE &&
                !App.getNotFakeManagers().getAppLogic().getConferenceManager().isAutoselector()) {

            // The role view's height counts in bottom, and role conferences use a band of two
            // footer heights, with the duration 300 ms scaled by the remaining gap over that band.
            if (bottom >= h - (footerHeight * 2) - 1) {
                float height = h - bottom;
                HideShowPanelController.HideShowObject object = new HideShowPanelController.HideShowObject(selfCameraView,
                        (int) (300 / ((footerHeight * 2) / height)));
                HideShowPanelController.HideShowObject object1 = new HideShowPanelController.HideShowObject(gfxSelfviewSurface,
                        (int) (300 / ((footerHeight * 2) / height)));
                HideShowPanelController.HideShowObject object2 = new HideShowPanelController.HideShowObject(recyclerLeaderActions,
                        (int) (300 / ((footerHeight * 2) / height)));
                HideShowPanelController.HideShowObject object3 = new HideShowPanelController.HideShowObject(slideShowView,
                        (int) (300 / ((footerHeight * 2) / height)));
                mHideShowPanelsController.addView(object);
                mHideShowPanelsController.addView(object1);
                mHideShowPanelsController.addView(object2);
                mHideShowPanelsController.addView(object3);
            }
        } else {
            if (bottom == 0) {
                HideShowPanelController.HideShowObject object = new HideShowPanelController.HideShowObject(selfCameraView,
                        300);
                HideShowPanelController.HideShowObject object1 = new HideShowPanelController.HideShowObject(gfxSelfviewSurface,
                        300);
                HideShowPanelController.HideShowObject object2 = new HideShowPanelController.HideShowObject(recyclerLeaderActions,
                        300);
                HideShowPanelController.HideShowObject object3 = new HideShowPanelController.HideShowObject(slideShowView,
                        300);

                mHideShowPanelsController.addView(object);
                mHideShowPanelsController.addView(object1);
                mHideShowPanelsController.addView(object2);
                mHideShowPanelsController.addView(object3);
            } else if (bottom >= h - footerHeight - 1) {
                float height = h - bottom;
                HideShowPanelController.HideShowObject object = new HideShowPanelController.HideShowObject(selfCameraView,
                        (int) (300 / (footerHeight / height)));
                HideShowPanelController.HideShowObject object1 = new HideShowPanelController.HideShowObject(gfxSelfviewSurface,
                        (int) (300 / (footerHeight / height)));
                HideShowPanelController.HideShowObject object2 = new HideShowPanelController.HideShowObject(recyclerLeaderActions,
                        (int) (300 / (footerHeight / height)));
                HideShowPanelController.HideShowObject object3 = new HideShowPanelController.HideShowObject(slideShowView,
                        (int) (300 / (footerHeight / height)));
                mHideShowPanelsController.addView(object);
                mHideShowPanelsController.addView(object1);
                mHideShowPanelsController.addView(object2);
                mHideShowPanelsController.addView(object3);

            }
        }
    }


  /**
   * A small selfview hides both the podium and mic marks, whatever view is passed; otherwise the
   * given mark is shown.
   */
  private void visibleIconPodiumAndMicIsSmallSelfView(View view){
        if(isSmallSelfview){
            icNoPodium.setVisibility(View.GONE);
            icSelfviewMicOff.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.VISIBLE);
        }
  }

    /**
     * Toggles between large and small. The branch follows the current state, isSmallSelfview flips
     * at the end, and the pinch scale and user-resize mark are reset.
     */
    private void resizeSelfview(boolean auto) {
        selfviewAlreadyResized = false;
        currentScale = DEFAULT_SELFVIEW_SCALE;
        ViewGroup.LayoutParams iconPodium = icNoPodium.getLayoutParams();
        ViewGroup.LayoutParams iconMic = icSelfviewMicOff.getLayoutParams();
        // Restoring large: scale 0.25, and buttons only while panels are visible. The podium mark
        // is set only for a user-started restore (auto false), in a role group call while off the
        // podium. The mic mark follows the status set.
        if (isSmallSelfview) {
            if(arePanelsVisible){
                if (lastFlashState) {
                    btnFlash.setVisibility(View.VISIBLE);
                }
                btnSwitchCamView.setVisibility(View.VISIBLE);
                btnFullScreen.setVisibility(View.VISIBLE);
            }
            getJniManager().SetSelfviewScale(DEFAULT_SELFVIEW_SCALE);
            final Participant participant = LibUtils.getInstance().getParticipantInfo(MyProfile.getMyId());
            if (!auto) {
                if (!participant.isOnPodium() &&
                        VCEngine.getManagers().getAppLogic().getConferenceManager().isGroupCall() && getConferenceManager().getCurrentConferenceType() == ConferenceType.ROLE) {
                    icNoPodium.setVisibility(View.VISIBLE);
                } else {
                    icNoPodium.setVisibility(View.GONE);
                }
            }
            if (arrayStatusIcon.contains(getIconMic())) {
                icSelfviewMicOff.setVisibility(View.VISIBLE);
            } else {
                icSelfviewMicOff.setVisibility(View.GONE);
            }
        } else {
            // Making small: scale 0.125 with every button and mark hidden.
            btnFlash.setVisibility(View.GONE);
            btnSwitchCamView.setVisibility(View.GONE);
            btnFullScreen.setVisibility(View.GONE);
            icNoPodium.setVisibility(View.GONE);
            icSelfviewMicOff.setVisibility(View.GONE);

            getJniManager().SetSelfviewScale(0.125f);

        }

        icNoPodium.setLayoutParams(iconPodium);
        icSelfviewMicOff.setLayoutParams(iconMic);

        isSmallSelfview = !isSmallSelfview;
        visibleStatusIcon(isSmallSelfview);
    }

    public void resizeSelviewChild(final Rect rect) {
        // Does nothing while the content page (-1) is selected. rect must not be null.
        if(dotsView.getSelected() < 0){
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());
        RelativeLayout.LayoutParams paramsRecycler = (RelativeLayout.LayoutParams) recyclerLeaderActions.getLayoutParams();
        // The selfview and the leader list sit above the role view in role conferences, and above
        // the footer otherwise.
        if (LibUtils.getInstance().getConferenceSubType() == GroupConferenceSubType.GCST_ROLE) {
            params.addRule(RelativeLayout.ABOVE, R.id.role_view);
            paramsRecycler.addRule(RelativeLayout.ABOVE, R.id.role_view);
        } else {
            params.addRule(RelativeLayout.ABOVE, R.id.footer);
            paramsRecycler.addRule(RelativeLayout.ABOVE, R.id.footer);
        }
        // A one-time layout listener pulls the selfview back inside mainLayout after layout, then
        // marks it added and registers its animations.
        selfCameraView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (selfCameraView.getY() < 0f) {
                    selfCameraView.setY(0f);
                }
                if (selfCameraView.getX() < 0f) {
                    selfCameraView.setX(0f);
                }
                if ((selfCameraView.getY() + selfCameraView.getHeight()) > mainLayout.getHeight()) {
                    selfCameraView.setY((mainLayout.getHeight() - selfCameraView.getHeight()));
                }
                if ((selfCameraView.getX() + selfCameraView.getWidth()) > mainLayout.getWidth()) {
                    selfCameraView.setX(mainLayout.getWidth() - selfCameraView.getWidth());
                }
                isChildAdded = true;
                EventBus.getDefault().post(new EventHideShowRender(false, selfCameraView));
                addObjectAnim();
                selfCameraView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        selfCameraView.setLayoutParams(params);
        if(gfxSelfviewSurface != null ) {
            gfxSelfviewSurface.setLayoutParams(params);
        }
        recyclerLeaderActions.setLayoutParams(paramsRecycler);
        // Removing and adding again makes the selfview mCallView's last child.
        mCallView.removeView(selfCameraView);
        mCallView.addView(selfCameraView);
        notDefaultPositionIconReaction(rect.width(), true);
    }

    private void setConfig(int orient) {
        TraceHelper.printTraceMethodName(SHOW_CHAT);
        mOrientation = getResources().getConfiguration().orientation;
        // Landscape turns proximity off unless the device is blacklisted; portrait turns it on
        // again only when not blacklisted and not ignored. The user-resize mark is cleared and the
        // video manager is told the display rotation.
        if (orient == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isDeviceInProximityBlacklist) {
                mScreenLockHelper.listenProximity(false);
                needProximity = false;
            }
        } else {
            if (!isDeviceInProximityBlacklist) {
                needProximity = true;
                mScreenLockHelper.listenProximity(!getPreferenceHolder().isIgnoreProximitySensor() && needProximity);
            } else {
                needProximity = false;
            }
        }
        selfviewAlreadyResized = false;
        VideoDeviceManager.Instance().OnScreenOrientationChanged(getWindowManager().getDefaultDisplay().getRotation());
    }

    public void goFromOnePage() {
        // Hides the content container and shows the timer, name and chat button again, and the
        // participant counter only for group calls.
        mCustomToolbar.findViewById(R.id.content_container).setVisibility(View.GONE);
        mTimerView.setVisibility(View.VISIBLE);
        if (getConferenceManager().isGroupCall()) {
            mParticipantsCountView.setVisibility(View.VISIBLE);
        }
        cnLabel.setVisibility(View.VISIBLE);
        mChatBtnView.setVisibility(View.VISIBLE);
    }

    public String getChatId() {
        return ChatManagerHelper.getLinkedChatIdForCurrentCall();
    }

    public void onEventMainThread(final EventAcceptSent event) {
        AppLogger.d(TAG, "EventAcceptSent");
        // Once an accept has gone out, further accepts are blocked.
        mOnceAcceptClick = false;
    }
    public void onEventMainThread(EventVadModeChanged event) {
        // Shows the voice activity choice dialog and closes the settings panel.
        getSupportFragmentManager().beginTransaction().add(new VadDialogFragment(event.isVadSelected), "VAD_DIALOG_TAG").commit();
        findViewById(R.id.more_settings).setVisibility(View.GONE);
    }
    public void onEventMainThread(final EventAcceptReceived event) {
        AppLogger.d(TAG, "EventAcceptReceived");
        // An accept from the other side refreshes the UI for the new call state.
        update();

    }

    public void onEventMainThread(final EventJoinReceived event) {
        AppLogger.d(TAG, "EventJoinReceived");
    }

    /**
     * deltaX is the final translationX value to animate to, not an offset from the current
     * position.
     */
    private void animationToX(View view, int deltaX, int duration) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", deltaX);
        objectAnimator.setDuration(duration);
        objectAnimator.start();
    }

    /**
     * Next to the small, visible selfview the reaction container moves to the surface's x plus its
     * width plus 8 px; for example, x 20 and width 200 give 228. Otherwise it moves to
     * MARGIN_IF_SELF_VIEW_OFF. Nothing moves without both the container and the surface.
     */
    private void notDefaultPositionIconReaction(final int selfViewWidth, boolean selfViewVisible) {
        widthSelfView = selfViewWidth;
        if (reactionContainer != null && gfxSelfviewSurface != null) {
            if (isSmallSelfview && widthSelfView > 0 && selfViewNotMove && selfViewVisible) {
                animationToX(reactionContainer, (int) gfxSelfviewSurface.getX() + (widthSelfView + 8), DURATION_ANIMATION);
            } else {
                animationToX(reactionContainer, MARGIN_IF_SELF_VIEW_OFF, DURATION_ANIMATION);
            }
        }
    }

    public void onEventMainThread(EventPositionIconReaction event) {
        // A hidden selfview in the event sends the container to the default margin; otherwise the
        // surface's shown state decides.
        selfViewNotMove = event.selfViewVisible;
        if (selfViewNotMove && gfxSelfviewSurface != null) {
            notDefaultPositionIconReaction(widthSelfView, gfxSelfviewSurface.isShown());
        } else {
            notDefaultPositionIconReaction(widthSelfView, false);
        }
    }

    /**
     * Status icons show only in group calls when the selfview is small, or when a surface exists
     * but is hidden. The slots are always cleared first.
     */
    private void visibleStatusIcon(boolean isSmallShowSelfView) {
        if (VCEngine.getManagers().getAppLogic().getConferenceManager().isGroupCall() && (isSmallShowSelfView ||
                gfxSelfviewSurface!=null && !gfxSelfviewSurface.isShown())) {
            delIconStatus();

            final Participant participant = LibUtils.getInstance().getParticipantInfo(MyProfile.getMyId());
            // On the podium, or in a non-role conference, the first two icons from the set fill
            // the slots. Off the podium in a role conference, slot 1 shows podium-off and slot 2
            // the mic-off icon if it is in the set.
            if (participant.isOnPodium() || getConferenceManager().getCurrentConferenceType() != ConferenceType.ROLE) {
                int numberStatusIcon = 0;
                for (int idIcon : arrayStatusIcon) {
                    iconStatusArray[numberStatusIcon].setImageDrawable(ResourcesCompat.getDrawable(getResources(), idIcon, getTheme()));
                    numberStatusIcon++;
                    if (numberStatusIcon == 2) break;
                }
            } else {
                if (iconStatus1 != null && getConferenceManager().getCurrentConferenceType() == ConferenceType.ROLE) {
                    iconStatus1.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_podium_off_red, getTheme()));
                    if (iconStatus2 != null) {
                        if (arrayStatusIcon.contains(getIconMic())) {
                            iconStatus2.setImageDrawable(ResourcesCompat.getDrawable(getResources(), getIconMic(), getTheme()));
                        }
                    }
                }
            }
        } else {
            delIconStatus();
        }
    }

    private void delIconStatus() {
        for (ImageView icon : iconStatusArray) {
            if (icon != null) {
                icon.setImageDrawable(null);
            }
        }
        if (iconStatus1 != null) {
            iconStatus1.setImageDrawable(null);
        }
    }

    private Integer getIconCamera() {
        return R.drawable.ic_conference_camera_off;
    }

    private Integer getIconMic() {
        return R.drawable.ic_conference_mic_off;
    }

    private void addListStatusIcon(int icon) {
        // Without a surface the set changes but nothing is redrawn. A hidden surface redraws as
        // for a small selfview.
        arrayStatusIcon.add(icon);
        if (gfxSelfviewSurface != null && !gfxSelfviewSurface.isShown()) {
            visibleStatusIcon(true);
        } else if (gfxSelfviewSurface!=null) {
            visibleStatusIcon(isSmallSelfview);
        }
    }


    private void addStatusIconCameraOn(int icon) {
        // Redraws as for a small selfview, so in group calls the camera-off icon shows.
        arrayStatusIcon.add(icon);
        visibleStatusIcon(true);
    }

    private void removeListStatusIcon(int icon) {
        // Unlike addListStatusIcon, this redraws even when there is no surface.
        arrayStatusIcon.remove(icon);
        if (gfxSelfviewSurface != null && !gfxSelfviewSurface.isShown()) {
            visibleStatusIcon(true);
        } else {
            visibleStatusIcon(isSmallSelfview);
        }
    }

    private void changeStatusCamera(boolean state) {
        // Camera on removes the camera-off icon and places the reactions beside the selfview;
        // camera off adds the icon and moves them to the default margin.
        if (state) {
            notDefaultPositionIconReaction(widthSelfView,true);
            removeListStatusIcon(getIconCamera());
        } else {
            addStatusIconCameraOn(getIconCamera());
            notDefaultPositionIconReaction(widthSelfView,false);
        }
    }

    @Override
    public String GetListenerName() {
        return getClass().getSimpleName();
    }

    @Override
    public void OnRenderAndCameraReady(boolean ready) {
        if(ready){
            showSelfview(ready);
        }
    }

    @Override
    public void OnRenderReady(boolean ready) {

    }
}
