/*
 * Lets data, callback and service code get GUI resources from enum keys without touching GUI
 * classes. It returns resource ids, drawables, bitmaps, fragments and helper objects, and shows
 * call-rejection and conference-creation results.
 */
package com.vc.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vc.data.SocialSettings;
import com.vc.data.enums.AudioOutDeviceType;
import com.vc.data.enums.CallFragmentType;
import com.vc.data.enums.CallTypes;
import com.vc.data.enums.ImageResource;
import com.vc.data.enums.JniConferenceCreatedResult;
import com.vc.data.enums.LeruaStatus;
import com.vc.gui.logic.OverlayConferenceViewManager;

/**
 * Интерфейс для работы компонентов Data, DataCallbacks, Services с GUI компонентами
 */

public interface AppGuiCompatibilityHelper {
    /**
     * Returns provider objects that hold contact status resources and status-bar icon ids.
     */
    ContactResources getContactResources();

    StatusBarResources getStatusBarResources();

    int getAudioOutDeviceIcon(AudioOutDeviceType type);

    Drawable getLeruaStatusDrawable(LeruaStatus leruaStatus);

    /**
     * Marked nullable, as is getLauncherIcon, so callers must check the result before using it.
     */
    @Nullable
    Bitmap getRoundBitmap(@NonNull Bitmap descriptionImage);

    @Nullable
    Bitmap getLauncherIcon();

    float convertDpToPx(float descriptionItemHeight);

    /**
     * err is the rejection code, passed together with the peer's name and id and whether the call
     * was video.
     */
    void showCallRejected(Context context, String fromName, String peerId, int err, boolean isVideoCall);

    void showConferenceCreatedResult(JniConferenceCreatedResult.Values result);

    int getCallIcon(CallTypes type);

    int getImageResource(ImageResource type);

    int getImageResourceForSocialNetwork(SocialSettings.SocialNetwork.SocialNetworkType type);

    Fragment getCallFragment(CallFragmentType type);

    OverlayConferenceViewManager getOverlayViewManager();
}
