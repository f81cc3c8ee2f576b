/*
 * Manages the app's chat file storage: a chats directory under the external files dir, which is
 * also handed to the native file transfer layer as its download path, and a temp directory for
 * copies. On top of that storage it resolves local files for chat items, copies content in, purges
 * old files, opens files in other apps and copies media to shared collections. A single instance
 * is created lazily and shared. Deletions run on its one background thread, while lookups and
 * copies run on the caller's thread, and lookups deliver their result through a callback invoked
 * before the method returns.
 */
package com.vc.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.vc.data.chat.Files.ChatFileDescription;
import com.vc.data.chat.Files.FileType;
import com.vc.data.chat.Files.IFileView;
import com.vc.data.chat.Files.LocalFileWrapper;
import com.vc.data.chat.Files.LocalRequestFile;
import com.vc.data.chat.Files.MediaContentObserver;
import com.vc.data.chat.Files.TCFileEntry;
import com.vc.data.preference.PreferencesManager;
import com.vc.intent.EventMediaUploadFinished;
import com.vc.jnilib.FileTransferJni;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatTypes;
import com.vc.model.VCEngine;
import com.vc.utils.convertvalues.DateTimeHelper;
import com.vc.utils.log.AppLogger;

import de.greenrobot.event.EventBus;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.jetbrains.annotations.Nullable;

public class FileManager {

    private static final String TAG = "FileManager";
    /**
     * FileProvider.getUriForFile only accepts an authority declared for a provider, so this string
     * must match that declaration. Both openForView and uploadMedia depend on it.
     */
    static final String FILE_PROVIDER_AUTHORITIES = "com.trueconf.videochat.fileprovider";

    /**
     * A single thread handles all background deletions, so deleteFile and deleteOldChatFiles tasks
     * run one at a time, in submission order, off the caller's thread.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static final String PREVIEW = "_preview_";
    private static final String CHAT_DIR = "/chats";
    private static final String TEMP_DIR = "/temp";

    private static FileManager INSTANCE;

    /**
     * Receives the found file, or null, together with whether the preview variant was the one
     * looked up.
     */
    public interface GetFileCallBack {
        void onComplete(File file, boolean isPreview);
    }

    /**
     * Prefers the full file over the preview: the name from genLocalName(false) is tried first,
     * then genLocalName(true). If neither exists, the wrapper carries no file and no state.
     * requestFile is still called exactly once, synchronously.
     */
    public void getFile(final ChatFileDescription fDesc, LocalRequestFile requestFile) {


        final LocalFileWrapper localFileWrapper = new LocalFileWrapper();
        File dir = getChatDir();
        File file = new File(dir, fDesc.genLocalName(false));

        if (file.exists()) {
            localFileWrapper.setFile(file);
            localFileWrapper.setFileState(IFileView.FileState.Origin);
        } else {
            file = new File(dir, fDesc.genLocalName(true));
            if (file.exists()) {
                localFileWrapper.setFile(file);
                localFileWrapper.setFileState(IFileView.FileState.Preview);
            } else {
                fDesc.genLocalName(false);
            }

        }

        requestFile.onRequestCompleted(localFileWrapper);
    }


    /**
     * Asks the native layer where the item's file is stored. An empty path, or a path to a missing
     * file, leaves the wrapper empty. A file found here is always marked Origin, never Preview.
     */
    public void getFile(JniChatItem item, LocalRequestFile requestFile) {

        LocalFileWrapper localFileWrapper = new LocalFileWrapper();

        String path = FileTransferJni.GetFilePath(item.id);

        AppLogger.i(TAG, "get file path by item id - " + item.id + ", path - " + path);

        File file = null;
        if (!path.isEmpty()) {
            file = new File(path);
            file = file.exists() ? file : null;
        }


        if (file != null) {
            localFileWrapper.setFile(file);
            localFileWrapper.setFileState(IFileView.FileState.Origin);
        }
        requestFile.onRequestCompleted(localFileWrapper);


    }

    /**
     * When run, looks for fileName in the chat directory and passes the file, or null if it is
     * absent, to the callback on whichever thread runs it.
     */
    private class GetFileRunnable implements Runnable {

        String fileName;
        final String chatId;
        final boolean preview;
        final GetFileCallBack callback;

