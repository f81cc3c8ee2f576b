/*
 * Copies single files and directory trees and packs files into a zip, all through one buffered
 * copyStream loop. copyDirectory recurses into subdirectories. collectInfoFiles copies a chosen
 * set of names and logs each failure instead of throwing. zipFiles walks directories through
 * addToZip to build entry paths. Streams opened here are closed by try-with-resources, while
 * streams passed into copyStream are left open for the caller.
 */
package com.vc.utils.file;

import com.vc.utils.log.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CopyFileUtils {

    private static final String TAG = CopyFileUtils.class.getSimpleName();
    private static final int BUFFER_SIZE = 8192;

    /**
     * Reads until end of stream in 8192-byte chunks and writes only the bytes actually read. It
     * flushes but closes neither stream, which lets addToZip keep writing entries to the same zip.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    public static void copyFile(File src, File dst) throws IOException {
        // Both streams close even when the copy throws. An existing dst is overwritten.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copyStream(in, out);
        }
    }

    public static void copyDirectory(File srcDir, File dstDir) throws IOException {
        copyDirectory(srcDir, dstDir, null);
    }

    /**
     * Copies the entries of srcDir that the filter accepts (all with a null filter) into dstDir,
     * which is created when missing. Subdirectories are copied with their contents.
     */
    public static void copyDirectory(File srcDir, File dstDir, FilenameFilter filter) throws IOException {
        // listFiles returns null when srcDir is not a readable directory. That is turned into an
        // exception before anything is created.
        File[] files = srcDir.listFiles(filter);
        if (files == null) {
            throw new FileNotFoundException("Not a directory: " + srcDir);
        }
        // mkdirs also creates missing parents. If the target can't be created, the copy stops.
        if (!dstDir.exists() && !dstDir.mkdirs()) {
            throw new IOException("Can't create " + dstDir);
        }
        for (File file : files) {
            File target = new File(dstDir, file.getName());
            if (file.isDirectory()) {
                // The filter applies only at the top level. Nested directories are copied in full
                // with a null filter.
                copyDirectory(file, target, null);
            } else {
                copyFile(file, target);
            }
        }
    }

    /**
     * Copies the named files found in srcDir into dstDir. A file that fails is logged and skipped.
     */
    public static void collectInfoFiles(Set<String> fileNames, File srcDir, File dstDir) {
        for (String name : fileNames) {
            File src = new File(srcDir, name);
            // Names that are missing or that are directories are skipped without a log entry.
            if (!src.isFile()) {
                continue;
            }
            try {
                copyFile(src, new File(dstDir, name));
            } catch (IOException e) {
                AppLogger.e(TAG, "Can't copy " + src, e);
            }
        }
    }

    /**
     * Writes the files into one zip at target; directories are stored with their contents.
     */
    public static void zipFiles(File[] files, File target) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target))) {
            for (File file : files) {
                addToZip(zip, file, file.getName());
            }
        }
    }

    /**
     * Entry names are built from the top-level name down, for example dir/sub/a.txt. An empty
     * directory adds no entry.
     */
    private static void addToZip(ZipOutputStream zip, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addToZip(zip, child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        // Each entry must be closed before the next putNextEntry. The zip stream itself stays open
        // for the remaining files.
        zip.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            copyStream(in, zip);
        }
        zip.closeEntry();
    }
}
