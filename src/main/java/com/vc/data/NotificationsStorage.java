/*
 * Builds, posts, updates and cancels the app's status-bar notifications: missed calls, incoming
 * chat messages, conference requests, the overlay-permission prompt, call-came-back notices and
 * new-contact notices. Missed chats and missed calls are tracked in two maps taken from the
 * ChatCallsNotificationsHolder singleton and keyed by peer, chat or conference id. A repeat event
 * for a known key updates the stored notification, while a new key posts a fresh one under a
 * shared group with a single summary notification. The removal paths drop map entries and cancel
 * that summary once both maps are empty. Action buttons come from getActions, which takes base
 * intents from intentInitializer and wraps them in PendingIntents. The ongoing app-state indicator
 * is handed to NotificationsService or NotificationsWorker through updateService, and
 * startManager/stopManager attach or detach the EventBus listener that silences chat alerts during
 * an audio session.
 */
package com.vc.data;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.graphics.drawable.IconCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.vc.data.chat.ChatPage;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerStatusHelper;
import com.vc.data.contacts.PeerStatusInfo;
import com.vc.data.enums.AppLoginState;
import com.vc.data.enums.ContactTab;
import com.vc.data.enums.PeerStatus;
import com.vc.data.enums.ServerType;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.Call;
import com.vc.gui.logic.AvatarHelper;
import com.vc.gui.notification.util.NotificationType;
import com.vc.gui.views.AvatarView;
import com.vc.hwlib.audio.TrueconfAudioManager;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventAudioSessionStarted;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.IConnectionChangesHandler;
import com.vc.interfaces.INotificationsStorage;
import com.vc.interfaces.StatusBarResources;
import com.vc.jnilib.FSM;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatTypes;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.ActivitySwitcher;
import com.vc.model.NotifyHelper;
import com.vc.model.Participant;
import com.vc.model.VCEngine;
import com.vc.receivers.RunTimeReceiver;
import com.vc.service.NotificationActionService;
import com.vc.utils.ChatUtils;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.LibUtils;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.convertvalues.Numbers;
import com.vc.utils.log.AppLogger;
import com.vc.utils.txt.AppName;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps the application context from VCEngine, so getString, getResources and getPackageName work
 * without a passed Context. Holds the posted notification holders so each can later be cancelled
 * by its stored id.
 */
public class NotificationsStorage extends ContextWrapper implements INotificationsStorage {

	private static final String TAG =  NotificationsStorage.class.getSimpleName ();
	/**
	 * Process-wide helper that every method here uses to create, post and cancel notifications.
	 */
	private final NotifyHelper notifHelper = NotifyHelper.getInstance();

	/**
	 * Keyed by peer id for P2P chats and by chat id for group chats. The MessagingStyle is kept so
	 * later messages can be appended to the same conversation. The reference comes from the shared
	 * holder in the constructor, so its contents outlive this instance.
	 */
	private Map<String, Pair<NotifyHelper.NotifyEventHolder, NotificationCompat.MessagingStyle>> mMissedChats;
	/**
	 * Keyed by peer id or by a conference id with the "\c\" prefix. The Integer is the missed-call
	 * count shown in the text. It starts at 1 and grows by one for each repeat from the same key.
	 */
	private Map<String, Pair<NotifyHelper.NotifyEventHolder, Integer>> mMissedCallsNotifications;

	/**
	 * In-memory mirror of the blocked chat ids stored in preferences. It is filled once in the
	 * constructor, and blockChatNotify/unBlockChatNotify keep both copies in step.
	 */
	private Set<String> mBlockedChatNotifyIds = new HashSet<>();
// Notification objects

	private NotifyHelper.NotifyEventHolder receiveCallCameBackNotify; // проп-ый вызов входящий
	/**
	 * Each call-came-back holder is set by createNotify and reset to null by clearNotify, so that
	 * kind of notice is shown only once at a time.
	 */
	private NotifyHelper.NotifyEventHolder placeCallCameBackNotify; // проп-ый встречный вызов

	private NotifyHelper.NotifyEventHolder logoutNotify;// Система '::выйти из приложения'

	/**
	 * Its tag holds the HashSet of peer ids already announced, which updatePeerAddedNotify merges
	 * with newly arrived peers.
	 */
	private NotifyHelper.NotifyEventHolder addedContactsNotify; // added contacts
	private NotifyHelper.NotifyEventHolder sentMessagesNotify; // sent messages

	/**
	 * Action-type keys for getActions. NOTIFICATION_ACTION_TYPE_CALL_BACK is also the extra key
	 * that carries the peer or conference id to call back.
	 */
	public static final String NOTIFICATION_ACTION_TYPE_CALL_BACK = "action_call_back";
	public static final String NOTIFICATION_ACTION_TYPE_CALL_BACK_CONFERENCE = "action_call_back_conference";

	/**
	 * Group key set on the summary and on every missed-call and missed-chat notification, so the
	 * system collapses them under one summary.
	 */
	public static final String NOTIFICATION_GROUP_CHATS_AND_CALLS = "NOTIFICATION_GROUP_CHATS_AND_CALLS";

	public static final String NOTIFICATION_ACTION_TYPE_OVERLAY_PERMISSION = "action_overlay_permission";
	public static final String NOTIFICATION_ACTION_TYPE_CONFERENCE_REQUEST = "NOTIFICATION_ACTION_TYPE_CONFERENCE_REQUEST";


	/**
	 * Has the same string value as NOTIFICATION_TYPE_INCOMING_CALL, so passing either one to
	 * getActions reaches the same switch case.
	 */
	public static final String NOTIFICATION_ACTION_TYPE_INCOMING_CALL = "notification_type_incoming_call";
	public static final String NOTIFICATION_ACTION_TYPE_CONFERENCE = "NOTIFICATION_ACTION_TYPE_CONFERENCE"; //action notification in case of started conference session
	public static final String NOTIFICATION_ACTION_TYPE_P2P_CONFERENCE = "NOTIFICATION_ACTION_TYPE_CALL"; //action notification in case of started p2p call session

	public static final String NOTIFICATION_ACTION_TYPE_INCOMING_CALL_FAKE = "notification_type_incoming_call_fake";
	public static final String NOTIFICAITON_ACTION_APP_STATUS = "notification_action_app_status";
	public static final String NOTIFICATION_ACTION_TYPE_MESSAGE = "action_mesage";
	public static final String EXTRA_NOTIFICATION_ID="notificationId";
	public static final String NOTIFICATION_TYPE_PUSH = "notification_type_push";
	public static final String NOTIFICATION_TYPE_NORMAL = "notification_type_normal";
	public static final String NOTIFICATION_TYPE_MISSED_CALL = "NOTIFICATION_TYPE_MISSED_CALL";

	public static final String NOTIFICATION_TYPE_CHAT = "notification_type_chat";
	public static final String NOTIFICATION_TYPE_INCOMING_CALL = "notification_type_incoming_call";
	public static final String NOTIFICATION_TYPE_CONFERENCE = "notification_type_conference";
	public static final String NOTIFICATION_TYPE_REQUEST = "NOTIFICATION_TYPE_REQUEST";
	public static final String NOTIFICATION_TYPE_APP_STATUS = "notification_tpe_app_status";
	public static final String CONFERENCE_ACTION_KEY ="CONFERENCE_ACTION_KEY";
	public static final String ACTION_ANSWER = "action_answer";
	public static final String ACTION_REJECT = "action_reject";

