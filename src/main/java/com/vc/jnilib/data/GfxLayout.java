/*
 * Wraps a native layout object that is reached through the handle in m_CInstance; nearly every
 * public method just forwards that handle and its arguments to the matching native method.
 * NewInstance first creates the native object, then gives it a screen area taken from the last
 * call activity's window, or from cached display metrics when there is no such activity. Peer
 * changes go to the native side, but the Java list m_Peers is replaced only by SetPeers. The
 * private static callbacks turn cell, selection and animation-end notifications into EventBus
 * events.
 */
package com.vc.jnilib.data;

import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import com.vc.gui.activities.Call;
import com.vc.intent.EventGfxLayout;
import com.vc.intent.EventUserCellChanged;
import com.vc.intent.EventUserSelectionChanged;
import com.vc.model.VCEngine;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class GfxLayout
{
	/**
	 * Z-order bounds and levels, from MIN_Z 0 up to MAX_Z 10.
	 */
	public static final int MIN_Z = 0;
	public static final int LOWER_Z = 4;
	public static final int DEFAULT_Z = 5;
	public static final int UPPER_Z = 6;
	public static final int MAX_Z = 10;

	/**
	 * Fit-mode codes passed to SetFitmode and SetCellFitMode.
	 */
	public static final int FIT_EXACT = 1;
	public static final int FIT_AS_4_3 = 2;
	public static final int FIT_BY_MAX_SIDE = 3;
	public static final int FIT_STRETCH = 4;
	public static final int FIT_ORIGINAL = 5;

	public static final int NONE = 0;
	public static final int HIDE_TO_LEFT = 1;
	public static final int HIDE_TO_RIGHT = 2;
	public static final int SHOW_FROM_LEFT = 3;
	public static final int SHOW_FROM_RIGHT = 4;
	public static final int HIDE_TO_DEEP = 5;
	public static final int SHOW_FROM_DEEP = 6;
	public static final int MERGE = 7;

	/**
	 * Page-type codes for SetPageType and GetPageType.
	 */
	public static final int PAGE_CUSTOM = 0;
	public static final int PAGE_CONTENT = 1;
	public static final int PAGE_VAD = 2;
	public static final int PAGE_CONFERENCE = 3;

	public static final int VPS_OK = 0;
	public static final int VPS_NO_OTHER_PARTICIPANTS = 1;
	public static final int VPS_NO_VIDEO_FROM_PARTICIPANTS = 2;
	public static final int VPS_NO_PARTICIPANTS_ON_PODIUM = 3;
	public static final int VPS_NO_OTHER_PARTICIPANTS_ON_PODIUM = 4;


	/**
	 * Native handle, where 0 means none; close resets it to 0 so Destroy runs at most once per
	 * instance.
	 */
	private long m_CInstance = 0;
	/**
	 * Java-side peer list, replaced only by SetPeers; AddPeer and RemovePeer change the native
	 * peers but leave this list unchanged.
	 */
	private ArrayList<String> m_Peers = new ArrayList<String>();


	/**
	 * Returns the Java wrapper itself; the only Java constructor is the private one that takes a
	 * handle.
	 */
	private static native GfxLayout Create(String Id);
	private native void Destroy(long CInstance);
	private native void SetPageType(long CInstance, int PageType);
	private native int GetPageType(long CInstance);
	private native void SetPageNumber(long CInstance, int PageNumber);
	private native int GetPageNumber(long CInstance);
	private native int GetVADPageState(long CInstance);
	private native void AddPeer(long CInstance, String PeerId);
	private native void AddPeersArray(long CInstance, String[] PeersArray);
	private native void AddPeersList(long CInstance, ArrayList<String> AddPeersList);
	private native void RemovePeer(long CInstance, String PeerId);
	private native void RemovePeersArray(long CInstance, String[] PeersArray);
	private native void RemovePeersList(long CInstance, ArrayList<String> PeersList);
	private native void RemoveAll(long CInstance);
	private native int GetPeersCount(long CInstance);
	private native GfxUserCell[] GetCells(long CInstance);
	private native GfxUserCell GetCell(long CInstance, String PeerId);
	private native void ForceEvenly(long CInstance, boolean Value);
	private native void SetScreenArea(long CInstance, Rect Area);
	private native void Swap(long CInstance, String PeerId1, String PeerId2);
	private native void SetFitmode(long CInstance, int FitMode);
	private native void SetCellFitMode(long CInstance, String PeerId, int FitMode);
	private native void SetIndent(long CInstance, int Indent);
	private native String GetId(long CInstance);
	private native void SetManualMode(long CInstance, boolean ManualMode);
	private native void SetUserCell(long CInstance, String PeerId, Rect CellArea);


	/**
	 * Static natives that report renderers across the whole native side, not for a single layout.
	 */
	public static native int GetTotalRenderersCount();
	public static native ArrayList<String> GetTotalRenderersIds();

	/**
	 * Metrics cached by the pre-R branch of NewInstance; until it runs, width and height are 0, so
	 * a layout made with no call activity gets a 0x0 area.
	 */
	private static DisplayMetrics s_LastKnownMetrics = new DisplayMetrics();

	/**
	 * Chooses the screen area by case: with no call activity it uses the cached metrics; on API 30
	 * and later it uses the window bounds minus system-bar insets; on older versions it uses the
	 * real display size and caches it.
	 */
	public static GfxLayout NewInstance(String Id)
	{
		GfxLayout Result = GfxLayout.Create(Id);

		DisplayMetrics DispInfo = new DisplayMetrics();
		Call LastCall = VCEngine.instance().getLastCallActivity();
		if (LastCall == null)
		{
			DispInfo = s_LastKnownMetrics;
			Result.SetScreenArea(new Rect(0, 0, DispInfo.widthPixels, DispInfo.heightPixels));
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			WindowMetrics metrics = LastCall.getWindowManager().getCurrentWindowMetrics();

			Insets insets = metrics.getWindowInsets()
					.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
			// Insets are read ignoring visibility, so hidden bars still count; for example,
			// 1080x2400 bounds with a 63 top inset and a 126 bottom inset give a 1080x2211 area.
			int insetsWidth  = insets.right + insets.left;
			int insetsHeight = insets.top + insets.bottom;

			int widthWindow = metrics.getBounds().width() - insetsWidth;
			int heightWindow = metrics.getBounds().height() - insetsHeight;

			Result.SetScreenArea(new Rect(0, 0, widthWindow, heightWindow));
		}
		else
		{
			// The real metrics give the full display size, system decorations included, with no
			// inset subtraction.
			LastCall.getWindowManager().getDefaultDisplay().getRealMetrics(DispInfo);
			// Only this branch refreshes the cache; the API 30+ branch leaves it unchanged.
			s_LastKnownMetrics = DispInfo;
			Result.SetScreenArea(new Rect(0, 0, DispInfo.widthPixels, DispInfo.heightPixels));
		}

		return Result;
	}

	/**
	 * Peers are added only after the screen area is set, since NewInstance(Id) runs first.
	 */
	public static GfxLayout NewInstance(String Id, String[] Participants)
	{
		GfxLayout Result = NewInstance(Id);
		Result.AddPeers(Participants);
		return Result;
	}

	public static GfxLayout NewInstance(String Id, ArrayList<String> Participants)
	{
		GfxLayout Result = NewInstance(Id);
		Result.AddPeers(Participants);
		return Result;
	}

	private GfxLayout(long CInstance)
	{ m_CInstance = CInstance; }

	/**
	 * Private and idempotent; finalize is its only caller, so the native object is released when
	 * the wrapper is collected.
	 */
	private void close()
	{
		if (m_CInstance != 0)
		{
			Destroy(m_CInstance);
			m_CInstance = 0;
		}
	}

	@Override
	public void finalize()
	{ close(); }

	long GetInstancePtr()
	{ return m_CInstance; }

	public void SetPageType(int PageType)
	{ SetPageType(m_CInstance, PageType); }

	public int GetPageType()
	{ return GetPageType(m_CInstance); }

	public void SetPageNumber(int PageNumber)
	{ SetPageNumber(m_CInstance, PageNumber); }

	public int GetPageNumber()
	{ return GetPageNumber(m_CInstance); }

	public int GetVADPageState()
	{ return GetVADPageState(m_CInstance); }

	public void AddPeer(String PeerId)
	{ AddPeer(m_CInstance, PeerId); }

	public void AddPeers(String[] PeersArray)
	{ AddPeersArray(m_CInstance, PeersArray); }

	public void AddPeers(ArrayList<String> PeersList)
	{ AddPeersList(m_CInstance, PeersList); }

	public void RemovePeer(String PeerId)
	{ RemovePeer(m_CInstance, PeerId); }

	public void RemovePeers(String[] PeersArray)
	{ RemovePeersArray(m_CInstance, PeersArray); }

	public void RemovePeers(ArrayList<String> PeersList)
	{ RemovePeersList(m_CInstance, PeersList); }

	public void RemoveAll()
	{ RemoveAll(m_CInstance); }

	/**
	 * Keeps the caller's list by reference, clears every native peer, then adds the list; later
	 * changes the caller makes to that list show up in GetPeers but not on the native side.
	 */
	public void SetPeers(ArrayList<String> PeersList)
	{
		m_Peers = PeersList;
		RemoveAll(m_CInstance);
		AddPeers(PeersList);
	}

	public ArrayList<String> GetPeers()
	{ return m_Peers; }

	/**
	 * Counts the Java list from SetPeers, not the native peers; use GetCells for the native view.
	 */
	public int GetPeersCount()
	{ return m_Peers.size(); }

	public GfxUserCell[] GetCells()
	{ return GetCells(m_CInstance); }

	public GfxUserCell GetCell(String PeerId)
	{ return GetCell(m_CInstance, PeerId); }

	public void ForceEvenly(boolean Value)
	{ ForceEvenly(m_CInstance, Value); }

	public void SetManualMode(boolean ManualMode)
	{ SetManualMode(m_CInstance, ManualMode); }

	public void SetUserCell(String PeerId, Rect CellArea)
	{ SetUserCell(m_CInstance, PeerId, CellArea); }

	public void SetScreenArea(Rect Area)
	{ SetScreenArea(m_CInstance, Area); }

	public void Swap(String PeerId1, String PeerId2)
	{ Swap(m_CInstance, PeerId1, PeerId2); }

	public void SetFitmode(int FitMode)
	{ SetFitmode(m_CInstance, FitMode); }

	public void SetCellFitMode(String PeerId, int FitMode)
	{ SetCellFitMode(m_CInstance, PeerId, FitMode); }

	public void SetIndent(int Indent)
	{ SetIndent(m_CInstance, Indent); }

	public String GetId()
	{ return GetId(m_CInstance); }

	/**
	 * Posts the cell's new parameters as an EventUserCellChanged on the default EventBus.
	 */
	private static void UserCellChangedParameters(GfxUserCell CellParameters)
	{ EventBus.getDefault().post(new EventUserCellChanged(CellParameters)); }

	/**
	 * Posts the newly selected cell as an EventUserSelectionChanged.
	 */
	private static void SelectionChanged(GfxUserCell CellParameters)
	{ EventBus.getDefault().post(new EventUserSelectionChanged(CellParameters)); }

	private static void OnLayoutAnimationStart()
	{ }

	/**
	 * Animation start is ignored; only the end posts an EventGfxLayout carrying the whole layout.
	 */
	private static void OnLayoutAnimationEnd(GfxLayout Layout)
	{ EventBus.getDefault().post(new EventGfxLayout(Layout)); }
}
