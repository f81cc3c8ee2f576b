/*
 * Covers the slide show from gallery pick to playback. A test ContentProvider registered under the
 * MediaStore authority answers the gallery query from a static list of files written to the cache
 * directory, each holding its own relative path as content. The main test signs in, joins the
 * "weekly" conference, opens slide selection through the EventBus, feeds the picker's result back
 * to the call screen, names the show and steps through it while played() polls FileStore for the
 * URL the conference is playing. The second test checks that the naming dialog keeps its slide
 * count across activity recreation.
 */
package com.vc.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.Harness;
import com.vc.gui.activities.Call;
import com.vc.gui.activities.SelectSlideActivity;
import com.vc.gui.dialogs.SlideShowNameDialogFragment;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.intent.EventOpenSlideSelect;
import com.vc.standin.FileStore;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * In a conference alice picks two pictures of her newest gallery folder in their tap order,
 * names the slide show and steps through it: each shown slide is uploaded to the server and the
 * conference plays it; the position stays within the slides; stop hides it.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideShowTest {

    /** The device's media store as the gallery query sees it: image paths, newest first. */
    public static class Gallery extends ContentProvider {
        /**
         * Paths in the order rows are returned, which the gallery takes as newest first; the test
         * fills it before registering the provider.
         */
        static final ArrayList<String> images = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        /**
         * Builds one row per listed path with exactly the requested columns. DATA gives the full
         * path, DISPLAY_NAME the file name, BUCKET_DISPLAY_NAME the parent folder's name, and any
         * other column the hash of the parent path, so images in one folder share that value:
         * a.jpg and b.jpg under DCIM/Camera get equal values and Docs/c.png a different one.
         * Selection, arguments and sort order are ignored, so rows always come in list order.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String path : images) {
                File f = new File(path);
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.Images.Media.DATA: row[i] = path; break;
                        case MediaStore.Images.Media.DISPLAY_NAME: row[i] = f.getName(); break;
                        case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[i] = f.getParentFile().getName(); break;
                        default: row[i] = f.getParent().hashCode();
                    }
                }
                c.addRow(row);
            }
            return c;
        }

        /**
         * Insert, delete, update and type lookup are not used by the gallery query and do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void selectNameAndStepThroughSlides() throws Exception {
        // b is listed first and so is newest, which makes DCIM/Camera, holding a and b, the newest
        // folder; c sits alone in Docs.
        String b = image("DCIM/Camera/b.jpg"), a = image("DCIM/Camera/a.jpg"), c = image("Docs/c.png");
        Gallery.images.addAll(Arrays.asList(b, a, c));
        // Registering under MediaStore.AUTHORITY routes the app's media queries to Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        ContactActions.makeCallConfirm(main, "\\c\\weekly@server.example", false, true);
        Call call = Harness.launch(Harness.nextStarted());
        // Three seconds of looper time let the conference join complete before the slide show is
        // opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // What the conference menu's slide-show item posts.
        EventBus.getDefault().post(new EventOpenSlideSelect());
        Intent request = Harness.nextStarted();
        assertEquals(SelectSlideActivity.class.getName(), request.getComponent().getClassName());
        SelectSlideActivity select = Harness.launch(request);
        // Only the newest folder is offered, so its count is 2 (a and b) and c from Docs is left
        // out.
        assertEquals(select.getString(R.string.current_folder) + "(2 slides)", text(select.findViewById(R.id.selected_slides)));
        RecyclerView grid = select.findViewById(R.id.folderRecycler);
        // Grid child 0 is b and child 1 is a, following the provider's row order; tapping 1 then 0
        // selects a before b.
        grid.getChildAt(1).performClick();
        grid.getChildAt(0).performClick();
        Harness.idle();
        assertEquals(select.getString(R.string.selected) + "(2 slides)", text(select.findViewById(R.id.selected_slides)));
        select.findViewById(R.id.bottom_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent picked = shadowOf(select).getResultIntent();
        // The result list follows tap order, [a, b], not the gallery's newest-first order [b, a].
        assertEquals(Arrays.asList(a, b), picked.getStringArrayListExtra(SelectSlideActivity.SLIDE_LIST_EXTRA));

        // Hands the picker's result back to the call screen as the answer to the request it
        // started, which opens the naming dialog.
        shadowOf(call).receiveResult(request, Activity.RESULT_OK, picked);
        Harness.idle();
        DialogFragment name = (DialogFragment) call.getSupportFragmentManager().findFragmentByTag("");
        ((EditText) name.getDialog().findViewById(R.id.slideshow_name_edt)).setText("Plan");
        name.getDialog().findViewById(R.id.start_button).performClick();
        Harness.idle();
        View show = call.findViewById(R.id.slideshow_view);
        assertEquals(View.VISIBLE, show.getVisibility());
        assertEquals("Plan", text(show.findViewById(R.id.slideshow_name_txt)));
        assertEquals("1/2", text(show.findViewById(R.id.slideshow_slide_position)));
        // image() wrote each file's relative path as its content, so the served bytes name the
        // slide being played; polling from an empty URL waits for the first slide.
        assertEquals("DCIM/Camera/a.jpg", played(""));

        show.findViewById(R.id.btn_next_slide).performClick();
        // Waits for the played URL to move off a's, then expects b's content.
        assertEquals("DCIM/Camera/b.jpg", played(FileStore.playing()));
        // A second "next" on the last slide keeps the position at 2/2; the position never runs
        // past the slide count.
        show.findViewById(R.id.btn_next_slide).performClick();
        assertEquals("2/2", text(show.findViewById(R.id.slideshow_slide_position)));
        // Two "prev" clicks from 2/2 stop at 1/2; the second one is clamped at the first slide.
        show.findViewById(R.id.btn_prev_slide).performClick();
        show.findViewById(R.id.btn_prev_slide).performClick();
        assertEquals("1/2", text(show.findViewById(R.id.slideshow_slide_position)));
        show.findViewById(R.id.btn_stop).performClick();
        assertEquals(View.GONE, show.getVisibility());
        // Stopping clears the played URL as well as hiding the view.
        assertEquals("", FileStore.playing());
    }

    @Test
    public void nameDialogSurvivesRecreation() {
        // A bare FragmentActivity hosts the dialog, so only the process setup is needed and no
        // sign-in.
        Harness.startProcess();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(new SlideShowNameDialogFragment(3), "").commitNow();
        // Recreation rebuilds the fragment through the framework, so the count 3 given to the
        // constructor must still reach the title after restore.
        screen.recreate();
        Harness.idle();
        DialogFragment name = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("");
        assertEquals(screen.get().getString(R.string.start_slideshow) + " (3 slides)", text(name.requireDialog().findViewById(R.id.title)));
    }

    /** Waits for the conference to play another slide than before; returns the content its URL serves. */
    private static String played(String before) throws Exception {
        // Polls at most 400 times with 50 ms sleeps, about 20 seconds, idling the main looper each
        // pass; if the URL never changes it reads whatever is playing.
        for (int i = 0; i < 400 && FileStore.playing().equals(before); i++) {
            Thread.sleep(50);
            Harness.idle();
        }
        // Opens the played URL and returns its body decoded as UTF-8.
        try (InputStream in = new URL(FileStore.playing()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Creates the file under the app's cache directory, making parent folders when missing; the
     * assertion fails if the folder neither exists nor can be made. The content is the relative
     * path's bytes and the returned value is the full path.
     */
    private static String image(String path) throws Exception {
        File f = new File(Harness.app().getCacheDir(), path);
        assertTrue(f.getParentFile().isDirectory() || f.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(path.getBytes());
        }
        return f.getPath();
    }

    /**
     * Reads a view's text as a String; the view must be a TextView.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
