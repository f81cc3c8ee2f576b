package com.vc.utils.file;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Accepts the log files that AppFilesHelper.collectFiles gathers into the cache dir.
 */
public class LogsFilenameFilter implements FilenameFilter {

    /** Files the app and the library write into the files dir; they are copied as they are. */
    private static final Set<String> NOT_GENERATED_SYSTEM_FILE_NAMES = new HashSet<>(Arrays.asList(
            AppFilesHelper.ANDROID_CLIENT_LOG,
            AppFilesHelper.ANDROID_CLIENT_LOG_OLD,
            AppFilesHelper.ANDROID_MANUAL_CLIENT_LOG,
            AppFilesHelper.SERVERLIST_JNI_DB,
            AppFilesHelper.SERVERLIST_JNI_DB_WAL,
            AppFilesHelper.SERVERLIST_JNI_DB_SHM,
            AppFilesHelper.SETTINGS_JNI_DB,
            AppFilesHelper.SETTINGS_JNI_DB_WAL,
            AppFilesHelper.SETTINGS_JNI_DB_SHM));

    /** Files collectFiles writes into the cache dir itself. */
    private static final Set<String> GENERATED_FILE_NAMES = new HashSet<>(Arrays.asList(
            AppFilesHelper.ANR_LOG,
            AppFilesHelper.LOGS_FILE,
            AppFilesHelper.IP_ROUTE_LOG,
            AppFilesHelper.NETSTAT_LOG,
            AppFilesHelper.ECHO_DEBUG_LOG));

    public Set<String> getNotGeneratedSystemFileNamesSet() {
        return NOT_GENERATED_SYSTEM_FILE_NAMES;
    }

    @Override
    public boolean accept(File dir, String name) {
        return NOT_GENERATED_SYSTEM_FILE_NAMES.contains(name) || GENERATED_FILE_NAMES.contains(name)
                || name.endsWith(AppFilesHelper.ECHO_DEBUG_PCM);
    }
}
