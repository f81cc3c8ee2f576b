/*
 * Exercises PreferencesManager against the test application's default SharedPreferences, writing
 * raw strings with store and reading them back through typed getters. Each test covers one
 * mapping. These are the theme choice under the night qualifier, recording policy codes, render
 * performance names, numeric video test values, and per-network media download sets. The last test
 * checks theme colours that reach a listener after an EventBus post. JUnit builds a new instance
 * for every test, so the context and manager fields are fresh each time.
 */
package com.vc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import androidx.preference.PreferenceManager;

import com.vc.Harness;
import com.vc.app.App;
import com.vc.data.enums.AllowedVideoRecordingType;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.logic.ThemeHelper;
import com.vc.intent.EventThemeChange;
import com.vc.jnilib.convention.JniMethodConvention.RenderPerformance;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Set;

/**
 * The rules settings rest on: how stored preference values map to what the app uses, and which
 * colours the theme gives a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceRulesTest {

    private final Context ctx = Harness.app();
    private final PreferencesManager pm = new PreferencesManager(ctx);

    /**
     * Values are stored under the resource-string key and committed synchronously, so a getter
     * called right after sees them.
     */
    private void store(int key, String value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(ctx.getString(key), value).commit();
    }

    @Test
    @Config(qualifiers = "night")
    public void savedThemeFollowsSystemNightModeOnlyWhenAskedAndEnabled() {
        // With nothing stored and system following not asked for, the saved theme is LIGHT.
        assertEquals(ThemeHelper.LIGHT, pm.getSavedTheme(false));
        pm.setTheme(ThemeHelper.LIGHT);
        // Under the night qualifier, asking to follow the system yields DARK although LIGHT is
        // stored, so system following is on until it is turned off.
        assertEquals(ThemeHelper.DARK, pm.getSavedTheme(true));
        assertEquals(ThemeHelper.LIGHT, pm.getSavedTheme(false));
        pm.setUseSystemTheme(false);
        // Once system following is off, the stored LIGHT wins even when the caller asks to follow
        // the system.
        assertEquals(ThemeHelper.LIGHT, pm.getSavedTheme(true));
    }

    @Test
    public void recordingPolicyCodesMapToTypeAndText() {
        store(R.string.pr_list_key_allow_video_recording_policy, "0");
        assertEquals(AllowedVideoRecordingType.NEVER, pm.getAllowVideoRecordingPolicyEnumVal());
        assertEquals("Never", pm.getAllowVideoRecordingText());
        // Code "3" maps to ONLY_FROM_MY_CONTACTS with its matching text.
        store(R.string.pr_list_key_allow_video_recording_policy, "3");
        assertEquals(AllowedVideoRecordingType.ONLY_FROM_MY_CONTACTS, pm.getAllowVideoRecordingPolicyEnumVal());
        assertEquals("Only from my contacts", pm.getAllowVideoRecordingText());
        store(R.string.pr_list_key_allow_video_recording_policy, "x");
        // A non-numeric code gives BY_REQUEST as the type, while its text is the empty string.
        assertEquals(AllowedVideoRecordingType.BY_REQUEST, pm.getAllowVideoRecordingPolicyEnumVal());
        assertEquals("", pm.getAllowVideoRecordingText());
    }

    @Test
    public void renderPerformanceAndListSummariesMapByValue() {
        assertEquals(RenderPerformance.normal, pm.mapPreferenceToEnumRenderPerformance("normal"));
        assertEquals(RenderPerformance.medium, pm.mapPreferenceToEnumRenderPerformance("medium"));
        // With nothing stored, the value from getRenderPerformance maps to low.
        assertEquals(RenderPerformance.low, pm.mapPreferenceToEnumRenderPerformance(pm.getRenderPerformance()));
        String[] values = ctx.getResources().getStringArray(R.array.arr_render_performance_values);
        String[] entries = ctx.getResources().getStringArray(R.array.arr_render_performance);
        // Summaries go by position: "medium" is found at index 1 of the values array, so the entry
        // at index 1 is returned.
        assertEquals(entries[1], pm.getPrefListSummaryText(values, entries, "medium"));
        // A value missing from the values array gives an empty summary.
        assertEquals("", pm.getPrefListSummaryText(values, entries, "fast"));
    }

    @Test
    public void videoTestValuesFallBackWhenNotNumbers() {
        // With nothing stored, the default resource is parsed and read as 1280.
        assertEquals(1280, pm.getEDPValue(R.string.pr_edp_key_input_width, R.string.pr_edp_def_val_width, 640));
        store(R.string.pr_edp_key_input_width, "800");
        assertEquals(800, pm.getEDPValue(R.string.pr_edp_key_input_width, R.string.pr_edp_def_val_width, 640));
        store(R.string.pr_edp_key_input_width, "wide");
        // A stored non-number falls back to the caller's 640, not to the 1280 resource default.
        assertEquals(640, pm.getEDPValue(R.string.pr_edp_key_input_width, R.string.pr_edp_def_val_width, 640));
    }

    @Test
    public void firstMediaDownloadDefaultsFillOnlyMissingNetworks() {
        // Only the roaming set is written, and it is empty, before the first-run defaults are
        // applied.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putStringSet(ctx.getString(R.string.pref_media_download_roaming), Collections.emptySet()).commit();
        // Defaults are filled only where no set is stored, so the empty set written above must
        // survive.
        pm.checkFirstMediaDownloadPref();
        Set<String> photo = Collections.singleton("Photo");
        assertEquals(photo, pm.getDownloadMediaPref(true, true));
        assertEquals(photo, pm.getDownloadMediaPref(false, false));
        // The (false, true) combination reads the empty set written above, while the other two
        // combinations get the Photo default.
        assertEquals(Collections.emptySet(), pm.getDownloadMediaPref(false, true));
    }

    @Test
    public void screensTakeColoursFromSavedThemeAndChosenPrimary() {
        // The listener needs no overrides, since its colour lookup comes from the interface
        // itself.
        ThemeChangeListener screen = new ThemeChangeListener() {
        };
        ThemeHelper helper = App.getThemeHelper();
        int lightBackground = screen.getColorAttr(R.attr.background_1);
        assertEquals(helper.getDefaultColor(R.attr.background_1), lightBackground);

        pm.setUseSystemTheme(false);
        pm.setTheme(ThemeHelper.DARK);
        // Posting EventThemeChange is what makes the listener pick up the newly stored dark theme.
        EventBus.getDefault().post(new EventThemeChange());
        assertEquals(helper.getDefaultColorDark(R.attr.background_1), screen.getColorAttr(R.attr.background_1));
        assertTrue(lightBackground != screen.getColorAttr(R.attr.background_1));
        // No primary colour counts as set until one is stored.
        assertFalse(helper.isPrimaryColorSet());

        int chosen = Color.rgb(200, 40, 40);
        pm.setPrimaryColor(chosen);
        EventBus.getDefault().post(new EventThemeChange());
        assertTrue(helper.isPrimaryColorSet());
        // The chosen colour comes back as primary_1, while the background stays on the dark
        // default.
        assertEquals(chosen, screen.getColorAttr(R.attr.primary_1));
        assertEquals(helper.getDefaultColorDark(R.attr.background_1), screen.getColorAttr(R.attr.background_1));
        float[] primary2 = new float[3];
        Color.colorToHSV(screen.getColorAttr(R.attr.primary_2), primary2);
        float[] primary1 = new float[3];
        Color.colorToHSV(chosen, primary1);
        // primary_2 must have a lower HSV value than the chosen colour. For rgb(200, 40, 40) the
        // value is 200 / 255, about 0.78, so primary_2 has to be darker than that.
        assertTrue(primary2[2] < primary1[2]);
    }
}
