/*
 * Checks the crash path from end to end. Starting the process installs AppUncaughtExceptionHandler
 * as the default handler. Each exception it handles is recorded in the engine's crash helper,
 * passed on to the next handler, and starts CrashReportService. The service runs in the
 * foreground, posts a notification tagged CRASH_TAG, stops itself and clears the recorded crash. A
 * context that refuses the service start shows that the crash is recorded all the same.
 */
package com.vc.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.vc.Harness;
import com.vc.app.AppUncaughtExceptionHandler;
import com.vc.model.VCEngine;
import com.vc.service.CrashReportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** An uncaught exception is recorded, the report service collects it and offers it in a notification. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void crashIsRecordedReportedAndThenCleared() throws Exception {
        Harness.startProcess();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppUncaughtExceptionHandler);

        // As the app installs it, in front of the platform's handler.
        AtomicReference<Throwable> passedOn = new AtomicReference<>();
        // The second argument is the handler that gets the exception next; the lambda keeps it so
        // the test can check that it was passed on.
        AppUncaughtExceptionHandler handler =
                new AppUncaughtExceptionHandler(Harness.app(), (t, e) -> passedOn.set(e));
        RuntimeException first = new RuntimeException("first boom");
        handler.uncaughtException(Thread.currentThread(), first);
        // The very same throwable is passed on, not a wrapped copy.
        assertSame(first, passedOn.get());
        assertTrue(VCEngine.instance().getCrashHelper().getCrashInfo().contains("first boom"));
        // The handler started the report service; the test takes that intent and later uses it to
        // build the service.
        Intent service = shadowOf(Harness.app()).getNextStartedService();
        assertEquals(CrashReportService.class.getName(), service.getComponent().getClassName());

        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("second boom"));
        String info = VCEngine.instance().getCrashHelper().getCrashInfo();
        assertTrue(info.contains("second boom"));

        // The service is built from the intent the handler started and is given one start command
        // with id 1.
        CrashReportService crs = Robolectric.buildService(CrashReportService.class, service).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(crs).getLastForegroundNotification());
        NotificationManager nm = Harness.app().getSystemService(NotificationManager.class);
        StatusBarNotification report = null;
        // Polls up to 400 rounds of idle work plus a 50 ms sleep, about 20 s, until a notification
        // tagged CRASH_TAG is active.
        for (int i = 0; i < 400 && report == null; i++) {
            Harness.idle();
            for (StatusBarNotification n : nm.getActiveNotifications())
                if (CrashReportService.CRASH_TAG.equals(n.getTag())) report = n;
            if (report == null) Thread.sleep(50);
        }
        assertNotNull("no crash notification", report);
        assertTrue(shadowOf(crs).isStoppedBySelf());
        // After posting the report, the service has emptied the recorded crash info.
        assertEquals("", VCEngine.instance().getCrashHelper().getCrashInfo());

        // In the background the platform refuses the service start; the crash is still recorded.
        AppUncaughtExceptionHandler background = new AppUncaughtExceptionHandler(new ContextWrapper(Harness.app()) {
            @Override
            public ComponentName startForegroundService(Intent intent) {
                // Throws the IllegalStateException that the platform raises when a foreground
                // service is started from the background.
                throw new IllegalStateException("startForegroundService() not allowed");
            }
        }, (t, e) -> passedOn.set(e));
        // The call must return normally even though the service start throws; otherwise the test
        // fails here.
        background.uncaughtException(Thread.currentThread(), new RuntimeException("background boom"));
        assertTrue(VCEngine.instance().getCrashHelper().getCrashInfo().contains("background boom"));
    }
}
