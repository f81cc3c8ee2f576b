/*
 * Runs the app's startup sequence. It stores a UUID and a version-changed flag, then loads the
 * native library with an ABI-check flag set around the load. On failure it records crash info,
 * posts EventUpdateFormOrder and shows a reinstall toast. On success it sets the native storage
 * path, creates and starts ManagersStorage, configures the native manager from preferences and the
 * device preset, saves the library version, registers the broadcast receiver and network callback,
 * pushes display modes and refreshes stored settings, network info and the codec list.
 * getManagers, updateDisplayModes and the network callback rely on that success path.
 */
package com.vc.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.vc.data.preference.CrashInfoPreferencesManager;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.SettingsHoneycomb;
import com.vc.hwlib.DeviceInfo;
import com.vc.intent.EventUpdateFormOrder;
import com.vc.interfaces.SimpleBroadcastReceiver;
import com.vc.jnilib.JniMethods;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.VCEngine;
import com.vc.receivers.RunTimeReceiver;
import com.vc.security.ManagersStorage;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.PackageHelper;
import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.UUID;

public class AppStatesExecutor {

    private final static String TAG = AppStatesExecutor.class.getSimpleName();
    private final static boolean PRINT_LOG = true;

    /**
     * Null until start() loads the native library; stays null if loading fails.
     */
    private ManagersStorage m_managersStorage;
    public ManagersStorage getManagers() {
        return m_managersStorage;
    }

    private final SimpleBroadcastReceiver mSystemBroadcastReceiver = RunTimeReceiver.newInstance();


