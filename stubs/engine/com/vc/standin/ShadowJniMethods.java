/*
 * Stands in for the natives of com.vc.jnilib.JniMethods (the native engine) that the Java side needs
 * an answer from; each forwards to StandInServer. The other natives keep Robolectric's default
 * (0/false/null).
 */
package com.vc.standin;

import com.vc.data.contacts.PeerConference;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PhoneDescription;
import com.vc.jnilib.JniMethods;
import com.vc.jnilib.convention.IChatCallback;
import com.vc.jnilib.convention.ICommandCallback;
import com.vc.jnilib.convention.IConferenceCallback;
import com.vc.jnilib.convention.IContactCallback;
import com.vc.jnilib.convention.ILoginCallback;
import com.vc.jnilib.convention.ITransportCallback;
import com.vc.jnilib.data.CallInfoJni;
import com.vc.jnilib.data.ContactGroupDescription;
import com.vc.model.Participant;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Robolectric shadow that answers the natives of JniMethods from the static state of
 * StandInServer. The Set*Callback methods store the Java side's callbacks there. OpenClient clears
 * the server's session, contacts, chats and calls but keeps those callbacks, so they may be set
 * before or after it. Most requests only check and change that state and return at once. Their
 * results reach the stored callbacks through tasks posted to the main looper, so a test sees them
 * only after that looper runs. Ids are widened to name@host with the connected host, so before a
 * connection they end in an empty domain.
 */
@Implements(JniMethods.class)
public class ShadowJniMethods {

  @Implementation protected void SetTransportCallback(ITransportCallback cb) { StandInServer.transport = cb; }
  @Implementation protected void SetLoginCallback(ILoginCallback cb) { StandInServer.login = cb; }
  @Implementation protected void SetContactCallback(IContactCallback cb) { StandInServer.contact = cb; }
  @Implementation protected void SetChatCallback(IChatCallback cb) { StandInServer.chat = cb; }
  @Implementation protected void SetConferenceCallback(IConferenceCallback cb) { StandInServer.conference = cb; }
  @Implementation protected void SetCommandCallback(ICommandCallback cb) { StandInServer.command = cb; }

  @Implementation protected int OpenClient(boolean start) { return StandInServer.open(); }
  @Implementation protected void CloseClient() { StandInServer.close(); }
  /** CPU, video and rating entries, "|"-separated, as the engine reports them: here of the JVM it runs in. */
  @Implementation protected String GetHardwareCapabilities() {
    int cores = Runtime.getRuntime().availableProcessors();
    return "cpu: " + cores + " cores|software|" + cores;
  }
  @Implementation protected String GetLibraryBuild() { return "stand-in engine\n" + System.getProperty("java.version"); }
  @Implementation protected String GetLibraryAbi() { return System.getProperty("os.arch"); }
  @Implementation protected void InitDeviceManager() { StandInServer.initDevices(); }

  // transport
  @Implementation protected boolean ConnectServer(String host, int port, boolean useHttp) { return StandInServer.connect(host, port, false); }
  @Implementation protected boolean ConnectSystem(String systemName) { return StandInServer.connectSystem(systemName); }
  @Implementation protected boolean ConnectService() { return StandInServer.connectService(); }
  @Implementation protected boolean ConnectLast() { return StandInServer.connectLast(); }
  @Implementation protected void DisconnectServer() { StandInServer.disconnect(); }

  // login
  @Implementation protected boolean LoginUser(String userId, String password, boolean saveData, boolean usePush) {
    return StandInServer.loginUser(userId, password, saveData);
  }
  @Implementation protected boolean Logout(boolean keepPush, boolean resetp2p) { return StandInServer.logout(keepPush); }
  @Implementation protected int GetAutoLoginType_i() {
    return StandInServer.autoUser != null && StandInServer.host.equals(StandInServer.autoHost) ? 1 : 0;
  }
  @Implementation protected String GetLoginSessionKey() { return StandInServer.sessionKey; }
  @Implementation protected String RemoveInstance(String insName) { return StandInServer.withoutInstance(insName); }
  @Implementation protected String GetShortPeerId(String peer) { return StandInServer.name(peer); }
  @Implementation protected String GetDomain() { return StandInServer.host; }

