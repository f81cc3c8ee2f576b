/*
 * Provides one shared BackupManager, built lazily by the holder class on the first getInstance
 * call from the application context, which must be available by then.
 */
package com.vc.model;

import android.app.backup.BackupManager;

import com.vc.utils.log.AppLogger;

public class BackupManagerHelper {
    private  static class SingletonHolder {
        public static final BackupManager HOLDER_INSTANCE = new BackupManager(VCEngine.appInfo().getAppCtx());
    }

    public static BackupManager getInstance() {
        AppLogger.i(BackupManagerHelper.class.getSimpleName(), "Init BackupManager");
        return SingletonHolder.HOLDER_INSTANCE;
    }
}
