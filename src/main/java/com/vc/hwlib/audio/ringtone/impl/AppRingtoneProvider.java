/*
 * Lists the device's ringtones and notification sounds as title-to-URI maps, served through
 * LiveData from one process-wide instance. Each provide method creates its LiveData on the first
 * call and submits a background task. That task has the shared obtain helper query RingtoneManager
 * for one sound type, then posts the sorted map back to the same LiveData. Observers get no value
 * until the task finishes, and later calls return that LiveData without querying again.
 */
package com.vc.hwlib.audio.ringtone.impl;

import android.database.Cursor;
import android.media.RingtoneManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.vc.hwlib.audio.ringtone.interfaces.IRingtoneProvider;
import com.vc.model.VCEngine;
import com.vc.utils.ConcurrencyUtils;

import java.util.Map;
import java.util.TreeMap;

public class AppRingtoneProvider implements IRingtoneProvider {

    private MutableLiveData<Map<String, String>> defaultMelodies;
    private MutableLiveData<Map<String, String>> defaultNotificationSounds;

    private AppRingtoneProvider() {
    }

    /**
     * The instance is built when Holder is first referenced, which is the first getInstance call.
     * JVM class initialization makes sure only one instance is created.
     */
    static class Holder {
        final static AppRingtoneProvider INSTANCE = new AppRingtoneProvider();
    }

    public static AppRingtoneProvider getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * <p>Provides LiveData for default melodies</p>
     *
     * <p>The heavy call is performed asynchronously
     *  on the background thread of the provided executor
     * </p>
     * */
    @Override
    public LiveData<Map<String, String>> provideDefaultMelodies() {
        // Only the first call starts a query, and its result stays in the LiveData for later
        // callers.
        if (null == defaultMelodies) {
            defaultMelodies = new MutableLiveData<>();
            ConcurrencyUtils
                    .provideExecutor()
                    .execute(() -> obtainDefaultMelodies(new RingtoneManager(VCEngine.appInfo().getAppCtx())));
        }
        return defaultMelodies;
    }

    /**
     * <p>Provides LiveData for default notification sounds</p>
     *
     * <p>The heavy call is performed asynchronously
     *  on the background thread of the provided executor
     * </p>
     * */
    @Override
    public LiveData<Map<String, String>> provideDefaultNotificationSounds() {
        if (null == defaultNotificationSounds) {
            defaultNotificationSounds = new MutableLiveData<>();
            ConcurrencyUtils
                    .provideExecutor()
                    .execute(() -> obtainDefaultNotificationSounds(new RingtoneManager(VCEngine.appInfo().getAppCtx())));
        }
        return defaultNotificationSounds;
    }


    private void obtainDefaultMelodies(RingtoneManager ringtoneManager) {
        final Map<String, String> map = obtain(ringtoneManager, RingtoneManager.TYPE_RINGTONE);
        // postValue is used because this runs on the executor thread, and LiveData delivers the
        // value to observers on the main thread.
        defaultMelodies.postValue(map);
    }

    private void obtainDefaultNotificationSounds(RingtoneManager ringtoneManager) {
        final Map<String, String> map = obtain(ringtoneManager, RingtoneManager.TYPE_NOTIFICATION);
        defaultNotificationSounds.postValue(map);
    }

    private Map<String, String> obtain(RingtoneManager ringtoneManager, int ringtoneType) {
        ringtoneManager.setType(ringtoneType);
        final Cursor cursor = ringtoneManager.getCursor();
        final Map<String, String> map = new TreeMap<>();
        while (cursor.moveToNext()) {
            final String ringtoneTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            final String ringtoneUrl = cursor.getString(RingtoneManager.URI_COLUMN_INDEX)
                    + "/" +
                    cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            // The map is keyed by title in a TreeMap, so entries come out in title order; a second
            // sound with the same title replaces the first.
            map.put(ringtoneTitle, ringtoneUrl);
        }
        cursor.close();
        return map;
    }
}
