/*
 * Builds the content of each app notification. Each build method gathers a title, text, icons and
 * actions from the conference manager, resources and the notification storage. It then passes them
 * to the abstract createNotification, which a platform-specific subclass implements. The type
 * constant each method passes is what the subclass uses to pick a channel and delete behaviour.
 * ActionProvider turns the storage's action lists into the arrays createNotification accepts, and
 * memorizeNotificationType lets a subclass record the last built type in shared static state.
 */
package com.vc.gui.notification.factory;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.vc.data.NotificationsStorage;
import com.vc.gui.activities.ScreenSharingActivity;
import com.vc.gui.logic.AvatarHelper;
import com.vc.gui.notification.util.Ext;
import com.vc.gui.notification.util.IntentBuilder;
import com.vc.gui.notification.util.NotificationType;
import com.vc.gui.views.AvatarView;
import com.vc.intent.CustomIntent;
import com.vc.interfaces.StatusBarResources.StatusBarResource;
import com.vc.model.IntentStarter;
import com.vc.model.VCEngine;
import com.vc.utils.txt.AppName;
import com.vc.videochat.R;

import java.util.List;

abstract class NotificationBuilderAbs {
    /**
     * Request code for the crash email PendingIntent. Together with FLAG_UPDATE_CURRENT it makes
     * each new crash notification reuse and refresh the same PendingIntent rather than adding
     * another.
     */
    private final int REQUEST_CODE = 1;

    /**
     * Subclasses turn the gathered values into a builder. actions may be null or empty, and only
     * the outgoing call and screen sharing builders pass useChronometer as true.
     */
    abstract NotificationCompat.Builder createNotification(@IntRange(from = 1) int notificationType,
                                                           @NonNull String title,
                                                           @Nullable String contentText,
                                                           @DrawableRes int smallIconResId,
                                                           @Nullable Bitmap largeIcon,
                                                           boolean useChronometer,
                                                           boolean withDeleteIntent,
                                                           @Nullable NotificationCompat.Action... actions);


    /**
     * Always uses INCOMING_CALL, the high-importance incoming call channel, whether or not the app
     * is in the foreground.
     */
    NotificationCompat.Builder buildReceiveCallFullscreenNotification() {
        // A fake incoming call always gets the audio or video call text below, even when the call
        // is not reported as P2P.
        boolean isFakeCall = VCEngine.getManagers().getAppLogic().getConferenceManager().isReceiveFakeCall();
        String interlocutorId = Ext.getConferenceManager().getInterlocutorId();
        String title = Ext.getConferenceManager().getInterlocutorName();
        Bitmap largeIcon;
        // An empty interlocutor name is treated as a group invitation: the title falls back to the
        // conference string and the large icon is a rounded group avatar built from the
        // interlocutor id.
        if (title.isEmpty()) {
            title = VCEngine.appInfo().getAppCtx().getString(R.string.conference);
            largeIcon = VCEngine.appInfo().getGuiHelper().getRoundBitmap(AvatarHelper.getMultiAvatar(interlocutorId, 100,
                    AvatarView.AvatarType.CONFERENCE, ""));
        } else {
            largeIcon = NotificationsStorage.getPeerNotifyBigIcon(interlocutorId);
        }

        // Worked case: a P2P call that starts with audio only gives incoming_audio_call, while a
        // group call that is not fake gives the group invitation text whatever startWithAudioOnly
        // returns.
        String contentText = (!Ext.isP2PCall() && !isFakeCall) ?
                Ext.getString(R.string.msg_invite_to_group_conf_notification) :
                Ext.getString(Ext.getConferenceManager().startWithAudioOnly() ? R.string.incoming_audio_call : R.string.incoming_video_call);

        int smallIcon = Ext.obtainResource().getIconId(StatusBarResource.INCOMING_INVITATION);

        return createNotification(NotificationType.INCOMING_CALL,
                title,
                contentText,
                smallIcon,
                largeIcon,
                false,
                false,
                ActionProvider.obtainDefaultActions(interlocutorId));
    }


