/*
 * Records an uncaught exception before passing it to the handler that was installed before this
 * one. It tries to start CrashReportService, writes the stack trace into default shared
 * preferences, and appends any previous crash to it, so a report can show two crashes in a row.
 * The constructor also stores the current version name for crash reports. Recording errors are
 * caught, and the finally block always delegates.
 */
package com.vc.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.vc.data.preference.CrashInfoPreferencesManager;
import com.vc.service.CrashReportService;
import com.vc.utils.PackageHelper;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AppUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private static final String TAG = AppUncaughtExceptionHandler.class.getSimpleName();
	
	private final Context m_appCtx;

	private final Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
	private final SharedPreferences.Editor settingsEditor;
	private final String stringPrefLastUncaughtException;
	private final String stringPrefLastUncExcStackTrace;
	/**
	 * Created once and never cleared, so a second crash in the same process appends to the text of
	 * the first.
	 */
	private final StringWriter sw;
	private final PrintWriter writer;
	
	public AppUncaughtExceptionHandler(Context ctx, Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandle)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		settingsEditor = preferences.edit();
		stringPrefLastUncaughtException = ctx.getString(R.string.pref_last_uncaught_exception);
		stringPrefLastUncExcStackTrace = ctx.getString(R.string.pref_last_uncaught_exception_stack_trace);
		
		sw = new StringWriter();
		writer = new PrintWriter(sw);
		
		CrashInfoPreferencesManager prefManager = new CrashInfoPreferencesManager(ctx);
		
		prefManager.putCrashReportVersionName(PackageHelper.getVersionName(ctx, true));
		
		m_appCtx = ctx;
		uncaughtExceptionHandler = defaultUncaughtExceptionHandle;
	}

	@Override
	public void uncaughtException(Thread t, Throwable ex)
	{
		try
		{
			// From API 26, a background process must use startForegroundService to start a
			// service. A refused start must not stop the crash from being recorded.
			try
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					m_appCtx.startForegroundService(new Intent(m_appCtx, CrashReportService.class));
				} else
				{
					m_appCtx.startService(new Intent(m_appCtx, CrashReportService.class));
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// The text only reaches sw once writer is flushed below.
			ex.printStackTrace(writer);

			if (ex instanceof ExceptionInInitializerError)
			{
				final Exception o = (Exception) ex.getCause();
				AppLogger.e("ExceptionInInitError", o.getMessage());
			}

			final SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(m_appCtx);
			String prevException = null;
			String prevExStacktrace = null;
			// The previous value is read before it is overwritten; a value stored under this key
			// that is not a String throws ClassCastException, which leaves it null.
			if (spref != null && spref.contains(stringPrefLastUncaughtException))
			{
				try
				{
					prevException = spref.getString(stringPrefLastUncaughtException, "");
				} catch (ClassCastException ignore)
				{
				}
			}
			
			writer.flush();
			
			// commit writes synchronously, so the value is saved before the process is killed.
			settingsEditor.putString(stringPrefLastUncaughtException, sw.toString());
			settingsEditor.commit();
			String stackTrace = AppLogger.getStackTraceString(ex);
			if (spref != null && spref.contains(stringPrefLastUncExcStackTrace))
			{
				try
				{
					prevExStacktrace = spref.getString(stringPrefLastUncExcStackTrace, "");
				} catch (ClassCastException ignore)
				{
				}
				
				settingsEditor.remove(stringPrefLastUncExcStackTrace).apply();
			}
			
			if (prevExStacktrace != null || prevException != null)
			{
				try
				{
					StringBuilder sb = new StringBuilder(stackTrace);
					sb.append("\nPrevious exception was ");
					if (prevException == null)
						sb.append("<none>");
					else
						sb.append(prevException);
					if (prevExStacktrace != null)
					{
						sb.append(" with stack\n")
						  .append(prevExStacktrace);
					}
					stackTrace = sb.toString();
				} catch (Exception ignore)
				{
				}
			}
			settingsEditor.putString(stringPrefLastUncExcStackTrace, stackTrace);
			settingsEditor.commit();
			AppLogger.e(TAG, sw.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs even when recording fails, so the default behaviour, usually ending the
			// process, still happens.
			uncaughtExceptionHandler.uncaughtException(t, ex);
		}
	}
}