        public GetFileRunnable(String chatId, String fileName, boolean preview, GetFileCallBack callback) {
            this.chatId = chatId;
            this.fileName = fileName;
            this.preview = preview;
            this.callback = callback;
        }

        @Override
            public void run() {
                File dir = getChatDir();
                File file = new File(dir, fileName);
                callback.onComplete((file.exists()) ? file : null, preview);
            }
    }

    private static final Object lock = new Object();

    public static FileManager getINSTANCE() {

        synchronized (lock) {

            if (INSTANCE == null) {
                INSTANCE = new FileManager();
            }
        }

        return INSTANCE;
    }


    private FileManager() {
       checkChatDirectory();
    }

    /**
     * Calls SetDownloadPath only when the native path differs from the chat directory's absolute
     * path, so repeated setup does not reset it.
     */
    private void checkChatDirectory() {

        String chatDir = getChatDir().getAbsolutePath();
        if(!FileTransferJni.GetDownloadPath().equals(chatDir))
            FileTransferJni.SetDownloadPath(chatDir);

    }

    /**
     * Creates the chats directory if it is missing and returns it. Unlike getTempDir, it returns
     * the directory whatever mkdirs reports.
     */
    public File getChatDir() {

        File dir = VCEngine.appInfo().getAppCtx().getExternalFilesDir(CHAT_DIR);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Returns null only when the temp directory is missing and mkdirs fails. createTempFile turns
     * that null into an IOException.
     */
    @Nullable
    public File getTempDir() {

        File dir = VCEngine.appInfo().getAppCtx().getExternalFilesDir(TEMP_DIR);

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }

        return dir;
    }

    /**
     * name is used as a full path, not resolved against the chat directory. The delete happens
     * later on the executor, and a file that does not exist is ignored.
     */
    public void deleteFile(String name) {
        executor.execute(new DeleteFileRunnable(name));
    }

