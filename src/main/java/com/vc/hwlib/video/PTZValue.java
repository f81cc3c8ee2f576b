/*
 * Holds pan, tilt and zoom positions within ranges fixed at construction, and clamps every write
 * into its range. A position can be set absolutely, as a percentage of the range, or nudged by a
 * step of one fiftieth of the range. The no-argument constructor leaves all ranges and steps at
 * zero, so every setter clamps to 0 and Supported returns false.
 */
package com.vc.hwlib.video;

class PTZValue {
	private int m_MinPan = 0;
	private int m_MaxPan = 0;
	private int m_MinTilt = 0;
	private int m_MaxTilt = 0;
	private int m_MinZoom = 0;
	private int m_MaxZoom = 0;
	
	private int m_Pan = 0;
	private int m_Tilt = 0;
	private int m_Zoom = 0;
	
	private int m_PanStep = 0;
	private int m_TiltStep = 0;
	private int m_ZoomStep = 0;
	
	public PTZValue()
	{
		
	}
	
	public PTZValue(int minPan, int maxPan, int minTilt, int maxTilt, int minZoom, int maxZoom)
	{
		m_MinPan = minPan;
		m_MaxPan = maxPan;
		m_MinTilt = minTilt;
		m_MaxTilt = maxTilt;
		m_MinZoom = minZoom;
		m_MaxZoom = maxZoom;
		CalcSteps(50);
	}
	
	private void CalcSteps(int divider)
	{
		// Integer division: a range of 0..100 gives a step of 2, and any range under 50 gives a
		// step of 0, so nudges then do nothing.
		m_PanStep = (m_MaxPan - m_MinPan) / divider;
		m_TiltStep = (m_MaxTilt - m_MinTilt) / divider;
		m_ZoomStep = (m_MaxZoom - m_MinZoom) / divider;
	}
	
	private int SetValue(int percent, int min, int max)
	{
		// Example: 25 percent over -100..100 gives a range of 200, then 0.25 × 200 = 50, then -50.
		// Percents outside 0..100 are clamped, so 150 gives the maximum.
		float range = max - min;
		float fvalue = percent / 100.F;
		float multiplied = fvalue * range;
		int value = min + (int)multiplied;
		if (value < min)
			value = min;
		else if (value > max)
			value = max;
		return value;
	}
	
	public void SetPanRelative(int percent)
	{
		m_Pan = SetValue(percent, m_MinPan, m_MaxPan);
	}
	
	public void SetTiltRelative(int percent)
	{
		m_Tilt = SetValue(percent, m_MinTilt, m_MaxTilt);
	}
	
	public void SetZoomRelative(int percent)
	{
		m_Zoom = SetValue(percent, m_MinZoom, m_MaxZoom);
	}
	
	public int GetPan() {
		return m_Pan;
	}

	public int GetTilt() {
		return m_Tilt;
	}

	public int GetZoom() {
		return m_Zoom;
	}
	
	public void SetPan(int pan)
	{
		m_Pan = pan;
		if (m_Pan < m_MinPan)
			m_Pan = m_MinPan;
		else if (m_Pan > m_MaxPan)
			m_Pan = m_MaxPan;
	}
	
	public void SetTilt(int tilt)
	{
		m_Tilt = tilt;
		if (m_Tilt < m_MinTilt)
			m_Tilt = m_MinTilt;
		else if (m_Tilt > m_MaxTilt)
			m_Tilt = m_MaxTilt;
	}
	
	public void SetZoom(int zoom)
	{
		m_Zoom = zoom;
		if (m_Zoom < m_MinZoom)
			m_Zoom = m_MinZoom;
		else if (m_Zoom > m_MaxZoom)
			m_Zoom = m_MaxZoom;
	}
	
	public void Pan(boolean left)
	{
		SetPan(left?m_Pan-m_PanStep:m_Pan+m_PanStep);
	}
	
	public void Tilt(boolean up)
	{
		// Up increases tilt, whereas Pan(true) decreases pan.
		SetTilt(up?m_Tilt+m_TiltStep:m_Tilt-m_TiltStep);
	}
	
	public void Zoom(boolean in)
	{
		SetZoom(in?m_Zoom + m_ZoomStep:m_Zoom-m_ZoomStep);
	}
	
	public boolean Supported()
	{
		// Only the zoom range decides support; the pan and tilt ranges are not checked.
		return ((m_MaxZoom - m_MinZoom) > 0);
	}
}
