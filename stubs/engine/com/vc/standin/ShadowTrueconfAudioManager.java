/*
 * Stands in for the native queue of com.vc.hwlib.audio.TrueconfAudioManager (the native engine's
 * audio device manager): each Queue* call is answered, on the engine's turn (the main looper), by
 * the *Private method of the Java side that does the work. Queue calls that only tell the engine
 * of a change keep Robolectric's default (nothing).
 */
package com.vc.standin;

import com.vc.data.struct.AudioTask;
import com.vc.hwlib.audio.AudioDevicePair;
import com.vc.hwlib.audio.TrueconfAudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow that turns each static Queue* call of TrueconfAudioManager into a task posted
 * to the main looper. That task calls the named private method on TrueconfAudioManager.Instance()
 * by reflection, with the parameter types given. Nothing runs until that looper runs. A name or
 * signature that does not match throws IllegalStateException inside the posted task, not at the
 * queue call.
 */
@Implements(TrueconfAudioManager.class)
public class ShadowTrueconfAudioManager {

  private static void run(String method, Class<?>[] types, Object... args) {
    StandInServer.post(() -> StandInServer.call(TrueconfAudioManager.class, TrueconfAudioManager.Instance(), method, types, args));
  }

  private static final Class<?>[] NONE = new Class<?>[0];
  private static final Class<?>[] BOOL = {boolean.class};
  private static final Class<?>[] INT = {int.class};

  @Implementation protected static void QueueStartStopSession(boolean needStart, boolean resetDevInit) {
    if (needStart) run("StartSessionPrivate", BOOL, resetDevInit);
    else run("StopSessionPrivate", NONE);
  }
  @Implementation protected static void QueueRestartAudioSession() { run("RestartAudioSessionPrivate", NONE); }
  @Implementation protected static void QueueStartStopDevice(boolean rec, boolean needStart, int sampleRate) {
    if (needStart) run(rec ? "StartRecorderPrivate" : "StartPlayerPrivate", INT, sampleRate);
    else run(rec ? "StopRecorderPrivate" : "StopPlayerPrivate", NONE);
  }
  @Implementation protected static void QueueDevicePairChanged(int cause) { run("DevicePairChangedPrivate", INT, cause); }
  @Implementation protected static void QueueSetAudioPair(AudioDevicePair pair, int cause) {
    run("SetDevicePairPrivate", new Class<?>[]{AudioDevicePair.class, int.class}, pair, cause);
  }
  /** A task plays; null releases the one that plays. */
  @Implementation protected static void QueueRunAudioTask(AudioTask task) {
    if (task != null) run("RunAudioTaskPrivate", new Class<?>[]{AudioTask.class}, task);
    else run("ReleaseAudioTaskPrivate", NONE);
  }
  @Implementation protected static void QueueMuteAudio(boolean isOutput, boolean needMute, int cause) {
    run("MuteAudioPrivate", new Class<?>[]{boolean.class, boolean.class, int.class}, isOutput, needMute, cause);
  }
  @Implementation protected static void QueueMuteAudioSwitch(boolean isOutput, int cause) { run("MuteSwitchPrivate", BOOL, isOutput); }
  @Implementation protected static void QueueBroadcastMuteState() { run("BroadcastMuteStatePrivate", NONE); }
  @Implementation protected static void QueueSetFaceProximity(boolean faceProximity) { run("SetFaceProximityPrivate", BOOL, faceProximity); }
  @Implementation protected static void QueuePermissionGranted(boolean b) { run("RecordPermissionGrantedPrivate", BOOL, b); }
  @Implementation protected static void QueueSetEchoCancellerMode(int mode) { run("SetEchoModePrivate", INT, mode); }
  @Implementation protected static void QueueFocusChanged(int focusChange) { run("FocusChangedPrivate", INT, focusChange); }
  @Implementation protected static void QueueSetAudioCall(boolean audioCall, int cause) {
    run("SetAudioCallPrivate", new Class<?>[]{boolean.class, int.class}, audioCall, cause);
  }
  @Implementation protected static void QueueCheckVideoState(boolean videoEnabled) { run("CheckVideoStatePrivate", BOOL, videoEnabled); }
  @Implementation protected static void QueuePhoneStateChanged(boolean inCall) { run("PhoneStateChangedPrivate", BOOL, inCall); }
  @Implementation protected static void QueueEchoTest(AudioDevicePair pair) { run("RunEchoTestPrivate", new Class<?>[]{AudioDevicePair.class}, pair); }
}