	public static final String ACTION_END_CONFERENCE ="ACTION_END_CONFERENCE";

	/**
	 * Priorities passed to createNotification: MAX for heads-up display, DEFAULT for ordinary
	 * notices.
	 */
	public static final int HEADS_UP_NOTIFICATION_PRIORITY = NotificationCompat.PRIORITY_MAX;
	public static final int NORMAL_NOTIFICATION_PRIORITY = NotificationCompat.PRIORITY_DEFAULT;


	/**
	 * Log tag and message written by getActions each time local actions are built.
	 */
	public static final String TAG_NOTIFICATION_TYPE = "NotificationType";
	public static final String NOTIFICATION_IS_LOCAL = "Notification is local";
	public static final String NOTIFICATION_IS_PUSH = "Notification is push";

	// if true, the notification will be heads-up mode
	public static boolean isHeadsUp = true;
	public static boolean onNotificationBackStackBehavior = false;
	/**
	 * A fixed id lets hideOverlayViewPermissionNotification cancel the prompt without keeping its
	 * holder.
	 */
	public static final int OVERLAY_NOTIFICATION_ID=20001;
	public final Object lock = new Object();

	/**
	 * Set by the EventBus audio-session handler and read when a chat notification is built. It
	 * picks the silent chat type while a call's audio is running.
	 */
	private AtomicBoolean mAudioSessionStarted = new AtomicBoolean(false);
	public static final int appStateNotificationId = 100000;
	
	/**
	 * Needs VCEngine's app info to be ready, because the context and the shared maps are fetched
	 * here. The blocked chat ids are loaded from preferences only at construction.
	 */
	public NotificationsStorage() {
		super(VCEngine.appInfo().getAppCtx());
		mBlockedChatNotifyIds.addAll(new PreferencesManager(this).getNotifyBlockedChatIds());
		mMissedChats = ChatCallsNotificationsHolder.getInstance().getMissedChats();
		mMissedCallsNotifications = ChatCallsNotificationsHolder.getInstance().getMissedCallsNotifications();
	}
	
	@Override
	public void configureManager() {

	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void startManager() {
		// Registration makes EventBus deliver EventAudioSessionStarted to onEventMainThread.
		// isRunning reports true exactly while this object is registered.
		EventBus.getDefault().register(this);
	}


	@Override
	public void stopManager() {
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean isRunning() {
		return EventBus.getDefault().isRegistered(this);
	}

	/**
	 * Returns null before Honeycomb or for a null or empty id. Otherwise it returns the peer's
	 * avatar sized to the system large-icon width, so it fits the notification without further
	 * scaling.
	 */
	public static Bitmap getPeerNotifyBigIcon(String peerId) {
		if (!OsVersionInfo.hasHoneycomb() || peerId == null || peerId.isEmpty())
			return null;
		else {

			Context applicationContext = VCEngine.appInfo().getAppCtx();
			final int resolution = applicationContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
			return AvatarHelper.getUserAvatar(peerId, resolution);
		}
	}

	/**
	 * Same guards and size as getPeerNotifyBigIcon, but it builds a conference-style multi-avatar,
	 * passing the chat title to AvatarHelper.
	 */
	public static Bitmap getGroupChatNotifyIcon(String id, String chatTitle) {
		if (!OsVersionInfo.hasHoneycomb() || id == null || id.isEmpty())
			return null;
		else {

			Context applicationContext = VCEngine.appInfo().getAppCtx();
			final int resolution = applicationContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
			return AvatarHelper.getMultiAvatar(id, resolution, AvatarView.AvatarType.CONFERENCE, chatTitle);
		}
	}

	/**
	 * Delete intents reach NotificationActionService when the user dismisses a notification. The
	 * action tells the service which row was cleared.
	 */
	public Intent getCallNotifyDeleteIntent() {
		Intent intent = new Intent(VCEngine.appInfo().getAppCtx(), NotificationActionService.class);
		intent.setAction(CustomIntent.ACTION_CLEAR_CALL_NOTIFICATION_ROW);
		return intent;
	}



	public Intent getOverlayPermissionNotifyDeleteIntent() {
		Intent intent = new Intent(VCEngine.appInfo().getAppCtx(), NotificationActionService.class);
		intent.setAction(CustomIntent.ACTION_CLEAR_OVERLAY_PERMISSION_NOTIFICATION_ROW);
		return intent;
	}

	private Intent getNewContactNotifyDeleteIntent() {
		Intent intent = new Intent(VCEngine.appInfo().getAppCtx(), NotificationActionService.class);
		intent.setAction(CustomIntent.ACTION_CLEAR_NEW_CONTACT_NOTIFICATION_ROW);
		return intent;
	}

	private IConferenceManager getConferenceManager() {
		return VCEngine.getManagers().getAppLogic().getConferenceManager();
	}

	private int getIconId(StatusBarResources.StatusBarResource resType) {
		return VCEngine.appInfo().getGuiHelper().getStatusBarResources().getIconId(resType);
	}

	private int getBigIconId(StatusBarResources.StatusBarResource resType) {
		return VCEngine.appInfo().getGuiHelper().getStatusBarResources().getBigIconId(resType);
	}

	/**
	 * Cancels by the holder's stored id and ignores null. Callers clear their field afterwards, so
	 * repeated clears are harmless.
	 */
	private void clear(NotifyHelper.NotifyEventHolder notify) {
		if(notify!=null)
			notifHelper.cancelNotification(notify.id);
	}

	@Override
	public void showOverlayViewPermissionNotification() {
		int id = OVERLAY_NOTIFICATION_ID;
		// The content intent opens the system overlay-permission screen for this package. The "Set
		// up" action built by getActions opens the same screen.
		Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + getPackageName()));
		// The same formatted text is used as both ticker and content. The priority argument
		// depends on the API level: 3 from Android N on, otherwise NORMAL_NOTIFICATION_PRIORITY.
		NotifyHelper.NotifyEventHolder overlayNotification = notifHelper.createNotification(id, intent
				, getOverlayPermissionNotifyDeleteIntent(),
				getIconId(StatusBarResources.StatusBarResource.IN_CONFERENCE),
				getBigIconId(StatusBarResources.StatusBarResource.IN_CONFERENCE),
				null,
				AppName.format(R.string.overlay_permission_notification_text),
				getString(R.string.overlay_permission_notification_title),
				AppName.format(R.string.overlay_permission_notification_text),
                false, false, false, null, 0, 0, null, null,
				getActions(NOTIFICATION_ACTION_TYPE_OVERLAY_PERMISSION,
						null, id, NOTIFICATION_TYPE_NORMAL),
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ? 3 : NORMAL_NOTIFICATION_PRIORITY,
				NotificationType.STATUS_TRUECONF);

		notifHelper.notify(overlayNotification);
	}

	@Override
	public void hideOverlayViewPermissionNotification() {
		notifHelper.cancelNotification(OVERLAY_NOTIFICATION_ID);
	}

