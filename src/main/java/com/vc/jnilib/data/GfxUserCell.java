/*
 * Holds one user's cell geometry: the cell, video and UI rectangles, the z order, and portrait
 * flags worked out from the rectangles.
 */
package com.vc.jnilib.data;

import android.graphics.Rect;

public class GfxUserCell
{
	public String Id = "";
	public Rect CellZone = new Rect();
	public Rect VideoZone = new Rect();
	public Rect UIZone = new Rect();
	public int ZOrder = 0;
	public boolean IsCellPortrait = false;
	public boolean IsVideoPortrait = false;


	public GfxUserCell()
	{ }


	public GfxUserCell(String Id, Rect CellZone, Rect VideoZone, Rect UIZone, int ZOrder)
	{
		this.Id = Id;
		this.CellZone = CellZone;
		this.VideoZone = VideoZone;
		this.UIZone = UIZone;
		this.ZOrder = ZOrder;
		// Portrait means strictly narrower than tall, so 720x1280 gives true and a square gives
		// false; the rectangles are stored by reference, not copied.
		IsCellPortrait = (CellZone.width() < CellZone.height());
		IsVideoPortrait = (VideoZone.width() < VideoZone.height());
	}


	public GfxUserCell(String Id)
	{ this.Id = Id; }
}
