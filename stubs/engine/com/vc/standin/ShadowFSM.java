/*
 * Stands in for the natives of com.vc.jnilib.FSM (the native engine's state machine and session
 * data), answered from StandInServer.
 */
package com.vc.standin;

import com.vc.jnilib.FSM;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FSM.class)
public class ShadowFSM {

  @Implementation protected static int NativeGetState() { return StandInServer.state.ordinal(); }
  @Implementation protected static String GetServerAddress() { return StandInServer.host; }
  @Implementation protected static int GetServerPort() { return StandInServer.port; }
  @Implementation protected static String GetSID() { return StandInServer.host; }
  @Implementation protected static String GetLogin() { return StandInServer.myId; }
  @Implementation protected static String GetDisplayName() { return StandInServer.displayName(StandInServer.myId); }

  /** Server properties of the data file; a property the server doesn't hold is empty. */
  @Implementation protected static String GetProperty(String propName) {
    return StandInServer.state.ordinal() >= FSM.State.login.ordinal() ? StandInServer.data.getProperty("property." + propName, "") : "";
  }

  @Implementation protected static int GetRights() {
    return StandInServer.loggedIn() ? Integer.decode(StandInServer.data.getProperty("rights", "0")) : 0;
  }

  @Implementation protected static boolean IsPeerExists(String peerID) { return StandInServer.contacts.contains(StandInServer.fullId(peerID)); }
  @Implementation protected static String GetConferenceId() { return StandInServer.confId; }
  @Implementation protected static String GetConferenceName() { return StandInServer.confName; }
  @Implementation protected static String GetConferenceOwner() { return StandInServer.confOwner; }
  @Implementation protected static int GetConferenceTypeI() { return StandInServer.confType; }
  @Implementation protected static int GetConferenceSubTypeI() { return StandInServer.confSubType; }
}