    /**
     * The suppression covers registerNetworkCallback, which needs the network-state permission.
     */
    @SuppressLint("MissingPermission")
    public void start() {

        Context appContext = VCEngine.appInfo().getAppCtx();

        PreferencesManager pm = new PreferencesManager(appContext);

        String previousLaunchVersionName = pm.getPreviousLaunchVersionName();
        VCEngine.instance().initDeviceInfo();

        String versionName = PackageHelper.getVersionName(appContext, true);
        // A UUID is generated only when none is stored, so later launches keep the same value.
        if (pm.getUUID() == null) uuidToPM(pm);
        // Remember the app version.
        if (!previousLaunchVersionName.equals(versionName)) {
            pm.putPreviousLaunchVersionName(versionName);
            pm.putAppVersionChanged(true);
        }

        CrashInfoPreferencesManager cpm = new CrashInfoPreferencesManager(appContext);

        // try load native library
        cpm.possibleAbiIncompatibilityStateChecking(true);
        String loadedNativeLibraryError = JniMethods.loadNativeLibrary(DeviceInfo.isNeonCPU()); // critical
        cpm.possibleAbiIncompatibilityStateChecking(false);

        // A non-null return is an error message; null means the library loaded.
        if (loadedNativeLibraryError != null) {

            // bad result

            AppLogger.i("UncaughtExcHandler", loadedNativeLibraryError);
            cpm.putLastUncaughtException(loadedNativeLibraryError);
            // No native version of the library at all.
            cpm.putCrashReportNativeVersionName("");

            EventBus.getDefault().post(new EventUpdateFormOrder());
            AppLogger.e(TAG, "Failed to load native library");
            Toast.makeText(appContext, R.string.msg_reinstall, Toast.LENGTH_LONG).show();

        } else {

            // storage path

            String extStoragePath = null;
            // External files dir is used only for a real, non-emulated, mounted volume; otherwise,
            // or when getExternalFilesDir returns null, the internal files path is used.
            if (!Environment.isExternalStorageEmulated() && Environment.getExternalStorageState().equals("mounted")) {
                File file = appContext.getExternalFilesDir(null);
                if (null != file) extStoragePath = file.getAbsolutePath();
            }

            if (extStoragePath == null) {
                extStoragePath = AppFilesHelper.getAppFilesDirPath();
            }
            // The path always gets a trailing separator, e.g. "/a/files" becomes "/a/files/".
            AppFilesHelper.setJniExternalStoragePath(extStoragePath + File.separator);


            // open (and later configure) client
            m_managersStorage = new ManagersStorage();
            // ManagersStorage must be started before its app logic and native manager are read
            // below.
            m_managersStorage.start();

            AppLogger.i(TAG, "OpenClient");

            JniMethodConvention jniManager = m_managersStorage.getAppLogic().getJniManager();
            jniManager.InitDeviceManager();

            /* render performance */
            if (!pm.getRenderPerformance().isEmpty()) {
                jniManager.SetRenderPerformance(
                        pm.mapPreferenceToEnumRenderPerformance(pm.getRenderPerformance()),
                        VCEngine.getDevPreset().RENDER_PAUSE);
            } else if (VCEngine.getDevPreset().RENDER_PERFORMANCE != JniMethodConvention.RenderPerformance.notDefined) {
                jniManager.SetRenderPerformance(
                        VCEngine.getDevPreset().RENDER_PERFORMANCE,
                        VCEngine.getDevPreset().RENDER_PAUSE);
            }


            jniManager.SetSenderLevel(VCEngine.getDevPreset().SENDER_LEVEL);
            jniManager.SetBuiltinNS(VCEngine.getDevPreset().BUILTIN_NOISE_SUPPRESSION);

            // Now, when all parts of the system have been successfully configured, save the report with
            // the library version name.

            String libInfo = jniManager.GetLibraryBuild() + '\n' +
                    (jniManager.IsDebug() ? "debug" : "release") + '\n' +
                    DeviceInfo.isNeonCPUStr();
            // The report is three lines: library build, debug or release, and the CPU string.
            cpm.putCrashReportNativeVersionName(libInfo);

            jniManager.SetSelfviewMirrored(pm.isMirrorSelfView());

            // ok
            AppLogger.i("UncaughtExcHandler", "Client opened");
            // Registered on every call to start(), so start() is meant to run once.
            mSystemBroadcastReceiver.register();

            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            // A request with no added criteria; each onAvailable and onLost re-pushes connection
            // info.
            cm.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);

            updateDisplayModes(); // set known display modes to the library

            // A non-default theme forces Android TV mode.
            if (!PreferencesManager.isDefaultAppTheme()) {
                ConfigurationHelper.forceAndroidTvMode(true);
            }

            SettingsHoneycomb.initValues(VCEngine.appInfo().getAppCtx(), pm);

            // set stored preferences
            getManagers().getData().getPreferenceHolder().update(pm);
            getManagers().getAppLogic().getCheckNetworkHelper().resetSdk();
            // push network settings
            getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
            // collect available codecs list
            getManagers().getAppLogic().getCodecManager().inquiryInstalledCodecList();

        }
    }

    /**
     * Sends the default display's modes to the native layer in a Begin, Push per mode, End
     * sequence; needs getManagers() to be non-null.
     */
    public void updateDisplayModes() {
        getManagers().getAppLogic().getJniManager().BeginDisplayEnumerate();
        WindowManager wm = (WindowManager) VCEngine.appInfo().getAppCtx().getSystemService(
                Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        Display.Mode[] modes = d.getSupportedModes();
        for (Display.Mode m : modes) {
            getManagers().getAppLogic().getJniManager().PushDisplayMode(
                    m.getPhysicalWidth(), m.getPhysicalHeight(), m.getRefreshRate());
        }
        getManagers().getAppLogic().getJniManager().EndDisplayEnumerate();
    }

    /**
     * Callbacks run on a system thread, not the main thread; both events trigger the same refresh.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            if (PRINT_LOG) AppLogger.i(TAG, "onAvailable()");
            // update network state on core
            getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);

        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            if (PRINT_LOG) AppLogger.i(TAG, "onLost()");
            // update network state on core
            getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
        }
    };

    /**
     * Stores a random version-4 UUID string.
     */
    private void uuidToPM(PreferencesManager pm) {
        String id = UUID.randomUUID().toString();
        pm.putUUID(id);
    }
}
