/*
 * Process-wide singleton that owns the app's shared services: main-thread handler, future
 * executor, crash helper, preferences, device preset and the AppStatesExecutor holding the
 * managers. create must run on the main thread before any static accessor, since those dereference
 * m_sEngine and throw NullPointerException while it is null. getManagers and getStateSwitcher also
 * need start to have run in the main process, because only that path sets m_stateSwitcher. The run
 * config is static and stays the mock instance until the constructor replaces it.
 */
package com.vc.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.Call;
import com.vc.hwlib.DevicePreset;
import com.vc.interfaces.IAppInfoProvider;
import com.vc.interfaces.ILightHandler;
import com.vc.listeners.PhoneStateChangeHandler;
import com.vc.security.LightHandler;
import com.vc.security.ManagersStorage;
import com.vc.tasks.AppStatesExecutor;
import com.vc.utils.FileManager;
import com.vc.utils.network.FacebookWrapperBase;

public final class VCEngine {
	private static final String TAG = VCEngine.class.getSimpleName();

	@SuppressLint("StaticFieldLeak")
	private static volatile VCEngine m_sEngine = null;

	/**
	 * getConfig can be called before create and then returns MOCK_INSTANCE.
	 */
	private static RunConfig m_runConfig = RunConfig.MOCK_INSTANCE;

	public boolean isVisicall = false;
	private final IAppInfoProvider m_appInfo;
	private Activity m_lastActivity;
	public Call m_lastCallActivity = null;
	private final CrashHelper m_crashHelper;

	// - handler thread-----
	private final LightHandler m_mainThreadHandler;
	private final FutureExecutor m_executor;

	// -- managers ---------------------------------------------------------
	private final PreferencesManager m_pm;

	public String profile = "";
	private DevicePreset m_devicePreset = new DevicePreset();

	private AppStatesExecutor m_stateSwitcher;

	public static VCEngine create(IAppInfoProvider appInfo) {
		// When an instance exists, create returns it without any check; inside the lock a non-null
		// value means another thread won the race, and that throws.
		if (m_sEngine == null) {
			synchronized (VCEngine.class) {
				if (m_sEngine != null) {
					throw new IllegalStateException(TAG + ": Already created");
				}
				// The main-thread check runs only on the creating call.
				if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
					throw new IllegalStateException(TAG + ": called not from main thread");
				}
				m_sEngine = new VCEngine(appInfo);
			}
		}
		return m_sEngine;
	}

	private VCEngine(IAppInfoProvider appInfo) {
		final Context appCtx = appInfo.getAppCtx();
		m_appInfo = appInfo;
		m_mainThreadHandler = new LightHandler();
		m_executor = new FutureExecutor();
		m_crashHelper =new CrashHelper(appCtx);
		// The real config replaces the mock before preferences and the other services are set up.
		m_runConfig = m_appInfo.getConfig();
		m_pm = new PreferencesManager(appCtx);
		m_pm.updatePreferences();
		FacebookWrapperBase.GetInstance().init(appCtx);
		initWorkManager(appCtx);
	}

	private void initWorkManager(Context context) {
		// WorkManager.initialize throws if called twice, so it is called only when no instance
		// exists yet.
		if (!WorkManager.isInitialized()) {
			Configuration configuration = new Configuration.Builder()
					.build();

			WorkManager.initialize(context, configuration);
		}
	}

	public static VCEngine instance() {
		return m_sEngine;
	}

	public static IAppInfoProvider appInfo() {
		return m_sEngine.m_appInfo;
	}

	public static RunConfig getConfig() {
		return m_runConfig;
	}

	public CrashHelper getCrashHelper() {
		return m_crashHelper;
	}

	public static DevicePreset getDevPreset() {
		return m_sEngine.m_devicePreset;
	}

	public static ILightHandler getHandler() {
		return m_sEngine.m_mainThreadHandler;
	}

	public static FutureExecutor getExecutor() {
		return m_sEngine.m_executor;
	}

	public static ManagersStorage getManagers() {
		// m_stateSwitcher stays null until start runs in the main process, so this throws before
		// that and in every other process.
		return m_sEngine.m_stateSwitcher.getManagers();
	}

	public static AppStatesExecutor getStateSwitcher() {
		return m_sEngine.m_stateSwitcher;
	}

	public Call getLastCallActivity() {
		return m_lastCallActivity;
	}

	public void setLastCallActivity(Call _activity) {
		m_lastCallActivity = _activity;
	}


	public Activity getLastActivity() {
		return m_lastActivity;
	}

	public void setLastActivity(Activity _activity) {
		m_lastActivity = _activity;
	}

	public PreferencesManager obtainPreferencesManager() {
		return m_pm;
	}

	public void initDeviceInfo() {
		// Replaces the default-constructed preset; until this runs, getDevPreset returns an empty
		// DevicePreset.
		m_devicePreset = JsonDeviceDataParser.fillPresetData(m_appInfo.getAppCtx());
	}

	public void start() {
		// Other processes skip all of this, so they get no state executor, sounds or file cleanup.
		if (m_appInfo.isMainProcess()) {
			Context appCtx = m_appInfo.getAppCtx();
			// The result is unused; the call is made so the instance gets created.
			PhoneStateChangeHandler.getInstance();

			m_stateSwitcher = new AppStatesExecutor();

			// The state executor is created and started before sounds are set up and old files are
			// deleted.
			m_stateSwitcher.start();

			ConferenceManager.setupCallAndNotificationSounds(appCtx);
			FileManager.getINSTANCE().deleteOldFilesIfNeed();
		}
	}
}
