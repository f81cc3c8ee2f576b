/*
 * Represents one chat message or chat event, built either from raw fields or from a
 * ChatV2MessageJni, and sorted newest-first by time. The item type decides which JniExtInfo
 * subclass extInfo holds, and each typed getter casts it only for its matching type. The two
 * ChatV2MessageJni constructors derive chatId and isMy in different ways. time holds the
 * DateTimeHelper-converted timestamp, while origin_time keeps the raw value, but only in the
 * field-by-field constructor.
 */
package com.vc.jnilib.chat;

import com.vc.data.contacts.MyProfile;
import com.vc.jnilib.data.ChatV2MessageJni;
import com.vc.utils.convertvalues.DateTimeHelper;

import java.io.Serializable;

public class JniChatItem implements Comparable<JniChatItem>, Serializable {

    public JniChatTypes.ItemType type = JniChatTypes.ItemType.ITText;
    public JniChatTypes.MessageMode mode = JniChatTypes.MessageMode.Normal;

    /**
     * Type-specific payload; the ChatV2 constructors create a JniFileInfo for file items and
     * otherwise leave it null.
     */
    public JniExtInfo extInfo;
    public String peerId;
    public String text;
    public String replyPreview;   //preview of quoted message
    public String replyId;   //id of quoted message
    public String replyPeerId;
    public String forwardId;
    public String fwdMsgId, fwdChatId, fwdChatTitle;  //id, chat id and title of forwarded chat
    public JniChatTypes.ChatType fwdChatType= JniChatTypes.ChatType.undef;   //mode of chat from which message is forwarded
    public String chatId, id;
    /**
     * compareTo orders items by time; origin_time stays 0 unless the full constructor sets it.
     */
    public long time, origin_time;
    public boolean isMy= false, delivered= false;
    public long size= 0;
    public int ext= 0;

    /**
     * Sign values returned by compareTo; only EQUAL is visible outside the class.
     */
    private static final int BEFORE = -1;
    public static final int EQUAL = 0;
    private static final int AFTER = 1;


    public JniChatItem(int _type, int _mode, JniExtInfo _extInfo, String _peerId,
                       String _text, String _replyPreview, String _replyId, String _replyPeerId,
                       String _forwardId, String _forwardMsgId, String _forwardChatId, String _forwardChatTitle, int _forwardChatType,
                       String _chatId, String _id, long _time, boolean _isMy, boolean _delivered)
    {
        type = JniChatTypes.ItemType.FromInt(_type);
        mode = JniChatTypes.MessageMode.FromInt(_mode);
        extInfo = _extInfo;
        peerId = _peerId;
        text = _text;
        replyPreview = _replyPreview;
        replyId = _replyId;
        replyPeerId = _replyPeerId;
        forwardId = _forwardId;

        fwdMsgId = _forwardMsgId;
        fwdChatId = _forwardChatId;
        fwdChatTitle = _forwardChatTitle;
        fwdChatType = JniChatTypes.ChatType.FromInt(_forwardChatType);

        chatId = _chatId;
        id = _id;
        // The converted value goes into time and the untouched input into origin_time.
        time = DateTimeHelper.castToTimestampPatternLength(_time);
        origin_time = _time;
        isMy = _isMy;
        delivered= _delivered;
    }

    /**
     * Only id is set here; every other field keeps its declared default (ITText, Normal, false, 0)
     * or null, so such an item sorts as time 0.
     */
    public JniChatItem(String _id) {
        id = _id;
    }

    public void setChatId(String _chatId) {
        chatId = _chatId;
    }

    /**
     * chatId comes from the message's chat id when it is non-empty. Otherwise it is the recipient,
     * unless the recipient is empty or is me, in which case it is the sender. For example, a
     * one-to-one message from A to me gets chatId A, and my message to B gets chatId B.
     */
    public JniChatItem(ChatV2MessageJni chatV2MessageJni) {
        type = getType(chatV2MessageJni.getContentType());
        mode = JniChatTypes.MessageMode.Normal;
        extInfo = type == JniChatTypes.ItemType.ITFile ? new JniFileInfo(chatV2MessageJni.getFileParams()) : null;
        peerId = chatV2MessageJni.getPeerId();
        text = chatV2MessageJni.getText();
        // Reply and forward fields are empty strings rather than null, since a ChatV2 message
        // carries none of them.
        replyPreview = "";
        replyId = "";
        replyPeerId = "";
        forwardId = "";
        fwdMsgId = "";
        fwdChatId = "";
        fwdChatTitle = "";
        fwdChatType = JniChatTypes.ChatType.undef;
        chatId = !chatV2MessageJni.getChatId().isEmpty()?
                    chatV2MessageJni.getChatId(): !chatV2MessageJni.getToPeerId().isEmpty() && !chatV2MessageJni.getToPeerId().equals(MyProfile.getMyId()) ?
                                                  chatV2MessageJni.getToPeerId() : chatV2MessageJni.getPeerId();
        id = chatV2MessageJni.getMsgId().toString();
        time = DateTimeHelper.castToTimestampPatternLength(chatV2MessageJni.getTimestamp());
        isMy = !chatV2MessageJni.isIncoming();
    }

