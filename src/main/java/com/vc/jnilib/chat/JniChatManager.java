/*
 * Connects the native chat engine with the app. Java code calls the native methods to send, fetch
 * and manage chats and messages. The On… and …Callback methods are the event callbacks: they log
 * each event and turn most of them into AsyncEvent posts for listeners. Incoming messages are
 * screened by isBroken, wrapped as JniChatItem and handed to ChatManagerHelper. The private
 * constructor stores the single instance in s_Instance, and the static m_ChatState records the
 * chat mode reported by OnChateStateActivated or set to NEW_CHAT by OnPersonalContextsFetched. The
 * SendGeo overload encodes a bitmap before calling the native SendGeo.
 */
package com.vc.jnilib.chat;

import android.graphics.Bitmap;
import android.os.Build;

import androidx.annotation.Nullable;

import com.vc.data.chat.VisibleChatsHolder;
import com.vc.data.contacts.MyProfile;
import com.vc.gui.logic.view.BitmapCreator;
import com.vc.intent.AsyncEvent;
import com.vc.intent.EventPersonalContextFetched;
import com.vc.intent.chat.EventChatPermissionsUpdated;
import com.vc.intent.chat.EventChatStateActivated;
import com.vc.intent.chat.EventGetItemCallback;
import com.vc.intent.chat.EventGetItemsCallback;
import com.vc.intent.chat.EventOnChatAdded;
import com.vc.intent.chat.EventOnChatAvatarChanged;
import com.vc.intent.chat.EventOnChatDeleted;
import com.vc.intent.chat.EventOnChatHistoryCleared;
import com.vc.intent.chat.EventOnChatReadMarkerUpdated;
import com.vc.intent.chat.EventOnChatTitleChanged;
import com.vc.intent.chat.EventOnChatUpdated;
import com.vc.intent.chat.EventOnFileMessageChanged;
import com.vc.intent.chat.EventOnMessageDelivered;
import com.vc.intent.chat.EventOnMessageEdited;
import com.vc.intent.chat.EventOnMessageRemoved;
import com.vc.intent.chat.EventOnOwnGroupChatCreated;
import com.vc.intent.chat.EventOnParticipantAdded;
import com.vc.intent.chat.EventOnParticipantRemoved;
import com.vc.intent.chat.EventOnParticipantsUpdated;
import com.vc.intent.chat.EventOnUnreadCountUpdated;
import com.vc.intent.chat.EventSyncChatStateChange;
import com.vc.jnilib.data.ChatV2MessageJni;
import com.vc.jnilib.data.ChatV2PageJni;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import java.io.ByteArrayOutputStream;
import java.util.BitSet;

@SuppressWarnings("UnusedReturnValue")
public class JniChatManager {
    private static final String TAG = "JniChatManager" ;

    /**
     * Integer chat kinds that line up with the first four ordinals of JniChatTypes.ChatType (P2P =
     * 1 = p2p). Because of this, OnHistoryCleared can compare the raw value from GetChatTypeNative
     * with P2P directly.
     */
    public static class ChatType {
        public static final int UNDEF = 0;
        public static final int P2P = 1;
        public static final int SYMMETRIC = 2;
        public static final int SYSTEM = 3;
    }

    /**
     * Values stored in m_ChatState. It starts at NO_CHAT, OnChateStateActivated stores whatever
     * state it receives, and OnPersonalContextsFetched sets NEW_CHAT.
     */
    public static class ChatState {
        public static final int NO_CHAT = 0;
        public static final int OLD_CHAT = 1;
        public static final int NEW_CHAT = 2;
    }

    /**
     * Set by the private constructor, so GetInstance returns null until an instance has been
     * built, and a later construction replaces the earlier one.
     */
    private static JniChatManager s_Instance;
    /**
     * Static, so the state is shared by all instances and can be read through getChatState without
     * an instance.
     */
    private static int m_ChatState = ChatState.NO_CHAT;

    public static int getChatState() {
        return m_ChatState;
    }

    public native boolean IsJniChatManagerReady();