  // contacts
  @Implementation protected String GetDisplayName(String peerId) { return StandInServer.displayName(peerId); }
  @Implementation protected String GetPeerId(String email) {
    return StandInServer.user(email) != null ? StandInServer.fullId(email) : email;
  }
  @Implementation protected int GetStatus(String peerId) { return StandInServer.status(peerId); }
  @Implementation protected String[] GetPeerList() { return StandInServer.contacts.toArray(new String[0]); }
  @Implementation protected ArrayList<PeerDescription> UpdateContactList(ArrayList<PeerDescription> peers) {
    peers.addAll(Arrays.asList(StandInServer.peers()));
    return peers;
  }
  @Implementation protected ArrayList<PeerDescription> UpdateContactList(ArrayList<PeerDescription> peers, int partsMask) {
    return UpdateContactList(peers);
  }
  @Implementation protected ArrayList<PhoneDescription> GetPhoneList(String peerId, ArrayList<PhoneDescription> phones) {
    return StandInServer.phones(peerId, phones);
  }
  @Implementation protected boolean AddToContactList(String peerId) { return StandInServer.addContact(peerId); }
  @Implementation protected boolean AddToContactList(String peerId, String displayName) { return StandInServer.addContact(peerId); }
  @Implementation protected boolean RemoveFromContactList(String peerId) { return StandInServer.removeContact(peerId); }
  @Implementation protected boolean ContactGroupCreate(String groupName) { return StandInServer.groupCommand(0, 0, groupName); }
  @Implementation protected boolean ContactGroupRemove(int contactGroupId) { return StandInServer.groupCommand(1, contactGroupId, null); }
  @Implementation protected boolean ContactGroupRename(int contactGroupId, String groupName) { return StandInServer.groupCommand(2, contactGroupId, groupName); }
  @Implementation protected boolean ContactGroupAddPeer(int contactGroupId, String peerId) { return StandInServer.groupCommand(3, contactGroupId, peerId); }
  @Implementation protected boolean ContactGroupRemovePeer(int contactGroupId, String peerId) { return StandInServer.groupCommand(4, contactGroupId, peerId); }
  @Implementation protected ContactGroupDescription[] GetContactGroups(boolean withContacts) {
    return StandInServer.groups.values().toArray(new ContactGroupDescription[0]);
  }
  @Implementation protected long[] GetContactGroupIDs() {
    long[] ids = new long[StandInServer.groups.size()];
    int i = 0;
    for (int id : StandInServer.groups.keySet()) ids[i++] = id;
    return ids;
  }
  @Implementation protected ContactGroupDescription GetContactGroup(long groupId) { return StandInServer.groups.get((int) groupId); }
  @Implementation protected boolean FindUser(String firstName, String lastName, String email) { return StandInServer.findUser(lastName); }

