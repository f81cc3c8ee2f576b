/*
 * Stands in for the native queue of com.vc.hwlib.video.VideoDeviceManager (the native engine's
 * device manager): each Queue* call is answered, on the engine's turn (the main looper), by the
 * *Private method of the Java side that does the work, as the comments there describe. Queue calls
 * that only tell the engine of a change keep Robolectric's default (nothing).
 */
package com.vc.standin;

import android.hardware.usb.UsbDevice;

import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.intent.EventCmdChangeCamera;
import com.vc.intent.EventCmdSetCameraState;
import com.vc.intent.EventVideoDeviceConnected;
import com.vc.intent.EventVideoDeviceError;
import com.vc.intent.EventVideoDeviceStarted;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow that turns each static Queue* call of VideoDeviceManager into a task posted
 * to the main looper. That task calls the named private method on VideoDeviceManager.Instance() by
 * reflection, with the parameter types given. Where the queue call carries a start, attach or
 * switch flag, the flag picks one of two private methods. Nothing runs until that looper runs.
 * Instance() is looked up only when the task runs. A name or signature that does not match throws
 * IllegalStateException inside the posted task rather than at the queue call.
 */
@Implements(VideoDeviceManager.class)
public class ShadowVideoDeviceManager {

  private static void run(String method, Class<?>[] types, Object... args) {
    StandInServer.post(() -> StandInServer.call(VideoDeviceManager.class, VideoDeviceManager.Instance(), method, types, args));
  }

  private static final Class<?>[] NONE = new Class<?>[0];
  private static final Class<?>[] BOOL = {boolean.class};
  private static final Class<?>[] INT = {int.class};

  @Implementation protected static void QueueSetScreenSharingMode(boolean b) { run("SetScreenSharingModePrivate", BOOL, b); }
  @Implementation protected static void QueueSetFaceProximity(boolean b) { run("SetFaceProximityPrivate", BOOL, b); }
  @Implementation protected static void QueuePhoneStateChanged(boolean gsmCall) { run("PhoneStateChangedPrivate", BOOL, gsmCall); }
  @Implementation protected static void QueueSetAudioCallState(boolean audioCall) { run("SetAudioCallStatePrivate", BOOL, audioCall); }
  @Implementation protected static void QueueVideoEnable(boolean b, int ord) { run("SetVideoEnabledPrivate", new Class<?>[]{boolean.class, int.class}, b, ord); }
  @Implementation protected static void QueueSwitchVideoEnabled(int ord) { run("SwitchVideoEnabledPrivate", INT, ord); }
  @Implementation protected static void QueueStartStopSession(boolean start, boolean audioCall) {
    if (start) run("StartSessionPrivate", BOOL, audioCall);
    else run("StopSessionPrivate", NONE);
  }
  @Implementation protected static void QueueStartStopCapture(boolean start, Object object) { run(start ? "StartCapturePrivate" : "StopCapturePrivate", NONE); }
  @Implementation protected static void QueueSetCameraPermission(boolean b) { run("SetCameraPermissionPrivate", BOOL, b); }
  @Implementation protected static void QueueRequestVideoDeviceList() { run("RequestVideoDeviceListPrivate", NONE); }
  @Implementation protected static void QueueExternalPostUpdateDeviceList() { run("ExternalPostUpdateDeviceListPrivate", NONE); }
  @Implementation protected static void QueuePostUpdateDeviceListRunHDMI() { run("PostUpdateDeviceListRunHDMIPrivate", NONE); }
  @Implementation protected static void QueueRemoveHDMIDevice() { run("RemoveHDMIDevicePrivate", NONE); }
  @Implementation protected static void QueuePostUpdateDeviceList(boolean checkToContinue) { run("PostUpdateDeviceListPrivate", BOOL, checkToContinue); }
  @Implementation protected static void QueueSetScreenOrientation(int orientation) { run("SetScreenOrientationPrivate", INT, orientation); }
  @Implementation protected static void QueueRequestVideoState() { run("RequestVideoStatePrivate", NONE); }
  @Implementation protected static void QueueCheckUSBDevicesAccess() { run("CheckUSBDevicesAccessPrivate", NONE); }
  @Implementation protected static void QueueUSBEvent(boolean attached, UsbDevice device) {
    run(attached ? "USBAttachedPrivate" : "USBDetachedPrivate", new Class<?>[]{UsbDevice.class}, device);
  }
  @Implementation protected static void QueueUsbAccessGranted(String id) { run("UsbAccessGrantedPrivate", new Class<?>[]{String.class}, id); }
  /** -1 starts the current camera; an index switches to that camera. */
  @Implementation protected static void QueueStartCamera(int cameraId, int ord) {
    if (cameraId == -1) run("StartCurrentDevicePrivate", INT, ord);
    else run("SwitchToCameraPrivate", new Class<?>[]{int.class, int.class}, cameraId, ord);
  }
  @Implementation protected static void QueueSwitchCamera() { run("SwitchCameraPrivate", NONE); }
  @Implementation protected static void QueueFlash(boolean switchFlash, boolean b) {
    if (switchFlash) run("SwitchFlashPrivate", NONE);
    else run("SetFlashPrivate", BOOL, b);
  }
  @Implementation protected static void QueueSetExternalCameraAngle(int a) { run("SetExternalCameraAnglePrivate", INT, a); }
  @Implementation protected static void QueueSetCurrentCaptureMode(int modeIdx) { run("SetCurrentCaptureModePrivate", INT, modeIdx); }
  @Implementation protected static void QueueChangeCameraCommand(EventCmdChangeCamera event) { run("ChangeCameraCommandPrivate", new Class<?>[]{EventCmdChangeCamera.class}, event); }
  @Implementation protected static void QueueSetCameraStateCommand(EventCmdSetCameraState event) { run("SetCameraStateCommandPrivate", new Class<?>[]{EventCmdSetCameraState.class}, event); }
  @Implementation protected static void QueueVideoDeviceStarted(EventVideoDeviceStarted event) { run("VideoDeviceStartedPrivate", new Class<?>[]{EventVideoDeviceStarted.class}, event); }
  @Implementation protected static void QueueVideoDeviceError(EventVideoDeviceError event) { run("VideoDeviceErrorPrivate", new Class<?>[]{EventVideoDeviceError.class}, event); }
  @Implementation protected static void QueueVideoDeviceConnect(EventVideoDeviceConnected event) { run("VideoDeviceDisconnectPrivate", new Class<?>[]{EventVideoDeviceConnected.class}, event); }
  @Implementation protected static void QueueControlCommand(int n) { run("ControlCommandPrivate", INT, n); }
}
