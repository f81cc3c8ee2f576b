/*
 * Reads JVM system properties: one method logs every property name at error level, and the other
 * gives the ANR trace file path with a fixed default.
 */
package com.vc.utils.info;

import com.vc.utils.log.AppLogger;

import java.util.Arrays;
import java.util.Properties;
import java.util.Set;

public class DalvikProperties {

    private static final String TAG = DalvikProperties.class.getSimpleName();

    /**
     * Default value for property stack-trace-file.
     */
    private static final String DATA_ANR_TRACES_TXT_DEFAULT = "/data/anr/traces.txt";

    /**
     * print java properties to log
     */
    public static void printProperties() {
        Properties properties = System.getProperties();
        Set<String> names = properties.stringPropertyNames();
        // Only the names are logged, not their values.
        AppLogger.e(TAG, "property names = " + Arrays.toString(names.toArray()));
    }

    /**
     * ANR file name
     * 
     * @return String not null
     */
    public static String getAnrFileName() {
        String anrFileName = System.getProperty("dalvik.vm.stack-trace-file");

        // A missing or empty property falls back to the default, so the result is never null.
        if (anrFileName == null || anrFileName.length() <= 0) {
            anrFileName = DATA_ANR_TRACES_TXT_DEFAULT;
        }

        return anrFileName;
    }

}
