/*
 * Tracks whether an HDMI input camera is connected, from two sources. One is a broadcast carrying
 * a status string. The other, on the device model that DeviceInfo checks for, is a vendor HIDL
 * service that pushes event messages. State lives in static fields shared by all instances:
 * m_State, where 1 means connected, and received, which turns true once a state change has
 * arrived. Subclasses react by overriding the empty connected and disconnected hooks. The
 * broadcast path calls the hooks directly in onReceive. The service path posts them with a delay
 * through the handler passed to Register, and Unregister drops that handler. IsHDMIInserted
 * separately reads a kernel switch file.
 */
package com.vc.hwlib.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.RemoteException;

import com.vc.hwlib.DeviceInfo;
import com.vc.utils.log.AppLogger;

import java.io.File;
import java.util.Scanner;

import vendor.minrray.hardware.mrservice.V1_0.EventMessage;
import vendor.minrray.hardware.mrservice.V1_0.HidlParcel;
import vendor.minrray.hardware.mrservice.V1_0.IMrService;
import vendor.minrray.hardware.mrservice.V1_0.IServiceCallBack;

public class HDMIListener extends BroadcastReceiver {

    private static final String TAG = HDMIListener.class.getSimpleName();
    public static final String HDMIINTENT = "android.intent.action.HDMI_CAMERA_STATUS";
    /**
     * Static 0/1 connection state shared by the broadcast path, the service callback and the
     * static accessors.
     */
    private static int m_State = 0;
    private static boolean received = false;
    private Handler m_Handler;

    HDMIListener() {

    }
    
    public void Register(Context ctx, Handler handler)
    {
    	// Guarded by this lock because RunHDMIConnected reads the handler from service callbacks
    	// under the same lock.
    	synchronized (this) {
            m_Handler = handler;
    	}
        IntentFilter filter = new IntentFilter();
        filter.addAction(HDMIINTENT);
        ctx.registerReceiver(this, filter);
        if( DeviceInfo.IsMinrrayUT600() ) {
            try {
                IMrService hdmiService = IMrService.getService();
                hdmiService.registerCallBack(getServiceCallback());
                HidlParcel hidlParcel = new HidlParcel();
                hidlParcel.msgType = 1024;
                hdmiService.invoke(hidlParcel, getInvokeCallback());
            } catch (RemoteException e) {
                AppLogger.e(TAG, "Error while registering HDMI hot plug service." );
            }
        }
    }
    
    public void Unregister(Context ctx)
    {
    	// Android throws IllegalArgumentException when a receiver that was never registered is
    	// unregistered, so this must follow Register.
    	ctx.unregisterReceiver(this);
    	synchronized (this) {
            m_Handler = null;
    	}    	
    }
    
	public static void SetHDMICameraConnected(boolean connected)
	{
		m_State = connected?1:0;
	}
	
	public static boolean GetHDMICameraConnected()
	{
		return m_State==1;
	}

	public static boolean isEventReceived() {
		return received;
	}

	@Override
    public void onReceive(Context ctxt, Intent i) {
		String action = i.getAction();
    	if (action.equals(HDMIINTENT))
    	{
    		String extraData = i.getStringExtra("status");
    		if (extraData != null)
    		{
    			// Only the text before the first comma is used, split on '='. Example:
    			// "state=1,x=y" gives "state=1", then ["state","1"], then 1.
    			String[] parts = extraData.split(",");
    			if (parts != null && parts.length > 0)
    			{
    				parts = parts[0].split("=");
    				if (parts.length < 2)
    					return;
    				int state;
    				try {
    					state = Integer.parseInt(parts[1].trim());
    				} catch (NumberFormatException e) {
    					AppLogger.e(TAG, "Unexpected HDMI camera status: " + extraData);
    					return;
    				}
    				// Only a change of state runs a hook and sets received; a repeated status is
    				// ignored.
    				if (state != m_State)
    				{
    					m_State = state;
    					if (m_State == 0)
							HDMICameraDisconnected();
						else
							HDMICameraConnected();
						received = true;
    				}
    			}
    		}
    	}
    }
	
	protected void HDMICameraConnected()
	{
		
	}
	
	protected void HDMICameraDisconnected()
	{
		
	}
	
	private IMrService.invokeCallback getInvokeCallback() {
		return new IMrService.invokeCallback() {
			@Override
			public void onValues(int result, HidlParcel hidlParcel) {
				AppLogger.d(TAG, "onEvent: result == " + result + "    hidlParcel: " + hidlParcel.toString());
			}
		};
	}

	private void RunHDMIConnected(final boolean connected, int delayInMs)
	{
		synchronized (this) {
			if (m_Handler != null) {
				m_Handler.postDelayed(new Runnable() {
					public void run() {
						if (connected)
							HDMICameraConnected();
						else
							HDMICameraDisconnected();
					}
				}, delayInMs);
			}
		}
	}

	private IServiceCallBack getServiceCallback() {
		return new IServiceCallBack.Stub() {
			@Override
			public void onProcess(EventMessage eventMessage) throws RemoteException {
				// Process messages are ignored; only events are handled.
				return;
			}

			@Override
			public void onEvent(EventMessage eventMessage) throws RemoteException {
				// Like the broadcast path, these events record the state and that an event came, so a
				// re-enumeration keeps an unplugged input out of the list.
				if (eventMessage.eventType == 0) {
					String res = eventMessage.msg;
					// Matches on substrings of the message. Example: any message containing
					// "name=hdmirx;state=0;" is treated as a disconnect.
					if (res.contains("name=hdmirx;state=0;")) {
						AppLogger.d(TAG, "HDMI IN disconnected!");
						SetHDMICameraConnected(false);
						received = true;
						// The disconnected hook runs on the handler after 50 ms, and not at all if
						// no handler is set.
						RunHDMIConnected(false, 50);
					} else if (res.contains("name=hdmirx;state=1;")) {
						AppLogger.d(TAG, "HDMI IN connected!");
						SetHDMICameraConnected(true);
						received = true;
						// The connected hook runs on the handler after 2000 ms, while the static
						// state is updated at once.
						RunHDMIConnected(true, 2000);
					}
				}
			}
		};
	}

	public static boolean IsHDMIInserted() {
		// Read the HDMI switch state from sysfs
		File  sys = new File("/sys/devices/virtual/switch/hdmi/state");
		// Falls back to the second path when the first file is missing. Any failure to open or
		// parse a number returns false, and any value above 0 counts as inserted.
		if (!sys.exists())
			sys = new File("/sys/class/switch/hdmi/state");
		try {
		Scanner s=new Scanner(sys);
		int i=s.nextInt();
		s.close();
		return i > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
