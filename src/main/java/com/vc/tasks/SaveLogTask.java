/*
 * Copies the current logcat buffer into android.log in the app cache directory on a background
 * thread, adding to whatever the file already holds. doInBackground runs logcat with the output
 * format of its first argument and writes the output line by line. Every 100 lines it flushes and
 * publishes progress, which onProgressUpdate passes to the optional progress listener. When logcat
 * exits non-zero or leaves the file empty, a localized warning and the current text of the shared
 * stderr reference are written to the file. onPostExecute then hands the result to the
 * constructor's listener, so setStdErrOutput and setProgressListener belong before execute.
 */
package com.vc.tasks;

import android.os.AsyncTask;

import com.vc.data.enums.LogOutputFormat;
import com.vc.interfaces.observer.OnIntReceivedListener;
import com.vc.model.VCEngine;
import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.concurrent.atomic.AtomicReference;

public class SaveLogTask extends AsyncTask<LogOutputFormat, Integer, Integer> {

    private static final String TAG = SaveLogTask.class.getSimpleName();
    /**
     * Written after every copied line because readLine strips line terminators.
     */
    private static final char A_NEW_LINE = '\n';

    private final OnIntReceivedListener mListener;
    private OnIntReceivedListener mProgressListener;
    /**
     * Read only once logcat has finished. setStdErrOutput swaps in a caller's reference, so text
     * the caller stores there before that point is what gets written; the default adds nothing
     * after the warning.
     */
    private AtomicReference<String> mStdErrOutput = new AtomicReference<>("");

    public SaveLogTask(OnIntReceivedListener mListener) {
        this.mListener = mListener;
    }

    public void setStdErrOutput(AtomicReference<String> stdErrOutput) {
        mStdErrOutput = stdErrOutput;
    }

    @Override
    protected Integer doInBackground(LogOutputFormat... type) {
        Process process = null;
        InputStream inputStream = null;
        BufferedReader br = null;
        FileWriter fw = null;
        try {
            // "-d" makes logcat dump the buffer and exit, so the read loop below ends; "*:V"
            // selects every tag at verbose level. With no argument, type[0] throws, the catch logs
            // it, and process stays null, so no warning is written.
            String[] args = {"logcat", "-d", "-v", type[0].getOutputFormat(), "*:V"};
            process = Runtime.getRuntime().exec(args);
            inputStream = process.getInputStream();
            br = new BufferedReader(new InputStreamReader(inputStream), 1024);

            File logFile = new File(AppFilesHelper.getCachePath(), "android.log");
            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            // Opened in append mode, so earlier contents of android.log are kept and new output
            // follows them.
            fw = new FileWriter(logFile, true);
            String line = "";
            int linesRead = 0;
            while ((line = br.readLine()) != null) {
                fw.write(line);
                fw.write(A_NEW_LINE);
                linesRead++;
                // For example, 250 lines publish progress 1 and then 2; the last 50 lines reach
                // disk only when the writer is closed in finally.
                if (linesRead % 100 == 0) {
                    fw.flush();
                    publishProgress(linesRead / 100);
                }
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "error reading log", e);
        } finally {
            // The streams are closed before waitFor, so the writer's last buffered lines are
            // flushed before the file is checked for emptiness.
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AppLogger.e(TAG, "error closing input stream", e);
                }
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    AppLogger.printStackTraceI(e);
                }
            }
            if (process != null) {
                int exitValue;
                try {
                    // waitFor blocks until logcat has exited. An interrupted wait is recorded as -1
                    // and counts as a failure.
                    exitValue = process.waitFor();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    exitValue = -1;
                }
                AppLogger.i(TAG, "exitValue: " + exitValue);
                // Rebuilt here because the earlier File variable is scoped to the try block.
                File logFile = new File(AppFilesHelper.getCachePath(), "android.log");
                boolean isExist = logFile.exists();
                // Non-zero exit: the warning is written, and the file is created if it is missing.
                // Zero exit with an existing empty file: the warning is written. Zero exit with no
                // file: nothing is written.
                if (exitValue != 0 || (isExist && isEmpty(logFile))) {
                    String stdErrOutput = VCEngine.appInfo().getAppCtx().getResources().getString(R.string.stacktrace_may_be_incomplete) + A_NEW_LINE
                            + A_NEW_LINE + mStdErrOutput.get();
                    writeStackTrace(logFile, stdErrOutput, !isExist);
                }
            }
        }

        // The only return, so the listener receives 0 whatever happened above.
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Exceptions thrown by the listener are logged and not passed on to the task.
        if (mProgressListener != null)
            try {
                mProgressListener.onReceived(values[0]);
            } catch (Exception e) {
                AppLogger.printStackTraceI(e);
            }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if (mListener != null)
            try {
                mListener.onReceived(integer);
            } catch (Exception e) {
                AppLogger.printStackTraceI(e);
            }
    }

    public void setProgressListener(OnIntReceivedListener listener) {
        mProgressListener = listener;
    }

    /**
     * Creates the file only when the caller found it missing, then appends after any existing
     * content. Only IOExceptions from creating or opening the file are caught here.
     */
    private void writeStackTrace(File f, String stackTrace, boolean createNewFile) {
        try {
            if (createNewFile) {
                f.createNewFile();
            }
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(f, true)));
            out.println(stackTrace);
            out.close();
        } catch (IOException ie) {
            AppLogger.printStackTraceI(ie);
        }
    }

    /**
     * A zero length short-circuits without opening the file. If reading fails, the exception is
     * logged and the file counts as not empty.
     */
    private boolean isEmpty(File f) {
        if (f.length() == 0)
            return true;
        try (BufferedReader br = new BufferedReader(new FileReader(f))) {
            if (br.readLine() == null)
                return true;
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
        }

        return false;
    }
}
