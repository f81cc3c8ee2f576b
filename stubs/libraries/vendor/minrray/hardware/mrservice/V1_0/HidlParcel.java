// Stand-in for vendor.minrray.hardware.mrservice.V1_0.HidlParcel, a type of a device vendor's
// HIDL service (not published anywhere). Only the fields the app uses.
package vendor.minrray.hardware.mrservice.V1_0;

public final class HidlParcel {
    public int msgType;
    public String msg = "";

    @Override
    public String toString() {
        return "{.msgType = " + msgType + ", .msg = " + msg + "}";
    }
}
