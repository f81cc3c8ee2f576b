package com.vc.gui.notification.factory;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.RequiresApi;

import com.vc.gui.notification.util.Ext;
import com.vc.hwlib.audio.ringtone.model.RingtoneStorage;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

/**
 * NotificationChannel exists only from API 26, so this class must not be used on older versions.
 */
@RequiresApi(api = 26)
public class NotificationChannelFactory {
    private static NotificationChannelFactory sInstance;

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
     * The system keeps channel ids together with user settings. Changing an id creates a new
     * channel and leaves the old one, with its settings, in place.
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
     * Titles are resolved once when the class loads, so a later language change is not reflected
     * until the process restarts.
     */
    private static final String CALL_STATUS_CHANNEL_TITLE = Ext.getString(R.string.notification_channel_call_status);
    private static final String MISSED_CALL_CHANNEL_TITLE = Ext.getString(R.string.notification_channel_missed_call);
    private static final String INCOMING_CALL_CHANNEL_TITLE = Ext.getString(R.string.msg_incoming_call);
    private static final String INCOMING_CALL_CHANNEL_TITLE_HIGH_IMPORTANCE = Ext.getString(R.string.msg_incoming_call_background);
    private static final String INCOMING_CHAT_CHANNEL_TITLE = Ext.getString(R.string.notification_channel_chat);
    private static final String STATUS_TRUECONF_CHANNEL_TITLE = Ext.getString(R.string.notification_channel_status_TrueConf);
    private static final String DEV_CHANNEL_TITLE = Ext.getString(R.string.notification_channel_dev_TrueConf);
    private static final String CRASH_CHANNEL_TITLE = Ext.getString(R.string.exception_handler);


    private static final String CALL_STATUS_CHANNEL_DESCRIPTION = Ext.getString(R.string.notification_channel_call_status_description);
    private static final String INCOMING_CHAT_CHANNEL_DESCRIPTION = Ext.getString(R.string.notification_channel_incoming_chat_description);

    /**
     * Maps a notification type to a channel, registers it and returns its id. Types 3 and 4 share
     * a channel. Types 6 and 8 are both incoming calls but use separate channels, with high and
     * default importance. Any other type throws IllegalArgumentException.
     */
    public String createChannel(int notificationType) {
        NotificationChannel channel = null;
        switch (notificationType) {
            case 1: {
                channel = new NotificationChannel(CALL_STATUS_CHANNEL_ID, CALL_STATUS_CHANNEL_TITLE,
                        NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(CALL_STATUS_CHANNEL_DESCRIPTION);
                break;
            }

            case 2: {
                channel = new NotificationChannel(MISSED_CALL_CHANNEL_ID, MISSED_CALL_CHANNEL_TITLE,
                        NotificationManager.IMPORTANCE_HIGH);
                break;
            }
            case 3:
            case 4: {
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
            case 9: {
                channel = new NotificationChannel(INCOMING_CHAT_SILENT_CHANNEL_ID, INCOMING_CHAT_CHANNEL_TITLE, NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(INCOMING_CHAT_CHANNEL_DESCRIPTION);
                break;
            }
            case 5: {
                channel = new NotificationChannel(STATUS_TRUECONF_CHANNEL_ID, STATUS_TRUECONF_CHANNEL_TITLE,
                        NotificationManager.IMPORTANCE_LOW);
                break;
            }
            case 6: {
                channel = new NotificationChannel(INCOMING_CALL_CHANNEL_ID, INCOMING_CALL_CHANNEL_TITLE_HIGH_IMPORTANCE,
                        NotificationManager.IMPORTANCE_HIGH);

                break;
            }
            case 16: {
                channel = new NotificationChannel(CRASH_REPORT_CHANNEL_ID, CRASH_CHANNEL_TITLE,
                        NotificationManager.IMPORTANCE_HIGH);
                break;
            }
            case 8: {
                channel = new NotificationChannel(INCOMING_CALL_FOREGROUND_CHANNEL_ID, INCOMING_CALL_CHANNEL_TITLE, NotificationManager.IMPORTANCE_DEFAULT);
                break;
            }
            case 7: {
                channel = new NotificationChannel(DEV_CHANNEL_ID, DEV_CHANNEL_TITLE, NotificationManager.IMPORTANCE_LOW);
                break;
            }

        }

        if (null == channel) {
            throw new IllegalArgumentException("Unsupported notificationType");
        }

        // Registering an existing id again does not raise its importance, because the system only
        // lets it be lowered. A later importance change for types 3 and 4 may therefore not take
        // effect.
        getNotificationManager().createNotificationChannel(channel);
        return channel.getId();
    }


    /**
     * Pre-creates the main channels so they appear in system settings before any notification is
     * posted. Types 2, 9, 16 and 7 are created only when first used.
     */
    public void initChannels() {
        createChannel(1);
        createChannel(6);
        createChannel(8);
        createChannel(3);
        createChannel(5);
    }

    private NotificationManager getNotificationManager() {
        if (null == mNotificationManager) {
            mNotificationManager = (NotificationManager) VCEngine.appInfo().getAppCtx()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }
}
