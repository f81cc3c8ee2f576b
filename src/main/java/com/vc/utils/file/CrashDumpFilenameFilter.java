/*
 * Matches by suffix only, so a file ending in the crash dump extension is accepted whatever
 * directory it is in.
 */
package com.vc.utils.file;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Native crash dumps (*.dmp).
 */
public class CrashDumpFilenameFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(AppFilesHelper.CRASH_DMP_FORMAT);
    }
}
