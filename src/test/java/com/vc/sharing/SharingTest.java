package com.vc.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.vc.Harness;
import com.vc.gui.activities.ActivityMediaReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** Sharing out through the cache-file provider, and what a share into the app reaches. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    private static final String BASE = "content://com.vc.videochat.cachedfiles/";

    @Test
    public void cachedFilesAreServedReadOnlyAndOnlyFromTheCacheDir() throws Exception {
        File file = new File(Harness.app().getCacheDir(), "report.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("crash report".getBytes(StandardCharsets.UTF_8));
        }
        ContentResolver cr = Harness.app().getContentResolver();
        // (the descriptor is left open: closing one needs java.io opened to Robolectric)
        ParcelFileDescriptor pfd = cr.openFileDescriptor(Uri.parse(BASE + "report.txt"), "r");
        assertEquals("crash report", new String(new FileInputStream(pfd.getFileDescriptor()).readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("text/plain", cr.getType(Uri.parse(BASE + "report.txt")));

        new File(Harness.app().getFilesDir(), "secret.txt").createNewFile();
        notServed(cr, BASE + "..%2Ffiles%2Fsecret.txt");
        notServed(cr, BASE + "sub/report.txt");
        notServed(cr, BASE + "missing.txt");
    }

    @Test
    public void sharedMediaIsTakenByTheMediaReceiver() {
        for (String action : new String[]{Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE}) {
            Intent share = new Intent(action).setType("image/png").addCategory(Intent.CATEGORY_DEFAULT);
            ResolveInfo info = Harness.app().getPackageManager().resolveActivity(share, 0);
            assertNotNull(action, info);
            assertEquals(ActivityMediaReceiver.class.getName(), info.activityInfo.name);
        }
    }

    private static void notServed(ContentResolver cr, String uri) {
        try {
            cr.openFileDescriptor(Uri.parse(uri), "r");
            fail("served " + uri);
        } catch (FileNotFoundException expected) {
        } catch (Exception e) {
            throw new AssertionError(uri, e);
        }
    }
}