	@Override
	public void showConferenceRequest(int requestType, String callerId, int role) {

		// Does nothing in Android TV mode or in SDK builds, the same guard used by the other show
		// methods.
		if ((ConfigurationHelper.isAndroidTvMode() == false && VCEngine.getConfig().isSDK == false)) {

			int IntentFlag;
			// API 31+ requires every PendingIntent to declare mutability, so FLAG_IMMUTABLE is
			// used there. Older levels use FLAG_UPDATE_CURRENT so that the extras of a reused
			// PendingIntent are refreshed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				IntentFlag = PendingIntent.FLAG_IMMUTABLE;
			} else {
				IntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
			}
			String title = "";
			String contentText = "";
			// A fresh id per request lets several requests stay visible at once. The id also
			// travels as EXTRA_ID in both action intents, so the service can cancel this exact
			// notification.
			int id = notifHelper.generateNotificationId();

			Intent intent = new Intent(getApplicationContext(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CALL));
			// Dismissing the notification sends the same reject action, with request type and
			// caller, as pressing Reject.
			Intent deleteIntent = new Intent(getApplicationContext(), NotificationActionService.class);
			deleteIntent.setAction(CustomIntent.ACTION_REJECT_REQUEST);
			deleteIntent.putExtra(CustomIntent.REQUEST_TYPE, requestType);
			deleteIntent.putExtra(CustomIntent.EXTRA_PEER_ID, callerId);

			Intent actionIntentReject = new Intent(getApplicationContext(), NotificationActionService.class);

			Intent actionIntentAccept = new Intent(getApplicationContext(), NotificationActionService.class);
			// The role extra is added only for role invitations and role requests, and it goes on
			// the accept, reject and delete intents alike.
			if(requestType == Call.NotificationType.ROLE_INVITATION.ordinal() || requestType == Call.NotificationType.ROLE_REQUEST.ordinal()) {
				actionIntentAccept.putExtra(CustomIntent.REQUEST_ROLE, role);
				actionIntentReject.putExtra(CustomIntent.REQUEST_ROLE, role);
				deleteIntent.putExtra(CustomIntent.REQUEST_ROLE, role);
			}
			List<NotificationCompat.Action> actions = new ArrayList<>();
			// The Reject and Accept PendingIntents use request codes currentTimeMillis and
			// currentTimeMillis+1. Different request codes keep the system from treating the two
			// as one PendingIntent and overwriting its extras.
			actions.add(new NotificationCompat.Action(0, getResources().getString(R.string.btn_reject),
					PendingIntent.getService(VCEngine.appInfo().getAppCtx(),
							(int) System.currentTimeMillis(), actionIntentReject.putExtra(CustomIntent.EXTRA_ID, id)
							.putExtra(CustomIntent.EXTRA_PEER_ID, callerId)
							.putExtra(CustomIntent.REQUEST_TYPE, requestType)
							.setAction(CustomIntent.ACTION_REJECT_REQUEST), IntentFlag)));
			actions.add(new NotificationCompat.Action(0, getResources().getString(R.string.btn_accept),
					PendingIntent.getService(VCEngine.appInfo().getAppCtx(),
							(int) System.currentTimeMillis()+1, actionIntentAccept.putExtra(CustomIntent.EXTRA_ID, id)
							.putExtra(CustomIntent.EXTRA_PEER_ID, callerId)
							.putExtra(CustomIntent.REQUEST_TYPE, requestType)
							.setAction(CustomIntent.ACTION_ACCEPT_REQUEST), IntentFlag)));

			// Any other request type keeps the empty contentText, so the notification shows only
			// the caller's name as title.
			if (requestType == Call.NotificationType.ENTRY_REQUEST.ordinal()) {
				contentText = getString(R.string.conference_entrance_request);
			} else if (requestType == Call.NotificationType.ROLE_REQUEST.ordinal()) {
				contentText = getString(R.string.request_to_take_podium);
			} else if (requestType == Call.NotificationType.ROLE_INVITATION.ordinal()) {
				contentText = getString(R.string.invitation_to_take_podium);

			} else if (requestType == Call.NotificationType.RECORD_REQUEST.ordinal()) {
				contentText = getString(R.string.record_request);
			}

			title = LibUtils.getInstance().getDisplayName(callerId);
			NotifyHelper.NotifyEventHolder requestNotification = notifHelper.createNotification(id, intent,
					deleteIntent,
					getIconId(StatusBarResources.StatusBarResource.IN_CONFERENCE),
					getBigIconId(StatusBarResources.StatusBarResource.IN_CONFERENCE),
					getPeerNotifyBigIcon(callerId),
					contentText,
					title,
					contentText,
                    true, false, false, null, 0, 0, null, null,
					actions,
                    android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ? 4 : 1,
					NotificationType.MISSED_CALL);

			notifHelper.notify(requestNotification);

		}
	}

	/**
	 * Clears every single-instance notice and stops the app-state service. Missed-call and
	 * missed-chat entries are left alone.
	 */
	@Override
	public void clearAll() {
		clearNotify(NotifyType.RECEIVE_CALL_CAME_BACK);
		clearNotify(NotifyType.PLACE_CALL_CAME_BACK);
		clearNotify(NotifyType.APP_STATE);
		stopAppStateNotify();
		clearNotify(NotifyType.LOGOUT);
		clearPeerAddedNotify();
		clearSentMessagesNotify();
	}

	/**
	 * Does nothing in SDK builds. API 31+ enqueues a one-time WorkManager job for
	 * NotificationsWorker. API 26–30 always goes through startForegroundService, passing a "stop"
	 * extra instead of calling stopService. Older versions start or stop the service directly.
	 */
	private void updateService(boolean running) {
		if (VCEngine.getConfig().isSDK) {
			return;
		}
		Context context = getApplicationContext();

		Intent intent = new Intent(getApplicationContext(), NotificationsService.class);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			String TAG_NOTIFICATION = "notificationWork";

			// NotificationsWorker reads this input under the "stop" key.
			Data.Builder builder = new Data.Builder().putBoolean("stop", running);

			// Asked to run expedited. RUN_AS_NON_EXPEDITED_WORK_REQUEST makes it run as ordinary
			// work, rather than fail, when the app's expedited quota is used up.
			OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NotificationsWorker.class)
					.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
					.addTag(TAG_NOTIFICATION)
					.setInputData(builder.build())
					.build();

			WorkManager.getInstance(context).enqueue(workRequest);
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent.putExtra("stop", !running);
			context.startForegroundService(intent);
		} else if (running)
			context.startService(intent);
		else context.stopService(intent);

	}


	/**
	 * Starts the app-state service while any conference, outgoing or incoming call (fake calls
	 * included) is active. With no call, it starts the service only if the status preference is on
	 * and the user is logged in online. Otherwise it does nothing: stopping is left to
	 * stopAppStateNotify.
	 */
	@Override
	public void updateAppStateNotify() {
		PreferencesManager pm = new PreferencesManager(this);
		IConferenceManager cm = VCEngine.getManagers().getAppLogic().getConferenceManager();
		boolean showAppStatus = pm.isShowAppStatus();
		boolean inConference = cm.isConference();
		boolean isPlaceCall = cm.isPlaceCall() || cm.isPlaceFakeCall();
		boolean isReceiveCall = cm.isReceiveCall() || cm.isReceiveFakeCall();

		if (inConference || isPlaceCall || isReceiveCall) {
			updateService(true);
		} else if (showAppStatus && VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().isLoggedInOnlineMode()) {
			updateService(true);
		}
	}

	@Override
	public void stopAppStateNotify() {
		updateService(false);
	}

	@Override
	public void updateAutologinFailedNotify() {

	}

	/**
	 * Returns an empty list for an unknown action type. chatId is read only for the message
	 * action, where its first element, or "" if absent, becomes the reply target.
	 */
	@Override
	public List<NotificationCompat.Action> getActions(String actionType, String interlocutorId,
													  int notificationId, String notificationType, String... chatId) {
		List<NotificationCompat.Action> mActions = new ArrayList<>();
		// The list's size depends on notificationType: two intents for NORMAL, CONFERENCE,
		// INCOMING_CALL and PUSH, one for APP_STATUS, none otherwise. Callers must pair each
		// action type with a notification type that has every index the case reads, or get()
		// throws IndexOutOfBoundsException. For example, CALL_BACK with NOTIFICATION_TYPE_NORMAL
		// uses address-book intents 0 and 1.
		List<Intent> mIntentList = intentInitializer(notificationType);
		AppLogger.i(TAG_NOTIFICATION_TYPE, NOTIFICATION_IS_LOCAL);
		int IntentFlag;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			IntentFlag = PendingIntent.FLAG_IMMUTABLE;
		} else {
			IntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
		}
		int chatMessageIntentFlag;
		// The reply action carries a RemoteInput, so its PendingIntent has to be mutable on API 31+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			chatMessageIntentFlag = PendingIntent.FLAG_MUTABLE;
		} else {
			chatMessageIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
		}
		// A switch on a String throws NullPointerException when actionType is null.
		switch (actionType) {
			case NOTIFICATION_ACTION_TYPE_CALL_BACK:
				String titleCall = getResources().getString(R.string.btn_call);
				// Adds Chat first and Call back second. Their request codes differ by one, so the
				// two PendingIntents stay distinct. The extras go onto intents that are freshly
				// built for this call, so nothing leaks between notifications.
				mActions.add(new NotificationCompat.Action(R.drawable.ic_action_btn_chat,
						getResources().getString(R.string.btn_chat), //Add the chat action button
						PendingIntent.getActivity(VCEngine.appInfo().getAppCtx(),
								(int) System.currentTimeMillis(),
								mIntentList.get(1).
										putExtra(NOTIFICATION_ACTION_TYPE_MESSAGE, interlocutorId)
										.putExtra(EXTRA_NOTIFICATION_ID, notificationId), IntentFlag)));
				mActions.add(new NotificationCompat.Action(R.drawable.ic_action_btn_call_back,//Add the call back action button
						titleCall,
						PendingIntent.getActivity(VCEngine.appInfo().getAppCtx(),
								(int) System.currentTimeMillis() + 1,
								mIntentList.get(0).
										putExtra(NOTIFICATION_ACTION_TYPE_CALL_BACK, interlocutorId)
										.putExtra(EXTRA_NOTIFICATION_ID, notificationId), IntentFlag)));
				break;
			// Conference call-back gets only the call button, because there is no single peer to
			// open a chat with.
			case NOTIFICATION_ACTION_TYPE_CALL_BACK_CONFERENCE:
				String title = getResources().getString(R.string.btn_call);
				mActions.add(new NotificationCompat.Action(R.drawable.ic_action_btn_call_back,//Add the call back action button
						title,
						PendingIntent.getActivity(VCEngine.appInfo().getAppCtx(),
								(int) System.currentTimeMillis(),
								mIntentList.get(0).
										putExtra(NOTIFICATION_ACTION_TYPE_CALL_BACK, interlocutorId)
										.putExtra(EXTRA_NOTIFICATION_ID, notificationId), IntentFlag)));
				break;
			case NOTIFICATION_ACTION_TYPE_MESSAGE:
				// The reply intent carries the chat key as EXTRA_ID, so the service knows which
				// conversation the typed text belongs to.
				String id = chatId.length > 0 ? chatId[0] : "";
				Intent replyIntent = new Intent(VCEngine.appInfo().getAppCtx(), NotificationActionService.class);
				replyIntent.setAction(CustomIntent.ACTION_CHAT_REPLY);
				replyIntent.putExtra(CustomIntent.EXTRA_ID, id);

				String replyLabel = getResources().getString(R.string.btn_reply);
				// The service must read the reply text under KEY_TEXT_REPLY, the key registered
				// here.
				RemoteInput remoteInput = new RemoteInput.Builder(CustomIntent.KEY_TEXT_REPLY)
						.setLabel(replyLabel)
						.build();


				// Build a PendingIntent for the reply action to trigger.
				NotificationCompat.Action replyAction =
						new NotificationCompat.Action.Builder(R.drawable.ic_action_btn_chat,
								getResources().getString(R.string.btn_reply), PendingIntent.getService(VCEngine.appInfo().getAppCtx(),
								(int) System.currentTimeMillis(), replyIntent, chatMessageIntentFlag))
								.addRemoteInput(remoteInput)
								.build();
				mActions.add(replyAction);

				break;
			case NOTIFICATION_TYPE_INCOMING_CALL:
				// Once the conference room exists, no buttons are added and the empty list is
				// returned early.
				if (!Call.STATE_CONFERENCE_ROOM_CREATED) {
					// Reject is a broadcast to RunTimeReceiver (index 1, incoming-call clear
					// action), while Answer opens the call activity (index 0). Both intents carry
					// NOTIFICATION_TYPE_INCOMING_CALL as the extra key, with ACTION_REJECT or
					// ACTION_ANSWER as its value.
					mActions.add(new NotificationCompat.Action(R.drawable.ic_action_btn_reject, //Add the reject action button
							getResources().getString(R.string.btn_reject),
							PendingIntent.getBroadcast(VCEngine.appInfo().getAppCtx(),
									Numbers.generateRandom(1000, 1200),//Generate random number as a request code
									mIntentList.get(1).
											putExtra(NOTIFICATION_TYPE_INCOMING_CALL, ACTION_REJECT), IntentFlag)));
					mActions.add(new NotificationCompat.Action(R.drawable.ic_action_btn_call_back, //Add the answer action button
							getResources().getString(R.string.btn_answer),
							PendingIntent.getActivity(VCEngine.appInfo().getAppCtx(),
									Numbers.generateRandom(1000, 1200),//Generate random number as a request code
									mIntentList.get(0).
											putExtra(NOTIFICATION_TYPE_INCOMING_CALL, ACTION_ANSWER), IntentFlag)));
				} else return mActions;
				break;
			case NOTIFICATION_ACTION_TYPE_CONFERENCE:
				// Leave goes out as a broadcast to RunTimeReceiver with CONFERENCE_ACTION_KEY set
				// to ACTION_REJECT.
				mActions.add(new NotificationCompat.Action(R.drawable.ic_action_btn_reject, //Add the reject action button
						getString(R.string.leave),
						PendingIntent.getBroadcast(VCEngine.appInfo().getAppCtx(),
								Numbers.generateRandom(1000, 1200),//Generate random number as a request code
								mIntentList.get(0).
										putExtra(CONFERENCE_ACTION_KEY, ACTION_REJECT), IntentFlag)));
				Participant currentUser = LibUtils.getInstance().getParticipantInfo(MyProfile.getMyId());
				// Only the conference leader, judged by the local user's participant info, also
				// gets the End conference button, which sends ACTION_END_CONFERENCE.
				if (currentUser.isLeader()) {
					mActions.add(new NotificationCompat.Action(R.drawable.ic_action_btn_reject, //Add the end action button
							getString(R.string.end_conference),
							PendingIntent.getBroadcast(VCEngine.appInfo().getAppCtx(),
									Numbers.generateRandom(1000, 1200),//Generate random number as a request code
									mIntentList.get(1).
											putExtra(CONFERENCE_ACTION_KEY, ACTION_END_CONFERENCE), IntentFlag)));
				}
				break;
			case NOTIFICATION_ACTION_TYPE_P2P_CONFERENCE:
				// A P2P call offers only a hang-up button, sent as the same reject broadcast the
				// conference Leave button uses.
				mActions.add(new NotificationCompat.Action(R.drawable.ic_action_btn_reject, //Add the reject action button
						getString(R.string.hangup_call_dialog_title),
						PendingIntent.getBroadcast(VCEngine.appInfo().getAppCtx(),
								Numbers.generateRandom(1000, 1200),//Generate random number as a request code
								mIntentList.get(0).
										putExtra(CONFERENCE_ACTION_KEY, ACTION_REJECT), IntentFlag)));
				break;
			case NOTIFICATION_ACTION_TYPE_OVERLAY_PERMISSION:
				String txt = getString(R.string.set_up_string);
				Intent intentSettings = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				mActions.add(new NotificationCompat.Action(R.drawable.ic_setting_menu, txt, //Add the setup action button
						PendingIntent.getActivity(VCEngine.appInfo().getAppCtx(),
								Numbers.generateRandom(1000, 1200),//Generate random number as a request code
								intentSettings, IntentFlag)));

				break;
		}
		return mActions;
	}


	/**
	 * Builds a fresh list each time, so extras added by getActions never carry over to another
	 * notification.
	 */
	private List<Intent> intentInitializer(String notificationType) {
		List<Intent> intentList = new ArrayList<>();
		// An explicit component makes the conference and incoming-call broadcasts reach only
		// RunTimeReceiver inside this package.
		ComponentName cn = new ComponentName(getApplicationContext(), RunTimeReceiver.class);
		switch (notificationType) {
			case NOTIFICATION_TYPE_NORMAL:
				for (int i = 0; i < 2; i++) {
					intentList.add(new Intent(this, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.ADDRESS_BOOK)));
				}
				break;
			case NOTIFICATION_TYPE_CONFERENCE:
				// Two separate Intent objects, so Leave and End conference can carry different
				// CONFERENCE_ACTION_KEY values.
				intentList.add(new Intent(NOTIFICATION_TYPE_CONFERENCE).setPackage(getPackageName())
						.setComponent(cn));
				intentList.add(new Intent(NOTIFICATION_TYPE_CONFERENCE).setPackage(getPackageName())
						.setComponent(cn));
				break;
			case NOTIFICATION_TYPE_INCOMING_CALL:
				intentList.add(new Intent(this, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CALL)));
				intentList.add(new Intent(CustomIntent.ACTION_INCOMING_CALL_NOTIFICATION_CLEAR)
						.setPackage(getPackageName())
						.setComponent(cn));
				break;
			case NOTIFICATION_TYPE_PUSH:
				// Push notifications open the address book with the missed-calls button action on
				// both entries.
				for (int i = 0; i < 2; i++) {
					intentList.add(new Intent(this, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.ADDRESS_BOOK))
							.setAction(CustomIntent.GCM_NOTIFICATION_MISSED_CALLS_ON_BUTTON_CLICK));
				}
				break;
			case NOTIFICATION_TYPE_APP_STATUS:
				intentList.add(new Intent(this, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.ADDRESS_BOOK))
						.setAction(CustomIntent.ACTION_CLEAR_APP_STATUS));
				break;
		}
		return intentList;
	}

	@Override
	public void clearSentMessagesNotify(){
		// Cancels the stored sent-messages notice, if any, and drops the holder.
		NotifyHelper.NotifyEventHolder curNotify = sentMessagesNotify;
		clear(curNotify);
		sentMessagesNotify = null;
	}

	/**
	 * Only forgets the entry and does not cancel anything. Once the last chat or call entry is
	 * gone, the group summary is cancelled too.
	 */
	@Override
	public void onNotificationRemoved(String id, boolean isChat) {
		if (isChat) {
			mMissedChats.remove(id);
		} else {
			mMissedCallsNotifications.remove(id);
		}
		hideGroupSummaryIfNeed();
	}

	@Override
	public void removeNotification(String id, boolean isChat) {

		// Acts only when the key is tracked. Chats were posted with the key as tag, so they must
		// be cancelled with the same tag and id. Missed calls were posted untagged, so the id
		// alone is used.
		if ((isChat && mMissedChats.get(id) != null) || (!isChat && mMissedCallsNotifications.get(id) != null)) {
			if (isChat) {
				notifHelper.cancelNotificationWithTag(id, mMissedChats.get(id).first.id);
			} else {
				notifHelper.cancelNotification(mMissedCallsNotifications.get(id).first.id);
			}
			onNotificationRemoved(id, isChat);
		}
	}

	/**
	 * The summary holder is created once and stored in the shared holder, so every instance reuses
	 * the same summary notification.
	 */
	private void initGroupSummaryIfNeed() {
		if (ChatCallsNotificationsHolder.getInstance().getSummaryNotification() == null) {
			Intent intent = new Intent(VCEngine.appInfo().getAppCtx(),
					VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.ADDRESS_BOOK));
			// REORDER_TO_FRONT brings an existing address-book activity forward instead of
			// stacking a new one, and NEW_TASK allows starting it from a non-activity context.
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);

			NotifyHelper.NotifyEventHolder summaryNotification = notifHelper.createNotification(intent, null,
					getIconId(StatusBarResources.StatusBarResource.ONLINE),
					getBigIconId(StatusBarResources.StatusBarResource.ONLINE),
					null,
					getString(R.string.app_name),
					getString(R.string.app_name),
					getString(R.string.app_name), false, false, false, null, 0, 0, null, null, null,
					3,
					NotificationType.STATUS_TRUECONF);

			// Marking it as summary of the shared group makes the system fold the missed-call and
			// chat notifications beneath it.
			summaryNotification.builder.setGroup(NOTIFICATION_GROUP_CHATS_AND_CALLS);
			summaryNotification.builder.setGroupSummary(true);
			ChatCallsNotificationsHolder.getInstance().setSummaryNotification(summaryNotification);
		}
	}

	/**
	 * Posts the summary only while both maps are empty, that is, right before the first child is
	 * added. Callers therefore run it before putting the new entry. Running it after the put would
	 * skip the summary.
	 */
	private void showGroupSummaryIfNeed() {
		if (ChatCallsNotificationsHolder.getInstance().getSummaryNotification() != null &&
				mMissedChats.size() == 0 && mMissedCallsNotifications.size() == 0) {
			notifHelper.notify(ChatCallsNotificationsHolder.getInstance().getSummaryNotification());
		}

	}

	/**
	 * Mirrors showGroupSummaryIfNeed: the summary is cancelled only after the last tracked child
	 * has been removed.
	 */
	private void hideGroupSummaryIfNeed() {
		if (ChatCallsNotificationsHolder.getInstance().getSummaryNotification() != null &&
				mMissedChats.size() == 0 && mMissedCallsNotifications.size() == 0) {
			notifHelper.cancelNotification(ChatCallsNotificationsHolder.getInstance().getSummaryNotification().id);
		}
	}

	@Override
	public void showCallMissedNotification(String peerId, boolean isConference, String confID, String confName) {
		if ((ConfigurationHelper.isAndroidTvMode() == false && VCEngine.getConfig().isSDK == false)) {
			String id = peerId;

			if (isConference) {
				id = confID;

				// Normalises conference ids, so "room1" and "\c\room1" both become the key
				// "\c\room1" and share one notification.
				if (!id.startsWith("\\c\\")) {
					id = "\\c\\" + id;
				}
			}

			Bitmap largeIcon = null;

			// Repeat path. The count is incremented and the same holder and id are reused, so the
			// existing notification is replaced rather than duplicated. For example, a second miss
			// from one peer turns count 1 into 2, and the text is formatted with "2".
			if (mMissedCallsNotifications.get(id) != null) {
				Pair<NotifyHelper.NotifyEventHolder, Integer> pair = mMissedCallsNotifications.get(id);
				int count = pair.second + 1;
				NotifyHelper.NotifyEventHolder notifyEvent = pair.first;

				pair = new Pair<>(notifyEvent, count);

				// An empty peerId means the miss came from a conference, so a rounded 100-px
				// conference multi-avatar is used instead of a peer avatar.
				if (peerId.isEmpty()) {
					largeIcon = VCEngine.appInfo().getGuiHelper().getRoundBitmap(
							AvatarHelper.getMultiAvatar(id, 100, AvatarView.AvatarType.CONFERENCE, ""));
				} else {
					largeIcon = getPeerNotifyBigIcon(peerId);
				}

				// The title comes from the JNI display name. If it is empty, the map keeps the old
				// count and nothing is reposted.
				String title = getJniManager().GetDisplayName(peerId);
				String contentText = String.format(getResources().getString(R.string.missed_calls_content), String.valueOf(count));

				if (!title.isEmpty()) {
					Person notificationData = new Person.Builder().setName(title).setIcon(IconCompat.createWithBitmap(largeIcon)).build();
					NotificationCompat.MessagingStyle mMessagingStyle = new NotificationCompat.MessagingStyle(notificationData);
					mMessagingStyle.addMessage(new NotificationCompat.MessagingStyle.Message(contentText, (System.currentTimeMillis()), notificationData));

					notifyEvent.builder.setStyle(mMessagingStyle);
					mMissedCallsNotifications.put(id, pair);
					notifHelper.notify(notifyEvent);
				}
			} else {
				// First miss for this key: the summary is made and shown before the new entry is
				// added, as showGroupSummaryIfNeed requires.
				initGroupSummaryIfNeed();
				showGroupSummaryIfNeed();

				PreferencesManager pm = new PreferencesManager(this);
				Intent callHistoryIntent = new Intent(VCEngine.appInfo().getAppCtx(),
						VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CALL_HISTORY));
				// Tapping opens call history on the calls tab, with the key passed as EXTRA_ID.
				callHistoryIntent.putExtra("EXTRA_HISTORY_TYPE", CustomIntent.EXTRA_HISTORY_TYPE_CALLS);
				callHistoryIntent.putExtra(CustomIntent.EXTRA_ID, id);

				String contentText = "";
				String title = "";

				if (isConference) {
					contentText = getResources().getString(R.string.msg_missed_invitation);
				} else {
					contentText = getResources().getString(R.string.msg_missed_call);
				}

				// A peer id equal to the last connection server is treated like a conference: it
				// gets the multi-avatar and confName as title, or the key's display name when
				// confName is null or empty.
				if (!peerId.isEmpty() && !peerId.equals(pm.getLastPerformConnectionServer())) {
					largeIcon = getPeerNotifyBigIcon(peerId);
					title = LibUtils.getInstance().getDisplayName(peerId);
				} else {
					largeIcon = VCEngine.appInfo().getGuiHelper().getRoundBitmap(
							AvatarHelper.getMultiAvatar(id, 100, AvatarView.AvatarType.CONFERENCE, ""));

					if (confName != null && !confName.isEmpty()) {
						title = confName;
					} else {
						title = LibUtils.getInstance().getDisplayName(id);
					}
				}

				// Dismissal sends the key to the service with the missed-call clear action, so the
				// entry can be dropped from the map.
				Intent deleteIntent = new Intent(VCEngine.appInfo().getAppCtx(), NotificationActionService.class);
				deleteIntent.setAction(CustomIntent.ACTION_MISSED_CALL_NOTIFICATION_CLEAR);
				deleteIntent.putExtra(CustomIntent.EXTRA_ID, id);

				int notificationId = notifHelper.generateNotificationId();

				// The ticker text is empty. Buttons come from getActions with NORMAL intents: chat
				// and call back for a peer, or call back only for a conference, each carrying the
				// key.
				NotifyHelper.NotifyEventHolder notification = notifHelper.createNotification(notificationId,
						callHistoryIntent,
						deleteIntent,
						getIconId(StatusBarResources.StatusBarResource.CALL_MISSED),
						getBigIconId(StatusBarResources.StatusBarResource.CALL_MISSED),
						largeIcon,
						"",
						title,
						contentText,
						false, false, false, 0, 0, title, null,
						getActions(isConference ? NOTIFICATION_ACTION_TYPE_CALL_BACK_CONFERENCE : NOTIFICATION_ACTION_TYPE_CALL_BACK, id, notificationId, NOTIFICATION_TYPE_NORMAL),
						0,
						NotificationType.MISSED_CALL);

				notification.builder.setGroup(NOTIFICATION_GROUP_CHATS_AND_CALLS);

				// The entry is stored with count 1 and posted only when the title is non-empty.
				if (!title.isEmpty()) {
					Person notificationData = new Person.Builder().setName(title).setIcon(IconCompat.createWithBitmap(largeIcon)).build();
					NotificationCompat.MessagingStyle mMessagingStyle = new NotificationCompat.MessagingStyle(notificationData);
					mMessagingStyle.addMessage(new NotificationCompat.MessagingStyle.Message(contentText, (System.currentTimeMillis()), notificationData));

					notification.builder.setStyle(mMessagingStyle);
					mMissedCallsNotifications.put(id, new Pair<>(notification, 1));
					notifHelper.notify(notification);
				}
			}
		}
	}

	/**
	 * EventBus calls this on the main thread because of the onEventMainThread name. The flag then
	 * selects the silent chat notification type.
	 */
	public void onEventMainThread(EventAudioSessionStarted event) {
		mAudioSessionStarted.set(event.Started);
	}

	/**
	 * Guarded like the other show methods. Then it returns early when the user is in Do Not
	 * Disturb, when unknown senders are blocked and the peer is not in the address book, or when
	 * the resolved text is empty.
	 */
	@Override
	public void showChatMessageNotification(String peerId, boolean isP2P, String chatId, JniChatItem item) {
		if (!ConfigurationHelper.isAndroidTvMode() && !VCEngine.getConfig().isSDK) {

			PeerStatusInfo myStatus = new PeerStatusHelper().getMyProfileStatusInfo();

			if (myStatus.getPeerStatus() == PeerStatus.DND) {
				return;
			}

			if (new PreferencesManager(VCEngine.appInfo().getAppCtx()).isBlockUnknownSourceMsg() &&
					!MyProfile.getContacts().isInAb(peerId)) {

				return;
			}
			String text = "";

			// File, image, location, video and voice items become fixed labels. A title edit
			// becomes a "changed chat name" line. Any other type uses the item's own text.
			switch (item.type) {
				case ITFile:
					text = getString(R.string.notification_chat_file);
					break;
				case ITImage:
					text = getString(R.string.notification_chat_photo);
					break;
				case ITLocation:
					text = getString(R.string.notification_chat_location);
					break;
				case ITVideo:
					text = getString(R.string.notification_chat_video);
					break;
				case ITVoice:
					text = getString(R.string.notification_chat_audio);
					break;
				case ITEditChatTitle:
					// When the sender's display name equals the server id from FSM.GetSID, the
					// rename is reported as made by the server, with no name.
					if (LibUtils.getInstance().getDisplayName(peerId).equals(FSM.GetSID())) {
						text = getString(R.string.chat_action_server_changed_chat_name);
					} else {
						text = getString(R.string.chat_action_changed_chat_name, LibUtils.getInstance().getDisplayName(peerId));
					}
					break;
				default:
					text = item.text;
			}

			if (text.isEmpty()) {
				return;
			}

			// Text is normalised by ChatUtils.makeNotificationString before any sender prefix is
			// added.
			text = ChatUtils.makeNotificationString(text);

			String id = isP2P ? peerId : chatId;

			// Group messages get a sender prefix, for example "Name: hello". Title edits skip it,
			// because their text already names who acted.
			if (!isP2P) {
				if (item.type != JniChatTypes.ItemType.ITEditChatTitle) {
					text = LibUtils.getInstance().getDisplayName(peerId) + ": " + text;
				}
			}

			// Repeat path: appends to the stored style that the builder already holds, then
			// reposts the same holder under the key as tag, so the conversation grows in one
			// notification.
			if (mMissedChats.get(id) != null) {
				Pair<NotifyHelper.NotifyEventHolder, NotificationCompat.MessagingStyle> pair = mMissedChats.get(id);

				pair.second.addMessage(text, (System.currentTimeMillis()), pair.second.getUser());

				notifHelper.notifyWithTag(id, pair.first);
			} else {
				initGroupSummaryIfNeed();
				showGroupSummaryIfNeed();

				ChatPage chatPage;

				if (!isP2P) {
					chatPage = new ChatPage(chatId, ChatManagerHelper.getGroupChatTitle(chatId),
							ChatManagerHelper.getParticipants(chatId));
				} else {
					chatPage = new ChatPage(peerId, chatId);
				}

				final Intent intent = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT));
				// NEW_TASK is needed because the chat activity is started from a notification,
				// outside any activity task.
				intent.addFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("CHAT", chatPage);

				Bitmap large_icon = null;

				if (!isP2P) {
					large_icon = VCEngine.appInfo().getGuiHelper().getRoundBitmap(
							AvatarHelper.getMultiAvatar(id, 100, AvatarView.AvatarType.CHAT, ""));
				} else {
					large_icon = getPeerNotifyBigIcon(id);
				}

				Intent deleteIntent = new Intent(VCEngine.appInfo().getAppCtx(), NotificationActionService.class);
				deleteIntent.setAction(CustomIntent.ACTION_MISSED_CHAT_NOTIFICATION_CLEAR);
				deleteIntent.putExtra(CustomIntent.EXTRA_ID, id);

				String title = isP2P ? LibUtils.getInstance().getDisplayName(peerId) :
						ChatManagerHelper.getGroupChatTitle(chatId);

				int notification_id = notifHelper.generateNotificationId();
				// While an audio session is running, the silent chat type is used, so a new
				// message does not sound over the call.
				int notificationType = (mAudioSessionStarted.get()) ? NotificationType.INCOMING_CHAT_SILENT : NotificationType.INCOMING_CHAT;

				NotifyHelper.NotifyEventHolder notification = notifHelper.createNotification(notification_id,
						intent,
						deleteIntent,
						getIconId(StatusBarResources.StatusBarResource.MSG),
						getBigIconId(StatusBarResources.StatusBarResource.MSG),
						large_icon,
						"",
						title,
						text,
						false, false, false, 0, 0, title, null,
						getActions(NOTIFICATION_ACTION_TYPE_MESSAGE, peerId, notification_id, NOTIFICATION_TYPE_CHAT, id),
						0,
						notificationType);

				Person notificationData = new Person.Builder().setName(title).setIcon(IconCompat.createWithBitmap(large_icon)).build();
				NotificationCompat.MessagingStyle mMessagingStyle = new NotificationCompat.MessagingStyle(notificationData);
				mMessagingStyle.addMessage(text, (System.currentTimeMillis()), notificationData);

				notification.builder.setStyle(mMessagingStyle);
				notification.builder.setGroup(NOTIFICATION_GROUP_CHATS_AND_CALLS);

				// The holder and its style are stored under the key, so later messages take the
				// repeat path.
				mMissedChats.put(id, new Pair<>(notification, mMessagingStyle));

				// Posted with the key as tag, which removeNotification must pass again to cancel
				// it.
				notifHelper.notifyWithTag(id, notification);
			}
		}
	}

	@Override
	public void clearPeerAddedNotify(){
		NotifyHelper.NotifyEventHolder curNotify = addedContactsNotify;
		clear(curNotify);
		addedContactsNotify = null;
	}

	/**
	 * Only the two call-came-back types and LOGOUT have holders. APP_STATE stops the service
	 * instead. Types that have no holder end with clear(null), which does nothing.
	 */
	@Override
	public void clearNotify(NotifyType type) {
		NotifyHelper.NotifyEventHolder curNotify = null;
		switch (type) {
			case RECEIVE_CALL_CAME_BACK:
				curNotify = receiveCallCameBackNotify;
				receiveCallCameBackNotify = null;
				break;
			case PLACE_CALL_CAME_BACK:
				curNotify = placeCallCameBackNotify;
				placeCallCameBackNotify = null;
				break;
			case LOGOUT:
				curNotify = logoutNotify;
				logoutNotify = null;
				break;
			case APP_STATE:
				stopAppStateNotify();
				break;
			default:
				break;
		}

		clear(curNotify);
	}

	private JniMethodConvention getJniManager() {
		return VCEngine.getManagers().getAppLogic().getJniManager();
	}

	/**
	 * Handles only the two call-came-back types and ignores the rest. Each first clears its
	 * previous notice, so at most one of each kind is shown, and tapping it reorders the call
	 * activity to the front.
	 */
	@Override
	public void createNotify(NotifyType type, String title, String text, String tickerText, String peerId) {
		AppLogger.i(TAG, "createNotify. type = " + type + " title = " + title + " text = " + text + " tickerText = " + tickerText);
		getConferenceManager().printConferenceState();

		switch (type) {
			case RECEIVE_CALL_CAME_BACK:
				clearNotify(NotifyType.RECEIVE_CALL_CAME_BACK);
				{
					Intent intent = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CALL));
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					receiveCallCameBackNotify = notifHelper.createNotification(intent,
							null,
							getIconId(StatusBarResources.StatusBarResource.IN_CONFERENCE),
							getBigIconId(StatusBarResources.StatusBarResource.WARNING),
							null,
                            tickerText,
							title,
							text, true, false, false, 0, 0, null, null, null,
							NORMAL_NOTIFICATION_PRIORITY,
							NotificationType.CALL_STATUS);

					notifHelper.notify(receiveCallCameBackNotify);
				}
				break;
			case PLACE_CALL_CAME_BACK:
				clearNotify(NotifyType.PLACE_CALL_CAME_BACK);
				{
					Intent intent = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CALL));
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					placeCallCameBackNotify = notifHelper.createNotification(intent,
							null,
							getIconId(StatusBarResources.StatusBarResource.IN_CONFERENCE),
							getBigIconId(StatusBarResources.StatusBarResource.WARNING),
							null,
                            tickerText,
							title,
							text, true, false, false, 0, 0, null, null, null,
							NORMAL_NOTIFICATION_PRIORITY,
							NotificationType.CALL_STATUS);
					notifHelper.notify(placeCallCameBackNotify);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Runs only when logged in to the online service. New peers are merged with those saved in the
	 * previous notification's tag. An empty merged set clears the notification, while any other
	 * set rebuilds and reposts it.
	 */
	@Override
	public void updatePeerAddedNotify(HashSet<String> arrivedPeerSet) {

		if(getConnectionChangesHandler().getLoginState() != AppLoginState.LOGGED_IN ||
				VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().getServerType() != ServerType.ONLINE_SERVICE) {
			return;
		}

		HashSet<String> peerIdSet = new HashSet<>();

		// если нотификейшн уже был, то достаем из сохраненных тэгов IdSet "старых" пиров
		if (addedContactsNotify != null) {
			Object tag = addedContactsNotify.getTag();
			HashSet<String> savedPeerIdSet = (HashSet<String>) tag;
			if (savedPeerIdSet != null) {
				peerIdSet.addAll(savedPeerIdSet);
			}
		}

		//добавляем "новых" пиров
		peerIdSet.addAll(arrivedPeerSet);

		int peerCount = peerIdSet.size();
		if (peerCount == 0) {
			clearPeerAddedNotify();
			return;
		}

		// определяем "id" первого пира, а также DisplayName первого (по алфафиту) пира и текст для notify.InboxStyle
		ArrayList<String> peerIdList = new ArrayList<>();
		peerIdList.addAll(peerIdSet);
		// firstPeerId is whatever the HashSet iteration puts first, while firstPeerDisplayName is
		// the alphabetically first name. The two match only when there is one peer.
		String firstPeerId = peerIdList.get(0);
		List<String> displayNameList = new ArrayList<>();
		List<String> expandedDisplayNameList = new ArrayList<>();
		for(String peerId :peerIdList) {
			StringBuilder from = new StringBuilder();
			// getDisplayName throws IllegalArgumentException for an empty name, which aborts the
			// whole update and leaves the previous notification and tag as they were.
			String name = getDisplayName(peerId);
			from.append(getResources().getString(R.string.added_contact)).append(" ").append(name);
			expandedDisplayNameList.add(from.toString());
			displayNameList.add(name);
		}
		Collections.sort(displayNameList);
		String firstPeerDisplayName = displayNameList.get(0);

		String title;
		String message;
		StringBuilder sb = new StringBuilder();
		Intent intent;
		Bitmap largeIcon;

		AppLogger.d(TAG, "updatePeerAddedNotify: PeerCount " + peerCount);

		// A single peer missing from the address book clears the notice instead of showing it.
		// Otherwise, tapping opens that peer's profile.
		if (peerCount == 1) {
			boolean inAb = MyProfile.getContacts().isInAb(peerIdList.get(0));
			if (!inAb) {
				clearPeerAddedNotify();
				return;
			}
			intent = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.USER_PROFILE));
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra(CustomIntent.EXTRA_PEER_ID, firstPeerId);
			largeIcon = getPeerNotifyBigIcon(peerIdList.get(0));
			title = getString(R.string.one_new_contact_added);
			sb.append(getString(R.string.has_joined_you_in_trueconf, firstPeerDisplayName, getString(R.string.app_name)));
		} else {
			// Several peers open the address book tab, with the notification type's ordinal passed
			// as an extra, and use a fixed new-contact bitmap as large icon.
			intent = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.ADDRESS_BOOK));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(CustomIntent.ACTION_OPEN_AB);
			intent.putExtra(getString(R.string.extra_activity_for_open_state), ContactTab.AddressBook.toInt());
			intent.putExtra(getString(R.string.extra_notification_type), NotifyType.NEW_CONTACTS_ADDED.ordinal());
			intent.putExtra(CustomIntent.EXTRA_PEER_ID, firstPeerId);
			largeIcon = BitmapFactory.decodeResource(getResources(), getBigIconId(StatusBarResources.StatusBarResource.NEW_CONTACT_ADDED));
			title = AppName.format(R.string.added_new_contacts_val2);
			// Names are comma-joined in sorted order with no spaces. For example, peers named
			// "Bob" and "Ann" give "Ann,Bob" followed by the joined text.
			for(int i = 0; i< peerCount; i++) {
				sb.append(displayNameList.get(i));
				if(i < peerCount-1){
					sb.append(",");
				}
			}
			sb.append(" ").append(AppName.format(R.string.joined_you_in_trueconf));
		}
		message = sb.toString();

		String tickerText = title;
		String bigContentTitle = title;

		// Vibration is on only in vibrate mode. Sound is on in every mode except silent, so
		// vibrate mode gets both.
		int ringerMode = TrueconfAudioManager.Instance().GetRingerMode();
		boolean vibrate = ringerMode == AudioManager.RINGER_MODE_VIBRATE;
		boolean sound = ringerMode != AudioManager.RINGER_MODE_SILENT;
		boolean autoCancel = true;

		addedContactsNotify = notifHelper.createNotification(intent,
				getNewContactNotifyDeleteIntent(),
				getIconId(StatusBarResources.StatusBarResource.NEW_CONTACT_ADDED),
				getBigIconId(StatusBarResources.StatusBarResource.NEW_CONTACT_ADDED),
				largeIcon,
				tickerText,
				title,
				message,
				autoCancel,
				sound,
				vibrate,
				0,
				peerCount,
				bigContentTitle,
				expandedDisplayNameList, null,
				NORMAL_NOTIFICATION_PRIORITY,
				NotificationType.ADDED_USERS);

		// Saving the merged set as the tag lets the next call add to it rather than replace it.
		addedContactsNotify.setTag(peerIdSet);
		notifHelper.notify(addedContactsNotify);

		AppLogger.d(TAG, "updatePeerAddedNotify. title = " + title + " message = " + message);
	}

	/**
	 * Writes to preferences first, then updates the in-memory set, so both agree after the call.
	 */
	@Override
	public void blockChatNotify(String id) {
		new PreferencesManager(this).blockChatNotifyPref(id);
		mBlockedChatNotifyIds.add(id);
	}

	@Override
	public void unBlockChatNotify(String id) {
		new PreferencesManager(this).unBlockChatNotifyPref(id);
		mBlockedChatNotifyIds.remove(id);
	}

	/**
	 * Checks only the in-memory set loaded at construction and kept by block and unblock.
	 */
	@Override
	public boolean isChatNotifyBlocked(String peerId) {
		return mBlockedChatNotifyIds.contains(peerId);
	}

	private IConnectionChangesHandler getConnectionChangesHandler(){
		return VCEngine.getManagers().getAppLogic().getConnectionChangesHandler();
	}

	private String getDisplayName(String id){
		String displayName = VCEngine.getManagers().getAppLogic().getJniManager().GetDisplayName(id);
		if(TextUtils.isEmpty(displayName)){
			throw new IllegalArgumentException("displayName = " + displayName);
		}
		return displayName;
	}

	/**
	 * createNotify handles two of these types and clearNotify four. NEW_CONTACTS_ADDED is sent as
	 * its ordinal in an intent extra, so reordering the constants changes the value the receiver
	 * reads.
	 */
	public enum NotifyType {
		PLACE_CALL_CAME_BACK, // проп-ый встречный вызов
		RECEIVE_CALL_CAME_BACK, // проп-ый вызов входящий
		CALL_HISTORY, //пропущенный вызов
		LOGOUT,// Система '::выйти из приложения'
		REJECTED_CALL_CAME_BACK,
		APP_STATE, // индицирует постоянное состояние что мы в состоянии вызова
		AUTOLOGIN_FAILED, // уведомление что автологин не прошел
		NEW_CONTACTS_ADDED // info that user added to contacts a new peer(s)
	}

}
