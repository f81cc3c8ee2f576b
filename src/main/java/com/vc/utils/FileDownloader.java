/*
 * Keeps one process-wide registry of file download tasks, keyed by the file description's id, and
 * lets views attach to a running task or detach from it. Each task gets this object as its
 * FinishListener and reports back through onFinish, which drops the task once it reports IDLE.
 * stopDownloadingIfNeed and removeAllTask stop tasks and drop them directly. canDownload
 * separately decides, from network state and media preferences, whether a file may be fetched.
 */
package com.vc.utils;

import com.vc.data.chat.Files.ChatFileDescription;
import com.vc.data.chat.Files.DownloadTaskListener;
import com.vc.data.chat.Files.FileType;
import com.vc.data.chat.Files.IProcessView;
import com.vc.data.enums.FileTransferState;
import com.vc.data.preference.PreferencesManager;
import com.vc.interfaces.FinishListener;
import com.vc.model.VCEngine;
import com.vc.tasks.FileDownloadingTask;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class FileDownloader implements FinishListener {


    private static FileDownloader INSTANCE;
    private static final Object lock = new Object();
    /**
     * Maps a file id to its task. There is at most one task per id, because addDownloadTask
     * ignores an id that is already present.
     */
    private AtomicReference<HashMap<String, FileDownloadingTask>> tasks = new AtomicReference<>(new HashMap<>());

    public static FileDownloader getINSTANCE() {

        synchronized (lock) {

            if (INSTANCE == null) {
                INSTANCE = new FileDownloader();
            }
        }

        return INSTANCE;
    }

    @Override
    public void onFinish(String id, FileTransferState mState) {
        if (mState == FileTransferState.IDLE) {
            tasks.get().remove(id);
        }

    }

    /**
     * A second call with the same fDesc.id is ignored, even with a different listener or force
     * flag, until the first task has been removed.
     */
    public void addDownloadTask(ChatFileDescription fDesc, DownloadTaskListener taskListener, boolean force) {
        if (!tasks.get().containsKey(fDesc.id)) {
            tasks.get().put(fDesc.id, new FileDownloadingTask(fDesc, taskListener, this, force));
        }
    }

    public void bindToTask(String id, IProcessView processView) {
        FileDownloadingTask task = tasks.get().get(id);
        if (task != null) {
            task.setProcessView(processView);
        }
    }

    public void unBindToTask(String id) {
        FileDownloadingTask task = tasks.get().get(id);
        if (task != null) {
            task.setProcessView(null);
        }
    }


    public FileTransferState getDownloadingState(String id) {
        FileDownloadingTask task = tasks.get().get(id);

        // An id with no task reads as IDLE, the same state that removes a finished task, so
        // callers cannot tell "never started" from "finished".
        return task == null ? FileTransferState.IDLE : task.getState();
    }

    public void stopDownloadingIfNeed(String id) {
        FileDownloadingTask task = getTask(id);

        if (task != null) {
            task.stopTask(true);
            tasks.get().remove(id);
        }
    }

    public FileDownloadingTask getTask(String id) {
        return tasks.get().get(id);
    }

    public void removeAllTask() {
        Set<String> ids = tasks.get().keySet();
        for (String id : ids) {
            FileDownloadingTask task = tasks.get().get(id);
            if (task != null) {
                task.stopTask(false);
            }
        }
        tasks.get().clear();
    }


    /**
     * Returns false when there is no internet connection or the type is OTHER. Otherwise, a type
     * listed in the media preference for the current network (Wi-Fi or not, roaming or not) is
     * allowed at any size, and any other type only below 2 MiB. For example, with
     * preferredFileLength 3,000,000 and an unlisted type, 3,000,000 < 2,097,152 is false, so the
     * result is false.
     */
    public static boolean canDownload(ChatFileDescription fDesc, int preferredFileLength) {


        boolean result = false;

        PreferencesManager manager = new PreferencesManager(VCEngine.appInfo().getAppCtx());

        int mediaAllowedLength = 2 * 1024 * 1024;

        if (VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().isInInet() && !fDesc.fType.equals(FileType.Type.OTHER)) {
            boolean isWiFi = VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().getAvailableNetworkName().equalsIgnoreCase("wifi");
            boolean isRoaming = VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().isRoaming();
            Set<String> pmDownloadPref = manager.getDownloadMediaPref(isWiFi, isRoaming);
            // When no preference set is stored, checkFirstMediaDownloadPref is called and the set
            // is read again before use.
            if (pmDownloadPref == null){
                manager.checkFirstMediaDownloadPref();
                pmDownloadPref = manager.getDownloadMediaPref(isWiFi, isRoaming);
            }
            if (pmDownloadPref.contains(fDesc.fType.toString()))
                result = true;
            else
                result = preferredFileLength < mediaAllowedLength;
        }

        return result;
    }


}
