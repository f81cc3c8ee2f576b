/*
 * Hosts the app settings as a preference screen inside an activity and sends each change on to the
 * engine, the audio and video managers and the ringtone storage. The activity closes itself while
 * a conference is running or when an urgent activity must be shown. It listens for EventBus events
 * only while resumed, and on every pause it sends the video test parameters to JNI.
 * SettingsFragment builds its rows from a TV or phone XML file and wires a listener to each row.
 * Opening a nested screen swaps in a new SettingsFragment rooted at that screen's key. The static
 * toolbar and the static camera-angle fields are shared state between the activity, its fragments
 * and initValues.
 */
package com.vc.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.ArraySet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.vc.data.enums.Oboe;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.fragments.abs.SettingsBaseFragment;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.logic.preference.AudioDevicePrefListPresenter;
import com.vc.gui.logic.preference.CompatFindPrefs;
import com.vc.gui.views.preference.CustomCheckBox;
import com.vc.gui.views.preference.RingtoneListPreference;
import com.vc.gui.views.preference.RingtoneListPreferenceDialog;
import com.vc.gui.views.preference.SeekBarBandWidthPreferenceDialog;
import com.vc.gui.views.preference.SeekBarPreferenceDialog;
import com.vc.hwlib.DevicePreset;
import com.vc.hwlib.audio.AudioDevicePair;
import com.vc.hwlib.audio.TrueconfAudioManager;
import com.vc.hwlib.audio.ringtone.impl.AppRingtoneProvider;
import com.vc.hwlib.audio.ringtone.impl.RingtoneVibration;
import com.vc.hwlib.audio.ringtone.interfaces.IRingtoneVibration;
import com.vc.hwlib.audio.ringtone.model.RingtoneStorage;
import com.vc.hwlib.video.VideoDevice;
import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.intent.EventCheckInet;
import com.vc.intent.EventEchoTestResult;
import com.vc.intent.EventLogout;
import com.vc.intent.EventShowGroupsChanged;
import com.vc.intent.EventUpdateFormOrder;
import com.vc.intent.EventVideoDeviceList;
import com.vc.interfaces.IPreferenceHolder;
import com.vc.jnilib.data.ContactGroupDescription;
import com.vc.jnilib.data.DeviceConfig;
import com.vc.model.ActivitySwitcher;
import com.vc.model.BackupManagerHelper;
import com.vc.model.VCEngine;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.DebugHelper;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingsHoneycomb extends TCBaseActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    private boolean PRINT_LOG = false;
    private static final String TAG = SettingsHoneycomb.class.getSimpleName();

    /**
     * Marker stored for the external camera angle when no angle was chosen. When initValues reads
     * this value, externalCameraAngleInt keeps its current value, which starts at 0.
     */
    public static final int CUSTOM_VAL_OF_EXTERNAL_CAMERA_ANGLE_IS_UNSPECIFIED = -1;
    /**
     * Marker for a built-in camera angle with no chosen value. It is the initial value of both
     * built-in fields, and the angle listeners store it when the user picks the "unspecified"
     * entry or a label that is not a number.
     */
    public static final int CUSTOM_VAL_OF_BUILT_IN_CAMERA_ANGLE_IS_UNSPECIFIED = 555;

    /**
     * Static so initValues can fill it before any settings screen exists. The TV external-angle
     * listener overwrites it, and initValues passes it to VideoDeviceManager.
     */
    public static int externalCameraAngleInt = 0;
    /**
     * Stays at the unspecified marker until initValues or the camera 1 listener stores a real
     * angle.
     */
    public static int builtInCamera1AngleInt = CUSTOM_VAL_OF_BUILT_IN_CAMERA_ANGLE_IS_UNSPECIFIED;
    public static int builtInCamera2AngleInt = CUSTOM_VAL_OF_BUILT_IN_CAMERA_ANGLE_IS_UNSPECIFIED;
    /**
     * Holds the fragment most recently created for a nested preference screen.
     */
    private SettingsFragment fragment;

    /**
     * Static so SettingsFragment can retitle it. It is only assigned in onPostCreate, which also
     * applies the advanced title when that screen was restored on a phone.
     */
    protected static Toolbar toolbar;
    /**
     * Copies the stored camera turn angles into the static fields. On Android TV only the external
     * angle is read; otherwise only the two built-in angles are read. The external angle is handed
     * to VideoDeviceManager in both cases, so on a phone it sends whatever the field already
     * holds. Example: on TV with a stored value of -1, the field stays 0 and
     * SetExternalCameraAngle(0) is called.
     */
    public static void initValues(Context ctx, PreferencesManager pm) {
        DebugHelper.use().indicateTheProblem("External Camera Turn Angle");
        if (ConfigurationHelper.isAndroidTvMode(ctx)) {
            int angle = pm.getSpecifiedExternalCameraTurnAngle();
            DebugHelper.use().print("obtaining turn angle from preferences =" + angle);
            // The empty branch leaves the field untouched, so an unspecified stored value never
            // replaces an angle loaded earlier.
            if (angle == CUSTOM_VAL_OF_EXTERNAL_CAMERA_ANGLE_IS_UNSPECIFIED)
                ;//it will be 0 by default
            else
                externalCameraAngleInt = angle;
        } else {
            int angle1 = pm.getSpecifiedBuiltInCamera1TurnAngle();
            int angle2 = pm.getSpecifiedBuiltInCamera2TurnAngle();
            // Example: a stored 90 sets builtInCamera1AngleInt to 90, while a stored 555 leaves
            // the field as it was.
            if (angle1 == CUSTOM_VAL_OF_BUILT_IN_CAMERA_ANGLE_IS_UNSPECIFIED)
                ;//it will be 555 by default
            else
                builtInCamera1AngleInt = angle1;
            if (angle2 == CUSTOM_VAL_OF_BUILT_IN_CAMERA_ANGLE_IS_UNSPECIFIED)
                ;//it will be 555 by default
            else
                builtInCamera2AngleInt = angle2;
        }
        VideoDeviceManager.Instance().SetExternalCameraAngle(externalCameraAngleInt);
    }

    /**
     * Opens a nested PreferenceScreen as a new SettingsFragment. The screen's key goes in under
     * ARG_PREFERENCE_ROOT, which the library passes back as rootKey in onCreatePreferences, and
     * that key selects the advanced init path. The transaction joins the back stack, so Back or
     * the toolbar arrow returns to the parent screen. Returning true tells the library the
     * navigation is handled.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragmentCompat, PreferenceScreen preferenceScreen) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, preferenceScreen.getKey());
        fragment.setArguments(args);
        // Uses the same container as the first fragment, so the nested screen fully replaces the
        // parent view. The screen key also serves as the tag.
        ft.replace(android.R.id.content, fragment, preferenceScreen.getKey());
        ft.addToBackStack(preferenceScreen.getKey());
        ft.commit();
        return true;
    }

    /**
     * The translucent flag must be cleared and system-bar background drawing enabled, or
     * setStatusBarColor has no visible effect. onResumeImpl calls this again on every resume.
     */
    @Override
    public void setTheme() {
        super.setTheme();
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColorAttr(R.attr.background_header));
    }

    /**
     * Does nothing, so in this activity the status bar color comes only from setTheme.
     */
    @Override
    public void setStatusBarColor(boolean isDrawerClosed, boolean withAnimation) {
    }

    @Override
    protected void onStartImpl() {
        TraceHelper.traceActivityLifeCycle();
    }

    @Override
    protected void onStopImpl() {
        TraceHelper.traceActivityLifeCycle();
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        TraceHelper.traceActivityLifeCycle();
        // Settings are not shown during a conference. The same check runs again in onResumeImpl.
        if(VCEngine.getManagers().getAppLogic().getConferenceManager().isConference()){
            finish();
            return;
        }
        // After a recreation the FragmentManager restores the fragment and its back stack itself.
        // Adding a fragment again here would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment(), TAG).commit();
        }
    }

    /**
     * Builds the toolbar after onCreate, when a restored fragment can already be found in the
     * content container. The parent of android.R.id.content must be a LinearLayout for the cast
     * and for inserting the toolbar at index 0, above the preferences.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        LinearLayout root = (LinearLayout) findViewById(android.R.id.content).getParent();
        toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        toolbar.setTitle(R.string.title_settings_toolbar);
        Fragment current = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Only a restored advanced screen on a phone gets the "more" title. On TV the advanced
        // rows live on the main screen, so the plain title stays.
        if (current instanceof SettingsFragment && ((SettingsFragment) current).isAdvancedScreen
                && !((SettingsFragment) current).isAndroidTvMode) {
            toolbar.setTitle(R.string.title_settings_toolbar_more);
        }
        root.addView(toolbar, 0);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is compared with the resource text, so going back from the advanced
                // screen resets it before onBackPressed pops the back stack.
                if(toolbar.getTitle().equals(getResources().getString(R.string.title_settings_toolbar_more))){
                    toolbar.setTitle(R.string.title_settings_toolbar);
                }
                onBackPressed();
            }
        });
        // Picks the header color for the saved theme, matched by the exact string "THEME_DARK";
        // any other theme uses primary_1.
        toolbar.setBackgroundColor(getColorAttr(new PreferencesManager(this).getSavedTheme(true).equals("THEME_DARK") ? R.attr.background_header : R.attr.primary_1));
    }

    /**
     * The urgent-activity and conference checks run before registering for events. Returning early
     * means a finishing activity does not subscribe.
     */
    @Override
    protected void onResumeImpl() {
        TraceHelper.traceActivityLifeCycle();
        if (ActivitySwitcher.showUrgentActivity(this, null)) {
            this.finish();
            return;
        }

        if(VCEngine.getManagers().getAppLogic().getConferenceManager().isConference()){
            finish();
            return;
        }
        listenCallbacks();
        setTheme();
    }



    @Override
    protected void onPauseImpl() {

        TraceHelper.traceActivityLifeCycle();

        // Unregistering here pairs with listenCallbacks in onResumeImpl, so the next resume can
        // register again without hitting the exception.
        notListenCallbacks();

        // Runs on every pause, so values edited in the settings reach the engine even if the user
        // never leaves through Back.
        sendVideoTestSettingsToJni();

        // Reports through BackupManagerHelper that settings data may have changed.
        BackupManagerHelper.getInstance().dataChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware MENU key is consumed and only logged; returning true keeps it from the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            final boolean DO_NOT_PASS_FURTHER = true;
            TraceHelper.printTraceMethodName();
            TraceHelper.print("Hardware MENU is pressed. KeyCode is " + keyCode);
            return DO_NOT_PASS_FURTHER;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * registerSticky also delivers the last sticky event of each subscribed type right away.
     * Registering twice counts as an error, so every resume must follow an unregister in
     * onPauseImpl.
     */
    private void listenCallbacks() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        } else {
            throw new IllegalStateException(getString(R.string.exception_eventbus));
        }
    }

    private void notListenCallbacks() {
        EventBus.getDefault().unregister(this);
    }


    public void onEventMainThread(EventLogout event) {
        AppLogger.i(TAG, "Receive eventLogout");
        finish();
    }

    /**
     * The result of showUrgentActivity is ignored, so unlike onResumeImpl this handler does not
     * finish the activity.
     */
    public void onEventMainThread(EventUpdateFormOrder event) {
        AppLogger.i(TAG, "Receive EventUpdateFormOrder");
        ActivitySwitcher.showUrgentActivity(this, null);
    }

    public void onEventMainThread(EventCheckInet event) {
        AppLogger.i(TAG, "Receive EventCheckInet");
        ActivitySwitcher.showUrgentActivity(this, null);
    }

    public void onEventMainThread(EventEchoTestResult event) {
        AlertGenerator.showEchoTestResultToast(this, event);
    }


    /*
     * Passes the video test parameters and the test mode flag to JNI
     * */
    private void sendVideoTestSettingsToJni() {
        PreferencesManager pm = new PreferencesManager(this);

        int iWidth = pm.getEDPValue(R.string.pr_edp_key_input_width, R.string.pr_edp_def_val_width, 1280);
        int iHeight = pm.getEDPValue(R.string.pr_edp_key_input_height, R.string.pr_edp_def_val_height, 720);

        int oWidth = pm.getEDPValue(R.string.pr_edp_key_output_width, R.string.pr_edp_def_val_width, 1280);
        int oHeight = pm.getEDPValue(R.string.pr_edp_key_output_height, R.string.pr_edp_def_val_height, 720);

        int iFPS = pm.getEDPValue(R.string.pr_edp_key_input_fps, R.string.pr_edp_def_val_fps, 30);
        int oFPS = pm.getEDPValue(R.string.pr_edp_key_output_fps, R.string.pr_edp_def_val_fps, 30);

        DevicePreset preset = VCEngine.getDevPreset();
        // The bitrate fallbacks come from the device preset, not from fixed numbers like the other
        // values.
        int iBitrate = pm.getEDPValue(R.string.pr_edp_key_input_bitrate, R.string.pr_edp_def_val_bitrate, preset.KBPS_IN);
        int oBitrate = pm.getEDPValue(R.string.pr_edp_key_output_bitrate, R.string.pr_edp_def_val_bitrate, preset.KBPS_OUT);

        int videoLvl = pm.getEDPValue(R.string.pr_edp_key_video_level, R.string.pr_edp_def_val_video_level, 98);
        int videoLvlGrp = pm.getEDPValue(R.string.pr_edp_key_video_level_group, R.string.pr_edp_def_val_video_level_group, 96);

        int cpuUsage = pm.getEDPValue(R.string.pr_edp_key_cpu_usage, R.string.pr_edp_def_val_cpu_usage, -8);
        int deadLine = pm.getEDPValue(R.string.pr_edp_key_deadline, R.string.pr_edp_def_val_deadline, 1);

        // All values go in one call; the order of the arguments must match the parameter order of
        // SetVideoParams.
        VCEngine.getManagers()
                .getAppLogic()
                .getJniManager()
                .SetVideoParams(
                        pm.isVideoSettingsInTestMode(),
                        iWidth,
                        iHeight,
                        oWidth,
                        oHeight,
                        iFPS,
                        oFPS,
                        iBitrate,
                        oBitrate,
                        videoLvl,
                        videoLvlGrp,
                        cpuUsage,
                        deadLine);
    }

    /**
     * One class serves both the main screen and the advanced screen, chosen by rootKey. On Android
     * TV a single instance sets up both sets of rows. pm, sh, mVideoGroup and mAudioGroup come
     * from SettingsBaseFragment.
     */
    public static class SettingsFragment extends SettingsBaseFragment implements ThemeChangeListener {

        private PreferenceCategory mIgnoreNetworkStates;
        /**
         * Static so the static changeVideoTestSettinsVisibility can reach them. They point at the
         * rows found by the last fragment that ran initChangeVideoTestSettins.
         */
        private static PreferenceCategory sAdvancedVideoMode;
        private static Preference sTestVideoSetting;
        /**
         * Created on the first change of a vibration mode; nothing in this class reads it.
         */
        private IRingtoneVibration mVibrationManager;
        private AppRingtoneProvider mAppRingtoneProvider = AppRingtoneProvider.getInstance();
        /**
         * Melody and notification-sound maps, requested in onCreatePreferences and observed by the
         * configure methods that fill the ringtone lists.
         */
        private LiveData<Map<String, String>> mDefaultRingtones;
        private LiveData<Map<String, String>> mDefaultNotificationSounds;
        private MultiSelectListPreference preferenceMediaMobile;
        private MultiSelectListPreference preferenceMediaWifi;
        private MultiSelectListPreference preferenceMediaRoaming;
        /**
         * Set in onCreatePreferences. The activity's onPostCreate reads it together with
         * isAdvancedScreen to choose the toolbar title.
         */
        private boolean isAndroidTvMode;
        private boolean isAdvancedScreen;
        private RingtoneListPreference ringtonePref;
        private RingtoneListPreference notificationSoundPref;
        /**
         * Initialised when the fragment is constructed, after the superclass has set up pm. It
         * therefore holds the stored flag at that moment, not at display time.
         */
        boolean showGroups = pm.isShowGroups();

        /**
         * When true, initAdvanced scrolls to the advanced video category. No code in this class
         * sets it to true.
         */
        protected boolean fromOnboarding = false;

        /**
         * Shared by the three media auto-download lists. It copies the new CharSequence set into
         * strings and sets the summary: an empty set shows the disabled text, otherwise the labels
         * of the chosen items. Returning true lets the library store the new set.
         */
        Preference.OnPreferenceChangeListener mMediaListener = (preference, value) -> {
            Set<String> values = new ArraySet<String>();
            ((Set<CharSequence>) value).iterator().forEachRemaining(it -> values.add(it.toString()));
            preference.setSummary(
                    values.size() == 0
                            ? getString(R.string.auto_download_disabled_str)
                            : buildMediaPreferenceSummary(values, (MultiSelectListPreference) preference));
            return true;
        };

        /**
         * rootKey is null for the first fragment and the advanced screen key for one opened
         * through onPreferenceStartScreen. The LiveData fields are requested before init because
         * configureRingtonePreference and configureNotificationSound observe them. sh gets the
         * screen before its initPrefs calls.
         */
        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {
            isAndroidTvMode = ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx());
            // The TV and phone XML files differ in layout; rootKey picks the subtree to inflate.
            setPreferencesFromResource(isAndroidTvMode ? R.xml.pref_config_tv : R.xml.pref_config, rootKey);
            mDefaultRingtones = mAppRingtoneProvider.provideDefaultMelodies();
            mDefaultNotificationSounds = mAppRingtoneProvider.provideDefaultNotificationSounds();
            sh.setPreferenceScreen(getPreferenceScreen());
            if (rootKey != null && rootKey.equals(getString(R.string.pr_screen_key_pref_config_advanced))) {
                this.isAdvancedScreen = true;
                initAdvanced();
                sh.initPrefsAdvanced(CompatFindPrefs.getInstance(getPreferenceManager()));
            } else if (isAndroidTvMode) {
                this.isAdvancedScreen = false;
                init();
                sh.initPrefs(CompatFindPrefs.getInstance(getPreferenceManager()));
                initAdvanced();
                sh.initPrefsAdvanced(CompatFindPrefs.getInstance(getPreferenceManager()));
            } else {
                this.isAdvancedScreen = false;
                init();
                sh.initPrefs(CompatFindPrefs.getInstance(getPreferenceManager()));
            }
        }

        /**
         * On TV the whole view gets the login toolbar color. On phones the dividers are removed
         * with a transparent drawable of height 0.
         */
        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (isAndroidTvMode) {
                view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.login_toolbar_color));
            } else {
                setDivider(new ColorDrawable(0));
                setDividerHeight(0);
            }
        }

        /**
         * The plain register here pairs with the unregister in onStop. The device list request is
         * answered by an EventVideoDeviceList event, handled in onEventMainThread below.
         */
        @Override
        public void onStart() {
            super.onStart();
            if (!isAndroidTvMode) {
                getView().setBackgroundColor(getColorAttr(R.attr.background_1));
            }
            EventBus.getDefault().register(this);
            VideoDeviceManager.Instance().RequestVideoDeviceList();
        }

        /**
         * Phones use only the number of cameras, to show or hide the built-in angle rows. TV fills
         * the camera choice list and marks the current device.
         */
        public void onEventMainThread(EventVideoDeviceList event) {
            if (!isAndroidTvMode) {
                setBuiltInCameraTurnAngle(event.DeviceList.size());
            } else {
                setCameraListPreference(event.DeviceList, event.CurrentIndex);
            }
        }

        /**
         * Picks a custom dialog by preference type or key and falls back to the library dialog
         * otherwise. The ringtone key gets the melody map and any other RingtoneListPreference
         * gets the notification-sound map. The map is whatever the LiveData holds at that moment,
         * which is null before its first value. Setting the target fragment lets the dialog find
         * the preference that opened it.
         */
        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            DialogFragment fragment = null;
            if (preference instanceof RingtoneListPreference) {
                if (preference.getKey().equals(getString(R.string.pr_list_ringtone_key_))) {
                    fragment = RingtoneListPreferenceDialog.getInstance(preference.getKey(), (RingtoneListPreference) preference, mDefaultRingtones.getValue());
                } else {
                    fragment = RingtoneListPreferenceDialog.getInstance(preference.getKey(), (RingtoneListPreference) preference, mDefaultNotificationSounds.getValue());
                }
                fragment.setTargetFragment(this, 0);
                showFragment(fragment, "RingtoneDialog");
            } else if (preference.getKey().equals(getString(R.string.pr_seekbar_key_output))) {
                // The output bandwidth dialog gets false and the input one below gets true as the
                // second argument; otherwise both use the same dialog class.
                fragment = SeekBarBandWidthPreferenceDialog.getInstance(preference.getKey(), false, preference);
                fragment.setTargetFragment(this, 0);
                showFragment(fragment, "SeekBarDialog");
            } else if (preference.getKey().equals(getString(R.string.pr_seekbar_key_input))) {
                fragment = SeekBarBandWidthPreferenceDialog.getInstance(preference.getKey(), true, preference);
                fragment.setTargetFragment(this, 0);
                showFragment(fragment, "SeekBarDialog");
            } else if (preference.getKey().equals(getString(R.string.pr_audio_echo_tune_setting))) {
                fragment = SeekBarPreferenceDialog.getInstance(preference.getKey(), true, preference);
                fragment.setTargetFragment(this, 0);
                showFragment(fragment, "SeekBarDialog");
            } else {
                super.onDisplayPreferenceDialog(preference);
            }

        }

        /**
         * Shows the dialog through the parent manager, the one that holds this fragment, so it
         * appears over the whole settings screen.
         */
        private void showFragment(DialogFragment fragment, String tagShow) {
            fragment.show(getParentFragmentManager(), tagShow);
        }

        /**
         * Sets up the rows of the main screen. Phone-only steps are guarded by isAndroidTvMode;
         * clear history, theme, auto-receive, ringtone and mirror run on both.
         * configureNotificationSound returns at once on TV.
         */
        @Override
        protected void init() {
            if (!isAndroidTvMode) initMediaDownloadPreference();
            configureClearHistoryPreferences();
            configureChangeAppThemePreference();
            configureAutoReceiveCalls();
            if (!isAndroidTvMode) {
                ListPreference callVibrationModePref = (ListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pr_list_vibration_mode_key_));
                ListPreference messageVibrationModePref = (ListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pr_list_vibration_mode_key_notification));
                // On a device with no vibrator, only the call vibration row is removed from the
                // screen.
                if (new RingtoneVibration().hasVibration()) {
                    listenCallVibrateModeChanges(callVibrationModePref);
                    listenMessageVibrateModeChanges(messageVibrationModePref);
                } else {
                    getPreferenceScreen().removePreference(callVibrationModePref);
                }
            }


            configureRingtonePreference();
            configureNotificationSound();
            // From Android O on a phone, this added row opens the system settings of the app's
            // notification channel with id "125". That action needs both the package and the
            // channel id extras. On O the in-app message vibration and sound rows are removed, so
            // this row takes their place.
            if (OsVersionInfo.hasO() && !isAndroidTvMode) {
                Preference preference = new Preference(getContext());
                preference.setTitle(getString(R.string.pr_list_title_vibrate) + "/" + getString(R.string.pr_notification_sound_title));
                preference.setSummary(getString(R.string.pr_list_summary_notification_options));
                preference.setOnPreferenceClickListener(pref -> {
                        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, VCEngine.appInfo().getAppCtx().getPackageName());
                        intent.putExtra(Settings.EXTRA_CHANNEL_ID, "125");
                        startActivity(intent);
                        return true;
                    });
                PreferenceCategory msgsCategory = (PreferenceCategory) getPreferenceManager().findPreference(getString(R.string.pr_category_key_pref_msgs));
                msgsCategory.addPreference(preference);
            }

            if(!isAndroidTvMode) {
                CheckBoxPreference showGroupPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.pr_cb_key_contacts_show_groups));
                ContactGroupDescription[] groups = VCEngine.getManagers().getAppLogic().getJniManager().GetContactGroups(true);
                // The checkbox is set to the stored flag only when the engine reports at least one
                // contact group. Otherwise it keeps the state the library loaded.
                if (groups != null && groups.length > 0) {
                    showGroupPreference.setChecked(showGroups);
                }
                // postSticky keeps the latest value available to subscribers that register later.
                // Returning true lets the library persist the checkbox.
                showGroupPreference.setOnPreferenceChangeListener((prev, newValue) -> {
                    EventBus.getDefault().postSticky(new EventShowGroupsChanged((Boolean) newValue));
                    return true;
                });
                Preference changeAppearencePreference = getPreferenceScreen().findPreference(getString(R.string.pr_cb_key_ui_change));
                // Closes settings before opening the theme editor, so Back from the editor does
                // not return here.
                changeAppearencePreference.setOnPreferenceClickListener((preference) -> {
                    Intent intent = new Intent(requireContext(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.EDIT_THEME));
                    FragmentActivity activity = getActivity();
                    if (activity != null) activity.finish();
                    startActivity(intent);
                    return true;
                });
            }



            CheckBoxPreference mirrorSelfView = (CheckBoxPreference)getPreferenceScreen().findPreference(getString(R.string.pr_cb_key_mirror_selfview));
            // The mirror flag goes to JNI at once. Returning true lets the library persist it.
            mirrorSelfView.setOnPreferenceChangeListener((prev, newValue) -> {
                VCEngine.getManagers().getAppLogic().getJniManager().SetSelfviewMirrored((boolean) newValue);
                return true;
            });
        }

        /**
         * Finds the audio category under the advanced screen only when it is not already set; on
         * TV, initAdvanced has set it from the main screen. Then it wires the audio engine list if
         * the XML contains it.
         */
        private void initAudioAdvancedListSettings() {
            PreferenceScreen screen = (PreferenceScreen) getPreferenceScreen().findPreference(getResources().getString(R.string.pr_screen_key_pref_config_advanced));
            if (this.mAudioGroup == null)
                this.mAudioGroup = (PreferenceCategory) screen.findPreference(getResources().getString(R.string.pr_category_key_pref_config_advanced_audio));

            ListPreference listAudioEnginePref = (ListPreference) mAudioGroup.findPreference(getResources().getString(R.string.pr_list_key_audio_engine_type));
            if (null != listAudioEnginePref) {
                // The stored value is used both as the default and as the list index, so entries
                // must be ordered so that value n sits at index n. Example: a stored 1 selects the
                // second entry, and its label becomes the summary.
                int type = pm.getOboeApiValue();
                listAudioEnginePref.setDefaultValue(type);
                listAudioEnginePref.setValueIndex(type);

                CharSequence entry = listAudioEnginePref.getEntry();
                if (null != entry) {
                    listAudioEnginePref.setSummary(entry);
                }

                // The chosen string is parsed and stored in pm and in the preference holder
                // through Oboe.Api.FromInt. Value and summary are updated by hand, and true also
                // lets the library persist the string.
                listAudioEnginePref.setOnPreferenceChangeListener((preference, newValue) -> {
                    String str_value = newValue.toString();
                    int iv = Integer.parseInt(str_value);
                    pm.setOboeApiValue(iv);
                    IPreferenceHolder ph = VCEngine.getManagers().getData().getPreferenceHolder();
                    ph.setOboeAPI(Oboe.Api.FromInt(iv));

                    listAudioEnginePref.setValue(str_value);
                    CharSequence entry1 = listAudioEnginePref.getEntry();
                    listAudioEnginePref.setSummary(entry1);
                    return true;
                });

            }
        }

        /**
         * The same key maps to a CustomCheckBox in the phone XML and to a plain CheckBoxPreference
         * in the TV XML, so the cast must match the file that was loaded. Both branches show the
         * stored auto-answer flag.
         */
        private void configureAutoReceiveCalls() {
            PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
            if (!isAndroidTvMode) {
                CustomCheckBox autoReceiceCallsCheckBox = (CustomCheckBox) getPreferenceScreen().findPreference(getResources().getString(R.string.pr_cb_key_auto_receive_calls));
                autoReceiceCallsCheckBox.setChecked(pm.isAutoReplyCall());
            } else {
                CheckBoxPreference autoReceiceCallsCheckBox = (CheckBoxPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pr_cb_key_auto_receive_calls));
                autoReceiceCallsCheckBox.setChecked(pm.isAutoReplyCall());
            }
        }

        /**
         * Sets up the advanced rows. On TV, screen is switched to the main config screen because
         * the advanced rows live there; that screen is also where the codec setup and the
         * ignore-network removal look. The video test entry is always hidden at the end.
         */
        protected void initAdvanced() {
            PreferenceScreen screen = (PreferenceScreen) getPreferenceScreen().findPreference(getResources().getString(R.string.pr_screen_key_pref_config_advanced));
            mVideoGroup = (PreferenceCategory) getPreferenceScreen().findPreference(getResources().getString(R.string.pr_category_key_pref_config_advanced_video));
            if (fromOnboarding)
                scrollToPreference(mVideoGroup);
            mIgnoreNetworkStates = (PreferenceCategory) getPreferenceScreen().findPreference(getResources().getString(R.string.pr_category_key_pref_ignore_network_states));
            if (!isAndroidTvMode) {
                // The toolbar is static and may still be null while the activity is being
                // restored.
                if (toolbar != null) toolbar.setTitle(R.string.title_settings_toolbar_more);
                setProximitySensorSettingDefaultValue();
                setCameraDisplayOrientation();
            } else {
                screen = (PreferenceScreen) getPreferenceScreen().findPreference(getResources().getString(R.string.pr_screen_key_pref_config));
                mAudioGroup = (PreferenceCategory) screen.findPreference(getResources().getString(R.string.pr_category_key_pref_config_advanced_audio));
                setAudioPreference();
                initEchocancellationSettings(screen);
            }
            initAudioAdvancedListSettings();
            initAntiBandingSettings();
            initHwCodecPreferences(screen);
            initChangeVideoTestSettins();
            setExternalCameraTurnAngle();
            // With the ignore-network flag off, both the checkbox and its whole category are
            // removed. With it on, the checkbox is forced checked.
            if (!pm.isIgnoreNetworkStates()) {
                Preference prefIgnoreNetwork = getPreferenceScreen().findPreference(getResources().getString(R.string.pr_cb_key_ignore_network_state));
                mIgnoreNetworkStates.removePreference(prefIgnoreNetwork);
                Preference pref = getPreferenceScreen().findPreference(getResources().getString(R.string.pr_category_key_pref_ignore_network_states));
                screen.removePreference(pref);
            } else {
                CheckBoxPreference prefIgnoreNetwork = (CheckBoxPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pr_cb_key_ignore_network_state));
                prefIgnoreNetwork.setChecked(true);
            }
            changeVideoTestSettinsVisibility(true);
        }

        /**
         * TV only: fills the audio output list from the device pairs reported by
         * TrueconfAudioManager, with AudioDevicePrefListPresenter building the entries.
         */
        protected void setAudioPreference() {
            List<AudioDevicePair> devicePairList = getAudioManager().GetAudioDevicePairs();
            ListPreference audioPrefOut = (ListPreference) getPreferenceScreen()
                    .findPreference(getResources().getString(R.string.pr_list_available_audio_device_list));
            AudioDevicePrefListPresenter.setAudioPairsPreferenceList(audioPrefOut, devicePairList);
        }

        private TrueconfAudioManager getAudioManager() {
            return TrueconfAudioManager.Instance();
        }

        /**
         * When the device preset forces a camera angle (any value other than -1), the orientation
         * checkbox is removed. Otherwise it shows the flag from the preference holder.
         */
        private void setCameraDisplayOrientation() {
            CustomCheckBox cameraOrientationCheckBox = (CustomCheckBox) getPreferenceScreen().findPreference(getResources().getString(R.string.pr_cb_key_use_camera_set_display_orientation));

            if (VCEngine.getDevPreset().FORCE_CAMERA_ANGLE != -1) {
                mVideoGroup.removePreference(cameraOrientationCheckBox);
                return;
            }

            IPreferenceHolder ph = VCEngine.getManagers().getData().getPreferenceHolder();

            cameraOrientationCheckBox.setChecked(ph.isUseCameraSetDisplayOrientation());
        }

        private void initMediaDownloadPreference() {
            // checkFirstMediaDownloadPref runs before the three sets of values are read below.
            final PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
            pm.checkFirstMediaDownloadPref();
            PreferenceCategory mediaCategory = (PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.pref_category_media_download));
            preferenceMediaMobile = (MultiSelectListPreference) mediaCategory.findPreference(getString(R.string.pref_media_download_mobile_network));
            preferenceMediaWifi = (MultiSelectListPreference) mediaCategory.findPreference(getString(R.string.pref_media_download_wifi));
            preferenceMediaRoaming = (MultiSelectListPreference) mediaCategory.findPreference(getString(R.string.pref_media_download_roaming));

            preferenceMediaMobile.setOnPreferenceChangeListener(mMediaListener);
            preferenceMediaWifi.setOnPreferenceChangeListener(mMediaListener);
            preferenceMediaRoaming.setOnPreferenceChangeListener(mMediaListener);

            Set<String> roamingValues = preferenceMediaRoaming.getValues();
            Set<String> wifiValues = preferenceMediaWifi.getValues();
            Set<String> mobileValues = preferenceMediaMobile.getValues();

            // The initial summaries follow the same rule as mMediaListener: an empty set shows the
            // disabled text.
            preferenceMediaRoaming.setSummary(roamingValues.size() == 0 ? getString(R.string.auto_download_disabled_str) : buildMediaPreferenceSummary(roamingValues, preferenceMediaRoaming));
            preferenceMediaWifi.setSummary(wifiValues.size() == 0 ? getString(R.string.auto_download_disabled_str) : buildMediaPreferenceSummary(wifiValues, preferenceMediaWifi));
            preferenceMediaMobile.setSummary(mobileValues.size() == 0 ? getString(R.string.auto_download_disabled_str) : buildMediaPreferenceSummary(mobileValues, preferenceMediaMobile));
        }

        /**
         * Returns the "all media" text when every option is selected. Otherwise it joins the
         * labels of the chosen values in the list's own order, not the order they were chosen.
         * Example: entry values a, b, c labelled A, B, C with {c, a} selected give "A, C, " and
         * then "A, C" after cutting at the last comma.
         */
        public String buildMediaPreferenceSummary(Set<String> values, MultiSelectListPreference preference) {
            String result = "";
            CharSequence[] entryValues = preference.getEntryValues();
            CharSequence[] entries = preference.getEntries();

            // Counts are compared, so a set as large as the option list counts as all selected.
            if (values.size() == entryValues.length) {
                return getString(R.string.all_media_str);
            }

            for (int i = 0; i < entryValues.length; i++) {
                for (String selectedValue : values) {
                    if (entryValues[i].equals(selectedValue)) {
                        result += entries[i] + ", ";
                    }
                }
            }
            return result.substring(0, result.lastIndexOf(','));
        }

        /**
         * TV only. setDefaultValue matters only when nothing is stored yet, and the summary shows
         * the entry for the current value. The listener acts only when the value really changes:
         * it saves the new mode in pm and in the preference holder and updates value and summary.
         * For an unchanged value it returns false, so nothing is stored again.
         */
        private void initEchocancellationSettings(PreferenceScreen screen) {
            ListPreference listEchocancellationPref = (ListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pr_list_tv_conference_echocancellation_setting));
            mAudioGroup = (PreferenceCategory) screen.findPreference(getResources().getString(R.string.pr_category_key_pref_config_advanced_audio));

            if (listEchocancellationPref != null) {
                IPreferenceHolder ph = VCEngine.getManagers().getData().getPreferenceHolder();
                int type = ph.getEchoCancellationMode();

                listEchocancellationPref.setDefaultValue(type);

                CharSequence entry = listEchocancellationPref.getEntry();
                if (null != entry) {
                    listEchocancellationPref.setSummary(entry);
                }

                listEchocancellationPref.setOnPreferenceChangeListener((preference, newValue) -> {
                    String str_value = newValue.toString();

                    if (!listEchocancellationPref.getValue().equals(str_value)) {
                        PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
                        pm.setEchoCancellerMode(Integer.parseInt(str_value));
                        ph.setEchoCancellationMode(Integer.parseInt(str_value));
                        listEchocancellationPref.setValue(str_value);
                        CharSequence entry1 = listEchocancellationPref.getEntry();
                        listEchocancellationPref.setSummary(entry1);
                        return true;
                    }
                    return false;
                });
            }
        }

        /**
         * Builds the camera list with string indexes "0" to "n-1" as values and each device's
         * toString as its label. An out-of-range current index falls back to entry 0. Example: two
         * cameras with currentIdx 5 show camera 0. With no cameras, or outside TV mode, the row is
         * removed.
         */
        protected void setCameraListPreference(ArrayList<VideoDevice> devices, int currentIdx) {
            ListPreference mCameraInfoListPreference = (ListPreference) mVideoGroup
                    .findPreference(getResources().getString(R.string.pr_list_available_cameras_list));

            if (!isAndroidTvMode) {
                mVideoGroup.removePreference(mCameraInfoListPreference);
                return;
            }

            int camerasCount = devices.size();
            if (camerasCount > 0) {
                mCameraInfoListPreference.setSelectable(true);
                CharSequence[] entryValues = new CharSequence[camerasCount];
                CharSequence[] mCamerasInfoEntries = new CharSequence[camerasCount];

                for (int i = 0; i < camerasCount; i++) {
                    mCamerasInfoEntries[i] = devices.get(i).toString();
                    entryValues[i] = String.valueOf(i);
                }

                mCameraInfoListPreference.setEntries(mCamerasInfoEntries);
                mCameraInfoListPreference.setEntryValues(entryValues);

                int currentlySelectedCameraId = currentIdx;

                int currentEntry = 0;
                if (currentlySelectedCameraId >= 0 && currentlySelectedCameraId < mCamerasInfoEntries.length) {
                    currentEntry = currentlySelectedCameraId;
                }
                mCameraInfoListPreference.setSummary(mCamerasInfoEntries[currentEntry]);
                mCameraInfoListPreference.setValue(String.valueOf(currentEntry));

                // Picking an entry switches to that camera at once, with cause AUTO, and updates
                // value and summary by hand.
                mCameraInfoListPreference.setOnPreferenceChangeListener((preference, newValue) -> {

                    String selectedItem = newValue.toString();
                    int index = Integer.parseInt(selectedItem);

                    VideoDeviceManager.Instance().SwitchToCamera(index, DeviceConfig.DeviceChangingCause.AUTO);
                    mCameraInfoListPreference.setValue(selectedItem);
                    mCameraInfoListPreference.setSummary(mCamerasInfoEntries[index]);

                    return true;
                });
            } else {
                mVideoGroup.removePreference(mCameraInfoListPreference);
            }
        }

        /**
         * Only TV mode keeps the external camera angle row; other devices remove it from the video
         * group.
         */
        private void setExternalCameraTurnAngle() {
            ListPreference externalCameraTurnAngle = (ListPreference) getPreferenceScreen()
                    .findPreference(getResources().getString(R.string.pr_list_key_external_camera_turn_angle));
            if (ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx())) {
                CharSequence summary = externalCameraTurnAngle.getEntry();
                if (null != summary)
                    externalCameraTurnAngle.setSummary(summary.toString());

                externalCameraTurnAngle.setOnPreferenceChangeListener((preference, newValue) -> {
                    String entry = handleTheTurnAngleChangeAndObtainAppropriateEntry((ListPreference) preference, newValue);

                    // The chosen entry's label is parsed as the angle, so every label in this list
                    // must be an integer.
                    externalCameraAngleInt = Integer.valueOf(entry);
                    if (ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx())) {
                        syncExternalCameraTurnAngleValBetweenPreferenceScreens(newValue.toString());
                    }
                    return true;
                });
            } else
                mVideoGroup.removePreference(externalCameraTurnAngle);

        }

        /**
         * Phone angle rows. With no cameras both rows are removed, but only when the video group
         * was found. Camera 1 shows the stored angle as its summary unless it is unspecified, in
         * which case it shows the list entry. Camera 2 is wired only with two or more cameras and
         * removed with exactly one. Example: picking "90" saves 90; picking the unspecified label,
         * or any label that is not a number, saves 555.
         */
        private void setBuiltInCameraTurnAngle(int numberOfCameras) {
            ListPreference builtInCamera1TurnAngle = (ListPreference) getPreferenceScreen()
                    .findPreference(getResources().getString(R.string.pr_list_key_built_in_camera_1_turn_angle));
            ListPreference builtInCamera2TurnAngle = (ListPreference) getPreferenceScreen()
                    .findPreference(getResources().getString(R.string.pr_list_key_built_in_camera_2_turn_angle));

            if (numberOfCameras == 0) {
                if (mVideoGroup != null) {
                    mVideoGroup.removePreference(builtInCamera1TurnAngle);
                    mVideoGroup.removePreference(builtInCamera2TurnAngle);
                }
                return;
            }

            CharSequence summary1 = null;
            if (builtInCamera1AngleInt == CUSTOM_VAL_OF_BUILT_IN_CAMERA_ANGLE_IS_UNSPECIFIED)
                summary1 = builtInCamera1TurnAngle.getEntry();
            else
                summary1 = String.valueOf(builtInCamera1AngleInt);

            if (null != summary1)
                builtInCamera1TurnAngle.setSummary(summary1);

            builtInCamera1TurnAngle.setOnPreferenceChangeListener((preference, newValue) -> {
                String entry = handleTheTurnAngleChangeAndObtainAppropriateEntry((ListPreference) preference, newValue);

                int value;
                // A label matching the "unspecified" text stores the marker instead of being
                // parsed; the catch does the same for other labels that are not numbers.
                boolean defaultAngle = isExternalTurnAngleUnspecified(entry);
                try {
                    value = defaultAngle ? CUSTOM_VAL_OF_BUILT_IN_CAMERA_ANGLE_IS_UNSPECIFIED : Integer.valueOf(entry);
                } catch (NumberFormatException ex) {
                    value = CUSTOM_VAL_OF_BUILT_IN_CAMERA_ANGLE_IS_UNSPECIFIED;
                }
                builtInCamera1AngleInt = value;
                pm.specifyBuiltInCamera1TurnAngle(builtInCamera1AngleInt);
                return true;
            });

            if (numberOfCameras > 1) {
                CharSequence summary2 = builtInCamera2TurnAngle.getEntry();
                if (null != summary2)
                    builtInCamera2TurnAngle.setSummary(summary2.toString());

                builtInCamera2TurnAngle.setOnPreferenceChangeListener((preference, newValue) -> {
                    String entry = handleTheTurnAngleChangeAndObtainAppropriateEntry((ListPreference) preference, newValue);

                    int value;
                    if (null == entry) return false;
                    boolean defaultAngle = isExternalTurnAngleUnspecified(entry);
                    try {
                        value = defaultAngle ? CUSTOM_VAL_OF_BUILT_IN_CAMERA_ANGLE_IS_UNSPECIFIED : Integer.valueOf(entry);
                    } catch (NumberFormatException ex) {
                        value = CUSTOM_VAL_OF_BUILT_IN_CAMERA_ANGLE_IS_UNSPECIFIED;
                    }
                    builtInCamera2AngleInt = value;
                    pm.specifyBuiltInCamera2TurnAngle(builtInCamera2AngleInt);
                    return true;
                });
            } else if (numberOfCameras == 1) {  //if only 1 camera
                mVideoGroup.removePreference(builtInCamera2TurnAngle);
            }
        }

        /**
         * True when the label equals the "unspecified" string resource, ignoring case.
         */
        private boolean isExternalTurnAngleUnspecified(@NonNull String entry) {
            return entry.equalsIgnoreCase(getResources().getString(R.string.unspecified));
        }

        /**
         * The value must be set before getEntry is read, because getEntry returns the label of the
         * current value. The label becomes both the summary and the return value.
         */
        private String handleTheTurnAngleChangeAndObtainAppropriateEntry(ListPreference preference, Object newValue) {
            String newValueStr = newValue.toString();
            preference.setValue(newValueStr);

            ListPreference pref = preference;
            String entry = pref.getEntry().toString();
            preference.setSummary(entry);

            return entry;
        }

        /**
         * Writes the raw value to a second key in the default SharedPreferences, through apply,
         * which returns before the disk write ends. Then it stores the parsed static field in pm,
         * so the caller must update externalCameraAngleInt first, as the TV listener does.
         */
        private void syncExternalCameraTurnAngleValBetweenPreferenceScreens(String value) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(VCEngine.appInfo().getAppCtx());
            SharedPreferences.Editor editor = sp.edit();

            editor.putString(VCEngine.appInfo().getAppCtx()
                            .getResources().getString(R.string.pr_list_key_external_camera_turn_angle_conf_setting),
                    value);

            editor.apply();
            pm.specifyExternalCameraTurnAngle(externalCameraAngleInt);
        }

        /**
         * Caches the video category and the test entry in static fields for
         * changeVideoTestSettinsVisibility.
         */
        private void initChangeVideoTestSettins() {
            sAdvancedVideoMode = (PreferenceCategory) getPreferenceScreen().findPreference(getResources().getString(R.string.pr_category_key_pref_config_advanced_video));
            sTestVideoSetting = getPreferenceScreen().findPreference(getString(R.string.pr_screen_key_pref_config_video_advanced));
        }

        /**
         * Works on the static fields, so initChangeVideoTestSettins must have run first. true
         * removes the test entry from the video category and false adds it back.
         */
        public static void changeVideoTestSettinsVisibility(boolean isNeedHide) {
            if (isNeedHide) {
                sAdvancedVideoMode.removePreference(sTestVideoSetting);
            } else {
                sAdvancedVideoMode.addPreference(sTestVideoSetting);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // sh listens to preference changes only while the fragment is resumed, matching the
            // unregister in onPause.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(sh);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(sh);
        }

        /**
         * Unregisters from events, unbinds sh and stops any ringtone preview before the fragment
         * stops.
         */
        @Override
        public void onStop() {
            EventBus.getDefault().unregister(this);
            sh.unbind();
            RingtoneListPreferenceDialog.stopPlaying();
            super.onStop();
        }

        /**
         * Uses isTV, not isAndroidTvMode. It removes the theme category from the nested advanced
         * screen, or from the current root when no such nested screen exists, as in a fragment
         * already rooted at the advanced screen.
         */
        private void configureChangeAppThemePreference() {
            if (ConfigurationHelper.isTV(VCEngine.appInfo().getAppCtx())) {
                PreferenceScreen screen = (PreferenceScreen) getPreferenceScreen().findPreference(getResources().getString(R.string.pr_screen_key_pref_config_advanced));
                if (null == screen) {
                    screen = getPreferenceScreen();
                }

                PreferenceCategory changeAppThemeCategory = (PreferenceCategory) screen.findPreference(getResources().getString(R.string.pr_category_key_pref_theme));
                screen.removePreference(changeAppThemeCategory);
            }
        }

        /**
         * The listener sets the value itself and returns false, so the library does not store it a
         * second time. Example: choosing "2" calls setVibrationMode(2) and shows that entry's
         * label as the summary.
         */
        private void listenCallVibrateModeChanges(ListPreference vibrationModePref) {
            CharSequence summary = vibrationModePref.getEntry();
            if (null != summary) {
                vibrationModePref.setSummary(summary.toString());
            }

            vibrationModePref.setOnPreferenceChangeListener((preference, newValue) -> {
                if (preference instanceof ListPreference) {
                    ListPreference pref = (ListPreference) preference;
                    if (null == mVibrationManager) {
                        mVibrationManager = new RingtoneVibration();
                    }

                    if (newValue instanceof String) {
                        final String stringValue = (String) newValue;
                        pref.setValue(stringValue);
                        int vibrationMode = Integer.valueOf(stringValue);
                        RingtoneStorage.getInstance().setVibrationMode(vibrationMode);
                    }

                    CharSequence entry = pref.getEntry();
                    if(null != entry) {
                        vibrationModePref.setSummary(entry);
                    }
                }
                return false;
            });
        }

        /**
         * From Android O the message vibration row is removed, because the system channel settings
         * row added in init covers it. Earlier versions handle it like the call row but store the
         * notification vibration mode.
         */
        private void listenMessageVibrateModeChanges(ListPreference vibrationModePref){
            if (OsVersionInfo.hasO()) {
                PreferenceCategory msgsCategory = (PreferenceCategory) getPreferenceManager().findPreference(getString(R.string.pr_category_key_pref_msgs));
                msgsCategory.removePreference(vibrationModePref);
            } else {
                CharSequence summary = vibrationModePref.getEntry();
                if (null != summary) {
                    vibrationModePref.setSummary(summary.toString());
                }
                vibrationModePref.setOnPreferenceChangeListener((preference, newValue) -> {
                    if (preference instanceof ListPreference) {
                        ListPreference pref = (ListPreference) preference;
                        if (null == mVibrationManager) {
                            mVibrationManager = new RingtoneVibration();
                        }

                        if (newValue instanceof String) {
                            final String stringValue = (String) newValue;
                            pref.setValue(stringValue);
                            int vibrationMode = Integer.valueOf(stringValue);
                            RingtoneStorage.getInstance().setNotificationVibrationMode(vibrationMode);
                        }

                        CharSequence entry = pref.getEntry();
                        if (null != entry) {
                            vibrationModePref.setSummary(entry);
                        }
                    }
                    return false;
                });
            }
        }

        /**
         * Observes the melody map for the activity's lifecycle and builds the lists only once per
         * fragment, guarded by the cached arrays. Example: three melodies give five items with
         * values "0" to "4": default, none, then the three map keys. The change listener returns
         * false because handleAppSoundPreferenceClick sets the value itself.
         */
        private void configureRingtonePreference() {
            ringtonePref = (RingtoneListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pr_list_ringtone_key_));
            mDefaultRingtones.observe(requireActivity(), ringtones -> {
                Map<String, String> ringtoneMap = ringtones;
                int itemsCount;

                if (null != ringtoneEntries && null != ringtoneEntryValues) {
                    return; //already done
                }

                // two fixed items ("default" and "none") precede the provided melodies
                if (null != ringtoneMap && !ringtoneMap.isEmpty()) {
                    itemsCount = ringtoneMap.size() + 2;
                } else {
                    itemsCount = 2;
                }

                ringtoneEntryValues = new CharSequence[itemsCount];
                ringtoneEntries = new CharSequence[itemsCount];

                configureAppSoundEntries(
                        ringtoneMap,
                        ringtoneEntryValues,
                        ringtoneEntries);
                ringtonePref.setEntries(ringtoneEntries);
                ringtonePref.setEntryValues(ringtoneEntryValues);
                ringtonePref.setDefaultValue("0");
                setSummary(ringtonePref);
            });

            ringtonePref.setOnPreferenceChangeListener((preference, newValue) -> {
                if (preference instanceof ListPreference) {
                    ListPreference pref = (ListPreference) preference;
                    handleAppSoundPreferenceClick(pref, newValue, true);
                }
                return false;
            });
        }

        /**
         * Skipped on TV and removed from Android O on. Unlike the ringtone list, the arrays are
         * built only for a non-empty map, so an empty first value leaves the list unset and a
         * later non-empty value can still fill it.
         */
        private void configureNotificationSound() {
            if (isAndroidTvMode) {
                return;
            }
            notificationSoundPref = (RingtoneListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pr_list_notification_sound_key_));
            if (OsVersionInfo.hasO()) {
                PreferenceCategory msgsCategory = (PreferenceCategory) getPreferenceManager().findPreference(getString(R.string.pr_category_key_pref_msgs));
                msgsCategory.removePreference(notificationSoundPref);
            } else {
                mDefaultNotificationSounds.observe(getActivity(), sounds -> {
                    Map<String, String> soundsMap = sounds;
                    int itemsCount;

                    if (null != soundsMap && !soundsMap.isEmpty()) {
                        itemsCount = soundsMap.size() + 2;
                    } else {
                        itemsCount = 2;
                    }

                    if (null != notificationSoundEntryValues && null != notificationSoundEntries) {
                        return; //already done
                    }

                    if (null != soundsMap && !soundsMap.isEmpty()) {
                        notificationSoundEntryValues = new CharSequence[itemsCount];
                        notificationSoundEntries = new CharSequence[itemsCount];

                        configureAppSoundEntries(
                                soundsMap,
                                notificationSoundEntryValues,
                                notificationSoundEntries);
                        notificationSoundPref.setEntries(notificationSoundEntries);
                        notificationSoundPref.setEntryValues(notificationSoundEntryValues);
                        notificationSoundPref.setDefaultValue("0");
                        setSummary(notificationSoundPref);
                    }
                });

                notificationSoundPref.setOnPreferenceChangeListener((preference, newValue) -> {
                    if (preference instanceof ListPreference) {
                        ListPreference pref = (ListPreference) preference;
                        handleAppSoundPreferenceClick(pref, newValue, false);
                    }
                    return false;
                });
            }
        }

        /**
         * Fills the values "0" to "n-1", with n taken from the array length, and the labels
         * default, none, then the map keys from index 2. Keys follow the map's key-set order, and
         * the label is the key, not the mapped value. Callers size the arrays as map size plus 2,
         * so objectArray[i - 2] stays in range.
         */
        private void configureAppSoundEntries(@Nullable Map<String, String> data,
                                              @NonNull CharSequence[] entryValues,
                                              @NonNull CharSequence[] entries) {
            int iterations = entryValues.length;
            Object[] objectArray = null;
            if (null != data && !data.isEmpty()) {
                Set<String> set = data.keySet();
                objectArray = set.toArray();
            }
            for (int i = 0; i < iterations; i++) {
                entryValues[i] = String.valueOf(i);
                if (i == 0) {
                    entries[i] = VCEngine.appInfo().getAppCtx().getResources().getString(R.string.default_ringtone);
                } else if (i == 1) {
                    entries[i] = VCEngine.appInfo().getAppCtx().getResources().getString(R.string.ringtone_none);
                } else {
                    if (null != objectArray) {
                        entries[i] = (String) objectArray[i - 2];
                    }
                }
            }
        }

        private void handleAppSoundPreferenceClick(ListPreference pref,
                                                   Object newValue,
                                                   boolean isRingtone) {
            // The chosen index goes to RingtoneStorage as the ringtone type or the notification
            // sound. A notification choice also passes null to setChatNotificationSound on the
            // customizable logic helper. The summary is refreshed either way.
            if (newValue instanceof String) {
                final String stringValue = (String) newValue;
                pref.setValue(stringValue);
                int selected = Integer.valueOf(stringValue);
                if(isRingtone) {
                    RingtoneStorage.getInstance().setRingtoneType(selected);
                } else {
                    VCEngine.appInfo().getCustomizableLogicHelper().setChatNotificationSound(null);
                    RingtoneStorage.getInstance().setNotificationSound(selected);
                }
            }
            setSummary(pref);
        }

        /**
         * Leaves the old summary when the current value has no matching entry, for example before
         * the entries are filled.
         */
        private void setSummary(ListPreference preference) {
            CharSequence summary = preference.getEntry();
            if(null != summary) {
                preference.setSummary(summary);
            }
        }

        private static final int DEFAULT_RINGTONE_ITEMS_COUNT = 12;
        /**
         * Non-null once the ringtone observer has built the list. They belong to each fragment
         * instance, so a new fragment builds its list again.
         */
        private CharSequence[] ringtoneEntryValues;
        private CharSequence[] ringtoneEntries;

        /**
         * Same once-only guard for the notification sound list, set only when a non-empty map
         * arrived.
         */
        private CharSequence[] notificationSoundEntryValues;
        private CharSequence[] notificationSoundEntries;

    }
}
