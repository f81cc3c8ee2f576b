/*
 * Drives one chat file through the native file transfer layer and mirrors its state to attached
 * views. The constructor reads the native torrent status and maps it to a FileTransferState. When
 * that state is idle, the native progress is zero and canDownload allows the positive size, it
 * accepts the transfer at once. While views are attached, the holder is registered on the default
 * EventBus, and transfer events for its item update progress and state. Clicks accept or decline
 * the transfer; reaching DONE loads the local file wrapper, and reaching ERROR removes the file of
 * that name from the chat directory.
 */
package com.vc.data.chat.Files;

import com.vc.data.enums.FileTransferState;
import com.vc.intent.chat.EventOnUpdateTransferState;
import com.vc.jnilib.FileTransferJni;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.utils.FileDownloader;
import com.vc.utils.FileManager;
import com.vc.utils.log.AppLogger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class FileHolderJni implements IFileHolder {
    private final String TAG = "FileHolderJni";
    private IFileView mFileView;
    private IProcessView mProccesView;
    private ChatFileDescription mFDesc;
    private LocalFileWrapper mLocalFileWrapper = new LocalFileWrapper();
    private JniChatItem mJniChatItem;
    /**
     * Progress from transfer events, shown against the total of 100 that attachViews sets.
     */
    int mProcess = 0;
    /**
     * Null until the constructor's first status mapping.
     */
    private FileTransferState mState;

    public boolean isRunning() {
        return mState == FileTransferState.RUNNING;
    }


    public FileHolderJni(JniChatItem jniChatItem) {
        mJniChatItem = jniChatItem;
        mFDesc = new ChatFileDescription(jniChatItem);
        setFileTransferState(FileTransferJni.GetFileTorrentStatus(mJniChatItem.id));
        if(mState==FileTransferState.IDLE) {
            startDownloadIfCan();
        }
    }

    private void startDownloadIfCan(){
       // Only a transfer with zero native progress is accepted automatically, so one already under
       // way is left as it is.
       if(FileTransferJni.GetFileProgress(mJniChatItem.id)==0){
           long fSize = mFDesc.jniFileInfo.size;
           if(fSize>0) {
               if (FileDownloader.canDownload(mFDesc, (int) fSize)) {
                   AppLogger.i("FileTransfer", "OnFileRequestResponse true");
                   FileTransferJni.OnFileRequestResponse(mJniChatItem.id, true);
               }
           }
       }
    }



    @Override
    public void attachViews(IFileView fileView, IProcessView processView) {
        mFileView = fileView;
        mProccesView = processView;
        // Pushes total, state and progress at once, so a re-bound view shows current values
        // without waiting for an event.
        mProccesView.onTotalSizeChange(100);
        processView.onProcessStateChange(mState);
        processView.onProcessChanged(mProcess);
        // The check avoids a second registration when views are re-attached without a detach;
        // EventBus throws on double registration.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        notifyFileStateView();
    }

    @Override
    public void detachViews() {
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        mFileView = null;
        mProccesView = null;
    }

    @Override
    public void onClick() {
        // Clicks do nothing once the transfer has failed.
        if(mState == FileTransferState.ERROR)
            return;

        // A running transfer is declined, its progress reset to 0 and its state set to IDLE. Any
        // other non-error state is accepted and shown as RUNNING straight away, before the next
        // native event arrives.
        if(isRunning()) {
            AppLogger.i("FileTransfer", "OnFileRequestResponse true");
            FileTransferJni.OnFileRequestResponse(mJniChatItem.id, false);
            mProcess = 0;
            mState = FileTransferState.IDLE;
        } else {
            AppLogger.i("FileTransfer", "OnFileRequestResponse false");
            FileTransferJni.OnFileRequestResponse(mJniChatItem.id, true);
            mState = FileTransferState.RUNNING;
        }

        notifyProgressView();
        notifyFileStateView();
    }

    @Override
    public File getFile() {
        if(mLocalFileWrapper != null) {
            return mLocalFileWrapper.getFile();
        }
        return null;
    }

    @Override
    public IFileView.FileState getFileState() {
        return mLocalFileWrapper.getFileState();
    }


    private void setFileTransferState(FileTransferJni.TorrentStatus status)
    {
        FileTransferState state = stateFromStatus(status);

        // Statuses that map to the current state are ignored, so views are notified only on a
        // change; on the first call mState is null, so the check does not stop it.
        if (mState != null && mState.ordinal() == state.ordinal())
            return;

        mState = state;
        if (mState == FileTransferState.DONE) {
            // The wrapper is replaced inside the callback, so the notify below shows whichever
            // wrapper is current at that moment.
            FileManager.getINSTANCE().getFile(mJniChatItem, localFileWrapper -> mLocalFileWrapper = localFileWrapper);
        }
        notifyFileStateView();
        if(mState.equals(FileTransferState.ERROR)) {
            File chatDir = FileManager.getINSTANCE().getChatDir();
            // The path is built from the file's name, so the containment check below stops a name
            // such as "../x" from deleting a file outside the chat directory.
            String filePath = chatDir.getAbsolutePath().concat(File.separator).concat(mFDesc.name);
            if (isInsideDir(chatDir, new File(filePath))) {
                FileManager.getINSTANCE().deleteFile(filePath);
            }
        }
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Canonical paths resolve ".." and links, and the trailing separator stops a sibling
            // such as "/data/chat2/f" from matching base "/data/chat"; a resolution failure counts
            // as outside.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * EventBus delivers this method on the main thread; events for other item ids are ignored.
     */
    public void onEventMainThread(final EventOnUpdateTransferState event) {
            if(event.uniqueId.equals(mJniChatItem.id)) {
                mProcess = event.progress;
                setFileTransferState(event.status);
                notifyProgressView();
            }
    }


    /**
     * file_unavailable maps to WAITING, and any status not listed maps to IDLE.
     */
    private FileTransferState stateFromStatus(FileTransferJni.TorrentStatus status) {
        switch (status) {
            case download_complete:
            case upload_complete:
                return FileTransferState.DONE;
            case download_started:
            case upload_started:
                return FileTransferState.RUNNING;
            case undefined_error:
            case file_has_not_been_sent:
                return FileTransferState.ERROR;
            case file_unavailable:
                return FileTransferState.WAITING;
            default:
                return FileTransferState.IDLE;
        }
    }

    private void notifyProgressView(){
        if(mProccesView != null){
            mProccesView.onProcessStateChange(mState);
            mProccesView.onProcessChanged(mProcess);
        }
    }

    private void notifyFileStateView(){
        if(mFileView != null){
            mFileView.onFileUpdate(mLocalFileWrapper);
        }
    }

}
