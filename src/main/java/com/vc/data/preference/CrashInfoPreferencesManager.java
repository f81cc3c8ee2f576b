/*
 * Keeps crash-related values in a separate shared-preferences file: the last uncaught exception
 * text, the last native failure line, version names for the report, and an ABI incompatibility
 * flag. Every key is read from a string resource at call time, and every write goes through the
 * inherited editor with apply(), which commits asynchronously.
 */
package com.vc.data.preference;

import android.content.Context;

import com.vc.utils.PackageHelper;
import com.vc.videochat.R;

public class CrashInfoPreferencesManager extends PreferencesManager{

    private static final String PREFERENCES_FILE_NAME = "crash_info";
    /**
     * MODE_MULTI_PROCESS makes the file reload when it is opened, so a value written by one
     * process can be read by another.
     */
    private static final int PREFERENCES_FILE_MODE = Context.MODE_MULTI_PROCESS;

    public CrashInfoPreferencesManager(Context context) {
        super(context, PREFERENCES_FILE_NAME, PREFERENCES_FILE_MODE);
    }

    public void putLastUncaughtException(String moduleName) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_last_uncaught_exception), moduleName);
        mSettingsEditor.apply();
    }

    public String getLastUncaughtException() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_last_uncaught_exception), "");
    }

    public void clearLastUncaughtException(){
        mSettingsEditor.remove(mContext.getString(R.string.pref_last_uncaught_exception));
        mSettingsEditor.apply();
        haveLastUncaughtException();
    }

    /**
     * A missing key reads as "", so an absent value and an empty one both count as no exception.
     */
    public boolean haveLastUncaughtException(){
        return getLastUncaughtException().length() > 0 ? true : false;
    }

    public void putJniFailure(String moduleName) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_last_jni_uncaught_exception_line), moduleName);
        mSettingsEditor.apply();
    }

    public String getLastJniFailureString() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_last_jni_uncaught_exception_line), "");
    }

    public void putCrashReportVersionName(String versionName) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_crash_report_version_name), versionName);
        mSettingsEditor.apply();
    }

    public String getCrashReportVersionName() {
        // The fallback version name is computed on every call, even when a value is stored,
        // because Java evaluates the arguments before getString runs.
        return mCustomPreferences.getString(mContext.getString(R.string.pref_crash_report_version_name), PackageHelper.getVersionName(mContext, true));
    }

    public void putCrashReportNativeVersionName(String versionName) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_crash_report_native_version_name), versionName);
        mSettingsEditor.apply();
    }

    public String getCrashReportNativeVersionName() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_crash_report_native_version_name), "");
    }

    /**
     * Records the boolean under its resource key with apply(); this class has no getter for it, so
     * readers must look it up by the same key.
     */
    public void possibleAbiIncompatibilityStateChecking(boolean isPossibleAbiIncompatibilityOccurred){
        mSettingsEditor.putBoolean(mContext.getString(R.string.is_possible_abi_incompability_occurred), isPossibleAbiIncompatibilityOccurred);
        mSettingsEditor.apply();
    }

}