    /**
     * Deletes each top-level entry of the chats directory, then the directory itself, which
     * File.delete removes only once it is empty.
     */
    public void deleteChatDir(String chatId) {

        File dir = getChatDir();

        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();

            for (File file : files) {
                file.delete();
            }

            dir.delete();
        }

    }


    /**
     * Method for check last time check and remove old files
     */
    public void deleteOldFilesIfNeed() {

        PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
        long lastCheckTime = pm.getTimeLastCheckOldFiles();

        // A stored time of 0 means no purge has run yet. Otherwise a purge runs only when
        // itDifferentDays reports that the stored time and now fall on different days. The cutoff
        // is getNDaysAgoTime applied to the configured number of storage days.
        if (lastCheckTime == 0 || DateTimeHelper.itDifferentDays(lastCheckTime, System.currentTimeMillis())) {
            long timeLimit = DateTimeHelper.getNDaysAgoTime(pm.getFileStorageDaysCount());
            deleteOldChatFiles(timeLimit);
        }

    }

    private void deleteTempFiles() {

        File mDir = getTempDir();

        if (mDir != null) {
            mDir.delete();
        }
    }

    /**
     * Runs on the executor: files in the chats directory last modified before timeLimit are
     * deleted. The check time is stored afterwards even if listFiles returned null, so the next
     * check waits for another day.
     */
    private void deleteOldChatFiles(long timeLimit) {

        executor.execute(() -> {
            AppLogger.i(TAG, "deleteOldFiles start");
            File mDir = VCEngine.appInfo().getAppCtx().getExternalFilesDir(CHAT_DIR);

            File[] filesArr = null;
            filesArr = mDir.listFiles();

            if (filesArr != null) {

                for (File file : filesArr) {
                    if (file.lastModified() < timeLimit) {
                        AppLogger.i(TAG, "file " + file.getName() + "was delete");
                        file.delete();
                    }
                }
            }

            PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
            pm.setTimeLastCheckOldFiles(System.currentTimeMillis());
        });
    }


    /**
     * Copies source into a new temp file called name, in 8 KB chunks. Returns null on any
     * IOException, including when a file of that name already exists in the temp dir, because
     * createTempFile refuses to reuse a name.
     */
    @Nullable
    public  File getTempFile(File source, String name) {

        File tempFile = null;

        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;


        try {
            tempFile = createTempFile(name);

            fileInputStream = new FileInputStream(source);
            fileOutputStream = new FileOutputStream(tempFile);

            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }

        } catch (IOException e) {
            e.printStackTrace();
            tempFile = null;
        } finally {

            closeStream(fileInputStream);
            closeStream(fileOutputStream);

        }

        return tempFile;


    }

    /**
     * A null-tolerant close that logs and swallows IOException, so it can be used in finally
     * blocks without hiding the original failure.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copy TCFileEntry: from {"content://..."} to project path
     * @param tcFileEntry entry to copy
     * @param nameNew new name of file
     * @return new copied file
     */
    @Nullable
    public File copyTcEntryFile(TCFileEntry tcFileEntry, String nameNew) {

        InputStream in = null;
        OutputStream out = null;
        File source;
        File path = FileManager.getINSTANCE().getChatDir();

        File dest;
        try {
            // An empty nameNew falls back to the entry's own name. fileInDir rejects any name that
            // resolves outside the chats directory.
            dest = fileInDir(path, nameNew.isEmpty() ? tcFileEntry.name : nameNew);
            AppLogger.i(TAG, "Copy file " + dest.getName());
            // An existing file of that name is replaced. If it cannot be deleted, the old file is
            // returned unchanged and nothing is copied.
            if (dest.exists())
                if (!dest.delete()) {
                    AppLogger.w(TAG, "Error deleting a existing file " + dest.getName());
                    return dest;
                }

            if (dest.createNewFile()) {
                // Content URIs are read through the ContentResolver. Without a URI, the entry's
                // path is opened as a plain file.
                if(tcFileEntry.uri != null) {
                    in = VCEngine.appInfo().getAppCtx().getContentResolver().openInputStream(tcFileEntry.uri);
                }
                else {
                    source = new File(tcFileEntry.path);
                    in = new FileInputStream(source);
                }
                out = new FileOutputStream(dest);

                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
            } else {
                // createNewFile returning false is turned into an IOException, so it takes the
                // same null-returning path as other I/O failures.
                throw new IOException(nameNew);
            }

        } catch (IOException io) {
            AppLogger.w(TAG, "Can't create file " + io.getMessage());
            dest = null;
        } finally {
            FileManager.closeStream(out);
            FileManager.closeStream(in);
        }


        return dest;

    }

    /**
     * Copies a content URI into the temp dir under newName. Unlike copyTcEntryFile, it does not
     * replace an existing file: createNewFile fails and the result is null. The result is also
     * null when the temp dir is unavailable.
     */
    @Nullable
    public  File copyToTempDir(Uri srcUri, String newName) {

        InputStream inputStream = null;
        OutputStream outputStream = null;
        File dest = null;
        File tempDir = getINSTANCE().getTempDir();

        if (tempDir != null) {
            try {
                dest = fileInDir(tempDir, newName);
                if (dest.createNewFile()) {
                    inputStream = VCEngine.appInfo().getAppCtx().getContentResolver().openInputStream(srcUri);
                    outputStream = new FileOutputStream(dest);

                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1)
                        outputStream.write(buffer, 0, read);

                } else {
                    throw new IOException(newName);
                }

            } catch (IOException io) {
                AppLogger.w(TAG, "Can't create file " + io.getMessage());
                dest = null;
            } finally {
                FileManager.closeStream(outputStream);
                FileManager.closeStream(inputStream);
            }
        }

        return dest;

    }

    /**
     * Creates a temporary file in the temp directory of the application.
     *
     * @param nameNew The name of the file to create.
     * @return A File object representing the temporary file.
     * @throws IOException if an I/O error occurs.
     */
    @Nullable
    public  File createTempFile(String nameNew) throws IOException {

        // Throws instead of returning null, so getTempFile's catch turns both a missing temp dir
        // and a name clash into a null result.
        File path = FileManager.getINSTANCE().getTempDir();
        if (path == null) {
            throw new IOException("Can't get temp dir");
        }
        File dest = fileInDir(path, nameNew);
        if (!dest.createNewFile()) {
            throw new IOException("Can't create temp file");
        }
        return dest;

    }

    /**
     * Guards against names that leave dir. With dir /a/chats, "../x" canonicalizes to /a/x and "x"
     * to /a/chats/x, and only the second starts with /a/chats/. The trailing separator also stops
     * a sibling such as /a/chats2/x from passing the prefix test.
     */
    private static File fileInDir(File dir, String name) throws IOException {
        File dest = new File(dir.getAbsolutePath(), name);
        String basePath = dir.getCanonicalPath() + File.separator;
        if (!dest.getCanonicalPath().startsWith(basePath)) {
            throw new IOException(name);
        }
        return dest;
    }


    private class DeleteFileRunnable implements Runnable {
        String filePath;

        public DeleteFileRunnable(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void run() {
            File fileForDelete = new File(filePath);
            if (fileForDelete.exists()) {
                fileForDelete.delete();
            }
        }
    }

    /**
     * Method for open view file in 3 party app
     *
     * @param file file to open
     */

    public static void openForView(File file) {

        if (file == null || !file.exists())
            return;

        MimeTypeMap myMime = MimeTypeMap.getSingleton();

        String extension = FileType.getExtension(file.getName());

        // The MIME type comes from the file extension and may be null when the map has no entry
        // for it.
        String mimeType = myMime.getMimeTypeFromExtension(extension);

        Intent newIntent = new Intent();
        newIntent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is started from the application context. The
        // read grant lets the viewer open the FileProvider URI.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(VCEngine.appInfo().getAppCtx(), FILE_PROVIDER_AUTHORITIES, file);
        newIntent.setDataAndType(uri, mimeType);

        try {
            VCEngine.appInfo().getAppCtx().startActivity(newIntent);
        } catch (ActivityNotFoundException aNFe) {
            // When no app can view the file, a short toast is shown instead of throwing.
            Toast.makeText(VCEngine.appInfo().getAppCtx(), "Activity Not Found", Toast.LENGTH_SHORT).show();
            aNFe.printStackTrace();
        }
    }

    /**
     * Types of Directory
     */
    public enum DIRECTORY {
        PICTURES,
        MOVIES,
        DOWNLOADS
    }


    /**
     * Query downloaded item for upload to MediaStore
     *
     * @param context App Context
     * @param item    Item to download and upload
     */
    public static void uploadMedia(Context context, JniChatItem item) {

        // getFile calls back synchronously, so everything below runs on the caller's thread before
        // uploadMedia returns. If the item has no local file, no event is posted at all. An
        // exception posts an EventMediaUploadFinished with no arguments.
        try {
            FileManager.getINSTANCE()
                    .getFile(item, localFileWrapper -> {

                        if (localFileWrapper != null && localFileWrapper.getFile() != null) {

                            File file = localFileWrapper.getFile();
                            DIRECTORY directory = getDirectoryByItemType(ChatManagerHelper.considerAsType(item));
                            // The source is read through this FileProvider URI and written to the
                            // target URI that MediaContentObserver builds for the chosen
                            // directory. If either URI is null, result stays false and the event
                            // reports failure.
                            Uri destUri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITIES, localFileWrapper.getFile());
                            Uri targetUri = MediaContentObserver.createTargetUri(file, directory);

                            boolean result = false;

                            if (destUri != null && targetUri != null) {
                                result = moveMedia(destUri, targetUri);
                            }


                            EventBus.getDefault().post(new EventMediaUploadFinished(file.getName(), result, directory));

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new EventMediaUploadFinished());
        }

    }

    /**
     * @param itemType - Chat Item Type
     * @return directory - in types of {@link DIRECTORY}
     */
    private static DIRECTORY getDirectoryByItemType(JniChatTypes.ItemType itemType) {

        DIRECTORY directory;
        // Videos go to MOVIES, images to PICTURES, and every other item type to DOWNLOADS.
        switch (itemType) {
            case ITVideo:
                directory = DIRECTORY.MOVIES;
                break;
            case ITImage:
                directory = DIRECTORY.PICTURES;
                break;
            default:
                directory = DIRECTORY.DOWNLOADS;
                break;
        }
        return directory;
    }


    /**
     * Write file on new directory
     *
     * @param sourceUri - Uri for source
     * @param targetUri - Uri for destination directory
     * @return true - success saved, false - error
     */
    private static boolean moveMedia(Uri sourceUri, Uri targetUri) {
        // Copies the bytes in 1 KB chunks and leaves the source in place. Try-with-resources
        // closes both streams, and any IOException makes the method return false.
        try (InputStream inputStream = VCEngine.appInfo().getAppCtx().getContentResolver().openInputStream(sourceUri);
             OutputStream fileOutputStream = VCEngine.appInfo().getAppCtx().getContentResolver().openOutputStream(targetUri)) {

            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, length);
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}
