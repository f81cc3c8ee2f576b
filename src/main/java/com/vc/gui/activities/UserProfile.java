/*
 * Base screen for user profiles. While started, it listens on the default EventBus for logout and
 * form-order events and registers a Shaker. It drops both in onPauseImpl and restores them in
 * onResume. Subclasses supply the peer id, the UI setup and the resume hook, and the own-profile,
 * ban and avatar-upload checks all derive from that peer id. prepareUrl appends the caller id and
 * login session key to a web URL.
 */
package com.vc.gui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.vc.data.chat.ChatPage;
import com.vc.data.contacts.MyProfile;
import com.vc.hwlib.sensors.Shaker;
import com.vc.intent.EventLogout;
import com.vc.intent.EventUpdateFormOrder;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.ActivitySwitcher;
import com.vc.model.PropertiesChecker;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;
import com.vc.utils.network.UrlBuilder;
import com.vc.utils.network.UrlPair;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class UserProfile extends TCBaseActivity implements Shaker.OnShakeListener {

	public static final String TEMP_AVATAR_FILE_NAME = "temp_avatar.jpg";

	public static final int AVATAR_WIDTH = 320;
	public static final int AVATAR_HEIGHT = 320;

	private Shaker mShaker;

	/**
	 * True when onPauseImpl found the activity registered on the bus, so onResume knows to restore
	 * registration after a pause that was not followed by a stop and start.
	 */
	private boolean mCallbacksPaused = false;

	private static final String TAG = UserProfile.class.getSimpleName();
	private static final boolean PRINT_LOG = VCEngine.getConfig().isDebug;

	/**
	 * Static, so the flag is shared by every instance and outlives any single activity.
	 */
	public static boolean requestUpdateAvatarInTheLeftDrawer = false;

	protected static boolean isNewAvatarSelecting = false;

	public static String prepareUrl(String url) {
		final String callId = MyProfile.getMyId();
		url = url.trim();
		List<UrlPair> par = UrlBuilder.getUrlQueryList(url);
		if (callId != null && callId.length() > 0)
			par.add(UrlPair.createUrlPair("call_id", callId));

		final String sessionKey = LibUtils.getInstance().getLoginSessionKey();
		if (sessionKey != null && sessionKey.length() > 0)
			par.add(UrlPair.createUrlPair("k", sessionKey));

		return UrlBuilder.getParametrizedUrl(url, par, false);
	}

	private void listenCallbacks() {
		OnBroadcastEnable();
	}

	private void notListenCallbacks() {
		OnBroadcastDisable();
	}

	public void onEventMainThread(EventLogout event) {
		if (PRINT_LOG)
			AppLogger.i(TAG, "Receive EventLogout");
		skipToMainActivity();
	}

	public void onEventMainThread(EventUpdateFormOrder event) {
		if (PRINT_LOG)
			AppLogger.i(TAG, "Receive EventUpdateFormOrder");
		ActivitySwitcher.showUrgentActivity(this, null);
	}

	/**
	 * Registering twice throws, so callers must check the bus first or pair this with
	 * OnBroadcastDisable.
	 */
	private void OnBroadcastEnable() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		} else {
			throw new IllegalStateException(getString(R.string.exception_eventbus));
		}
	}

	private void OnBroadcastDisable() {
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreateImpl(Bundle savedInstanceState) {
		TraceHelper.traceActivityLifeCycle();
		setupUI();
		mShaker = new Shaker(this);
	}

	@Override
	protected void onStartImpl() {
		// When an urgent activity is shown, nothing is registered, so the bus and the shaker stay
		// off for this start.
		if (ActivitySwitcher.showUrgentActivity(this, null)) {
			return;
		}
		listenCallbacks();
		activityResumed();
		mShaker.register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCallbacksPaused) {
			mCallbacksPaused = false;
			// After a stop and start, onStartImpl has already registered, so this check skips a
			// second registration that would throw.
			if (!EventBus.getDefault().isRegistered(this)) {
				listenCallbacks();
				mShaker.register(this);
			}
		}
	}

	@Override
	protected void onPauseImpl() {
		// Recorded before unregistering, since afterwards isRegistered would report false.
		mCallbacksPaused = EventBus.getDefault().isRegistered(this);
		notListenCallbacks();
		mShaker.unregister();
	}

	/**
	 * The base value is null, which makes isMyProfile false unless a subclass overrides it.
	 */
	protected String getPeerId() {
		return null;
	}

	@Override
	public void shakingStarted() {

	}

	@Override
	public void shakingStopped() {
	}

	@Override
	public void shaking() {

	}

	protected void setupUI() {

	}

	protected void activityResumed() {

	}

	public void skipToMainActivity() {
		// Clear-top brings an existing splash activity forward and removes the activities above
		// it; finish then also closes this one.
		final Intent activityLogin = new Intent(getBaseContext(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.SPLASH));
		activityLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(activityLogin);
		finish();
	}

	protected void openChat(String peerId) {
		final Intent chatIntent = new Intent(this, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT));
		// Reorder-to-front reuses an already running chat activity instead of stacking a new one;
		// the extra carries the peer id and its P2P chat id.
		chatIntent.setFlags(chatIntent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		chatIntent.putExtra("CHAT", new ChatPage(peerId, ChatManagerHelper.getP2PChatIdByPeer(peerId)));
		startActivity(chatIntent);
	}

	/**
	 * Use with caution!
	 */
	public JniMethodConvention getJniManager() {
		return VCEngine.getManagers().getAppLogic().getJniManager();
	}

	public boolean userIsBlocked() {
		// The user's own profile is never reported as blocked; for any other profile the JNI ban
		// list decides.
		return !isMyProfile() && getJniManager().IsInBanListWithLog(getPeerId());
	}

	public boolean isMyProfile() {
		final String peerId = getPeerId();
		// Compares case-insensitively with the logged-in id; a null peer id yields false.
		return peerId != null && peerId.equalsIgnoreCase(MyProfile.getMyId());
	}

	public boolean isUploadAvatarEnabled() {
		return isMyProfile() && PropertiesChecker.isUploadAvatarEnabled();
	}

	public static boolean isNewAvatarSelecting() {
		return isNewAvatarSelecting;
	}

}
