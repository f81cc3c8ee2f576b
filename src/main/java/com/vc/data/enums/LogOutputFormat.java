package com.vc.data.enums;

/**
 * Output format of logcat, as given to its -v option.
 */
public enum LogOutputFormat {
    THREADTIME("threadtime");

    private final String outputFormat;

    LogOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
    }

    public String getOutputFormat() {
        return outputFormat;
    }
}