    /**
     * Same content as the full-screen notification. Only the type differs: INCOMING_CALL_FOREGROUND
     * in the foreground and INCOMING_CALL otherwise, which selects different channels and importance.
     */
    NotificationCompat.Builder buildDefaultNotification(boolean isForeground) {
        // Title, icon and text are derived exactly as in buildReceiveCallFullscreenNotification,
        // so a change to one needs the same change in the other.
        boolean isFakeCall = VCEngine.getManagers().getAppLogic().getConferenceManager().isReceiveFakeCall();
        String interlocutorId = Ext.getConferenceManager().getInterlocutorId();
        String title = Ext.getConferenceManager().getInterlocutorName();
        Bitmap largeIcon;
        if (title.isEmpty()) {
            title = VCEngine.appInfo().getAppCtx().getString(R.string.conference);
            largeIcon = VCEngine.appInfo().getGuiHelper().getRoundBitmap(AvatarHelper.getMultiAvatar(interlocutorId, 100,
                    AvatarView.AvatarType.CONFERENCE, ""));
        } else {
            largeIcon = NotificationsStorage.getPeerNotifyBigIcon(interlocutorId);
        }

        String contentText = (!Ext.isP2PCall() && !isFakeCall) ?
                Ext.getString(R.string.msg_invite_to_group_conf_notification) :
                Ext.getString(Ext.getConferenceManager().startWithAudioOnly() ? R.string.incoming_audio_call : R.string.incoming_video_call);

        int smallIcon = Ext.obtainResource().getIconId(StatusBarResource.INCOMING_INVITATION);
        if (isForeground) {

            return createNotification(NotificationType.INCOMING_CALL_FOREGROUND,
                    title,
                    contentText,
                    smallIcon,
                    largeIcon,
                    false,
                    false,
                    ActionProvider.obtainDefaultActions(interlocutorId));

        } else {

            return createNotification(NotificationType.INCOMING_CALL,
                    title,
                    contentText,
                    smallIcon,
                    largeIcon,
                    false,
                    false,
                    ActionProvider.obtainDefaultActions(interlocutorId));

        }
    }

    /**
     * Uses CALL_STATUS with a chronometer and no actions. Joining a conference takes precedence over
     * the P2P or conference text.
     */
    NotificationCompat.Builder buildOutgoingCallNotification(boolean isJoiningToTheConference) {
        // The title is the interlocutor name exactly as returned, and no actions are attached
        // because the varargs is left empty.
        String interlocutorId = Ext.getConferenceManager().getInterlocutorId();
        String title = Ext.getConferenceManager().getInterlocutorName();
        int smallIcon = Ext.obtainResource().getIconId(StatusBarResource.IN_CONFERENCE);
        Bitmap largeIcon = NotificationsStorage.getPeerNotifyBigIcon(interlocutorId);

        String contentText;
        if (isJoiningToTheConference) {
            contentText = Ext.getString(R.string.joining_a_conference);
        } else {
            // Worked case: when not joining, a P2P call gives msg_outgoing_call and a group call
            // gives in_conference.
            contentText = Ext.isP2PCall() ? Ext.getString(R.string.msg_outgoing_call) : Ext.getString(R.string.in_conference);
        }

        return createNotification(NotificationType.CALL_STATUS,
                title,
                contentText,
                smallIcon,
                largeIcon,
                true,
                false);
    }

