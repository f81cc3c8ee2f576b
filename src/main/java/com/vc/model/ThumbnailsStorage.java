/*
 * Builds video thumbnails away from the caller's thread. A lazily created singleton owns a fixed
 * pool sized to the processor count. Each request gets its own single-thread executor that submits
 * the thumbnail work to that pool, waits for it and hands the Result to the callback. The callback
 * therefore runs on that per-request thread, and it receives null when the work fails.
 */
package com.vc.model;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.vc.utils.log.AppLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThumbnailsStorage {
    private static final String TAG = ThumbnailsStorage.class.getSimpleName();
    private static ThumbnailsStorage instance;
    /**
     * The pool size equals the processor count, so at most that many thumbnails are built at once;
     * further requests wait in the pool's queue.
     */
    private final int cores =  Runtime.getRuntime().availableProcessors();
    private final ExecutorService executor = Executors.newFixedThreadPool(cores);

    public static ThumbnailsStorage getInstance() {
        if (instance == null) {
            synchronized (ThumbnailsStorage.class){
                if (instance == null) {
                        instance = new ThumbnailsStorage();
                }
            }
        }
        return instance;
    }

    private ThumbnailsStorage() {
    }

    public void getThumbnailsFromPath(String path, ThumbResultCallback callback) {
        // A fresh thread per request does the blocking wait on the future, so this method returns
        // at once.
        ExecutorService service = Executors.newSingleThreadExecutor();
            AppLogger.i(TAG, "getThumbnailsFromPath " + path);
            synchronized (this) {
                service.execute(() -> {
                    AppLogger.i(TAG, "Start execute " + path);
                    Result result = null;
                    Future<Result> resultFuture = executor.submit(getThumbnails(path));
                    try {
                        result = resultFuture.get();
                    } catch (ExecutionException | InterruptedException e) {
                        AppLogger.i(TAG, e.getMessage());
                    }
                    // Receives null when the task threw or the wait was interrupted; thump itself
                    // can be null when ThumbnailUtils cannot read the video.
                    callback.onResult(result);
                });
                // Lets the worker thread end once the submitted task is done
                service.shutdown();
        }
    }

    private Callable<Result> getThumbnails(String path) {
    return () -> {
        AppLogger.i(TAG, "getThumbnails " + path);
        // MINI_KIND asks for the small thumbnail size.
        return new Result(path, ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
    };
}
    public class Result {
        public final String path;
        public final Bitmap thump;

        public Result(String path, Bitmap thump) {
            this.path = path;
            this.thump = thump;


        }
    }
}
