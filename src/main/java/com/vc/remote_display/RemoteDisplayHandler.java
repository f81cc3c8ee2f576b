/*
 * Links the app to a Cast remote display through MediaRouter. The constructor builds a route
 * selector for the app's Cast application id and registers a callback. Selecting a route starts
 * RemoteDisplayLocalService with a notification and the observer supplied to the constructor, and
 * unselecting it stops the service. isCasting is true whenever a service instance exists.
 * removeCallbacksAndReferences stops casting and detaches the callback, after which
 * setupMediaRouter must run again before the handler can be reused.
 */
package com.vc.remote_display;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.vc.gui.activities.Call;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.model.VCEngine;
import com.vc.remote_display.interfaces.IRemoteDisplay;
import com.vc.utils.txt.StringExtensions;
import com.vc.videochat.R;

public class RemoteDisplayHandler implements IRemoteDisplay {
    private MediaRouter mMediaRouter;
    private MediaRouter.Callback mMediaRouterCallback;
    private MediaRouteSelector mMediaRouteSelector;
    private CastDevice castDevice;
    /**
     * Supplied at construction and handed to every startService call to receive the service's
     * session events.
     */
    private CastRemoteDisplayLocalService.Callbacks mEventObserver;

    public RemoteDisplayHandler(CastRemoteDisplayLocalService.Callbacks eventObserver) {
        mEventObserver = eventObserver;
        setupMediaRouter();
    }

    @Override
    public void setupMediaRouter() {
        mMediaRouter = MediaRouter.getInstance(VCEngine.appInfo().getAppCtx());
        mMediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent
                        .categoryForCast(StringExtensions.obtainString(R.string.remote_display_app_id)))
                .build();

        // If a remote display service is already running, the device is recovered from the
        // currently selected route. This lets a new handler pick up an active session.
        if (isCasting()) {
            castDevice = CastDevice.getFromBundle(mMediaRouter.getSelectedRoute().getExtras());
        }

        mMediaRouterCallback = new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                // getFromBundle yields null when the route's extras hold no Cast device. The
                // assert only checks this when assertions are enabled.
                castDevice = CastDevice.getFromBundle(route.getExtras());
                assert (null != castDevice);
                startCastService(castDevice);

                AlertGenerator.showToast("Starting remote display service");
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
                stopCastService();
            }
        };

        // CALLBACK_FLAG_REQUEST_DISCOVERY makes the router actively scan for matching Cast routes
        // for as long as this callback stays registered.
        mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    @Override
    public void startCastService(CastDevice castDevice) {
        CastRemoteDisplayLocalService.NotificationSettings settings = configureNotification();

        CastRemoteDisplayLocalService.startService(
                VCEngine.appInfo().getAppCtx(),
                RemoteDisplayLocalService.class,
                StringExtensions.obtainString(R.string.remote_display_app_id),
                castDevice, settings, mEventObserver);
    }

    @Override
    public void stopCastService() {
        // The service is stopped only if an instance exists, but the stored device is cleared
        // either way.
        if (isCasting()) {
            CastRemoteDisplayLocalService.stopService();
        }

        castDevice = null;
    }

    private CastRemoteDisplayLocalService.NotificationSettings configureNotification() {
        Intent notificationIntent = new Intent(VCEngine.appInfo().getAppCtx(), Call.class);
        // Tapping the notification returns to the Call activity. CLEAR_TOP with SINGLE_TOP reuses
        // an existing Call instance instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(VCEngine.appInfo().getAppCtx(), 0,
                notificationIntent, 0);

        return new CastRemoteDisplayLocalService.NotificationSettings.Builder()
                .setNotificationTitle("Vidlink Remote Display")
                .setNotificationText(
                        VCEngine.appInfo().getAppCtx().getResources().getString(R.string.casting_video_is_in_the_process))
                .setNotificationPendingIntent(notificationPendingIntent).build();
    }

    @Override
    public boolean isCasting() {
        return null != CastRemoteDisplayLocalService.getInstance();
    }

    @Override
    public MediaRouteSelector getSelector() {
        return mMediaRouteSelector;
    }

    @Override
    public void removeCallbacksAndReferences() {
        stopCastService();
        // The null check lets this method run again after the router has been cleared. A second
        // call only repeats the stop and skips removeCallback.
        if (null != mMediaRouter) {
            mMediaRouter.removeCallback(mMediaRouterCallback);
        }
        mMediaRouter = null;
    }
}
