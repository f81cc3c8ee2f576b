package com.vc.data.enums;

/**
 * Video codec the user prefers.
 */
public enum PreferredCoderType {
    H264, VP8
}
