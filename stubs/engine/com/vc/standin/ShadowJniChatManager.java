/*
 * Stands in for the natives of com.vc.jnilib.chat.JniChatManager (the native engine's chats),
 * answered from the chats StandInServer keeps. A peer-to-peer chat has the peer's id as its id.
 */
package com.vc.standin;

import android.graphics.Bitmap;

import com.vc.jnilib.chat.JniChatInfo;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.chat.JniChatTypes;
import com.vc.jnilib.chat.JniFileInfo;
import com.vc.jnilib.chat.JniGeoInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

@Implements(JniChatManager.class)
public class ShadowJniChatManager {

  private static List<JniChatItem> items(String chatId) {
    List<JniChatItem> items = StandInServer.chats.get(chatId);
    return items != null ? items : Collections.<JniChatItem>emptyList();
  }

  @Implementation protected boolean IsJniChatManagerReady() { return StandInServer.loggedIn(); }

  /** The Java side hands over the chat, the text and (for a one-to-one chat) the peer. */
  @Implementation protected void SendMessage(String chatId, String text, String peerId) { StandInServer.send(chatId, text); }

  /** The Java side hands over the chat, the quoted item's id, the text, the quoted text and the peer. */
  @Implementation protected void ReplyToMessage(String chatId, String replyToMsgId, String text, String quotedText, String peerId) {
    JniChatItem quoted = StandInServer.find(chatId, replyToMsgId);
    if (quoted == null) return;
    StandInServer.send(chatId, JniChatTypes.ItemType.ITText, JniChatTypes.MessageMode.Reply, text, quoted, quotedText, null);
  }

  @Implementation protected String StartP2PChat(String peerId, String text) {
    if (!StandInServer.loggedIn()) return "";
    String chatId = StandInServer.fullId(peerId);
    StandInServer.chat(chatId);
    if (text != null && !text.isEmpty()) StandInServer.send(chatId, text);
    return chatId;
  }

  @Implementation protected String PeerIdChat(String peerId) { return StandInServer.fullId(peerId); }

  @Implementation protected String ChatPeerId(String chatId) { return StandInServer.isGroupChat(chatId) ? "" : chatId; }

  @Implementation protected int GetChatTypeNative(String chatId) {
    if (StandInServer.isGroupChat(chatId)) return JniChatManager.ChatType.SYMMETRIC;
    return StandInServer.chats.containsKey(chatId) ? JniChatManager.ChatType.P2P : JniChatManager.ChatType.UNDEF;
  }

  @Implementation protected String[] GetChatsOfType(int type) {
    List<String> ids = new ArrayList<>();
    for (String id : StandInServer.chats.keySet()) if (GetChatTypeNative(id) == type) ids.add(id);
    return ids.toArray(new String[0]);
  }

  @Implementation protected boolean IsChatExist(String chatId) { return StandInServer.chats.containsKey(chatId); }
  @Implementation protected boolean IsChatEmpty(String chatId) { return items(chatId).isEmpty(); }

  @Implementation protected boolean CanWriteToChat(String chatId) {
    return StandInServer.loggedIn() && (!StandInServer.isGroupChat(chatId) || StandInServer.groupMembers.get(chatId).contains(StandInServer.myId));
  }

  @Implementation protected JniChatItem GetLastMessage(String chatId) {
    List<JniChatItem> items = items(chatId);
    return items.isEmpty() ? null : items.get(items.size() - 1);
  }

  @Implementation protected JniChatItem[] GetLastItems(String chatId, int count) {
    List<JniChatItem> items = items(chatId);
    return items.subList(Math.max(0, items.size() - count), items.size()).toArray(new JniChatItem[0]);
  }

  @Implementation protected JniChatItem GetItem(String chatId, String msgId) { return StandInServer.find(chatId, msgId); }