    NotificationCompat.Builder buildConferenceStatusNotification() {
        // P2P is read once here and used for text, title and icon, so those three always agree;
        // the actions read it again on their own.
        boolean isP2PCall = Ext.isP2PCall();
        String interlocutorId = Ext.getConferenceManager().getInterlocutorId();
        String contentText = isP2PCall ?
                Ext.getString(R.string.current_call) :
                Ext.getString(R.string.conference_in_progress);

        String title;

        if (isP2PCall) {
            title = Ext.getConferenceManager().getInterlocutorName();
        } else {
            // A null or empty topic falls back to the conference string, while for P2P the
            // interlocutor name is used as is.
            title = Ext.getConferenceManager().getConferenceTopic();
            if (null == title || title.isEmpty()) {
                title = Ext.getString(R.string.conference);
            }
        }

        int smallIcon = Ext.obtainResource().getIconId(StatusBarResource.IN_CONFERENCE);
        Bitmap largeIcon;
        if (isP2PCall) {
            largeIcon = NotificationsStorage.getPeerNotifyBigIcon(interlocutorId);
        } else {
            final String c = "\\c\\";// fixed id for the generic conference avatar
            largeIcon = VCEngine.appInfo().getGuiHelper().getRoundBitmap(AvatarHelper.getMultiAvatar(c, 100,
                    AvatarView.AvatarType.CONFERENCE, ""));
        }

        // This is the only builder that passes withDeleteIntent as true, and it attaches the call
        // or conference actions.
        return createNotification(NotificationType.CALL_STATUS,
                title,
                contentText,
                smallIcon,
                largeIcon,
                false,
                true,
                ActionProvider.obtainConferenceAction(interlocutorId));
    }

    NotificationCompat.Builder buildScreenSharingNotification() {
        // The title reflects the call kind while the text always reports screen sharing. The large
        // icon is decoded from the same status bar resource as the small one.
        String title = Ext.isP2PCall() ? Ext.getString(R.string.connected) : Ext.getString(R.string.in_conference);
        String contentText = Ext.getString(R.string.screen_sharing_in_progress);
        int smallIconResId = Ext.obtainResource().getIconId(StatusBarResource.IN_CONFERENCE);
        Bitmap largeIcon = Ext.decodeResource(StatusBarResource.IN_CONFERENCE);

        // Uses the call status type, so it lands in the same channel as the other call status
        // notifications. Its single action is the stop sharing button.
        return createNotification(NotificationType.CALL_STATUS,
                title,
                contentText,
                smallIconResId,
                largeIcon,
                true,
                false,
                ActionProvider.obtainStopSharingAction());
    }

    /**
     * STATUS_TRUECONF. The action array is null when the storage is not running or has no actions, and
     * createNotification accepts that.
     */
    NotificationCompat.Builder buildAppStateNotification() {
        String title = Ext.getString(R.string.app_name);
        String contentText = Ext.getString(R.string.msg_notification_status_online);
        int smallIconResId = Ext.obtainResource().getIconId(StatusBarResource.ONLINE);
        Bitmap largeIcon = Ext.decodeResource(StatusBarResource.ONLINE);

        return createNotification(NotificationType.STATUS_TRUECONF,
                title,
                contentText,
                smallIconResId,
                largeIcon,
                false,
                false,
                ActionProvider.obtainAppStatusAction());
    }