    // send message methods
    public native void SendMessage(String chatId, String text, String replyTo);
    public native void SendForwardMessage(String recipientPeerId, final JniChatItem chatItem, String replyTo);
    public native void SendGeo(String msgGeoToPeerId, String msgGeoPeerId, String chatId, final long latitude, final long longitude, final String geoName,
                               final int width, final int height, final byte[] data, final String mimeType);
    public native void DeleteMessage(String peerId, final String msgId, final boolean forEveryone);
    public native void ReplyToMessage(final String chatId, final String text, final String recipientPeerId,
                                               String replyToMsgId, final String replyToMsgPeerId);
    public native void ClearHistory(final String chatId, final boolean forEveryone);
    public native void EditMessage(final String msgId, final String newMsg, final String chatId, final String peerId);

    // chat history methods
    public native String[] GetChatsOfType(int p2pChatType);
    public native JniChatItem GetLastMessage(String chatId);
    public native JniChatItem[] GetLastItems(String chatId, int count);
    public native void GetItems(String chatId, String targetMsgId, int limit, boolean getGreaterMsgs);
    public native JniChatItem GetItem(String chatId, String msgId);
    public native JniChatItem[] GetItemsBefore(String chatId, String msgId, int count);
    public native JniChatItem GetItemRow(String chatId, int row_num);
    public native JniChatItem[] GetMessagesBySearchString(String searchStr, String chatId, long from, long to);


    // chats info methods
    public native JniChatInfo[] GetChatsInfo();
    public native JniChatInfo[] GetP2PChatsInfo();
    public native int GetChatTypeNative(String chatId);
    public native boolean FillChat(String chatId);
    /**
     * Wraps GetChatTypeNative in the enum. Any int outside the enum's range, such as -1 or 7,
     * becomes undef.
     */
    public JniChatTypes.ChatType GetChatType(String chatId){
        return JniChatTypes.ChatType.FromInt(GetChatTypeNative(chatId));
    }

    public native String StartP2PChat(String peerId, String text);
    public native String ChatPeerId(String chatId);
    public native String PeerIdChat(String peerId);
    public native String[] GetParticipants(String chatId);
    public native void DeleteP2PChat(String peerId, boolean forEveryone);
    public native void DeleteGroupChat(String chatId, boolean forEveryone);
    public native long GetNumberOfUnreadMessages(String chatId);
    public native void SetNumberOfUnreadMessages(String chatId, long unreadMsgCount);
    public native String GetChatTitle(String chatId);
    public native void SetChatTitle(String chatId, String title);
    public native boolean IsChatExist(String chatId);
    public native boolean CanWriteToChat(String msgGeoPeerId);
    public native boolean IsChatEmpty(String msgGeoPeerId);
    public native  JniChatDraft GetChatDraft(String chatId);
    public native void SetChatDraft(String chatId, JniChatDraft jniChatDraft);
    public native void CreateGroupChat(String title, byte[] avatar);
    public native void LoadMoreMessages(String chatId, long idMessage);

    public native void AddParticipant(String chatId, String peerId, String role, boolean isSync);
    public native void RemoveParticipant(String chatId, String peerId, boolean isSync);
    public native BitSet GetPermissions(String chatId);
    public native BitSet GetPermissionsGroup(String chatId);
    public native BitSet GetPermissionsP2P(String chatId);
    public native String GetLinkedChat(String chatId);
    public native void ChangeReadMarker(String peerId , String msgId);

    public native byte[] GetChatAvatar(String chatId);
    public native void SetChatAvatar(String chatId, byte[] avatarNew);
    public native String GetUserReadMarker(String chatId);
    public native String GetChatReadMarker(String chatId);
    public native String GetFirstUnreadMessageId(String author, String requester, int userResult);
    public native String GetChatCreator(String chatId);
    public native String GetConferenceId(String conversation_id);

    public native void OnRemoveMsg(String chatId, String messageID);
    public native void OnChangeMsg(String chatId, String messageID, String stringView);
    public native void SendFileMessage(final String chatId, final String data, final String source, final String magnet, final Bitmap bitmap, final int viewType, final int size);
    public native void UpdateWhoViewedMessage(String msdId, String participantFromWhoViewedMessage);
    public native void SetMuteInChatSettings(String conversationPeerId, boolean last_state);
    public native boolean GetMuteFromChatSettings(String conversationPeerId);
    public native JniSomeChat[] GetSomeChats(int filter, int count);