  /** Up to limit items after (or before) targetMsgId, or the last ones when it is empty; answered by GetItemsCallback. */
  @Implementation protected void GetItems(String chatId, String targetMsgId, int limit, boolean getGreaterMsgs) {
    List<JniChatItem> items = items(chatId);
    JniChatItem target = StandInServer.find(chatId, targetMsgId);
    int at = target == null ? items.size() : items.indexOf(target);
    int from = getGreaterMsgs && target != null ? at + 1 : Math.max(0, at - limit);
    int to = getGreaterMsgs && target != null ? Math.min(items.size(), at + 1 + limit) : at;
    final JniChatItem[] result = items.subList(from, to).toArray(new JniChatItem[0]);
    StandInServer.post(() -> StandInServer.chatManager.GetItemsCallback(result));
  }

  @Implementation protected String GetChatTitle(String chatId) {
    return StandInServer.isGroupChat(chatId) ? StandInServer.groupTitles.get(chatId) : StandInServer.displayName(chatId);
  }

  @Implementation protected void SetChatTitle(String chatId, String title) {
    if (!StandInServer.isGroupChat(chatId)) return;
    StandInServer.groupTitles.put(chatId, title);
    StandInServer.post(() -> StandInServer.chatManager.OnChatTitleChanged(chatId, title));
  }

  /**
   * Rights in the order of the engine's permission list (read, send text, add and remove members,
   * edit own, remove own for self and for all, remove others' for self and for all, clear history
   * for self and for all, reply, forward, file, location, contact, emoji, sticker, pin, title,
   * avatar, member role, grant, revoke, ban, owner). A member may write, reply, forward, send
   * attachments and edit or remove own messages; in a peer-to-peer chat also remove the peer's for
   * self; the creator of a group chat may do everything.
   */
  @Implementation protected BitSet GetPermissions(String chatId) {
    BitSet p = new BitSet();
    if (!CanWriteToChat(chatId)) return p;
    p.set(0, 18);
    p.clear(2, 4);
    p.clear(8);
    p.clear(10);
    if (!StandInServer.isGroupChat(chatId)) return p;
    p.clear(7);
    if (StandInServer.myId.equals(GetChatCreator(chatId))) p.set(0, 26);
    return p;
  }

  @Implementation protected String[] GetParticipants(String chatId) { return StandInServer.participants(chatId); }

  @Implementation protected String GetChatCreator(String chatId) {
    String[] p = StandInServer.participants(chatId);
    return p.length > 0 ? p[0] : "";
  }

  /** A copy of the item goes to the chat, marked forwarded from its author and chat. */
  @Implementation protected void SendForwardMessage(String chatId, JniChatItem origin, String peerId) {
    if (origin == null) return;
    String id = StandInServer.send(chatId, origin.type, JniChatTypes.MessageMode.Forward, origin.text, null, null, origin.extInfo);
    JniChatItem item = StandInServer.find(StandInServer.isGroupChat(chatId) ? chatId : StandInServer.fullId(chatId), id);
    if (item == null) return;
    item.forwardId = origin.peerId;
    item.fwdMsgId = origin.id;
    item.fwdChatId = origin.chatId;
    item.fwdChatTitle = GetChatTitle(origin.chatId);
    item.fwdChatType = JniChatTypes.ChatType.FromInt(GetChatTypeNative(origin.chatId));
  }

