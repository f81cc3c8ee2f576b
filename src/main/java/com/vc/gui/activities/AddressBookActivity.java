/*
 * Base activity for the address-book screens. It handles the lifecycle, the navigation drawer, bus
 * events and connection-state changes, and it routes users to profile, call, chat, settings and
 * login screens. Choosing an avatar is a chain: a menu choice checks permissions, then opens the
 * gallery or camera, then the crop screen, and the crop result is uploaded from onActivityResult.
 * The rate-us prompt compares a random threshold with an accumulated call duration kept in
 * preferences. onResume and onPause pair up to register and unregister the bus listener and NFC
 * dispatch, and static deep-link fields are read once in onCreate and then cleared.
 */
package com.vc.gui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.vc.data.NotificationsStorage;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerInfo;
import com.vc.data.contacts.PeerStorage;
import com.vc.data.enums.AutoLoginType;
import com.vc.data.enums.CallHistoryRow;
import com.vc.data.enums.CallTypePolicy;
import com.vc.data.enums.ConferenceEntranceType;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.ConnectionEvents;
import com.vc.data.enums.ContactTab;
import com.vc.data.enums.ServerType;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.dialogs.AboutDialog;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.dialogs.BadLibsVersionDialog;
import com.vc.gui.dialogs.RateUsBottom;
import com.vc.gui.dialogs.menu.MenuDialogCallBack;
import com.vc.gui.dialogs.menu.MenuDialogConfiguration;
import com.vc.gui.dialogs.menu.MenuDialogFragment;
import com.vc.gui.dialogs.menu.MenuDialogListener;
import com.vc.gui.dialogs.menu.SimpleMenuDialogListener;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.hwlib.audio.TrueconfAudioManager;
import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventProxyAuthentication;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.IConnectionChangesHandler;
import com.vc.interfaces.IContactsManager;
import com.vc.interfaces.observer.IContactActionListener;
import com.vc.jnilib.FSM;
import com.vc.model.ActivitySwitcher;
import com.vc.model.ActivitySwitcher.ActivityType;
import com.vc.model.ClientRights;
import com.vc.model.IntentStarter;
import com.vc.model.PropertiesChecker;
import com.vc.model.VCEngine;
import com.vc.service.keepAliveService.PreOKeepAliveServiceWrapper;
import com.vc.tasks.UpdateAvatarTask;
import com.vc.utils.GAHelper;
import com.vc.utils.LibUtils;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.utils.convertvalues.Numbers;
import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;
import com.vc.utils.network.FacebookWrapperBase;
import com.vc.utils.txt.AppName;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Subclasses must supply the drawer layout, background view, toolbar status and style, and intent
 * handling. Several hooks here are empty by default, so behaviour such as setupUi or
 * makeCallAfterOffline comes only from an override.
 */
public abstract class AddressBookActivity extends TCBaseActivity implements RateUsBottom.RatingListener, RateUsBottom.DismissListener, IContactActionListener, MenuDialogCallBack{

	/**
	 * Window in milliseconds after a postponed call is recorded in mMakeCallAfterOfflineTime; a
	 * LOGIN_OK that arrives later than this does not place the call.
	 */
	private static final long MISSED_CALL_TIMEOUT = 30 * 1000;

	public static final String NDEF_DISCOVERED_ACTION = "android.nfc.action.NDEF_DISCOVERED";

	public static final int CONTACTS_PERMISSIONS_REQUEST = 1000;
	protected static final String TAG = AddressBookActivity.class.getSimpleName();
	private static final String TAG_SET_AVATAR_DIALOG = "DialogSetAvatar";

	/**
	 * Ratings at or above this value (4 or 5 stars) send the user to the store; lower ratings only
	 * roll a new threshold.
	 */
	private static final float RATING_THRESHOLD = 4;
	/**
	 * MIN and MAX bound the random threshold from 420 (7*60) to 1200 (20*60) that the stored call
	 * duration must exceed before the rate prompt appears.
	 */
	private static final int MIN_CALL_DURATION = 7 * 60;
	private static final int MAX_CALL_DURATION = 20 * 60;
	/**
	 * Static, so one threshold is shared by all instances. It is re-rolled on each resume while
	 * the user has not rated positively, and after any rating.
	 */
	private static int showRatingDialogThreshold;

	/**
	 * These codes serve both as startActivityForResult request codes and as menu item ids in the
	 * avatar menu, so onActivityResult and mMenuListener switch on the same values.
	 */
	public static final int MAKE_PHOTO = 111;
	public static final int CHOOSE_FROM_GALLERY = 112;
	public static final int RESIZE_AVATAR = 110;

	protected Toolbar mToolbar;

