/*
 * Backup agent that backs up the settings SQLite database with its -shm and -wal files, plus the
 * default shared preferences. Each set is registered under its own key in onCreate. onBackup and
 * onRestore hold the same lock, so a backup and a restore never run at the same time.
 */
package com.vc.app;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import com.vc.utils.log.AppLogger;

import java.io.IOException;

public class TCBackUpAgentHelper extends BackupAgentHelper
{
	public static final String SETTING_BUCKUP_KEY = "preferences";
	private static final String SQLITE = "settings.sqlite";
	private static final String SQLITESHM = "settings.sqlite-shm";
	private static final String SQLITEWAL = "settings.sqlite-wal";
	private static final String FILES_BACKUP_KEY = "com.trueconf.videochat";
	private static final String TAG = TCBackUpAgentHelper.class.getSimpleName();

	@Override
	public void onCreate()
	{
		AppLogger.d(TAG, "Backup onCreate ");
		// FileBackupHelper resolves these names in the app's files directory, and all three files
		// travel together so the database stays consistent.
		FileBackupHelper helper = new FileBackupHelper(this, new String[]{
			SQLITE,
			SQLITESHM,
			SQLITEWAL
		});
		// The app's default preferences file (where it keeps its settings), named without .xml.
		SharedPreferencesBackupHelper pref_helper = new SharedPreferencesBackupHelper(this, new String[]{getPackageName() + "_preferences"});
		
		// These keys prefix the entities in the backup set; changing them would stop existing
		// backups from being restored into their helpers.
		addHelper(FILES_BACKUP_KEY, helper);
		addHelper(SETTING_BUCKUP_KEY, pref_helper);
	}
	
	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException 
	{		
		// The lock is a shared static string, so onBackup and onRestore in this process never run
		// at once.
		synchronized (TAG) 
		{
			AppLogger.d(TAG, "onBackup ");
			super.onBackup(oldState, data, newState);
		}
	}
	
	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException 
	{
		synchronized (TAG) 
		{
			AppLogger.d(TAG, "onRestore ");
			// The registered helpers read the backup entities themselves
			super.onRestore(data, appVersionCode, newState);
		}
	}
}
