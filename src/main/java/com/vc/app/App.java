/*
 * Base application that tracks whether the app is in use and drives the user's presence status and
 * a delayed shutdown from that. It watches the process lifecycle: ON_START runs the foreground
 * steps, ON_STOP the background steps, and ON_DESTROY sets the status to LOGOFF. onCreate must run
 * before anything else, because it sets sApp and creates AppInfo, which passes itself back through
 * setAppInfo, and the static accessors read both. When the app goes to the background with an idle
 * conference, a quit task is posted; if it is not cancelled, it posts EventCloseClient, which this
 * class receives and answers with LOGOFF. Subclasses supply the GUI helper, behaviour helper and
 * activity classes, which the inner provider hands on.
 */
package com.vc.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.vc.data.enums.PeerStatus;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.logic.ThemeHelper;
import com.vc.intent.EventCloseClient;
import com.vc.interfaces.AppCustomizableBehavior;
import com.vc.interfaces.AppGuiCompatibilityHelper;
import com.vc.interfaces.IAppInfoProvider;
import com.vc.interfaces.ILightHandler;
import com.vc.interfaces.IManagersStorage;
import com.vc.model.ActivitySwitcher;
import com.vc.model.AppUtils;
import com.vc.model.FutureExecutor;
import com.vc.model.RunConfig;
import com.vc.model.VCEngine;
import com.vc.security.ManagersStorage;
import com.vc.service.fcm.FirebaseDataHolderBase;
import com.vc.utils.PackageHelper;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

public abstract class App extends MultiDexApplication implements LifecycleEventObserver
{
	public static final String TAG = App.class.getSimpleName();
	
	protected FirebaseDataHolderBase mFirebaseData;
	
