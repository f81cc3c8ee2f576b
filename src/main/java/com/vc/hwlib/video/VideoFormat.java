/*
 * Describes one pixel format of a video device and the modes it offers, as parallel arrays of
 * sizes and frame rate ranges. Index i of each array belongs to the same mode. The camera2 device
 * passes ready arrays, while the other constructor builds them from parallel int arrays.
 * FormatToString names both Android format codes and FourCC codes.
 */
package com.vc.hwlib.video;

class VideoFormat
{
	public static final int FCC_H264 = 0x34363248;      // 'H264'
    public static final int FCC_MJPG = 0x47504a4d;      // 'MJPG'
	public static final int FCC_NV12 = 0x3231564e;      // 'NV12'
    public static final int FCC_YUY2 = 0x32595559;      // 'YUY2'

	public static class FrameRate
	{
		public long min = 0;
		public long max = 0;
	}

    private int m_Format = 0;
	private VideoSize[] m_Sizes;
	private FrameRate[] m_FrameRate;

	VideoFormat(int format, VideoSize[] sizes, FrameRate[] fps)
	{
		m_Format = format;
		m_Sizes = sizes;
		m_FrameRate = fps;
	}

	/**
	 * widths sets the mode count, and heights, fpsmin and fpsmax each need at least that many
	 * entries.
	 */
	VideoFormat(int format, int[] widths, int[] heights, int[] fpsmin, int[] fpsmax)
	{
		m_Format = format;

		int sz = widths.length;

		m_Sizes = new VideoSize[sz];
		m_FrameRate = new FrameRate[sz];

		for (int i = 0; i < sz; ++i) {
			m_Sizes[i] = new VideoSize(widths[i], heights[i]);
			m_FrameRate[i] = new FrameRate();
			m_FrameRate[i].min = fpsmin[i];
			m_FrameRate[i].max = fpsmax[i];
		}
	}
    
    public int GetFormat() { return m_Format; }
    public VideoSize[] GetSizes() { return m_Sizes; }
	public VideoSize GetSize(int index) {
		// Indexes at or past the frame rate count return a fresh default instead of throwing.
		if (index >= m_FrameRate.length)
			return new VideoSize();
		return m_Sizes[index];
	}

	public FrameRate GetFrameRate(int index) {
		if (index >= m_FrameRate.length)
			return new FrameRate();
		return m_FrameRate[index];
	}
    public FrameRate[] GetFrameRates() { return m_FrameRate; }

	public String GetLogInfo()
    {
    	// Produces the format name followed by one indented line per mode with its size and [min,
    	// max] rate.
    	String ret = FormatToString(m_Format) + ":";
		for (int i = 0; i < m_Sizes.length; ++i) {
			ret += "\n\t\t" + m_Sizes[i].toString() + " @ [" + m_FrameRate[i].min + ", " + m_FrameRate[i].max + "]";
		}

    	return ret;
    }

	@Override
    public String toString()
    {
    	return FormatToString(m_Format);
    }
    
    // Covers Android pixel/image format codes as well as the FourCC codes of USB devices
    public static String FormatToString(int fmt)
    {
		// Android code 20 and the YUY2 FourCC both give "YUY2", so that layout reads the same from
		// camera2 and USB devices.
		switch (fmt) {
			case 1:
				return "RGBA_8888";
			case 2:
				return "RGBX_8888";
			case 3:
				return "RGB_888";
			case 4:
				return "RGB_565";
			case 16:
				return "NV16";
			case 17:
				return "NV21";
			case 20:
				return "YUY2";
			case 32:
				return "RAW_SENSOR";
			case 34:
				return "PRIVATE";
			case 35:
				return "YUV_420_888";
			case 36:
				return "RAW_PRIVATE";
			case 37:
				return "RAW10";
			case 39:
				return "YUV_422_888";
			case 256:
				return "JPEG";
			case 257:
				return "DEPTH_POINT_CLOUD";
			case VideoFormat.FCC_NV12:
				return "NV12";
			case 842094169:
				return "YV12";
			case VideoFormat.FCC_YUY2:
				return "YUY2";
			case VideoFormat.FCC_H264:
				return "H264";
			case 1144402265:
				return "DEPTH16";
			case VideoFormat.FCC_MJPG:
				return "MJPG";
			// Any code not listed gives "UNKNOWN".
			default:
				return "UNKNOWN";
		}
    }
}
