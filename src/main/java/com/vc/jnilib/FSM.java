/*
 * Java face of a native connection state machine: static natives expose state, server, login and
 * conference data, and State.FromInt turns the raw state int into an enum. OnStateChanged and
 * OnPropertiesUpdated wrap int codes in events posted on the default EventBus, state changes as
 * sticky. OnBenchmarkUpdate chooses a render performance setting only while the stored preference
 * is still empty, then posts the benchmark result either way.
 */
package com.vc.jnilib;

import com.vc.data.enums.GroupConferenceSubType;
import com.vc.data.enums.JniConferenceType;
import com.vc.data.preference.PreferencesManager;
import com.vc.intent.EventBenchmarkUpdate;
import com.vc.intent.EventFSMStateChanged;
import com.vc.intent.EventServerPropertyUpdate;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

public class FSM
{
	public enum State
	{	none,
		connect,
		login,
		normal,
		wait,
		conference,
		close;

		/**
		 * values() returns a new array on each call, so it is cached once for FromInt.
		 */
		private static State[] cache = State.values();
		/**
		 * Out-of-range values, negative or past close, map to none instead of throwing; e.g. 3
		 * gives normal, 7 gives none.
		 */
		public static State FromInt(int val)
		{
			return (val <0 || val >= cache.length) ? none : cache[val];
		}
	}

	private static native int	NativeGetState();

	public static native String GetServerAddress();

	public static native String GetSID();	

	public static native String GetLogin ();
	
	public static native String GetDisplayName();
	
	public static native String GetProperty(String propName);
	public static native int GetRights();
	public static native int GetType();
	public static native int GetTarifRestr();

	public static native int GetServerPort();

	public native static boolean IsPeerExists(String peerID);
	public native static int[] GetConferenceRoleSchema();
	public native static String GetConferenceId ();
	public native static String GetConferenceName ();
	public native static String GetConferenceOwner ();
	private native static int GetConferenceTypeI();
	private native static int GetConferenceSubTypeI();

	private FSM(){};
	public static State GetState(){	return State.FromInt(FSM.NativeGetState()); }
	public static boolean HasContact(String contact) 
	{
		return IsPeerExists(contact);
	};
	
	private static void OnPropertiesUpdated(int reason)
	{
		EventServerPropertyUpdate ev = new EventServerPropertyUpdate(reason);
		EventBus.getDefault().post(ev);
	};
	/**
	 * Posted sticky so a subscriber that registers later still receives the latest transition;
	 * both ints pass through FromInt, so unknown codes arrive as none.
	 */
	private static void OnStateChanged(int stateCurr, int stateOld)
	{
		State s = State.FromInt(stateCurr);

		EventFSMStateChanged ev = new EventFSMStateChanged(s, State.FromInt(stateOld));
		EventBus.getDefault().postSticky(ev);
	}


	/**
	 * Benchmark score at or above which OnBenchmarkUpdate picks normal render performance instead
	 * of low.
	 */
	public static final float MIN_RATING_NO_LIMITS = 3.5f;

    public static JniConferenceType GetConferenceType()
    {
        return JniConferenceType.getType(GetConferenceTypeI());
    }

	public static GroupConferenceSubType GetConferenceSubType()
	{
		return GroupConferenceSubType.getType(GetConferenceSubTypeI());
	}

	/**
	 * Instance method, unlike the rest of the class; it writes a setting only when none is stored
	 * yet, so an existing choice is kept.
	 */
	public void OnBenchmarkUpdate( float benchmarkResult)
    {
	    PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
	    if (pm.getRenderPerformance().isEmpty())
	    {
	        // A device preset other than notDefined wins over the benchmark; this branch only
	        // stores the preference and does not call SetRenderPerformance, and a preset value
	        // with no matching case stores nothing.
	        if (VCEngine.getDevPreset().RENDER_PERFORMANCE != JniMethodConvention.RenderPerformance.notDefined)
            {
	        	switch (VCEngine.getDevPreset().RENDER_PERFORMANCE)
				{
					case low:
						pm.setRenderPerformance(VCEngine.appInfo().getAppCtx().getString(R.string.arr_render_performance_value_low));
						break;
					case medium:
						pm.setRenderPerformance(VCEngine.appInfo().getAppCtx().getString(R.string.arr_render_performance_value_medium));
						break;
					case normal:
						pm.setRenderPerformance(VCEngine.appInfo().getAppCtx().getString(R.string.arr_render_performance_value_normal));
						break;
				}
            }
            else if (benchmarkResult >= FSM.MIN_RATING_NO_LIMITS)
	        {
                pm.setRenderPerformance(VCEngine.appInfo().getAppCtx().getString(R.string.arr_render_performance_value_normal));
	            VCEngine.getManagers().getAppLogic().getJniManager().SetRenderPerformance(
	                    JniMethodConvention.RenderPerformance.normal
					, VCEngine.getDevPreset().RENDER_PAUSE);
            } else {
                pm.setRenderPerformance(VCEngine.appInfo().getAppCtx().getString(R.string.arr_render_performance_value_low));
                VCEngine.getManagers().getAppLogic().getJniManager().SetRenderPerformance(
                        JniMethodConvention.RenderPerformance.low
					, VCEngine.getDevPreset().RENDER_PAUSE);
            }
        }
		// Posted on every call, whether or not a preference was written.
		EventBenchmarkUpdate event = new EventBenchmarkUpdate(benchmarkResult);
		EventBus.getDefault().post(event);
    }
}
