/*
 * Stand-in for the native engine (the library JniMethods loads) and the conferencing server behind
 * it, used under Robolectric. It keeps what the Java side hands over (server, login, contacts,
 * chats, calls) and answers through the callbacks the Java side registered, posted to the main
 * looper as the engine's own thread would deliver them. Its users, conferences and properties come
 * from users.properties beside this file. The shadows in this package forward the natives here.
 */
package com.vc.standin;

import android.os.Handler;
import android.os.Looper;

import com.vc.data.contacts.PeerConference;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PhoneDescription;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.JniConferenceCreatedResult;
import com.vc.data.enums.JniParticipantRole;
import com.vc.data.enums.JniRoleEventType;
import com.vc.data.enums.JniRoleInquiryAnswer;
import com.vc.data.enums.LeaderType;
import com.vc.data.enums.LeruaStatus;
import com.vc.data.enums.PeerStatus;
import com.vc.data.enums.PhoneType;
import com.vc.jnilib.CMRFlags;
import com.vc.jnilib.FSM;
import com.vc.jnilib.callbacks.ConferenceCallback;
import com.vc.jnilib.callbacks.ContactCallback;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.jnilib.callbacks.TransportCallback;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.chat.JniChatTypes;
import com.vc.jnilib.command.JniCommandManager;
import com.vc.jnilib.convention.IChatCallback;
import com.vc.jnilib.convention.ICommandCallback;
import com.vc.jnilib.convention.IConferenceCallback;
import com.vc.jnilib.convention.IContactCallback;
import com.vc.jnilib.convention.ILoginCallback;
import com.vc.jnilib.convention.ITransportCallback;
import com.vc.jnilib.data.CallInfoJni;
import com.vc.jnilib.data.ContactGroupDescription;
import com.vc.jnilib.data.DeviceStatus;
import com.vc.jnilib.data.GroupActionInfo;
import com.vc.jnilib.data.SearchResult;
import com.vc.model.Participant;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public final class StandInServer {
  private StandInServer() {
  }

  // Codes of JniConferenceType and ConferenceCallback.JniRejectCause, which keep theirs private.
  static final int CT_UNDEFINED = -1, CT_PRIVATE = 0, CT_MULTISTREAM = 5;
  static final int PARTICIPANT_IS_BUSY = 2, PARTICIPANT_NOT_AVAILABLE_NOW = 3, JOIN_OK = 6, VSS_CONF_NOT_FOUND = 401;

  static final Properties data = load();

  // Callbacks and engine-side objects the Java side talks to.
  static ITransportCallback transport;
  static ILoginCallback login;
  static IContactCallback contact;
  static IChatCallback chat;
  static IConferenceCallback conference;
  static ICommandCallback command;
  static JniChatManager chatManager;
  static JniCommandManager commandManager;

  // Connection and session.
  static FSM.State state = FSM.State.none;
  static String host = "";
  static int port;
  static boolean service;
  static String myId = "";
  static String sessionKey = "";
  static String autoUser;
  static String autoHost;
  static int sessions;
  static final Set<String> contacts = new LinkedHashSet<>();
  static final Map<Integer, ContactGroupDescription> groups = new LinkedHashMap<>();
  static int lastGroupId;

  // Chats: chat id -> items; group chats also have a title and members.
  static final Map<String, List<JniChatItem>> chats = new LinkedHashMap<>();
  static final Map<String, String> groupTitles = new LinkedHashMap<>();
  static final Map<String, Set<String>> groupMembers = new LinkedHashMap<>();
  static long lastMsgId;

  // Current call or conference.
  static String confId = "";
  static String confName = "";
  static String confOwner = "";
  static int confType = CT_UNDEFINED;
  static int confSubType = -1;
  static final Set<String> confPeers = new LinkedHashSet<>();
  static int confCount;
  /** The peer whose call rings here and is not yet answered. */
  static String caller;
  static String confPeer = "";
  static long confStart;
  // Roles of a role conference (its owner leads) and reactions: peer id -> JniParticipantRole /
  // LeruaStatus ordinal. Role offers to us and podium requests to us as leader wait for AnswerRole.
  static final Map<String, Integer> roles = new LinkedHashMap<>();
  static boolean leaderOnPodium;
  static final Map<String, Integer> pendingRoles = new LinkedHashMap<>();
  static final Map<String, Integer> reactions = new LinkedHashMap<>();

  // Call history: user id -> ended calls and conferences, oldest first.
  static final Map<String, List<CallInfoJni>> callLog = new LinkedHashMap<>();

  /** A client that opens starts from nothing; the callbacks registered before stay. */
  static void reset() {
    state = FSM.State.none; host = ""; port = 0; service = false; myId = ""; sessionKey = "";
    autoUser = null; autoHost = null; sessions = 0;
    contacts.clear(); groups.clear(); lastGroupId = 0;
    chats.clear(); groupTitles.clear(); groupMembers.clear(); lastMsgId = 0;
    endConference(); confCount = 0; callLog.clear();
  }

  private static Properties load() {
    Properties p = new Properties();
    try (InputStream in = StandInServer.class.getResourceAsStream("users.properties")) {
      p.load(in);
    } catch (Exception e) {
      throw new IllegalStateException("stand-in server data not readable", e);
    }
    return p;
  }

  /** Fields of a "|"-separated record, trimmed; null when the key is absent. */
  static String[] record(String key) {
    String v = data.getProperty(key);
    if (v == null) return null;
    String[] f = v.split("\\|", -1);
    for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
    return f;
  }

  static List<String> list(String csv) {
    List<String> out = new ArrayList<>();
    for (String s : csv.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
    return out;
  }

  /** The user name of an id: "bob@host/instance" gives "bob". */
  static String name(String id) {
    String s = withoutInstance(id);
    int at = s.indexOf('@');
    return at < 0 ? s : s.substring(0, at);
  }

  static String withoutInstance(String id) {
    if (id == null) return "";
    int slash = id.indexOf('/');
    return slash < 0 ? id : id.substring(0, slash);
  }

  /** The id on this server: "bob" gives "bob@host". */
  static String fullId(String id) {
    String s = withoutInstance(id);
    return s.isEmpty() || s.indexOf('@') >= 0 ? s : s + "@" + host;
  }

  static String[] user(String id) {
    String s = withoutInstance(id);
    int at = s.indexOf('@');
    if (at >= 0 && !s.substring(at + 1).equalsIgnoreCase(host)) return null;
    return record("user." + name(s));
  }

  static String displayName(String id) {
    String[] u = user(id);
    return u != null ? u[1] : withoutInstance(id);
  }

  /** The phone numbers of a user of this server, as PhoneDescriptions. */
  static ArrayList<PhoneDescription> phones(String id, ArrayList<PhoneDescription> out) {
    String[] u = user(id);
    if (u != null && u.length > 4) {
      for (String n : list(u[4])) {
        PhoneDescription p = new PhoneDescription();
        p.Update("", fullId(id), n, PhoneType.OTHER.ordinal(), false);
        out.add(p);
      }
    }
    return out;
  }

  static int status(String id) {
    String full = fullId(id);
    if (!myId.isEmpty() && full.equals(myId)) return confId.isEmpty() ? PeerStatus.ONLINE.toInt() : PeerStatus.BUSY.toInt();
    if (confPeers.contains(full)) return PeerStatus.BUSY.toInt();
    String[] u = user(full);
    if (u == null) return PeerStatus.INVALID.toInt();
    switch (u[3]) {
      case "online": return PeerStatus.ONLINE.toInt();
      case "busy": return PeerStatus.BUSY.toInt();
      default: return PeerStatus.LOGOFF.toInt();
    }
  }

  static boolean loggedIn() {
    return state.ordinal() >= FSM.State.normal.ordinal();
  }

  static void post(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }

  /** Moves the FSM and calls FSM.OnStateChanged, as the engine does on each change. */
  static void setState(FSM.State s) {
    FSM.State old = state;
    state = s;
    changed(s, old);
  }

  static void changed(FSM.State now, FSM.State old) {
    call(FSM.class, null, "OnStateChanged", new Class<?>[]{int.class, int.class}, now.ordinal(), old.ordinal());
  }

  static Object call(Class<?> c, Object target, String method, Class<?>[] types, Object... args) {
    try {
      Method m = c.getDeclaredMethod(method, types);
      m.setAccessible(true);
      return m.invoke(target, args);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(method, e);
    }
  }

  // ---- client ----

  /** OpenClient: the engine creates its chat and command managers. */
  static int open() {
    reset();
    try {
      Constructor<JniChatManager> c = JniChatManager.class.getDeclaredConstructor();
      c.setAccessible(true);
      chatManager = c.newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    commandManager = new JniCommandManager();
    FileStore.start();
    return 0;
  }

  static void close() {
    reset();
  }

  // ---- transport ----

  static boolean connectSystem(String system) {
    if (system == null || system.isEmpty()) return false;
    int colon = system.lastIndexOf(':');
    if (colon > 0 && system.substring(colon + 1).matches("\\d+"))
      return connect(system.substring(0, colon), Integer.parseInt(system.substring(colon + 1)), false);
    return connect(system, 0, false);
  }

  static boolean connectService() {
    return connect(data.getProperty("service", ""), 0, true);
  }

  static boolean connectLast() {
    return !host.isEmpty() && connect(host, port, service);
  }

  /** Handshake with the chosen server; signs in again by itself when a session was kept. */
  static boolean connect(final String h, final int p, final boolean svc) {
    if (h.isEmpty()) return false;
    if (list(data.getProperty("unreachable", "")).contains(h)) {
      disconnect();
      host = h;
      port = p;
      post(() -> transport.OnServerUnavailable(h, true));
      return true;
    }
    if (list(data.getProperty("old_client", "")).contains(h)) {
      disconnect();
      host = h;
      port = p;
      post(() -> transport.OnServerUpdate(svc, h, p, TransportCallback.ServerUpdateResults.HANDSHAKE_ERROR_OLD_CLIENT.toInt(), false, false, h, h));
      return true;
    }
    final boolean auto = autoUser != null && h.equals(autoHost);
    final FSM.State old = state;
    host = h;
    port = p;
    service = svc;
    state = FSM.State.connect;
    post(() -> {
      if (!myId.isEmpty()) endSession(old, FSM.State.connect);
      else changed(FSM.State.connect, old);
      setState(FSM.State.login);
      transport.OnServerUpdate(svc, h, p, TransportCallback.ServerUpdateResults.HANDSHAKE_OK.toInt(), auto, true, h, h);
      if (auto) signIn(autoUser, null, true);
    });
    return true;
  }

  static void disconnect() {
    final FSM.State old = state;
    state = FSM.State.none;
    post(() -> {
      if (!myId.isEmpty()) endSession(old, FSM.State.none);
      else if (old != FSM.State.none) changed(FSM.State.none, old);
    });
  }

  // ---- login ----

  static boolean loginUser(final String id, final String password, final boolean save) {
    if (state != FSM.State.connect && state != FSM.State.login) return false;
    post(() -> signIn(id, password, save));
    return true;
  }

  /** A null password is a sign-in with the kept session of autoUser. */
  static void signIn(String id, String password, boolean save) {
    login.OnUserLoginProcessing(host, id);
    String[] u = user(id);
    int result;
    if (u == null) {
      result = LoginCallback.LoginResult.NO_USER_LOGGEDIN.toInt();
    } else if (password == null ? !name(id).equals(autoUser) : !u[0].equals(password)) {
      result = LoginCallback.LoginResult.ACCESS_DENIED.toInt();
    } else {
      result = LoginCallback.LoginResult.USER_LOGGEDIN_OK.toInt();
    }
    if (result != LoginCallback.LoginResult.USER_LOGGEDIN_OK.toInt()) {
      if (password == null) autoUser = null;
      login.OnLogin(id, result, "", "");
      return;
    }
    myId = fullId(id);
    sessionKey = Integer.toHexString((myId + "#" + (++sessions) + "#" + System.nanoTime()).hashCode());
    autoUser = save ? name(id) : null;
    autoHost = host;
    contacts.clear();
    for (String c : list(u[2])) contacts.add(fullId(c));
    setState(FSM.State.normal);
    login.OnLogin(myId, result, sessionKey, myId);
    contact.OnPeerListUpdated(peers(), true);
    String[] ids = contacts.toArray(new String[0]);
    byte[] st = new byte[ids.length];
    for (int i = 0; i < ids.length; i++) st[i] = (byte) status(ids[i]);
    contact.OnStatusEndUpdate(ids, st, true);
    chatManager.OnChateStateActivated(JniChatManager.ChatState.NEW_CHAT);
    chatManager.OnPersonalContextsFetched(false);
  }

  static boolean logout(boolean keepPush) {
    if (!loggedIn()) return false;
    if (!keepPush) autoUser = null;
    post(() -> endSession(state, FSM.State.login));
    return true;
  }

  /** Ends the signed-in session of myId; the FSM goes from one state to the next. */
  static void endSession(FSM.State from, FSM.State to) {
    if (myId.isEmpty()) return;
    if (!confId.isEmpty()) {
      deleteConference();
      if (from == FSM.State.conference || from == FSM.State.wait) from = FSM.State.normal;
    }
    state = to;
    changed(to, from);
    login.OnUserLoggedOut(LoginCallback.LogoutResult.USER_LOGGEDOUT_OK.toInt(), LoginCallback.LogoutCause.USER_LOGGEDOUT_BY_REQUEST.toInt());
    login.OnLogout();
    myId = "";
    sessionKey = "";
    contacts.clear();
  }

  // ---- contacts ----

  static PeerDescription[] peers() {
    List<PeerDescription> out = new ArrayList<>();
    for (String id : contacts) out.add(new PeerDescription(id, status(id), displayName(id), false, 1));
    // The contacts of the user's own book, which the user may edit.
    for (PeerDescription p : out) p.setEditable(true);
    return out.toArray(new PeerDescription[0]);
  }

  static boolean addContact(String peerId) {
    if (!loggedIn() || peerId == null || peerId.isEmpty()) return false;
    final String id = fullId(peerId);
    final boolean added = contacts.add(id);
    post(() -> {
      contact.OnPeerArrived(id, displayName(id), (added ? ContactCallback.PeerArrivedCause.VSS_OK : ContactCallback.PeerArrivedCause.VSS_USER_EXISTS).toInt());
      if (added) contact.OnStatusEndUpdate(new String[]{id}, new byte[]{(byte) status(id)}, false);
    });
    return true;
  }

  static boolean removeContact(String peerId) {
    final String id = fullId(peerId);
    if (!contacts.remove(id)) return false;
    for (ContactGroupDescription g : groups.values()) g.getPeerList().remove(id);
    post(() -> contact.OnPeerDeleted(id, 0));
    return true;
  }

  /** Group commands, numbered as ContactCallback.VS_ManageGroupCmd and GroupActionInfo.Action. */
  static boolean groupCommand(int cmd, int groupId, String arg) {
    if (!loggedIn()) return false;
    ContactGroupDescription g = groups.get(groupId);
    String peer = null;
    switch (cmd) {
      case 0:
        groupId = ++lastGroupId;
        g = new ContactGroupDescription(groupId, arg, 1, new LinkedHashSet<String>());
        groups.put(groupId, g);
        break;
      case 1:
        if (groups.remove(groupId) == null) return false;
        break;
      case 2:
        if (g == null) return false;
        g = new ContactGroupDescription(groupId, arg, 1, g.getPeerList());
        groups.put(groupId, g);
        break;
      default:
        peer = fullId(arg);
        if (g == null || (cmd == 3 ? !g.getPeerList().add(peer) : !g.getPeerList().remove(peer))) return false;
    }
    final int action = cmd == 0 || cmd == 2 ? 1 : cmd == 1 ? 2 : cmd;
    final GroupActionInfo info = new GroupActionInfo(action, groupId, 1, g != null ? g.getGroupName() : "",
        peer != null ? new String[]{peer} : new String[0]);
    post(() -> {
      contact.OnGroupCmdDone(cmd, 0);
      contact.OnGroupEndUpdateManage(new GroupActionInfo[]{info});
      contact.OnGroupEndUpdate(new GroupActionInfo[]{info});
    });
    return true;
  }

  /** Each user's ban list, kept by the server across sessions: user id -> banned peer ids. */
  static final Map<String, Set<String>> banLists = new LinkedHashMap<>();

  static Set<String> banList() {
    Set<String> list = banLists.get(myId);
    if (list == null) banLists.put(myId, list = new LinkedHashSet<>());
    return list;
  }

  /** Adds a peer to the signed-in user's ban list or takes it out, and reports the list updated. */
  static boolean ban(String peerId, boolean banned) {
    if (!loggedIn() || peerId == null || peerId.isEmpty()) return false;
    final String id = fullId(peerId);
    if (banned ? banList().add(id) : banList().remove(id)) post(() -> contact.OnBanListUpdated());
    return true;
  }

  /** FindUser: the users of this server whose id or display name holds the text, case ignored. */
  static boolean findUser(String text) {
    if (!loggedIn() || text == null || text.isEmpty()) return false;
    String t = text.toLowerCase(Locale.ROOT);
    final List<SearchResult> found = new ArrayList<>();
    for (String key : new TreeSet<>(data.stringPropertyNames())) {
      if (!key.startsWith("user.")) continue;
      String id = fullId(key.substring(5));
      String dn = displayName(id);
      if (id.toLowerCase(Locale.ROOT).contains(t) || dn.toLowerCase(Locale.ROOT).contains(t)) found.add(new SearchResult(id, dn));
    }
    post(() -> contact.OnSearchFinished(found.toArray(new SearchResult[0])));
    return true;
  }

  // ---- chats ----

  static boolean isGroupChat(String chatId) {
    return groupTitles.containsKey(chatId);
  }

  static List<JniChatItem> chat(final String chatId) {
    List<JniChatItem> items = chats.get(chatId);
    if (items == null) {
      items = new ArrayList<>();
      chats.put(chatId, items);
      post(() -> chatManager.OnChatAdded(chatId));
    }
    return items;
  }

  static JniChatItem find(String chatId, String msgId) {
    List<JniChatItem> items = chats.get(chatId);
    if (items != null) for (JniChatItem i : items) if (i.id.equals(msgId)) return i;
    return null;
  }

  static String chatOf(String msgId) {
    for (Map.Entry<String, List<JniChatItem>> e : chats.entrySet())
      for (JniChatItem i : e.getValue()) if (i.id.equals(msgId)) return e.getKey();
    return null;
  }

  /** Stores a sent message, reports it added and, once a known recipient has it, delivered. */
  static String send(String chatId, String text) {
    return send(chatId, JniChatTypes.ItemType.ITText, JniChatTypes.MessageMode.Normal, text, null, null, null);
  }

  /**
   * Stores a sent item of a type and mode (a reply names the quoted item, its preview and author;
   * a file carries its JniFileInfo), reports it added and, once a known recipient has it,
   * delivered.
   */
  static String send(String chatId, JniChatTypes.ItemType type, JniChatTypes.MessageMode mode, String text,
                     JniChatItem quoted, String quotedPreview, com.vc.jnilib.chat.JniExtInfo ext) {
    if (!loggedIn() || chatId == null || chatId.isEmpty()) return null;
    final String cid = isGroupChat(chatId) ? chatId : fullId(chatId);
    final JniChatItem item = new JniChatItem(type.ordinal(), mode.ordinal(),
        ext, myId, text, quotedPreview == null ? "" : quotedPreview, quoted == null ? "" : quoted.id,
        quoted == null ? "" : quoted.peerId, "", "", "", "", JniChatTypes.ChatType.undef.ordinal(),
        cid, String.valueOf(++lastMsgId), System.currentTimeMillis(), true, false);
    chat(cid).add(item);
    final boolean known = isGroupChat(cid) || user(cid) != null;
    post(() -> {
      chatManager.OnNewChatMessageReceived(item);
      if (known) {
        item.delivered = true;
        chatManager.OnMessageDelivered(cid, item.id);
      }
    });
    return item.id;
  }

  static String createGroupChat(String title) {
    if (!loggedIn()) return null;
    final String id = "#chat:" + (chats.size() + 1) + "@" + host;
    groupTitles.put(id, title);
    groupMembers.put(id, new LinkedHashSet<>(Arrays.asList(myId)));
    chat(id);
    post(() -> chatManager.OnOwnGroupChatCreated(id));
    return id;
  }

  static String[] participants(String chatId) {
    if (isGroupChat(chatId)) return groupMembers.get(chatId).toArray(new String[0]);
    return chats.containsKey(chatId) ? new String[]{myId, chatId} : new String[0];
  }

  /** A user of the data writes to the signed-in user (a test acting as that user); returns the message id. */
  public static String receive(String fromId, String text) {
    final String from = fullId(fromId);
    if (!loggedIn() || user(from) == null) return null;
    final JniChatItem item = new JniChatItem(JniChatTypes.ItemType.ITText.ordinal(), JniChatTypes.MessageMode.Normal.ordinal(),
        null, from, text, "", "", "", "", "", "", "", JniChatTypes.ChatType.undef.ordinal(),
        from, String.valueOf(++lastMsgId), System.currentTimeMillis(), false, true);
    chat(from).add(item);
    post(() -> chatManager.OnNewChatMessageReceived(item));
    return item.id;
  }

  // ---- calls and conferences ----

  static boolean inConference() {
    return !confId.isEmpty();
  }

  static void endConference() {
    confId = "";
    confName = "";
    confOwner = "";
    confType = CT_UNDEFINED;
    confSubType = -1;
    confPeers.clear();
    caller = null;
    confPeer = "";
    confStart = 0;
    roles.clear();
    leaderOnPodium = false;
    pendingRoles.clear();
    reactions.clear();
  }

  /** The conference started: the engine's own StartConference of ConferenceCallback. */
  static void started() {
    confStart = System.currentTimeMillis();
    setState(FSM.State.conference);
    call(ConferenceCallback.class, conference, "StartConference", new Class<?>[0]);
    conference.OnConferencePeersUpdated();
  }

  static boolean makeCall(final String peerId) {
    if (!loggedIn() || inConference()) return false;
    confId = "p2p" + (++confCount) + "@" + host;
    confName = displayName(peerId);
    confOwner = myId;
    confPeer = fullId(peerId);
    confType = CT_PRIVATE;
    final String id = confId;
    post(() -> {
      setState(FSM.State.wait);
      conference.OnConferenceCreated(id, confType, JniConferenceCreatedResult.Values.CONFERENCE_CREATED_OK.toInt());
    });
    return true;
  }

  /** An online peer accepts; anyone else rejects with the cause that fits. */
  static boolean invite(String peerId) {
    if (!inConference()) return false;
    final String id = fullId(peerId);
    final boolean p2p = confType == CT_PRIVATE;
    final int st = status(id);
    post(() -> {
      conference.OnInviteSent(id);
      if (st == PeerStatus.ONLINE.toInt() && !id.equals(myId)) {
        confPeers.add(id);
        conference.OnAcceptReceived(id, displayName(id));
        if (p2p) started();
        else conference.OnConferencePeersUpdated();
      } else {
        conference.OnRejectReceived(id, displayName(id), st == PeerStatus.BUSY.toInt() ? PARTICIPANT_IS_BUSY : PARTICIPANT_NOT_AVAILABLE_NOW);
        if (p2p) deleteConference();
      }
    });
    return true;
  }

  static boolean makeConference(int type, String[] ids, String name) {
    if (!loggedIn() || inConference()) return false;
    confId = "c" + (++confCount) + "@" + host;
    confName = name;
    confOwner = myId;
    confType = CT_MULTISTREAM;
    confSubType = type == ConferenceType.ROLE.toInt() ? 3 : type == ConferenceType.ONE2ALL.toInt() ? 1 : 0;
    final String id = confId;
    post(() -> {
      conference.OnConferenceCreated(id, confType, JniConferenceCreatedResult.Values.CONFERENCE_CREATED_OK.toInt());
      started();
    });
    if (ids != null) for (String p : ids) invite(p);
    return true;
  }

  /** A user of the data calls the signed-in user (a test acting as that user); the call waits for InviteAccept or RejectPeer. */
  public static boolean ring(String fromId, final boolean audioOnly) {
    final String from = fullId(fromId);
    if (!loggedIn() || inConference() || user(from) == null) return false;
    confId = "p2p" + (++confCount) + "@" + host;
    confName = displayName(myId);
    confOwner = from;
    confPeer = from;
    confType = CT_PRIVATE;
    caller = from;
    final String id = confId;
    post(() -> {
      setState(FSM.State.wait);
      conference.OnInviteReceived(from, displayName(from), id, CT_PRIVATE, false, audioOnly);
    });
    return true;
  }

  /** InviteAccept: the caller's call starts. */
  static boolean accept() {
    if (caller == null) return false;
    final String from = caller, id = confId;
    caller = null;
    confPeers.add(from);
    post(() -> {
      conference.OnAcceptSent(from, id);
      conference.OnConferenceCreated(id, CT_PRIVATE, JniConferenceCreatedResult.Values.CONFERENCE_CREATED_OK.toInt());
      started();
    });
    return true;
  }

  /** RejectPeer: the call that rings ends. */
  static boolean reject() {
    if (caller == null) return false;
    caller = null;
    post(StandInServer::deleteConference);
    return true;
  }

  /** Joins a conference of the server data (or the one already held) by its id. */
  static boolean join(final String conferenceId) {
    if (!loggedIn() || conferenceId == null) return false;
    final String key = name(conferenceId);
    final String[] c = record("conference." + key);
    post(() -> {
      if (c == null || inConference()) {
        conference.OnConferenceJoinResult(conferenceId, "", "", "", CT_UNDEFINED,
            VSS_CONF_NOT_FOUND, false, false, 0);
        return;
      }
      confId = key + "@" + host;
      confName = c[0];
      confOwner = fullId(c[1]);
      confType = CT_MULTISTREAM;
      confSubType = c.length > 3 && c[3].equals("role") ? 3 : 0;
      for (String p : list(c[2])) if (status(p) != PeerStatus.LOGOFF.toInt()) confPeers.add(fullId(p));
      conference.OnConferenceJoinResult(confId, confName, "", "", confType,
          JOIN_OK, false, false, 0);
      started();
    });
    return true;
  }

  static boolean hangup() {
    if (!inConference()) return false;
    post(StandInServer::deleteConference);
    return true;
  }

  static void deleteConference() {
    if (!inConference()) return;
    String id = confId;
    record();
    endConference();
    if (state == FSM.State.conference || state == FSM.State.wait) setState(FSM.State.normal);
    conference.OnConferenceDeleted(id, ConferenceCallback.JniConferenceDeletedResult.CONFERENCE_DELETED_OK.ordinal());
  }

  /**
   * Adds the ending call to the user's history: outgoing when we placed it, incoming otherwise; a
   * call that never started has no duration. A call of another that rang here and never started is
   * missed, and stays unread until LastCallsSetReadDone. The peer of a one-to-one call, else the owner.
   */
  static void record() {
    List<CallInfoJni> log = callLog.get(myId);
    if (log == null) callLog.put(myId, log = new ArrayList<>());
    long end = System.currentTimeMillis();
    long start = confStart == 0 ? end : confStart;
    boolean mine = confOwner.equals(myId);
    boolean missed = !mine && confStart == 0;
    log.add(new CallInfoJni(log.size() + 1, mine ? CallInfoJni.DIRECTION_OUT : missed ? CallInfoJni.DIRECTION_MISS : CallInfoJni.DIRECTION_IN, confType,
        confType == CT_PRIVATE ? confPeer : confOwner, !missed, start, end, (end - start) / 1000,
        confId, confId, confName, 999 /* State.conf_deleted */, mine, 0));
  }

  /**
   * The newest calls of the user first, at most limit of them; only those with peerId when it is
   * given, and of a read type (CallInfoJni.REQUEST_TYPE_*: 0 all, 1 read, 2 unread).
   */
  static CallInfoJni[] calls(String peerId, int readType, int limit) {
    List<CallInfoJni> out = new ArrayList<>();
    List<CallInfoJni> log = callLog.get(myId);
    if (log != null) {
      for (int i = log.size() - 1; i >= 0 && out.size() < limit; i--) {
        if ((peerId == null || fullId(peerId).equals(log.get(i).getPeerId()))
            && (readType == 0 || log.get(i).isM_readDone() == (readType == 1))) out.add(log.get(i));
      }
    }
    return out.toArray(new CallInfoJni[0]);
  }

  /** LastCallsSetReadDone: the user's calls with peerId (all of them when it is null), or the one of callId, are read. */
  static void setReadDone(String peerId, long callId) {
    List<CallInfoJni> log = callLog.get(myId);
    if (log == null) return;
    for (CallInfoJni c : log) {
      if (callId > 0 ? c.getId() == callId : peerId == null || fullId(peerId).equals(c.getPeerId())) {
        try {
          java.lang.reflect.Field f = CallInfoJni.class.getDeclaredField("m_readDone");
          f.setAccessible(true);
          f.setBoolean(c, true);
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    }
  }

  /** The caller whose call rings here gives up before it is answered (a test acting as that caller). */
  public static boolean giveUp(String fromId) {
    if (caller == null || !caller.equals(fullId(fromId))) return false;
    caller = null;
    post(StandInServer::deleteConference);
    return true;
  }

  static void conferencePeers(ArrayList<PeerConference> out) {
    if (!inConference()) return;
    PeerConference me = new PeerConference();
    me.setPeerId(myId);
    out.add(me);
    for (String id : confPeers) {
      PeerConference p = new PeerConference();
      p.setPeerId(id);
      out.add(p);
    }
    for (PeerConference p : out) p.setRole(role(p.getPeerId()));
  }

  // ---- roles (role conferences) ----

  static boolean leader(String id) {
    return inConference() && fullId(id).equals(confOwner);
  }

  /** In the conference: ourselves or a peer in it. */
  static boolean member(String id) {
    return inConference() && (fullId(id).equals(myId) || confPeers.contains(fullId(id)));
  }

  static int role(String id) {
    if (leader(id)) return JniParticipantRole.PR_LEADER.ordinal();
    Integer r = roles.get(fullId(id));
    return r != null ? r : JniParticipantRole.PR_COMMON.ordinal();
  }

  /** GetRoleInfo: the owner leads (on the podium once he goes there); the others have their role. */
  static Participant roleInfo(String peerId) {
    Participant p = new Participant(withoutInstance(peerId), confId);
    boolean lead = leader(peerId);
    p.setInfo(role(peerId), (lead ? LeaderType.LT_OWNER : LeaderType.LT_COMMON).ordinal(), lead && leaderOnPodium, false,
        new DeviceStatus());
    return p;
  }

  /** Gives a peer a role and tells the client, as the engine tells every participant. */
  static void setRole(String id, JniParticipantRole r, JniRoleEventType event, JniRoleInquiryAnswer answer) {
    if (r == JniParticipantRole.PR_COMMON) roles.remove(id);
    else roles.put(id, r.ordinal());
    conference.OnRoleEventOccured(id, r.ordinal(), event.ordinal(), answer.ordinal(), null);
    conference.OnConferencePeersUpdated();
  }

  static void inquiry(String id, JniParticipantRole r) {
    pendingRoles.put(id, r.ordinal());
    conference.OnRoleEventOccured(id, r.ordinal(), JniRoleEventType.RET_INQUIRY.ordinal(), JniRoleInquiryAnswer.RIA_COMMON.ordinal(), null);
  }

  static boolean roleConference() {
    return inConference() && confSubType == 3;
  }

  /**
   * The leader invites a peer to the podium (as a reporter): we are asked when it is us (a test
   * acting as the leader); a peer of the conference takes it.
   */
  public static boolean inviteToPodium(String leaderId, String peerId) {
    final String id = fullId(peerId);
    if (!roleConference() || !leader(leaderId) || !member(id) || leader(id)) return false;
    if (id.equals(myId)) post(() -> inquiry(id, JniParticipantRole.PR_REPORTER));
    else post(() -> setRole(id, JniParticipantRole.PR_REPORTER, JniRoleEventType.RET_ANSWER, JniRoleInquiryAnswer.RIA_POSITIVE));
    return true;
  }

  /** The leader sends a peer (us, when a test acts as the leader) off the podium. */
  public static boolean kickFromPodium(String leaderId, String peerId) {
    final String id = fullId(peerId);
    if (!roleConference() || !leader(leaderId) || !member(id) || leader(id)) return false;
    post(() -> setRole(id, JniParticipantRole.PR_COMMON, JniRoleEventType.RET_NOTIFY, JniRoleInquiryAnswer.RIA_POSITIVE));
    return true;
  }

  /** A participant asks us, the leader, for the podium (a test acting as that participant). */
  public static boolean requestPodium(String fromId) {
    final String id = fullId(fromId);
    if (!roleConference() || !leader(myId) || !confPeers.contains(id)) return false;
    post(() -> inquiry(id, JniParticipantRole.PR_PODIUM));
    return true;
  }

  /** GotoPodium: the leader steps up; anyone else asks the leader, who grants it when present. */
  static boolean gotoPodium() {
    if (!roleConference()) return false;
    if (leader(myId)) {
      leaderOnPodium = true;
      post(conference::OnConferencePeersUpdated);
    } else if (confPeers.contains(confOwner)) {
      post(() -> setRole(myId, JniParticipantRole.PR_PODIUM, JniRoleEventType.RET_ANSWER, JniRoleInquiryAnswer.RIA_POSITIVE));
    } else {
      post(() -> setRole(myId, JniParticipantRole.PR_COMMON, JniRoleEventType.RET_ANSWER, JniRoleInquiryAnswer.RIA_PARTICIPANT_ABSENT));
    }
    return true;
  }

  static boolean leavePodium() {
    if (!roleConference()) return false;
    if (leader(myId)) {
      leaderOnPodium = false;
      post(conference::OnConferencePeersUpdated);
    } else {
      post(() -> setRole(myId, JniParticipantRole.PR_COMMON, JniRoleEventType.RET_NOTIFY, JniRoleInquiryAnswer.RIA_POSITIVE));
    }
    return true;
  }

  /** AnswerRole: our answer to an offer made to us, or, as leader, to a peer's request. */
  static boolean answerRole(String peerId, int answer) {
    final String id = fullId(peerId);
    final Integer r = pendingRoles.remove(id);
    if (r == null) return false;
    if (answer == JniRoleInquiryAnswer.RIA_POSITIVE.ordinal())
      post(() -> setRole(id, JniParticipantRole.FromInt(r), JniRoleEventType.RET_NOTIFY, JniRoleInquiryAnswer.RIA_POSITIVE));
    return true;
  }

  /**
   * GetCMRFlags: the signed-in user's media rights (CMRFlags bits) in the current conference. Every
   * participant receives everything; sending (slides, desktop, audio, video, files) is for everyone
   * in a conference without roles, and in a role conference for its leader and those on the podium.
   */
  static int mediaRights() {
    if (!inConference()) return 0;
    int rights = 0;
    for (CMRFlags f : new CMRFlags[]{CMRFlags.CHAT_SEND, CMRFlags.CHAT_RECV, CMRFlags.SS_RECV, CMRFlags.WB_RECV,
        CMRFlags.FT_RECV, CMRFlags.AUDIO_RCV, CMRFlags.VIDEO_RCV}) rights |= f.toInt();
    int r = role(myId);
    if (!roleConference() || r == JniParticipantRole.PR_LEADER.ordinal() || r == JniParticipantRole.PR_PODIUM.ordinal()
        || r == JniParticipantRole.PR_REPORTER.ordinal()) {
      for (CMRFlags f : new CMRFlags[]{CMRFlags.SS_SEND, CMRFlags.WB_SEND, CMRFlags.FT_SEND, CMRFlags.DS_ALLOWED,
          CMRFlags.REC_ALLOWED, CMRFlags.AUDIO_SEND, CMRFlags.VIDEO_SEND}) rights |= f.toInt();
    }
    return rights;
  }

  // ---- reactions ----

  /** A participant's reaction (ours by SetMyLStatus, a peer's when a test acts as that peer) reaches everyone. */
  public static boolean react(String peerId, final int status) {
    final String id = fullId(peerId);
    if (!member(id)) return false;
    if (status == LeruaStatus.LS_NONE.ordinal()) reactions.remove(id);
    else reactions.put(id, status);
    post(() -> contact.OnLStatusArrived(id, status));
    return true;
  }

  /** ClearAllLStatuses: a leader takes every reaction back. */
  static boolean clearReactions() {
    if (!leader(myId)) return false;
    for (String id : new ArrayList<>(reactions.keySet())) react(id, LeruaStatus.LS_NONE.ordinal());
    return true;
  }

  static int reaction(String peerId) {
    Integer s = reactions.get(fullId(peerId));
    return s != null ? s : LeruaStatus.LS_NONE.ordinal();
  }

  // ---- commands ----

  /** A command reaches a peer of the current conference; one to the own id comes back to us. */
  static boolean command(String peerId, Runnable toSelf) {
    String id = fullId(peerId);
    if (loggedIn() && id.equals(myId)) {
      post(toSelf);
      return true;
    }
    return confPeers.contains(id);
  }

  // ---- devices ----

  /**
   * InitDeviceManager: the phone's cameras and audio devices of the data are made known to the
   * system services the device managers enumerate, and the video and audio device managers are
   * registered, as the engine does once it has set up its device manager.
   */
  static void initDevices() {
    post(() -> {
      android.content.Context ctx = androidx.test.core.app.ApplicationProvider.getApplicationContext();
      android.hardware.camera2.CameraManager cameras = (android.hardware.camera2.CameraManager) ctx.getSystemService(android.content.Context.CAMERA_SERVICE);
      for (String key : new java.util.TreeSet<>(data.stringPropertyNames())) {
        if (!key.startsWith("camera.")) continue;
        String facing = data.getProperty(key).trim();
        android.hardware.camera2.CameraCharacteristics c = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
        org.robolectric.shadows.ShadowCameraCharacteristics sc = org.robolectric.shadow.api.Shadow.extract(c);
        sc.set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, facing.equals("front")
            ? android.hardware.camera2.CameraCharacteristics.LENS_FACING_FRONT : facing.equals("back")
            ? android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK : android.hardware.camera2.CameraCharacteristics.LENS_FACING_EXTERNAL);
        sc.set(android.hardware.camera2.CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, android.hardware.camera2.CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        sc.set(android.hardware.camera2.CameraCharacteristics.SENSOR_ORIENTATION, facing.equals("front") ? 270 : 90);
        sc.set(android.hardware.camera2.CameraCharacteristics.FLASH_INFO_AVAILABLE, facing.equals("back"));
        sc.set(android.hardware.camera2.CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, org.robolectric.shadows.StreamConfigurationMapBuilder.newBuilder()
            .addOutputSize(android.graphics.ImageFormat.YUV_420_888, new android.util.Size(640, 480)).build());
        org.robolectric.shadows.ShadowCameraManager scm = org.robolectric.shadow.api.Shadow.extract(cameras);
        scm.addCamera(key.substring("camera.".length()), c);
      }
      android.media.AudioManager audio = (android.media.AudioManager) ctx.getSystemService(android.content.Context.AUDIO_SERVICE);
      org.robolectric.shadows.ShadowAudioManager sam = org.robolectric.shadow.api.Shadow.extract(audio);
      sam.setInputDevices(audioDevices("audio.input"));
      sam.setOutputDevices(audioDevices("audio.output"));
      register(com.vc.hwlib.video.VideoDeviceManager.class);
      register(com.vc.hwlib.audio.TrueconfAudioManager.class);
    });
  }

  /** Registers a device manager (its Register subscribes it to the app's events) once in a process. */
  static void register(Class<?> type) {
    Object manager = call(type, null, "Instance", new Class<?>[0]);
    if (!de.greenrobot.event.EventBus.getDefault().isRegistered(manager)) call(type, manager, "Register", new Class<?>[0]);
  }

  static int audioDeviceId;

  /**
   * The audio devices of a data key, by their AudioDeviceInfo type names, as the system reports
   * them: each has its own id, its type name as product name, 48 kHz mono, and is a source (input)
   * or a sink (output).
   */
  static List<android.media.AudioDeviceInfo> audioDevices(String key) {
    List<android.media.AudioDeviceInfo> out = new ArrayList<>();
    for (String type : list(data.getProperty(key, ""))) {
      try {
        int t = android.media.AudioDeviceInfo.class.getField("TYPE_" + type).getInt(null);
        android.media.AudioDeviceInfo info = org.robolectric.shadows.AudioDeviceInfoBuilder.newBuilder().setType(t).build();
        Object port = org.robolectric.util.ReflectionHelpers.getField(info, "mPort");
        org.robolectric.util.ReflectionHelpers.setField(port, "mHandle", org.robolectric.util.ReflectionHelpers.callConstructor(
            Class.forName("android.media.AudioHandle"), org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, ++audioDeviceId)));
        boolean input = key.endsWith("input");
        org.robolectric.util.ReflectionHelpers.setField(port, "mRole", input ? android.media.AudioPort.ROLE_SOURCE : android.media.AudioPort.ROLE_SINK);
        if (input) org.robolectric.util.ReflectionHelpers.setField(port, "mType", (int) org.robolectric.util.ReflectionHelpers.callStaticMethod(
            android.media.AudioDeviceInfo.class, "convertDeviceTypeToInternalInputDevice", org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, t)));
        org.robolectric.util.ReflectionHelpers.setField(port, "mName", type);
        org.robolectric.util.ReflectionHelpers.setField(port, "mSamplingRates", new int[]{48000});
        org.robolectric.util.ReflectionHelpers.setField(port, "mChannelMasks", new int[]{android.media.AudioFormat.CHANNEL_OUT_MONO});
        org.robolectric.util.ReflectionHelpers.setField(port, "mChannelIndexMasks", new int[0]);
        out.add(info);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("audio device " + type, e);
      }
    }
    return out;
  }
}
