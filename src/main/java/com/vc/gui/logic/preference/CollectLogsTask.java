package com.vc.gui.logic.preference;

import android.app.Activity;
import android.os.AsyncTask;

import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.file.CrashDumpFilenameFilter;
import com.vc.utils.file.LogsFilenameFilter;

import java.lang.ref.WeakReference;

/**
 * Writes the app info report, then zips it with the logs and dumps into the cache dir as the file
 * AppFilesHelper.getLogsPath() names. When done, the listener gets the zip name and the report
 * text, unless the activity that started the task has gone.
 */
public class CollectLogsTask extends AsyncTask<Void, Void, String> {

    private final WeakReference<Activity> mActivity;
    private final OnSendLogsDialogListener mListener;

    public interface OnSendLogsDialogListener {
        void onShowSendLogsDialog(String attachment, String fileData);
    }

    public CollectLogsTask(Activity activity, OnSendLogsDialogListener listener) {
        mActivity = new WeakReference<>(activity);
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        final String report = AppFilesHelper.constractAppInfoFile();
        AppFilesHelper.addAppInfoFile(report, AppFilesHelper.CRASH_REPORT_FILE_NAME);
        AppFilesHelper.collectFiles(AppFilesHelper.getLogsPath().getName(), new LogsFilenameFilter(),
                new CrashDumpFilenameFilter());
        return report;
    }

    @Override
    protected void onPostExecute(String report) {
        Activity activity = mActivity.get();
        if (activity != null && !activity.isFinishing()) {
            mListener.onShowSendLogsDialog(AppFilesHelper.getLogsPath().getName(), report);
        }
    }
}
