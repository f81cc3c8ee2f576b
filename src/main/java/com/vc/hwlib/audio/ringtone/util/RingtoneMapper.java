/*
 * Turns a stored sound path string, such as a URI built by AppRingtoneProvider, into a playable
 * Ringtone through RingtoneManager.
 */
package com.vc.hwlib.audio.ringtone.util;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.vc.model.VCEngine;

public class RingtoneMapper {

    public static Ringtone map(final String path) {
        final Uri ringtoneUri = Uri.parse(path);
        return RingtoneManager.getRingtone(VCEngine.appInfo().getAppCtx(), ringtoneUri);
    }
}
