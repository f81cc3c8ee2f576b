/*
 * Finds native crash dump files in the app's files directory, records the name of one of them in
 * crash preferences, and reads back the last stored uncaught-exception text. clearCrashInfo
 * removes the dumps, the cache-directory files matching CrashFileNameFilter, and the stored
 * exception.
 */
package com.vc.model;

import android.content.Context;

import com.vc.data.preference.CrashInfoPreferencesManager;
import com.vc.utils.file.CrashDumpFilenameFilter;
import com.vc.utils.file.CrashFileNameFilter;
import com.vc.utils.log.AppLogger;

import java.io.File;

public class CrashHelper {
    public static final String CRASH_HANDLING_TAG = "UncaughtExcHandler";
    private final CrashInfoPreferencesManager cpm;

    public CrashHelper(Context context) {
        cpm = new CrashInfoPreferencesManager(context);
    }

    public boolean haveJniCrashDumps(Context ctx) {
        File[] files = getCrashDumpFileList(ctx);

        // A null listing, whether from a missing files directory or a failed list, counts as no
        // dumps. Otherwise the name of the last entry in the listing is stored.
        boolean haveDumps = files != null && files.length > 0;
        if (haveDumps) {
            File file = files[files.length - 1];
            cpm.putJniFailure(file.getName());
        }
        return haveDumps;
    }

    private File[] getCrashDumpFileList(Context ctx) {
        File filesDir = ctx.getFilesDir();
        if (filesDir == null) {
            return null;
        }
        return filesDir.listFiles(new CrashDumpFilenameFilter());
    }

    public String getCrashInfo() {
        String result = cpm.getLastUncaughtException();
        AppLogger.i(CRASH_HANDLING_TAG, result);

        return result;
    }

    public void clearCrashInfo(Context context) {
        File[] dumps = getCrashDumpFileList(context);
        if (dumps != null) {
            for (File dump : dumps) {
                // The results of delete are ignored, so a file that cannot be deleted stays and is
                // found again by the next check.
                dump.delete();
            }
        }

        // cleanup old crash logs (in cache folder)
        File cacheDir = context.getCacheDir();
        if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
            File[] files = cacheDir.listFiles(new CrashFileNameFilter());
            if (files != null && files.length > 0) {
                for (File file : files) {
                    file.delete();
                }
            }
        }

        cpm.clearLastUncaughtException();
    }
}
