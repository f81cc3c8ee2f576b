/*
 * Posts or removes the app's ongoing status notification from a WorkManager job, choosing its
 * content from the conference manager's call state. doWork reads the "stop" input flag and either
 * builds a notification through buildNotification or cancels it, always under
 * NotificationsService.notificationId. During a conference the builder is kept in a field, and a
 * runnable on a main-thread handler rewrites its text with the elapsed time once a second. The
 * runnable reposts itself until the conference manager reports idle or no conference. The handler
 * is static, so its queue is shared by every worker instance.
 */
package com.vc.data;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.notification.factory.AppNotificationFactory;
import com.vc.interfaces.IConferenceManager;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import java.util.concurrent.TimeUnit;

public class NotificationsWorker extends Worker {

    /**
     * Static and bound to the main looper, so posted timer runnables outlive the worker that
     * posted them and run on the UI thread.
     */
    private static final Handler mUpdatesHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only when buildNotification sees an active conference; until then the timer runnable
     * does nothing.
     */
    private NotificationCompat.Builder mInConferenceNotificationBuilder;

    public NotificationsWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data inputData = getInputData();
        // A true "stop" value leads to posting a notification; a missing or false value leads to
        // the cancel branch.
        boolean isRunning = inputData.getBoolean("stop", false);
        if (isRunning) {
            showNotification(buildNotification());
        } else {
            // Passing null drops every pending callback on the shared handler, which ends the
            // timer loop before the notification is cancelled so a late tick cannot post it again.
            mUpdatesHandler.removeCallbacksAndMessages(null);
            clearNotification();
        }
        return Result.success();
    }


    private void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NotificationsService.notificationId);
    }

    private void showNotification(Notification notification) {
        if (notification != null) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NotificationsService.notificationId, notification);
        }
    }

    /**
     * Refreshes the conference notification text with the elapsed time. Example: a duration of
     * 3725000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3600 - 120 = 5 seconds, shown as
     * 01:02:05.
     */
    private Runnable updateConferenceTimeRunnable = () -> {
        if (mInConferenceNotificationBuilder != null) {
            if (VCEngine.getManagers().getAppLogic().getConferenceManager().isIdle()) {
                clearNotification();
            } else {
                boolean isConference = !VCEngine.getManagers().getAppLogic().getConferenceManager().isP2PCall();
                long duration = VCEngine.getManagers().getAppLogic().getConferenceManager().getConferenceDuration();
                long hours = TimeUnit.MILLISECONDS.toHours(duration);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(hours);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);
                String time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                mInConferenceNotificationBuilder.setContentText(VCEngine.appInfo().getAppCtx().getString(isConference ? R.string.conference_in_progress_with_duration : R.string.current_call_with_duration, time));
                showNotification(mInConferenceNotificationBuilder.build());
                // Schedules the next tick one second later, but only while a conference is still
                // reported.
                updateTimerIfNeed();
            }
        }
    };

    /**
     * With no conference, outgoing call or incoming call, gives the app-state notification when it
     * is to be shown, else null, and showNotification then posts nothing.
     */
    private Notification buildNotification() {
        PreferencesManager pm = new PreferencesManager(getApplicationContext());
        AppNotificationFactory factory = AppNotificationFactory.getInstance();
        IConferenceManager cm = VCEngine.getManagers().getAppLogic().getConferenceManager();
        boolean showAppStatus = pm.isShowAppStatus();
        boolean isConference = cm.isConference();
        boolean isPlaceCall = cm.isPlaceCall() || cm.isPlaceFakeCall();
        boolean isReceiveCall = cm.isReceiveCall() || cm.isReceiveFakeCall();
        NotificationCompat.Builder builder;
        if (isConference || isPlaceCall || isReceiveCall) {
            if (isReceiveCall) {
                // By Java precedence this reads (below Q and (not MIUI or below O)) or foreground.
                // The regular incoming-call notification is used when the app is in the
                // foreground, or below Q unless the device is MIUI on O or later; every other case
                // gets the full-screen notification.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (!VCEngine.getDevPreset().isMIUI() || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) || App.isAppForeground()) {
                    builder = factory.buildReceiveCallNotification(App.isAppForeground());
                } else {
                    builder = factory.buildFullScreenNotification();
                }
            } else {
                boolean isJoiningConference = VCEngine.getManagers().getAppLogic().getConferenceManager().isJoiningConference();
                // A placed call uses the outgoing notification even when isConference is also
                // true, and in that case this builder is still kept for the timer.
                builder = isPlaceCall ? factory.buildOutgoingCallNotification(isJoiningConference) : factory.buildConferenceStatusNotification();
                if (isConference) {
                    mInConferenceNotificationBuilder = builder;
                }
                // Starts the one-second ticker when a conference is active; for an outgoing call
                // alone nothing is posted.
                updateTimerIfNeed();
            }
        } else {
            if (showAppStatus && VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().isLoggedInOnlineMode()) {
                return factory.buildAppStateNotification().build();
            }
            return null;
        }
        return builder.build();
    }

    /**
     * Both overrides only delegate to the base class.
     */
    @NonNull
    @Override
    public ListenableFuture<Void> setProgressAsync(@NonNull Data data) {
        return super.setProgressAsync(data);
    }

    @SuppressLint("RestrictedApi")
    @NonNull
    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        return super.getForegroundInfoAsync();
    }

    /**
     * Posts the timer runnable once, one second ahead; calls from buildNotification and from the
     * runnable itself keep the loop going.
     */
    public void updateTimerIfNeed() {
        IConferenceManager cm = VCEngine.getManagers().getAppLogic().getConferenceManager();
        boolean isConference = cm.isConference();
        if (isConference) {
            mUpdatesHandler.postDelayed(updateConferenceTimeRunnable, 1000);
        }
    }

}
