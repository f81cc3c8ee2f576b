/*
 * Receives key/value pairs during backup, with one method per value type: String, int or long,
 * each as a single value or an array.
 */
package com.vc.interfaces;

public interface IBackupRestoreHelper {
    void onStringBackup(String key, String value);
    void onStringArrayBackup(String key, String[] value);
    void onIntBackup(String key, int value);
    void onIntArrayBackup(String key, int[] value);
    void onLongBackup(String key, long value);
    void onLongArrayBackup(String key, long[] value);
}
