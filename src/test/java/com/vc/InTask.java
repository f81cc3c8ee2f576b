package com.vc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches an activity that another activity of the app started without FLAG_ACTIVITY_NEW_TASK:
 * on Android it joins that activity's task, so it is not the task's root.
 */
public final class InTask {

    private InTask() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        shadowOf(controller.get()).setIsTaskRoot(false);
        T activity = controller.setup().get();
        Harness.idle();
        return activity;
    }
}
