/*
 * Stands in for the natives of com.vc.jnilib.command.JniCommandManager (commands the native engine
 * sends to conference peers), answered from StandInServer.
 */
package com.vc.standin;

import com.vc.jnilib.command.JniCommandManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniCommandManager.class)
public class ShadowJniCommandManager {

  @Implementation
  protected boolean SendCommand(String remoteId, String cmd) {
    return StandInServer.command(remoteId, () -> StandInServer.commandManager.OnCommandReceived(StandInServer.myId, cmd));
  }

  @Implementation
  protected boolean SendRecordRequest(String remoteId) {
    return StandInServer.command(remoteId, () -> StandInServer.chat.OnRecordRequestReceived(StandInServer.myId));
  }
}
