/*
 * Connects the app's settings screens to stored preferences and to the running engine. The host
 * creates the helper while it is being created, gives it the PreferenceScreen through
 * setPreferenceScreen, then calls initPrefs and/or initPrefsAdvanced to fill summaries, attach
 * click handlers and remove rows that do not apply. Once the helper is registered as a listener,
 * onSharedPreferenceChanged handles each stored change by refreshing a summary and passing the
 * value on to the preference holder, the native layer, the event bus or the audio manager. Log
 * saving runs as a background task. Its callback replaces a loading row with a dialog offering to
 * send the logs or save them through a system document picker. Two Handlers hold delayed work (a
 * theme restart and log actions), and unbind cancels both.
 */
package com.vc.gui.logic.preference;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.ServerType;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.SettingsHoneycomb;
import com.vc.gui.dialogs.AboutDialog;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.dialogs.RetainedStateDialog;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.views.preference.ButtonPreference;
import com.vc.gui.views.preference.CustomSwitchPreference;
import com.vc.gui.views.preference.LoadingPreference;
import com.vc.hwlib.DeviceInfo;
import com.vc.hwlib.DevicePreset;
import com.vc.hwlib.audio.TrueconfAudioManager;
import com.vc.intent.EventCallTypeUpdated;
import com.vc.intent.EventSortModeChanged;
import com.vc.interfaces.GetActivityDelegate;
import com.vc.interfaces.IPreferenceHolder;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.ActivitySwitcher;
import com.vc.model.IntentStarter;
import com.vc.model.VCEngine;
import com.vc.receivers.AutorunReceiver;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.LibUtils;
import com.vc.utils.PackageHelper;
import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.file.CopyFileUtils;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;
import com.vc.utils.txt.AppName;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves as the SharedPreferences listener and as the callback CollectLogsTask calls when the log
 * archive is ready. It also implements ThemeChangeListener, whose setTheme keeps the interface
 * default.
 */
