package com.vc.data.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vc.data.contacts.MyProfile;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.utils.convertvalues.DateTimeHelper;
import com.vc.utils.log.AppLogger;

import java.util.ArrayList;

/**
 * 
 * Data object. Contains participant, chat properties
 */
public final class ChatPage implements Parcelable {

    private final static String UID_FORMAT = "title: %1$s isGroup: %2$b chatId: %3$s";
    private static final String EMPTY_STR = "";
    private final static String TAG = ChatPage.class.getSimpleName();
    
    public String chatId;
    public boolean isGroup;
    private long date;
    private int unreadCount;
    public String title;
    private String mUid;

    /**
     * The helper decides between group and P2P. A P2P id containing "@" is treated as a peer id,
     * and the chat id is looked up from it.
     */
    public static ChatPage createChatPage(String chatId) {
        final boolean isGroup = !ChatManagerHelper.isP2PChat(chatId);
        ChatPage chatPage = null;
        if (isGroup) {
            final String title = ChatManagerHelper.getGroupChatTitle(chatId);
            final ArrayList<String> participants = ChatManagerHelper.getParticipants(chatId);
            chatPage = new ChatPage(chatId, title, participants);
        } else {
            String peerId = "";
            if (chatId.contains("@")) {
                AppLogger.w(TAG, "Wrong chat id!" + chatId);
                peerId = chatId;
                chatId = ChatManagerHelper.getP2PChatIdByPeer(peerId);
            } else {
                peerId = ChatManagerHelper.getPeerIdByChatId(chatId);
            }
            chatPage = new ChatPage(peerId, chatId);
        }
        return chatPage;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    private ArrayList<String> participantsList = new ArrayList<String>();

    /**
     * Remove resource name from id
     * 
     * @param id - Id for modify.
     * @return - Id without resource name
     */
    private String normalizeId(String id) {
        // Example: "user@host/res" becomes "user@host". Null and ids without "/" pass through
        // unchanged.
        if (id != null && id.contains("/")) {
            return id.substring(0, id.indexOf('/'));
        }
        return id;
    }

    /**
     * A group chat.
     * 
     * @param chatId - Id of chat.
     * @param title - Title of chat.
     * @param participants - List of participants.
     */
    public ChatPage(String chatId, String title, ArrayList<String> participants) {
        this.chatId = makeNotNull(chatId);
        this.isGroup = true;
        // Part of header
        this.title = makeNotNull(title);
        // Part of header
        this.mUid = String.format(UID_FORMAT, this.title, this.isGroup, chatId);
        // Participants
        this.participantsList = makeNotNull(participants);
    }

    /**
     * P2P Chat
     * 
     * @param participant - Participant of p2p chat.
     * @param chatId - Id of chat.
     */
    public ChatPage(String participant, String chatId) {
        // Participants
        this.participantsList.add(normalizeId(makeNotNull(participant)));
        this.chatId = makeNotNull(chatId);
        this.isGroup = false;
        this.date = 0;
        this.unreadCount = 0;
        // Part of header 
        this.title = ChatPage.EMPTY_STR;
        // Part of header
        this.mUid = String.format(UID_FORMAT, participant, this.isGroup, chatId);
    }

    private String makeNotNull(String str) {
        return str == null ? EMPTY_STR : str;
    }

    private ArrayList<String> makeNotNull(ArrayList<String> list) {
        return list == null ? new ArrayList<String>() : list;
    }

    /**
     * Get title or participants list of chat.
     * 
     * @return Uid of header.
     */
    public String getUid() {
        return mUid;
    }

    public long getDate() {
        return date;
    }
    
    public void setDate(long date) {
        this.date = date;
    }

    public boolean isUnread() {
        return unreadCount > 0;
    }

    public void setUnread(int unread) {
        this.unreadCount = unread;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /*
     * Updates timestamp
     */
    public void onShow() {
        // Uses wall-clock milliseconds, so ordering by date follows the device clock.
        setDate(System.currentTimeMillis());
    }

    /**
     * Uses the same three fields as equals; title, date and unread count do not affect identity.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((chatId == null) ? 0 : chatId.hashCode());
        result = prime * result + ((participantsList == null) ? 0 : participantsList.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (isGroup ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {

        // Identical links
        if (this == obj) {
            return true;
        }

        // Invalid object
        if (obj == null) {
            return false;
        }

        // Different types
        if (getClass() != obj.getClass()) {
            return false;
        }

        ChatPage other = (ChatPage)obj;
        
        // Equal chat id
        if (chatId == null) {
            if (other.chatId != null) {
                return false;
            }
        } else if (!chatId.equals(other.chatId)) {
            return false;
        }

        // If both of the participants are null then the chatPages are equal.
        if (participantsList == null) {
            if (other.participantsList != null) {
                return false;
            }
        } else {
            // Different number of participants
            if (participantsList.size() != other.participantsList.size()) {
                return false;
            }

            // Order does not matter. Each participant of this page must appear somewhere in the
            // other page's list.
            for (String str : participantsList) {

                boolean isInterlocutorEqual = false;

                for (String otherinterlocutor : other.participantsList) {
                    if (str.equals(otherinterlocutor)) {
                        isInterlocutorEqual = true;
                        break;
                    }
                }

                // Equal participant
                if (!isInterlocutorEqual) {
                    return false;
                }
            }
        }
        
        // Chat type group or personal
        if (isGroup != other.isGroup) {
            return false;
        }
        
        return true;
    }

    @Override
    public String toString() {
        return "ChatPage participants = " + getParticipantsString() +", chatId=" + chatId + ", isGroup=" + isGroup + 
                ", title=" + title + ", date=" + DateTimeHelper.getDateTimeInPreferredFormat(date) + ", unreadCount=" + unreadCount + "]";
    }

    private String getParticipantsString() {
        StringBuilder sb = new StringBuilder();
        if (participantsList == null) {
            return sb.toString();
        }
        
        for (String participantIds : participantsList) {
            sb.append(participantIds);
            sb.append(", ");
        }
        
        return sb.toString();
    }

    public static final Parcelable.Creator<ChatPage> CREATOR = new Parcelable.Creator<ChatPage>() {
        public ChatPage createFromParcel(Parcel in) {
            return new ChatPage(in);
        }

        public ChatPage[] newArray(int size) {
            return new ChatPage[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them: chatId, isGroup as an int,
     * date, unread count, title, participants.
     */
    public ChatPage(Parcel in) {
        this.chatId = makeNotNull(in.readString());
        this.isGroup = in.readInt() != 0;
        this.date = in.readLong();
        this.unreadCount = in.readInt();
        this.title = in.readString();

        ArrayList<String> castArrayList = new ArrayList<String>();
        for (Object c : in.readArrayList(ChatPage.class.getClassLoader())) {
            // Parcel entries are turned back into strings with toString, whatever type they were
            // read as.
            castArrayList.add(c.toString());
        }
        this.participantsList = makeNotNull(castArrayList);

        if (!isGroup && participantsList.get(0) == null && TextUtils.isEmpty(participantsList.get(0))) {
            throw new IllegalArgumentException("participantId = " + (participantsList.get(0) == null ? "null" : participantsList.get(0)) + " chatId = " + chatId
                    + " isGroup = " + isGroup);
        }

        // Built from the title for both chat kinds. A P2P page restored here can get a different
        // uid than the one built from its participant.
        this.mUid = String.format(UID_FORMAT, this.title, this.isGroup, this.chatId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the format ChatPage(Parcel) reads back, so change both together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chatId);
        dest.writeInt(isGroup ? 1 : 0);
        dest.writeLong(date);
        dest.writeInt(unreadCount);
        dest.writeString(title);
        dest.writeList(participantsList);
    }

    public ArrayList<String> getParticipantsList() {
        return participantsList;
    }

    /**
     * Stores the given reference as is, without copying, so later changes by the caller show up
     * here. A null argument is stored too.
     */
    public void addParticipants(ArrayList<String> participantsList) {
        this.participantsList = participantsList;
    }

    /**
     * Get participants list and add participant to list, except my participant id 
     * 
     * @param participants
     */
    public void addParticipants(String[] participants) {
        // Skips the current user's normalized id, so your own id is never added. Duplicates and
        // already-present ids are not filtered.
        for (String participant : participants) {
            String myId = MyProfile.getNormalizeMyId();
            if (!myId.equals(participant)) {
                participantsList.add(participant);
            }
        }
    }

    /**
     * Returns the first participant, or "" when the list is empty or the first entry is null. For
     * a P2P page this is the peer.
     */
    public String getParticipantId() {
        if (participantsList.isEmpty()) {
            return "";
        }
        return participantsList.get(0) != null ? participantsList.get(0) : "";
    }


}
