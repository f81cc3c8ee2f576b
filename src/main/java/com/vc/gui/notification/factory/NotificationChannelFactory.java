/*
 * Registers Android notification channels and maps each notification type to its channel id.
 * createChannel builds a channel with a fixed id, name and importance for the type, registers it
 * with the system NotificationManager and returns the id for a NotificationCompat builder.
 * initChannels calls it for the main types. Channel names and descriptions are resolved from
 * string resources once, when the class is first loaded.
 */
package com.vc.gui.notification.factory;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.RequiresApi;

import com.vc.gui.notification.util.Ext;
import com.vc.gui.notification.util.NotificationType;
import com.vc.hwlib.audio.ringtone.model.RingtoneStorage;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

/**
 * Notification channels exist only from API 26, so callers need to check the API level before use.
 */
@RequiresApi(api = 26)
public class NotificationChannelFactory {
    private static NotificationChannelFactory sInstance;

    /**
     * Creates one shared instance on the first call, so every caller also shares the one cached
     * NotificationManager.
     */
    public static NotificationChannelFactory getInstance() {
        if (null == sInstance) {
            sInstance = new NotificationChannelFactory();
        }
        return sInstance;
    }

    private NotificationChannelFactory() {
    }

    private NotificationManager mNotificationManager;

    /**
     * The system keys user settings on these ids. Changing one makes a new channel appear, while
     * the old id keeps its settings until it is deleted.
     */
    static final private String CALL_STATUS_CHANNEL_ID = "123";
    static final private String MISSED_CALL_CHANNEL_ID = "124";
    static final public String INCOMING_CHAT_CHANNEL_ID = "125";
    static final public String INCOMING_CHAT_SILENT_CHANNEL_ID = "130";
    static final private String STATUS_TRUECONF_CHANNEL_ID = "126";
    static final public String INCOMING_CALL_CHANNEL_ID = "127";
    static final public String DEV_CHANNEL_ID = "128";
    static final public String INCOMING_CALL_FOREGROUND_CHANNEL_ID = "129";
    static final public String CRASH_REPORT_CHANNEL_ID = "131";

    /**
     * Resolved once at class load through Ext, so a later locale change does not update them, and
     * the string resources must already be readable at that point.
     */
    private static final String CALL_STATUS_CHANNEL_TITLE = Ext.getString(R.string.notification_channel_call_status);
    private static final String MISSED_CALL_CHANNEL_TITLE = Ext.getString(R.string.notification_channel_missed_call);
    private static final String INCOMING_CALL_CHANNEL_TITLE = Ext.getString(R.string.msg_incoming_call);
    /**
     * This high importance title names the INCOMING_CALL channel, while INCOMING_CALL_FOREGROUND
     * uses the plain incoming call title.
     */
    private static final String INCOMING_CALL_CHANNEL_TITLE_HIGH_IMPORTANCE = Ext.getString(R.string.msg_incoming_call_background);
    private static final String INCOMING_CHAT_CHANNEL_TITLE = Ext.getString(R.string.notification_channel_chat);
    private static final String STATUS_TRUECONF_CHANNEL_TITLE = Ext.getString(R.string.notification_channel_status_TrueConf);
    private static final String DEV_CHANNEL_TITLE = Ext.getString(R.string.notification_channel_dev_TrueConf);
    private static final String CRASH_CHANNEL_TITLE = Ext.getString(R.string.exception_handler);


    private static final String CALL_STATUS_CHANNEL_DESCRIPTION = Ext.getString(R.string.notification_channel_call_status_description);
    private static final String INCOMING_CHAT_CHANNEL_DESCRIPTION = Ext.getString(R.string.notification_channel_incoming_chat_description);

