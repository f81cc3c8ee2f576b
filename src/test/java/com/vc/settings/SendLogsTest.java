package com.vc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.Harness;
import com.vc.InTask;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.SettingsHoneycomb;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * Logs: on the advanced settings screen "System logs" collects the report and logs into a
 * zip, asks what to do with it, and "Send" hands it to a mail app through the app's FileProvider.
 * The account row on top of settings is readable and its button says that it logs out; its
 * question is dropped, not shown on the old screen, when settings is turned.
 * The incoming bandwidth slider, dragged, is saved on OK, also after its screen is rotated.
 */
@RunWith(RobolectricTestRunner.class)
public class SendLogsTest {

    @Test
    public void systemLogsAreZippedAndOfferedToAMailApp() throws Exception {
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        SettingsHoneycomb settings = InTask.launch(Harness.fromDrawer(main, R.id.main_menu_settings));

        PreferenceFragmentCompat root = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);

        // The account row on top: its "Log out" button and the user's id read clearly on the screen.
        View account = shownRow(root, root.findPreference(settings.getString(R.string.pr_category_key_pref_config_advanced_log_out)));
        assertEquals("Log out", ((TextView) account.findViewById(R.id.preference_button)).getText().toString());
        Drawable background = account.getBackground();
        background.setState(new int[]{android.R.attr.state_enabled});
        int shown = ((GradientDrawable) background.getCurrent()).getColor().getDefaultColor();
        if (Color.alpha(shown) == 0) shown = settings.getColorAttr(R.attr.background_1);
        float[] luminance = {Color.luminance(shown), Color.luminance(((TextView) account.findViewById(android.R.id.title)).getCurrentTextColor())};
        assertTrue("contrast", (Math.max(luminance[0], luminance[1]) + 0.05f) / (Math.min(luminance[0], luminance[1]) + 0.05f) >= 4.5f);
        root.findPreference(settings.getString(R.string.pr_screen_key_pref_config_advanced)).performClick();
        Harness.idle();
        PreferenceFragmentCompat advanced = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertEquals(settings.getString(R.string.title_settings_toolbar_more), settingsTitle(settings));

        // The engine's log in the files dir (the stand-in engine writes none).
        java.nio.file.Files.write(new File(settings.getFilesDir(), "android.log").toPath(), "engine log\n".getBytes());

        // The row of "System logs", brought on screen as a user would scroll to it.
        Preference logs = advanced.findPreference(settings.getString(R.string.pr_key_send_system_logs));
        RecyclerView list = advanced.getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(logs);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();

        AlertDialog question = null;
        for (int i = 0; i < 400 && question == null; i++) {
            Thread.sleep(50);
            Harness.idle();
            question = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull(question);
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent chooser = Harness.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.trueconf.videochat.fileprovider", zip.getAuthority());
        // The report names the signed-in user.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("callid:alice@server.example"));
        // file_paths.xml maps the cache dir as "cache".
        assertEquals("/cache/logs.zip", zip.getPath());
        try (InputStream in = new FileInputStream(new File(settings.getCacheDir(), "logs.zip"));
             ZipInputStream entries = new ZipInputStream(in)) {
            assertEquals("android.log", entries.getNextEntry().getName());
        }

        // Incoming bandwidth: dragged below the range the slider reads its minimum; dragged to 2000, OK saves 2000.
        Preference input = advanced.findPreference(settings.getString(R.string.pr_seekbar_key_input));
        input.performClick();
        Harness.idle();
        androidx.appcompat.app.AlertDialog slider = (androidx.appcompat.app.AlertDialog)
                ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("SeekBarDialog")).requireDialog();
        ((SeekBar) slider.findViewById(R.id.seek_bar)).setProgress(10);
        assertEquals("32", ((TextView) slider.findViewById(R.id.current_value)).getText().toString());
        ((SeekBar) slider.findViewById(R.id.seek_bar)).setProgress(2000);
        slider.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals(2000, new PreferencesManager(settings).getCurrentInputBandwidth());
        assertEquals("2000", input.getSummary());

        // Rotated with the slider open: Android recreates settings in its task; OK still saves the incoming bandwidth.
        input.performClick();
        Harness.idle();
        SettingsHoneycomb[] rotated = new SettingsHoneycomb[1];
        Harness.app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityPreCreated(Activity a, Bundle saved) { shadowOf(a).setIsTaskRoot(false); rotated[0] = (SettingsHoneycomb) a; }
            @Override public void onActivityCreated(Activity a, Bundle saved) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle out) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
        settings.recreate();
        Harness.idle();
        slider = (androidx.appcompat.app.AlertDialog)
                ((DialogFragment) rotated[0].getSupportFragmentManager().findFragmentByTag("SeekBarDialog")).requireDialog();
        ((SeekBar) slider.findViewById(R.id.seek_bar)).setProgress(3000);
        slider.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals(3000, new PreferencesManager(settings).getCurrentInputBandwidth());

        // "Log out" asks first. Turned, as on rotation, settings drops the question that was
        // built on the old screen instead of showing it there again. The callback above keeps
        // this settings screen in its task too.
        SettingsHoneycomb again = Harness.launch(Harness.fromDrawer(main, R.id.main_menu_settings));
        root = (PreferenceFragmentCompat) again.getSupportFragmentManager().findFragmentById(android.R.id.content);
        shownRow(root, root.findPreference(settings.getString(R.string.pr_category_key_pref_config_advanced_log_out))).performClick();
        Harness.idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        again.recreate();
        Harness.idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** The row of a preference, laid out on a phone-sized screen. */
    private static View shownRow(PreferenceFragmentCompat screen, Preference preference) {
        RecyclerView list = screen.getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(preference);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static CharSequence settingsTitle(SettingsHoneycomb settings) {
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar)
                ((android.view.ViewGroup) settings.findViewById(android.R.id.content).getParent()).getChildAt(0);
        return toolbar.getTitle();
    }
}