  // calls and conferences
  @Implementation protected boolean MakeCallP2P(String peerId, boolean video) { return StandInServer.makeCall(peerId); }
  @Implementation protected boolean InvitePeer(String peerId, boolean withPresentation) { return StandInServer.invite(peerId); }
  @Implementation protected boolean InvitePeerIds(String[] peers, boolean presentation) {
    boolean sent = StandInServer.inConference();
    for (String p : peers) sent &= StandInServer.invite(p);
    return sent;
  }
  @Implementation protected boolean MakeConferenceRoom(int type, boolean l2p, String[] pins, String conferenceName, String conferencePin,
      boolean noVideo, boolean noAudio, boolean noRec, boolean noMusic, boolean moderated) {
    return StandInServer.makeConference(type, pins, conferenceName);
  }
  @Implementation protected int JoinConference(String conferenceId) { return StandInServer.join(conferenceId) ? 0 : -1; }
  @Implementation protected boolean JoinWithPassword(String conferenceId, String password) { return StandInServer.join(conferenceId); }
  @Implementation protected boolean InviteAccept() { return StandInServer.accept(); }
  @Implementation protected boolean RejectPeer(String peerId) { return StandInServer.reject(); }
  @Implementation protected boolean Hangup(boolean complete) { return StandInServer.hangup(); }
  @Implementation protected CallInfoJni[] LastCallsGetList(int readType, int limit) { return StandInServer.calls(null, readType, limit); }
  @Implementation protected CallInfoJni[] LastCallsGetList(String peerId, int readType, int limit) { return StandInServer.calls(peerId, readType, limit); }
  @Implementation protected void LastCallsSetReadDone(String peerId) { StandInServer.setReadDone(peerId, 0); }
  @Implementation protected void LastCallsSetReadDone(long callId) { StandInServer.setReadDone(null, callId); }
  @Implementation protected boolean UpdateConferencePeerList(ArrayList<PeerConference> peers) {
    StandInServer.conferencePeers(peers);
    return StandInServer.inConference();
  }
  @Implementation protected Participant GetRoleInfo(String peerId) { return StandInServer.roleInfo(peerId); }
  @Implementation protected boolean InviteToPodium(String peerId) { return StandInServer.inviteToPodium(StandInServer.myId, peerId); }
  @Implementation protected boolean KickFromPodium(String peerId) { return StandInServer.kickFromPodium(StandInServer.myId, peerId); }
  @Implementation protected boolean GotoPodium() { return StandInServer.gotoPodium(); }
  @Implementation protected boolean LeaveFromPodium() { return StandInServer.leavePodium(); }
  @Implementation protected boolean AnswerRole(String peerId, int participantRole, int answer) { return StandInServer.answerRole(peerId, answer); }
  @Implementation protected boolean SetMyLStatus(int status) { return StandInServer.react(StandInServer.myId, status); }
  @Implementation protected boolean ClearAllLStatuses() { return StandInServer.clearReactions(); }
  @Implementation protected int GetLStatus(String peerId) { return StandInServer.reaction(peerId); }
  @Implementation protected int GetCMRFlags() { return StandInServer.mediaRights(); }

  // commands
  @Implementation protected boolean SendCommandExpertMode(String peerId, boolean enabled) {
    return StandInServer.command(peerId, () -> StandInServer.command.OnCommandExpertMode(StandInServer.myId, enabled));
  }
  @Implementation protected boolean SendCommandRotate(String peerId, int angle) {
    return StandInServer.command(peerId, () -> StandInServer.command.OnCommandRotate(StandInServer.myId, angle));
  }
  @Implementation protected boolean SendCommandCameraFlash(String peerId, boolean enabled) {
    return StandInServer.command(peerId, () -> StandInServer.command.OnCommandCameraFlash(StandInServer.myId, enabled));
  }
  @Implementation protected boolean SendCommandShowTarget(String peerId, int x, int y) {
    return StandInServer.command(peerId, () -> StandInServer.command.OnCommandShowTarget(StandInServer.myId, x, y));
  }

  // ban list
  @Implementation protected boolean AddToBanList(String peerId) { return StandInServer.ban(peerId, true); }
  @Implementation protected boolean RemoveFromBanList(String peerId) { return StandInServer.ban(peerId, false); }
  @Implementation protected boolean IsInBanList(String peerId) {
    return peerId != null && StandInServer.loggedIn() && StandInServer.banList().contains(StandInServer.fullId(peerId));
  }
  @Implementation protected String[] GetBanList() { return StandInServer.banList().toArray(new String[0]); }

  // slide show: SendTask hands over the uploaded slide's URL, its format, the show's name, the
  // slide's size in pixels and bytes, its position and the count
  @Implementation protected boolean SlideShowPlay(String url, String format, String name, int width, int height, int size,
      int page, int pages, String password) {
    return FileStore.play(url);
  }
  @Implementation protected boolean SlideShowStop(String href) { return FileStore.stop(); }
}
