/*
 * Describes one capture mode, with pixel format, size, frame rate and skip flag as public fields.
 * It also holds a VideoSize built from the width and height at construction. Later changes to
 * Width or Height are not copied into that VideoSize.
 */
package com.vc.hwlib.video;

public class CaptureMode {
	public int Format;
	public int Width;
	public int Height;
	public long FPS;
	public boolean Skip;
	
	private VideoSize m_Size;
	
	public CaptureMode(int format, int w, int h, long fps, boolean skip)
	{
		this.Format = 0;
		this.Width = 0;
		this.Height = 0;
		this.FPS = 0;
		this.Skip = false;
				
		this.Format = format;
		this.Width = w;
		this.Height = h;
		this.FPS = fps;
		this.Skip = skip;
		
		this.m_Size = new VideoSize();
		this.m_Size.X = this.Width;
		this.m_Size.Y = this.Height;
	}

	public VideoSize GetSize() {
		return m_Size;
	}
}
