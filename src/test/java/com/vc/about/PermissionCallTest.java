/*
 * Drives a video call from MainActivity without granted permissions. makeCall starts
 * PermissionActivity instead of calling, and the FSM stays normal while that screen waits. Once
 * the grant is recorded and the result delivered, the call goes out, the FSM reaches conference
 * and the screen finishes.
 */
package com.vc.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.vc.Harness;
import com.vc.InTask;
import com.vc.gui.activities.PermissionActivity;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.jnilib.FSM;
import com.vc.videochat.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Permissions: a video call without microphone and camera permission goes through the
 * permission screen; once the user grants them the call is placed and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionCallTest {

    @Test
    public void callAsksForMicrophoneAndCameraThenIsPlaced() throws Exception {
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        // Drops the activities started during sign-in, so nextStarted returns the one makeCall
        // starts.
        shadowOf(main.getApplication()).clearNextStartedActivities();

        ContactActions.makeCall(main, "bob@server.example", false, false);
        Intent toPermissions = Harness.nextStarted();
        assertEquals(PermissionActivity.class.getName(), toPermissions.getComponent().getClassName());
        PermissionActivity permissions = InTask.launch(toPermissions);
        // Still normal: no call is placed while the permissions are missing.
        assertEquals(FSM.State.normal, FSM.GetState());

        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        String[] asked = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        assertArrayEquals(asked, request.requestedPermissions);
        // The grant is recorded on the application so later permission checks pass. The result
        // callback is then delivered by hand with the request's own code, both entries granted.
        shadowOf(main.getApplication()).grantPermissions(asked);
        permissions.onRequestPermissionsResult(request.requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Harness.idle();

        assertTrue(permissions.isFinishing());
        // bob is online and takes the call.
        assertEquals(FSM.State.conference, FSM.GetState());
    }
}
