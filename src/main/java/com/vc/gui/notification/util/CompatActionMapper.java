/*
 * Converts NotificationCompat actions into platform Notification.Action objects, one for one and
 * in list order, choosing the icon form by SDK level.
 */
package com.vc.gui.notification.util;

import android.app.Notification;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.vc.model.VCEngine;

import java.util.List;

/**
 * Класс из NotificationCompat action -> Notification action
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CompatActionMapper {

    /**
     * Convenience method to convert a list of compat actions into an array of usual
     * actions
     */
    public static Notification.Action[] map(List<NotificationCompat.Action> compatActions) {
        // The list must be non-null, and an empty list yields an empty array. Each entry is
        // converted by the private overload below.
        int size = compatActions.size();
        final Notification.Action[] resultArray = new Notification.Action[size];
        for (int i = 0; i < size; i++) {
            resultArray[i] = map(compatActions.get(i));
        }
        return resultArray;
    }

    private static Notification.Action map(NotificationCompat.Action given) {
        // From Marshmallow on, the icon resource id is wrapped in an Icon loaded against the
        // application context. Older versions use the builder that takes the raw resource id.
        // Title and PendingIntent pass through as given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return new Notification.Action.Builder(
                    Icon.createWithResource(VCEngine.appInfo().getAppCtx(), given.icon),
                    given.title,
                    given.actionIntent)
                    .build();
        else
            return new Notification.Action.Builder(
                    given.icon, given.title, given.actionIntent)
                    .build();
    }
}
