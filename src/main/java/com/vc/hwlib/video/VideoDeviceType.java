/*
 * Lists the kinds of video device. Each constant carries a display name, used in names such as
 * "Front camera", and an integer code equal to its ordinal.
 */
package com.vc.hwlib.video;

public enum VideoDeviceType
{
    FRONT(0) {
        @Override
        public String toString() {
            return "Front";
        }
    },
    BACK(1) {
        @Override
        public String toString() {
            return "Back";
        }
    },
    EXTERNAL(2) {
        @Override
        public String toString() {
            return "External";
        }
    },
    HDMI(3) {
        @Override
        public String toString() {
            return "HDMI";
        }
    };


    private final int m_VDT;
    VideoDeviceType(int vdt) { m_VDT = vdt; }
    public int GetVideoDeviceType() {
        return m_VDT;
    }
}
