// Stand-in for vendor.minrray.hardware.mrservice.V1_0.EventMessage, a type of a device vendor's
// HIDL service (not published anywhere). Only the fields the app reads.
package vendor.minrray.hardware.mrservice.V1_0;

public final class EventMessage {
    public int eventType;
    public String msg = "";

    @Override
    public String toString() {
        return "{.eventType = " + eventType + ", .msg = " + msg + "}";
    }
}