    /**
     * Maps a notification type to a channel, registers it and returns its id. INCOMING_CHAT and
     * ADDED_USERS share a channel. INCOMING_CALL and INCOMING_CALL_FOREGROUND are both incoming
     * calls but use separate channels, with high and default importance. Any other type throws
     * IllegalArgumentException.
     */
    public String createChannel(int notificationType) {
        // Stays null for any type without a case, and the check after the switch turns that into
        // an exception.
        NotificationChannel channel = null;
        switch (notificationType) {
            case NotificationType.CALL_STATUS: {
                channel = new NotificationChannel(CALL_STATUS_CHANNEL_ID, CALL_STATUS_CHANNEL_TITLE,
                        NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(CALL_STATUS_CHANNEL_DESCRIPTION);
                break;
            }

            case NotificationType.MISSED_CALL: {
                channel = new NotificationChannel(MISSED_CALL_CHANNEL_ID, MISSED_CALL_CHANNEL_TITLE,
                        NotificationManager.IMPORTANCE_HIGH);
                break;
            }
            case NotificationType.INCOMING_CHAT:
            case NotificationType.ADDED_USERS: {
                // Constructed with high importance, then overwritten just below from the current
                // sound setting before registration; any sound type other than 1 keeps HIGH.
                channel = new NotificationChannel(INCOMING_CHAT_CHANNEL_ID, INCOMING_CHAT_CHANNEL_TITLE, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(INCOMING_CHAT_CHANNEL_DESCRIPTION);
                // notification sound type 1 gets a low-importance (quiet) channel
                if (RingtoneStorage.getInstance().getNotificationSoundType() == 1) {
                    channel.setImportance(NotificationManager.IMPORTANCE_LOW);
                } else {
                    channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                }
                break;
            }
            case NotificationType.INCOMING_CHAT_SILENT: {
                // Same name and description as the chat channel but a separate id with low
                // importance, so silent chat alerts never use the high importance chat channel's
                // settings.
                channel = new NotificationChannel(INCOMING_CHAT_SILENT_CHANNEL_ID, INCOMING_CHAT_CHANNEL_TITLE, NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(INCOMING_CHAT_CHANNEL_DESCRIPTION);
                break;
            }
            case NotificationType.STATUS_TRUECONF: {
                channel = new NotificationChannel(STATUS_TRUECONF_CHANNEL_ID, STATUS_TRUECONF_CHANNEL_TITLE,
                        NotificationManager.IMPORTANCE_LOW);
                break;
            }
            case NotificationType.INCOMING_CALL: {
                channel = new NotificationChannel(INCOMING_CALL_CHANNEL_ID, INCOMING_CALL_CHANNEL_TITLE_HIGH_IMPORTANCE,
                        NotificationManager.IMPORTANCE_HIGH);

                break;
            }
            case NotificationType.CRASH_REPORT: {
                channel = new NotificationChannel(CRASH_REPORT_CHANNEL_ID, CRASH_CHANNEL_TITLE,
                        NotificationManager.IMPORTANCE_HIGH);
                break;
            }
            case NotificationType.INCOMING_CALL_FOREGROUND: {
                // Default importance does not produce heads-up alerts on Android, which only high
                // importance channels get.
                channel = new NotificationChannel(INCOMING_CALL_FOREGROUND_CHANNEL_ID, INCOMING_CALL_CHANNEL_TITLE, NotificationManager.IMPORTANCE_DEFAULT);
                break;
            }
            case NotificationType.DEV_CHANNEL: {
                channel = new NotificationChannel(DEV_CHANNEL_ID, DEV_CHANNEL_TITLE, NotificationManager.IMPORTANCE_LOW);
                break;
            }

        }

        if (null == channel) {
            throw new IllegalArgumentException("Unsupported notificationType");
        }

        // Registering an existing id again does not raise its importance, because the system only
        // lets it be lowered. A later importance change for INCOMING_CHAT and ADDED_USERS may
        // therefore not take effect.
        getNotificationManager().createNotificationChannel(channel);
        // The returned id is the one passed to the constructor, so callers can hand it straight to
        // NotificationCompat.Builder.
        return channel.getId();
    }


    /**
     * Pre-creates the main channels so they appear in system settings before any notification is
     * posted. MISSED_CALL, INCOMING_CHAT_SILENT, CRASH_REPORT and DEV_CHANNEL are created only when
     * first used.
     */
    public void initChannels() {
        // Each call registers with the system, so running initChannels again is harmless:
        // re-creating a channel with an existing id only updates its name and description.
        createChannel(NotificationType.CALL_STATUS);
        createChannel(NotificationType.INCOMING_CALL);
        createChannel(NotificationType.INCOMING_CALL_FOREGROUND);
        createChannel(NotificationType.INCOMING_CHAT);
        createChannel(NotificationType.STATUS_TRUECONF);
    }

    /**
     * Fetched from the application context on first use and cached for later calls.
     */
    private NotificationManager getNotificationManager() {
        if (null == mNotificationManager) {
            mNotificationManager = (NotificationManager) VCEngine.appInfo().getAppCtx()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }
}