	private static App sApp;
	/**
	 * Delay in milliseconds between scheduling a quit and posting EventCloseClient; returning to
	 * the foreground within it cancels the quit.
	 */
	private final int QUIT_DELAY = 5000;
	/**
	 * Null until AppInfo.getInstance runs in onCreate, so any static method that reads it fails
	 * before that.
	 */
	private static AppInfo appInfo;
	
	
	protected abstract AppGuiCompatibilityHelper getAppGuiCompatibilityHelper();
	protected abstract AppCustomizableBehavior getCustomizableBehaviorHelper();
	protected abstract Class<?> getActivityByType(ActivitySwitcher.ActivityType type);
	
	
	@Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event)
	{
        switch (event) {
            case ON_START:
                onAppForeground();
                break;
            case ON_STOP:
                // Passes false, so the background steps are skipped when the app is already
                // in the background.
                onAppBackground(false);
                break;
            case ON_DESTROY:
                quitApp();
                break;
            default:
                break;
        }
    }
	
	
	public static void setAppInfo(AppInfo appInfo_)
	{
		App.appInfo = appInfo_;
	}
	
	/**
	 * Reads the process importance from the system rather than the AppInfo flag; a visible but
	 * unfocused process also counts as foreground.
	 */
	public static boolean isAppForeground() {
		ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(myProcess);
		return (myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
	}
	
	/**
	 * Both forwarders read sApp, so calling them before onCreate throws NullPointerException.
	 */
	public static void onApplicationForeground()
	{
		sApp.onAppForeground();
	}
	
	public static void onApplicationBackground(boolean force)
	{
		sApp.onAppBackground(force);
	}
	
	public static void setLastActivity(Activity activity)
	{
		appInfo.getM_engine().setLastActivity(activity);
	}
	
	public static IManagersStorage getNotFakeManagers()
	{
		return VCEngine.getManagers();
	}
	
	public static ILightHandler getHandler()
	{
		return VCEngine.getHandler();
	}
	
	public static FutureExecutor getExecutor()
	{
		return VCEngine.getExecutor();
	}
	
	private static ThemeHelper themeHelper;
	
	public static ThemeHelper getThemeHelper()
	{
		return themeHelper;
	}
	
	public static void setThemeHelper(ThemeHelper themeHelper)
	{
		App.themeHelper = themeHelper;
	}
	
	public static IAppInfoProvider appInfo()
	{
		return appInfo.getM_appInfo();
	}

	
	public App()
	{

	}
	
	@Override
	public void onCreate()
	{
		AppLogger.i(TAG, "Create");
		// Set first, because the provider created below and the static forwarders read sApp.
		sApp = this;
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
		super.onCreate();
		// Only the first call builds the singleton, and that call also stores it in appInfo
		// through setAppInfo, so the return value is not needed here.
		AppInfo.getInstance(this, new AppInfoProvider());
		
		// EventBus throws if a subscriber registers twice; registering here lets onEventMainThread
		// receive EventCloseClient.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	
	public PreferencesManager obtainPreferencesManager() 
	{
		return appInfo.getM_engine().obtainPreferencesManager();
	}
	
	public static App instance() {
		return sApp;
	}
	
	
	protected ManagersStorage getEngineManagers()
	{
		return VCEngine.getManagers();
	}
	
	
	/**
	 * Feeds the engine its configuration, host, account constants and the helpers that the
	 * subclass provides; the Google login flag and deep link are plain mutable fields set from
	 * outside.
	 */
	private final class AppInfoProvider implements IAppInfoProvider
	{
		private final RunConfig mConfig;
		private final String mHost;
		private boolean m_isGoogleLogin = false;
		private Uri m_facebookDeepLink = null;
		
		private boolean m_isMainProcess;

		
		AppInfoProvider()
		{
			mConfig = new RunConfig(App.this);
			mHost = AppInfo.APP_HOST;
			
			// The main process is the one whose name equals the package name; AppInfo starts the
			// engine only when this is true.
			String processName = AppUtils.getAppName(App.this, android.os.Process.myPid());
			m_isMainProcess = processName.equals(App.this.getPackageName());
		}

		@Override
		public Class<?> getActivity(ActivitySwitcher.ActivityType type)
		{
			return sApp.getActivityByType(type);
		}

		@Override
		public String getAccountName()
		{
			return AppInfo.ACCOUNT_NAME;
		}
		
		@Override
		public String getAccountType()
		{
			return AppInfo.ACCOUNT_TYPE;
		}

		@Override
		public Context getAppCtx()
		{
			return App.this;
		}

		@Override
		public String getAppName()
		{
			return sApp.getString(R.string.app_name);
		}

		@Override
		public RunConfig getConfig()
		{
			return mConfig;
		}

		@Override
		public AppCustomizableBehavior getCustomizableLogicHelper()
		{
			return sApp.getCustomizableBehaviorHelper();
		}

		@Override
		public AppGuiCompatibilityHelper getGuiHelper()
		{
			return sApp.getAppGuiCompatibilityHelper();
		}

		@Override
		public String getHost()
		{
			return mHost;
		}

		@Override
		public String getVersionName()
		{
			return PackageHelper.getVersionName(sApp, true);
		}
		
		@Override
		public boolean isMainProcess()
		{
			return m_isMainProcess;
		}
		
		@Override
		public boolean isGoogleLogin()
		{
			return m_isGoogleLogin;
		}
		
		@Override
		public void setGoogleLogin(boolean is_google_login)
		{
			m_isGoogleLogin = is_google_login;
		}
		
		@Override
		public Uri getFacebookDeepLink()
		{
			return m_facebookDeepLink;
		}
		@Override
		public void setFacebookDeepLink(Uri deep_link)
		{
			m_facebookDeepLink = deep_link;
		}

	}
	
	/**
	 * Kept as one instance so that removeCallbacks in onAppForeground can cancel a quit that is
	 * still pending.
	 */
	private final Runnable quitRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			EventBus.getDefault().post(new EventCloseClient());
		}
	};
	
	private void onAppForeground()
	{
		AppLogger.i(TAG, "onAppForeground. Was " + appInfo.isAppForeground());
		// The foreground steps run only when the app was last seen in the background (its own
		// state, not the process importance, which already says foreground at ON_START).
		if (appInfo.isAppForeground()) {
			return;
		}
		
		// Cancels a pending quit before the app is marked foreground, so a quick return within
		// QUIT_DELAY keeps the client running.
		VCEngine.getHandler().removeCallbacks(quitRunnable);
		VCEngine.getManagers().checkManagers();
		
		appInfo.setAppForeground(true);
		
		VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().appGoesForeground();
		VCEngine.getManagers().getAppLogic().getJniManager().SetMyStatus(PeerStatus.ONLINE.toInt());
	}
	
	private void onAppBackground(boolean forced)
	{
		AppLogger.i(TAG, "onAppBackground. Was foreground:" + appInfo.isAppForeground() + "; force: " + forced);
		// Runs if the app was last seen in the foreground, or if forced is true.
		if (!appInfo.isAppForeground() && !forced)
			return;
		
		appInfo.setAppForeground(false);
		
		VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().appGoesBackground();
		
		// A quit is scheduled only when no conference is active; during a call the app stays
		// connected in the background.
		if(VCEngine.getManagers().getAppLogic().getConferenceManager().isIdle())
			startQuit();
	}
	
	private void startQuit()
	{
		// Each call posts again; removeCallbacks clears every queued copy.
		VCEngine.getHandler().postDelayed(quitRunnable, QUIT_DELAY);
	}
	
	/**
	 * Checks the process importance, not the stored flag, and schedules a quit without checking
	 * the conference state.
	 */
	public static void checkBackgroundState()
	{
		if (!isAppForeground())
			sApp.startQuit();
	}
	
	/**
	 * Reached from ON_DESTROY and from EventCloseClient, including the one that quitRunnable
	 * posts.
	 */
	private void quitApp()
	{
		VCEngine.getManagers().getAppLogic().getJniManager().SetMyStatus(PeerStatus.LOGOFF.toInt()); // устанавливаем статус в логофф
	}
	
	/**
	 * The EventBus calls this on the main thread for every EventCloseClient posted on the default
	 * bus.
	 */
	public void onEventMainThread(EventCloseClient event)
	{
		quitApp();
	}
}
