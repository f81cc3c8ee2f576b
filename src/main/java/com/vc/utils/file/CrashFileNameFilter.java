package com.vc.utils.file;

import java.io.File;

/**
 * The log files plus the crash report and the native crash dumps.
 */
public class CrashFileNameFilter extends LogsFilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return super.accept(dir, name) || AppFilesHelper.CRASH_REPORT_FILE_NAME.equals(name)
                || name.endsWith(AppFilesHelper.CRASH_DMP_FORMAT);
    }
}
