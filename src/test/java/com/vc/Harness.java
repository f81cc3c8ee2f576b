package com.vc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.test.core.app.ApplicationProvider;

import com.vc.gui.activities.LoginActivity;
import com.vc.gui.activities.Splash;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.robolectric.Robolectric;

/**
 * Drives the app as Android and a user would: the process start, the launcher activity, the
 * activities it starts, and the sign-in form.
 */
public final class Harness {

    private Harness() {
    }

    /** Android installs the manifest's library providers before the first activity starts. */
    public static void startProcess() {
        if (Boolean.getBoolean("vc.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.vc.videochat.lifecycle-process");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** The next activity the app asked Android to start, or null. */
    public static Intent nextStarted() {
        idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Launches the activity an intent names, as Android would, and runs what it posted. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the process and the launcher activity; returns the sign-in screen it leads to. */
    public static LoginActivity startToLogin() throws ClassNotFoundException {
        startProcess();
        Robolectric.buildActivity(Splash.class).setup();
        return launch(nextStarted());
    }

    /** Fills the sign-in form and presses the button; returns the intent of the next screen, or null. */
    public static Intent signIn(LoginActivity login, String server, String user, String password) {
        ((EditText) login.findViewById(R.id.login_server)).setText(server);
        ((EditText) login.findViewById(R.id.login_id)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return nextStarted();
    }

    /** Taps an item of the main screen's drawer menu; returns the intent of the screen it opens. */
    public static Intent fromDrawer(MainActivity main, int item) {
        shadowOf(app()).clearNextStartedActivities();
        DrawerLayout drawer = main.findViewById(R.id.main_drawer);
        drawer.openDrawer(GravityCompat.START, false);
        main.findViewById(item).performClick();
        idle();
        drawer.closeDrawer(GravityCompat.START, false);
        return nextStarted();
    }

    /** The intent of the app's launcher shortcut with this id, as the launcher would start it. */
    public static Intent shortcut(String id) {
        return app().getSystemService(ShortcutManager.class).getDynamicShortcuts().stream()
                .filter(s -> s.getId().equals(id)).findFirst().get().getIntent();
    }
}