	/**
	 * Built once per instance with the application context. onStartImpl uses its own local manager
	 * with the activity context instead.
	 */
	protected PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());

	/**
	 * File path of the photo the camera app is asked to write. It is set just before the camera
	 * starts and read back when MAKE_PHOTO returns.
	 */
	private String mCurrentAvatarPhotoPath;

	protected DrawerLayout mDrawerLayout;
	protected ActionBarDrawerToggle mDrawerToggle;

	/**
	 * The permission prompt is offered at most once per install. The "shown" flag is saved before
	 * the device-preset check, so the question is also marked as asked on devices that never see
	 * the dialog.
	 */
	@Override
	protected void onStartImpl() {
		super.onStartImpl();

		final PreferencesManager pm = new PreferencesManager(this);
		if (!pm.isMIUILockScreenRequestShown()){
			pm.setMIUILockScreenRequestShown(true);
			if (VCEngine.getDevPreset().isMIUI()){
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle(getString(R.string.miui_dialog_title));
				alertDialog.setMessage(AppName.format(R.string.miui_dialog_message));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.allow), (dialog, which) -> {

					try {
						// If no activity handles this action, the error is only logged and the
						// dialog closes as usual.
						Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR").
								putExtra("extra_pkgname", getPackageName());
						startActivity(intent);
					} catch (android.content.ActivityNotFoundException ae) {
						AppLogger.e(TAG, "MIUI activity not found: " + ae.getMessage());
					} catch (Exception e) {
						AppLogger.e(TAG, "start MIUI exception " + e.getMessage());
					}

				});
				alertDialog.show();
			}
		}

		TraceHelper.traceActivityLifeCycle();
	}

	@Override
	protected void onRestartImpl() {
		super.onRestartImpl();
	}

	@Override
	protected void onStopImpl() {
		TraceHelper.traceActivityLifeCycle();
		FacebookWrapperBase.GetInstance().stopListen();
		super.onStopImpl();
	}

	/**
	 * Static hand-off from deep-link handling. onCreateImpl uses it first to add a pseudo missed
	 * call and then to open a profile, and openProfileIfNeed clears it.
	 */
	public static String mIdFromDeepLink = null;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreateImpl(Bundle savedInstanceState){
		TraceHelper.traceActivityLifeCycle();
		super.onCreateImpl(savedInstanceState);
		// If an urgent screen takes over, the rest of setup (drawer, UI, permission requests) is
		// skipped for this instance.
		if (ActivitySwitcher.showUrgentActivity(this, null)){
			return;
		}

		final boolean cameraAllowed = ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(), Manifest.permission.CAMERA) ==
				PackageManager.PERMISSION_GRANTED;

		VideoDeviceManager.Instance().SetCameraPermission(cameraAllowed);

		// Must run before openProfileIfNeed, which sets mIdFromDeepLink to null.
		addPseudoCallIfNeeded();

		openProfileIfNeed();

		setDefaultKeyMode(DEFAULT_KEYS_DISABLE);

		// setupUi runs before setupDrawer so that an overriding setupUi can assign mToolbar, which
		// the drawer toggle is built with.
		setupUi();

		setupDrawer();

		initNFCAdapter();

		// A pending profile id held by the engine opens that profile once. The field is then reset
		// to "" so a later onCreate does not open it again.
		if(!VCEngine.instance().profile.equals("")){
			Intent intent = new Intent(this, VCEngine.appInfo().getActivity(ActivityType.USER_PROFILE));
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra(CustomIntent.EXTRA_PEER_ID, VCEngine.instance().profile);
			startActivity(intent);
			VCEngine.instance().profile = "";
		}

		// The avatar prompt is armed only on the first login for this id when no profile image is
		// recorded. showSetAvatarDialogIfNeed consumes it.
		isNeedToShowAvatarDialogInTheCurrentSession = !pm.hasProfileImageAlreadySet() && pm.isFirstLogin(MyProfile.getNormalizeMyId());

		// The contacts permission request is made only on first login and never for custom
		// servers. Its answer arrives in onRequestPermissionsResult, which calls syncContacts.
		if (pm.isFirstLogin(MyProfile.getNormalizeMyId()) && !VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().getServerType().equals(ServerType.CUSTOM_SERVER)) {
			pm.checkFirstMediaDownloadPref();
			requestPermission(CONTACTS_PERMISSIONS_REQUEST, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
		}

		VCEngine.appInfo().getAppCtx();
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		boolean accessNotificationAllowed = notificationManager.isNotificationPolicyAccessGranted();
		TrueconfAudioManager.Instance().SetNotificationPoliciyAccess(accessNotificationAllowed);
	}

	/**
	 * Needs both read and write contacts permissions. The user's own external contacts are always
	 * sent; the other external contacts are sent only when the sync preference is on.
	 */
	private void syncContacts() {
		if (ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			IContactsManager contactsManager = VCEngine.getManagers().getData().getContactsManager();
			if (contactsManager != null) {
				contactsManager.sendMyExternalContacts();
				if(pm.isSyncContacts()) {
					contactsManager.sendExternalContacts();
				}
			}
		}
	}

	public String lastCall = "";

	@Override
	protected void onPostCreateImpl(@Nullable Bundle savedInstanceState) {
		// Aligns the hamburger icon with the drawer's restored open or closed state after the
		// activity is recreated.
		mDrawerToggle.syncState();
	}

	/**
	 * Subclasses must return a non-null layout, because setupDrawer calls methods on the result
	 * straight away.
	 */
	protected DrawerLayout getDrawerView() {
		return null;
	}

	protected void setupToolBar() {

	}

	public void setToolbarTitle(String title){

	}

	public void setDrawerVisibility(boolean isVisible){

	}

	public abstract View getBackgroundView();

	/**
	 * Creates the toggle that links toolbar and drawer, registers it as a drawer listener, and
	 * then widens the edge area from which the drawer can be swiped open.
	 */
	private void setupDrawer() {
		mDrawerLayout = getDrawerView();
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close){
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// mPendingRunnable lets callers defer work until the close animation ends. It runs
				// once on the main looper and is cleared.
				if(mPendingRunnable != null){
					mDrawerHandler.post(mPendingRunnable);
					mPendingRunnable = null;
				}
                Window window = getWindow();
                // In the dark theme the status bar keeps the header colour either way. In the
                // light theme, closing clears the light-status-bar flag set when the drawer opened
                // and restores the primary colour.
                if (pm.getSavedTheme(true).equals("THEME_DARK")){
                    window.setStatusBarColor(getColorAttr(R.attr.background_header));
                } else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						View decorView = getWindow().getDecorView();
						decorView.setSystemUiVisibility(0);
					}
                    window.setStatusBarColor(getColorAttr(R.attr.primary_1));
                }
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				Window window = getWindow();
				if (pm.getSavedTheme(true).equals("THEME_DARK")){
					window.setStatusBarColor(getColorAttr(R.attr.background_header));
				} else {
					// With the drawer open in the light theme, the bar takes the light background,
					// so it switches to dark status-bar icons to keep them visible.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						View decorView = getWindow().getDecorView();
						decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					}
					window.setStatusBarColor(getColorAttr(R.attr.background_1));
				}
			}
		};



		mDrawerLayout.addDrawerListener(mDrawerToggle);

		updateDrawerDragZone(mDrawerLayout);
	}

	/**
	 * Reaches by reflection into the drawer's left ViewDragHelper and sets its edge size to the
	 * dimension resource in pixels. If the fields are not found or not accessible, the exception
	 * is ignored and the default swipe zone stays.
	 */
	private void updateDrawerDragZone(DrawerLayout drawerLayout){
		// setting drag zone width for left drawer by default
		try {
			final Field dragField = drawerLayout.getClass().getDeclaredField("mLeftDragger");
			dragField.setAccessible(true);
			ViewDragHelper draggerObj = (ViewDragHelper) dragField.get(drawerLayout);

			final Field edgeSizeField = draggerObj.getClass().getDeclaredField("mEdgeSize");
			edgeSizeField.setAccessible(true);
			edgeSizeField.setInt(draggerObj, MeasurementsHelper.dimenToPx(this, R.dimen.main_drawer_drag_zone_width));

		} catch (Exception ignored) {}
	}

	/**
	 * Tells the conference manager to stop showing the address book inside the conference, then
	 * reorders the existing call activity to the front rather than creating a new one.
	 */
	public void backToCall(){
		VCEngine.getManagers().getAppLogic().getConferenceManager().showAbInConference(false);
		Intent callIntent = new Intent(this, VCEngine.appInfo().getActivity(ActivityType.CALL));
		callIntent.setFlags(callIntent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(callIntent);
	}

	/**
	 * Registers sticky, so the latest sticky event of each handled type is delivered at once on
	 * resume. The isRegistered check stops a second registration when this runs on every resume.
	 */
	private void listenBroadcasts() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().registerSticky(this);
		}
	}

	protected void notListenBroadcasts() {
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(com.vc.intent.EventBadLibsVersion event){
		DialogFragment newFragment = new BadLibsVersionDialog();
		newFragment.show(getSupportFragmentManager(), "BadLibsVersionDialog");
		// Removing the sticky event keeps the dialog from being shown again when the listener
		// re-registers on the next resume.
		EventBus.getDefault().removeStickyEvent(event);
	}

	public void onEventMainThread(com.vc.intent.EventLogout event){
		AppLogger.i(TAG, "Receive eventLogout");
		onLogout();
	}

	public void onEventMainThread(com.vc.intent.EventUserRightUpdated event){
		AppLogger.i(TAG, "Receive EventUserRightUpdated");

	}

	/**
	 * Both this event and EventCheckInet only re-run the urgent-activity check, which may replace
	 * this screen.
	 */
	public void onEventMainThread(com.vc.intent.EventUpdateFormOrder event){
		AppLogger.i(TAG, "Receive EventUpdateFormOrder");
		ActivitySwitcher.showUrgentActivity(this, null);
	}

	public void onEventMainThread(com.vc.intent.EventCheckInet event){
		AppLogger.i(TAG, "Receive EventCheckInet");
		ActivitySwitcher.showUrgentActivity(this, null);
	}

	/**
	 * Builds a dialog asking for proxy credentials for the host and port in the event, showing its
	 * error message.
	 */
	public void onEventMainThread(EventProxyAuthentication event){
		AppLogger.i(TAG, "Receive EventProxyAuthentication");
		AlertGenerator ag = new AlertGenerator();
		ag.buildProxyAuthenticationDialog(this, event.getHost(), event.getPort(), event.getErrorMessage());
	}

	protected void onEventMainThread(com.vc.intent.EventSearchWActionBar eventSearchWActionBar){
	}

	/**
	 * Bound to the main looper, so a deferred drawer action runs on the UI thread whichever thread
	 * posts it.
	 */
	private Handler mDrawerHandler = new Handler(Looper.getMainLooper());
	protected Runnable mPendingRunnable;
	private NfcAdapter mNfcAdapter;

	private void initNFCAdapter(){
	}

	//NFC Intent filter

	private void setupForegroundDispatch(final Activity activity, NfcAdapter adapter) {
		// A SINGLE_TOP intent to this same activity class, so a matching tag is delivered to the
		// running instance and does not start a new one.
		final Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int IntentFlag;
		// From Android 12 a PendingIntent must state its mutability; earlier versions use
		// FLAG_UPDATE_CURRENT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			IntentFlag = PendingIntent.FLAG_IMMUTABLE;
		} else {
			IntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
		}
		final PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, IntentFlag);

		IntentFilter[] filters = new IntentFilter[1];
		// An empty tech list plus one filter means only NDEF_DISCOVERED tags with a text/plain
		// payload are dispatched to this activity.
		String[][] techList = new String[][]{};

		filters[0] = new IntentFilter();
		filters[0].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
		filters[0].addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filters[0].addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException("Check your mime type.");
		}
		// enableForegroundDispatch throws IllegalStateException unless the activity is resumed.
		// That case is ignored, which leaves dispatch off.
		if (null != adapter) {
			try {
				adapter.enableForegroundDispatch(activity, pendingIntent, filters, techList);
			} catch (IllegalStateException ex) {

			}
		}
	}

	/**
	 * Pairs with setupForegroundDispatch: it is called from onPauseImpl because dispatch must be
	 * disabled before the activity leaves the foreground.
	 */
	private void stopForegroundDispatch(final Activity activity, NfcAdapter adapter) {
		if (null != adapter) {
			try {
				adapter.disableForegroundDispatch(activity);
			} catch (IllegalStateException ex) {

			}
		}
	}

	public void showImportDialog() {
		IntentStarter.share(this);
	}



	private IConnectionChangesHandler getConnectionChangesHandler() {
		return VCEngine.getManagers().getAppLogic().getConnectionChangesHandler();
	}

	protected IConferenceManager getConferenceManager() {
		return VCEngine.getManagers().getAppLogic().getConferenceManager();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mDrawerToggle.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		TraceHelper.printTraceMethodNameIfNeed();


		if (isBackArrowClickHandled(item)){
			return true;
		}

		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return false;
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	private boolean isBackArrowClickHandled(MenuItem item){
		return false;
	}

	/**
	 * Callers must not use this before a subclass has assigned toolbarStatusTV.
	 */
	public void setToolbarStatusVisibility(int viewState){
		toolbarStatusTV.setVisibility(viewState);
	}

	protected TextView toolbarStatusTV;

	public abstract void updateToolbarStatus();

	public abstract void updateToolbarStyle();

	protected void makeCallAfterOfflineWithTimeOut() {
	}

	protected boolean mCallTaskPostponed;
	protected long mMakeCallAfterOfflineTime;

	/**
	 * Login failure and a disabled user both leave for the login screen and return at once. Every
	 * other event ends with the urgent-activity check.
	 */
	protected void connectionStateChanged(ConnectionEvents connectionEvent) {
		AppLogger.i(TAG, "connectionStateChanged " + connectionEvent);
		switch (connectionEvent) {

		case LOGIN_FAILED:
			handleLoginError(ConnectionEvents.LOGIN_FAILED.toInt());
			return;

		case USER_DISABLED:
			handleLoginError(ConnectionEvents.USER_DISABLED.toInt());
			return;

		case LOGIN_OK:
			stateLoginOk = true;
			// isTrackingRequestSubmitted is an instance field, so the analytics dimension is sent
			// once per activity instance, on its first LOGIN_OK.
			if(!isTrackingRequestSubmitted){
				GAHelper.sendCustomDimensionToAnalytics();
				isTrackingRequestSubmitted = true;
			}
			if(mCallTaskPostponed){
				mCallTaskPostponed = false;
				// Example: a call postponed at time T with LOGIN_OK at T+20000 gives T+30000 >
				// T+20000, so the call is made. At T+40000 the call is dropped, but the postponed
				// flag is still cleared.
				if(mMakeCallAfterOfflineTime + MISSED_CALL_TIMEOUT > System.currentTimeMillis()){
					mMakeCallAfterOfflineTime = 0;
					makeCallAfterOffline();
				}
			}
		// LOGIN_OK falls through to here and then to the urgent-activity check like any other
		// event.
		default:
			break;
		}
		ActivitySwitcher.showUrgentActivity(this, null);
	}



	/**
	 * Only positive codes log the user out; zero or negative codes are ignored.
	 */
	protected void handleConnectionError(int connectionEvent) {
		if(connectionEvent > 0) {
			AppLogger.d("ConnectionError", String.valueOf(connectionEvent));
			onLogout();
		}
	}

	/**
	 * A missing preference counts as video. Audio is used only when the stored string equals the
	 * AUDIO policy name. isCallInProcess is set after the call request is handed off.
	 */
	@Override
	public void makeCall(String peerId) {
    	String callTypeString = pm.getPreferredCallType();
    	if (callTypeString == null) callTypeString = CallTypePolicy.VIDEO.toString();
		boolean isAudioCall = callTypeString.equals(CallTypePolicy.AUDIO.toString());
		ContactActions.makeCall(this, peerId, isAudioCall, false);
		isCallInProcess = true;
	}


	String urlWebSearch;

	public String getUrlWebSearch() {
        return urlWebSearch;
	}


	public String idFromMissedCallNotification;


	public void handlePushAction(){

	}

	protected void setupUi(){

	}

	protected TextView tvGooglePlayLink;

	protected void updateGooglePlayLinkVisibility() {
		final boolean clientUpdatePossible = PropertiesChecker.isClientUpdatePossible();
		tvGooglePlayLink.setVisibility(clientUpdatePossible ? View.VISIBLE : View.GONE);
	}



	protected abstract void handleIntent(Intent intent);

	/**
	 * ENTER_ALWAYS with SCROLL lets the toolbar scroll away and return on any upward scroll; 0
	 * pins it. It does nothing while mToolbar is null, and assumes the toolbar sits in an
	 * AppBarLayout.
	 */
	public void refreshScrollFlags(boolean enableScroll){
		if (null != mToolbar){
			AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
			if (enableScroll){
				params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
			} else {
				params.setScrollFlags(0);
			}

		}
	}

	/**
	 * An id passed by the app in EXTRA_NFC_DATA takes priority. Otherwise the payload bytes of the
	 * first record of the first NDEF message are turned into a string with the default charset and
	 * used as the peer id.
	 */
	protected void processNfcIntent(Intent intent){
		String parcel = intent.getStringExtra(CustomIntent.EXTRA_NFC_DATA);
		if (TextUtils.isEmpty(parcel)){
			Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			NdefMessage msg = (NdefMessage) rawMsgs[0];
			parcel = new String(msg.getRecords()[0].getPayload());
		}
		showProfile(parcel, false);
	}

	/**
	 * Runs only while the conference manager is idle; during a conference nothing happens.
	 * Cancelling the app-state notification and logging out happen before finishAffinity closes
	 * every activity in the task.
	 */
	protected void quit(){
		if(VCEngine.getManagers().getAppLogic().getConferenceManager().isIdle()) {
			PreOKeepAliveServiceWrapper.stopService();
			NotificationManager mNotificationManager = (NotificationManager) VCEngine.appInfo().getAppCtx().getSystemService(Context.NOTIFICATION_SERVICE);
			if(mNotificationManager != null) mNotificationManager.cancel(NotificationsStorage.appStateNotificationId);

			// The logout call is told whether auto-login uses a cookie.
			boolean com = VCEngine.getManagers().getAppLogic().getJniManager().GetAutoLoginType() == AutoLoginType.COOKIE;
			LibUtils.getInstance().logOut(false, com);
			notListenBroadcasts();
			VCEngine.instance().setLastActivity(this);
			finishAffinity();
		}
	}

	protected boolean isCallInProcess;

	/**
	 * Counts the user's call-history rows of any type.
	 */
	protected int getCallCount(){
		int result = VCEngine.getManagers().getData().getCallDbManager().getCallsHistoryCount(MyProfile.getMyId(), null, CallHistoryRow.ANY);
		AppLogger.i("DialogSetAvatar", "CallCount " + result);
		return result;
	}

	/**
	 * Static, so it also blocks the rate prompt for other instances of this activity in the same
	 * process once set.
	 */
	private static boolean m_isRateUsDialogNowShowing = false;

	private GoogleSignInClient mGoogleSignInClient;

	/**
	 * Called just before the prompt is shown. It rolls a new threshold and zeroes the stored
	 * duration, so the next prompt needs a fresh 420 to 1200 of accumulated duration.
	 */
	private void resetRateDialogCounter() {
		AppLogger.i("RateUsDialog", "RateUs now show. Set call count to 0");
		showRatingDialogThreshold = Numbers.generateRandom(MIN_CALL_DURATION, MAX_CALL_DURATION);
		pm.setCallDurationForRating(0);
	}

	/**
	 * Every rating zeroes the stored duration and is reported to analytics and to the native
	 * layer, passed as the third device-conference property.
	 */
	@Override
	public void onRatingSet(float rating) {
		pm.setCallDurationForRating(0);

		GAHelper.trackScreen("Rating <" + rating + ">");
		VCEngine.getManagers().getAppLogic().getJniManager().SendDeviceConfProperties(null, null, String.valueOf(rating));

		// A high rating records the positive flag, which stops later threshold rolls and prompts,
		// and opens the store page. A low rating only moves the threshold.
		if (rating >= RATING_THRESHOLD){

			pm.setRateUsPositive( true );
			RateUsBottom.hideDialogFragment(this);
			launchMarket();

		} else {

			AppLogger.i("RateUsDialog", "OldThreshold " + showRatingDialogThreshold);
			showRatingDialogThreshold = Numbers.generateRandom(MIN_CALL_DURATION, MAX_CALL_DURATION);
			AppLogger.i("RateUsDialog", "NewThreshold " + showRatingDialogThreshold);
			AppLogger.i("RateUsDialog", "Rating is " + rating);
		}

		// This toast and the hide call run for both branches, so a high rating also shows the
		// toast after the store intent is started.
		Toast.makeText(this, R.string.msg_toast_for_rate_lower_than_4_or_dismiss, Toast.LENGTH_SHORT).show();
		RateUsBottom.hideDialogFragment(this);
	}

	@Override
	public void onDialogDismiss() {
		AppLogger.i("RateUsDialog", "RateUs was dismissed.");
	}

	/**
	 * The market URI resource is a format string filled with this package name. If no app can open
	 * it, the positive flag is set back to false, so the rate prompt can appear again.
	 */
	private void launchMarket() {
		final Uri uri = Uri.parse(String.format(getResources().getString(R.string.uri_market), getPackageName()));
		final Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(myAppLinkToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getResources().getString(R.string.playmarket_loading_exception), Toast.LENGTH_SHORT).show();
			pm.setRateUsPositive(false);
		}
	}

	private boolean isTrackingRequestSubmitted;

	/**
	 * The banner URL goes through a chooser. Any failure, including a missing URL, is swallowed.
	 */
	public void appBannerClick() {
		String url = PropertiesChecker.getUrlAppBaner();
		AppLogger.i(TAG, "onAppBannerClick url=" + url);
		try {
			Intent intentAppBaner = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			Intent shareIntent= Intent.createChooser(intentAppBaner, null);
			startActivity(shareIntent);
		} catch (Exception ignored) {
		}
	}

	/**
	 * REORDER_TO_FRONT brings an existing profile activity forward instead of stacking a second
	 * one. askSetAvatar is passed as an extra for that screen.
	 */
	public void showProfile(final String id, boolean askSetAvatar) {
		AppLogger.i("MainMenu", "Show profile " + id);
		Intent intent = new Intent(this, VCEngine.appInfo().getActivity(ActivityType.USER_PROFILE));
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra(CustomIntent.EXTRA_PEER_ID, id);
		intent.putExtra(CustomIntent.EXTRA_SET_AVATAR, askSetAvatar);
		startActivity(intent);
	}


	/**
	 * The search key is consumed in this method and the three overrides below, and
	 * onSearchRequested returns false, so the hardware search key never opens system search here.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_SEARCH){
			AppLogger.i(TAG, "onKeyLongPress keyCode= " + keyCode + " event = " + event );
			return true;
		}
		
		return super.onKeyLongPress(keyCode, event);
	}
	
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		
		return super.onKeyShortcut(keyCode, event);
	}

	/**
	 * Posting defers the drawer change until the drawer's queued layout work has run, which allows
	 * a call from lifecycle methods before the first layout.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void closeMenu(){
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerLayout.closeDrawer(GravityCompat.START);
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void openMenu(){
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerLayout.openDrawer(GravityCompat.START);
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean isMenuOpened(){
		return mDrawerLayout.isDrawerOpen(GravityCompat.START);
	}




	protected void showSettingsActivity(){
		Intent activityConfig;

		activityConfig = new Intent(getBaseContext(), VCEngine.appInfo().getActivity(ActivityType.SETTINGS));
		startActivity(activityConfig);
	}



	/**
	 * Opens the dialer only when the current client rights allow calls to mobile numbers;
	 * otherwise the call does nothing.
	 */
	public void showDialerActivity(){
		if(ClientRights.currentRights().callToMobileNumbers) {
			Intent activityConfig;

			activityConfig = new Intent(getBaseContext(), VCEngine.appInfo().getActivity(ActivityType.DIALER));
			startActivity(activityConfig);
		}
	}

	public void showAboutActivity(){
		new AboutDialog().aboutActivity(this);
	}


	/**
	 * Offline users get a toast instead of the conference screen.
	 */
	public void showConferenceActivity(){

		if(!getConnectionChangesHandler().isLoggedInOnlineMode()) {
			Toast.makeText(this, R.string.not_available_in_offline_mode, Toast.LENGTH_SHORT).show();
		} else {
			openConferenceSettings(ConferenceEntranceType.AS_CREATOR);
		}
	}

	private void openConferenceSettings(ConferenceEntranceType entranceType) {
		Intent activityConfig = new Intent(this, VCEngine.appInfo().getActivity(ActivityType.CONFERENCE_ACTIONS));
		startActivity(activityConfig);
	}

	public static boolean backPressed;
	private boolean isNeedToShowAvatarDialogInTheCurrentSession;

	public static boolean stateLoginOk = false;

	private static final int SPACE_CHAR_TO_INT = ' ';

	public static String mABAction = null;

	public static DeepLinkSchemeHelper.DeepLinkAction action = null;

	@Override
	protected void onResumeImpl() {
		TraceHelper.traceActivityLifeCycle();

		super.onResumeImpl();

		// Re-rolled on every resume until the user rates positively, so the target moves between
		// visits.
		if(!pm.isRateUsPositive()) {
			showRatingDialogThreshold = Numbers.generateRandom(MIN_CALL_DURATION, MAX_CALL_DURATION);
			AppLogger.i("RateUsDialog", "GeneratedThreshold " + showRatingDialogThreshold);
		}

		// Clears the conference interlocutor list each time the address book comes back into view.
		PeerStorage.ConferenceInterlocutors.getInstance().clearInterlocutors();

		showSetAvatarDialogIfNeed();

		// A quit request stored in preferences is consumed here. The flag is cleared before
		// quit(), so when quit() does nothing because a conference is active, the request is not
		// retried.
		if (pm.isNeedQuit()) {
			TraceHelper.printTraceMethodName();
			pm.putNeedQuit(false);
			quit();
			return;
		}

		// Registering here and unregistering in onPauseImpl means bus events reach this activity
		// only while it is in the foreground.
		listenBroadcasts();

		// When an urgent activity is shown, the listener for requests is not started.
		if (ActivitySwitcher.showUrgentActivity(this, null)){
			return;
		}
        FacebookWrapperBase.GetInstance().listenFBRequest();
	}

	/**
	 * The rate prompt and NFC dispatch wait until post-resume, when the activity is fully resumed,
	 * which enableForegroundDispatch requires.
	 */
	@Override
	protected void onPostResumeImpl() {
		TraceHelper.traceActivityLifeCycle();
		super.onPostResumeImpl();
		showRateDialogIfNeed();
		if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
			setupForegroundDispatch(this, mNfcAdapter);
		}
	}

	@Override
	protected void onPauseImpl() {
		TraceHelper.traceActivityLifeCycle();
		notListenBroadcasts();

		if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
			stopForegroundDispatch(this, mNfcAdapter);
		}

		super.onPauseImpl();
	}

	/**
	 * The prompt needs four things together: no positive rating yet, no prompt already showing, a
	 * stored duration above the threshold, and the online service server type. Example: threshold
	 * 600 with 650 stored shows it; with 600 stored it does not.
	 */
	private void showRateDialogIfNeed(){
		if( !pm.isRateUsPositive() && ! m_isRateUsDialogNowShowing ){

			int callDurationFromPM = pm.getCallDurationforRating();
			AppLogger.i("RateUsDialog", "ThresholdInPM " + showRatingDialogThreshold);
			AppLogger.i("RateUsDialog", "CallDuraationInPM " + callDurationFromPM);
			if (showRatingDialogThreshold < callDurationFromPM && VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().getServerType() == ServerType.ONLINE_SERVICE){
				resetRateDialogCounter();
				RateUsBottom.showRateUsDialog(this, getResources().getString(R.string.tag_dialog));
				m_isRateUsDialogNowShowing = true;
			}
		}
	}

	@Override
	protected void onDestroyImpl() {
		TraceHelper.traceActivityLifeCycle();

		super.onDestroyImpl();
	}

	/**
	 * Only RESULT_OK results continue the avatar chain; cancelled results fall through to the
	 * listener call at the end.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TraceHelper.traceActivityLifeCycle();

		AppLogger.i(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);

		if (Activity.RESULT_OK == resultCode ) {

			switch (requestCode){
				// The gallery returns a content Uri in data, which goes straight to cropping.
				case CHOOSE_FROM_GALLERY:
					startCropImage(data.getData());
					break;
				// The camera writes to the path chosen in selectAvatarFromCamera. The file is
				// first added to the media gallery to get a Uri, and cropping starts only if that
				// works.
				case MAKE_PHOTO:

					if (mCurrentAvatarPhotoPath != null && !mCurrentAvatarPhotoPath.isEmpty()){
						Uri imageFileUri = AppFilesHelper.addFileToMediaGallery(this, mCurrentAvatarPhotoPath);
						if (imageFileUri != null){
							startCropImage(imageFileUri);
						}
					}
					break;
				// The crop screen returns the output file path under the same "save-path" key that
				// startCropImage sent. The upload task sends it, and both avatar flags are set so
				// the prompt is not shown again.
				case RESIZE_AVATAR:
					String path = data.getStringExtra("save-path");
					new UpdateAvatarTask(MyProfile.getMyId()).execute(path);
					pm.profileImageHasSet(true);
					isNeedToShowAvatarDialogInTheCurrentSession = false;
					break;
			}
		}

		// Every result is also passed on, whatever its code or request, so that listener can
		// handle its own request codes.
		FacebookWrapperBase.GetInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The FSM state must be normal or later in enum order. The one-second delay lets the picture
	 * held by the native layer be checked afterwards. Both branches mark the image as set and
	 * clear the session flag, so the prompt appears at most once.
	 */
	private void showSetAvatarDialogIfNeed() {
		final boolean isFsmStateNormal = FSM.GetState().ordinal() >= FSM.State.normal.ordinal();
		AppLogger.i(TAG_SET_AVATAR_DIALOG, "is fsm state normal =  " + isFsmStateNormal);
		if (isFsmStateNormal && isNeedToShowAvatarDialogInTheCurrentSession) {
			VCEngine.getHandler().postDelayed(() -> {
                final boolean isAvatarExists = isAvatarExists();
                AppLogger.i(TAG_SET_AVATAR_DIALOG, "is avatar exists = " + isAvatarExists);
                if (isAvatarExists) {
                    pm.profileImageHasSet(true);
                    isNeedToShowAvatarDialogInTheCurrentSession = false;
                    AppLogger.i(TAG_SET_AVATAR_DIALOG, "avatar exists ,return");
                } else {
                    pm.profileImageHasSet(true);
                    showSetAvatarDialog();
                    AppLogger.i(TAG_SET_AVATAR_DIALOG, "set avatar dialog has showed");
                    isNeedToShowAvatarDialogInTheCurrentSession = false;
                }
            }, 1000);
		}
	}

	/**
	 * Adds a pseudo missed call for an id that came from a deep link, if there is one.
	 */
	private void addPseudoCallIfNeeded(){
		if (mIdFromDeepLink != null){
			DeepLinkSchemeHelper.addPseudoMissedCall(mIdFromDeepLink);
		}
	}

	/**
	 * Only the "profile" action with an id opens a profile. Both static fields are cleared in
	 * every case, so a deep link is handled only once.
	 */
	public void openProfileIfNeed(){
		if (mABAction != null && (mABAction.equals("profile")) &&
				mIdFromDeepLink != null){
			showProfile(mIdFromDeepLink, false);
		}
		mABAction = null;
		mIdFromDeepLink = null;
	}

	/**
	 * Counts as existing only when the native layer returns picture bytes and avatar upload is
	 * enabled by the server properties.
	 */
	private boolean isAvatarExists(){
		byte[] avatar = VCEngine.getManagers().getAppLogic().getJniManager().GetMyPicture();
		if (avatar != null && PropertiesChecker.isUploadAvatarEnabled()){
			return true;
		}
		return false;
	}

	/**
	 * Clears saved login, the rating and call counters, the avatar flag and notifications. It then
	 * stops the keep-alive service, starts the splash screen with CLEAR_TOP, signs out of Google
	 * and finishes this activity.
	 */
	public void onLogout() {

		TraceHelper.printTraceMethodNameIfNeed();

		pm.putLastGoogleAccount("");
		pm.clearLogin();
		pm.setCallDurationForRating(0);
		pm.saveCallsCount(0);
		pm.profileImageHasSet(false);
		VCEngine.getManagers().getAppLogic().getConferenceManager().setCurrentConferenceType(ConferenceType.ALL2ALL);
		VCEngine.getManagers().getData().getNotificationsStorage().clearAll();
		PreOKeepAliveServiceWrapper.stopService();
		resetDefaultsOfTheCustomServerNotification(false);

		Intent activityLogin = new Intent(getBaseContext(), VCEngine.appInfo().getActivity(ActivityType.SPLASH));
		activityLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(activityLogin);
		googleSignOut();
		finish();
	}

	/**
	 * The client is built lazily with the same email and profile scopes as the default sign-in,
	 * then reused on later calls.
	 */
	private void googleSignOut(){
		if (mGoogleSignInClient == null) {
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestEmail()
					.requestProfile()
					.build();
			mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

		}
		mGoogleSignInClient.signOut();
	}

	/**
	 * Unlike onLogout, this clears the cached contacts and turns off auto-login. It then opens the
	 * login screen with the error code as an extra, so that screen can show why.
	 */
	private void handleLoginError(int loginError) {
		TraceHelper.printTraceMethodNameIfNeed();


		MyProfile.getContacts().clear();
		pm.putLastGoogleAccount("");
		pm.clearLogin();
		MyProfile.setAutologinAvailable(false);


		Intent activityLogin = new Intent(getBaseContext(), VCEngine.appInfo().getActivity(ActivityType.LOGIN));
		activityLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activityLogin.putExtra(CustomIntent.EXTRA_LOGIN_ERROR, loginError);
		startActivity(activityLogin);
		finish();
	}

	public void makeCallAfterOffline(){

	}

	/**
	 * Handles three request codes: contacts (which also reports camera and audio), gallery
	 * storage, and the repeated camera request from the avatar flow.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case CONTACTS_PERMISSIONS_REQUEST: {
				// Only the first permission decides whether contacts are synced, so a grant of
				// just the second contacts permission does not sync.
				if(permissions.length > 0){
					if(permissions[0].equals(Manifest.permission.READ_CONTACTS) || permissions[0].equals(Manifest.permission.WRITE_CONTACTS)) {
						if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
							syncContacts();
						} else {
							android.widget.Toast.makeText(this, R.string.contact_permissions, Toast.LENGTH_SHORT).show();
						}
					}
					// Camera and audio results may come in the same request, and each is checked
					// by its own index. A grant updates the camera or audio manager; a denial
					// shows "call not possible" plus the permission name.
					for(int i = 0; i < permissions.length; i++){
						if(permissions[i].equals(Manifest.permission.CAMERA)){
							if (grantResults[i] == PackageManager.PERMISSION_DENIED){
								Toast.makeText(this, new StringBuilder(getResources().getString(R.string.call_not_possible)).append(getResources().getString(R.string.video_permission)).toString(), Toast.LENGTH_SHORT).show();
							} else {
								VideoDeviceManager.Instance().SetCameraPermission(true);
							}
						}
						if(permissions[i].equals(Manifest.permission.RECORD_AUDIO) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
							Toast.makeText(this, new StringBuilder(getResources().getString(R.string.call_not_possible)).append(getResources().getString(R.string.audio_permission)).toString(), Toast.LENGTH_SHORT).show();
						} else if(permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
							TrueconfAudioManager.Instance().RecordPermissionGranted(true);
						}
					}
				}
			} break;
			// 2348 is the code selectAvatarFromLib uses; a grant calls that method again, and this
			// time its permission check passes.
			case 2348: // gallery permission request
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					selectAvatarFromLib();
				} else {
					Toast.makeText(this, R.string.storage_permission, Toast.LENGTH_SHORT).show();
				}
				break;
			case REPEATED_CAMERA_REQUEST: // camera permission request
				boolean success = true;
				// Every result must be granted. An empty result array leaves success true, and
				// selectAvatarFromCamera then checks the permissions again itself.
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						success = false;
						break;
					}
				}
				if (success){
					selectAvatarFromCamera();
				} else {
					Toast.makeText(this, R.string.video_permission, Toast.LENGTH_SHORT).show();
				}
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public ContactTab getCurrentTab() {
		return null;
	}

	private void showSetAvatarDialog(){
		// SET_AVATAR_DIALOG_ID is the avatar selection menu dialog
		MenuDialogFragment.showMenuDialog(this, MenuDialogConfiguration.SET_AVATAR_DIALOG_ID, null);
	}

	/**
	 * The crop screen is asked for a 1:1 crop scaled to 320 by 320 and saved to a fixed temp file.
	 * Its result comes back as RESIZE_AVATAR. A null Uri starts nothing.
	 */
	private void startCropImage(Uri uri) {
		if (uri != null) {
			Intent intent = new Intent(this, com.vc.gui.cropimage.CropImage.class);
			intent.putExtra("image-uri", uri.toString());
			intent.putExtra("save-path", AppFilesHelper.getCustomTempFile(this, "temp_avatar.jpg").getPath());
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 320);
			intent.putExtra("outputY", 320);
			startActivityForResult(intent, RESIZE_AVATAR);
		}
	}

	/**
	 * The avatar menu reuses MAKE_PHOTO and CHOOSE_FROM_GALLERY as item ids, so a choice goes
	 * straight to the matching selection method.
	 */
	private MenuDialogListener mMenuListener = new SimpleMenuDialogListener() {
		@Override
		public void onMenuItemClick(int menuId) {
			switch (menuId){
				case MAKE_PHOTO:
					selectAvatarFromCamera();
					break;
				case CHOOSE_FROM_GALLERY:
					selectAvatarFromLib();
					break;
			}
		}
	};

	/**
	 * A missing name, or a name that is exactly one space, falls back to the peer id. Example:
	 * name " " with id "a@b" gives the title "a@b"; name "Ann" gives "Ann".
	 */
	private void setMenuDialogTitle(final String peerId, final String peerName, final MenuDialogConfiguration configuration){
		if(TextUtils.isEmpty(peerName)){
			configuration.setTitle(peerId);
		} else if(peerName.length() == 1 && peerName.charAt(peerName.length() - 1) == SPACE_CHAR_TO_INT) {
			configuration.setTitle(peerId);
		} else {
			configuration.setTitle(peerName);
		}
	}

	/**
	 * Built each time the menu fragment asks. The avatar menu always offers the gallery and adds
	 * the photo item only on devices with a camera.
	 */
	@Override
	public MenuDialogConfiguration onConfigureMenuDialog(final int dialogId, final Bundle args) {

		// SET_AVATAR_DIALOG_ID: avatar selection menu
		if(MenuDialogConfiguration.SET_AVATAR_DIALOG_ID == dialogId){

			MenuDialogConfiguration menuDialogConfiguration = new MenuDialogConfiguration();
			menuDialogConfiguration.addMenuItem(CHOOSE_FROM_GALLERY, getString(R.string.avatar_select_from_lib), R.drawable.ic_image_inv)
					.setTitle(getResources().getString(R.string.avatar))
					.setMenuListener(mMenuListener)
					.setPeerId(MyProfile.getMyId());

			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				menuDialogConfiguration.addMenuItem(MAKE_PHOTO, getString(R.string.avatar_make_photo), R.drawable.ic_foto_inv);
			}

			return menuDialogConfiguration;
		}

		// CONTACT_MENU_DIALOG_ID: peer actions menu
		if(MenuDialogConfiguration.CONTACT_MENU_DIALOG_ID == dialogId && null != args) {
			// Item ids here are matched by the switch in the listener below: 0 is call or join, 1
			// chat, 7 buzz, 2 information, 3 add and 8 delete.
			String peerId = args.getString(MenuDialogConfiguration.MENU_DIALOG_PEER_ID_EXTRA);
			String peerName = args.getString(MenuDialogConfiguration.MENU_DIALOG_PEER_NAME_EXTRA);
			MenuDialogConfiguration dialogConfiguration = new MenuDialogConfiguration();
			setMenuDialogTitle(peerId, peerName, dialogConfiguration);

			dialogConfiguration.setPeerId(peerId);
			boolean isUserOnline = getConnectionChangesHandler().isLoggedInOnlineMode();
			// Offline users get no call or join item. A peer that holds a conference gets "join"
			// instead of "call", both under id 0.
			if (isUserOnline) {
				if (PeerInfo.isConferenceHolder(peerId)) {
					dialogConfiguration.addMenuItem(0, getString(R.string.join), R.drawable.im_btn_conference_dialog);
				} else {
					dialogConfiguration.addMenuItem(0, getString(R.string.call), R.drawable.im_btn_call_dialog);
				}
			}
			dialogConfiguration.addMenuItem(1, getString(R.string.chat), R.drawable.im_btn_chat_dialog);
			dialogConfiguration.addMenuItem(7, getString(R.string.buzz), R.drawable.im_btn_buzz_dialog);
			dialogConfiguration.addMenuItem(2, getString(R.string.information), R.drawable.im_btn_user_profile_dialog);
			// This if without braces covers the whole add/delete choice below, so offline users
			// see neither item.
			if (isUserOnline)
			if(!MyProfile.getContacts().isPeerInAb(peerId)){
				dialogConfiguration.addMenuItem(3, getString(R.string.add_contact), R.drawable.im_btn_add_contact_dialog);
			} else {
				dialogConfiguration.addMenuItem(8, getString(R.string.delete_contact), R.drawable.im_btn_delete_contact_dialog);
			}
			dialogConfiguration.setMenuListener(new SimpleMenuDialogListener() {
				@Override
				public void onMenuItemClick(int menuId) {
					// peerId comes from the args bundle and may be absent; then no item does
					// anything.
					if (peerId == null){ return; }
					switch (menuId){
						case 0: // call
							makeCall(peerId);
							break;
						case 1: // chat
							showChat(peerId, "");
							break;
						case 7: // buzz
							break;
						case 2: // view profile
							showProfile(peerId, false);
							break;
						case 3: // add to address book
							ContactActions.addToAb(AddressBookActivity.this, peerId);
							break;
						case 4:
							showProfile(peerId, false);
							break;
						case 5: // back to call
							backToCall();
							break;
						case 6: // logout
							VCEngine.getManagers().getAppLogic().getJniManager().Logout(false, false);
							onLogout();
							break;
						case 8: // delete from address book
							ContactActions.removeFromAbWithConfirm(AddressBookActivity.this, peerId);
							break;
					}

				}
			});

			return dialogConfiguration;
		}

		// Unknown ids, or CONTACT_MENU_DIALOG_ID without args, get no configuration.
		return null;
	}

	/**
	 * Android 13 (TIRAMISU) and later use READ_MEDIA_IMAGES; older versions use
	 * READ_EXTERNAL_STORAGE.
	 */
	private void selectAvatarFromLib() {
		String permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permission = android.Manifest.permission.READ_MEDIA_IMAGES;
		}
		// Without the permission this only requests it under 2348, and the grant calls this method
		// again. The picker starts only if some app can handle ACTION_PICK.
		if (!hasPermission(permission)) {
			requestPermission(2348, permission);
			return;
		}
		final Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, CHOOSE_FROM_GALLERY);
		}
	}

	/**
	 * Needs both the camera and the matching image-read permission. If either is missing, both are
	 * requested under REPEATED_CAMERA_REQUEST.
	 */
	private void selectAvatarFromCamera() {
		String imagePermission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			imagePermission = android.Manifest.permission.READ_MEDIA_IMAGES;
		}
		String cameraPermission = android.Manifest.permission.CAMERA;

		if (!hasPermission(cameraPermission, imagePermission)) {
			requestPermission(REPEATED_CAMERA_REQUEST, cameraPermission, imagePermission);
			return;
		}

		// Cleared first, so a MAKE_PHOTO result can never use a path left over from an earlier
		// attempt when no camera app or temp file is available.
		mCurrentAvatarPhotoPath = null;

		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// The camera app writes to this unique temp file through a FileProvider Uri. The plain
			// path is kept for onActivityResult. No camera app is started if the file cannot be
			// created.
			File photoFile = AppFilesHelper.getUniqueTempImageFile(this);
			if (photoFile != null){
				mCurrentAvatarPhotoPath = photoFile.getPath();
				// Asks the camera app to start with the front camera; apps that ignore this extra
				// use their own default.
				takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
						"com.trueconf.videochat.fileprovider", photoFile));
				startActivityForResult(takePictureIntent, MAKE_PHOTO);
			}
		}
	}
}
