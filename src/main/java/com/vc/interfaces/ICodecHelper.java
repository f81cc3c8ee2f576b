/*
 * Media codec manager: inquiryInstalledCodecList queries installed codecs, and encoders and
 * decoders are looked up by MIME type, where the result may be null. It also reports support
 * flags, white-list and black-list membership, and per-MIME instance limits.
 */
package com.vc.interfaces;

import android.media.MediaCodecInfo;

import androidx.annotation.Nullable;

public interface ICodecHelper extends IManagers{
    void inquiryInstalledCodecList();

    @Nullable
    MediaCodecInfo getEncoderByMime(String mime);
    @Nullable
    MediaCodecInfo getDecoderByMime(String mime);

    boolean isEncodingSupported();

    boolean isDecodingSupported();

    String getEncoderMime();

    String getDecoderMime();

    boolean isInWhiteList();

    boolean isInBlackList();

    int getMaxDecoderInstances(String mime);

    int getMaxEncoderInstances(String mime);
}
