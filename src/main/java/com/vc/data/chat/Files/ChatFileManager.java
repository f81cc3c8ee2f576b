/*
 * Keeps one process-wide cache of file holders keyed by chat item id, creating each holder on
 * first request and reusing it until clear() empties the map. The holder type is chosen per item:
 * a non-empty magnet link selects the native transfer holder, and any other item gets the
 * downloader-backed FileHolder with the main-thread handler for view updates. Every public lookup
 * creates the holder if it is missing, including detach and click.
 */
package com.vc.data.chat.Files;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniFileInfo;

import java.util.HashMap;
import java.util.Objects;

public class ChatFileManager {
    private HandlerThread bgThread = new HandlerThread("ChatFileManager thread");
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ChatFileManager Instance;
    private HashMap<String,IFileHolder> fileHolders;
    private Handler bgHandler;
    private Handler mHandler;



    public static ChatFileManager getInstance(){
        if(Instance==null)
            Instance = new ChatFileManager();
        return Instance;
    }

    /**
     * The thread is started before getLooper because a HandlerThread has no looper until it runs;
     * mHandler posts to the main looper.
     */
    private ChatFileManager(){
        bgThread.setPriority(Thread.NORM_PRIORITY);
        bgThread.start();
        bgHandler = new Handler(bgThread.getLooper());
        mHandler = new Handler(Looper.getMainLooper());
        fileHolders = new HashMap<>();
    }

    public void dettach(JniChatItem jniChatItem){
        IFileHolder fh = getFileHolder(jniChatItem);
        fh.detachViews();
    }

    public void onFileClick(JniChatItem jniChatItem){
        IFileHolder fh = getFileHolder(jniChatItem);
        fh.onClick();
    }


    public void clear(){
        fileHolders.clear();
    }

    private boolean canUseFileTransfer(JniChatItem jniChatItem){
        // Assumes extInfo is a JniFileInfo; the cast throws for any other type.
        return !((JniFileInfo) jniChatItem.extInfo).magnetLink.isEmpty();
    }

    public  IFileHolder getFileHolder(JniChatItem jniChatItem){
        IFileHolder fh = fileHolders.get(jniChatItem.id);
        if(fh==null){
            if(canUseFileTransfer(jniChatItem))
                fh = new FileHolderJni(jniChatItem);
            else
                fh = new FileHolder(new ChatFileDescription(jniChatItem),mHandler);
            fileHolders.put(jniChatItem.id,fh);
        }

        return fh;
    }

    public boolean isItemFileDownloaded(JniChatItem item){
        IFileHolder iFileHolder = getFileHolder(item);
        // Origin means the local file is present. A holder created by this call reports the
        // wrapper's default None until its file lookup installs a new wrapper.
        return iFileHolder.getFileState() == IFileView.FileState.Origin;
    }

    /**
     * Attaches the views to the cached holder for fDesc.id, or creates, attaches and caches a
     * FileHolder when there is none; it never creates the native variant.
     */
    private class BindingRunnable implements Runnable {
        ChatFileDescription fDesc;
        IFileView fileView;
        IProcessView iProcessView;

        BindingRunnable(ChatFileDescription fDesc, IFileView fileView, IProcessView iProcessView) {
            this.fDesc = fDesc;
            this.fileView = fileView;
            this.iProcessView = iProcessView;
        }

        @Override
        public void run() {
            String id = fDesc.id;
            if (fileHolders.containsKey(id)) {
                Objects.requireNonNull(fileHolders.get(id)).attachViews(fileView, iProcessView);
            }else{
                FileHolder fh = new FileHolder(fDesc, mHandler);
                fh.attachViews(fileView, iProcessView);
                fileHolders.put(id, fh);
            }
        }
    }

}
