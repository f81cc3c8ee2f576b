/*
 * Tracks one chat file fetched through the app downloader and pushes its state to attached views.
 * On construction it asks FileManager for a local copy. If there is none, it queues a download:
 * with the flag true when the size is positive and canDownload allows it, or with the flag false
 * when the size is not positive. Download results replace the file wrapper, and each state push is
 * posted to the given handler, so views are touched on that handler's thread.
 */
package com.vc.data.chat.Files;

import android.os.Handler;

import com.vc.data.enums.FileTransferState;
import com.vc.utils.FileDownloader;
import com.vc.utils.FileManager;

import java.io.File;

public class FileHolder implements IFileHolder {
    private final String TAG = "FileHolder";
    private IFileView mFileView;
    private IProcessView mProccesView;
    private ChatFileDescription mFDesc;
    private LocalFileWrapper mLocalFileWrapper = new LocalFileWrapper();
    private Handler mHandler;

    /**
     * Any downloader state other than IDLE counts as downloading, so a click during that time
     * stops the task.
     */
    private boolean isDownloading() {
        return FileDownloader.getINSTANCE().getDownloadingState(mFDesc.id) != FileTransferState.IDLE;
    }


    public FileHolder(ChatFileDescription fDesc, Handler handler) {
        mHandler = handler;
        mFDesc = fDesc;
        FileManager.getINSTANCE().getFile(fDesc,requestFile);
    }


    @Override
    public void attachViews(IFileView fileView, IProcessView processView) {
        mFileView = fileView;
        mProccesView = processView;
        FileDownloader.getINSTANCE().bindToTask(mFDesc.id,processView);
        notifyStateView();
    }

    @Override
    public void detachViews() {
        mFileView = null;
        mProccesView = null;
        FileDownloader.getINSTANCE().unBindToTask(mFDesc.id);
    }

    /**
     * Acts as a toggle. A running task is stopped; otherwise a download starts unless the file is
     * already Origin, and the current progress view is bound to the new task.
     */
    @Override
    public void onClick() {
        if (isDownloading()) {
            FileDownloader.getINSTANCE().stopDownloadingIfNeed(mFDesc.id);
        }else if(mLocalFileWrapper.getFileState() != IFileView.FileState.Origin) {
            FileDownloader.getINSTANCE().addDownloadTask(mFDesc, taskListener,true);
            FileDownloader.getINSTANCE().bindToTask(mFDesc.id,mProccesView);
        }
    }

    @Override
    public File getFile() {
        if(mLocalFileWrapper!=null)
            return mLocalFileWrapper.getFile();
        return null;
    }

    @Override
    public IFileView.FileState getFileState() {
        return mLocalFileWrapper.getFileState();
    }

    private void setFileWraper(LocalFileWrapper localFileWrapper){
        mLocalFileWrapper = localFileWrapper;
        notifyStateView();
    }

    private void notifyStateView(){
        // mFileView is read when the posted task runs, so a view detached in the meantime gets no
        // update.
        mHandler.post(() -> {
            if(mFileView!=null)
                mFileView.onFileUpdate(mLocalFileWrapper);
        });
    }


    /**
     * The wrapper returned by the task becomes the current one whatever its outcome.
     */
    private DownloadTaskListener taskListener = (id, sucessful) -> setFileWraper(sucessful);

    private LocalRequestFile requestFile = new LocalRequestFile() {
        @Override
        public void onRequestCompleted(LocalFileWrapper localFileWrapper) {
            if(localFileWrapper.getFile()!=null){
                setFileWraper(localFileWrapper);
            }else{
                // A positive size must pass canDownload first, and it is narrowed to int for that
                // check.
                long fSize = mFDesc.jniFileInfo.size;
                if(fSize>0){
                    if(FileDownloader.canDownload(mFDesc,(int)fSize))
                        FileDownloader.getINSTANCE().addDownloadTask(mFDesc, taskListener,true);
                }else{
                    FileDownloader.getINSTANCE().addDownloadTask(mFDesc,taskListener,false);
                }

            }
        }
    };
}
