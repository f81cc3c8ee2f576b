/*
 * Holds three integer key code constants as static finals.
 */
package com.vc.data.enums;

public class ScanCodes
{
    public static final int KEY_MUHENKAN = 94;
    public static final int KEY_CAMERA_ZOOMIN = 533;
    public static final int KEY_CAMERA_ZOOMOUT = 534;
}
