/*
 * Prepares chat images. compressImage copies a picked image into an app file: small JPEG or WebP
 * images go through unchanged, and every other image is re-encoded as WebP after being turned
 * upright and scaled. getScaleImagePreview builds a small bitmap from a temporary copy. Both paths
 * read the EXIF orientation, rotate the bitmap, scale it through BitmapCreator to a side limit and
 * write it with compressBitmap. Size limits come from ImageContract.
 */
package com.vc.gui.logic.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import androidx.annotation.Nullable;

import com.vc.data.ImageData;
import com.vc.data.chat.Files.FileType;
import com.vc.data.chat.Files.TCFileEntry;
import com.vc.data.chat.Files.TCMediaEntry;
import com.vc.model.FileName;
import com.vc.utils.FileManager;
import com.vc.utils.convertvalues.DateTimeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {

    private static final String TAG = "ImageCompressor";

    public static final int MAX_IMAGE_PREVIEW_SIDE_PX = 96;
    public static final int MAX_FILE_PREVIEW_SIDE_PX = 48;

    @Nullable
    public static ImageData compressImage(TCFileEntry tcFileEntry) {
        ImageData imageData = null;
        // The cast has no check, so callers must pass a TCMediaEntry; any other entry throws
        // ClassCastException.
        TCMediaEntry tcMediaEntry = (TCMediaEntry) tcFileEntry;
        // The file is kept as is only when all three checks pass: the type is JPEG, JPG or WebP,
        // the size is at most 300000 bytes, and neither side is above 1280 px. In that case the
        // entry's own width and height are reported.
        if (ImageContract.validMime(tcMediaEntry.mime) && !ImageContract.sizeExceedLimit(tcMediaEntry.size) &&
                !ImageContract.sidesExceedLimit(tcMediaEntry.width, tcMediaEntry.height)) {
            File tempFile = FileManager.getINSTANCE().copyTcEntryFile(tcMediaEntry,
                    genImageName(FileType.getExtension(tcMediaEntry.name)));
            if (tempFile != null) {
                imageData = new ImageData(tempFile, tcMediaEntry.width, tcMediaEntry.height);
            }
        } else {
            // Every other image is first copied under a .webp name, then overwritten in place with
            // the re-encoded bitmap.
            String name = genImageName("webp");
            File imageFile = FileManager.getINSTANCE().copyTcEntryFile(tcMediaEntry, name);
            if (imageFile != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                if (bitmap == null) {
                    return null;
                }
                int exifDegree = getExifDegree(imageFile);
                if (exifDegree != 0) {
                    bitmap = rotate(bitmap, exifDegree);
                }
                bitmap = BitmapCreator.scaleBitmap(bitmap, ImageContract.MAX_IMAGE_SIDE_PX);
                // The 300000 target is compared with the bitmap's uncompressed byte count, and the
                // reported size is that of the scaled bitmap, not the entry's.
                compressBitmap(imageFile, bitmap, ImageContract.MAX_COMPRESSED_FILE_SIZE);
                imageData = new ImageData(imageFile, bitmap.getWidth(), bitmap.getHeight());
            }
        }
        return imageData;
    }

    @Nullable
    public static Bitmap getScaleImagePreview(File file, int maxSide) {
        Bitmap bitmap = null;
        // The EXIF data is read from the temporary copy, and the copy is deleted whether decoding
        // fails or succeeds, so only the in-memory bitmap is returned.
        File tempFile = FileManager.getINSTANCE().getTempFile(file, "temp_" + FileName.createForImage(file.getName(), ""));
        if (tempFile != null) {
            int exifDegree = getExifDegree(tempFile);
            bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
            if (bitmap == null) {
                tempFile.delete();
                return null;
            }
            if (exifDegree != 0) {
                bitmap = rotate(bitmap, exifDegree);
            }
            bitmap = BitmapCreator.scaleBitmap(bitmap, maxSide);
            compressBitmap(tempFile, bitmap, maxSide);
            tempFile.delete();
        }
        return bitmap;
    }

    /**
     * Quality starts at 100 and is lowered only when the target divided by the byte count, times
     * 1000, falls in (0, 100]. For a 1280x960 bitmap at 4 bytes per pixel (4915200 bytes) and a
     * target of 300000, the ratio is about 61.0, so quality is 61. For 2000000 bytes the ratio is
     * 150, so quality stays 100.
     */
    private static void compressBitmap(File desc, Bitmap bitmap, int targetSize) {
        FileOutputStream out = null;
        int quality = 100;
        int curSize = bitmap.getByteCount();
        try {
            if (curSize > targetSize) {
                double qualityRatio = ((double) targetSize / (double) curSize) * 1000;
                if (qualityRatio > 0 && qualityRatio <= 100) {
                    quality = (int) qualityRatio;
                }
            }
            out = new FileOutputStream(desc);
            // WEBP_LOSSY exists only from API 30 (R), so older releases use the plain WEBP format.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, quality, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.WEBP, quality, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileManager.closeStream(out);
        }
    }

    private static int getExifDegree(File file) {
        int exifDegree = 0;
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // A missing orientation tag counts as normal, and a read error leaves 0, so in both
            // cases the image is used without rotation.
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            exifDegree = exifOrientationToDegrees(exifOrientation);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exifDegree;
    }

    private static String genImageName(String ext) {
        // Produces names such as "image_<date>.webp"; the extension is lower-cased.
        return "image_".concat(DateTimeHelper.getCurrentFileFormatDate()).concat(".")
                .concat(ext.toLowerCase());
    }

    private static Bitmap rotate(Bitmap bitmap, float exifDegree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(exifDegree);
        // The matrix turns the whole bitmap into a new one, swapping width and height for 90 and
        // 270, so a 4000x3000 bitmap becomes 3000x4000; true turns on filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int exifOrientationToDegrees(int exifOrientation) {
        // Only the three plain rotations are mapped. Mirrored orientations fall to 0 and are left
        // uncorrected.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