    /**
     * Protected, so GetPages and ClosePage can be called only from this package or from
     * subclasses.
     */
    protected native ChatV2PageJni[] GetPages(final int count);
    protected native void ClosePage(final String pageStr);
    public native boolean SetReadDoneForPageId(String pageID);
    public native boolean SetReadDone(long item_id);
    public native ChatV2MessageJni[] GetUnread(int count);
    public native ChatV2MessageJni[] GetNotSent(int count);
    public native ChatV2MessageJni[] GetLastNMes(boolean without_view, String tr_id, int count);
    public native ChatV2MessageJni[] RequestHistory(boolean not_limit, String destPeerId, long from, long to, String requestId);
    public native ChatV2MessageJni[] RequestHistoryPart(int cursorId, boolean not_limit, String destPeerId, long from, long to, String requestId);

    //--------------------------------------------

    private JniChatManager() {
        s_Instance = this;
    }

    public static JniChatManager GetInstance() {
        return s_Instance;
    }

    /**
     * Does nothing when bmp is null or reports zero bytes, so no geo message is sent from here
     * without a picture. Otherwise the bitmap goes through BitmapCreator.cropBitmap(bmp, 300) and
     * is compressed to WebP at quality 80. The bytes are then passed to the native SendGeo
     * together with the cropped size and the "image/webp" type.
     */
    public void  SendGeo(String chatId,String text, long latitude, long longitude, String json, @Nullable String replyTo, @Nullable Bitmap bmp){
        if(bmp != null && bmp.getByteCount() > 0){
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp = BitmapCreator.cropBitmap(bmp, 300);
            // The plain WEBP format is deprecated from API 30 (R) onward, and WEBP_LOSSY is the
            // lossy equivalent there. Older devices only have WEBP.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                bmp.compress(Bitmap.CompressFormat.WEBP_LOSSY, 80, stream);
            else
                bmp.compress(Bitmap.CompressFormat.WEBP, 80, stream);
            byte[] byteArray = stream.toByteArray();
            // Width and height are read after cropping, so they describe the encoded bytes rather
            // than the original bitmap.
            SendGeo(chatId, text, replyTo, latitude, longitude, json, bmp.getWidth(), bmp.getHeight(), byteArray, "image/webp");
        }
    }

    // event callbacks

    public void OnChateStateActivated(final int state) {
        // m_ChatState is updated at once on the calling thread, so getChatState already returns
        // the new state before EventChatStateActivated runs from the VCEngine handler's queue.
        AppLogger.i(TAG, "OnChatStateActivated state " + state);
        m_ChatState = state;

        VCEngine.getHandler().post(
               () ->  AsyncEvent.Post(new EventChatStateActivated(state)));
    }

    public void OnChatMessageReceived(ChatV2MessageJni msgReceived) {
        // Drops any message that isBroken rejects before an item is built or any event is posted.
        if (isBroken(msgReceived)) {
            return;
        }

        final JniChatItem message = new JniChatItem(msgReceived);

        // The event always carries 0, because both counts passed here are 0, whatever the chat's
        // real unread count is.
        OnUnreadCountUpdated(message.chatId, 0, 0);
        ChatManagerHelper.onMessageAdded(message);
    }

    /**
     * Unlike OnChatMessageReceived, this takes an item that is already built and does no isBroken
     * check or unread-count post.
     */
    public void OnNewChatMessageReceived(JniChatItem msgReceived) {
        ChatManagerHelper.onMessageAdded(msgReceived);
    }

    public void OnMessageAdded(JniChatItem chatItem) {
    }

    public void OnChatListUpdated() {
        AppLogger.i(TAG, "OnChatListUpdated");
    }

    public void OnChatUpdated(String chatId) {
        AppLogger.i(TAG, "OnChatUpdated chatId " + chatId);
        AsyncEvent.Post(new EventOnChatUpdated(chatId));
    }

    public void OnOwnGroupChatCreated(String chatId) {
        AppLogger.i(TAG, "OnOwnGroupChatCreated chatId " + chatId);

        AsyncEvent.Post(new EventOnOwnGroupChatCreated(chatId));
    }

