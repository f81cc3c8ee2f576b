package com.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.test.core.app.ApplicationProvider;

import com.vc.gui.activities.LoginActivity;
import com.vc.gui.activities.Splash;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsSignInForm() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.vc.videochat.lifecycle-process");
        Robolectric.buildActivity(Splash.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(login.findViewById(R.id.login_password));
    }
}
