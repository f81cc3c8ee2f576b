/*
 * Downloads one chat file over HTTP or HTTPS on a single-thread scheduled executor, writes it to
 * the chat directory and reports size, progress and state to an optional view on the main thread.
 * The constructor picks the request mode from the file type and schedules the first attempt at
 * once. Each attempt opens a Connection for the status and headers, retries after TIMEOUT on a 404
 * code or an HTML content type until the attempt count passes MAX_ATTEMPT_COUNT, and otherwise
 * streams the body, falling back to the image preview when FileDownloader refuses an original
 * image. State lives in an AtomicReference; finished attempts hand a LocalFileWrapper to
 * taskListener, and finishListener receives the final state.
 */
package com.vc.tasks;

import android.os.Handler;
import android.os.Looper;

import com.vc.data.chat.Files.ChatFileDescription;
import com.vc.data.chat.Files.DownloadTaskListener;
import com.vc.data.chat.Files.FileType;
import com.vc.data.chat.Files.IFileView;
import com.vc.data.chat.Files.IProcessView;
import com.vc.data.chat.Files.LocalFileWrapper;
import com.vc.data.enums.FileTransferState;
import com.vc.interfaces.FinishListener;
import com.vc.model.VCEngine;

import com.vc.utils.FileDownloader;
import com.vc.utils.FileManager;
import com.vc.utils.log.AppLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;

public class FileDownloadingTask
{
    private static final String TAG = "FileDownloadingTask";
    private final ChatFileDescription fDesc;
    private IProcessView processView;
    private final DownloadTaskListener taskListener;
    private final FinishListener finishListener;
    private FileReguest fileReguest;
    /**
     * Delay in milliseconds before a retried attempt.
     */
    private final long TIMEOUT = 2000;
    /**
     * attempt is raised at the start of each run and delayTask stops once it exceeds this, so with
     * 10 the eleventh failed attempt ends the task: up to eleven attempts.
     */
    private final int MAX_ATTEMPT_COUNT = 10;
    /**
     * A response with this exact content type takes the same retry path as a 404 code.
     */
    private final String TYPE_404 = "text/html; charset=UTF-8";
    private String id;
    /**
     * One thread, so attempts never run at the same time.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * View callbacks are posted to the main thread through this handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last Content-Length seen, replayed to a view attached later.
     */
    private int lenghtOfFile = 0;
    private FileDownloadingRunnable downloadingRunnable;
    private String dir;
    private boolean force = false;
    private final Object lock = new Object();
    /**
     * Read from any thread through getState; writes go through setTaskState.
     */
    private AtomicReference<FileTransferState> mState = new AtomicReference<FileTransferState>(FileTransferState.IDLE);
    private ScheduledFuture<?> scheduledFuture;

    /**
     * The download starts right away, so by the time the constructor returns, scheduledFuture is
     * set and stopTask can be called.
     */
    public FileDownloadingTask(ChatFileDescription fDesc, DownloadTaskListener taskListener, FinishListener finishListener, boolean force)
    {
        this.fDesc = fDesc;
        this.taskListener = taskListener;
        this.finishListener = finishListener;
        this.force = force;
        fileReguest = fDesc.fType.equals(FileType.Type.Photo) ? new FileReguest(FileReguest.TaskType.IM_ORIGIN) : new FileReguest(FileReguest.TaskType.FILE);
        downloadingRunnable = new FileDownloadingRunnable();
        id = fDesc.id;
        dir = fDesc.chatId;
        runTask(force);
    }

    public FileTransferState getState()
    {
        return mState.get();
    }

    /**
     * The state is stored at once, but the view hears about it later on the main thread; each post
     * captures its own state, so the view sees every transition in order.
     */
    private void setTaskState(FileTransferState state)
    {
        AppLogger.i(TAG, "Task state = " + state + ", id = " + id + "dir = " + dir + ", file = " + fileReguest.get());

        mState.set(state);
        handler.post(() ->
        {
            if (processView != null)
                processView.onProcessStateChange(state);
        });
    }

    /**
     * Posting the current length lets a view attached mid-download pick up the total size straight
     * away.
     */
    public void setProcessView(IProcessView processView)
    {
        this.processView = processView;

        handler.post(() ->
        {
            if (this.processView != null)
                this.processView.onTotalSizeChange(lenghtOfFile);
        });
    }

