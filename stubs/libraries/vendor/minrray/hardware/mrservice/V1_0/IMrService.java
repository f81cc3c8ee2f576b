// Stand-in for vendor.minrray.hardware.mrservice.V1_0.IMrService, a device vendor's HIDL service
// (not published anywhere). This one lives in the process: it reports no HDMI input until
// setHdmiInputConnected tells it otherwise, and then sends the hdmirx event to the registered
// callbacks as the device does.
package vendor.minrray.hardware.mrservice.V1_0;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public final class IMrService {

    public interface invokeCallback {
        void onValues(int result, HidlParcel hidlParcel);
    }

    private static final IMrService INSTANCE = new IMrService();

    private final List<IServiceCallBack> mCallbacks = new ArrayList<>();
    private boolean mHdmiInputConnected;

    private IMrService() {
    }

    public static IMrService getService() throws RemoteException {
        return INSTANCE;
    }

    public synchronized void registerCallBack(IServiceCallBack callBack) throws RemoteException {
        mCallbacks.add(callBack);
    }

    /** Answers with result 0 and the current hdmirx state in the parcel's message. */
    public void invoke(HidlParcel parcel, invokeCallback callback) throws RemoteException {
        HidlParcel reply = new HidlParcel();
        reply.msgType = parcel.msgType;
        reply.msg = hdmiState();
        callback.onValues(0, reply);
    }

    /** The device side: HDMI input plugged in or pulled out. */
    public static void setHdmiInputConnected(boolean connected) throws RemoteException {
        List<IServiceCallBack> callbacks;
        synchronized (INSTANCE) {
            INSTANCE.mHdmiInputConnected = connected;
            callbacks = new ArrayList<>(INSTANCE.mCallbacks);
        }
        EventMessage event = new EventMessage();
        event.eventType = 0;
        event.msg = INSTANCE.hdmiState();
        for (IServiceCallBack callback : callbacks) {
            callback.onEvent(event);
        }
    }

    private synchronized String hdmiState() {
        return "name=hdmirx;state=" + (mHdmiInputConnected ? 1 : 0) + ";";
    }
}
