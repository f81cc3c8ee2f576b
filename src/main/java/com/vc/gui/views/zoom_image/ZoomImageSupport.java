package com.vc.gui.views.zoom_image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import java.io.File;
import java.io.InputStream;
import java.net.URI;

/**
 * Works out zoom limits for an image file.
 */
public class ZoomImageSupport {

    private static final String TAG = "ZoomImageSupport";

    /**
     * The scale, relative to the image fitted to the screen, at which the image shows at its own
     * pixel size, but never above 1. A picture larger than the screen gives 1; one of 540×960 on a
     * 1080×1920 screen gives 0.5. The file is named by fileUri, or by uri when fileUri is null. An
     * unreadable file gives 1.
     */
    public static float getMinScaleValue(URI fileUri, Uri uri) {
        Context context = VCEngine.appInfo().getAppCtx();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            if (fileUri != null) {
                BitmapFactory.decodeFile(new File(fileUri).getPath(), options);
            } else {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
            }
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
            return 1.f;
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return 1.f;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The fitted image is limited by the side that reaches the screen edge first.
        float fit = Math.min((float) dm.widthPixels / options.outWidth, (float) dm.heightPixels / options.outHeight);
        return Math.min(1.f, 1.f / fit);
    }
}