    public void OnChatReadMarkerUpdated(String chatId) {
        AsyncEvent.PostSticky(new EventOnChatReadMarkerUpdated(chatId), false);
    }

    public void OnUserReadMarkerUpdated(String msgId) {
    }

    public void OnUnreadCountUpdated(String chatId, int prevCount, int newCount) {
        // Only newCount goes into the log and the event; prevCount is ignored.
        AppLogger.i(TAG, "OnUnreadCountUpdated chatId " + chatId + ", unread count = " + newCount);
        AsyncEvent.Post(new EventOnUnreadCountUpdated(chatId, newCount));
    }

    public void OnPermissionsUpdated(String msgId, BitSet permissions) {
        // The id is logged as a chat id, and only that id is posted. The permissions BitSet is not
        // forwarded to listeners.
        AppLogger.i(TAG, "OnPermissionsUpdated chatId " + msgId);

        AsyncEvent.Post(new EventChatPermissionsUpdated(msgId));
    }

    public void OnPersonalContextsFetched(boolean isAlreadyExist) {
        AppLogger.i(TAG, "OnPersonalContextsFetched");
        // m_ChatState and the contacts' personal-context flag are both set before the sticky event
        // is posted, so listeners reacting to it see both already updated.
        m_ChatState = ChatState.NEW_CHAT;
        MyProfile.getContacts().setPersonalContextLoaded(true);
        AsyncEvent.PostSticky(new EventPersonalContextFetched(isAlreadyExist), false);
    }

    public void OnChatAdded(String msgId) {
        AppLogger.i(TAG, "OnChatAdded chatId " + msgId);
        AsyncEvent.PostSticky(new EventOnChatAdded(msgId), false);
    }

    public void OnHistoryCleared(String msgId) {
        AppLogger.i(TAG, "OnHistoryCleared chatId " + msgId);
        // A P2P chat whose history was cleared while it is not visible is also deleted locally
        // (forEveryone false), using the peer id from ChatPeerId. Visible chats and chats of other
        // types keep their entry. The sticky event is posted in every case.
        if (!VisibleChatsHolder.getInstance().chatIsVisible(msgId)
                && GetChatTypeNative(msgId) == ChatType.P2P) {
            DeleteP2PChat(ChatPeerId(msgId), false);
        }
        AsyncEvent.PostSticky(new EventOnChatHistoryCleared(msgId), false);
    }

    public void OnChatDeleted(String msgId) {
        AppLogger.i(TAG, "OnChatDeleted chatId " + msgId);
        AsyncEvent.PostSticky(new EventOnChatDeleted(msgId), false);
    }

    public void OnMessageAdded(JniChatItem chatItem, int position) {
    }

    public void OnMessagesAdded(String chatId, JniChatItem[] chatItems, int[] positions) {
    }

    public void OnMessageRemoved(String chatId, String msgId, int position) {
        AppLogger.i(TAG, "OnMessageRemoved chatId " + chatId + ", msgId " + msgId);
        AsyncEvent.PostSticky(new EventOnMessageRemoved(chatId, msgId), false);
    }

    public void OnMessageEdited(String chatId, String msgId) {
        AppLogger.i(TAG, "OnMessageEdited chatId " + chatId);
        AsyncEvent.PostSticky(new EventOnMessageEdited(chatId, msgId), false);
    }

    public void OnFileMessageChanged(String chatId, String msgId) {
        AppLogger.i(TAG, "OnFileMessageChanged chatId " + chatId + ", msgId " + msgId);
        AsyncEvent.PostSticky(new EventOnFileMessageChanged(chatId, msgId), false);
    }

    /**
     * Only logs the positions; nothing is posted to listeners.
     */
    public void OnMessagePositionsChanged(String chatId, JniChatItem[] chatItems, int first, int second) {
        AppLogger.i(TAG, "OnMessagePositionsChanged chatId " + chatId
                + ", chatItems - " + chatItems.length
                + "first - " + first
                + ", second - " + second);
        if (first == second){

        }

    }

    public void OnParticipantRoleChanged(String chatId, String peerId, int role) {
    }