  /**
   * The Java side hands over the chat, the path of the file to send, the peer, its MIME type (empty
   * for a plain file), a preview and its size in pixels; the file item carries the file's name,
   * length and its URL in the server's file store, uploaded as it is read here.
   */
  @Implementation protected void SendFileMessage(String chatId, String path, String peerId, String mime, Bitmap preview, int width, int height) {
    File file = new File(path);
    if (!file.isFile()) return;
    JniFileInfo info;
    try {
      Constructor<JniFileInfo> c = JniFileInfo.class.getDeclaredConstructor(String.class, String.class, String.class, String.class,
          String.class, String.class, String.class, byte[].class, long.class, int.class, int.class, int.class);
      c.setAccessible(true);
      info = c.newInstance("", "", FileStore.put(file), file.getName(), "", mime, "", new byte[0], file.length(), width, height, 100);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    StandInServer.send(chatId, JniChatTypes.ItemType.ITFile, JniChatTypes.MessageMode.Normal, file.getName(), null, null, info);
  }

  /** The Java side hands over the chat, the item's id, the new text and the peer. */
  @Implementation protected void EditMessage(String chatId, String msgId, String newMsg, String peerId) {
    JniChatItem item = StandInServer.find(chatId, msgId);
    if (item == null || !item.isMy) return;
    item.text = newMsg;
    item.mode = JniChatTypes.MessageMode.Edit;
    StandInServer.post(() -> StandInServer.chatManager.OnMessageEdited(chatId, msgId));
  }

  @Implementation protected void DeleteMessage(String peerId, String msgId, boolean forEveryone) {
    String chatId = StandInServer.chatOf(msgId);
    if (chatId == null) return;
    List<JniChatItem> items = StandInServer.chats.get(chatId);
    JniChatItem item = StandInServer.find(chatId, msgId);
    int position = items.indexOf(item);
    items.remove(position);
    StandInServer.post(() -> StandInServer.chatManager.OnMessageRemoved(chatId, msgId, position));
  }

  @Implementation protected void ClearHistory(String chatId, boolean forEveryone) {
    if (!StandInServer.chats.containsKey(chatId)) return;
    StandInServer.chats.get(chatId).clear();
    StandInServer.post(() -> StandInServer.chatManager.OnHistoryCleared(chatId));
  }

  @Implementation protected void DeleteP2PChat(String peerId, boolean forEveryone) { delete(StandInServer.fullId(peerId)); }
  @Implementation protected void DeleteGroupChat(String chatId, boolean forEveryone) { delete(chatId); }

  private static void delete(String chatId) {
    if (StandInServer.chats.remove(chatId) == null) return;
    StandInServer.groupTitles.remove(chatId);
    StandInServer.groupMembers.remove(chatId);
    StandInServer.post(() -> StandInServer.chatManager.OnChatDeleted(chatId));
  }

  @Implementation protected void CreateGroupChat(String title, byte[] avatar) { StandInServer.createGroupChat(title); }

  @Implementation protected void AddParticipant(String chatId, String peerId, String role, boolean isSync) {
    if (!StandInServer.isGroupChat(chatId) || !StandInServer.groupMembers.get(chatId).add(StandInServer.fullId(peerId))) return;
    StandInServer.post(() -> StandInServer.chatManager.OnParticipantsUpdated(chatId));
  }

  @Implementation protected void RemoveParticipant(String chatId, String peerId, boolean isSync) {
    String id = StandInServer.fullId(peerId);
    if (!StandInServer.isGroupChat(chatId) || !StandInServer.groupMembers.get(chatId).remove(id)) return;
    StandInServer.post(() -> StandInServer.chatManager.OnParticipantRemoved(chatId, id));
  }

  /** Every chat held: its id, the peer of a one-to-one chat (empty for a group chat) and its type. */
  @Implementation protected JniChatInfo[] GetChatsInfo() {
    List<JniChatInfo> infos = new ArrayList<>();
    for (String id : StandInServer.chats.keySet()) infos.add(new JniChatInfo(id, ChatPeerId(id), GetChatTypeNative(id)));
    return infos.toArray(new JniChatInfo[0]);
  }

  /**
   * The Java side hands over the chat, the text, the peer, the place (latitude and longitude in
   * microdegrees, its address) and a map snapshot with its size and MIME type.
   */
  @Implementation protected void SendGeo(String chatId, String text, String peerId, long latitude, long longitude, String location,
                                         int width, int height, byte[] data, String mime) {
    JniGeoInfo info;
    try {
      Constructor<JniGeoInfo> c = JniGeoInfo.class.getDeclaredConstructor(long.class, long.class, String.class, byte[].class,
          int.class, int.class, String.class);
      c.setAccessible(true);
      info = c.newInstance(latitude, longitude, location, data, width, height, mime);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    StandInServer.send(chatId, JniChatTypes.ItemType.ITLocation, JniChatTypes.MessageMode.Normal, text, null, null, info);
  }
}
