/*
 * Contract for remote display control: media route setup and its selector, starting or stopping
 * casting to a device, casting status and cleanup.
 */
package com.vc.remote_display.interfaces;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastDevice;

public interface IRemoteDisplay {

    void setupMediaRouter();

    void startCastService(CastDevice device);

    void stopCastService();

    boolean isCasting();

    MediaRouteSelector getSelector();

    void removeCallbacksAndReferences();
}
