/*
 * Wraps one SharedPreferences store with typed getters and setters for the app's settings: login
 * and servers, call and codec options, camera angles, themes, chat drafts, notification blocks and
 * media downloads. Most accessors resolve their key from a string resource through the context.
 * Reads pass a default, and several defaults come from the engine's device preset. Writes go
 * through a single editor shared by all setters and end with apply or commit. Lists of servers,
 * logins, accounts and drafts are kept as JSON text in single string entries and rewritten whole
 * on each change, while string sets are copied before being changed. The static theme methods skip
 * the instance and use the application's default preferences directly.
 */
package com.vc.data.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.vc.data.chat.DraftLocal;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.AllowedVideoRecordingType;
import com.vc.data.enums.Oboe;
import com.vc.data.enums.PreferredCoderType;
import com.vc.gui.activities.SettingsHoneycomb;
import com.vc.gui.views.preference.SeekBarBandWidthPreferenceDialog;
import com.vc.hwlib.DevicePreset;
import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.VCEngine;
import com.vc.utils.ConcurrencyUtils;
import com.vc.utils.PackageHelper;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.DebugHelper;
import com.vc.utils.txt.FormatHelper;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class PreferencesManager {

    private static final String TAG = PreferencesManager.class.getSimpleName();

    // Store behind every instance getter and setter. The static theme methods below read the
    // application's default preferences instead; these differ from this store only when the third
    // constructor is given another SharedPreferences.
    final protected SharedPreferences mCustomPreferences;
    // One editor is created in the constructor and shared by all setters. A put stays staged on it
    // until a later apply or commit on this editor writes it, and either call writes every staged
    // change, not only the caller's own. apply writes asynchronously, while commit blocks until
    // the write is finished.
    final protected SharedPreferences.Editor mSettingsEditor;
    // Resolves preference keys and defaults from string, array and color resources. Because most
    // keys are resource strings, changing a resource value moves that setting to a new key, and
    // the value stored under the old key is no longer read.
    protected final Context mContext;

    @SuppressLint("CommitPrefEdits")
    public PreferencesManager(final Context context) {
        mContext = context;
        mCustomPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        mSettingsEditor = mCustomPreferences.edit();
    }

    @SuppressLint("CommitPrefEdits")
    public PreferencesManager(final Context context, final String name, final int mode) {
        mContext = context;
        context.getSharedPreferences(name, mode);
        mCustomPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        mSettingsEditor = mCustomPreferences.edit();
    }

    @SuppressLint("CommitPrefEdits")
    public PreferencesManager(final Context context, final SharedPreferences sharedPreferences) {
        mContext = context;
        mCustomPreferences = sharedPreferences;
        mSettingsEditor = mCustomPreferences.edit();
    }

    // Stores the current version code only on an upgrade. With 120 stored and 121 installed, 121
    // is written; after a downgrade to 119, the stored 120 stays. On the first run the previous
    // code reads as 0, so any positive code is written.
    public void updatePreferences() {
        int prevVersion = getPreviousLaunchVersionCode();
        int curVersion = PackageHelper.getVersionCode(mContext);
        if (curVersion > prevVersion) {
            mSettingsEditor.putInt(mContext.getString(R.string.pref_previous_launch_version_code), curVersion);
            mSettingsEditor.apply();
        }
    }

    public Boolean getLastRightsCallToMobilePhone() {
        // False when the key was never stored.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_last_rights_call_to_mobile_numbers), false);
    }

    public boolean isMIUILockScreenRequestShown() {
        // False until setMIUILockScreenRequestShown stores true.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_miui_lockscreen_request_shown), false);
    }

    public boolean isShowAboveOtherAppsNotificationsHasBeenRemoved() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.show_above_other_apps_removed), false);
    }

    public void setAboveOtherAppsNotificationsHasBeenRemoved(boolean value) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.show_above_other_apps_removed), value);
        // commit blocks until the flag is on disk.
        mSettingsEditor.commit();
    }

    public void setMIUILockScreenRequestShown(boolean isShown) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_miui_lockscreen_request_shown), isShown);
        mSettingsEditor.commit();
    }

    // Returns an empty set when nothing is stored. The returned set comes from the preferences and
    // must not be changed in place; copy it before editing, as blockChatNotifyPref does.
    public Set<String> getSavedContacts() {
        return mCustomPreferences.getStringSet(mContext.getString(R.string.pref_saved_contacts_set), new HashSet<>());
    }

    public void saveContacts(Set<String> ids) {
        // Replaces the whole stored set, and commit blocks until it is written.
        mSettingsEditor.putStringSet(mContext.getString(R.string.pref_saved_contacts_set), ids).commit();
    }

    public void setLastRightsCallToMobilePhone(boolean enable) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_last_rights_call_to_mobile_numbers), enable);
        mSettingsEditor.apply();
    }

    public String getLastPerformConnectionServer() {
        // Empty string when no server has been recorded.
        return mCustomPreferences.getString(mContext.getString(R.string.pref_last_perform_connection_server), "");
    }

    public void putLastPerformConnectionServer(String server) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_last_perform_connection_server), server);
        mSettingsEditor.apply();
    }

    public void putNameOrganisationServer(String nameOrganisationServer) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_last_perform_name_organization_connection_server),
                nameOrganisationServer);
        mSettingsEditor.apply();
    }

    public String getNameOrganisationServer() {
        return mCustomPreferences.getString(
                mContext.getString(R.string.pref_last_perform_name_organization_connection_server),
                "");
    }

    // Only stages the list preference's current value under that preference's own key on the
    // shared editor. It is written by the next apply or commit that any setter makes.
    public void putLitContactAction(ListPreference pref) {
        mSettingsEditor.putString(pref.getKey(), pref.getValue());
    }

    public boolean getNeedAddAccount() {
        // Defaults to true, and putNeedAddAccount only ever stores false, so once that has run
        // this returns false.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_need_add_account), true);
    }

    public void putNeedAddAccount() {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_need_add_account), false);
        mSettingsEditor.apply();
    }

    public boolean isMirrorSelfView() {
        // Mirroring is on when the setting was never stored.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_mirror_selfview), true);
    }

    public String getLastDeepLink() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_last_deeplink), "");
    }

    public void putLastDeepLink(final String server) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_last_deeplink), server);
        mSettingsEditor.apply();
    }

    public long getSendMyExternalContactsTime() {
        // 0 when no send time has been stored; the same holds for the other stored times below.
        return mCustomPreferences.getLong(mContext.getString(R.string.pref_send_external_contacts_time), 0);
    }

    public void putSendMyExternalContactsTime(final long time) {
        mSettingsEditor.putLong(mContext.getString(R.string.pref_send_external_contacts_time), time);
        mSettingsEditor.apply();
    }

    public long getSendExternalContactsTime() {
        return mCustomPreferences.getLong(mContext.getString(R.string.pref_send_all_external_contacts_time), 0);
    }

    public void putSendExternalContactsTime(final long time) {
        mSettingsEditor.putLong(mContext.getString(R.string.pref_send_all_external_contacts_time), time);
        mSettingsEditor.apply();
    }

    public long getVideoCodecBenchmarkRunTime() {
        return mCustomPreferences.getLong(mContext.getString(R.string.pref_video_codec_benchmark_run_time), 0);
    }

    public void putVideoCodecBenchmarkRunTime(final long time) {
        mSettingsEditor.putLong(mContext.getString(R.string.pref_video_codec_benchmark_run_time), time);
        mSettingsEditor.apply();
    }

    public int getLastVideoCodecBenchmarkFps() {
        // -1 when no benchmark result has been stored.
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_video_codec_benchmark_last_fps), -1);
    }

    public void putLastVideoCodecBenchmarkFps(final int fps) {
        mSettingsEditor.putInt(mContext.getString(R.string.pref_video_codec_benchmark_last_fps), fps);
        mSettingsEditor.apply();
    }

    public String getCustomServer() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_custom_server), "");
    }

    public void putCustomServer(final String server) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_custom_server), server);
        mSettingsEditor.apply();
    }

    public boolean getCanPasswordLogin() {
        // True when the key is absent.
        return mCustomPreferences.getBoolean(
                mContext.getString(R.string.pref_password), true);
    }

    public String getLogin() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_login), "");
    }

    // The current, full and last successful logins are set. clearLogin removes only the current
    // and full logins, so getLastSuccessfulLogin still returns this value after a logout.
    public void putLogin(String login) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_login), login);
        mSettingsEditor.putString(mContext.getString(R.string.pref_full_login), login);
        mSettingsEditor.putString(mContext.getString(R.string.pref_last_successful_login), login);
        mSettingsEditor.apply();
    }

    public boolean isShowGroups() {
        // Groups are shown by default.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_contacts_show_groups), true);
    }

    // The login string itself is the key, so each login has its own flag, which stays true until
    // putIsFirstLogin stores false for it.
    public boolean isFirstLogin(String login) {
        return mCustomPreferences.getBoolean(login, true);
    }

    public void putIsFirstLogin(String login, boolean b) {
        mSettingsEditor.putBoolean(login, b);
        mSettingsEditor.apply();
    }

    public String getEmailLogin() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_last_email_login), "");
    }

    public void putEmailLogin(String login) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_last_email_login), login);
        mSettingsEditor.apply();
    }

    public String getLastSuccessfulLogin() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_last_successful_login), "");
    }

    public void putIsAfterLogin(boolean b) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_permissions_after_login), b);
        mSettingsEditor.apply();
    }

    // The key is "invite_" followed by the login, so login "user1" uses "invite_user1". Only true
    // is ever written here.
    public void putInviteShownForLogin(String login) {
        mSettingsEditor.putBoolean("invite_" + login, true);
        mSettingsEditor.apply();
    }

    public String getFullLogin() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_full_login), "");
    }

    // Removes only the current and full logins. The last successful login, the e-mail login and
    // the per-login flags all remain.
    public void clearLogin() {
        mSettingsEditor.remove(mContext.getString(R.string.pref_login));
        mSettingsEditor.remove(mContext.getString(R.string.pref_full_login));
        mSettingsEditor.apply();
    }

    public String getLastGoogleAccount() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_last_google_acc), "");
    }

    public void putLastGoogleAccount(String acc) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_last_google_acc), acc);
        mSettingsEditor.apply();
    }

    public boolean isTurnCameraOff() {
        // The camera-off setting defaults to true, while the microphone setting below defaults to
        // false.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_turn_off_camera), true);
    }

    public boolean isTurnMicOff() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_turn_off_mic), false);
    }

    public boolean isBlockUnknownSourceCall() {
        // Both unknown-source filters default to false.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_receive_calls_only_from_my_contacts),
                false);
    }

    public boolean isBlockUnknownSourceMsg() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_receive_msgs_only_from_my_contacts),
                false);
    }

    // When the device preset has AUTO_RECEIVE_CALL set, the result is true and the stored checkbox
    // is not read. Otherwise the stored value is returned, false by default.
    public boolean isAutoReplyCall() {
        if (VCEngine.getDevPreset().AUTO_RECEIVE_CALL) {
            return true;
        }
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_auto_receive_calls), false);
    }

    public boolean isUseAppAutorun() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_autorun_app), true);
    }

    // Falls back to the name-sort value from resources when nothing is stored.
    public String getABSortType() {
        return mCustomPreferences.getString(
                mContext.getString(R.string.pr_list_ab_sorting),
                mContext.getString(R.string.pr_ab_sort_type_name));
    }

    // True only when the stored sort value equals the status-sort resource value. An unset
    // preference yields the name-sort default and therefore false.
    public boolean isSortByStatus() {
        return mCustomPreferences.getString(
                mContext.getString(R.string.pr_list_ab_sorting),
                mContext.getString(R.string.pr_ab_sort_type_name)
        ).equals(mContext.getString(R.string.pr_ab_sort_type_status));
    }

    // Reads the suppress-direct-connection checkbox, false when unset.
    public boolean getDirectConnectionState() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pb_cb_key_suppress_direct_connection), false);
    }

    // Returns the raw list value of the recording policy, or the resource default when unset. Both
    // methods below interpret this value.
    private String getAllowVideoRecording() {
        return mCustomPreferences.getString(mContext.getString(R.string.pr_list_key_allow_video_recording_policy),
                mContext.getString(R.string.pr_list_defaultv_allow_video_recording_policy));
    }

    // values and text are parallel resource arrays, and the label at the index of the matching
    // value is returned. With values {"0","1"} and text {"Never","By request"}, a stored "1" gives
    // "By request". A value not found in the array gives "".
    public String getAllowVideoRecordingText() {
        final String value = getAllowVideoRecording();
        final String[] values = mContext.getResources().getStringArray(R.array.arr_allow_video_recording_policy_values);
        final String[] text = mContext.getResources().getStringArray(R.array.arr_allow_video_recording_policy_text);

        for (int i = 0; i < values.length; ++i) {
            if (values[i].equals(value)) {
                return text[i];
            }
        }
        return "";
    }

    public AllowedVideoRecordingType getAllowVideoRecordingPolicyEnumVal() {
        int allowCode = -1;
        // Stored text that is not a number makes Integer.valueOf throw; the exception is logged
        // and allowCode stays -1.
        try {
            allowCode = Integer.valueOf(this.getAllowVideoRecording());
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
        }

        // Codes 0 to 3 map one to one. -1 and any other number fall to BY_REQUEST, the same result
        // as code 1.
        switch (allowCode) {
            case 0:
                return AllowedVideoRecordingType.NEVER;
            case 1:
                return AllowedVideoRecordingType.BY_REQUEST;
            case 2:
                return AllowedVideoRecordingType.ALWAYS;
            case 3:
                return AllowedVideoRecordingType.ONLY_FROM_MY_CONTACTS;
            default:
                return AllowedVideoRecordingType.BY_REQUEST;
        }
    }

    public boolean isEchoDebug() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_key_echo_debug), false);
    }

    public void putEchoDebug(boolean save) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_key_echo_debug), save);
        mSettingsEditor.apply();
    }

    public void setEchoCancellerMode(final int mode) {
        // The key is resolved through the engine's application context rather than mContext. The
        // mode is stored as a string, the form that the getter below parses back.
        mSettingsEditor.putString(VCEngine.appInfo().getAppCtx().getString(R.string.pr_list_echocancellation_setting), String.valueOf(mode));
        mSettingsEditor.apply();
    }

    public int getEchoCancellerMode() {
        // Reads the string stored by setEchoCancellerMode, falling back to the resource default
        // text when unset.
        final String useEchoCancellation = mCustomPreferences.getString(
                VCEngine.appInfo().getAppCtx().getResources().getString(R.string.pr_list_echocancellation_setting),
                VCEngine.appInfo().getAppCtx().getResources().getString(R.string.pr_list_defaultv_echocancellation_click_action)
        );
        // 0 is both the result when the string is null and the fallback handed to parseIntSafe.
        // With "2" stored, the result is 2.
        int ret = 0;
        if (useEchoCancellation != null) {
            ret = FormatHelper.parseIntSafe(useEchoCancellation, ret);
        }
        return ret;
    }

    public int getEchoTune() {
        // 0 when no tune value has been stored; the setter below writes with a blocking commit.
        return mCustomPreferences.getInt(mContext.getString(R.string.pr_audio_echo_tune_setting), 0);
    }

    public void setEchoTune(int value) {
        mSettingsEditor.putInt(mContext.getString(R.string.pr_audio_echo_tune_setting), value).commit();
    }

    public String getPreferredCallType() {
        // Returns the stored call type, or the resource default when unset. setPreferredCallType
        // writes it with commit, so a read right after sees the new value.
        return mCustomPreferences.getString(mContext.getString(R.string.pr_list_key_allow_show_video_policy),
                mContext.getString(R.string.pr_list_default_show_video_policy));
    }

    public void setPreferredCallType(String callType) {
        AppLogger.d(TAG, "setPreferredCallType: " + callType);
        mSettingsEditor.putString(mContext.getString(R.string.pr_list_key_allow_show_video_policy), callType);
        mSettingsEditor.commit();
    }

    public boolean getCallTypeRequestShown() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_call_type_request_shown), false);
    }

    public void setCallTypeRequestShown(boolean isShown) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_call_type_request_shown), isShown);
        mSettingsEditor.apply();
    }

    public boolean getCallAudioMode() {
        // False when unset.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_list_key_is_current_call_audio_mode), false);
    }

    public void setCallAudioMode(boolean resetAudioCallMode) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_list_key_is_current_call_audio_mode), resetAudioCallMode);
        mSettingsEditor.apply();
    }

    public boolean isSaveMicrophoneAudio() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_save_microphone_audio_to_file),
                false);
    }

    public boolean isSaveReceivedAudio() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_save_received_audio_to_file),
                false);
    }

    public boolean isUseFakePropertyValues() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_use_server_fake_property_values),
                false);
    }

    public boolean isUseCustomBandwidth() {
        // When the user has never toggled this setting, the default comes from the device preset's
        // CUSTOM_RATE flag, so devices start in different states.
        final DevicePreset preset = VCEngine.getDevPreset();
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_enabling_bandwidth_settings), preset.CUSTOM_RATE);
    }

    public void putUseCustomBandwidth(boolean use) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cb_key_enabling_bandwidth_settings), use);
        mSettingsEditor.apply();
    }

    // When unset, the default comes from the seek-bar dialog: true selects the input default here,
    // false selects the output default below.
    public int getCurrentInputBandwidth() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pr_seekbar_key_input),
                SeekBarBandWidthPreferenceDialog.getDefaultBandWidthValue(true));
    }

    public void setCurrentInputBandwidth(int value) {
        mSettingsEditor.putInt(mContext.getString(R.string.pr_seekbar_key_input), value).commit();
    }

    public int getCurrentOutputBandwidth() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pr_seekbar_key_output),
                SeekBarBandWidthPreferenceDialog.getDefaultBandWidthValue(false));
    }

    public void setCurrentOutputBandwidth(int value) {
        mSettingsEditor.putInt(mContext.getString(R.string.pr_seekbar_key_output), value).commit();
    }

    public void putUUID(final String uuid) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_uuid), uuid);
        mSettingsEditor.apply();
    }

    public String getUUID() {
        // Returns null, not "", when no UUID has been stored, so callers must check for null.
        return mCustomPreferences.getString(mContext.getString(R.string.pref_uuid), null);
    }

    public void putAppVersionChanged(boolean changed) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_is_version_app_changed), changed);
        mSettingsEditor.apply();
    }

    public boolean isAppVersionChanged() {
        // False until putAppVersionChanged stores true.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_is_version_app_changed), false);
    }

    public boolean isIgnoreProximitySensor() {
        // False when unset.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_custom_use_proximity_sensor), false);
    }

    public void setIgnoreProximitySensor(boolean v) {
        // Uses a fresh editor instead of the shared one, so this apply writes only this value and
        // leaves anything staged on mSettingsEditor pending.
        mCustomPreferences.edit().putBoolean(mContext.getString(R.string.pr_cb_key_custom_use_proximity_sensor), v)
                .apply();
    }

    // Encoder and decoder values default to resource strings; the enum getters below parse them.
    private String getPreferredEncoder() {
        return mCustomPreferences.getString(mContext.getString(R.string.pr_list_key_andvanced_video_encoder),
                mContext.getString(R.string.pr_list_default_video_encoder));
    }

    private String getPreferredDecoder() {
        return mCustomPreferences.getString(mContext.getString(R.string.pr_list_key_andvanced_video_decoder),
                mContext.getString(R.string.pr_list_default_video_decoder));
    }

    // values and entries are parallel arrays. The loop runs over entries.length and returns the
    // entry whose value equals border, cast to String. With values {"0","1"}, entries
    // {"H.264","VP8"} and border "1", "VP8" is returned; with no match the result is "". The
    // matched entry must be a String at runtime, or the cast throws ClassCastException.
    public <T> String getPrefListSummaryText(final T values[], final T entries[], final String border) {
        for (int i = 0; i < entries.length; ++i) {
            if (values[i].equals(border)) {
                return (String) entries[i];
            }
        }
        return "";
    }

    public PreferredCoderType getPreferredEncodedEnumValue() {
        int prefEncode = -1;
        try {
            // As with the recording policy, an unparsable value is logged and leaves -1.
            prefEncode = Integer.valueOf(this.getPreferredEncoder());
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
        }

        // 0 selects H264 and 1 selects VP8. Every other value, including the -1 left by a parse
        // failure, falls back to H264.
        switch (prefEncode) {
            case 0:
                return PreferredCoderType.H264;
            case 1:
                return PreferredCoderType.VP8;
            default:
                return PreferredCoderType.H264;
        }
    }

    public PreferredCoderType getPreferredDecoderEnumValue() {
        int prefDecoder = -1;
        try {
            prefDecoder = Integer.valueOf(this.getPreferredDecoder());
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
        }

        // Uses the same mapping as the encoder: only 1 selects VP8.
        switch (prefDecoder) {
            case 0:
                return PreferredCoderType.H264;
            case 1:
                return PreferredCoderType.VP8;
            default:
                return PreferredCoderType.H264;
        }
    }

    // Compares against the normal and medium resource values. Anything else, including the "" that
    // getRenderPerformance returns when unset, maps to low.
    public JniMethodConvention.RenderPerformance mapPreferenceToEnumRenderPerformance(String renderPerformance) {
        if (renderPerformance.equals(mContext.getString(R.string.arr_render_performance_value_normal))) {
            return JniMethodConvention.RenderPerformance.normal;
        } else if (renderPerformance.equals(mContext.getString(R.string.arr_render_performance_value_medium))) {
            return JniMethodConvention.RenderPerformance.medium;
        }
        return JniMethodConvention.RenderPerformance.low;
    }

    public String getRenderPerformance() {
        // Returns "" when unset.
        return mCustomPreferences.getString(mContext.getString(R.string.pr_list_key_render_performance), "");
    }

    public void setRenderPerformance(String value) {
        mSettingsEditor.putString(mContext.getString(R.string.pr_list_key_render_performance), value).commit();
    }

    public void putNeedQuit(boolean isNeed) {
        // Written with apply, so a read from another thread right after may still see the old
        // flag.
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_need_quit), isNeed);
        mSettingsEditor.apply();
    }

    public boolean isNeedQuit() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_need_quit), false);
    }

    public String getServerIp() {
        // "" when no address has been stored.
        return mCustomPreferences.getString(mContext.getString(R.string.pref_server_ip), "");
    }

    public void putServerIp(String server) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_server_ip), server);
        mSettingsEditor.apply();
    }

    public String getFacebookUserId() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_facebook_id), "");
    }

    public void putFacebookUserId(String server) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_facebook_id), server);
        mSettingsEditor.apply();
    }

    public boolean isUseCameraSetDisplayOrientationForced() {
        // A preset FORCE_CAMERA_ANGLE of -1 means no angle is forced; any other value counts as
        // forced.
        return VCEngine.getDevPreset().FORCE_CAMERA_ANGLE != -1;
    }

    public boolean isUseCameraSetDisplayOrientation() {
        // When the preset forces an angle, this returns false and the stored checkbox is ignored.
        // Otherwise the stored value is returned, true by default.
        boolean forced = isUseCameraSetDisplayOrientationForced();
        if (forced) {
            return false;
        }
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_use_camera_set_display_orientation),
                true);
    }

    // Each element is converted with toString, so a numeric element 8080 comes back as "8080". If
    // get throws partway through, the elements collected before it are returned.
    private ArrayList<String> getArrayListFromJSONArray(JSONArray jsonArray) {
        ArrayList<String> list = new ArrayList<>();
        String value;
        try {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                value = jsonArray.get(i).toString();
                list.add(value);
            }
        } catch (JSONException e) {
            AppLogger.printStackTraceI(e);
        }
        return list;
    }

    // Malformed text yields an empty list after the exception is logged.
    private ArrayList<String> getArrayListFromJSONArrayString(String jsonArrStr) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonArrStr);
            return getArrayListFromJSONArray(jsonArray);
        } catch (JSONException e) {
            AppLogger.printStackTraceI(e);
        }
        return list;
    }

    // Expects a JSON object that maps property names to values, so {"a":"1"} gives a map with a
    // mapped to "1". The default "" is not valid JSON, so when nothing is stored the parse throws,
    // the exception is logged, and an empty map is returned. If reading one value fails, the pairs
    // added before it are kept.
    public HashMap<String, String> getServerPropertyFakeValues() {
        String jsonStr = mCustomPreferences.getString(mContext.getString(R.string.pref_server_fake_property_values), "");
        HashMap<String, String> fakeValues = new HashMap<>();
        try {
            JSONObject properties = new JSONObject(jsonStr);
            Iterator<?> itr = properties.keys();

            while (itr.hasNext()) {
                String key = (String) itr.next();
                String value = properties.getString(key);
                fakeValues.put(key, value);
            }

        } catch (JSONException e) {
            AppLogger.printStackTraceI(e);
        }
        return fakeValues;
    }

    public ArrayList<String> getServersArray() {
        // The default "[]" parses to an empty list.
        String jsonArrStr = mCustomPreferences.getString(mContext.getString(R.string.pref_servers_arr), "[]");
        return getArrayListFromJSONArrayString(jsonArrStr);
    }

    // Null or empty names are ignored, and a name already present is not added again, so the
    // stored list holds no duplicates. With ["a"] stored, adding "b" rewrites the whole entry as
    // ["a","b"]; adding "a" writes nothing.
    public void addToServersArray(String server) {
        if (server == null || server.length() == 0)
            return;

        ArrayList<String> serversArr = this.getServersArray();

        if (!serversArr.contains(server)) {
            serversArr.add(server);
            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < serversArr.size(); i++) {
                jsonArray.put(serversArr.get(i));
            }

            mSettingsEditor.putString(mContext.getString(R.string.pref_servers_arr), jsonArray.toString());
            mSettingsEditor.apply();
        }
    }

    // Removes the first equal entry and rewrites the whole entry. Nothing is written when the name
    // is absent, null or empty.
    public void deleteFromServersArray(String server) {
        if (server == null || server.length() == 0)
            return;

        ArrayList<String> serversArr = this.getServersArray();

        if (serversArr.contains(server)) {
            serversArr.remove(server);
            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < serversArr.size(); i++) {
                jsonArray.put(serversArr.get(i));
            }

            mSettingsEditor.putString(mContext.getString(R.string.pref_servers_arr), jsonArray.toString());
            mSettingsEditor.apply();
        }
    }

    public void putLastServerConnectionError(int error) {
        mSettingsEditor.putInt(mContext.getString(R.string.pref_server_error), error);
        mSettingsEditor.apply();
    }

    public int getLastServerConnectionError() {
        // 0 when no error has been stored.
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_server_error), 0);
    }

    // Applies the same append-if-absent rule as addToServersArray to the list of accounts,
    // skipping null or empty names.
    public void putUsedGoogleAccount(String account) {
        if (account == null || account.length() == 0)
            return;

        ArrayList<String> accountsArr = this.getUsedGoogleAccounts();

        if (!accountsArr.contains(account)) {
            accountsArr.add(account);
            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < accountsArr.size(); i++) {
                jsonArray.put(accountsArr.get(i));
            }

            mSettingsEditor.putString(mContext.getString(R.string.pref_used_google_accounts), jsonArray.toString());
            mSettingsEditor.apply();
        }
    }

    private ArrayList<String> getUsedGoogleAccounts() {
        String jsonArrStr = mCustomPreferences.getString(mContext.getString(R.string.pref_used_google_accounts), "[]");
        return getArrayListFromJSONArrayString(jsonArrStr);
    }

    // Each element must be a JSON object. A non-object element makes the cast throw; the exception
    // is logged and only the objects read before it are returned.
    private ArrayList<JSONObject> getServersLogins() {
        String jsonArrStr = mCustomPreferences.getString(mContext.getString(R.string.pref_servers_logins_arr), "[]");
        ArrayList<JSONObject> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonArrStr);
            int len = jsonArray.length();
            for (int i = 0; i < len; ++i) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                list.add(jsonObject);
            }
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
        }
        return list;
    }

    // Keeps one entry per server by updating the login of the first entry whose "server" matches;
    // otherwise a new object with "server" and "login" is appended. A null or empty server is
    // ignored, but login is stored as given.
    public void addToServersLoginsArray(String server, String login) {
        if (server == null || server.length() == 0)
            return;

        ArrayList<JSONObject> serversLoginsArr = getServersLogins();
        boolean updated = false;

        try {
            for (int i = 0; i < serversLoginsArr.size(); i++) {
                JSONObject jsonObject = serversLoginsArr.get(i);
                if (jsonObject.getString("server").equals(server)) {
                    jsonObject.put("login", login);
                    updated = true;
                    // The list's toString wraps each object's JSON text in brackets with commas
                    // between them. That is valid JSON array text, and it is what getServersLogins
                    // parses back.
                    mSettingsEditor.putString(mContext.getString(R.string.pref_servers_logins_arr),
                            serversLoginsArr.toString());
                    mSettingsEditor.apply();
                    break;
                }
            }
        } catch (Exception e) {
            // If an entry lacks "server", getString throws before any match. updated then stays
            // false, so the code below appends a new entry instead.
            AppLogger.printStackTraceI(e);
        }

        if (!updated) {
            JSONObject onceJSONServerLogin;
            try {
                onceJSONServerLogin = new JSONObject();
                onceJSONServerLogin.put("server", server);
                onceJSONServerLogin.put("login", login);
                serversLoginsArr.add(onceJSONServerLogin);
                mSettingsEditor.putString(mContext.getString(R.string.pref_servers_logins_arr),
                        serversLoginsArr.toString());
                mSettingsEditor.apply();
            } catch (JSONException e) {
                AppLogger.printStackTraceI(e);
            }
        }
    }

    // Field names used inside each stored draft object.
    final String CHAT_STR = "chatId";
    final String DRAFT_STR = "draftStr";
    final String DRAFT_TIME = "time";
    // A fixed key rather than a resource string, shared by both static theme writers and
    // isDefaultAppTheme.
    private static final String PREF_KEY_CURRENT_APP_THEME = "app_theme";
    // Returned by getDownloadPath when no path is stored.
    private static final String DOWNLOAD_FILES_PATH_DEFAULT = "/storage/emulated/0/Android/data/com.trueconf.videochat/files/chats";

    // Appends a new draft object and rewrites the whole list. An older draft for the same chat is
    // not removed here, so one chat can have several entries, and getDraft keeps the last of them.
    public void saveDraftToChat(DraftLocal draft) {
        ArrayList<JSONObject> chatDraftArr = getChatsDrafts();

        try {
            JSONObject onceChatDraft = new JSONObject();
            onceChatDraft.put(CHAT_STR, draft.chatId);
            onceChatDraft.put(DRAFT_STR, draft.draftStr);
            onceChatDraft.put(DRAFT_TIME, draft.time);
            chatDraftArr.add(onceChatDraft);
            saveNewChatDraftsArr(chatDraftArr);
        } catch (JSONException e) {
            AppLogger.printStackTraceI(e);
        }
    }

    // Stores the list as the JSON array text produced by the list's toString, which getChatsDrafts
    // parses back.
    private void saveNewChatDraftsArr(ArrayList<JSONObject> chatDraftArr) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_chats_drafts_arr), chatDraftArr.toString());
        mSettingsEditor.apply();
    }

    // Follows the same parsing rules as getServersLogins: a non-object element stops reading, and
    // the objects before it are returned.
    private ArrayList<JSONObject> getChatsDrafts() {
        String jsonArrStr = mCustomPreferences.getString(mContext.getString(R.string.pref_chats_drafts_arr), "[]");
        ArrayList<JSONObject> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonArrStr);
            int len = jsonArray.length();
            for (int i = 0; i < len; ++i) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                list.add(jsonObject);
            }
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
        }
        return list;
    }

    public DraftLocal getDraft(String chatId, boolean clear) {
        // The second argument is true for chats that are not P2P. When writing is not allowed,
        // null is returned and the stored drafts are left untouched.
        final boolean canWrite =
                ChatManagerHelper.canWriteToChat(chatId, !ChatManagerHelper.isP2PChat(chatId));
        if (!canWrite) {
            return null;
        }

        DraftLocal chatDraft = null;
        ArrayList<JSONObject> chatDraftArr = getChatsDrafts();
        // The loop walks a copy because matching entries may be removed from chatDraftArr while
        // iterating.
        ArrayList<JSONObject> chatDraftArrCopy = new ArrayList<>(chatDraftArr);
        JSONObject jsonObject = null;
        try {
            // The loop does not stop at the first match. With two drafts for one chat the later
            // one is returned, and with clear set both are removed, the list being rewritten after
            // each removal.
            for (int i = 0; i < chatDraftArrCopy.size(); i++) {
                jsonObject = chatDraftArrCopy.get(i);
                if (jsonObject.getString(CHAT_STR).equals(chatId)) {
                    chatDraft =
                            new DraftLocal(chatId, jsonObject.getString(DRAFT_STR), jsonObject.getLong(DRAFT_TIME));
                    if (clear) {
                        chatDraftArr.remove(jsonObject);
                        saveNewChatDraftsArr(chatDraftArr);
                    }
                }
            }
        } catch (Exception e) {
            // If an entry is malformed, for example missing "time", the entry being read is
            // removed and the list rewritten, so later reads no longer meet it. Any draft found
            // before it is still returned.
            if (jsonObject != null) {
                chatDraftArr.remove(jsonObject);
                saveNewChatDraftsArr(chatDraftArr);
            }
            AppLogger.printStackTraceI(e);
        }
        return chatDraft;
    }

    public boolean isShowAppStatus() {
        // Both status flags below default to false when unset.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_show_notifications_status), false);
    }

    public void putShowAppStatusFlag(boolean flag) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cb_key_show_notifications_status), flag);
        mSettingsEditor.apply();
    }

    public void showAppStatusByDefault(boolean show) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cb_key_require_notifications_status), show);
        mSettingsEditor.apply();
    }

    public boolean isNeedToShowAppStatusByDefault() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_require_notifications_status),
                false);
    }

    public boolean isSyncContacts() {
        // Contact sync is on by default.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_contacts_sync), true);
    }

    public void putPreviousLaunchVersionName(String versionName) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_previous_launch_version_name), versionName);
        mSettingsEditor.apply();
    }

    public String getPreviousLaunchVersionName() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_previous_launch_version_name), "");
    }

    private int getPreviousLaunchVersionCode() {
        // 0 when no version has been recorded, so the first updatePreferences call stores the
        // current code.
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_previous_launch_version_code), 0);
    }

    private String getCurrentContactsListClickAction() {
        return mCustomPreferences.getString(
                mContext.getString(R.string.pr_list_key_contact_list_click_action),
                mContext.getString(R.string.pr_list_defaultv_contact_list_click_action));
    }

    public String getAntibandingParam() {
        // "0" when unset.
        return mCustomPreferences.getString(mContext.getString(R.string.pr_list_key_antibanding_setting),
                "0");
    }

    public void putUseHardwareEncoded_VP8(boolean val) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_encoded_VP8), val);
        mSettingsEditor.apply();
    }

    public boolean isUseHardwareEncoded_VP8() {
        // Each hardware encode and decode flag defaults to false.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_encoded_VP8), false);
    }

    public void putUseHardwareEncoded_H264(boolean val) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_encoded_h264), val);
        mSettingsEditor.apply();
    }

    public boolean isUseHardwareEncoded_H264() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_encoded_h264),
                false);
    }

    public void putUseHardwareDecoded_VP8(boolean val) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_decoded_VP8), val);
        mSettingsEditor.apply();
    }

    public boolean isUseHardwareDecoded_VP8() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_decoded_VP8),
                false);
    }

    public void putUseHardwareDecoded_H264(boolean val) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_decoded_h264), val);
        mSettingsEditor.apply();
    }

    public boolean isUseHardwareDecoded_H264() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_decoded_h264),
                false);
    }

    public void putLogoutCause(int error) {
        mSettingsEditor.putInt(mContext.getString(R.string.pref_logout_error), error);
        mSettingsEditor.apply();
    }

    public int getLogoutCause() {
        // -1 when no logout cause has been stored.
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_logout_error), -1);
    }

    public boolean isRateUsPositive() {
        // False until setRateUsPositive stores true.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_is_positive_rate_us), false);
    }

    public void setRateUsPositive(boolean positive) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_is_positive_rate_us), positive);
        mSettingsEditor.apply();
    }

    // The key is the visible-groups resource string with the current user's id appended, so each
    // account keeps its own set; it is saved with commit.
    public void saveVisibleGroups(Set<String> groups) {
        String id = MyProfile.getMyId();
        String pref = mContext.getString(R.string.pref_visible_groups) + id;
        mSettingsEditor.putStringSet(pref, groups);
        mSettingsEditor.commit();
    }

    // The id is read at call time, so the result follows whichever profile is current. An empty
    // set is returned when that user has none stored.
    public Set<String> getVisibleGroups() {
        String id = MyProfile.getMyId();
        String pref = mContext.getString(R.string.pref_visible_groups) + id;
        return mCustomPreferences.getStringSet(pref, new HashSet<>());
    }

    public void saveLoginList(Set<String> logins) {
        String pref = mContext.getString(R.string.pref_saved_logins);
        mSettingsEditor.putStringSet(pref, logins);
        mSettingsEditor.commit();
    }

    public Set<String> getSavedLogins() {
        String pref = mContext.getString(R.string.pref_saved_logins);
        return mCustomPreferences.getStringSet(pref, new HashSet<>());
    }

    public Set<String> getHiddenConferences() {
        // An empty LinkedHashSet when nothing is stored.
        return mCustomPreferences.getStringSet(mContext.getString(R.string.pr_hidden_conferences),
                new LinkedHashSet<>());
    }

    public void addHiddenConference(final String id) {
        // Runs on a background executor, so the set is updated after this method returns, and a
        // getHiddenConferences call right after may not yet contain the id.
        ConcurrencyUtils.provideExecutor().submit(() -> {
            // Copied into a new LinkedHashSet because the set returned by getStringSet must not be
            // changed in place. The copy keeps the stored set's iteration order.
            Set<String> hiddenConferenceIDS = new LinkedHashSet<>(
                    mCustomPreferences.getStringSet(mContext.getString(R.string.pr_hidden_conferences),
                            new LinkedHashSet<>()));
            {
                int index = 0;
                for (Iterator<String> iterator = hiddenConferenceIDS.iterator(); iterator.hasNext(); ) {
                    iterator.next();
                    ++index;
                    // index counts elements from 1, so the 24th and later elements are removed and
                    // at most 23 are kept before id is added, which caps the set at 24. With 30
                    // stored IDs, elements 24 to 30 are dropped and the new id brings the count to
                    // 24. If id is already among the kept ones, the set stays at 23.
                    if (index >= 24) {
                        iterator.remove();
                    }
                }
            }
            hiddenConferenceIDS.add(id);
            mSettingsEditor.putStringSet(mContext.getString(R.string.pr_hidden_conferences),
                    hiddenConferenceIDS).apply();
        });
    }

    public boolean isRecentVisible() {
        // True when unset.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_is_recent_visible), true);
    }

    public void setIsRecentVisible(boolean isVisible) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_is_recent_visible), isVisible).apply();
    }

    public boolean isSSLWarningBeenShown() {
        // False until setSSLWarningShown stores true.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_is_ssl_warning_shown), false);
    }

    public void setSSLWarningShown(boolean isShown) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_is_ssl_warning_shown), isShown).apply();
    }

    public void setCallDurationForRating(int duration) {
        mSettingsEditor.putInt(mContext.getString(R.string.pref_call_duration_for_rating), duration);
        mSettingsEditor.apply();
    }

    public int getCallDurationforRating() {
        // 0 when no duration has been stored.
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_call_duration_for_rating), 0);
    }

    public boolean isIgnoreNetworkStates() {
        // Both network-state flags default to false.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_ignore_network_states), false);
    }

    public void setIgnoreNetworkStates(boolean isIgnore) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_ignore_network_states), isIgnore);
        mSettingsEditor.apply();
    }

    public void putBackupFlag(boolean flag) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_backup_flag), flag);
        mSettingsEditor.apply();
    }

    public boolean isNoBackup() {
        // True when unset; putBackupFlag writes the same key, so the flag passed there is what
        // this returns.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_backup_flag), true);
    }

    public boolean isIgnoreNetworkFromSettings() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_ignore_network_state), false);
    }

    // Static and independent of any instance, this writes to the application's default preferences
    // under the fixed app_theme key. changeAppTVTheme below writes the same key, so the two share
    // one flag.
    public static void changeAppTheme(boolean isDefault) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VCEngine.appInfo().getAppCtx());
        prefs.edit().putBoolean(PREF_KEY_CURRENT_APP_THEME, isDefault).apply();
    }

    // key and defValueKey are string resource ids. The stored text, or the default resource text
    // when unset, is parsed; if parsing fails, intDefValue is returned. With "abc" stored and
    // intDefValue 5, the result is 5.
    public int getEDPValue(int key, int defValueKey, int intDefValue) {
        String stringValue = mCustomPreferences.getString(mContext.getString(key), mContext.getString(defValueKey));
        int value;
        try {
            value = Integer.parseInt(stringValue);
        } catch (NumberFormatException ex) {
            value = intDefValue;
        }
        return value;
    }

    public boolean isVideoSettingsInTestMode() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_custom_video_settings), false);
    }

    public void markThatDefaultCodecValuesAdded() {
        // Only true is ever written, so isDefaultCodecValuesConfigured stays true from then on.
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_encoders_default_value), true);
        mSettingsEditor.apply();
    }

    public void firstLaunchOccurred() {
        // Only false is ever written; isFirstAppLaunch returns true until this has run.
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_first_app_launch), false);
        mSettingsEditor.apply();
    }

    public boolean isFirstAppLaunch() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_first_app_launch), true);
    }

    public boolean isDefaultCodecValuesConfigured() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_encoders_default_value), false);
    }

    public static void changeAppTVTheme(boolean isDefault) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VCEngine.appInfo().getAppCtx());
        prefs.edit().putBoolean(PREF_KEY_CURRENT_APP_THEME, isDefault).apply();
    }

    public static boolean isDefaultAppTheme() {
        // True when the flag has never been written.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VCEngine.appInfo().getAppCtx());
        return prefs.getBoolean(PREF_KEY_CURRENT_APP_THEME, true);
    }

    public void setTheme(String theme) {
        // Saved with commit, so getSavedTheme sees the value as soon as this returns.
        mSettingsEditor.putString(mContext.getString(R.string.pref_theme_key), theme).commit();
    }

    public void setPrimaryColor(int color) {
        mSettingsEditor.putInt(mContext.getString(R.string.pref_theme_primary_color_key), color).commit();
    }

    public int getPrimaryColor() {
        // The default is the Primary color resource resolved through mContext.
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_theme_primary_color_key), ContextCompat.getColor(mContext, R.color.Primary));
    }

    // With considerSystem true, the system-theme flag set (its default) and API 29 or later, the
    // stored theme is ignored and the night-mode bits decide. Night yes gives THEME_DARK, while
    // night no or undefined gives THEME_LIGHT. Otherwise the stored string is returned, or
    // THEME_LIGHT when it is empty.
    public String getSavedTheme(boolean considerSystem) {
        String selectedTheme = mCustomPreferences.getString(mContext.getString(R.string.pref_theme_key), "");
        if (considerSystem && isSystemTheme() && Build.VERSION.SDK_INT >= 29) {
            // uiMode packs several fields; the mask keeps only the night bits, so the switch
            // compares against the night constants alone.
            int currentNightMode = mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            switch (currentNightMode) {
                case Configuration.UI_MODE_NIGHT_NO:
                    selectedTheme = "THEME_LIGHT";
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    selectedTheme = "THEME_DARK";
                    break;
                default:
                    selectedTheme = "THEME_LIGHT";
                    break;
            }
        } else {
            if (selectedTheme.equals("")) {
                selectedTheme = "THEME_LIGHT";
            }
        }

        return selectedTheme;
    }

    public void setUseSystemTheme(boolean systemTheme) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_use_system_theme), systemTheme).commit();
    }

    public boolean isSystemTheme() {
        // True when unset, so on API 29 and later the system night mode is followed until
        // setUseSystemTheme(false) is stored.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_use_system_theme), true);
    }

    public String getSavedColors() {
        // "" when no colors have been saved.
        return mCustomPreferences.getString(mContext.getString(R.string.pref_saved_colors), "");
    }

    public void saveColors(String colors) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_saved_colors), colors).commit();
    }

    public void profileImageHasSet(boolean value) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.profile_pic_has_already_set), value);
        mSettingsEditor.apply();
    }

    public boolean hasProfileImageAlreadySet() {
        // False until profileImageHasSet stores true.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.profile_pic_has_already_set), false);
    }

    public void saveCallsCount(int count) {
        mSettingsEditor.putInt(mContext.getString(R.string.profile_pic_saved_calls_count), count);
        mSettingsEditor.apply();
    }

    // Saves the angle and also passes it straight to the video device manager, so the camera uses
    // it without waiting for the asynchronous write.
    public void specifyExternalCameraTurnAngle(final int angle) {
        DebugHelper.use().print("Specifying external camera turn angle, selected angle is = " + angle);
        mSettingsEditor.putInt(mContext.getString(R.string.pr_external_camera_turn_angle_custom), angle);
        mSettingsEditor.apply();
        VideoDeviceManager.Instance().SetExternalCameraAngle(angle);
    }

    public int getSpecifiedExternalCameraTurnAngle() {
        // The default is the preset's FORCE_CAMERA_ANGLE, which is -1 when the preset forces no
        // angle.
        return mCustomPreferences.getInt(mContext.getString(R.string.pr_external_camera_turn_angle_custom),
                VCEngine.getDevPreset().FORCE_CAMERA_ANGLE);
    }

    public void specifyBuiltInCamera1TurnAngle(final int angle) {
        mSettingsEditor.putInt(mContext.getString(R.string.pr_built_in_camera_1_turn_angle_custom), angle);
        mSettingsEditor.apply();
    }

    public int getSpecifiedBuiltInCamera1TurnAngle() {
        // A stored angle always wins. When nothing was stored (the sentinel from
        // SettingsHoneycomb) and the preset forces an angle, the preset's angle is returned; with
        // neither, the sentinel itself comes back. For example, unset with preset 90 gives 90, and
        // a stored 180 gives 180 whatever the preset says.
        int anglePref = mCustomPreferences.getInt(mContext.getString(R.string.pr_built_in_camera_1_turn_angle_custom),
                SettingsHoneycomb.CUSTOM_VAL_OF_BUILT_IN_CAMERA_ANGLE_IS_UNSPECIFIED);
        int anglePreset = VCEngine.getDevPreset().FORCE_CAMERA_ANGLE;
        if (anglePref == SettingsHoneycomb.CUSTOM_VAL_OF_BUILT_IN_CAMERA_ANGLE_IS_UNSPECIFIED && anglePreset != -1) {
            return anglePreset;//in this case will be used presets settings
        }
        return anglePref;
    }

    public void specifyBuiltInCamera2TurnAngle(final int angle) {
        mSettingsEditor.putInt(mContext.getString(R.string.pr_built_in_camera_2_turn_angle_custom), angle);
        mSettingsEditor.apply();
    }

    public void setUsedUsbCameraPref(final String value) {
        mSettingsEditor.putString(mContext.getString(R.string.pr_use_usb_camera), value);
        mSettingsEditor.apply();
    }

    public String getUsedUsbCameraPrefStringValue() {
        // Falls back to the usb_camera_default resource value when nothing is stored.
        return mCustomPreferences.getString(mContext.getString(R.string.pr_use_usb_camera),
                mContext.getString(R.string.usb_camera_default));
    }

    // True when the stored value equals the resource default, which includes the case where
    // nothing is stored.
    public boolean useUsbCameraPrefIsDefault() {
        return getUsedUsbCameraPrefStringValue().equals(mContext.getString(R.string.usb_camera_default));
    }

    // True only for the exact string "1".
    public boolean useUsbCameraPref() {
        return getUsedUsbCameraPrefStringValue().equals("1");
    }

    // The default comes from the device preset's OBOE_API value.
    public int getOboeApiValue() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pr_oboe_api),
                VCEngine.getDevPreset().OBOE_API);
    }

    public Oboe.Api getOboeApi() {
        // Converts the stored or preset integer with Oboe.Api.FromInt.
        final int val = getOboeApiValue();
        return Oboe.Api.FromInt(val);
    }

    public void setOboeApiValue(final int value) {
        mSettingsEditor.putInt(mContext.getString(R.string.pr_oboe_api), value);
        mSettingsEditor.apply();
    }

    // Unlike camera 1, there is no preset fallback: the sentinel is returned when unset.
    public int getSpecifiedBuiltInCamera2TurnAngle() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pr_built_in_camera_2_turn_angle_custom), SettingsHoneycomb.CUSTOM_VAL_OF_BUILT_IN_CAMERA_ANGLE_IS_UNSPECIFIED);
    }

    public void setLastUpdateFieldsTime(long currentTimeMillis) {
        mSettingsEditor.putLong(mContext.getString(R.string.pref_update_contacts_fiels_time), currentTimeMillis);
        mSettingsEditor.apply();
    }

    public long getLastUpdateFieldsTime() {
        // 0 when no update time has been stored.
        return mCustomPreferences.getLong(mContext.getString(R.string.pref_update_contacts_fiels_time), 0);
    }

    public void setProxyUser(String userName) {
        mSettingsEditor.putString(mContext.getString(R.string.user_name), userName);
        mSettingsEditor.apply();
    }

    public void setProxyPassword(String pass) {
        mSettingsEditor.putString(mContext.getString(R.string.password), pass);
        mSettingsEditor.apply();
    }

    public String getProxyUserName() {
        // Both proxy credentials read "" when unset.
        return mCustomPreferences.getString(mContext.getString(R.string.user_name), "");
    }

    public String getProxyPassword() {
        return mCustomPreferences.getString(mContext.getString(R.string.password), "");
    }

    public void blockChatNotifyPref(String chatId) {
        // The stored set is copied into a new HashSet. The key is then removed and applied, and
        // the enlarged copy is written and applied again. The final state holds the old IDs plus
        // chatId, and an ID already present leaves the set unchanged.
        Set<String> blockedIdsSet = new HashSet<>(
                mCustomPreferences.getStringSet(mContext.getString(R.string.blocked_notify_chat_ids),
                        new HashSet<>()));

        mSettingsEditor.remove(mContext.getString(R.string.blocked_notify_chat_ids));
        mSettingsEditor.apply();

        //set blocked chatIds
        blockedIdsSet.add(chatId);
        mSettingsEditor.putStringSet(mContext.getString(R.string.blocked_notify_chat_ids),
                blockedIdsSet);
        mSettingsEditor.apply();
    }

    public Set<String> getNotifyBlockedChatIds() {
        return mCustomPreferences.getStringSet(mContext.getString(R.string.blocked_notify_chat_ids),
                new HashSet<>());
    }

    public void unBlockChatNotifyPref(String id) {
        Set<String> blockedIdsSet = new HashSet<>(
                mCustomPreferences.getStringSet(mContext.getString(R.string.blocked_notify_chat_ids),
                        new HashSet<>()));

        // Writes only when id is present, storing the reduced copy through the same
        // remove-then-put sequence as blockChatNotifyPref.
        if (blockedIdsSet.contains(id)) {
            //remove blocked chatIds
            mSettingsEditor.remove(mContext.getString(R.string.blocked_notify_chat_ids));
            mSettingsEditor.apply();

            blockedIdsSet.remove(id);
            mSettingsEditor.putStringSet(mContext.getString(R.string.blocked_notify_chat_ids),
                    blockedIdsSet);
            mSettingsEditor.apply();
        }
    }

    public Set<String> getDownloadMediaPref(final boolean isWiFi, final boolean isRoaming) {

        // Wi-Fi takes precedence, and roaming is checked only when not on Wi-Fi. Returns null for
        // a network whose set was never stored; checkFirstMediaDownloadPref prevents that by
        // seeding all three.
        if (isWiFi) {
            return mCustomPreferences.getStringSet(mContext.getString(R.string.pref_media_download_wifi),
                    null);
        } else if (!isRoaming) {
            return mCustomPreferences.getStringSet(mContext.getString(R.string.pref_media_download_mobile_network),
                    null);
        } else {
            return mCustomPreferences.getStringSet(mContext.getString(R.string.pref_media_download_roaming),
                    null);
        }
    }

    public void checkFirstMediaDownloadPref() {
        // Seeds each of the three media-download sets with a one-element set holding the first
        // value of the resource array, but only where the key is absent. A stored empty set counts
        // as present and is kept, and calling this again changes nothing. The same defHS instance
        // is written for all three keys.
        String defValue = mContext.getResources().
                getStringArray(R.array.arr_media_download_values)[0];
        HashSet<String> defHS = new HashSet<>();
        defHS.add(defValue);

        // download wifi pref
        Set<String> dlWifi = mCustomPreferences.getStringSet(mContext.getString(R.string.pref_media_download_wifi),
                null);
        if (dlWifi == null) {
            mSettingsEditor.putStringSet(mContext.getString(R.string.pref_media_download_wifi), defHS);
            // Each commit writes synchronously, so the next read sees the seeded value.
            mSettingsEditor.commit();
        }

        // download mobile pref
        Set<String> dlMobile = mCustomPreferences.getStringSet(mContext.getString(R.string.pref_media_download_mobile_network),
                null);
        if (dlMobile == null) {
            mSettingsEditor.putStringSet(mContext.getString(R.string.pref_media_download_mobile_network), defHS);
            mSettingsEditor.commit();
        }

        // download roaming pref
        Set<String> dlRoaming = mCustomPreferences.getStringSet(mContext.getString(R.string.pref_media_download_roaming),
                null);
        if (dlRoaming == null) {
            mSettingsEditor.putStringSet(mContext.getString(R.string.pref_media_download_roaming), defHS);
            mSettingsEditor.commit();
        }
    }

    public void setTimeLastCheckOldFiles(long time) {
        mSettingsEditor.putLong(mContext.getString(R.string.pref_time_last_check_old_files),
                time);
        mSettingsEditor.apply();
    }

    public long getTimeLastCheckOldFiles() {
        // 0 when no check time has been stored.
        return mCustomPreferences.getLong(mContext.getString(R.string.pref_time_last_check_old_files), 0);
    }

    public int getFileStorageDaysCount() {
        // 30 days when unset.
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_file_storage_days),
                30);
    }

    public boolean compressImagesBeforeSending() {
        // Compression is on by default.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_compress_images_before_sending),
                true);
    }

    public void setCompressImagesBeforeSending(boolean compress) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_compress_images_before_sending),
                compress);
        mSettingsEditor.apply();
    }

    public String getDownloadPath() {
        // Returns the fixed path constant when unset.
        return mCustomPreferences.getString(mContext.getString(R.string.pref_download_files_path),
                DOWNLOAD_FILES_PATH_DEFAULT);
    }

    public void setDownloadPath(String path) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_download_files_path),
                path);
        // Saved with commit, so the new path is on disk before this returns.
        mSettingsEditor.commit();
    }
}
