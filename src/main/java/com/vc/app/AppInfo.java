/*
 * Process-wide singleton that sets up the app when App.onCreate first calls getInstance. Its
 * constructor installs the default EventBus, creates the engine from the provider, wraps the crash
 * handler, starts the engine only in the main process, and initializes EmojiCompat. The foreground
 * flag it exposes is static, and App reads and writes it to decide whether to run its foreground
 * and background steps.
 */
package com.vc.app;

import android.app.Application;

import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;

import com.vc.gui.views.opengl.GFXStateController;
import com.vc.interfaces.IAppInfoProvider;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.utils.network.FacebookWrapperBase;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusBuilder;
import de.greenrobot.event.EventBusException;

public class AppInfo
{
	private static final String TAG = AppInfo.class.getSimpleName();

	private static AppInfo INSTANCE;

	public static final String APP_HOST = "app-host.example";
	public static boolean loginSaved = false;
	
	public static boolean isPrintLog = false;
	private static Application application;

	private IAppInfoProvider m_appInfo;
	private VCEngine m_engine;
	
	protected static String ACCOUNT_TYPE = "com.vc.videochat";
	protected static String ACCOUNT_NAME = "videochat";
	protected FacebookWrapperBase mFBWrapper = new FacebookWrapperBase();
	private GFXStateController mGFXStateController;
	
	/**
	 * Starts false, so the first ON_START runs the foreground steps.
	 */
	private static boolean isAppForeground = false;

	
	/**
	 * The default EventBus must be installed before its first getDefault call; if one already
	 * exists, the builder throws and the exception is only logged.
	 */
	private AppInfo(Application app, IAppInfoProvider appInfo_)
	{
		application = app;
		
		try 
		{
			EventBusBuilder builder = EventBus.builder();
			builder.logNoSubscriberMessages(false).sendNoSubscriberEvent(false).installDefaultEventBus();
		} 
		catch (EventBusException ex) 
		{
			AppLogger.i(TAG, "EventBus registered already.");
		}
		
		m_appInfo = appInfo_;
		
		m_engine = VCEngine.create(m_appInfo);
		
		// The previous default handler is passed in, so crashes are recorded first and then handed
		// on to it.
		Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtExceptionHandler(app, Thread.getDefaultUncaughtExceptionHandler()));
		
		if(m_appInfo.isMainProcess())
		{
			m_engine.start();
		}
		
		// EmojiCompat init
		initEmojiCompat();
		
		mGFXStateController = new GFXStateController();
	}
	
	private void initEmojiCompat()
	{
		BundledEmojiCompatConfig config = new BundledEmojiCompatConfig(application);
		config.setReplaceAll(true);
		EmojiCompat.init(config);
	}
	
	/**
	 * Not synchronized; after the first call, the arguments are ignored and the existing instance
	 * is returned.
	 */
	public static AppInfo getInstance(Application app, IAppInfoProvider appInfo)
	{
		if (INSTANCE == null) 
		{
			INSTANCE = new AppInfo(app, appInfo);
			App.setAppInfo(INSTANCE);
		}
		
		return INSTANCE;
	}

	public IAppInfoProvider getM_appInfo()
	{
		return m_appInfo;
	}

	public VCEngine getM_engine()
	{
		return m_engine;
	}
	
	public boolean isAppForeground()
	{
		return isAppForeground;
	}
	
	public void setAppForeground(boolean appForeground)
	{
		isAppForeground = appForeground;
	}
}
