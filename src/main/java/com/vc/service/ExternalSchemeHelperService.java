/*
 * Turns a deep-link scheme part into a key/value command store and works through it, driving
 * server connection, login, calls and address-book screens until nothing is left to do.
 * onStartCommand decodes the intent and parses the commands. If the native engine is running, it
 * dispatches on the current FSM state at once; otherwise it waits for EventJniStart. Each
 * do*Action method consumes the keys it handled and posts work to CommandHandler on the main
 * looper. EventBus callbacks react to state, connection and call events and run the next step.
 * stopServiceIfNeed decides when the pending work is done, then tells the client Messenger and
 * stops the service.
 */
package com.vc.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.AutoLoginType;
import com.vc.data.enums.ConnectionEvents;
import com.vc.data.enums.PeerStatus;
import com.vc.data.preference.PreferencesManager;
import com.vc.data.struct.Triple;
import com.vc.gui.activities.AddressBookActivity;
import com.vc.gui.activities.DeepLinkSchemeHelper;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventCallRejected;
import com.vc.intent.EventCancelVisicall;
import com.vc.intent.EventConferenceFinish;
import com.vc.intent.EventConferencePasswordRequired;
import com.vc.intent.EventConferenceResult;
import com.vc.intent.EventConferenceRoamingDenied;
import com.vc.intent.EventDisplayNameEntered;
import com.vc.intent.EventFSMStateChanged;
import com.vc.intent.EventHangUp;
import com.vc.intent.EventJniStart;
import com.vc.intent.EventLogout;
import com.vc.intent.EventPeerStatusUpdated;
import com.vc.intent.EventServerConnectionStateChanged;
import com.vc.intent.EventServerNotChanged;
import com.vc.jnilib.FSM;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.utils.log.AppLogger;
import com.vc.utils.txt.AppName;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExternalSchemeHelperService extends ServiceForAndroidOreo {
    private static final String TAG = ExternalSchemeHelperService.class.getSimpleName();
    private static final boolean PRINT_LOG = true;
    /**
     * Main-thread handler used only for the delayed shutdown after a failed connection. Any other
     * connection event clears it with removeCallbacksAndMessages(null).
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Delay in milliseconds, 10000 ms = 10 s, before the service gives up after SERVER_UNAVAILABLE
     * or LOGIN_FAILED.
     */
    private static final int SERVER_UNAVAILABLE_DELAY = 10000;

    private static final String GUEST = "*guest*";
    private static final String GUEST2 = "*guest2*";

    /**
     * Keys and values recognised in the decoded command string, for example "conftype=hotquery" or
     * "do=chat".
     */
    private static final String COMMAND_CONFERENCE = "conftype";
    private static final String COMMAND_CONFERENCE_CALL = "hotquery";
    private static final String COMMAND_CONFERENCE_MULTI = "multi";

    private static final String COMMAND_DO_ACTION = "do";
    private static final String COMMAND_DO_ACTION_CHAT = "chat";
    private static final String COMMAND_DO_ACTION_PHONE_CALL = "phoneCall";
    private static final String COMMAND_DO_ACTION_HISTORY = "history";
    public static final String COMMAND_DO_ACTION_PROFILE = "profile";
    private static final String COMMAND_DO_ACTION_ADD_TO_AB = "add_to_addressbook";
    private static final String COMMAND_DO_ACTION_REMOVE_FROM_AB = "remove_from_addressbook";
    private static final String COMMAND_DO_ACTION_BAN = "ban";
    private static final String COMMAND_DO_ACTION_UNBAN = "unban";

    /**
     * "h" holds one host or a comma-separated host list; parseCommandString folds "d" into it.
     */
    private static final String COMMAND_HOST = "h";
    private static final String COMMAND_DNS = "d";
    private static final String COMMAND_LOGIN = "login";
    private static final String COMMAND_PASSWORD = "password";
    private static final String COMMAND_TOPIC = "topic";
    private static final String COMMAND_TEMPLOGIN = "templogin";
    /**
     * Key under which a bare token with no "=" is stored, such as the peer or conference id.
     */
    private static final String ID = "id";
    private static final String COMMAND_ENCRYPT = "encrypt";
    private static final String COMMAND_FORCE = "force";
    private static final String COMMAND_AUTOCLOSE = "autoclose";

    private static final String TEMPLOGIN_OFF = "0";
    private static final String TEMPLOGIN_ON = "1";

    private static final String AUTOCLOSE_OFF = "0";
    private static final String AUTOCLOSE_ON = "1";

    private static final String ENCRYPT_OFF = "0";
    private static final String ENCRYPT_ON = "1";

    /**
     * What-codes handled by CommandHandler. The public ones are also used in messages exchanged
     * with the client Messenger.
     */
    private static final int MSG_CONNECT_TO_SERVER = 112;
    private static final int MSG_LOGIN_USER = 113;
    private static final int MSG_JOIN_TO_CONFERENCE = 114;
    private static final int MSG_MAKE_CALL = 115;
    public static final int MSG_MAKE_CALL_FROM_CONTACTS = 122;
    public static final int MSG_MAKE_CALL_TO_PHONE_FROM_CONTACTS = 123;
    private static final int MSG_WAIT_USER_TIMEOUT = 116;
    private static final int MSG_START_CHAT = 120;
    private static final int MSG_START_PROFILE = 121;
    /**
     * Result codes carried by EventConferenceResult.
     */
    private static final int STATUS_COMPLETE = 0;
    private static final int STATUS_NON_COMPLETE = 1;
    private static final int STATUS_BUSY = 2;
    private static final int STATUS_CANCEL = 4;
    /**
     * Java literal for the three characters backslash, c, backslash. Ids starting with it are
     * multi-conference ids and never wait for the peer to come online.
     */
    public static final String MULTY_CONFERENCE_PREFIX = "\\c\\";

    /**
     * Codes sent to the client Messenger to report shutdown, failure or staying alive.
     * MSG_CANCEL_WAITING also goes the other way, into commandHandler.
     */
    public static final int MSG_CANCEL_WAITING = 117;
    public static final int MSG_SERVICE_SHUT_DOWN = 118;
    public static final int MSG_SERVICE_LOGIN_FAILED = 120;
    public static final int MSG_SERVICE_DOES_NOT_SHUT_DOWN = 119;

    /**
     * Source of the previous server IP and store for the newly chosen one.
     */
    private final PreferencesManager preferencesManager =
            new PreferencesManager(VCEngine.appInfo().getAppCtx());

    /**
     * Central state of the service. Each action removes the keys it handled, so hasLogin,
     * hasAbAction and hasConference tell stopServiceIfNeed whether work is still pending.
     */
    private final Map<String, String> commandsStore =
            new HashMap<String, String>();

    private CommandHandler commandHandler;

    /**
     * Decoded scheme part, kept so the EventJniStart handler can parse it later.
     */
    private String specificPart;
    /**
     * Peer whose online status is awaited; compared against EventPeerStatusUpdated.
     */
    private String id;
    /**
     * Wait for the peer in milliseconds; 0 means call at once without waiting.
     */
    private long waitUserTimeOut = 0;
    private boolean isSDK = true;
    /**
     * Static, so the value outlives a single service instance and can be read by the static
     * isTempLoginOn from CommandHandler.
     */
    private static String tempLoginStatus = TEMPLOGIN_OFF;
    /**
     * Server IP captured at each processAppCurrentState, so a temporary login can reconnect to it
     * afterwards.
     */
    private String previousServer;
    /**
     * Marker for the last handled command; only written and logged in this class.
     */
    private static String nowHandlingMsg;
    private Messenger serviceMessenger;
    private Messenger clientMessenger;
    /**
     * Copies of host, password, login and id taken when cookie autologin strips them, restored
     * once on roaming denial.
     */
    private String savedHost = "";
    private String savedPass = "";
    private String savedLogin = "";
    private String savedId = "";
    private boolean isRoamingAllreadyFiled = false;
    private boolean isConferencePasswordRequired = false;
    /**
     * Static flags reset in onCreate and onDestroy, because they outlive instances.
     */
    private static boolean isFromContacts = false;
    private static boolean isRunnig = false;
    private static boolean isReceived = false;
    private static boolean hasConnectToPreviosServer = false;

    /**
     * Static nested handler holding the service weakly, so delayed messages such as the wait
     * timeout don't keep a destroyed service reachable.
     */
    private static final class CommandHandler extends Handler {
        private final WeakReference<ExternalSchemeHelperService> serviceRef;

        public CommandHandler(ExternalSchemeHelperService service,
                              Looper looper) {
            super(looper);
            serviceRef = new WeakReference<ExternalSchemeHelperService>(service);
        }

        public void obtainAndSend(int what, Object obj) {
            Message msg = obtainMessage(what);
            msg.obj = obj;
            sendMessage(msg);
        }

        /**
         * A queued MSG_WAIT_USER_TIMEOUT is the only record that a wait for a peer is in progress.
         */
        public boolean isNeedWaitUser() {
            return hasMessages(MSG_WAIT_USER_TIMEOUT);
        }

        @Override
        public void handleMessage(Message msg) {
            AppLogger.d(TAG, "handleMessage: [what " + msg.what + " ]");

            // May be null once the service is gone; it is only used to request a stop.
            final ExternalSchemeHelperService service = serviceRef.get();

            switch (msg.what) {
                case MSG_CONNECT_TO_SERVER:
                    VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().updateServerConnection();
                    break;
                case MSG_LOGIN_USER:
                    // Triple of login, password and encrypt flag built by doLoginAction. Cookies
                    // are enabled unless a temporary login is active.
                    Triple<String, String, Boolean> userAuthData =
                            (Triple<String, String, Boolean>) msg.obj;
                    // Clears the cached own id before a new login, so the id from the previous
                    // account is not reused.
                    LoginCallback.resetMyId();
                    VCEngine.getManagers().getAppLogic().getJniManager().
                            LoginUser(userAuthData.first,
                                    userAuthData.second,
                                    userAuthData.third,
                                    !isTempLoginOn());
                    AppLogger.d(TAG, "handleMessage: Login user "
                            + " \nLogin " + userAuthData.first
                            + "\nPass " + userAuthData.second
                            + "\nEncrypt " + userAuthData.third
                            + "\nEnable Cookie " + !isTempLoginOn());
                    break;
                // Joining and calling share makeCall; for a join the id already carries the
                // multi-conference prefix.
                case MSG_JOIN_TO_CONFERENCE:
                case MSG_MAKE_CALL:
                    ContactActions.makeCall(VCEngine.appInfo().getAppCtx(), (String) msg.obj,
                            false, false);
                    break;
                // The peer never came online in time, so a non-complete result is reported.
                case MSG_WAIT_USER_TIMEOUT:
                    log("Time out gone");
                    EventBus.getDefault().post(new EventConferenceResult(STATUS_NON_COMPLETE));

                    if (service != null)
                        service.stopServiceIfNeed();
                    break;
                // Removes the pending timeout before the stop attempt. Otherwise isNeedWaitUser
                // would still be true and stopServiceIfNeed would return early.
                case MSG_CANCEL_WAITING:
                    AppLogger.e(TAG, "Has MSG " + hasMessages(MSG_WAIT_USER_TIMEOUT));
                    this.removeMessages(MSG_WAIT_USER_TIMEOUT);
                    EventBus.getDefault().post(new EventConferenceResult(STATUS_CANCEL));

                    if (service != null)
                        service.stopServiceIfNeed();
                    break;
                case MSG_START_CHAT:
                    // A null or empty object becomes "".
                    String idChat = msg.obj != null && !TextUtils.isEmpty((String) msg.obj) ? msg.obj.toString() : "";
                    // Hands the action and peer id to the address book through its static fields
                    // before the activity starts.
                    AddressBookActivity.action = DeepLinkSchemeHelper.DeepLinkAction.OPEN_CHAT_FROM_CONTACTS;
                    AddressBookActivity.mIdFromDeepLink = idChat;
                    Intent chatIntent = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.ADDRESS_BOOK));
                    chatIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    chatIntent.putExtra(CustomIntent.EXTRA_PEER_ID, idChat);
                    // The activity starts 200 ms later. isFromContacts is reset at 500 ms, after
                    // the launch, so processAppStates can skip the login path while it is set.
                    VCEngine.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VCEngine.appInfo().getAppCtx().startActivity(chatIntent);
                        }
                    }, 200);
                    VCEngine.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppLogger.i(TAG, "MSG_MAKE_CALL_FROM_CONTACTS = post " + isFromContacts);
                            isFromContacts = false;
                        }
                    }, 500);
                    break;
                case MSG_START_PROFILE:
                    Intent intent = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.USER_PROFILE));
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(CustomIntent.EXTRA_PEER_ID, msg.obj.toString());
                    VCEngine.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VCEngine.appInfo().getAppCtx().startActivity(intent);
                        }
                    }, 200);
                    break;
                case MSG_MAKE_CALL_FROM_CONTACTS:
                    String id = msg.obj != null && !TextUtils.isEmpty((String) msg.obj) ? msg.obj.toString() : "";
                    // Only sets the action when none is already set, so an action placed earlier,
                    // such as OPEN_CHAT_FROM_CONTACTS, is kept.
                    if (AddressBookActivity.action == null)
                        AddressBookActivity.action = DeepLinkSchemeHelper.DeepLinkAction.MAKE_CALL_FROM_CONTACTS;
                    AddressBookActivity.mIdFromDeepLink = id;
                    Intent callIntent = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.ADDRESS_BOOK));
                    callIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    callIntent.putExtra(CustomIntent.EXTRA_PEER_ID, id);
                    VCEngine.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VCEngine.appInfo().getAppCtx().startActivity(callIntent);
                        }
                    }, 200);
                    VCEngine.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isFromContacts = false;
                        }
                    }, 500);
                    break;
                case MSG_MAKE_CALL_TO_PHONE_FROM_CONTACTS:
                    // The id is used as a phone number. For example "123" becomes the URI
                    // "tel:123", and an empty id gives "tel:".
                    String number = msg.obj != null && !TextUtils.isEmpty((String) msg.obj) ? msg.obj.toString() : "";
                    Intent intentDialer = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.DIALER));
                    intentDialer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentDialer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentDialer.putExtra("IS_DEEP_LINK_INTENT", true);
                    Uri dialUri = Uri.parse("tel:" + number);
                    intentDialer.setData(dialUri);
                    VCEngine.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VCEngine.appInfo().getAppCtx().startActivity(intentDialer);
                        }
                    }, 200);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Packs the three extras that parseIntent reads back: scheme part, wait time in ms and client
     * Messenger.
     */
    public static Intent generateIntent(Context context, String specStr,
                                        long waitTime, Messenger clientMessenger) {
        final Intent serviceIntent =
                new Intent(context, ExternalSchemeHelperService.class);

        serviceIntent.putExtra(CustomIntent.EXTRA_SCHEME_SPECIFIC_PART, specStr);
        serviceIntent.putExtra(CustomIntent.EXTRA_WAIT_CALL_TIME, waitTime);
        serviceIntent.putExtra(CustomIntent.EXTRA_MESSENGER, clientMessenger);

        return serviceIntent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log("onCreate");

        // Handler and Messenger share the main looper, so bound clients and internal posts are
        // processed in one queue.
        commandHandler = new CommandHandler(this, Looper.getMainLooper());
        serviceMessenger = new Messenger(commandHandler);
        isRunnig = true;
        isReceived = false;
        isFromContacts = false;
        // Selects the SDK build path used when the service shuts down.
        isSDK = getResources().getBoolean(R.bool.is_sdk);
        nowHandlingMsg = "";
    }

    @Override
    public IBinder onBind(Intent paramIntent) {
        // Bound clients send MSG_CANCEL_WAITING through this Messenger.
        return serviceMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        log("onDestroy");
        isRunnig = false;
        isReceived = true;
        nowHandlingMsg = "";
        isFromContacts = false;
    }

    @Override
    public void onRebind(Intent intent) {
    }


    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind on a later bind.
        return true;
    }

    public static boolean isServiceRunning() { // returns true while the service runs
        if (!isRunnig)
            return false;
        else
            return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a scheme part there is nothing to do, so a stop is attempted at once.
        if (intent.getStringExtra(CustomIntent.EXTRA_SCHEME_SPECIFIC_PART) == null) {
            stopServiceIfNeed();
            return START_NOT_STICKY;
        }
        // Registers before any work, so replies to actions started below are not missed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        log("onStartCommand SchemePart "
                + intent.getStringExtra(CustomIntent.EXTRA_SCHEME_SPECIFIC_PART));

        parseIntent(intent);

        // When the engine isn't running yet, parsing and dispatch are deferred to the
        // EventJniStart handler, which uses the specificPart saved here.
        if (VCEngine.getManagers().getAppLogic().getJniManager().isRunning()) {
            parseCommandString(specificPart);

            final FSM.State appState = FSM.GetState();
            log("onStartCommand [ AppState " + appState + " ]");

            processAppCurrentState(appState);
        }
        return START_NOT_STICKY;
    }

    /**
     * Decodes once here, and parseCommandString decodes again. An escaped "%2526" therefore
     * becomes "%26" and then "&", which splits commands. URLDecoder also turns '+' into a space.
     */
    private void parseIntent(Intent intent) {
        specificPart =
                intent.getStringExtra(CustomIntent.EXTRA_SCHEME_SPECIFIC_PART);
        try {
            specificPart = URLDecoder.decode(specificPart, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            AppLogger.printStackTraceI(ex);
        }

        waitUserTimeOut =
                intent.getLongExtra(CustomIntent.EXTRA_WAIT_CALL_TIME, 0);
        clientMessenger =
                intent.getParcelableExtra(CustomIntent.EXTRA_MESSENGER);
    }

    /**
     * Dispatches on the FSM state found at start; later transitions go through processAppStates.
     */
    private void processAppCurrentState(final FSM.State appState) {
        log("Process App state " + appState);

        previousServer = preferencesManager.getServerIp();

        switch (appState) {
            case normal:
                // Logged in with nothing parsed: doLoginAction, which opens the splash screen when
                // neither login nor host is present.
                if (commandsStore.size() == 0)
                    doLoginAction();
                else {
                    if (!hasForce()) {
                        // Both run, but doConferenceAction returns early when a "do" key exists,
                        // so only one of them acts.
                        if (hasConference() || hasAbAction()) {
                            doConferenceAction();
                            doAbAction();
                        } else {
                            stopServiceIfNeed();
                        }
                    } else {
                        // A forced link logs out first; autoclose=1 passes true as the second
                        // flag. The reconnect and login then follow from state-change events.
                        if (commandsStore.containsKey(COMMAND_AUTOCLOSE) && commandsStore.get(COMMAND_AUTOCLOSE).equals(AUTOCLOSE_ON)) {
                            LibUtils.getInstance().logOut(false, true);
                        } else {
                            LibUtils.getInstance().logOut(false, false);
                        }
                    }
                }
                break;
            // Only a forced host switches servers; otherwise the last server is reconnected.
            case connect:
                log("Start connect to server");

                if (hasHost() && hasForce()) {
                    doConnectAction();
                } else
                    VCEngine.getManagers().getAppLogic().getJniManager().ConnectLast();

                break;
            case wait:
            case conference:
                log("App in conference");

                // If no ID is stored, get returns null and equals(null) is false. So, for example,
                // conference "x" with no ID still counts as different and the current call is
                // finished.
                if (
                        hasHost() && !FSM.GetConferenceId().equals(commandsStore.get(ID)) && hasForce()
                ) {
                    doConnectAction();
                } else {
                    if (!FSM.GetConferenceId().equals(commandsStore.get(ID))) {
                        EventBus.getDefault().post(new EventConferenceFinish(0));
                        VCEngine.getManagers().getAppLogic().getConferenceManager().finishCall(false, false);
                    }
                }

                if (hasAbAction()) {
                    doAbAction();
                }
                break;
            // A host is used when forced or when autologin can't run; otherwise the credentials
            // are used directly.
            case login:
                if (hasHost() && (hasForce() || !MyProfile.isAutologinAvailable())) {
                    doConnectAction();
                } else if (!MyProfile.isAutologinAvailable()) {
                    doLoginAction();
                }
                break;
            case none:
                if (hasHost() && hasForce()) {
                    doConnectAction();
                } else {
                    VCEngine.getManagers().getAppLogic().getJniManager().ConnectLast();
                }
                // Only stops when no login, id or action is still pending; otherwise
                // stopServiceIfNeed returns early.
                stopServiceIfNeed();

                break;
        }
    }

    /**
     * Example: "123?h=srv&do=chat" becomes "123&h=srv&do=chat" and is split into ID=123, h=srv,
     * do=chat. Tokens with more than one "=" give three or more parts and are dropped. A repeated
     * key keeps its last value.
     */
    private void parseCommandString(String commandString) {
        commandsStore.clear();

        commandString = convertIdToHex(commandString);

        // replaceAll takes a regex; "\\?" matches a literal question mark.
        commandString = commandString.replaceAll("\\?", "&");

        final String[] commandArray = commandString.split("&");
        log("parseCommandString: CommandArray Length "
                + commandArray.length);

        for (final String command : commandArray) {
            final String[] params = command.split("=");
            log("parseCommandString: Params Length "
                    + params.length);

            if (params.length == 1) {
                //Case when command is id
                if (!TextUtils.isEmpty(params[0])) {
                    log("CommandStore ID :  "
                            + params[0]);

                    // The bare token is URL-decoded once more before it is stored.
                    commandsStore.put(ID,
                            convertIdToHex(params[0]));
                }
            } else if (params.length == 2) {
                commandsStore.put(params[0], params[1]);
            }
        }

        // "d" overwrites any "h", so it takes precedence, and it is then removed.
        if (commandsStore.containsKey(COMMAND_DNS)) {
            commandsStore.put(COMMAND_HOST, commandsStore.get(COMMAND_DNS));
            commandsStore.remove(COMMAND_DNS);
        }

        // With cookie autologin and no force, the link's credentials and host are set aside so the
        // stored session is used. The copies allow one retry after a roaming denial.
        if (!commandsStore.containsKey(COMMAND_FORCE) &&
                VCEngine.getManagers().getAppLogic().getJniManager().GetAutoLoginType() == AutoLoginType.COOKIE) {

            savedHost = commandsStore.get(COMMAND_HOST);
            savedLogin = commandsStore.get(COMMAND_LOGIN);
            savedPass = commandsStore.get(COMMAND_PASSWORD);

            commandsStore.remove(COMMAND_LOGIN);
            commandsStore.remove(COMMAND_PASSWORD);
            commandsStore.remove(COMMAND_HOST);
        }

        // Publishes the pending address-book action for AddressBookActivity to read.
        if (commandsStore.containsKey(COMMAND_DO_ACTION))
            AddressBookActivity.mABAction = commandsStore.get(COMMAND_DO_ACTION);
    }

    /**
     * URL-decodes the string. If the encoding is unsupported, the input is returned unchanged.
     */
    private String convertIdToHex(String id) {
        try {
            id = URLDecoder.decode(id, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {

        }
        return id;
    }

    private void doConnectAction() {
        AppLogger.e(TAG, "doConnectAction(): StoreSize: " + commandsStore.size() + " Store: " + commandsStore);
        // parseCommandString already folds "d" into "h", so this branch only runs if "d" is added
        // later; it consumes the key without connecting.
        if (commandsStore.containsKey(COMMAND_DNS)) {
            commandsStore.remove(COMMAND_DNS);
            return;
        }

        // A host key whose value is null, such as a previousServer that was never stored, is
        // dropped so split isn't called on null.
        if (commandsStore.containsKey(COMMAND_HOST) && commandsStore.get(COMMAND_HOST) == null) {
            commandsStore.remove(COMMAND_HOST);
        }

        if (commandsStore.containsKey(COMMAND_HOST)) {
            // "a,b" gives hosts [a, b]. split always returns at least one element, so get(0)
            // exists, even if it is "" for an empty value.
            final String[] params =
                    commandsStore.get(COMMAND_HOST).split(",");
            hosts.clear();
            for (int i = 0; i < params.length; i++)
                hosts.add(params[i]);

            // Consuming "h" makes hasHost false, so later state events don't reconnect again.
            commandsStore.remove(COMMAND_HOST);

            nowHandlingMsg = COMMAND_HOST;
            // Cleared for a link-requested host; stopServiceIfNeed sets it after its own reconnect
            // to the previous server.
            hasConnectToPreviosServer = false;
            preferencesManager.putServerIp(hosts.get(0));
            commandHandler.obtainAndSend(MSG_CONNECT_TO_SERVER,
                    hosts.get(0));
        }
    }

    /**
     * Hosts from the last "h" value, in link order; only the first one is used.
     */
    private List<String> hosts = new ArrayList<String>();

    private void doLoginAction() {
        Log.e(TAG, "doLoginAction(); Commands : " + commandsStore);
        // Consumed first, so isTempLoginOn already has the new value when the queued
        // MSG_LOGIN_USER runs.
        if (commandsStore.containsKey(COMMAND_TEMPLOGIN)) {
            tempLoginStatus =
                    commandsStore.get(COMMAND_TEMPLOGIN);
            AppLogger.e(TAG, "TempLoginStatus " + tempLoginStatus);
            commandsStore.remove(COMMAND_TEMPLOGIN);
        }

        if (!hasLogin() && !hasHost()) {
            //If we do not have login and host, start Splash
            Intent loginIntent = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.SPLASH));
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VCEngine.appInfo().getAppCtx().startActivity(loginIntent);
        }

        if (commandsStore.containsKey(COMMAND_LOGIN) &&
                commandsStore.containsKey(COMMAND_PASSWORD)) {

            VCEngine.appInfo().setFacebookDeepLink(null);
            final String login = commandsStore.get(COMMAND_LOGIN);
            final String pass = commandsStore.get(COMMAND_PASSWORD);
            // Encryption defaults to on; only "encrypt=1" keeps it on when the key is present, so
            // "encrypt=0" turns it off.
            boolean encrypt = true;

            if (commandsStore.containsKey(COMMAND_ENCRYPT)) {
                encrypt = commandsStore.get(COMMAND_ENCRYPT).equals(TEMPLOGIN_ON);
                commandsStore.remove(COMMAND_ENCRYPT);
            }

            // With an empty login or password nothing is sent and the keys stay, so hasLogin
            // remains true and stopServiceIfNeed keeps the service alive.
            if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(pass)) {
                final Triple<String, String, Boolean> params =
                        new Triple<String, String, Boolean>(login, pass, encrypt);

                // Posted, not called; LoginUser runs on a later turn of the main looper.
                commandHandler.obtainAndSend(MSG_LOGIN_USER, params);
                log("Remove Login and Pass");
                commandsStore.remove(COMMAND_LOGIN);
                commandsStore.remove(COMMAND_PASSWORD);
                nowHandlingMsg = COMMAND_LOGIN;
                log("Remove Login and Pass. Marker is " + nowHandlingMsg);
            }
        }

        log("Login and Pass is empty. Marker is " + nowHandlingMsg);

    }

    /**
     * Address-book actions own the ID when a "do" key is present, so the conference path is
     * skipped.
     */
    private void doConferenceAction() {
        if (commandsStore.containsKey(COMMAND_DO_ACTION))
            return;

        if (commandsStore.containsKey(ID) &&
                !commandsStore.containsKey(COMMAND_CONFERENCE)) {
            int status = LibUtils.getInstance().getStatus(commandsStore.get(ID));
            id = commandsStore.get(ID);
            AppLogger.d(TAG, "PeerID " + id + " Status " + status);
            // Waits only when the peer is not online, the id is not a multi-conference id and a
            // timeout was given. For example, with 30000 ms and an offline peer, the result is
            // NON_COMPLETE after 30 s unless EventPeerStatusUpdated sees the peer online first.
            if (status != PeerStatus.ONLINE.toInt() && !id.startsWith(MULTY_CONFERENCE_PREFIX) && waitUserTimeOut != 0) {
                log("Wait time " + waitUserTimeOut);
                Message msg = commandHandler.obtainMessage(MSG_WAIT_USER_TIMEOUT);
                commandHandler.sendMessageDelayed(msg, waitUserTimeOut);
            } else {
                commandHandler.obtainAndSend(MSG_MAKE_CALL, id);
            }
            // savedId records the handled id; processAppStates checks it before starting another
            // conference attempt.
            savedId = commandsStore.get(ID);
            commandsStore.remove(ID);
            commandsStore.remove(COMMAND_LOGIN);
            commandsStore.remove(COMMAND_PASSWORD);
            return;
        }

        if (commandsStore.containsKey(COMMAND_CONFERENCE)) {
            final String commandParam =
                    commandsStore.get(COMMAND_CONFERENCE);
            if (!TextUtils.isEmpty(commandParam) &&
                    commandParam.equals(COMMAND_CONFERENCE_CALL)) {
                int status = LibUtils.getInstance().getStatus(commandsStore.get(ID));
                id = commandsStore.get(ID);
                AppLogger.d(TAG, "PeerID " + id + " Status " + status);
                // A hotquery waits until the id reports MULTIHOST status, or calls at once when no
                // timeout was given.
                if (status != PeerStatus.MULTIHOST.toInt() && waitUserTimeOut != 0) {
                    log("Wait time " + waitUserTimeOut);
                    Message msg = commandHandler.obtainMessage(MSG_WAIT_USER_TIMEOUT);
                    commandHandler.sendMessageDelayed(msg, waitUserTimeOut);
                } else {
                    commandHandler.obtainAndSend(MSG_MAKE_CALL, id);
                }
            }

            if (!TextUtils.isEmpty(commandParam) &&
                    commandParam.equals(COMMAND_CONFERENCE_MULTI)) {
                // For example, ID "room1" joins "\c\room1".
                commandHandler.obtainAndSend(MSG_JOIN_TO_CONFERENCE,
                        MULTY_CONFERENCE_PREFIX + commandsStore.get(ID));
            }
            commandsStore.remove(COMMAND_CONFERENCE);
            savedId = commandsStore.get(ID);
            commandsStore.remove(ID);
            commandsStore.remove(COMMAND_LOGIN);
            commandsStore.remove(COMMAND_PASSWORD);

            nowHandlingMsg = COMMAND_CONFERENCE;
        }
    }


    /**
     * Runs the requested address-book action for the stored ID, then consumes the action, ID and
     * credentials in every case, including values it does not recognise.
     */
    private void doAbAction() {
        if (commandsStore.containsKey(COMMAND_DO_ACTION)) {
            AddressBookActivity.mABAction = null;
            final String actionParam = commandsStore.get(COMMAND_DO_ACTION);
            if (!TextUtils.isEmpty(actionParam)) {
                if (actionParam.equals(COMMAND_DO_ACTION_CHAT)) {
                    startChat(commandsStore.get(ID));
                    // Set after the message is posted; the handler's 500 ms runnable clears it
                    // again.
                    isFromContacts = true;
                } else if (actionParam.equals(COMMAND_DO_ACTION_PHONE_CALL)) {
                    startPhoneCall(commandsStore.get(ID));
                    isFromContacts = true;
                } else if (actionParam.equals(COMMAND_DO_ACTION_HISTORY)) {
                    openCallHistory();
                } else if (actionParam.equals(COMMAND_DO_ACTION_PROFILE)) {
                    AppLogger.d(TAG, "doAbAction: COMMAND_DO_ACTION_PROFILE; id = " + commandsStore.get(ID));

                    showProfile(commandsStore.get(ID));
                } else if (actionParam.equals(COMMAND_DO_ACTION_ADD_TO_AB)) {
                    // These actions clear the whole store through unexpectedAction and show a
                    // toast.
                    unexpectedAction();
                } else if (actionParam.equals(COMMAND_DO_ACTION_REMOVE_FROM_AB)) {
                    unexpectedAction();
                } else if (actionParam.equals(COMMAND_DO_ACTION_BAN)) {
                    unexpectedAction();
                } else if (actionParam.equals(COMMAND_DO_ACTION_UNBAN)) {
                    unexpectedAction();
                }
            }
            commandsStore.remove(COMMAND_DO_ACTION);
            savedId = commandsStore.get(ID);
            commandsStore.remove(ID);
            commandsStore.remove(COMMAND_LOGIN);
            commandsStore.remove(COMMAND_PASSWORD);
        }
    }

    private boolean hasLogin() {
        return commandsStore.containsKey(COMMAND_LOGIN) &&
                commandsStore.containsKey(COMMAND_PASSWORD);
    }

    private boolean hasHost() {
        return commandsStore.containsKey(COMMAND_HOST);
    }

    private boolean hasForce() {
        return commandsStore.containsKey(COMMAND_FORCE);
    }

    /**
     * Stores force as "1"; hasForce checks only that the key is present, so any value counts as
     * forced.
     */
    private void setForce() {
        commandsStore.remove(COMMAND_FORCE);
        commandsStore.put(COMMAND_FORCE, "1");
    }

    private void setCommandTempLogin(String value) {
        tempLoginStatus = value;
    }

    /**
     * Any stored ID counts as a pending conference or call target.
     */
    private boolean hasConference() {
        return commandsStore.containsKey(ID);
    }

    private boolean hasAbAction() {
        return commandsStore.containsKey(COMMAND_DO_ACTION);
    }

    private void startChat(String peerId) {
        AppLogger.i(TAG, "remote h");
        commandHandler.obtainAndSend(MSG_START_CHAT, peerId);
    }

    private void startPhoneCall(String peerId) {
        AppLogger.i(TAG, "remote h");
        commandHandler.obtainAndSend(MSG_MAKE_CALL_TO_PHONE_FROM_CONTACTS, peerId);
    }

    private void openCallHistory() {
    }

    private void showProfile(String peerId) {

        commandHandler.obtainAndSend(MSG_START_PROFILE, peerId);
    }

    /**
     * Static because CommandHandler and other classes read it without a service instance.
     */
    public static boolean isTempLoginOn() {
        return tempLoginStatus.equals(TEMPLOGIN_ON);
    }

    private void stopServiceIfNeed() {//// Здесь пытается закрыться сервис

        // Pending login, action or id keeps the service running until that step completes.
        if (!commandsStore.isEmpty()) {
            if (hasLogin() || hasAbAction() || hasConference()) {
                return;
            }
        }

        // One stop request is swallowed after a conference password prompt, then the flag is
        // cleared.
        if (isConferencePasswordRequired) {
            isConferencePasswordRequired = false;
            return;
        }

        // A pending wait-for-peer timeout keeps the service alive until it fires or is cancelled.
        if (commandHandler.isNeedWaitUser()) {
            return;
        }

        // After a temporary login, the service logs out and reconnects to the server it found at
        // start. It does not stop on this call; a later call finds temp login off and stops.
        if (isTempLoginOn()) {
            log("Put Previous server " + previousServer);

            VCEngine.getManagers().getAppLogic().getJniManager().Logout(false, false);

            commandsStore.put(COMMAND_HOST, previousServer);

            tempLoginStatus = TEMPLOGIN_OFF;
            doConnectAction();
            hasConnectToPreviosServer = true;
        } else {
            // Network state is refreshed for the SDK build, unless the service just reconnected to
            // the previous server itself.
            if (isSDK && !hasConnectToPreviosServer) {
                log("IS_SDK");
                VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().resetConnectionStates();
                VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().setSdk(isSDK);
                VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
            }
            notifyAndStopService(MSG_SERVICE_SHUT_DOWN);
        }
    }

    /**
     * The client Messenger may be null when no Messenger was passed; that NullPointerException is
     * caught so the stop still happens. Unregistering before stopSelf stops further events from
     * reaching this instance.
     */
    private void notifyAndStopService(int serviceShutDown) {
        log("CommandHandler " + commandHandler);
        Message msg = commandHandler.obtainMessage(serviceShutDown);
        try {
            clientMessenger.send(msg);
        } catch (RemoteException e) {
            AppLogger.e(TAG, "Try ShutDownService", e);
        } catch (NullPointerException e) {
            AppLogger.e(TAG, "NullPointer", e);
        }

        log("ShutDownService");

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        stopSelf();
    }

    private void notifyAndDontStop() {
        // Tells the client that the service keeps running.
        Message msg = commandHandler.obtainMessage(MSG_SERVICE_DOES_NOT_SHUT_DOWN);
        try {
            clientMessenger.send(msg);
        } catch (RemoteException e) {
            AppLogger.e(TAG, "Try ShutDownService", e);
        }

        log("Service is work");
    }

    /**
     * Logs every message at error level through AppLogger.
     */
    private static void log(String msg) {
        AppLogger.e(TAG, msg);
    }

    /**
     * Deferred path for onStartCommand when the engine started after the intent arrived.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(EventJniStart event) {

        parseCommandString(specificPart);

        final FSM.State appState = FSM.GetState();
        log("onStartCommand [ AppState " + appState + " ]");

        processAppCurrentState(appState);
    }

    /**
     * Retries once after a roaming denial. It restores the stripped credentials and host, turns on
     * temporary login so stopServiceIfNeed later returns to the previous server, and logs out.
     * State events then drive connect and login.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(EventConferenceRoamingDenied event) {
        if (!isRoamingAllreadyFiled && !savedHost.equals("") && !savedLogin.equals("")) {
            isRoamingAllreadyFiled = true;
            commandsStore.put(COMMAND_PASSWORD, savedPass);
            commandsStore.put(COMMAND_HOST, savedHost);
            commandsStore.put(COMMAND_LOGIN, savedLogin);
            setCommandTempLogin(TEMPLOGIN_ON);
            VCEngine.getManagers().getAppLogic().getJniManager()
                    .Logout(false, true);
            commandsStore.put(ID, savedId);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(final EventServerConnectionStateChanged event) {
        log("connection event "
                + event.getConnectEvent());
        log("Is commandStore is empty "
                + commandsStore.isEmpty()
                + " "
                + commandsStore);

        log("AppState from ServiceConnection " + FSM.GetState());

        log("Marker " + nowHandlingMsg);

        // Any event other than these two cancels a pending failure shutdown. Each failure queues
        // its own shutdown, 10 s later, that reports MSG_SERVICE_LOGIN_FAILED.
        if (!event.getConnectEvent().equals(ConnectionEvents.SERVER_UNAVAILABLE)
                && !event.getConnectEvent().equals(ConnectionEvents.LOGIN_FAILED)) {
            handler.removeCallbacksAndMessages(null);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Message msg = commandHandler.obtainMessage(MSG_SERVICE_LOGIN_FAILED);
                        if (EventBus.getDefault().isRegistered(ExternalSchemeHelperService.this)) {
                            EventBus.getDefault().unregister(ExternalSchemeHelperService.this);
                        }
                        stopSelf();
                        clientMessenger.send(msg);
                    } catch (RemoteException e) {
                        AppLogger.e(TAG, "Try ShutDownService", e);
                    } catch (NullPointerException e) {
                        AppLogger.e(TAG, "NullPointer", e);
                    }
                }
            }, SERVER_UNAVAILABLE_DELAY);
        }
    }

    /**
     * Clears the whole store so stopServiceIfNeed isn't blocked by leftover keys.
     */
    private void unexpectedAction() {
        commandsStore.clear();
        AlertGenerator.showToast(AppName
                .format(R.string.app_name_this_action_can_not_be_performed));
        stopServiceIfNeed();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventFSMStateChanged ev) {
        log("App state from CALLBACK " + ev.getNewState());
        FSM.State newState = ev.getNewState();
        FSM.State oldState = ev.getOldState();

        // Transitions out of wait are ignored unless an ID is still pending, so leaving a call
        // doesn't restart the flow.
        if (oldState != FSM.State.wait || hasConference()) {
            processAppStates(newState, oldState);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventLogout ev) {
        stopServiceIfNeed();
    }

    /**
     * Reacts to a state transition reported by EventFSMStateChanged. Unlike
     * processAppCurrentState, it gets the previous state, so it can skip steps after close.
     */
    private void processAppStates(final FSM.State state, final FSM.State oldState) {
        log("ProcessAppState state = " + state);

        log("Marker " + nowHandlingMsg);
        switch (state) {
            case close:
                break;

            case normal:
                // Force is consumed once logged in, so later transitions don't switch servers
                // again.
                if (hasForce()) {
                    commandsStore.remove(COMMAND_FORCE);
                }
                // A transition from close to normal is ignored.
                if (oldState == FSM.State.close) {
                    break;
                }
                if (hasAbAction()) {
                    doAbAction();
                } else if (hasConference()) {
                    // When savedId is set, this transition only clears it; a later normal
                    // transition that still finds ID runs the conference action.
                    if (savedId.equals(""))
                        doConferenceAction();
                    else
                        savedId = "";
                } else {
                    stopServiceIfNeed();
                }
                break;

            case connect:
                log("Start connect to server");

                // Only a forced link connects to its host during connect.
                if (hasForce()) {
                    doConnectAction();
                }

                break;
            case wait:
                break;
            case conference:
                break;
            case login:
                log("Is autologin " + MyProfile.isAutologinAvailable());
                if (hasHost() && (hasForce() || !MyProfile.isAutologinAvailable())) {
                    doConnectAction();
                } else if (!MyProfile.isAutologinAvailable()) {
                    AppLogger.i(TAG, "processAppStates isFromContacts = " + isFromContacts);
                    // Contact-started flows skip login while isFromContacts is set. Without
                    // credentials, the MSG_START_CHAT code goes to the client Messenger, not to
                    // commandHandler.
                    if (!isFromContacts && hasLogin()) {
                        doLoginAction();
                    } else if (!hasLogin())
                        try {
                            clientMessenger.send(commandHandler.obtainMessage(MSG_START_CHAT));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                }

                stopServiceIfNeed();
        }

    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventConferencePasswordRequired event) {
        // Makes the next stopServiceIfNeed call return without stopping.
        isConferencePasswordRequired = true;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventHangUp event) {
        stopServiceIfNeed();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventPeerStatusUpdated ev) {
        log("EventPeerStatusUpdated: peerID " + ev.getPeerId() + " Status " +
                LibUtils.getInstance().getStatus(ev.getPeerId()));
        // Only the awaited peer coming online during a wait cancels the timeout and places the
        // call.
        if (commandHandler.isNeedWaitUser() && id.equals(ev.getPeerId()) &&
                LibUtils.getInstance().getStatus(id) == PeerStatus.ONLINE.toInt()) {
            commandHandler.removeMessages(MSG_WAIT_USER_TIMEOUT);
            commandHandler.obtainAndSend(MSG_MAKE_CALL, id);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventConferenceFinish ev) {
        log("EventConferenceFinish");
        // Reports a completed result, tries to stop, and clears the marker.
        notifyAboutConferenceResult(STATUS_COMPLETE);
        stopServiceIfNeed();
        nowHandlingMsg = "";
        if (isSDK) {
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventCallRejected e) {
        stopServiceIfNeed();
    }


    @SuppressWarnings("unused")
    public void onEventMainThread(EventCancelVisicall e) {
        // Drops the pending keys that block stopServiceIfNeed; host and force stay.
        commandsStore.remove(COMMAND_TOPIC);
        commandsStore.remove(COMMAND_LOGIN);
        commandsStore.remove(ID);
        commandsStore.remove(COMMAND_DO_ACTION);
        commandsStore.remove(COMMAND_PASSWORD);

        stopServiceIfNeed();
    }


    @SuppressWarnings("unused")
    public void onEventMainThread(EventDisplayNameEntered e) {
        // Appends the entered name to the pending login, for example "abc" plus "def" gives
        // "abcdef", then retries the login.
        String newLogin = commandsStore.get(COMMAND_LOGIN) + e.getDisplayName();
        commandsStore.put(COMMAND_LOGIN, newLogin);

        doLoginAction();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventServerNotChanged ev) {
        log("EventServerNotChanged");

        // Priority: credentials first, then a pending id (connect), then an address-book action,
        // otherwise stop.
        if (hasLogin()) {
            doLoginAction();
        } else if (hasConference()) {
            doConnectAction();
        } else if (hasAbAction()) {
            doAbAction();
        } else {
            stopServiceIfNeed();
        }
    }

    /**
     * Posts the result for any subscriber on the EventBus.
     */
    private void notifyAboutConferenceResult(int result) {

        EventBus.getDefault().post(new EventConferenceResult(result));
    }

}
