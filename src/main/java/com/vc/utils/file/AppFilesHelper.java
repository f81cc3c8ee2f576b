/*
 * Static helpers that find the app's private, cache and external storage locations, create
 * temporary files and gather diagnostics into a crash report. The report is built in stages:
 * constractAppInfoFile builds the device and crash text, addAppInfoFile writes that text into the
 * cache directory, and collectFiles copies logs, ANR traces, echo-debug data and dumps into the
 * cache and then zips the matching files. Each stage reports a fixed percentage, from 10 to 90, to
 * one static progress listener. collectFiles also reads a static external storage path, which has
 * to be set before it runs.
 */
package com.vc.utils.file;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.vc.data.preference.CrashInfoPreferencesManager;
import com.vc.hwlib.DeviceInfo;
import com.vc.model.VCEngine;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.info.DalvikProperties;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppFilesHelper {

    public static final String ANDROID_CLIENT_LOG_OLD = "android.log.1";
    public static final String ANDROID_CLIENT_LOG = "android.log";
    public static final String ANDROID_MANUAL_CLIENT_LOG = "app.log";
    public static final String SERVERLIST_JNI_DB = "serverlist.sqlite";
    public static final String SERVERLIST_JNI_DB_WAL = "serverlist.sqlite-wal";
    public static final String SERVERLIST_JNI_DB_SHM = "serverlist.sqlite-shm";
    public static final String SETTINGS_JNI_DB = "settings.sqlite";
    public static final String SETTINGS_JNI_DB_WAL = "settings.sqlite-wal";
    public static final String SETTINGS_JNI_DB_SHM = "settings.sqlite-shm";
    public static final String CRASH_DMP_FORMAT = ".dmp";
    public static final String ANR_LOG = "anr.log";
    public static final String LOGS_FILE = "logs2.log";
    public static final String LOGS_DIR = "logs";
    public static final String IP_ROUTE_LOG = "ip_route.log";
    public static final String NETSTAT_LOG = "netstat.log";
    public static final String CRASH_REPORT_FILE_NAME = "crash_report.txt";
    public static final String CRASH_ZIP_FILE_NAME = "crash.zip";
    public static final String GA_CLIENT_ID = "gaClientId";

    public final static String GET_PROP = "getprop";

    public static final String CALL_ID = "callid:";

    public static final char A_NEW_LINE = '\n';
    public static final char SPACE = ' ';
    public static final String VERSION_2 = "Version: ";
    public static final String LIB_VERSION = "Lib version: ";
    public final static String TAG = "CrashReport";
    public static final String STACK_TRACE_HEADER = "STACK TRACE:";
    public static final String DEVICE_NAME_HEADER = "DEVICE:";
    public static final String OS_VERSION_HEADER = "ANDROID VERSION:";
    public static final String NAME_HEADER = "NAME:";
    public static final String CPU_TYPE = "CPU_ABI: ";
    public static final String BUILD_TAG = "BUILD_FOR: ";
    public final static String FILE_PROVIDER_AUTHORITIES = "com.trueconf.videochat.fileprovider";
    private final static String DATABASES = "databases";

    final public static String ECHO_DEBUG_DIRECTORY = "echo_debug";
    final public static String ECHO_DEBUG_PCM = ".pcm";
    final public static String ECHO_DEBUG_LOG = "echo.log";

    /**
     * Set through setJniExternalStoragePath. collectFiles joins it into the echo-debug path, so if
     * it was never set, that path starts with the text "null".
     */
    private static String m_jniExternalStoragePath;

    /**
     * Holds one listener at a time, and setting a new one replaces the old one. Because the field
     * is static, the listener stays registered until unbindProgressListener clears it.
     */
    private static OnCollectingLogsProgressListener mOnProgressListener;

    public static interface OnCollectingLogsProgressListener {
        void onPublishProgress(final int progress);
    }

    /**
     * Returns the parent of the files directory, which is the app's data directory. If getFilesDir
     * returns null, it falls back to the usual /data/data/<package>/files/ path and throws if that
     * path does not exist either. For a package p, the result is /data/data/p.
     */
    public static String getAppDir() {
        final Context context = VCEngine.appInfo().getAppCtx();
        File appSubDir = context.getFilesDir();
        if (appSubDir == null) {
            appSubDir = new File(getExpectedFilesDir(context));

            if (!appSubDir.exists())
                throw new IllegalStateException("No files dir! No access to " + appSubDir);
        }

        return appSubDir.getParent();
    }

    @SuppressLint("SdCardPath")
    private static String getExpectedFilesDir(final Context context) {
        return "/data/data/" + context.getPackageName() + "/files/";
    }

    /**
     * Unlike getAppDir, this has no fallback when getFilesDir returns null.
     */
    public static File getAppDirFile() {
        return VCEngine.appInfo().getAppCtx().getFilesDir().getParentFile();
    }

    /**
     * This is the "databases" subdirectory, where SQLiteOpenHelper databases such as the
     * unsent-messages store are kept by default.
     */
    public static File getAppDbDir() {
        File appDir = AppFilesHelper.getAppDirFile();
        return new File(appDir, DATABASES);
    }

    public static File getCachePath() {
        return VCEngine.appInfo().getAppCtx().getCacheDir();
    }

    /**
     * This only builds the path; no file is created.
     */
    public static File getLogsPath() {
        return new File(VCEngine.appInfo().getAppCtx().getCacheDir(), "logs.zip");
    }

    public static String getAppFilesDirPath() {
        return VCEngine.appInfo().getAppCtx().getFilesDir().getPath();
    }

    public static String getLogsDirPath() {
        return getAppFilesDirPath() + File.separator + LOGS_DIR;
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * The prefix is used as the whole file name, and no file is created. On Android Q and later it
     * uses the app-specific external directory of the application context, ignoring the context
     * passed in. On older versions it uses the root of shared external storage. When storage is
     * not mounted, it uses the files directory of the given context.
     */
    public static File getCustomTempFile(Context context, String prefix) {
        File file;

        if (isExternalStorageMounted()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                file = new File(VCEngine.appInfo().getAppCtx().getExternalFilesDir(null), prefix);
            }else{
                file = new File(Environment.getExternalStorageDirectory(), prefix);
            }

        } else {
            file = new File(context.getFilesDir(), prefix);
        }

        return file;
    }

    @SuppressLint("NewApi")
    public static File getUniqueTempImageFile(Activity activity) {

        // Returns null when external storage is not mounted. It also returns null when file
        // creation fails, because the IOException is only logged and image stays null.
        if (isExternalStorageMounted() == true) {

            File storageDir = null;

            File image = null;
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            try {
                // createTempFile puts a random number between the prefix and ".jpg" and creates
                // the empty file, so two calls in the same second still get different names.
                image = File.createTempFile(imageFileName, /* prefix */
                        ".jpg", /* suffix */
                        storageDir /* directory */
                );
            } catch (IOException ex) {
                AppLogger.e(AppFilesHelper.TAG, "Unable to create temp file:" + ex.getMessage());
            }

            return image;
        }

        return null;
    }

    public static Uri addFileToMediaGallery(Context context, String recordingPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(recordingPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
        return contentUri;
    }

    public static String constractAppInfoFile() {
        final CrashInfoPreferencesManager cpm = new CrashInfoPreferencesManager(VCEngine.appInfo().getAppCtx());
        // Each line is a header, then a value, then a newline, in a fixed order. The configuration
        // block and the device info block are separated by an extra blank line.
        final StringBuilder email =
                new StringBuilder()
                        .append(DEVICE_NAME_HEADER).append(SPACE).append(Build.MODEL).append(A_NEW_LINE)
                        .append(OS_VERSION_HEADER).append(SPACE).append(Build.VERSION.SDK_INT).append(A_NEW_LINE)
                        .append(NAME_HEADER).append(Build.DEVICE).append(A_NEW_LINE)
                        .append(CPU_TYPE).append(Build.CPU_ABI).append(A_NEW_LINE)
                        .append(BUILD_TAG).append(VCEngine.appInfo().getAppCtx().getResources().getString(R.string.super_build_tag)).append(A_NEW_LINE)
                        .append(STACK_TRACE_HEADER).append(A_NEW_LINE).append(VCEngine.instance().getCrashHelper().getCrashInfo()).append(A_NEW_LINE)
                        .append(VERSION_2).append(cpm.getCrashReportVersionName()).append(A_NEW_LINE)
                        .append(LIB_VERSION).append(cpm.getCrashReportNativeVersionName()).append(A_NEW_LINE)
                        .append(CALL_ID).append(cpm.getFullLogin()).append(A_NEW_LINE)
                        .append(ConfigurationHelper.getConfigurationInfo(VCEngine.appInfo().getAppCtx())).append(A_NEW_LINE).append(A_NEW_LINE)
                        .append(DeviceInfo.getFullInfo()).append(A_NEW_LINE);

        updateProgress(10);
        return email.toString();

    }

    public static void addAppInfoFile(final String fileData, final String fileName) {
        FileWriter fileWriter = null;
        final File cacheDir = VCEngine.appInfo().getAppCtx().getCacheDir();
        try {
            // create a file name
            final File reportFile = new File(cacheDir, fileName);
            // Any existing report is deleted first so the new content replaces it instead of being
            // added to it. If the delete fails, the second exists check skips writing and the old
            // file stays.
            if (reportFile.exists()) {
                reportFile.delete();
            }
            if (!reportFile.exists()) {
                reportFile.createNewFile();
                fileWriter = new FileWriter(reportFile);
                fileWriter.write(fileData);
                fileWriter.flush();
            }
            // The progress value 20 is reported only when no IOException occurred.
            updateProgress(20);
        } catch (IOException e) {
            AppLogger.printStackTraceI(e);
        } finally {
            // The writer is closed in finally, so it is released even when the write fails.
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    AppLogger.printStackTraceI(e);
                }
            }
        }

    }

    public static void collectFiles(final String srcSystemFileName, final LogsFilenameFilter systemLogsFilter, final CrashDumpFilenameFilter dumpFilenameFilter) {
        final File cache = VCEngine.appInfo().getAppCtx().getCacheDir();
        // This path is built from the static external storage path set earlier.
        final String path = getJniExternalStorageDirPath() + "/" + AppFilesHelper.ECHO_DEBUG_DIRECTORY;
        File echoDebugDir = new File(path);
        updateProgress(30);

        // Each copy step has its own try block, so one failing source does not stop the rest of
        // the collection.
        try {
            // The ANR trace is copied under the fixed name anr.log, but only when it exists as a
            // regular file.
            final File anrLog = new File(DalvikProperties.getAnrFileName());
            if (anrLog.exists() && anrLog.isFile()) {
                CopyFileUtils.copyFile(anrLog, new File(AppFilesHelper.getCachePath(), AppFilesHelper.ANR_LOG));
            }
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
        }

        try {
            final String logsDir = getLogsDirPath();
            final File logs = new File(logsDir);
            // The target inside the cache is named after LOGS_FILE.
            final File cahceLogDir = new File(cache.getAbsolutePath()+File.separator+LOGS_FILE);
            if (logs.exists()) {
                CopyFileUtils.copyDirectory(logs, cahceLogDir);
            }
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
        }

        updateProgress(40);

        try {
            CopyFileUtils.copyDirectory(echoDebugDir, cache, null);
        } catch (IOException e) {
            AppLogger.printStackTraceI(e);
        }
        updateProgress(50);

        // This call has no try block, so an exception here ends collection before the dump and zip
        // steps.
        CopyFileUtils.collectInfoFiles(systemLogsFilter.getNotGeneratedSystemFileNamesSet(), VCEngine.appInfo().getAppCtx().getFilesDir(), cache);
        updateProgress(70);
        // Dump files are copied from the files directory only when a filter is given.
        if (dumpFilenameFilter != null) {
            try {
                CopyFileUtils.copyDirectory(VCEngine.appInfo().getAppCtx().getFilesDir(), cache, dumpFilenameFilter);
            } catch (Exception e) {
                AppLogger.printStackTraceI(e);
            }
        }
        updateProgress(80);
        File[] files;
        if (cache != null && cache.exists() && cache.isDirectory()) {
            // The zip contains every cache entry accepted by systemLogsFilter, including files
            // copied in the earlier steps. It is written into the cache under srcSystemFileName,
            // and the value 90 is reported only if at least one file matched.
            files = cache.listFiles(systemLogsFilter);
            if (files != null && files.length > 0) {
                final File targetLocation = new File(cache, srcSystemFileName);
                try {
                    CopyFileUtils.zipFiles(files, targetLocation);
                } catch (IOException e) {
                    AppLogger.printStackTraceI(e);
                }
                updateProgress(90);
            }
        }
    }

    public static String getJniExternalStorageDirPath() {
        return m_jniExternalStoragePath;
    }

    public static void setJniExternalStoragePath(final String jniExternalStoragepath) {
        m_jniExternalStoragePath = jniExternalStoragepath;
    }

    public static void setOnCollectingLogsProgressListener(OnCollectingLogsProgressListener listener) {
        mOnProgressListener = listener;
    }

    public static void unbindProgressListener() {
        mOnProgressListener = null;
    }

    /**
     * The listener is called on the caller's thread. If no listener is registered, the progress
     * value is dropped.
     */
    private static void updateProgress(int progress) {
        if (mOnProgressListener != null) {
            mOnProgressListener.onPublishProgress(progress);
        }
    }
}
