/*
 * Foreground service whose one notification shows the app's current state, in this priority order:
 * incoming call, then outgoing call or active conference, then online status. onStartCommand picks
 * the notification through handleStart, or shuts the service down when stopping is requested or
 * there is nothing to show. During a conference, a main-thread Handler reruns a runnable every
 * second that rewrites the elapsed time and reposts the notification. The runnable is removed in
 * onDestroy and onTaskRemoved.
 */
package com.vc.data;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.notification.factory.AppNotificationFactory;
import com.vc.interfaces.IConferenceManager;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import java.util.concurrent.TimeUnit;

public class NotificationsService extends Service {
    public static final String EXTRA_STOP = "stop";

    /**
     * Every startForeground call uses this id, so each state replaces the same notification rather
     * than adding a new one.
     */
    public static int notificationId = 2312;

    private Handler mUpdatesHandler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds between conference timer refreshes.
     */
    public final static int UPDATE_DELAY = 1000;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Check we want to start
        if (intent.getBooleanExtra(NotificationsService.EXTRA_STOP, false) || !handleStart()) {
            // On Android O and later, a service started as foreground must call startForeground
            // before it stops, so a notification is posted briefly and then removed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppNotificationFactory factory = AppNotificationFactory.getInstance();
                startForeground(notificationId, factory.buildAppStateNotification().build());
            }

            stopForeground(true);
            stopSelf();
        }
        // The system will not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    private boolean handleStart() {
        PreferencesManager pm = new PreferencesManager(this);
        final AppNotificationFactory factory = AppNotificationFactory.getInstance();
        final IConferenceManager cm = VCEngine.getManagers().getAppLogic().getConferenceManager();

        boolean showAppStatus = pm.isShowAppStatus();
        boolean inConference = cm.isConference();
        boolean isPlaceCall = cm.isPlaceCall() || cm.isPlaceFakeCall();
        boolean isReceiveCall = cm.isReceiveCall() || cm.isReceiveFakeCall();

        // With no call or conference, the service shows the status notification only if the
        // preference is on and the user is logged in online. Otherwise false makes onStartCommand
        // stop the service.
        if (!inConference && !isPlaceCall && !isReceiveCall) {
            if(showAppStatus && VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().isLoggedInOnlineMode()) {
                NotificationCompat.Builder builder = factory.buildAppStateNotification();
                startForeground(notificationId, builder.build());
                return true;
            } else {
                return false;
            }
        }

        NotificationCompat.Builder builder;
        // An incoming call takes precedence over an outgoing call or conference that is active at
        // the same moment.
        if (isReceiveCall) {
            //for API < 29 forbid showing of fullscreen notification, except on MIUI devices with API >= 26
            //if app is in foreground use default call notification instead
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    || (VCEngine.getDevPreset().isMIUI() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O))
                    && !App.isAppForeground()) {
                builder = factory.buildFullScreenNotification();
            } else {
                builder = factory.buildReceiveCallNotification(App.isAppForeground());
            }

        } else {
            boolean isJoiningConference = VCEngine.getManagers().getAppLogic().getConferenceManager().isJoiningConference();
            // An outgoing call wins over the conference status when both flags are set.
            builder = isPlaceCall ? factory.buildOutgoingCallNotification(isJoiningConference) : factory.buildConferenceStatusNotification();
            // Only the conference builder is kept for the timer, so outgoing-call notifications
            // never get a duration.
            if(inConference) {
                mInConferenceNotificationBuilder = builder;
            }
            updateTimerIfNeed();
        }

        startForeground(notificationId, builder.build());
        return true;
    }

    private NotificationCompat.Builder mInConferenceNotificationBuilder;
    /**
     * Does nothing until a conference builder has been stored.
     */
    private Runnable updateConferenceTimeRunnable = () -> {
        if(mInConferenceNotificationBuilder != null) {
            boolean isConference = !VCEngine.getManagers().getAppLogic().getConferenceManager().isP2PCall();

            long duration = VCEngine.getManagers().getAppLogic().getConferenceManager().getConferenceDuration();

            // Example: 3,725,000 ms gives hour 1, minute 62−60=2 and sec 3725−3600−120=5,
            // formatted as "01:02:05".
            long hour = TimeUnit.MILLISECONDS.toHours(duration);
            long minute = TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(hour);
            long sec = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.HOURS.toSeconds(hour) - TimeUnit.MINUTES.toSeconds(minute);
            String time = String.format("%02d:%02d:%02d", hour, minute, sec);

            mInConferenceNotificationBuilder.setContentText(VCEngine.appInfo().getAppCtx().getString(isConference ?
                    R.string.conference_in_progress_with_duration : R.string.current_call_with_duration, time));

            startForeground(notificationId, mInConferenceNotificationBuilder.build());
            // Reschedules itself. The chain stops once isConference turns false, because
            // updateTimerIfNeed then posts nothing.
            updateTimerIfNeed();
        }
    };


    /**
     * Posts one delayed run only while in a conference.
     */
    public void updateTimerIfNeed() {
        final IConferenceManager cm = VCEngine.getManagers().getAppLogic().getConferenceManager();
        boolean inConference = cm.isConference();

        if(inConference) {
            mUpdatesHandler.postDelayed(updateConferenceTimeRunnable, UPDATE_DELAY);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending timer runs so the runnable does not call startForeground on a destroyed
        // service.
        mUpdatesHandler.removeCallbacks(updateConferenceTimeRunnable);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // When the user removes the task, the app-state notification stops and the timer is
        // cancelled, although the service itself is not stopped here.
        VCEngine.getManagers()
                .getData()
                .getNotificationsStorage()
                .stopAppStateNotify();
        mUpdatesHandler.removeCallbacks(updateConferenceTimeRunnable);
    }
}
