/*
 * Shared base for the settings preference screens; subclasses build their own screen in init. It
 * prunes the hardware encoder and decoder preferences to what the device preset supports. Codec
 * checkboxes both switch the live CodecState and persist the choice through PreferencesManager.
 * The base also fills or removes the anti-banding list. Clearing call or chat history needs
 * confirmation in a dialog, and the deletion then runs on a one-thread executor.
 */
package com.vc.gui.fragments.abs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.vc.data.contacts.MyProfile;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.logic.preference.CompatFindPrefs;
import com.vc.gui.logic.preference.SettingsHelper;
import com.vc.hwlib.DevicePreset;
import com.vc.hwlib.codec.CodecState;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.model.VCEngine;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class SettingsBaseFragment extends PreferenceFragmentCompat {
    /**
     * Created when the fragment is constructed; the codec change listener recreates it if it has
     * been set to null.
     */
    protected PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
    protected final SettingsHelper sh = new SettingsHelper(this::getActivity, this);
    protected PreferenceCategory mVideoGroup, mAudioGroup;
    /**
     * Indices into the anti_banding_params string array, not the labels themselves.
     */
    protected int[] mAvailableAntiBandingParams;

    protected abstract void init();

    /**
     * Does nothing on non-tablets. On tablets the checkbox must exist on the current screen,
     * because the cast result is used directly.
     */
    protected void setProximitySensorSettingDefaultValue() {
        if(ConfigurationHelper.isTablet(getActivity())) {
            // На планшетах датчик приближения по умолчанию игнорируется
            VCEngine.getManagers().getData().getPreferenceHolder().setIgnoreProximitySensor(true);

            // Устанавливаем пользовательскую настройку
            CheckBoxPreference checkBoxPreferenceDisableProximitySensor = (CheckBoxPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pr_cb_key_custom_use_proximity_sensor));
            checkBoxPreferenceDisableProximitySensor.setChecked(true);
        }
    }

    /**
     * Each codec preference is kept or removed according to its DevicePreset value. A whole
     * category is removed when none of its codecs remains, and pm then records that default codec
     * values were added.
     */
    protected void initHwCodecPreferences(PreferenceScreen screen) {
        PreferenceCategory encoder = (PreferenceCategory) screen.findPreference(
                getResources().getString(R.string.pr_category_key_pref_config_hardware_encode));

        PreferenceCategory decoder = (PreferenceCategory) screen.findPreference(
                getResources().getString(R.string.pr_category_key_pref_config_hardware_decode));

        DevicePreset preset = VCEngine.getDevPreset();
        boolean has_hwenc;
        Preference VP8_encoder = screen.findPreference(getResources().getString(R.string.pr_cd_key_use_hardware_encoded_VP8));
        Preference H264_encoder = screen.findPreference(getResources().getString(R.string.pr_cd_key_use_hardware_encoded_h264));
        Preference VP8_decoder = screen.findPreference(getResources().getString(R.string.pr_cd_key_use_hardware_decoded_VP8));
        Preference H264_decoder = screen.findPreference(getResources().getString(R.string.pr_cd_key_use_hardware_decoded_h264));
        // The non-short-circuit | makes both calls run, so the H264 preference is processed even
        // when VP8 already returned true; || would skip it.
        has_hwenc = setHwCodecPreferencesVisibility(encoder, VP8_encoder, preset.VP8_ENC) | setHwCodecPreferencesVisibility(encoder, H264_encoder, preset.H264_ENC);
        boolean has_hwdec;
        has_hwdec = setHwCodecPreferencesVisibility(decoder, VP8_decoder, preset.VP8_DEC) | setHwCodecPreferencesVisibility(decoder, H264_decoder, preset.H264_DEC);
        if( !has_hwenc )
            screen.removePreference(encoder);
        if( !has_hwdec )
            screen.removePreference(decoder);
        pm.markThatDefaultCodecValuesAdded();
    }

    /**
     * Returns whether the preference stays. Values 0 and 1 remove it and return false. Value 2
     * keeps it and, while defaults are not configured, unchecks it; value 3 does the same but
     * checks it. Any other value keeps it untouched, with no listener, and returns true.
     */
    protected boolean setHwCodecPreferencesVisibility(PreferenceCategory category, Preference preference, int visibility) {
        switch( visibility ) {
            case 0:
            case 1:
                category.removePreference(preference);
                return false;
            case 2:
                AppLogger.i("Codec Preferences", preference.toString() + ": " + visibility);
                if( preference instanceof CheckBoxPreference ) {
                    setClickListener((CheckBoxPreference) preference);
                }
                if( preference instanceof CheckBoxPreference && !pm.isDefaultCodecValuesConfigured() )
                    ((CheckBoxPreference) preference).setChecked(false);
                break;
            case 3:
                AppLogger.i("Codec Preferences", preference.toString() + ": " + visibility);
                if( preference instanceof CheckBoxPreference ) {
                    setClickListener((CheckBoxPreference) preference);
                }
                if( preference instanceof CheckBoxPreference && !pm.isDefaultCodecValuesConfigured() )
                    ((CheckBoxPreference) preference).setChecked(true);
                break;
        }
        return true;
    }

    /**
     * The key selects which codec changes, and each match updates CodecState at once and persists
     * the value. Returning true accepts the new state; a non-Boolean value is rejected and the
     * checkbox keeps its old state.
     */
    private void setClickListener( CheckBoxPreference p ) {
        p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    Boolean isChecked = (Boolean) newValue;
                    if( null == pm ) {
                        pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
                    }
                    String key = preference.getKey();
                    if( key.equals(sh.keyUseHardwareEncodedVp8()) ) {
                        CodecState.setHardwareVideoEncode_VP8(isChecked);
                        pm.putUseHardwareEncoded_VP8(isChecked);
                    }
                    if( key.equals(sh.keyUseHardwareEncodedH264()) ) {
                        CodecState.setHardwareVideoEncode_H264(isChecked);
                        pm.putUseHardwareEncoded_H264(isChecked);
                    }
                    if( key.equals(sh.keyUseHardwareDecodedVp8()) ) {
                        CodecState.setHardwareVideoDecode_VP8(isChecked);
                        pm.putUseHardwareDecoded_VP8(isChecked);
                    }
                    if( key.equals(sh.keyUseHardwareDecodedH264()) ) {
                        CodecState.setHardwareVideoDecode_H264(isChecked);
                        pm.putUseHardwareDecoded_H264(isChecked);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Each available index becomes both an entry value (the index as a string) and a label (the
     * resource string at that index). For example, {0, 2} gives values "0" and "2" and labels
     * anti_banding_params[0] and [2]. The removal branch needs mVideoGroup to have been set by the
     * subclass.
     */
    protected void initAntiBandingSettings(){
        mAvailableAntiBandingParams = null;
        if(mAvailableAntiBandingParams != null && mAvailableAntiBandingParams.length > 0){
            String [] valuesFromResources = getResources().getStringArray(R.array.anti_banding_params);
            String [] stringEntries = new String[mAvailableAntiBandingParams.length];
            String [] entryValues = new String[mAvailableAntiBandingParams.length];

            for(int i = 0; i < mAvailableAntiBandingParams.length; i++){
                int index = mAvailableAntiBandingParams[i];
                entryValues[i] = String.valueOf(index);
                stringEntries[i] = valuesFromResources[index];
            }

            ListPreference antibandingListPref = (ListPreference) getPreferenceScreen().findPreference(getResources().
                    getString(R.string.pr_list_key_antibanding_setting));
            antibandingListPref.setEntries(stringEntries);
            antibandingListPref.setEntryValues(entryValues);
            // The stored value should be one of the entry values built above for the list to show
            // a selection.
            antibandingListPref.setValue(pm.getAntibandingParam());
        } else {
            Preference prefAntibanding = getPreferenceScreen().findPreference(getResources().
                    getString(R.string.pr_list_key_antibanding_setting));
            mVideoGroup.removePreference(prefAntibanding);
        }
    }

    protected void configureClearHistoryPreferences() {
        CompatFindPrefs preferenceSource = CompatFindPrefs.getInstance(getPreferenceManager());
        Preference clearCallHistory = preferenceSource.findPreference(VCEngine.appInfo().getAppCtx().getString(R.string.pr_key_clear_call_history));
        // Returning false reports the click as not handled, so the preference's default click
        // handling still runs after the dialog opens.
        clearCallHistory.setOnPreferenceClickListener(preference -> {
            clearCallHistory();
            return false;
        });

        if (! VCEngine.getConfig().isDebug || ConfigurationHelper.isAndroidTvMode())
            return;
    }

    /**
     * After OK, the database deletion runs on a background thread, while LastCallsClear on the JNI
     * manager runs at once on the UI thread without waiting for that deletion.
     */
    protected void clearCallHistory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String message = getString(R.string.clear_history_confirm);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // A one-thread scheduled pool is used as a plain background executor;
                        // shutdown right after execute still lets the queued task finish and then
                        // ends the thread.
                        ExecutorService executeService = Executors.newScheduledThreadPool(1);
                        executeService.execute(() -> VCEngine.getManagers().getData().getCallDbManager().clearUserCallHistory(MyProfile.getMyId()));
                        executeService.shutdown();
                        VCEngine.getManagers().getAppLogic().getJniManager().LastCallsClear();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );
        builder.show();
    }

    /**
     * Same confirmation flow as clearCallHistory; the message is the delete-all-chats string with
     * a question mark appended, and the deletion runs off the UI thread.
     */
    protected void clearChatHistory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String message = getString(R.string.delete_all_chats) + "?";
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ExecutorService executeService = Executors.newScheduledThreadPool(1);
                        executeService.execute(ChatManagerHelper::deleteAllChats);
                        executeService.shutdown();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );
        builder.show();
    }
}