    /**
     * fwdChatType follows the isMultiRecipient argument, while chatId follows the message's own
     * isMultiRecipient() and is empty for non-multi-recipient messages. isMy is true whenever the
     * recipient is not my id.
     */
    public JniChatItem(ChatV2MessageJni chatV2MessageJni, boolean isMultiRecipient) {
        type = getType(chatV2MessageJni.getContentType());
        mode = JniChatTypes.MessageMode.Normal;
        extInfo = type == JniChatTypes.ItemType.ITFile ? new JniFileInfo(chatV2MessageJni.getFileParams()) : null;
        peerId = chatV2MessageJni.getPeerId();
        text = chatV2MessageJni.getText();
        // makeNotNull(null) always yields an empty string, so these fields end up matching the
        // other ChatV2 constructor.
        replyPreview = makeNotNull(null);
        replyId = makeNotNull(null);
        replyPeerId = makeNotNull(null);
        forwardId = makeNotNull(null);
        fwdMsgId = makeNotNull(null);
        fwdChatId = makeNotNull(null);
        fwdChatTitle = makeNotNull(null);
        fwdChatType = isMultiRecipient ? JniChatTypes.ChatType.symmetric : JniChatTypes.ChatType.p2p;
        chatId = chatV2MessageJni.isMultiRecipient() ? chatV2MessageJni.getChatId() : "";
        id = chatV2MessageJni.getMsgId().toString();
        time = DateTimeHelper.castToTimestampPatternLength(chatV2MessageJni.getTimestamp());
        isMy = !chatV2MessageJni.getToPeerId().equals(MyProfile.getMyId());
    }

    /**
     * Only file, plain-text and geo-coordinate content are mapped; every other content type is
     * treated as text.
     */
    private JniChatTypes.ItemType getType(ChatV2MessageJni.MessageContentType ChatV2MsgContentType) {
        switch (ChatV2MsgContentType){
            case MCT_File:      return JniChatTypes.ItemType.ITFile;
            case MCT_PlainText: return JniChatTypes.ItemType.ITText;
            case MCT_GeoCoord:  return JniChatTypes.ItemType.ITLocation;
        }
        return JniChatTypes.ItemType.ITText;
    }

    private String makeNotNull(String msg){
        return msg == null? "" : msg;
    }

    /**
     * The cast assumes location items always carry a JniGeoInfo; any other type gets null.
     */
    public JniGeoInfo GetGeoInfo() {
        if (type == JniChatTypes.ItemType.ITLocation) {
            return (JniGeoInfo) extInfo;
        }
        return null;
    }

    /**
     * The class of extInfo is checked rather than the item type, so a file payload is returned
     * whatever type the item has.
     */
    public JniFileInfo GetFileInfo() {
        if (extInfo != null && extInfo instanceof JniFileInfo) {
            return (JniFileInfo) extInfo;
        }
        return null;
    }

    public JniEditChatTitle GetEditChatTitle() {
        if (type == JniChatTypes.ItemType.ITEditChatTitle) {
            return (JniEditChatTitle) extInfo;
        }
        return null;
    }

    public JniEditChatAvatar GetEditChatAvatar() {
        if (type == JniChatTypes.ItemType.ITEditChatAvatar) {
            return (JniEditChatAvatar) extInfo;
        }
        return null;
    }

    /**
     * Add and remove events share the same payload class.
     */
    public JniChatParticipantAction GetChatParticipantAction() {
        if (type == JniChatTypes.ItemType.ITAddPart || type == JniChatTypes.ItemType.ITRemovePart) {
            return (JniChatParticipantAction) extInfo;
        }
        return null;
    }

    public JniLeaveChat GetLeaveChat() {
        if (type == JniChatTypes.ItemType.ITLeaveChat) {
            return (JniLeaveChat) extInfo;
        }
        return null;
    }

    public int GetItemType(){
        return type.ordinal();
    }

    /**
     * This returns the ordinal of the forwarded-from chat type, not a type of this item's own
     * chat.
     */
    public int GetChatType(){
        return fwdChatType.ordinal();
    }

    public int GetMessageMode(){
        return mode.ordinal();
    }

    /**
     * Only a subset of fields is printed; text and the forward fields are left out.
     */
    @Override
    public String toString() {
        return "JniChatItem{" +
                "type=" + type +
                ", peerId='" + peerId + '\'' +
                ", replyPreview='" + replyPreview + '\'' +
                ", chatId='" + chatId + '\'' +
                ", id='" + id + '\'' +
                ", time=" + time +
                '}';
    }

    /**
     * A larger time sorts first: an item at time 200 compared with one at time 100 returns BEFORE
     * (-1). Items with equal times compare EQUAL whatever their ids are.
     */
    @Override
    public int compareTo(JniChatItem another) {
        if (this == another) return EQUAL;
        //newer items first
        if (time > another.time) return BEFORE;
        if (time < another.time) return AFTER;
        return EQUAL;
    }

}
