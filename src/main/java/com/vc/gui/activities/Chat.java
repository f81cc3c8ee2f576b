/*
 * Chat screen that routes conference events (record, entry and role requests, role offers, podium
 * and invitation results) to a ConferenceRequestsManager. On create it cancels the missed-call
 * notification and makes sure media can be read, asking for permission when needed and setting up
 * TCMediaFoldersHolder once granted. NotificationsStorage.isHeadsUp is false while the screen is
 * resumed and true after it pauses.
 */
package com.vc.gui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.vc.data.NotificationsStorage;
import com.vc.data.chat.Files.TCMediaFoldersHolder;
import com.vc.gui.fragments.ChatFragment;
import com.vc.gui.logic.ConferenceRequestsManager;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventConferenceChangeRoleRequest;
import com.vc.intent.EventConferenceEntryRequest;
import com.vc.intent.EventConferenceRoleOffer;
import com.vc.intent.EventInvitationRejected;
import com.vc.intent.EventOnPodiumInvitationResult;
import com.vc.intent.EventRecordRequestReceived;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;

import java.util.ArrayList;
import java.util.Map;

public class Chat extends TCBaseActivity
{
    private final static String TAG = Chat.class.getSimpleName();
    protected ChatFragment mChatFragment;
    private ConferenceRequestsManager requestsListener;
    /**
     * cancel must match both the "call" tag and this id.
     */
    private static final int MISSED_CALL_NOTIFICATION_ID = 886;

    /**
     * Registered as a field initializer because launchers must be registered before the activity
     * starts.
     */
    private final ActivityResultLauncher<String[]> mStorageMultiplePermissionsResult = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), resultMap -> {
        // Access counts as granted only if every requested permission was: {images: true, video:
        // false} gives false and media folders stay uninitialized.
        boolean accessGranted = true;
        for (Map.Entry<String, Boolean> result : resultMap.entrySet()) {
            accessGranted = accessGranted && result.getValue();
        }
        if (accessGranted) {
            TCMediaFoldersHolder.getInstance().initIfNeed();
        }
    });

    @Override
    protected void onCreateImpl(Bundle savedInstanceState)
    {
        super.onCreateImpl(savedInstanceState);
        TraceHelper.printTraceMethodNameIfNeed();


        // When opened from a notification, a UserProfile screen left open is closed and cleared
        // from the engine.
        if (getIntent().getBooleanExtra(CustomIntent.EXTRA_NOTIFICATION, false))
        {
            Activity last_activity = VCEngine.instance().getLastActivity();
            if (last_activity instanceof UserProfile)
            {
                last_activity.finish();
                VCEngine.instance().setLastActivity(null);
            }
        }

        // Uses getNotificationContainerId, which returns -1 in this class.
        requestsListener = new ConferenceRequestsManager(getSupportFragmentManager(), getNotificationContainerId());
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != nm)
        {
            nm.cancel("call", MISSED_CALL_NOTIFICATION_ID);
        }
        if (hasStoragePermissions()) {
            TCMediaFoldersHolder.getInstance().initIfNeed();
        } else {
            requestStoragePermissions();
        }
    }

    @Override
    protected void onResumeImpl()
    {
        super.onResumeImpl();
        TraceHelper.printTraceMethodNameIfNeed();

        // When an urgent screen takes over, the heads-up flag and the request queue are left as
        // they are.
        if (ActivitySwitcher.showUrgentActivity(Chat.this, null))
        {
            return;
        }
        NotificationsStorage.isHeadsUp = false;
        // Requests queued while the screen was away are shown now.
        requestsListener.checkNotificationsQueue();
    }

    public boolean hasStoragePermissions() {
        // From API 33 media access is split into images and video, and both are needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            return hasPermission(Manifest.permission.READ_MEDIA_IMAGES)
                    && hasPermission(Manifest.permission.READ_MEDIA_VIDEO);
        }
    }

    /**
     * Asks only for missing permissions; when all are granted nothing is launched.
     */
    public void requestStoragePermissions() {

        ArrayList<String> notGrantedPermissionsList = new ArrayList<>();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                notGrantedPermissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else {
            if (!hasPermission(Manifest.permission.READ_MEDIA_IMAGES)) {
                notGrantedPermissionsList.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
            if (!hasPermission(Manifest.permission.READ_MEDIA_VIDEO)) {
                notGrantedPermissionsList.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
        }
        if (!notGrantedPermissionsList.isEmpty()) {
            String[] permissionsArray = new String[notGrantedPermissionsList.size()];
            notGrantedPermissionsList.toArray(permissionsArray);
            mStorageMultiplePermissionsResult.launch(permissionsArray);
        }
    }

    private boolean hasPermission(final String permission) {
        // Checked against the application context.
        return ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onPauseImpl()
    {
        super.onPauseImpl();

        TraceHelper.printTraceMethodNameIfNeed();
        NotificationsStorage.isHeadsUp = true;

        unregister();
    }

    @Override
    protected void onStopImpl()
    {
        // hideCurrent(false) clears any request dialog shown when the screen stops.
        requestsListener.hideCurrent(false);
        TraceHelper.printTraceMethodNameIfNeed();

        NotificationsStorage.onNotificationBackStackBehavior = false;
    }

    public void onEventMainThread(EventRecordRequestReceived event)
    {
        AppLogger.i(TAG, "EventRecordRequestReceived");

        requestsListener.handleRecordRequest(event);
    }

    public void onEventMainThread(EventConferenceEntryRequest event)
    {
        AppLogger.i(TAG, "EventConferenceEntryRequest");

        requestsListener.handleEntryRequest(event);
    }

    public void onEventMainThread(EventConferenceChangeRoleRequest event)
    {
        AppLogger.i(TAG, "EventConferenceChangeRoleRequest");

        requestsListener.handleRoleRequest(event);
    }

    public void onEventMainThread(EventConferenceRoleOffer event)
    {
        AppLogger.i(TAG, "EventConferenceRoleOffer");

        requestsListener.handleRoleOffer(event);
    }

    public void onEventMainThread(EventOnPodiumInvitationResult event)
    {
        AppLogger.i(TAG, "EventOnPodiumInvitationResult");

        requestsListener.handleRoleInvitationResult(event);
    }

    public void onEventMainThread(EventInvitationRejected event)
    {
        AppLogger.i(TAG, "EventInvitationRejected");

        requestsListener.handleInvitationRejected(event.getPeerId());
    }
    
    public int getNotificationContainerId()
    {
        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * NEW_TASK lets the intent start from the application context it names; SINGLE_TOP reuses the
     * address book if it is already on top.
     */
    public void openAddressBook()
    {
        Intent intent = new Intent(VCEngine.appInfo().getAppCtx(),
                VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.ADDRESS_BOOK));

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // finish only marks the activity to close, so startActivity after it still runs.
        finish();
        startActivity(intent);
    }


}