public class SettingsHelper implements SharedPreferences.OnSharedPreferenceChangeListener,
                                       CollectLogsTask.OnSendLogsDialogListener,
                                       ThemeChangeListener {

    /**
     * Key given to the temporary LoadingPreference so removeLoadingPreference can find the row
     * again inside the log-saving category.
     */
    private static final String LOADING_PREFERENCE_KEY = "loading_preference";
    /**
     * Application context taken once when the object is built; it supplies resources, key strings
     * and the package manager. Dialogs are built on getActivity() instead.
     */
    private final Context mAppContext = VCEngine.appInfo().getAppCtx();
    private final GetActivityDelegate mGetActivityDelegate;
    private final ActivityResultLauncher<String> mSaveLogsFileLauncher;
    private final PreferencesManager mPm = new PreferencesManager(mAppContext);
    /**
     * Static and public, so taps on the info row add up across helper instances for the life of
     * the process. The click handler resets it to 0 when it reaches
     * COUNT_SHOW_TEST_VIDEO_SETTINGS.
     */
    public static int informationPreferenceClickCount = 0;
    /**
     * Taps 1 to 4 on the info row only increment the counter; tap 5 shows a toast, resets the
     * counter to 0 and re-reads the video test fields.
     */
    private static final int COUNT_SHOW_TEST_VIDEO_SETTINGS = 5;
    public static final String TAG = SettingsHelper.class.getSimpleName();
    /**
     * Set by setPreferenceScreen and must be non-null before initPrefs, initOpenAppStoreBtn and
     * the loading-row methods, because they remove or look up rows through it.
     */
    private PreferenceScreen preferenceScreen;
    private ListPreference lpAllowVideoRecordingPolicy;
    private ListPreference lpABSorting;
    private ListPreference lpRenderPerformance;
    private ListPreference lpAllowShowVideoPolicy;
    private ListPreference lpAntibanding;
    private CheckBoxPreference cbAutorun;

    /**
     * Category that receives the loading row while logs are being collected and from which
     * removeLoadingPreference takes it out again.
     */
    private static final String KEY_LOG_SAVING_CATEGORY = "pr_category_key_pref_config_advanced_log_saving";
    private ButtonPreference mSaveSystemLogs;
    private ButtonPreference echoTestBtn;
    private SwitchPreference mEchoDebug;
    private CheckBoxPreference cbCustomBandWidth;
    private Preference mSeekBarPreferenceInput;
    private Preference mSeekBarPreferenceOutput;
    /**
     * Filled by initPrefsAdvanced from the antibanding list and left null when that list is
     * absent; the change handler then returns early for the antibanding key.
     */
    private CharSequence[] antibandingValues;
    /**
     * Created only after a theme change is confirmed, and kept so stopHandlers can cancel the
     * pending restart.
     */
    private Handler mChangeAppThemeHandler;
    /**
     * Switch state recorded when initPrefsAdvanced ran: true when the app theme is not the
     * default. The cancel action puts the switch back to this value.
     */
    private boolean mForceTvModeSwitchPrefState;
    private EditTextPreference mInWidth, mInHeight, mOutWidth, mOutHeight;
    private EditTextPreference mInFps, mOutFps;
    private EditTextPreference mVideoLevel, mVideoLevelGroup, mCpuUsage, mDeadLine;
    private EditTextPreference mInBitrate, mOutBitrate;
    private ProgressBar mCollectLogsProgressBar;
    private CharSequence[] antibandingEntries;

    /**
     * Contract for the system create-document picker. The String input becomes the suggested file
     * name, and the result is the Uri the user picked, or null.
     */
    static private class SaveLogsContract extends ActivityResultContract<String, Uri> {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, String input) {
            // ACTION_CREATE_DOCUMENT with CATEGORY_OPENABLE asks for a new document that can be
            // opened as a stream, which sendLogsFile(Uri) needs for openOutputStream. The MIME
            // type limits the picker to zip files.
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(EXTRA_MIME_TYPE);
            intent.putExtra(Intent.EXTRA_TITLE, input);

            return intent;
        }

        /**
         * resultCode is not checked. A null Intent, as when the picker is cancelled, yields null,
         * and sendLogsFile(Uri) then does nothing.
         */
        @Override
        public Uri parseResult(int resultCode, @Nullable Intent intent) {
            return intent != null ? intent.getData() : null;
        }
    }

    public static final String LOGS_ZIP_FILE_NAME = "logs.zip";
    private static final String EXTRA_MIME_TYPE = "application/zip";

    /**
     * The delegate is queried on each use rather than its activity being cached, so every call
     * works with whatever activity the delegate returns at that moment.
     */
    public SettingsHelper(GetActivityDelegate getActivity, ActivityResultCaller activityResultCaller) {
        mGetActivityDelegate = getActivity;
        // AndroidX only allows registerForActivityResult before the caller reaches STARTED, so
        // this helper must be created while its host is being created. The result is a Uri, so the
        // Uri overload of sendLogsFile is called, not the String one that opens the picker.
        mSaveLogsFileLauncher = activityResultCaller.registerForActivityResult(new SaveLogsContract(), result -> sendLogsFile(result));
    }

    /**
     * Recomputed at the start of both init methods. It decides whether the sorting summary is set
     * and whether the TV-only rows (system settings, app store, echo test) are wired.
     */
    private boolean isAndroidTvMode;

    /**
     * Fills the basic screen. setPreferenceScreen must run first, because on Android 8.0+ the
     * autorun row is removed through preferenceScreen. The sync-contacts, show-video-policy,
     * sorting and render-performance rows are used without null checks, so the screen must contain
     * them.
     */
    public void initPrefs(CompatFindPrefs preferenceSource) {
        isAndroidTvMode = ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx());

        // The optional logout row shows the normalized own id as its title, and its button opens
        // the logout confirmation in onLogOutButtonClick.
        ButtonPreference logOut = (ButtonPreference) preferenceSource.findPreference(mAppContext.getString(R.string.pr_category_key_pref_config_advanced_log_out));
        if (logOut != null) {
            logOut.setMediumTitleAppearance(true);
            logOut.setButtonText(R.string.info_change_password);
            logOut.setTitle(MyProfile.getNormalizeMyId());
            logOut.setButtonOnClickListener(v -> onLogOutButtonClick());
        }

        //init setting for autorun
        cbAutorun = (CheckBoxPreference) preferenceSource.findPreference(keyCheckBoxAutorun());
        // From API 26 on, the autorun checkbox is taken off the screen. cbAutorun keeps the
        // reference, and the external-memory check below still calls setChecked on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            preferenceScreen.removePreference(cbAutorun);
        }
        //init setting for notification
        CheckBoxPreference cbShowAppStatus = (CheckBoxPreference) preferenceSource.findPreference(keyShowAppStatus());
        if (null != cbShowAppStatus) {
            cbShowAppStatus.setTitle(AppName.format(R.string.pr_cb_title_notifications_status));
            // On a custom server, a tap also clears the show-app-status-by-default flag; returning
            // true marks the click as handled. Starting or stopping the notification itself
            // happens in onSharedPreferenceChanged.
            cbShowAppStatus.setOnPreferenceClickListener(preference -> {
                boolean isCustomServer = VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().getServerType() == ServerType.CUSTOM_SERVER;
                if (isCustomServer) {
                    mPm.showAppStatusByDefault(false);
                }
                return true;
            });
        }
        //init setting for sync contacts
        CheckBoxPreference cbSyncContacts = (CheckBoxPreference) preferenceSource.findPreference(keySyncContacts());
        cbSyncContacts.setSummary(AppName.format(R.string.pr_cb_summary_contacts_sync));

        // When the app runs from external memory, a stored true for autorun is overridden by
        // unchecking the box.
        if (mPm.isUseAppAutorun() && AboutDialog.isRunningInExternalMemory(mAppContext)) {
            cbAutorun.setChecked(false);
        }
        // Passes the value array, the matching display-text array and the stored value to
        // getPrefListSummaryText to build the summary. onSharedPreferenceChanged repeats the same
        // three arguments, so the summary matches before and after a change.
        lpAllowShowVideoPolicy = (ListPreference) preferenceSource.findPreference(keyListAllowShowVideoPolicy());
        lpAllowShowVideoPolicy.setSummary(mPm.getPrefListSummaryText(mAppContext.getResources().getStringArray(R.array.arr_allow_show_video_policy_values),
                mAppContext.getResources().getStringArray(R.array.arr_allow_show_video_policy_text),
                mPm.getPreferredCallType()));

        lpABSorting = (ListPreference) preferenceSource.findPreference(keyABSorting());
        // In TV mode the sorting list keeps its XML summary at start; the change handler updates
        // it in either mode.
        if (!isAndroidTvMode) {
            lpABSorting.setSummary(mPm.getPrefListSummaryText(mAppContext.getResources().getStringArray(R.array.arr_ab_sorting_type),
                    mAppContext.getResources().getStringArray(R.array.pr_ab_sorting_entries),
                    mPm.getABSortType()));
        }

        lpRenderPerformance = (ListPreference) preferenceSource.findPreference(keyRenderPerformance());
        // Если ничего не задано - исходя из Rating определим текущее соответствие
        if (mPm.getRenderPerformance().isEmpty()) {
            // A native rating at or above the barrier selects normal, below it low. For example,
            // 3.5 or 4.0 gives normal and 3.4 gives low. The chosen value string is stored, so the
            // next initPrefs takes the else branch, and it is applied to the native renderer at
            // once with the preset's RENDER_PAUSE.
            final float kPerformanceBarrier = 3.5f;
            float nRating = VCEngine.getManagers().getAppLogic().getJniManager().GetRating();
            if (nRating >= kPerformanceBarrier) {
                lpRenderPerformance.setSummary(VCEngine.appInfo().getAppCtx().getString(R.string.arr_render_performance_text_0));
                mPm.setRenderPerformance(VCEngine.appInfo().getAppCtx().getString(R.string.arr_render_performance_value_normal));
                VCEngine.getManagers().getAppLogic().getJniManager().SetRenderPerformance(JniMethodConvention.RenderPerformance.normal, VCEngine.getDevPreset().RENDER_PAUSE);
            } else {
                lpRenderPerformance.setSummary(VCEngine.appInfo().getAppCtx().getString(R.string.arr_render_performance_text_2));
                mPm.setRenderPerformance(VCEngine.appInfo().getAppCtx().getString(R.string.arr_render_performance_value_low));
                VCEngine.getManagers().getAppLogic().getJniManager().SetRenderPerformance(JniMethodConvention.RenderPerformance.low, VCEngine.getDevPreset().RENDER_PAUSE);
            }
        } else {
            // A stored value only needs its summary here; the native render setting is not
            // reapplied on this path.
            lpRenderPerformance.setSummary(mPm.getPrefListSummaryText(mAppContext.getResources().getStringArray(R.array.arr_render_performance_values),
                    mAppContext.getResources().getStringArray(R.array.arr_render_performance),
                    mPm.getRenderPerformance()));
        }
    }

    /**
     * Fills the advanced screen. The save-logs button, echo-debug switch, about-info row,
     * recording-policy list and both bandwidth rows are used without null checks. The theme
     * switch, antibanding list, custom-bandwidth checkbox and audio category are optional.
     * initVideoTestElements runs once here and again from the info row on the fifth tap.
     */
    public void initPrefsAdvanced(final CompatFindPrefs preferenceSource) {

        final Context ctx = VCEngine.appInfo().getAppCtx();
        isAndroidTvMode = ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx());

        mSaveSystemLogs = (ButtonPreference) preferenceSource.findPreference(mAppContext.getString(R.string.pr_key_send_system_logs));

        mEchoDebug = (CustomSwitchPreference) preferenceSource.findPreference(mAppContext.getString(R.string.pr_key_echo_debug));

        final Preference infoPreference = preferenceSource.findPreference(keyAboutInfoPref());

        final SwitchPreference forceTvModeTheme = (SwitchPreference) preferenceSource.findPreference(mAppContext.getString(R.string.pr_cb_key_custom_use_tv_theme));

        if (null != forceTvModeTheme) {
            // isDefaultAppTheme is captured once, when this method runs. The confirm action
            // derives both flags from this snapshot, and the switch starts checked when the theme
            // is not the default.
            final boolean isDefaultAppTheme = PreferencesManager.isDefaultAppTheme();
            mForceTvModeSwitchPrefState = !isDefaultAppTheme;
            forceTvModeTheme.setChecked(mForceTvModeSwitchPrefState);
            // The switch has already toggled when this click listener runs, so cancelling has to
            // put it back. The theme itself changes only after the dialog is confirmed.
            forceTvModeTheme.setOnPreferenceClickListener(preference -> {

                String message = ctx.getResources().getString(R.string.change_theme__confirmation_msg);
                AlertGenerator.AlertAction action = new AlertGenerator.AlertAction() {
                    @Override
                    public void execute() {
                        // A progress dialog appears. After 1000 ms the TV-mode and theme flags are
                        // written, the address book activity is started with NEW_TASK and
                        // CLEAR_TASK so the current task is replaced, and then the dialog is
                        // dismissed and the settings activity finished.
                        final ProgressDialog dialog = new ProgressDialog(getActivity());
                        dialog.setMessage(ctx.getResources().getString(R.string.updating));
                        dialog.show();
                        // new Handler() binds to the looper of the calling thread, here the UI
                        // thread running the dialog action. The handler is kept in a field so
                        // unbind can drop the pending restart.
                        mChangeAppThemeHandler = new Handler();
                        mChangeAppThemeHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // forceAndroidTvMode gets the snapshot and changeAppTVTheme gets
                                // its negation; starting from the default theme, they receive true
                                // and false.
                                ConfigurationHelper.forceAndroidTvMode(isDefaultAppTheme);
                                PreferencesManager.changeAppTVTheme(!isDefaultAppTheme);

                                Intent intent = new Intent(getActivity(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.ADDRESS_BOOK));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                getActivity().startActivity(intent);
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        }, 1000L);

                    }
                };
                AlertGenerator.AlertAction cancelAction = new AlertGenerator.AlertAction() {
                    @Override
                    public void execute() {
                        forceTvModeTheme.setChecked(mForceTvModeSwitchPrefState);
                    }
                };
                AlertDialog.Builder builder = new AlertGenerator().build(getActivity(), message, action, cancelAction,
                        ctx.getResources().getString(R.string.ok),
                        ctx.getResources().getString(R.string.cancel));
                // The builder is wrapped in a RetainedStateDialog and shown through the activity's
                // fragment manager under the class-name tag.
                RetainedStateDialog dialog = RetainedStateDialog.newInstance(builder);
                dialog.show(getActivity().getSupportFragmentManager(), SettingsHelper.class.getSimpleName());
                return true;
            });
        }

        infoPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning false leaves the preference's normal click handling in place. Because
                // the counter is static, taps from an earlier screen count too: after four taps on
                // one screen, the first tap on a new screen reaches 5.
                informationPreferenceClickCount++;
                if (informationPreferenceClickCount == COUNT_SHOW_TEST_VIDEO_SETTINGS) {
                    informationPreferenceClickCount = 0;
                    AlertGenerator.showToast(R.string.video_test_settings_are_available);
                    // initVideoTestElements then re-reads the test fields and fills their
                    // summaries from stored values when the input-width row is found.
                    SettingsHoneycomb.SettingsFragment.changeVideoTestSettinsVisibility(false);
                    initVideoTestElements(preferenceSource);
                }
                return false;
            }
        });

        // Looked up before the TV branch and used at the end to remove the Java-audio-engine-only
        // row when both the category and the row exist.
        PreferenceCategory advancedAudioCat = (PreferenceCategory) preferenceSource.findPreference(mAppContext.getString(R.string.pr_category_key_pref_config_advanced_audio));
        if (isAndroidTvMode) {
            // TV-only wiring: a button that opens the system settings, the app store entry and the
            // echo test button. Outside TV mode none of these rows is touched.
            ButtonPreference openSystemPref = (ButtonPreference) preferenceSource.findPreference(keySystemSettingsBtn());

            openSystemPref.setOnPreferenceClickListener(preference -> {
                // Opens the system Settings screen with request code 0; returning false lets the
                // preference go on with its default click handling.
                getActivity().startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
                return false;
            });

            initOpenAppStoreBtn(preferenceSource);
            // echoTestBtn is assigned only on this path, so getEchoTestBtn returns null outside TV
            // mode or before this method runs.
            echoTestBtn = (ButtonPreference) preferenceSource.findPreference(keyEchoTestBtn());
            // Without input devices the button is disabled. With them, a click starts the echo
            // test only while the conference manager is idle, and then disables the button.
            if (TrueconfAudioManager.Instance().HasInputDevices()) {
                echoTestBtn.setButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (VCEngine.getManagers().getAppLogic().getConferenceManager().isIdle()) {
                            TrueconfAudioManager.Instance().RunEchoTest();
                            echoTestBtn.setEnabled(false);
                        }
                    }
                });
            } else {
                echoTestBtn.setEnabled(false);
            }
        }

        // The log button starts the saveSystemLogs flow, and the echo-debug switch starts from the
        // stored flag.
        mSaveSystemLogs.setButtonOnClickListener(v -> saveSystemLogs());
        mEchoDebug.setChecked(mPm.isEchoDebug());
        // Checking starts native echo debugging under the name echo_debug, and unchecking stops
        // it. The flag is stored through a fresh PreferencesManager, and returning true lets the
        // switch keep the new state.
        mEchoDebug.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final Boolean checked = (Boolean) newValue;
                if (checked) {
                    VCEngine.getManagers().getAppLogic().getJniManager().StartEchoDebug("echo_debug");
                } else {
                    VCEngine.getManagers().getAppLogic().getJniManager().StopEchoDebug();
                }
                new PreferencesManager(ctx).putEchoDebug(checked);
                return true;
            }
        });

        lpAllowVideoRecordingPolicy = (ListPreference) preferenceSource.findPreference(keyListAllowVideoRecordingPolicy());
        lpAntibanding = (ListPreference) preferenceSource.findPreference(keyAntibanding());
        //bandwidth settings (enabling, display option, value for manual mode)
        cbCustomBandWidth = (CheckBoxPreference) preferenceSource.findPreference(keyCheckBoxCustomBandwidthSettings());
        // When the checkbox exists, it is set from the preference holder's custom-bandwidth flag
        // rather than read back from SharedPreferences.
        if (cbCustomBandWidth != null) {
            cbCustomBandWidth.setChecked(getPreferenceHolder().isCustomBandwidth());
        }
        mSeekBarPreferenceInput = preferenceSource.findPreference(keySeekBarBandwidthInput());
        mSeekBarPreferenceOutput = preferenceSource.findPreference(keySeekBarBandWidthOutput());
        //general video test settings
        initVideoTestElements(preferenceSource);
        // The recording-policy summary text comes directly from PreferencesManager.
        lpAllowVideoRecordingPolicy.setSummary(mPm.getAllowVideoRecordingText());

        // antibandingValues receives getEntries() and antibandingEntries receives
        // getEntryValues(). Both summary calls pass antibandingEntries first, so the argument
        // order at init matches the order on change.
        if (lpAntibanding != null) {
            antibandingValues = lpAntibanding.getEntries();
            antibandingEntries = lpAntibanding.getEntryValues();
            lpAntibanding.setSummary(mPm.getPrefListSummaryText(antibandingEntries, antibandingValues,
                    mPm.getAntibandingParam()));
        }

        // Summaries show the holder's default bandwidths when custom bandwidth is off and the
        // custom numbers when it is on. The change handler makes the same choice when the checkbox
        // changes.
        if (!getPreferenceHolder().isCustomBandwidth()) {
            mSeekBarPreferenceInput.setSummary(Integer.toString(getPreferenceHolder().getDefaultBandwidthInput()));
            mSeekBarPreferenceOutput.setSummary(Integer.toString(getPreferenceHolder().getDafaultBandwidthOutput()));
        } else {
            mSeekBarPreferenceInput.setSummary(Integer.toString(getPreferenceHolder().getCustomBandwithInput()));
            mSeekBarPreferenceOutput.setSummary(Integer.toString(getPreferenceHolder().getCustomBandwithOutput()));
        }
        // The info row's summary comes from DeviceInfo's mode text for the current hardware
        // capabilities.
        infoPreference.setSummary(DeviceInfo.getModeInfo(true, DeviceInfo.getHWCapabilities()));

        // The Java-only audio engine row is removed whenever both the audio category and the row
        // exist.
        if (null != advancedAudioCat) {
            final Preference audioEnginePref = preferenceSource.findPreference(mAppContext.getString(R.string.pr_cb_key_java_audio_engine_only));
            if (null != audioEnginePref) {
                advancedAudioCat.removePreference(audioEnginePref);
            }
        }
    }

    /**
     * Titles the app store category and button with the app name. If the store is not installed,
     * the whole category is removed at once. If it is installed, a click resolves the store's
     * launch intent and removes the category when that fails, either because there is no launch
     * intent or because ActivityNotFoundException is thrown. The category and button must exist.
     */
    private void initOpenAppStoreBtn(CompatFindPrefs preferenceSource) {
        PreferenceCategory openAppstoreCat = (PreferenceCategory) preferenceSource.findPreference(keyAppStoreSettingsCat());
        openAppstoreCat.setTitle(AppName.format(R.string.trueconf_appstore));
        ButtonPreference openSystemPref = (ButtonPreference) preferenceSource.findPreference(keyAppStoreSettingsBtn());
        openSystemPref.setTitle(AppName.format(R.string.pr_cb_title_open_appstore));
        if (PackageHelper.isAppStoreInstalled()) {
            openSystemPref.setOnPreferenceClickListener(preference -> {
                final String appStorePackageName = "com.trueconf.trueconfappstore";
                PackageManager manager = VCEngine.appInfo().getAppCtx().getPackageManager();
                try {
                    Intent i = manager.getLaunchIntentForPackage(appStorePackageName);
                    // A null launch intent means the package offers no launchable activity; the
                    // category is removed and returning true ends the click handling.
                    if (i == null) {
                        preferenceScreen.removePreference(openAppstoreCat);
                        return true;
                    }
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    App.appInfo().getAppCtx().startActivity(i);
                } catch (ActivityNotFoundException anfe) {
                    preferenceScreen.removePreference(openAppstoreCat);
                }
                // After a successful start, returning false lets the preference go on with its
                // default click handling.
                return false;
            });
        } else {
            preferenceScreen.removePreference(openAppstoreCat);
        }
    }

    /**
     * Reads the twelve video test fields and sets each summary to its current int value. The
     * input-width row acts as the marker: when it is missing, nothing is assigned and the fields
     * keep their previous values, null on the first run. When it is present, the other eleven rows
     * must be present too. The change handler later dereferences these fields.
     */
    public void initVideoTestElements(CompatFindPrefs preferenceSource) {

        // initializing video test settings for the call
        mInWidth = (EditTextPreference) preferenceSource.findPreference(keyVideoInWidth());
        if (mInWidth != null) {
            mInWidth.setSummary(String.valueOf(getVideoInWidthValue()));
            mInHeight = (EditTextPreference) preferenceSource.findPreference(keyVideoInHeight());
            mInHeight.setSummary(String.valueOf(getVideoInHeightValue()));
            mOutWidth = (EditTextPreference) preferenceSource.findPreference(keyVideoOutWidth());
            mOutWidth.setSummary(String.valueOf(getVideoOutWidthValue()));
            mOutHeight = (EditTextPreference) preferenceSource.findPreference(keyVideoOutHeight());
            mOutHeight.setSummary(String.valueOf(getVideoOutHeightValue()));
            mInFps = (EditTextPreference) preferenceSource.findPreference(keyVideoInFps());
            mInFps.setSummary(String.valueOf(getVideoInFpsValue()));
            mOutFps = (EditTextPreference) preferenceSource.findPreference(keyVideoOutFps());
            mOutFps.setSummary(String.valueOf(getVideoOutFpsValue()));
            mVideoLevel = (EditTextPreference) preferenceSource.findPreference(keyVideoVideoLevel());
            mVideoLevel.setSummary(String.valueOf(getVideoVideoLevelValue()));
            mVideoLevelGroup = (EditTextPreference) preferenceSource.findPreference(keyVideoVideoLevelGroup());
            mVideoLevelGroup.setSummary(String.valueOf(getVideoVideoLevelGroupValue()));
            mCpuUsage = (EditTextPreference) preferenceSource.findPreference(keyVideoCpuUsage());
            mCpuUsage.setSummary(String.valueOf(getVideoCpuUsageValue()));
            mDeadLine = (EditTextPreference) preferenceSource.findPreference(keyVideoDeadLine());
            mDeadLine.setSummary(String.valueOf(getVideoDeadLineValue()));
            mInBitrate = (EditTextPreference) preferenceSource.findPreference(keyVideoInBitrate());
            mInBitrate.setSummary(String.valueOf(getVideoInBitrateValue()));
            mOutBitrate = (EditTextPreference) preferenceSource.findPreference(keyVideoOutBitrate());
            mOutBitrate.setSummary(String.valueOf(getVideoOutBitrateValue()));
        }
    }

    /**
     * Does nothing while a conference is active. Otherwise it asks for confirmation, and on OK
     * logs out, wipes account-related local state and finishes the activity. Cancel has no action.
     */
    public void onLogOutButtonClick() {
        final Context ctx = VCEngine.appInfo().getAppCtx();
        if (VCEngine.getManagers().getAppLogic().getConferenceManager().isIdle()) {
            String message = ctx.getResources().getString(R.string.logout_confirmation_msg);
            AlertGenerator.AlertAction action = new AlertGenerator.AlertAction() {
                @Override
                public void execute() {
                    // An offline logout is only logged here; the same logout steps follow in both
                    // cases.
                    if (!VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().isLoggedInOnlineMode()) {
                        AppLogger.i(TAG, "OfflineLogout From Prefs");
                    }
                    // Native logout runs first. Then the cached contacts, autologin, last stored
                    // account, login, rating counters and avatar flag are cleared, the conference
                    // type is reset to ALL2ALL and stored notifications are removed.
                    new LibUtils().logOut(false, false);
                    TraceHelper.printTraceMethodNameIfNeed();
                    MyProfile.getContacts().clear();
                    MyProfile.setAutologinAvailable(false);
                    mPm.putLastGoogleAccount("");
                    mPm.clearLogin();
                    mPm.setCallDurationForRating(0);
                    mPm.saveCallsCount(0);
                    mPm.profileImageHasSet(false);
                    VCEngine.getManagers().getAppLogic().getConferenceManager().setCurrentConferenceType(ConferenceType.ALL2ALL);
                    VCEngine.getManagers().getData().getNotificationsStorage().clearAll();
                    // Outside TV mode the host activity is cast to SettingsHoneycomb to reset its
                    // custom-server notification defaults, so it must be of that type there.
                    if (!ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx())) {
                        ((SettingsHoneycomb) getActivity()).resetDefaultsOfTheCustomServerNotification(false);
                    }
                    getActivity().finish();

                }
            };
            AlertDialog.Builder builder = new AlertGenerator().build(getActivity(), message, action, null,
                    ctx.getResources().getString(R.string.ok),
                    ctx.getResources().getString(R.string.cancel));
            RetainedStateDialog dialog = RetainedStateDialog.newInstance(builder);
            dialog.show(getActivity().getSupportFragmentManager(), SettingsHelper.class.getSimpleName());
        }
    }

    /**
     * Null until initPrefsAdvanced has run in TV mode.
     */
    public ButtonPreference getEchoTestBtn() {
        return echoTestBtn;
    }

    /**
     * Bound to the main looper, so picker launches and email intents posted from the log dialog
     * run on the UI thread. saveSystemLogs and unbind clear anything still queued.
     */
    private final Handler mSaveLogsHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts one log collection. Queued log actions from an earlier run are dropped and native
     * echo debugging is stopped. CollectLogsTask then runs on the thread pool executor instead of
     * the default serial one, and a loading row is added. The task later calls
     * onShowSendLogsDialog, which removes that row.
     */
    public void saveSystemLogs() {

        removeCollectLogsHandler();
        stopEchoDebug();

        new CollectLogsTask(getActivity(), this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        addLoadingPreference();
    }

    /**
     * Echo debugging is stopped before logs are collected. The stored flag is cleared as well, so
     * the switch reads off the next time the advanced screen is filled.
     */
    private void stopEchoDebug() {
        VCEngine.getManagers().getAppLogic().getJniManager().StopEchoDebug();
        new PreferencesManager(mAppContext).putEchoDebug(false);
    }

    /**
     * Needs preferenceScreen and the log-saving category. The new row gets the loading key so
     * removeLoadingPreference can find it.
     */
    public void addLoadingPreference() {
        PreferenceCategory logsSection = (PreferenceCategory) preferenceScreen.findPreference(KEY_LOG_SAVING_CATEGORY);
        LoadingPreference loadingPreference = new LoadingPreference(getActivity());
        loadingPreference.setKey(LOADING_PREFERENCE_KEY);
        logsSection.addPreference(loadingPreference);
    }

    /**
     * Looks up the row with the loading key and removes it; addLoadingPreference is expected to
     * have run first.
     */
    public void removeLoadingPreference() {
        PreferenceCategory logsSection = (PreferenceCategory) preferenceScreen.findPreference(KEY_LOG_SAVING_CATEGORY);
        Preference preference = logsSection.findPreference(LOADING_PREFERENCE_KEY);
        logsSection.removePreference(preference);
    }

    /**
     * CollectLogsTask calls this when the archive is ready. The loading row is removed first, and
     * then the choice dialog is shown.
     */
    @Override
    public void onShowSendLogsDialog(String attachment, final String fileData) {
        removeLoadingPreference();
        configureSendLogsDialog(attachment, fileData);
    }

    /**
     * Offers three choices: send by email, copy to a file through the document picker with the
     * attachment as the suggested name, or do nothing (null action). Any exception from building
     * or showing the alert is logged and not rethrown.
     */
    public void configureSendLogsDialog(final String attachment, final String fileData) {
        AlertGenerator.AlertAction cmdSend = () -> sendLogsEmail(attachment, fileData);
        AlertGenerator.AlertAction cmdCopy = () -> sendLogsFile(attachment);
        try {
            new AlertGenerator().alert(getActivity(), R.string.msg_is_need_send_log, cmdSend, cmdCopy,
                    null, R.string.msg_send, R.string.msg_copy_to_sd, R.string.msg_nothing);
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
        }
    }

    /**
     * Posted to the main handler, so saveSystemLogs or unbind can cancel it before it runs.
     */
    private void sendLogsEmail(String attachment, String fileData) {
        mSaveLogsHandler.post(() -> IntentStarter.sendLogs(VCEngine.appInfo().getAppCtx(), attachment, fileData));
    }

    /**
     * This overload only opens the picker. The copy happens later in the Uri overload, which the
     * launcher callback calls with the picked document.
     */
    private void sendLogsFile(String attachment) {
        mSaveLogsHandler.post(() -> mSaveLogsFileLauncher.launch(attachment));
    }

    /**
     * Copies the log archive at AppFilesHelper.getLogsPath() into the picked document; a null Uri
     * does nothing. try-with-resources closes both streams, and IO or permission failures are
     * logged, not rethrown.
     */
    private void sendLogsFile(Uri uri) {
        if (uri != null) {
            try (InputStream inputStream = new FileInputStream(AppFilesHelper.getLogsPath());
                 OutputStream outputStream = mGetActivityDelegate.get().getContentResolver().openOutputStream(uri)) {
                CopyFileUtils.copyStream(inputStream, outputStream);
            } catch (IOException | SecurityException e) {
                AppLogger.printStackTraceI(e);
            }
        }
    }

    /**
     * A null token removes every pending callback and message on mSaveLogsHandler.
     */
    private void removeCollectLogsHandler() {
        mSaveLogsHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Cancels queued log actions and, if a theme change was confirmed, the delayed restart.
     */
    private void stopHandlers() {
        removeCollectLogsHandler();

        if (null != mChangeAppThemeHandler) {
            mChangeAppThemeHandler.removeCallbacksAndMessages(null);
        }
    }

    private FragmentActivity getActivity() {
        return mGetActivityDelegate.get();
    }

    /**
     * Cancels only the pending Handler work; the activity-result launcher and any registered
     * listener stay as they are.
     */
    public void unbind() {
        stopHandlers();
    }

    /**
     * When autorun is stored as on but the app runs from external memory, the box is unchecked and
     * an alert offers the app's details screen. Because the check depends on isUseAppAutorun, the
     * alert is not shown again once the stored value is false. Exceptions from the alert are
     * logged.
     */
    private void controlAutorunAvailability() {
        if (mPm.isUseAppAutorun() && AboutDialog.isRunningInExternalMemory(mAppContext)) {
            try {
                cbAutorun.setChecked(false);
                new AlertGenerator().alert(getActivity(), R.string.msg_move_app_to_phone_memory, new AlertGenerator.AlertAction() {
                    @Override
                    public void execute() {
                        AboutDialog.showInstalledAppDetails(mAppContext, mAppContext.getPackageName());
                    }
                }, null);
            } catch (Exception e) {
                AppLogger.printStackTraceI(e);
            }
        }
    }

    /**
     * Each branch compares key with one resource-backed key and runs on its own. pm wraps the
     * SharedPreferences that changed, while some branches read through the mPm field. The audio
     * session restarts at the end only when the echo cancellation mode changed, and the
     * antibanding branch can return before the later branches.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        final PreferencesManager pm = new PreferencesManager(mAppContext, sharedPreferences);
        if (key.equals(keyCheckBoxAutorun())) {
            controlAutorunAvailability();
            // The AutorunReceiver component is enabled or disabled to match the stored flag, which
            // is read after controlAutorunAvailability may have unchecked the box. DONT_KILL_APP
            // keeps the process running through the component change.
            ComponentName receiver = new ComponentName(mAppContext, AutorunReceiver.class);
            PackageManager packageManager = mAppContext.getPackageManager();

            int newAutorunReceiverState = pm.isUseAppAutorun() ?
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            packageManager.setComponentEnabledSetting(receiver,
                    newAutorunReceiverState,
                    PackageManager.DONT_KILL_APP);
        }
        if (key.equals(keyShowAppStatus())) {
            // Reads the new boolean directly from the changed preferences, defaulting to false, to
            // start or stop the app-state notification.
            if (sharedPreferences.getBoolean(keyShowAppStatus(), false)) {
                VCEngine.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
            } else {
                VCEngine.getManagers().getData().getNotificationsStorage().stopAppStateNotify();
            }
        }
        if (key.equals(keySuppressDirectConnection())) {
            // The stored direct-connection state is passed straight to the native layer.
            boolean state = pm.getDirectConnectionState();
            VCEngine.getManagers().getAppLogic().getJniManager().SetForceDisableDirectConnection(state);
        }
        if (key.equals(keyListAllowVideoRecordingPolicy())) {
            // The summary is refreshed and the holder receives the policy as its enum value.
            lpAllowVideoRecordingPolicy.setSummary(pm.getAllowVideoRecordingText());
            getPreferenceHolder().setAllowVideoRecordingType(pm.getAllowVideoRecordingPolicyEnumVal());
        }
        if (key.equals(keyABSorting())) {
            lpABSorting.setSummary(mPm.getPrefListSummaryText(mAppContext.getResources().getStringArray(R.array.arr_ab_sorting_type),
                    mAppContext.getResources().getStringArray(R.array.pr_ab_sorting_entries),
                    mPm.getABSortType()));
            // Posted sticky, so a subscriber that registers later still receives the most recent
            // sort-mode change.
            EventBus.getDefault().postSticky(new EventSortModeChanged());
        }
        if (key.equals(keyRenderPerformance())) {
            // The summary is rebuilt from the same arrays as in initPrefs. Below it,
            // mapPreferenceToEnumRenderPerformance turns the stored string into the native enum,
            // which is applied together with the preset's RENDER_PAUSE.
            lpRenderPerformance.setSummary(mPm.getPrefListSummaryText(mAppContext.getResources().getStringArray(R.array.arr_render_performance_values),
                    mAppContext.getResources().getStringArray(R.array.arr_render_performance),
                    mPm.getRenderPerformance()));

            /// Установим на лету
            String renderPerformance = mPm.getRenderPerformance();
            VCEngine.getManagers().getAppLogic().getJniManager().SetRenderPerformance(mPm.mapPreferenceToEnumRenderPerformance(renderPerformance), VCEngine.getDevPreset().RENDER_PAUSE);
        }
        if (key.equals(keyListAllowShowVideoPolicy())) {
            lpAllowShowVideoPolicy.setSummary(mPm.getPrefListSummaryText(mAppContext.getResources().getStringArray(R.array.arr_allow_show_video_policy_values),
                    mAppContext.getResources().getStringArray(R.array.arr_allow_show_video_policy_text),
                    mPm.getPreferredCallType()));
            // The holder gets the new preferred call type first, and then a non-sticky event
            // reaches the current subscribers.
            getPreferenceHolder().setPreferredCallType(mPm.getPreferredCallType());
            EventBus.getDefault().post(new EventCallTypeUpdated());
        }
        // Set only by the echo cancellation branch and checked at the end, so the audio session
        // restarts after the holder has the new mode.
        boolean req_reinit_audio = false;
        if (key.equals(keyEchoCancellationMode())) {
            getPreferenceHolder().setEchoCancellationMode(pm.getEchoCancellerMode());
            req_reinit_audio = true;
        }
        // This branch and the ones below it each copy a single flag from the changed preferences
        // into the preference holder.
        if (key.equals(keyCheckBoxReceiveCallsOnlyFromMyContacts())) {
            getPreferenceHolder().setBlockUnknownSourceCall(pm.isBlockUnknownSourceCall());
        }
        if (key.equals(keyCheckBoxReceiveMsgsOnlyFromMyContacts())) {
            getPreferenceHolder().setBlockUnknownSourceMsg(pm.isBlockUnknownSourceMsg());
        }
        if (key.equals(keyCheckBoxUseCameraSetDisplayOrientation())) {
            getPreferenceHolder().setUseCameraSetDisplayOrientation(pm.isUseCameraSetDisplayOrientation());
        }
        if (key.equals(keyCheckBoxSaveReceivedAudio())) {
            getPreferenceHolder().setSaveReceivedAudio(pm.isSaveReceivedAudio());
        }
        if (key.equals(keyCheckBoxSaveMicrophoneAudio())) {
            getPreferenceHolder().setSaveMicrophoneAudio(pm.isSaveMicrophoneAudio());
        }
        if (key.equals(keyCheckBoxCustomBandwidthSettings())) {
            // The holder flag is updated first. The summaries then switch between default and
            // custom numbers, and finally connection info is refreshed with false.
            getPreferenceHolder().setCustomBandwidth(pm.isUseCustomBandwidth());
            if (!pm.isUseCustomBandwidth()) {
                String in = Integer.toString(getPreferenceHolder().getDefaultBandwidthInput());
                mSeekBarPreferenceInput.setSummary(in);
                String out = Integer.toString(getPreferenceHolder().getDafaultBandwidthOutput());
                mSeekBarPreferenceOutput.setSummary(out);
            } else {
                String mCustomSummaryIn = Integer.toString(getPreferenceHolder().getCustomBandwithInput());
                String mCustomSummaryOut = Integer.toString(getPreferenceHolder().getCustomBandwithOutput());
                mSeekBarPreferenceInput.setSummary(mCustomSummaryIn);
                mSeekBarPreferenceOutput.setSummary(mCustomSummaryOut);
            }
            VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
        }
        // A seek bar change becomes the holder's custom bandwidth for that direction and triggers
        // a connection info refresh.
        if (key.equals(keySeekBarBandwidthInput())) {
            getPreferenceHolder().setCustomBandwithInput(pm.getCurrentInputBandwidth());
            VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
        }
        if (key.equals(keySeekBarBandWidthOutput())) {
            getPreferenceHolder().setCustomBandwithOutput(pm.getCurrentOutputBandwidth());
            VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
        }
        if (key.equals(keyCheckBoxIgnoreProximitySensor())) {

            // Read with a default of false under the proximity-sensor key, the same resource
            // keyCheckBoxIgnoreProximitySensor returns, and written back through
            // setIgnoreProximitySensor.
            boolean isIgnoreProximitySensor = sharedPreferences.getBoolean(VCEngine.appInfo().getAppCtx().getResources().getString(R.string.pr_cb_key_custom_use_proximity_sensor), false);
            pm.setIgnoreProximitySensor(isIgnoreProximitySensor);
        }
        if (key.equals(keyAntibanding())) {
            // Returns when initPrefsAdvanced did not capture the list arrays, or when no summary
            // text is built for the stored value. In both cases the holder is not updated and the
            // branches below are skipped.
            if (null == antibandingEntries ||
                null == antibandingValues) {
                return;
            }
            String summaryText = pm.getPrefListSummaryText(antibandingEntries, antibandingValues,
                    pm.getAntibandingParam());
            if (null == summaryText) {
                return;
            }
            lpAntibanding.setSummary(summaryText);
            getPreferenceHolder().setAntibandingParam(pm.getAntibandingParam());
        }
        if (key.equals(keyIgnoreNetworkState())) {
            // Copies the settings flag into the runtime ignore flag, then refreshes connection
            // info with true.
            pm.setIgnoreNetworkStates(pm.isIgnoreNetworkFromSettings());
            VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(true);
        }
        //set custom video settings in test mode
        if (key.equals(keyCustomVideoSettings())) {
            //saving the value of the got flag
            cbCustomBandWidth.setChecked(pm.isVideoSettingsInTestMode());
            //saving the value in global settings always equal to check
            pm.putUseCustomBandwidth(pm.isVideoSettingsInTestMode());
            getPreferenceHolder().setCustomBandwidth(pm.isVideoSettingsInTestMode());
            //we need to save the current values with which we record
            DevicePreset preset = VCEngine.getDevPreset();
            // The custom bandwidths take the test-mode input and output bitrates, with the
            // preset's KBPS_IN and KBPS_OUT passed as the last argument, and both seek bar
            // summaries show the same numbers.
            getPreferenceHolder().setCustomBandwithInput(pm.getEDPValue(R.string.pr_edp_key_input_bitrate, R.string.pr_edp_def_val_bitrate, preset.KBPS_IN));
            getPreferenceHolder().setCustomBandwithOutput(pm.getEDPValue(R.string.pr_edp_key_output_bitrate, R.string.pr_edp_def_val_bitrate, preset.KBPS_OUT));
            //we need to update the default bandwidths
            mSeekBarPreferenceOutput.setSummary(String.valueOf(pm.getEDPValue(R.string.pr_edp_key_output_bitrate, R.string.pr_edp_def_val_bitrate, preset.KBPS_OUT)));
            mSeekBarPreferenceInput.setSummary(String.valueOf(pm.getEDPValue(R.string.pr_edp_key_input_bitrate, R.string.pr_edp_def_val_bitrate, preset.KBPS_IN)));
        }
        //all data from video settings for the call
        if (key.equals(keyVideoInWidth())) {
            // Each test-field branch re-reads its value and refreshes only its own summary. The
            // fields come from initVideoTestElements, which must have found the rows first.
            mInWidth.setSummary(String.valueOf(getVideoInWidthValue()));
        }
        if (key.equals(keyVideoInHeight())) {
            mInHeight.setSummary(String.valueOf(getVideoInHeightValue()));
        }
        if (key.equals(keyVideoOutWidth())) {
            mOutWidth.setSummary(String.valueOf(getVideoOutWidthValue()));
        }
        if (key.equals(keyVideoOutHeight())) {
            mOutHeight.setSummary(String.valueOf(getVideoOutHeightValue()));
        }
        if (key.equals(keyVideoInFps())) {
            mInFps.setSummary(String.valueOf(getVideoInFpsValue()));
        }
        if (key.equals(keyVideoOutFps())) {
            mOutFps.setSummary(String.valueOf(getVideoOutFpsValue()));
        }
        if (key.equals(keyVideoVideoLevel())) {
            mVideoLevel.setSummary(String.valueOf(getVideoVideoLevelValue()));
        }
        if (key.equals(keyVideoVideoLevelGroup())) {
            mVideoLevelGroup.setSummary(String.valueOf(getVideoVideoLevelGroupValue()));
        }
        if (key.equals(keyVideoCpuUsage())) {
            mCpuUsage.setSummary(String.valueOf(getVideoCpuUsageValue()));
        }
        if (key.equals(keyVideoDeadLine())) {
            mDeadLine.setSummary(String.valueOf(getVideoDeadLineValue()));
        }
        if (key.equals(keyVideoInBitrate())) {
            mInBitrate.setSummary(String.valueOf(getVideoInBitrateValue()));
        }
        if (key.equals(keyVideoOutBitrate())) {
            mOutBitrate.setSummary(String.valueOf(getVideoOutBitrateValue()));
        }
        // Restarts the audio session at most once per change, after all the branches above have
        // run.
        if (req_reinit_audio) {
            (TrueconfAudioManager.Instance()).RestartAudioSession();
        }
    }

    /**
     * Fetched from the engine on every call instead of being cached in a field.
     */
    private IPreferenceHolder getPreferenceHolder() {
        return VCEngine.getManagers().getData().getPreferenceHolder();
    }

    /**
     * Key getters resolve string resources on every call. The init methods and
     * onSharedPreferenceChanged use the same getter for each key, so lookups and matches always
     * use the same string.
     */
    private String keyCheckBoxUseCameraSetDisplayOrientation() {
        return mAppContext.getString(R.string.pr_cb_key_use_camera_set_display_orientation);
    }

    private String keyCheckBoxAutorun() {
        return mAppContext.getString(R.string.pr_cb_key_autorun_app);
    }

    private String keyListAllowVideoRecordingPolicy() {
        return mAppContext.getString(R.string.pr_list_key_allow_video_recording_policy);
    }

    private String keyABSorting() {
        return mAppContext.getString(R.string.pr_list_ab_sorting);
    }

    private String keyRenderPerformance() {
        return mAppContext.getString(R.string.pr_list_key_render_performance);
    }

    private String keyAboutInfoPref() {
        return mAppContext.getString(R.string.pr_category_key_pref_config_advanced_about_info);
    }

    private String keySystemSettingsBtn() {
        return mAppContext.getString(R.string.pr_pref_system_settings);
    }

    private String keyAppStoreSettingsCat() {
        return mAppContext.getString(R.string.pr_category_key_pref_config_appstore_settings);
    }

    private String keyAppStoreSettingsBtn() {
        return mAppContext.getString(R.string.pr_pref_open_appstore);
    }

    private String keyEchoTestBtn() {
        return mAppContext.getString(R.string.pr_pref_start_echo_test);
    }

    private String keyEchoCancellationMode() {
        return mAppContext.getString(R.string.pr_list_echocancellation_setting);
    }

    private String keyCheckBoxReceiveCallsOnlyFromMyContacts() {
        return mAppContext.getString(R.string.pr_cb_key_receive_calls_only_from_my_contacts);
    }

    private String keyCheckBoxReceiveMsgsOnlyFromMyContacts() {
        return mAppContext.getString(R.string.pr_cb_key_receive_msgs_only_from_my_contacts);
    }

    private String keyCheckBoxSaveReceivedAudio() {
        return mAppContext.getString(R.string.pr_cb_key_save_received_audio_to_file);
    }

    private String keyCheckBoxSaveMicrophoneAudio() {
        return mAppContext.getString(R.string.pr_cb_key_save_microphone_audio_to_file);
    }

    private String keyShowAppStatus() {
        return mAppContext.getString(R.string.pr_cb_key_show_notifications_status);
    }

    private String keySyncContacts() {
        return mAppContext.getString(R.string.pr_cb_key_contacts_sync);
    }

    private String keyCheckBoxCustomBandwidthSettings() {
        return mAppContext.getString(R.string.pr_cb_key_enabling_bandwidth_settings);
    }

    private String keySeekBarBandwidthInput() {
        return mAppContext.getString(R.string.pr_seekbar_key_input);
    }

    private String keySeekBarBandWidthOutput() {
        return mAppContext.getString(R.string.pr_seekbar_key_output);
    }

    private String keySuppressDirectConnection() {
        return mAppContext.getString(R.string.pb_cb_key_suppress_direct_connection);
    }

    private String keyCheckBoxIgnoreProximitySensor() {
        return mAppContext.getString(R.string.pr_cb_key_custom_use_proximity_sensor);
    }

    private String keyAntibanding() {
        return mAppContext.getString(R.string.pr_list_key_antibanding_setting);
    }

    /**
     * Public, unlike most of the key getters, so classes outside this one can resolve the hardware
     * codec switch keys.
     */
    public String keyUseHardwareEncodedVp8() {
        return mAppContext.getString(R.string.pr_cd_key_use_hardware_encoded_VP8);
    }

    public String keyUseHardwareEncodedH264() {
        return mAppContext.getString(R.string.pr_cd_key_use_hardware_encoded_h264);
    }

    public String keyUseHardwareDecodedVp8() {
        return mAppContext.getString(R.string.pr_cd_key_use_hardware_decoded_VP8);
    }

    public String keyUseHardwareDecodedH264() {
        return mAppContext.getString(R.string.pr_cd_key_use_hardware_decoded_h264);
    }

    private String keyIgnoreNetworkState() {
        return mAppContext.getString(R.string.pr_cb_key_ignore_network_state);
    }

    private String keyListAllowShowVideoPolicy() {
        return mAppContext.getString(R.string.pr_list_key_allow_show_video_policy);
    }

    private String keyCustomVideoSettings() {
        return mAppContext.getString(R.string.pr_cb_key_custom_video_settings);
    }

    private String keyVideoInWidth() {
        return mAppContext.getString(R.string.pr_edp_key_input_width);
    }

    private String keyVideoInHeight() {
        return mAppContext.getString(R.string.pr_edp_key_input_height);
    }

    private String keyVideoOutWidth() {
        return mAppContext.getString(R.string.pr_edp_key_output_width);
    }

    private String keyVideoOutHeight() {
        return mAppContext.getString(R.string.pr_edp_key_output_height);
    }

    private String keyVideoInFps() {
        return mAppContext.getString(R.string.pr_edp_key_input_fps);
    }

    private String keyVideoOutFps() {
        return mAppContext.getString(R.string.pr_edp_key_output_fps);
    }

    private String keyVideoVideoLevel() {
        return mAppContext.getString(R.string.pr_edp_key_video_level);
    }

    private String keyVideoVideoLevelGroup() {
        return mAppContext.getString(R.string.pr_edp_key_video_level_group);
    }

    private String keyVideoCpuUsage() {
        return mAppContext.getString(R.string.pr_edp_key_cpu_usage);
    }

    private String keyVideoDeadLine() {
        return mAppContext.getString(R.string.pr_edp_key_deadline);
    }

    private String keyVideoInBitrate() {
        return mAppContext.getString(R.string.pr_edp_key_input_bitrate);
    }

    private String keyVideoOutBitrate() {
        return mAppContext.getString(R.string.pr_edp_key_output_bitrate);
    }

    /**
     * Each test-field getter passes its key id, a default-value string id and an int to
     * getEDPValue. Input and output share the default ids for width, height, fps and bitrate.
     */
    private int getVideoInWidthValue() {
        return mPm.getEDPValue(R.string.pr_edp_key_input_width, R.string.pr_edp_def_val_width, 1280);
    }

    private int getVideoInHeightValue() {
        return mPm.getEDPValue(R.string.pr_edp_key_input_height, R.string.pr_edp_def_val_height, 720);
    }

    private int getVideoOutWidthValue() {
        return mPm.getEDPValue(R.string.pr_edp_key_output_width, R.string.pr_edp_def_val_width, 1280);
    }

    private int getVideoOutHeightValue() {
        return mPm.getEDPValue(R.string.pr_edp_key_output_height, R.string.pr_edp_def_val_height, 720);
    }

    private int getVideoOutFpsValue() {
        return mPm.getEDPValue(R.string.pr_edp_key_output_fps, R.string.pr_edp_def_val_fps, 30);
    }

    private int getVideoInFpsValue() {
        return mPm.getEDPValue(R.string.pr_edp_key_input_fps, R.string.pr_edp_def_val_fps, 30);
    }

    private int getVideoVideoLevelValue() {
        return mPm.getEDPValue(R.string.pr_edp_key_video_level, R.string.pr_edp_def_val_video_level, 98);
    }

    private int getVideoVideoLevelGroupValue() {
        return mPm.getEDPValue(R.string.pr_edp_key_video_level_group, R.string.pr_edp_def_val_video_level_group, 96);
    }

    private int getVideoCpuUsageValue() {
        return mPm.getEDPValue(R.string.pr_edp_key_cpu_usage, R.string.pr_edp_def_val_cpu_usage, -8);
    }

    private int getVideoDeadLineValue() {
        return mPm.getEDPValue(R.string.pr_edp_key_deadline, R.string.pr_edp_def_val_deadline, 1);
    }

    private int getVideoInBitrateValue() {
        return mPm.getEDPValue(R.string.pr_edp_key_input_bitrate, R.string.pr_edp_def_val_bitrate, 4096);
    }

    private int getVideoOutBitrateValue() {
        return mPm.getEDPValue(R.string.pr_edp_key_output_bitrate, R.string.pr_edp_def_val_bitrate, 4096);
    }

    /**
     * Must be called before initPrefs, before the app store wiring and before any log-saving path,
     * because each of them finds, adds or removes rows through this screen.
     */
    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        this.preferenceScreen = preferenceScreen;
    }

    /**
     * Only calls the interface's default setTheme.
     */
    @Override
    public void setTheme() {
        ThemeChangeListener.super.setTheme();
    }

}