    /**
     * Cancels the pending or running attempt with interruption, resets to IDLE and, when notify is
     * true, reports to finishListener.
     */
    public void stopTask(boolean notify)
    {
        synchronized (lock)
        {
            scheduledFuture.cancel(true);
            setTaskState(FileTransferState.IDLE);
            if (notify)
                finishListener.onFinish(id, mState.get());
        }
    }

    /**
     * Can be called again to restart with a different force flag; the new future replaces the
     * stored one, and the attempt count carries on.
     */
    public void runTask(boolean force)
    {
        AppLogger.i(TAG, "runTask, id = " + id + ", file = " + fDesc.name + "force " + force);
        this.force = force;
        scheduledFuture = executor.schedule(downloadingRunnable, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Called from inside a running attempt: the current future is cancelled before the next
     * attempt is scheduled, or the task is stopped with notification once the limit is passed.
     */
    private void delayTask()
    {
        scheduledFuture.cancel(true);
        if (attempt > MAX_ATTEMPT_COUNT)
        {
            stopTask(true);
        } else
        {

            setTaskState(FileTransferState.WAITING);
            scheduledFuture = executor.schedule(downloadingRunnable, TIMEOUT, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Shared by all runs of this task; only run increments it.
     */
    private int attempt = 0;

    private class FileDownloadingRunnable implements Runnable
    {

        @Override
        public void run()
        {
            ++attempt;
            Connection connection = null;
            setTaskState(FileTransferState.RUNNING);
            InputStream in = null;
            OutputStream out = null;
            File file = null;
            LocalFileWrapper localFileWrapper = new LocalFileWrapper();
            // Each attempt starts by assuming the original file and its local name; the preview
            // fallback below may change both.
            localFileWrapper.setFileState(IFileView.FileState.Origin);
            fDesc.genLocalName(false);
            // Without Internet access the attempt ends at IDLE with no retry, and taskListener is
            // not called.
            if (!VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().isInInet())
            {
                setTaskState(FileTransferState.IDLE);
                finishListener.onFinish(id, mState.get());
                return;
            }

            try
            {
                String urlStr = makeUrl();
                connection = new Connection(urlStr);

                // The body is later read through a new stream on this URL, so the Connection only
                // supplies status, type and length.
                URL url = new URL(urlStr);

                AppLogger.i(TAG, "Url " + urlStr);
                AppLogger.i(TAG, "Attempt  " + attempt);

                String type = connection.getContentType();
                if (type.equals(TYPE_404))
                {
                    AppLogger.w(TAG, url.toString() + " content type " + type);
                    connection.disconnect();
                    delayTask();
                    return;
                }

                int responseCode = connection.getResponseCode();
                AppLogger.i(TAG, "responseCode " + responseCode);
                switch (responseCode)
                {
                    case HttpURLConnection.HTTP_OK:

                    {
                        int total = 0;

                        // Content-Length is -1 when the server does not send it, and that value is
                        // passed to the view and to canDownload.
                        lenghtOfFile = connection.getContentLength();
                        AppLogger.i(TAG, "File length = " + lenghtOfFile);

                        handler.post(() ->
                        {
                            if (processView != null)
                                processView.onTotalSizeChange(lenghtOfFile);
                        });

                        // Without force, a file that FileDownloader rejects is dropped, unless
                        // this was an original-image request. In that case it is marked as a
                        // preview, and the preview URL is downloaded instead.
                        if (!force)
                        {
                            if (!FileDownloader.canDownload(fDesc, lenghtOfFile))
                            {
                                if (!fileReguest.requestStr.contains(FileReguest.IMAGE_DOWNLOAD_ORIGIN_STR))
                                {
                                    connection.disconnect();
                                    setTaskState(FileTransferState.IDLE);
                                    finishListener.onFinish(id, mState.get());
                                    return;
                                }
                                fileReguest = new FileReguest(FileReguest.TaskType.IM_PREVIEW);
                                url = new URL(makeUrl());
                                fDesc.genLocalName(true);
                                localFileWrapper.setFileState(IFileView.FileState.Preview);
                            }
                        } else
                        {
                            // With force the original is always downloaded, whatever its size.
                            localFileWrapper.setFileState(IFileView.FileState.Origin);
                            fDesc.genLocalName(false);
                        }

                        byte data[] = new byte[8 * 1024];

                        // Any earlier copy is deleted, so the download always writes into an empty
                        // file.
                        file = new File(FileManager.getINSTANCE().getChatDir(), fDesc.getLocalName());
                        if (file.exists())
                            file.delete();

                        // If the file cannot be created, the switch is left and taskListener still
                        // receives a wrapper with no file set.
                        if (!file.createNewFile())
                        {
                            setTaskState(FileTransferState.IDLE);
                            break;
                        }

                        in = new BufferedInputStream(url.openStream());
                        out = new BufferedOutputStream(new FileOutputStream(file));
                        int len = 0;
                        try
                        {
                            while ((len = in.read(data)) != -1)
                            {
                                total += len;

                                // A copy of the running total is needed because the lambda may
                                // only capture effectively final values; each 8 KiB chunk posts
                                // its own total.
                                final int finalTotal = total;
                                handler.post(() ->
                                {
                                    if (processView != null)
                                    {
                                        processView.onTotalSizeChange(lenghtOfFile);
                                        processView.onProcessChanged(finalTotal);
                                    }
                                });

                                out.write(data, 0, len);
                            }

                            // Closed here so the data is flushed before the file is handed over;
                            // the finally block closes it again through closeStream.
                            out.close();
                        } catch (IOException e)
                        {
                            // The partial file is removed, and rethrowing sends the error to the
                            // outer catch, which marks the wrapper as having no file.
                            file.delete();
                            setTaskState(FileTransferState.IDLE);
                            throw e;
                        }

                        setTaskState(FileTransferState.IDLE);
                        localFileWrapper.setFile(file);
                    }

                    break;

                    case HttpURLConnection.HTTP_NOT_FOUND:
                        AppLogger.w(TAG, url.toString() + " FILE NOT FOUND");
                        connection.disconnect();
                        delayTask();
                        return;

                    // Any other status ends the attempt at IDLE with no file and no retry.
                    default:
                    {
                        setTaskState(FileTransferState.IDLE);
                    }
                }

            } catch (Exception e)
            {
                // Reached by errors from makeUrl, the Connection constructor, the stream or the
                // rethrow above; the file is removed and the wrapper is marked None.
                AppLogger.w(TAG, e.toString());
                if (file != null)
                    file.delete();

                setTaskState(FileTransferState.IDLE);
                localFileWrapper.setFileState(IFileView.FileState.None);
                e.printStackTrace();
            } finally
            {
                FileManager.closeStream(in);
                FileManager.closeStream(out);
            }

            // connection stays null when the URL could not be built or opened.
            if (connection != null)
                connection.disconnect();
            // Every attempt that gets this far reports its wrapper, even without a file; the retry
            // and no-network paths return earlier and skip this.
            taskListener.onTaskFinished(id, localFileWrapper);
            finishListener.onFinish(id, mState.get());
        }
    }

    private String makeUrl()
    {
        StringBuilder sb = new StringBuilder();
        if (!fDesc.url.contains(fDesc.name))
            sb.append(fDesc.url).append("/").append(fDesc.name).append(fileReguest.requestStr);
        else
            sb.append(fDesc.url).append(fileReguest.requestStr);

        return sb.toString();
    }

    private class Connection
    {
        private HttpURLConnection connection;
        private HttpsURLConnection connectionS;
        private boolean isHttps;

        public Connection(String url) throws IOException
        {
            int endIndex = url.indexOf(":");
            String sub = url.substring(0, endIndex);
            int length = sub.length();

            isHttps = sub.contains("https");
            URL _url = new URL(url);
            if (isHttps)
            {
                connectionS = (HttpsURLConnection) _url.openConnection();
                connectionS.setRequestMethod("GET");

            } else
            {
                connection = (HttpURLConnection) _url.openConnection();
                connection.setRequestMethod("GET");
            }
            // Asks the server not to compress, so the Content-Length read here counts the plain
            // bytes.
            getConnection().addRequestProperty("Accept-Encoding", "identity");
            getConnection().setDoInput(true);
            getConnection().connect();
        }

        public URLConnection getConnection()
        {
            return isHttps ? connectionS : connection;
        }

        public int getContentLength()
        {
            return getConnection().getContentLength();
        }

        public String getContentType()
        {
            // A missing type becomes an empty string, so the equals check in run never gets a
            // null.
            String typeStr = getConnection().getContentType();
            if (typeStr == null)
                typeStr = "";
            return typeStr;
        }

        public void disconnect()
        {
            if (isHttps)
                connectionS.disconnect();
            else
                connection.disconnect();
        }

        public int getResponseCode() throws IOException
        {
            return isHttps ? connectionS.getResponseCode() : connection.getResponseCode();
        }
    }
}
