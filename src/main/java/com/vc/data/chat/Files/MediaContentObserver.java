/*
 * Reads images and videos from the Android MediaStore, watches it for changes, and turns
 * MediaStore rows, arbitrary content URIs and files in the chat directory into TCMediaEntry,
 * TCFileEntry and TCFolderEntry objects. A lazily created singleton builds the column projections,
 * caches whether media may be read, schedules a scan of the chat directory and registers two
 * ContentObservers on a main-looper handler. Each change notification re-reads the affected row
 * and reports it to TCMediaFoldersHolder as changed or removed. Paged image and video lists come
 * back newest first. The chat-directory scan runs on a worker thread and delivers its list through
 * EventBus as EventOnFileEntriesLoaded. createTargetUri inserts new MediaStore rows so files can
 * be saved to shared storage.
 */
package com.vc.data.chat.Files;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.SparseArray;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vc.intent.EventOnFileEntriesLoaded;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatTypes;
import com.vc.model.FileName;
import com.vc.model.VCEngine;
import com.vc.utils.FileManager;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaContentObserver {

    private static final String TAG = "MediaContentObserver";
    /**
     * Singleton created on the first getInstance call; the constructor immediately queries
     * permissions and registers observers, so it needs the application context to be available.
     */
    private static MediaContentObserver Instance;
    /**
     * Cached permission result read by both observers and getMediaFolders; it changes only when
     * updateReadStoragePermission or canReadStorage runs, so a grant made later is ignored until
     * one of them is called.
     */
    private boolean readStoragePermissionGranted = false;
    /**
     * Bound to the main looper, so observer callbacks arrive on the main thread and
     * UpdateFilesRunnable is posted there before it starts its own worker thread.
     */
    private final Handler mHandler;
    /**
     * Columns are looked up by name, so their order here does not matter. The date column is
     * DATE_MODIFIED above API 28 and DATE_TAKEN on 28 and below, and every reader and
     * getDateColumnName make the same choice; if they diverge, getColumnIndexOrThrow throws and
     * the row is lost.
     */
    private final String[] imageProjection;
    private final String[] videoProjection;
    private String[] fileProjection;

    private MediaContentObserver() {
        mHandler = new Handler(Looper.getMainLooper());

        CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(() -> {});

        imageProjection = new String[]
                {
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,
                        ((Build.VERSION.SDK_INT > Build.VERSION_CODES.P) ? MediaStore.Images.Media.DATE_MODIFIED : MediaStore.Images.Media.DATE_TAKEN),
                        MediaStore.Images.Media.ORIENTATION,
                        MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT,
                        MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.MIME_TYPE,
                };

        // Uses the Images.Media constant names, which are the shared MediaColumns names, so they
        // resolve on the video table as well; DURATION is in milliseconds and is converted to
        // seconds by the readers.
        videoProjection = new String[]
                {
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,
                        ((Build.VERSION.SDK_INT > Build.VERSION_CODES.P) ? MediaStore.Images.Media.DATE_MODIFIED : MediaStore.Images.Media.DATE_TAKEN),
                        MediaStore.Images.Media.DURATION,
                        MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.MIME_TYPE
                };

        fileProjection = new String[]
                {
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DISPLAY_NAME,
                        MediaStore.Files.FileColumns.DATA,
                        Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? MediaStore.Files.FileColumns.DATE_MODIFIED : MediaStore.Files.FileColumns.DATE_TAKEN,
                        MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.MIME_TYPE
                };

        // The permission must be checked first because the initial scan below runs only when
        // reading is allowed.
        updateReadStoragePermission();

        if(readStoragePermissionGranted) {
            getRecentFiles();
        }
        // Observers are registered even without permission; their callbacks check the cached flag
        // on each change instead.
        setObservers();
    }

    /**
     * Re-queries the system on every call, so a permission granted after construction is picked up
     * and also stored for the observers and getMediaFolders.
     */
    public boolean canReadStorage() {
        updateReadStoragePermission();
        return readStoragePermissionGranted;
    }

    public static MediaContentObserver getInstance() {
        if (Instance == null) {
            synchronized (MediaContentObserver.class) {
                Instance = new MediaContentObserver();
            }
        }
        return Instance;
    }

    private final ArrayList<TCFileEntry> tcFileEntries = new ArrayList<>();
    /**
     * A single instance is kept so removeCallbacks can drop a pending post before it is posted
     * again, leaving at most one scan queued on the handler.
     */
    private final UpdateFilesRunnable updateFilesRunnable = new UpdateFilesRunnable();

    /**
     * Results always arrive asynchronously through EventBus, not as a return value. The call does
     * nothing while a scan is running, posts a new scan when the cached list is empty, and
     * otherwise reposts the cached list straight away.
     */
    public void getRecentFiles() {
        if (updateFilesRunnable.isRunning()) {
           return;
        }
        if(tcFileEntries.isEmpty()){
            mHandler.removeCallbacks(updateFilesRunnable);
            mHandler.post(updateFilesRunnable);
        }else {
            EventBus.getDefault().post(new EventOnFileEntriesLoaded(tcFileEntries));
        }
    }

    /**
     * Below API 33 a single READ_EXTERNAL_STORAGE check decides the result. From API 33 on, both
     * READ_MEDIA_IMAGES and READ_MEDIA_VIDEO must be granted, so granting only one of them still
     * leaves the flag false.
     */
    @SuppressLint({"NewApi", "InlinedApi"})
    public void updateReadStoragePermission(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            readStoragePermissionGranted = ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            readStoragePermissionGranted =ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(), Manifest.permission.READ_MEDIA_IMAGES)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(), Manifest.permission.READ_MEDIA_VIDEO)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * notifyForDescendants is true, so changes to single items such as a URI ending in /media/42
     * are delivered with that item URI, which the observers rely on to find the id.
     */
    private void setObservers() {
        ContentResolver cr = VCEngine.appInfo().getAppCtx().getContentResolver();
        cr.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, new TCImagesContentObserver(mHandler));
        cr.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, new TCVideoContentObserver(mHandler));
    }

    private class TCImagesContentObserver extends ContentObserver {
        public TCImagesContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, @Nullable Uri uri) {
            super.onChange(selfChange, uri);
            AppLogger.i(TAG,"onChange uri - , selfChange -" + selfChange + " ," + ((uri!=null)?uri.getPath():"null"));

            // A changed item is re-read by its URI; if the row can no longer be built, the change
            // is treated as a deletion keyed by the number at the end of the URI.
            if (readStoragePermissionGranted && uri != null) {
                TCMediaEntry tcMediaEntry = getImageEntryFromUri(uri);
                if(tcMediaEntry!=null) {
                    TCMediaFoldersHolder.getInstance().entryChanged(tcMediaEntry);
                }else{
                    // For a collection URI without a trailing number, getIdFromUri yields -1 and
                    // nothing is removed.
                    int id = getIdFromUri(uri);
                    if(id!=-1) {
                        TCMediaFoldersHolder.getInstance().entryRemoved(id);
                    }
                }
            }
        }
    }

    private class TCVideoContentObserver extends ContentObserver {
        public TCVideoContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, @Nullable Uri uri) {
            // Same flow as the image observer, but rows are read with the video projection, and
            // the base-class call comes after the handling instead of before it.
            AppLogger.i(TAG,"Video onChange uri - , selfChange -" + selfChange + " ," + ((uri!=null)?uri.getPath():"null"));

            if (readStoragePermissionGranted && uri != null) {
                TCMediaEntry tcMediaEntry = getVideoEntryFromUri(uri);
                if(tcMediaEntry != null){
                    TCMediaFoldersHolder.getInstance().entryChanged(tcMediaEntry);
                } else {
                    int id = getIdFromUri(uri);
                    if (id != -1) {
                        TCMediaFoldersHolder.getInstance().entryRemoved(id);
                    }
                }
            }
            super.onChange(selfChange, uri);
        }
    }

    /**
     * Reads only the first row of the queried item URI. It returns null when that row has no path
     * or a zero date, when the query throws, or when the cursor is empty, because reading an empty
     * cursor throws and the catch below swallows the error. The returned entry keeps the URI that
     * was passed in, not the contentUri rebuilt from the id.
     */
    public TCMediaEntry getImageEntryFromUri(Uri uri) {
        Cursor cursor = null;
        TCMediaEntry tcMediaEntry = null;
        try {
            cursor = VCEngine.appInfo().getAppCtx().getContentResolver().query(uri, imageProjection, null, null, null);
            if (cursor != null) {
                int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int imageIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int dateColumn = cursor.getColumnIndexOrThrow((Build.VERSION.SDK_INT > Build.VERSION_CODES.P) ? MediaStore.Images.Media.DATE_MODIFIED : MediaStore.Images.Media.DATE_TAKEN);
                int orientationColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
                int widthColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
                int heightColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
                int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                int mimeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);

                // The result of moveToFirst is not checked; on an empty cursor the getInt calls
                // below throw, and the outer catch turns that into a null result.
                cursor.moveToFirst();
                int bucketId = cursor.getInt(bucketIdColumn);
                String bucketName = cursor.getString(bucketNameColumn);
                int id = cursor.getInt(imageIdColumn);
                String name = cursor.getString(nameColumn);
                String path = cursor.getString(dataColumn);
                long date = cursor.getLong(dateColumn);
                int orientation = cursor.getInt(orientationColumn);
                int width = cursor.getInt(widthColumn);
                int height = cursor.getInt(heightColumn);
                long size = cursor.getLong(sizeColumn);
                String mime = cursor.getString(mimeColumn);
                Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                if (path != null && !path.isEmpty() && contentUri != null && date != 0) {
                    long sizeL = -1;
                    // A stored size of 0 triggers a descriptor-based size lookup on the item URI.
                    // For example, 0 in the row and 2048 from the descriptor gives 2048; if the
                    // lookup fails it returns -1 and the stored 0 is kept.
                    if(size==0){
                        sizeL = getFileSize(uri);
                    }
                    tcMediaEntry = new TCMediaEntry(true, uri, id, bucketId, bucketName, name, path, date, sizeL != -1 ? sizeL : size, mime, orientation, width, height);
                } else {
                    closeCursor(cursor);
                    return null;
                }
            }
        } catch (Throwable e) {
            TraceHelper.printTraceMethodsNameSteps(TAG, 3);
        } finally {
            closeCursor(cursor);
        }
        return tcMediaEntry;
    }

    /**
     * Turns any readable content URI into an entry backed by a copy in the temp directory. The
     * name and size come from OpenableColumns, and the name falls back to the last URI segment.
     * The MIME type comes from the resolver, or failing that from the name, and it selects an
     * image, video or file naming rule. Returns null when no name can be found or the copy fails.
     */
    public TCFileEntry getTCFileEntryFromUri(@NonNull Uri uri) {

        // Get original file name and file size
        String name = "";
        long size = 0;
        Cursor cursor = VCEngine.appInfo().getAppCtx().getContentResolver().query(uri, new String[]{
                        OpenableColumns.DISPLAY_NAME,
                        OpenableColumns.SIZE},
                null,
                null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
            size = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
        }

        if (cursor != null) {
            cursor.close();
        }

        if (name.isEmpty()) {
            String uriStr = uri.toString();
            if (uriStr.contains("/")) {
                name = uriStr.substring(uriStr.lastIndexOf("/"));
                name = name.replaceAll("/", "");
            }
        }

        if (name.isEmpty()) {
            AppLogger.i(TAG, "Could not get the file name");
            return null;
        }

        // Get supposed mime type of file
        String mimeType = VCEngine.appInfo().getAppCtx().getContentResolver().getType(uri);
        // Providers may report no type, so the MIME type is then guessed from the file name's
        // extension.
        if (mimeType == null) {
            mimeType = FileType.getFullMimeType(name);
        }

        // Create new name for video/image
        JniChatTypes.ItemType type = ChatManagerHelper.castToType(mimeType);
        // There is no default branch, so any other item type keeps the name read from the provider
        // unchanged.
        switch (type) {
            case ITImage -> name = FileName.createForImage(name, mimeType);
            case ITVideo -> name = FileName.createForVideo(name, mimeType);
            case ITFile -> name = FileName.createForFile(name, mimeType);
        }

        // Check to see that if we can copy it into tempDir
        File tempFile = FileManager.getINSTANCE().copyToTempDir(uri, name);
        if (tempFile == null) {
            return null;
        }

        // If ItemType is image, extract width and height data
        if (type == JniChatTypes.ItemType.ITImage) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image header is decoded, so no pixel memory is allocated; outWidth and
            // outHeight stay non-positive when the file cannot be decoded, and the code then falls
            // through to a plain file entry.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(tempFile.getPath(), options);

            // If width and height is greater than zero, we can create a valid media entry
            if (options.outWidth > 0 && options.outHeight > 0) {
                // Bucket -1, id 0 and orientation 0 mark an entry outside any MediaStore folder;
                // the date is the copy's modification time, while the size is the provider's
                // value, which is 0 if none was reported.
                return new TCMediaEntry(true, null, 0, -1, "", name, tempFile.getPath(), tempFile.lastModified(), size, mimeType, 0, options.outWidth, options.outHeight);
            }
        }

        // If itemType is file or we could not extract width and height -> create file entry
        return new TCFileEntry(null, 0, -1, "", name, tempFile.getPath(), tempFile.lastModified(), size, mimeType);
    }

    /**
     * Mirrors getImageEntryFromUri, but most columns use getColumnIndex, which returns -1 for a
     * missing column; reading index -1 throws, and the catch turns that into a null result. A
     * stored size of 0 is replaced by the size read from the file path rather than from the URI.
     */
    public TCMediaEntry getVideoEntryFromUri(Uri uri) {

        Cursor cursor = null;
        TCMediaEntry tcMediaEntry = null;
        try {
            cursor = VCEngine.appInfo().getAppCtx().getContentResolver().query(uri, videoProjection, null, null, null);
            if (cursor != null) {
                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int imageIdColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int dateColumn = cursor.getColumnIndex((Build.VERSION.SDK_INT > Build.VERSION_CODES.P) ? MediaStore.Images.Media.DATE_MODIFIED : MediaStore.Images.Media.DATE_TAKEN);
                int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DURATION);
                int widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                int heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                int sizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                int mimeColumn = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);

                cursor.moveToFirst();
                int bucketId = cursor.getInt(bucketIdColumn);
                String bucketName = cursor.getString(bucketNameColumn);
                int id = cursor.getInt(imageIdColumn);
                String name = cursor.getString(nameColumn);
                String path = cursor.getString(dataColumn);
                long date = cursor.getLong(dateColumn);
                long duration = cursor.getLong(durationColumn);
                int width = cursor.getInt(widthColumn);
                int height = cursor.getInt(heightColumn);
                long size = cursor.getLong(sizeColumn);
                String mime = cursor.getString(mimeColumn);
                Uri contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                if (path != null && !path.isEmpty() && contentUri != null && date != 0) {
                    long sizeL = -1;
                    if(size ==0 ) {
                        sizeL = getFileSize(path);
                    }
                    // The cast binds before the division, so milliseconds become whole seconds;
                    // for example, 125400 becomes 125. That value goes in the argument position
                    // that carries orientation for images.
                    tcMediaEntry = new TCMediaEntry(false, uri, id, bucketId, bucketName, name, path, date, sizeL != -1 ? sizeL : size, mime, (int)duration/1000, width, height);
                } else {
                    closeCursor(cursor);
                    return null;
                }
            }
        } catch (Throwable e) {
            AppLogger.w(TAG, e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return tcMediaEntry;
    }

    /**
     * Returns one page of images, newest first, each with a content URI rebuilt from its row id.
     * Rows without a path are skipped, but rows with a zero date are kept, unlike the single-item
     * reader. Any exception stops the loop and returns the entries gathered so far; an empty
     * cursor therefore yields an empty list.
     */
    public ArrayList<TCFileEntry> getImages(int limit, int offset) {
        ArrayList<TCFileEntry> tcFileEntries = new ArrayList<>();
        Cursor cursor = getImageCursor(limit, offset);
        try {
            if (cursor != null) {
                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int imageIdColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int dateColumn = cursor.getColumnIndex((Build.VERSION.SDK_INT > Build.VERSION_CODES.P) ? MediaStore.Images.Media.DATE_MODIFIED : MediaStore.Images.Media.DATE_TAKEN);
                int orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                int widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                int heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                int sizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                int mimeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);

                cursor.moveToFirst();
                do {
                    int bucketId = cursor.getInt(bucketIdColumn);
                    String bucketName = cursor.getString(bucketNameColumn);
                    int id = cursor.getInt(imageIdColumn);
                    String name = cursor.getString(nameColumn);
                    String path = cursor.getString(dataColumn);
                    long date = cursor.getLong(dateColumn);
                    int orientation = cursor.getInt(orientationColumn);
                    int width = cursor.getInt(widthColumn);
                    int height = cursor.getInt(heightColumn);
                    long size = cursor.getLong(sizeColumn);
                    String mime = cursor.getString(mimeColumn);
                    // For example, id 42 gives the external images collection URI followed by /42,
                    // which is the URI stored in the entry.
                    Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    if (path != null && !path.isEmpty() && contentUri != null) {
                        long sizeL = -1;
                        if(size==0){
                            sizeL = getFileSize(path);
                        }
                        TCFileEntry entry = new TCMediaEntry(true, contentUri, id, bucketId, bucketName, name, path, date, sizeL != -1 ? sizeL : size, mime, orientation, width, height);
                        tcFileEntries.add(entry);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        }
        // Reached after any failure because the loop's exceptions are caught above.
        closeCursor(cursor);
        return tcFileEntries;
    }

    /**
     * Keeps the first name seen for each bucket id, so later rows for the same bucket, such as a
     * video in a folder that also holds images, do not replace it.
     */
    private void checkFolderExistsIfNotCreate(SparseArray<TCFolderEntry> mediaFolderEntries, int bucketId, String bucketName) {
        if (mediaFolderEntries.get(bucketId) == null) {
            mediaFolderEntries.put(bucketId, new TCFolderEntry(bucketId, bucketName));
        }
    }

    /**
     * Returns an empty array when reading is not allowed. Otherwise it adds the gallery
     * pseudo-folder first, then the folders of every image row, then those of every video row,
     * keyed by bucket id. The queries return one row per media item, so large libraries walk many
     * rows to collect few folders.
     */
    public SparseArray<TCFolderEntry> getMediaFolders() {
        SparseArray<TCFolderEntry> mediaFolderEntries = new SparseArray<>();

        if (readStoragePermissionGranted) {
            checkFolderExistsIfNotCreate(mediaFolderEntries, TCMediaFoldersHolder.GALLERY_ID, TCMediaFoldersHolder.GALLERY_NAME);
            Cursor cursor = getImageFoldersCursor();
            if (cursor != null) {
                int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                if (cursor.moveToFirst()) {
                    do {
                        checkFolderExistsIfNotCreate(mediaFolderEntries, cursor.getInt(bucketIdColumn), cursor.getString(bucketNameColumn));
                    } while (cursor.moveToNext());
                }
            }
            closeCursor(cursor);

            cursor = getVideoFoldersCursor();
            if (cursor != null) {
                int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID);
                int bucketNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                if (cursor.moveToFirst()) {
                    do {
                        checkFolderExistsIfNotCreate(mediaFolderEntries, cursor.getInt(bucketIdColumn), cursor.getString(bucketNameColumn));
                    } while (cursor.moveToNext());
                }
            }
            closeCursor(cursor);
        }
        return mediaFolderEntries;
    }

    /**
     * Queries the whole image collection with only the bucket columns, unsorted and unfiltered.
     */
    private Cursor getImageFoldersCursor() {
        String[] projection = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        return getContentResolver().query(
                getImageCollection(),
                projection,
                null,
                null,
                null);
    }

    private Cursor getVideoFoldersCursor() {
        String[] projection = {MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};

        return getContentResolver().query(
                getVideoCollection(),
                projection,
                null,
                null,
                null);
    }

    /**
     * Video counterpart of getImages: it uses the same skip and partial-result behavior, stores
     * content URIs from the video collection, and converts duration to seconds.
     */
    public ArrayList<TCFileEntry> getVideos(int limit, int offset) {
        Cursor cursor = null;
        ArrayList<TCFileEntry> tcFileEntries = new ArrayList<>();
        try {
            cursor = getVideoCursor(limit, offset);
            if (cursor != null) {
                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int imageIdColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int dateColumn = cursor.getColumnIndex((Build.VERSION.SDK_INT > Build.VERSION_CODES.P) ? MediaStore.Images.Media.DATE_MODIFIED : MediaStore.Images.Media.DATE_TAKEN);
                int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DURATION);
                int widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                int heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                int sizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                int mimeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);

                cursor.moveToFirst();
                do {
                    int bucketId = cursor.getInt(bucketIdColumn);
                    String bucketName = cursor.getString(bucketNameColumn);
                    int id = cursor.getInt(imageIdColumn);
                    String name = cursor.getString(nameColumn);
                    String path = cursor.getString(dataColumn);
                    long date = cursor.getLong(dateColumn);
                    long duration = cursor.getLong(durationColumn);
                    int width = cursor.getInt(widthColumn);
                    int height = cursor.getInt(heightColumn);
                    long size = cursor.getLong(sizeColumn);
                    String mime = cursor.getString(mimeColumn);
                    Uri contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    if (path != null && !path.isEmpty() && contentUri != null) {
                        long sizeL = -1;
                        if(size == 0) {
                            sizeL = getFileSize(path);
                        }
                        TCFileEntry entry = new TCMediaEntry(false, contentUri, id, bucketId, bucketName, name, path, date, sizeL != -1 ? sizeL : size, mime, (int)duration/1000, width, height);
                        tcFileEntries.add(entry);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        }
        closeCursor(cursor);
        return tcFileEntries;
    }

    /**
     * From API 26 the page and sort are passed as ContentResolver query arguments. Older releases
     * append LIMIT and OFFSET to the sort string, which SQLite-backed providers place into ORDER
     * BY; for example, limit 50 and offset 100 on API 25 gives "datetaken DESC LIMIT 50 OFFSET
     * 100". The offset is the number of rows already loaded.
     */
    private Cursor getImageCursor(int limit, int offset) {
        Cursor cursor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bundle queryArgs = new Bundle();
            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) ? MediaStore.Images.Media.DATE_MODIFIED : MediaStore.Images.Media.DATE_TAKEN });
            cursor = getContentResolver().query(getImageCollection(), imageProjection, queryArgs, new CancellationSignal());
        } else {
            cursor = getContentResolver().query(getImageCollection(), imageProjection, null, null, getDateColumnName() + " DESC" + " LIMIT " + limit + " OFFSET " + offset);
        }
        return cursor;
    }

    /**
     * Same paging rules as getImageCursor, applied to the video collection and projection.
     */
    private Cursor getVideoCursor(int limit, int offset) {
        Cursor cursor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bundle queryArgs = new Bundle();
            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) ? MediaStore.Images.Media.DATE_MODIFIED : MediaStore.Images.Media.DATE_TAKEN });
            cursor = getContentResolver().query(getVideoCollection(), videoProjection, queryArgs, new CancellationSignal());
        } else {
            cursor = getContentResolver().query(getVideoCollection(), videoProjection, null, null, getDateColumnName() + " DESC" + " LIMIT " + limit + " OFFSET " + offset);
        }
        return cursor;
    }

    /**
     * From API 29 the collection URI is built for the external volume by name; older releases use
     * the fixed external content URI.
     */
    private Uri getImageCollection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
    }

    private Uri getVideoCollection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
    }

    /**
     * Must match the date column chosen in the projections and readers, or the sort refers to a
     * column the cursor was not built around.
     */
    private String getDateColumnName() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return MediaStore.Images.Media.DATE_MODIFIED;
        } else {
            return MediaStore.Images.Media.DATE_TAKEN;
        }
    }

    /**
     * Close failures are logged rather than thrown, so callers can call this from finally blocks
     * or after an early return without raising a new exception.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ignored) {
                TraceHelper.printTraceMethodsNameSteps(TAG, 3);
            }
        }
    }

    private class TCFoldersGetResult {
        private final SparseArray<TCFolderEntry> tcFolderEntries;
        private final boolean hasMore;

        private TCFoldersGetResult(SparseArray<TCFolderEntry> tcFolderEntries, boolean hasMore) {
            this.tcFolderEntries = tcFolderEntries;
            this.hasMore = hasMore;
        }
    }

    private abstract class UpdateRunnable implements Runnable {
        /**
         * Atomic so the main thread can read the flag through isRunning while the worker thread
         * changes it.
         */
        protected final AtomicBoolean running = new AtomicBoolean(false);

        public boolean isRunning() {
            return running.get();
        }
    }

    private class UpdateFilesRunnable extends UpdateRunnable {
        private UpdateFilesRunnable() {
            super();
        }

        /**
         * Runs on the main thread via mHandler and moves the work onto a new thread, so listing
         * the directory and decoding image headers do not block the UI.
         */
        @Override
        public void run() {
            synchronized (running) {
                new Thread(() -> {
                    running.set(true);
                    ArrayList<TCFileEntry> tcFileEntries = new ArrayList<>();
                    // Only the top level of the chat directory is scanned; subdirectories and
                    // empty or unreadable files are skipped, and a null listing yields an empty
                    // list.
                    File rootDir = FileManager.getINSTANCE().getChatDir();
                    File[] files = rootDir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if(file.exists() && !file.isDirectory() && file.canRead() && file.length() > 0) {
                                TCFileEntry tcFileEntry = getTCFileEntryFromFile(file);
                                tcFileEntries.add(tcFileEntry);
                            }
                        }
                    }
                    try {
                        // Newest first: with t0.date at 200 and t1.date at 100 the comparator
                        // returns -1, so t0 comes first; if the sort throws, the list is posted in
                        // whatever order it then holds.
                        tcFileEntries.sort((t0, t1) -> {
                            if (t0.date < t1.date) {
                                return 1;
                            } else if (t0.date > t1.date) {
                                return -1;
                            } else {
                                return 0;
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        AppLogger.w(TAG, e.getMessage());
                    }
                    // The event is posted through VCEngine's handler, so subscribers receive it on
                    // that handler's thread rather than on the worker.
                    VCEngine.getHandler().post(() -> {
                        EventBus.getDefault().post(new EventOnFileEntriesLoaded(tcFileEntries));
                    });
                    // Cleared right after the post is queued, so the event may be delivered after
                    // the flag is already false.
                    running.set(false);
                }).start();
            }
        }
    }

    /**
     * The MIME type is guessed from the file name alone. Images whose header decodes to positive
     * dimensions become media entries, and everything else becomes a file entry; both use the
     * file's absolute path, modification time and length.
     */
    private TCFileEntry getTCFileEntryFromFile(File file) {
        String name = file.getName();
        String mimeType = FileType.getFullMimeType(name);
        JniChatTypes.ItemType type = ChatManagerHelper.castToType(mimeType);

        // If ItemType is image, extract width and height data
        if (type == JniChatTypes.ItemType.ITImage) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);

            // If width and height is greater than zero, we can create a valid media entry
            if (options.outWidth > 0 && options.outHeight > 0) {
                return new TCMediaEntry(true, null, 0, -1, "", name, file.getAbsolutePath(), file.lastModified(), file.length(), mimeType, 0, options.outWidth, options.outHeight);
            }
        }

        // If itemType is file or we could not extract width and height -> create file entry
        return new TCFileEntry(null, 0, -1, "", name, file.getAbsolutePath(), file.lastModified(), file.length(), mimeType);
    }

    private final String PRIMARY_STR = "primary";
    private final String DATA_COLUMN = MediaStore.MediaColumns.DATA;

    @SuppressLint("Range")
    private String getFileName(Uri uri) {
        if(uri == null) {
            return "";
        }

        try {
            String result = null;

            if (uri.getScheme().equals("content")) {
                try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(
                                cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                    }
                }
                catch (Exception ex) {
                    AppLogger.i(TAG, ex.getMessage());
                }
            }
            if (result == null) {
                result = uri.getPath();
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
            return result;
        }
        catch (Exception ex) {
            AppLogger.i(TAG, ex.getMessage());
        }

        return "";
    }

    private boolean isFileExists(String path) {
        return new File(path).exists();
    }


    private String getFileName(Uri uri, String[] projection) {
        Cursor cur = VCEngine.appInfo().getAppCtx().getContentResolver().query(uri, projection, null, null, null);
        String fileName = "";
        if (cur != null && cur.moveToFirst()) {
            fileName = cur.getString(cur.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
        }
        if (cur != null) {
            cur.close();
        }
        return fileName;
    }

    /**
     * Returns -1 when the descriptor cannot be opened; getStatSize also returns -1 when the target
     * is not a regular file. Callers treat -1 as a signal to keep the stored size. It accepts both
     * content URIs and the file URIs made by the path overload.
     */
    private long getFileSize(Uri uri) {
        long sizeL = -1;
        ParcelFileDescriptor fd = null;
        try {
            fd = VCEngine.appInfo().getAppCtx().getContentResolver().openFileDescriptor(uri, "r");
            sizeL = fd.getStatSize();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        closeFileDescriptor(fd);
        return sizeL;
    }

    /**
     * Close errors are rethrown unchecked, so they reach the caller of getFileSize instead of
     * being logged.
     */
    private void closeFileDescriptor(ParcelFileDescriptor fd) {
        if (fd != null) {
            try {
                fd.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private String getData(Uri uri, String selection, String[] args)
    {
        Cursor cursor = null;
        final String column = DATA_COLUMN;
        final String[] projection = { DATA_COLUMN };

         try {
             cursor = getContentResolver().query(uri, projection, selection, args, null);
             if (cursor != null && cursor.moveToFirst()) {
                 final int columnIdx = cursor.getColumnIndexOrThrow(DATA_COLUMN);
                 String value = cursor.getString(columnIdx);
                 if (value.startsWith("content://") || !value.startsWith("/") && !value.startsWith("file://")) {
                     return "";
                 }
                 return value;
             }
         }
         catch (Exception ex) {
             AppLogger.i(TAG, ex.getMessage());
         }
        return "";
    }

    /**
     * Takes the last slash-separated segment as the numeric id; for example, ".../images/media/42"
     * gives 42, while ".../images/media" fails to parse and gives -1.
     */
    private int getIdFromUri(Uri uri) {
        int id = -1;
        final String[] split = uri.toString().split("/");
        if (split.length > 0) {
            try {
                id = Integer.parseInt(split[split.length - 1]);
            } catch (NumberFormatException ignored) {
            }
        }
        return id;
    }

    private long getFileSize(String path) {
        return getFileSize(Uri.fromFile(new File(path)));
    }

    private ContentResolver getContentResolver() {
        return VCEngine.appInfo().getAppCtx().getContentResolver();
    }

    private boolean isExternalStorage(Uri uri) {
        return uri.getAuthority().equals("com.android.externalstorage.documents");
    }

    private boolean isDownloadDocuments(Uri uri) {
        return uri.getAuthority().equals("com.android.providers.downloads.documents");
    }

    private boolean isMediaDocuments(Uri uri) {
        return uri.getAuthority().equals("com.android.providers.media.documents");
    }

    private boolean isDocumentUri(Uri uri) {
        return DocumentsContract.isDocumentUri(getContext(), uri);
    }

    private Context getContext() {
        return VCEngine.appInfo().getAppCtx();
    }

    /**
     * Inserts a new MediaStore row describing the file under Pictures, Movies or Download and
     * returns its URI for the caller to write into; no bytes are copied here, and insert may
     * return null. The MIME type comes from the file extension and is null for an unknown
     * extension. DATE_ADDED and DATE_MODIFIED are in seconds, so 12345 ms becomes 12, while
     * DATE_TAKEN stays in milliseconds.
     */
    public static Uri createTargetUri(File inputFile, FileManager.DIRECTORY directory) {
        Date currentDate = new Date();
        Uri targetUri = null;
        Uri uriSource = Uri.fromFile(inputFile);
        final String ext = MimeTypeMap.getFileExtensionFromUrl(uriSource.toString());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

        ContentValues values = new ContentValues();

        switch (directory) {
            case PICTURES:
                String fileName = FileName.createForImage(inputFile.getName(), "");
                values.put(MediaStore.MediaColumns.TITLE, fileName);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                values.put(MediaStore.MediaColumns.DATE_ADDED, currentDate.getTime() / 1000);
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, currentDate.getTime() / 1000);
                values.put(MediaStore.MediaColumns.DATE_TAKEN, currentDate.getTime());

                // RELATIVE_PATH exists only from API 29, so older releases let MediaStore choose
                // where the file goes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/ExampleApp");
                }
                targetUri =  VCEngine
                        .appInfo()
                        .getAppCtx()
                        .getContentResolver()
                        .insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values
                        );
                break;
            case MOVIES:
                String videoFileName = FileName.createForVideo(inputFile.getName(), "");
                values.put(MediaStore.MediaColumns.TITLE, videoFileName);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, videoFileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                values.put(MediaStore.MediaColumns.DATE_ADDED, currentDate.getTime() / 1000);
                values.put(MediaStore.MediaColumns.DATE_TAKEN, currentDate.getTime());
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, currentDate.getTime() / 1000);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/ExampleApp");
                }
                targetUri =  VCEngine
                        .appInfo()
                        .getAppCtx()
                        .getContentResolver()
                        .insert(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                values
                        );
                break;
            default:
                String defaultFileName = inputFile.getName();
                values.put(MediaStore.MediaColumns.TITLE, defaultFileName);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, defaultFileName);
                // Unlike the image and video branches, a generic MIME type is stored here instead
                // of the one derived from the extension.
                values.put(MediaStore.MediaColumns.MIME_TYPE, "application/*");
                values.put(MediaStore.MediaColumns.DATE_ADDED, currentDate.getTime() / 1000);
                values.put(MediaStore.MediaColumns.DATE_TAKEN, currentDate.getTime());
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, currentDate.getTime() / 1000);

                values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/ExampleApp");
                // MediaStore.Downloads exists only from API 29, so on older releases no row is
                // inserted and null is returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    targetUri = VCEngine
                            .appInfo()
                            .getAppCtx()
                            .getContentResolver()
                            .insert(
                                    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                                    values
                            );
                }
                break;
        }
        return targetUri;
    }
}