    NotificationCompat.Builder buildCrashNotification(String emailText) {
        String title = Ext.getString(R.string.exception_handler);
        String contentText = AppName.format(R.string.crash_notification);
        int smallIconResId = Ext.obtainResource().getIconId(StatusBarResource.ONLINE);
        Bitmap largeIcon = Ext.decodeResource(StatusBarResource.ONLINE);

        // CRASH_REPORT shares the crash report channel with buildCollectingLogsNotification.
        NotificationCompat.Builder builder = createNotification(NotificationType.CRASH_REPORT,
                title,
                contentText,
                smallIconResId,
                largeIcon,
                false,
                false);

        // The notification dismisses itself when tapped, and the tap opens the email intent below,
        // replacing any content intent createNotification set.
        builder.setAutoCancel(true);
        Context context = VCEngine.appInfo().getAppCtx();
        // crash.zip and the caller's emailText go to the email intent builder. emailText can
        // change on each crash, and FLAG_UPDATE_CURRENT puts the new one into the reused
        // PendingIntent.
        Intent intent = IntentStarter.getSendEmailIntent(context, "crash.zip", emailText);
        builder.setContentIntent(PendingIntent.getActivity(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return builder;
    }

    NotificationCompat.Builder buildCollectingLogsNotification() {
        String title = Ext.getString(R.string.exception_handler);
        String contentText = Ext.getString(R.string.zipping_logs);
        int smallIconResId = Ext.obtainResource().getIconId(StatusBarResource.ONLINE);
        Bitmap largeIcon = Ext.decodeResource(StatusBarResource.ONLINE);

        // Same channel, title and icons as the crash notification, but with no content intent
        // override and no auto cancel.
        return createNotification(NotificationType.CRASH_REPORT,
                title,
                contentText,
                smallIconResId,
                largeIcon,
                false,
                false);
    }

    /**
     * Static so that the default tap intent for a type can be built without an instance;
     * IntentBuilder makes the actual intent.
     */
    static PendingIntent createContentIntent(int notificationType) {
        return IntentBuilder.PendingIntentBuilder.createContentIntent(notificationType);
    }

    void memorizeNotificationType(int notificationType) {
        // Writes a static field, so every builder instance shares it and the last call wins. It
        // records the type last built, which need not be the one last shown.
        NotificationType.Current.type = notificationType;
    }

    /**
     * Converts the storage's action lists into arrays for the varargs parameter of
     * createNotification.
     */
    static class ActionProvider {
        static NotificationCompat.Action[] obtainDefaultActions(String interlocutor) {
            // The list has to be non-null here: its size sets the array length, and toArray fills
            // that exactly sized array in place.
            List<NotificationCompat.Action> compatActions = VCEngine.getManagers().getData()
                    .getNotificationsStorage().getActions("notification_type_incoming_call",
                            interlocutor,
                            435,
                            "notification_type_incoming_call");

            NotificationCompat.Action[] actionsArr = new NotificationCompat.Action[compatActions.size()];
            compatActions.toArray(actionsArr);
            return actionsArr;
        }

        static NotificationCompat.Action[] obtainConferenceAction(String interlocutor) {
            boolean isP2P = Ext.isP2PCall();

            // P2P calls ask for call actions and group calls for conference actions, both under
            // the conference tag.
            List<NotificationCompat.Action> compatActions = VCEngine.getManagers().getData()
                    .getNotificationsStorage().getActions(isP2P ? "NOTIFICATION_ACTION_TYPE_CALL" : "NOTIFICATION_ACTION_TYPE_CONFERENCE",
                            interlocutor,
                            435,
                            "notification_type_conference");

            NotificationCompat.Action[] actionsArr = new NotificationCompat.Action[compatActions.size()];
            compatActions.toArray(actionsArr);
            return actionsArr;
        }

        static NotificationCompat.Action obtainStopSharingAction() {
            // The call screen reads no stop extra; ScreenSharingActivity stops on this action.
            Intent intent = new Intent(VCEngine.appInfo().getAppCtx(), ScreenSharingActivity.class);
            intent.setAction(ScreenSharingActivity.ACTION_STOP_SHARING);
            // The intent is started from the application context, which is not an activity, so a
            // new task flag is needed to launch the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT means every stop sharing action points at
            // one shared PendingIntent.
            PendingIntent stopSharingIntent = PendingIntent.getActivity(VCEngine.appInfo().getAppCtx(), 0, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            return new NotificationCompat.Action.Builder(0, VCEngine.appInfo().getAppCtx()
                    .getString(R.string.stop_sharing_btn_title), stopSharingIntent).build();
        }

        static NotificationCompat.Action[] obtainAppStatusAction() {
            // Checking isRunning first means no storage query is made while the storage is
            // stopped.
            if (!VCEngine.getManagers().getData().getNotificationsStorage().isRunning()) {
                return null;
            }
            List<NotificationCompat.Action> tcActions = VCEngine.getManagers().getData()
                    .getNotificationsStorage().getActions("notification_action_app_status", null,
                            435,
                            "notification_tpe_app_status");
            if (null == tcActions || tcActions.size() == 0) {
                return null;
            }

            NotificationCompat.Action[] actionsArr = new NotificationCompat.Action[tcActions.size()];
            tcActions.toArray(actionsArr);
            return actionsArr;
        }
    }
}