    public void OnParticipantAdded(String chatId, JniParticipant participant) {
        AppLogger.i(TAG, "OnParticipantAdded chatId " + chatId + " peerId " + participant.partId);
        AsyncEvent.PostSticky(new EventOnParticipantAdded(chatId, participant), false);
    }

    public void OnParticipantRemoved(String chatId, String peerId) {
        AppLogger.i(TAG, "OnParticipantRemoved chatId " + chatId + " peerId " + peerId);
        AsyncEvent.PostSticky(new EventOnParticipantRemoved(chatId, peerId), false);
    }

    public void OnParticipantsUpdated(String chatId) {
        AppLogger.i(TAG, "OnParticipantsUpdated chatId " + chatId);
        AsyncEvent.PostSticky(new EventOnParticipantsUpdated(chatId), false);
    }

    public void OnChatTitleChanged(String chatId, String title) {
        // The new title is not put into the event; listeners receive only the chat id.
        AppLogger.i(TAG, "OnChatTitleChanged chatId " + chatId);
        AsyncEvent.PostSticky(new EventOnChatTitleChanged(chatId), false);
    }

    public void OnChatAvatarChanged(String chatId) {
        AppLogger.i(TAG, "OnChatAvatarChanged chatId " + chatId);
        AsyncEvent.PostSticky(new EventOnChatAvatarChanged(chatId), false);
    }

    public void OnMessageDelivered(String chatId, String msgOld) {
        AppLogger.i(TAG, "OnMessageDelivered chatId " + chatId);
        AsyncEvent.Post(new EventOnMessageDelivered(chatId, msgOld));
    }

    public void OnSendFileResult(int result) {
        // Maps by stored code, not by ordinal: 107 gives FileDownloadingComplete, and an unknown
        // 999 gives UndefinedError. The result is only logged.
        final JniChatTypes.FileTransferEventCode res = JniChatTypes.FileTransferEventCode.FromInt(result);
        AppLogger.i(TAG, "OnSendFileResult " + res);
    }

    public void OnSyncChat(String chatId, JniChatItem[] JniChatItems){
        AppLogger.i(TAG, "OnSyncChat " + chatId + ", chatItems - " + JniChatItems.length);
    }

    public void OnSyncStarted(String convId){
        AppLogger.i(TAG, "OnSyncStarted chatId " + convId);
        // Start and end share one event type, told apart by the flag: true here, false in
        // OnSyncEnded.
        AsyncEvent.Post(new EventSyncChatStateChange(convId, true));
    }

    public void OnSyncEnded(String convId){
        AppLogger.i(TAG, "OnSyncEnded chatId " + convId);
        AsyncEvent.Post(new EventSyncChatStateChange(convId, false));
    }

    public void OnWhoViewedMessageUpdated(String chatId, String msgId, String[] whoViewed) {
        AppLogger.i(TAG, "OnWhoViewedMessageUpdated " + chatId + ", msgId " + msgId);
    }

    public void GetItemsCallback(JniChatItem[] items){
        // Reads items.length for the log, so a null array throws before anything is posted.
        AppLogger.i(TAG, "GetItemsCallback items size:" + items.length);
        AsyncEvent.Post(new EventGetItemsCallback(items));
    }

    public void GetItemCallback(JniChatItem items){
        // Reads items.id for the log, so a null item throws before anything is posted.
        AppLogger.i(TAG, "GetItemCallback item:" + items.id);
        AsyncEvent.Post(new EventGetItemCallback(items));
    }

    //-----------private--------------------------------

    private boolean isBroken(ChatV2MessageJni msgData) {
        // && binds tighter than ||. A message is therefore rejected when it is multi-recipient and
        // has an empty chat id, or when its peer id, recipient peer id and text are all empty. For
        // example, an empty chat id with multi-recipient false and peer id "p1" passes.
        return msgData.getChatId().isEmpty() && msgData.isMultiRecipient()
                || (msgData.getPeerId().isEmpty() && msgData.getToPeerId().isEmpty() && msgData.getText().isEmpty());
    }

    private boolean isBroken(JniChatItem msgData) {
        return (msgData.fwdChatType == JniChatTypes.ChatType.system );
    }
}
