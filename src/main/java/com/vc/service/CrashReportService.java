/*
 * Runs as a foreground service that gathers crash data. Each start command shows a collecting-logs
 * progress notification and, when no task is pending, saves the log through SaveLogTask in
 * THREADTIME format. When the task finishes, the callback writes an app info report to
 * crash_report.txt and collects crash files and dumps into crash.zip. It then leaves the
 * foreground, stops the service, posts a crash notification built from the report, and clears the
 * stored crash info. A start command while a task is pending only reposts the progress
 * notification. onDestroy cancels a pending task.
 */
package com.vc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.vc.data.enums.LogOutputFormat;
import com.vc.gui.notification.factory.AppNotificationFactory;
import com.vc.model.VCEngine;
import com.vc.tasks.SaveLogTask;
import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.file.CrashDumpFilenameFilter;
import com.vc.utils.file.CrashFileNameFilter;
import com.vc.utils.log.AppLogger;

public class CrashReportService extends Service
{

    private static final int PROGRESS_NOTIFICATION_ID = 228;
    /**
     * This is 229, an id different from the progress notification's. The crash notification
     * therefore survives stopForeground(true), which removes the progress one.
     */
    private static final int EMAIL_NOTIFICATION_ID = PROGRESS_NOTIFICATION_ID + 1;

    public static final String CRASH_TAG = "crash";


    private NotificationManagerCompat notificationManager;
    private SaveLogTask getLogTask;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.notificationManager = NotificationManagerCompat.from(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationCompat.Builder builder = AppNotificationFactory
                .getInstance().buildCollectingLogsNotification();
        builder.setProgress(0, 0, true);
        // Called before the duplicate check, so every start command, a repeated one included, puts
        // the service in the foreground.
        startForeground(PROGRESS_NOTIFICATION_ID, builder.build());

        if (this.getLogTask != null) {
            // Дубль запущен
            return START_NOT_STICKY;
        }

        this.getLogTask = new SaveLogTask(result -> {

            AppLogger.i("SaveLogTask", "ResultReceived");
            // Cleared first, so a start command arriving after this point launches a new task
            // instead of being treated as a duplicate.
            this.getLogTask = null;

            final String report = AppFilesHelper.constractAppInfoFile();
            AppFilesHelper.addAppInfoFile(report, "crash_report.txt");
            AppFilesHelper.collectFiles("crash.zip", new CrashFileNameFilter(),
                    new CrashDumpFilenameFilter());


            // Removes the progress notification before the crash notification is posted under its
            // own id and tag.
            stopForeground(true);
            stopSelf();

            notificationManager.notify(CrashReportService.CRASH_TAG, EMAIL_NOTIFICATION_ID, AppNotificationFactory
                    .getInstance().buildCrashNotification(report).build());

            VCEngine.instance().getCrashHelper().clearCrashInfo(this);
        });

        this.getLogTask.execute(LogOutputFormat.THREADTIME);

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels only a task that has not yet delivered its result, because the callback sets the
        // field to null.
        if (this.getLogTask != null) {
            this.getLogTask.cancel(true);
            this.getLogTask = null;
        }

        super.onDestroy();
    }
}
