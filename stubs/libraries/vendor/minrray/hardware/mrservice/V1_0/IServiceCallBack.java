// Stand-in for vendor.minrray.hardware.mrservice.V1_0.IServiceCallBack, the callback interface of a
// device vendor's HIDL service (not published anywhere). Only the members the app uses.
package vendor.minrray.hardware.mrservice.V1_0;

import android.os.RemoteException;

public interface IServiceCallBack {
    void onProcess(EventMessage eventMessage) throws RemoteException;

    void onEvent(EventMessage eventMessage) throws RemoteException;

    abstract class Stub implements IServiceCallBack {
    }
}
