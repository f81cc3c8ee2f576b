/*
 * Walks through settings as a user would. After signing in, settings is opened from the main
 * drawer and a vibration entry is picked from its ListPreference dialog; RingtoneStorage and the
 * summary are then checked. "Appearance" finishes settings and starts EditThemeActivity, where the
 * dark choice is checked through PreferencesManager and the screen's background colour. The colour
 * row then starts EditColorActivity. Clicking a grid cell there has to finish it and change the
 * primary colour shown by the theme screen, which is still open.
 */
package com.vc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.vc.Harness;
import com.vc.InTask;
import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.EditColorActivity;
import com.vc.gui.activities.EditThemeActivity;
import com.vc.gui.activities.SettingsHoneycomb;
import com.vc.gui.logic.ThemeHelper;
import com.vc.hwlib.audio.ringtone.model.RingtoneStorage;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the main screen's menu to settings; a vibration mode is chosen from its list;
 * "Appearance" leads to the theme editor, where the dark theme and then a colour are chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsThemeTest {

    @Test
    public void settingsListChoiceAndThemeAndColourAreApplied() throws Exception {
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        SettingsHoneycomb settings = InTask.launch(Harness.fromDrawer(main, R.id.main_menu_settings));

        // The call vibration list: tapping opens its choices; the third is stored as mode 2.
        PreferenceFragmentCompat root = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        ListPreference vibration = root.findPreference(settings.getString(R.string.pr_list_vibration_mode_key_));
        vibration.performClick();
        Harness.idle();
        // The dialog fragment is looked up by the fixed tag androidx.preference gives its
        // preference dialogs, in the parent fragment manager.
        DialogFragment choices = (DialogFragment) root.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ListView list = ((androidx.appcompat.app.AlertDialog) choices.getDialog()).getListView();
        // A row view is built from the adapter and passed along with position 2 and id 2.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Harness.idle();
        assertEquals(2, RingtoneStorage.getInstance().getVibrationMode());
        assertEquals(vibration.getEntries()[2], vibration.getSummary());

        // "Appearance": settings closes and the theme editor opens.
        root.findPreference(settings.getString(R.string.pr_cb_key_ui_change)).performClick();
        // Settings finishes itself when "Appearance" is tapped, so the editor is taken from the
        // next started intent.
        assertTrue(settings.isFinishing());
        EditThemeActivity theme = InTask.launch(Harness.nextStarted());

        theme.findViewById(R.id.edit_theme_dark).performClick();
        Harness.idle();
        PreferencesManager pm = new PreferencesManager(theme);
        // The dark choice is read back with system following requested.
        assertEquals(ThemeHelper.DARK, pm.getSavedTheme(true));
        assertEquals(App.getThemeHelper().getDefaultColorDark(R.attr.background_1), theme.getColorAttr(R.attr.background_1));

        theme.findViewById(R.id.edit_theme_color_row).performClick();
        EditColorActivity colour = InTask.launch(Harness.nextStarted());
        ViewGroup grid = colour.findViewById(R.id.edit_color_grid);
        // The fourth cell is clicked; the test reads back whatever colour got stored rather than
        // expecting a fixed one.
        grid.getChildAt(3).performClick();
        Harness.idle();
        assertTrue(colour.isFinishing());
        int chosen = pm.getPrimaryColor();
        // The saved colour list holds just the picked colour, written as the decimal string of its
        // int value.
        assertEquals(String.valueOf(chosen), pm.getSavedColors());
        // The theme screen that stayed open already shows the new primary colour, without being
        // relaunched.
        assertEquals(chosen, theme.getColorAttr(R.attr.primary_1));
    }
}
