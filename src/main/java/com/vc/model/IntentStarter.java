package com.vc.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.vc.data.contacts.MyProfile;
import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.txt.AppName;
import com.vc.videochat.R;

import java.io.File;

/**
 * Starts other apps to send text, invitations and log files.
 */
public class IntentStarter {

    private static final String TEXT_TYPE = "text/plain";
    private static final String ZIP_TYPE = "application/zip";

    /**
     * Lets the user pick an app to send the text with.
     */
    public static void sendText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(TEXT_TYPE);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    /**
     * Shares an invitation with a link to the user's public page.
     */
    public static void share(Activity activity) {
        sendText(activity, getInviteText());
    }

    /**
     * Lets the user pick a mail app to send the invitation to these addresses.
     */
    public static void emailInvite(Activity activity, String[] emails) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(TEXT_TYPE);
        intent.putExtra(Intent.EXTRA_EMAIL, emails);
        intent.putExtra(Intent.EXTRA_TEXT, getInviteText());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_email)));
    }

    /**
     * A chooser that sends text with the file of that name from the cache dir attached.
     */
    public static Intent getSendEmailIntent(Context context, String attachment, String text) {
        Uri uri = FileProvider.getUriForFile(context, AppFilesHelper.FILE_PROVIDER_AUTHORITIES,
                new File(context.getCacheDir(), attachment));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(ZIP_TYPE);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.send_email));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return chooser;
    }

    public static void sendLogs(Context context, String attachment, String text) {
        context.startActivity(getSendEmailIntent(context, attachment, text));
    }

    private static String getInviteText() {
        return AppName.format(R.string.i_invite_you_to_connect,
                PropertiesChecker.getUrlPublicConference(MyProfile.getMyId()));
    }
}
