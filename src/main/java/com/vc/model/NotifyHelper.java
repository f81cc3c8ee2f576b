/*
 * Builds and posts Android status-bar notifications through one lazily created shared instance.
 * Callers get a NotifyEventHolder from a createNotification overload, which pairs a notification
 * id with a NotificationCompat.Builder filled in by getPreparedBuilder. They then pass that holder
 * to notify or notifyWithTag, which builds and posts it. Notification ids come from a counter
 * seeded with the highest active notification id, and each content PendingIntent gets a request
 * code this instance has not handed out before.
 */
package com.vc.model;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.vc.gui.notification.factory.NotificationChannelFactory;
import com.vc.hwlib.audio.TrueconfAudioManager;
import com.vc.hwlib.audio.ringtone.impl.RingtoneVibration;
import com.vc.hwlib.audio.ringtone.model.RingtoneStorage;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.convertvalues.Numbers;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class NotifyHelper {
    private final RemoteViews contentView;
    /**
     * Last notification id handed out; generateNotificationId increments it, so ids grow upward
     * from the highest one active when the instance was created.
     */
    private final AtomicInteger lastUniqueId;
    /**
     * Values generateNotificationId never returns; they are two string resource ids, so
     * counter-made ids never equal those values.
     */
    private final Set<Integer> forbiddenIdSet;
    /**
     * Every request code genRequestCode has returned; nothing in this class removes entries, so
     * each content PendingIntent made here gets a code distinct from all earlier ones.
     */
    private final Set<Integer> requestCodesSet;

    @SuppressLint("RemoteViewLayout")
    private NotifyHelper() {
        contentView = new RemoteViews(VCEngine.appInfo().getAppCtx().getPackageName(), R.layout.notification_template_base);

        lastUniqueId = new AtomicInteger(getLastNotificationId());
        forbiddenIdSet = new HashSet<>();
        forbiddenIdSet.add(R.string.id_notification_app_state);
        forbiddenIdSet.add(R.string.id_notification_autologin_failed);

        requestCodesSet = new HashSet<>();
    }

    /**
     * Returns the largest id among this app's active notifications, or 0 when none are showing;
     * e.g. active ids 3 and 7 give 7, so the first generated id is 8.
     */
    private int getLastNotificationId() {
        int id = 0;
        StatusBarNotification[] statusBarNotifications = getNm().getActiveNotifications();
        for(StatusBarNotification statusBarNotification : statusBarNotifications) {
            id = Math.max(statusBarNotification.getId(), id);
        }

        return id;
    }

    /**
     * Cancels only active notifications with no tag or with the tag "call"; notifications posted
     * under any other tag stay visible.
     */
    public void cancelAll() {
        StatusBarNotification[] statusBarNotifications = getNm().getActiveNotifications();
        for(StatusBarNotification statusBarNotification : statusBarNotifications) {
            String tag = statusBarNotification.getTag();
            if (tag == null || tag.equals("call")) {
                getNm().cancel(tag, statusBarNotification.getId());
            }
        }
    }

    public static NotifyHelper getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        public static final NotifyHelper HOLDER_INSTANCE = new NotifyHelper();
    }

    /**
     * Loops until the incremented counter lands outside forbiddenIdSet; a forbidden value is
     * consumed and skipped. The AtomicInteger keeps concurrent callers from getting the same id.
     */
    public int generateNotificationId() {
        while (true) {
            int uniqueId = lastUniqueId.incrementAndGet();

            if (forbiddenIdSet.contains(uniqueId))
                continue;

            return uniqueId;
        }
    }

    /**
     * Overloads without an id draw one from generateNotificationId, and overloads without soundUri
     * pass null, so an enabled sound falls back to the default sound; all of them end in the
     * overload that takes both.
     */
    public NotifyEventHolder createNotification(Intent intent, Intent deleteIntent, int smallIcon, int bigIcon, Bitmap bigIconBitmap, String ticker, String title, String message, boolean autoCancel, boolean sound, boolean vibrate, int lights, int number, final String bigContentTitle, final List<String> fullTextList, List<NotificationCompat.Action> actionsList, int priority, int notificationType) {
        return createNotification(intent, deleteIntent, smallIcon, bigIcon, bigIconBitmap, ticker, title, message, autoCancel, sound, vibrate, null, lights, number, bigContentTitle, fullTextList, actionsList, priority, notificationType);
    }

    public NotifyEventHolder createNotification(int notificationId, Intent intent, Intent deleteIntent, int smallIcon, int bigIcon, Bitmap bigIconBitmap, String ticker, String title, String message, boolean autoCancel, boolean sound, boolean vibrate, int lights, int number, final String bigContentTitle, final List<String> fullTextList, List<NotificationCompat.Action> actionsList, int priority, int notificationType) {
        return createNotification(notificationId, intent, deleteIntent, smallIcon, bigIcon, bigIconBitmap, ticker, title, message, autoCancel, sound, vibrate, null, lights, number, bigContentTitle, fullTextList, actionsList, priority, notificationType);
    }

    public NotifyEventHolder createNotification(Intent intent, Intent deleteIntent, int smallIcon, int bigIcon, Bitmap bigIconBitmap, String ticker, String title, String message, boolean autoCancel, boolean sound, boolean vibrate, Uri soundUri, int lights, int number, final String bigContentTitle, final List<String> fullTextList, List<NotificationCompat.Action> actionsList, int priority, int notificationType) {
        int id = generateNotificationId();
        return createNotification(id, intent, deleteIntent, smallIcon, bigIcon, bigIconBitmap, ticker, title, message, autoCancel, sound, vibrate, soundUri, lights, number, bigContentTitle, fullTextList, actionsList, priority, notificationType);
    }

    /**
     * Only prepares the builder; nothing is shown until the returned holder is passed to notify or
     * notifyWithTag.
     */
    public NotifyEventHolder createNotification(int notificationId, Intent intent, Intent deleteIntent, int smallIcon, int bigIcon, Bitmap bigIconBitmap, String ticker, String title, String message, boolean autoCancel, boolean sound, boolean vibrate, Uri soundUri, int lights, int number, final String bigContentTitle, final List<String> fullTextList, List<NotificationCompat.Action> actionsList, int priority, int notificationType) {
        NotificationCompat.Builder nb = getPreparedBuilder(intent, deleteIntent, smallIcon, bigIcon, bigIconBitmap, ticker, title, message, autoCancel, sound, vibrate, soundUri, lights, number, bigContentTitle, fullTextList, actionsList, priority, notificationType);
        return new NotifyEventHolder(notificationId, nb);
    }

    /**
     * Cancels by id with no tag, which matches notifications posted through notify but not those
     * posted through notifyWithTag.
     */
    public void cancelNotification(int id) {
        getNm().cancel(id);
    }

    public void cancelNotificationWithTag(String tag, int id) {
        getNm().cancel(tag, id);
    }

    private NotificationCompat.Builder getPreparedBuilder(Intent intent, Intent deleteIntent, int smallIcon, int bigIcon, Bitmap bigIconBitmap, String ticker, String title, String message, boolean autoCancel, boolean sound, boolean vibrate, Uri soundUri, int lights, int number, final String bigContentTitle, final List<String> fullTextList, List<NotificationCompat.Action> actionsList, int priority, int notificationType) {
        // REORDER_TO_FRONT lets a tap bring an already running activity forward instead of
        // starting another copy of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // From Android 12 every PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // used there; earlier versions use FLAG_UPDATE_CURRENT, which replaces the extras of a
        // matching existing PendingIntent.
        int intentFlag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

        // The request code is part of PendingIntent identity, so a fresh code per call keeps this
        // intent from matching one made for another notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(VCEngine.appInfo().getAppCtx(), genRequestCode(), intent, intentFlag);
        // A count of one is passed to the builder as 0, so a single event shows no number; the
        // big-text check further down also needs a count above one.
        number = (number == 1) ? 0 : number;

        NotificationCompat.Builder nb;

        // From Android O a channel id is required; NotificationChannelFactory supplies it for the
        // given notificationType.
        if (OsVersionInfo.hasO()) {
            nb = new NotificationCompat.Builder(VCEngine.appInfo().getAppCtx(), NotificationChannelFactory.getInstance().createChannel(notificationType));
        } else {
            nb = new NotificationCompat.Builder(VCEngine.appInfo().getAppCtx());
        }

        nb.setSmallIcon(smallIcon)
                .setAutoCancel(autoCancel)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(message)
                .setNumber(number)
                .setContentIntent(pendingIntent)
                .setPriority(priority);

        /* add additional actions to notifications */
        addActions(nb, actionsList);

        if (deleteIntent != null) {
            // The delete intent is sent to a service when the user dismisses the notification; its
            // request code is the current time in milliseconds truncated to int.
            PendingIntent deletePendingIntent = PendingIntent.getService(VCEngine.appInfo().getAppCtx(), (int)System.currentTimeMillis(), deleteIntent, intentFlag);
            nb.setDeleteIntent(deletePendingIntent);
        }

        // An empty pattern means no vibration at maximum priority, though the vibration-mode
        // switch below can replace it.
        if (priority == NotificationCompat.PRIORITY_MAX)
            nb.setVibrate(new long[] {});

        // A passed bitmap wins over the bigIcon resource; bigIcon 0 means no large icon, and a
        // resource that fails to decode leaves none set.
        if (bigIconBitmap == null) {
            if (bigIcon != 0) {
                Resources resources = VCEngine.appInfo().getAppCtx().getResources();
                bigIconBitmap = BitmapFactory.decodeResource(resources, bigIcon);
                if (bigIconBitmap != null) {
                    nb.setLargeIcon(bigIconBitmap);
                }
            }
        } else {
            nb.setLargeIcon(bigIconBitmap);
        }

        // When sound is false nothing plays; with a soundUri that uri is used, and without one
        // DEFAULT_SOUND is added to the defaults below.
        if ((soundUri != null) && (sound)) {
            nb.setSound(soundUri);
        }

        // Collects DEFAULT_* flags that are applied in one setDefaults call after the vibration
        // switch.
        int defaults = 0;

        if ((soundUri == null) && (sound)) {
            defaults |= Notification.DEFAULT_SOUND;
        }

        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        // lights 0 asks for the default light; any other value is used as the light color,
        // blinking 200 ms on and 300 ms off.
        if (lights == 0) {
            defaults |= Notification.DEFAULT_LIGHTS;
        } else {
            nb.setLights(lights, 200, 300);
        }

        // The stored vibration mode overrides any earlier pattern. Patterns are delay, on, off, on
        // in ms. VIBRATION_MODE_ONLY_IF_SILENT vibrates only in silent mode, and unknown modes keep
        // the earlier pattern.
        switch (RingtoneStorage.getInstance().getNotificationVibrationMode()) {
            case RingtoneVibration.VIBRATION_OFF: {
                nb.setVibrate(new long[] {});
                break;
            }

            case RingtoneVibration.VIBRATION_MODE_DEFAULT: {
                nb.setVibrate(new long[] {0, 400, 200, 400});
                break;
            }

            case RingtoneVibration.VIBRATION_MODE_SHORT: {
                nb.setVibrate(new long[] {0, 400, 200, 400});
                break;
            }

            case RingtoneVibration.VIBRATION_MODE_LONG: {
                nb.setVibrate(new long[] {0, 800, 200, 800});
                break;
            }

            case RingtoneVibration.VIBRATION_MODE_ONLY_IF_SILENT: {
                boolean isSilentMode = TrueconfAudioManager.Instance().DefineIfSilentModeSetting();
                if (isSilentMode) {
                    nb.setVibrate(new long[] {0, 400, 200, 400});
                 }
                break;
            }
        }

        nb.setDefaults(defaults);

        // Expanded text appears only for a non-null list with a count above one; e.g. number 3
        // with lines a, b, c gives big text "a\nb\nc\n" under bigContentTitle, or under title when
        // bigContentTitle is null.
        if ((fullTextList != null) && (number > 1)) {
            String bigTitle = (bigContentTitle == null) ? title : bigContentTitle;
            NotificationCompat.BigTextStyle inboxStyle = new NotificationCompat.BigTextStyle();
            inboxStyle.setBigContentTitle(bigTitle);
            inboxStyle.setSummaryText("");

            StringBuilder fullMessage = new StringBuilder();
            for(String msg : fullTextList) {
                fullMessage.append(msg).append("\n");
            }
            inboxStyle.bigText(fullMessage);

            nb.setStyle(inboxStyle);
        }

        return nb;
    }

    /**
     * Draws random codes from Numbers.generateRandom in the 1000 to 10000000 range until one is
     * new to requestCodesSet. It is synchronized so concurrent callers cannot corrupt the HashSet
     * or receive the same code.
     */
    private synchronized int genRequestCode() {
        int code = 0;
        boolean isAdded = false;

        while (!isAdded) {
            code = Numbers.generateRandom(1000, 10000000);
            isAdded = requestCodesSet.add(code);
        }

        return code;
    }

    /**
     * A null or empty list adds nothing; otherwise actions are added in list order.
     */
    public void addActions(NotificationCompat.Builder nb, List<NotificationCompat.Action> actions) {
        if ((actions != null) && (actions.size() > 0)) {
            for (NotificationCompat.Action action: actions) {
                nb.addAction(action);
            }
        }
    }

    /**
     * Builds the notification from the holder's builder and posts it under the holder's id. Any
     * exception during build or post is logged rather than thrown, and the holder is returned
     * either way.
     */
    public NotifyEventHolder notify(NotifyEventHolder eventHolder) {
        try {
            getNm().notify(eventHolder.id, eventHolder.builder.build());
        }
        catch (Exception e) {
            AppLogger.printStackTraceI(e);
        }

        return eventHolder;
    }

    /**
     * Posts under a tag, so the notification is removed by cancelNotificationWithTag with the same
     * tag, or by cancelAll when the tag is "call".
     */
    public NotifyEventHolder notifyWithTag(String tag, NotifyEventHolder eventHolder) {
        try {
            getNm().notify(tag, eventHolder.id, eventHolder.builder.build());
        }
        catch (Exception e) {
            AppLogger.printStackTraceI(e);
        }

        return eventHolder;
    }

    /**
     * Looked up from the application context on each call rather than kept in a field.
     */
    private NotificationManager getNm() {
        return (NotificationManager) VCEngine.appInfo().getAppCtx().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Pairs a notification id with the builder that fills it, so callers can change and repost the
     * same notification; number and tag are bookkeeping owned by the caller.
     */
    public static class NotifyEventHolder {
        public final int id;
        public final NotificationCompat.Builder builder;

        private int number;
        private Object mTag;

        public NotifyEventHolder(int id, NotificationCompat.Builder builder) {
            this.id = id;
            this.builder = builder;
            // The held count starts at 1 and is kept apart from the builder; updateNumber does not
            // change what the builder shows.
            this.number = 1;
        }

        public int getNumber() {
            return number;
        }

        public void updateNumber(int number) {
            this.number = number;
        }

        public Object getTag() {
            return mTag;
        }

        public void setTag(Object mTag) {
            this.mTag = mTag;
        }

        @Override
        public String toString() {
            return "NotificationEvent: ID-" + id + " Number-" + number;
        }
    }
}
