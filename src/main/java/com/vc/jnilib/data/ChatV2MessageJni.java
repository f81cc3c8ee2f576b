/*
 * Models one chat message exchanged with the native layer: ids, chat and peer ids, text, time, a
 * flag bitset, a file preview, and an optional typed attribute list. Native code can build a
 * message with the full constructor and then fill in attributes and file or geo parameters through
 * the setters. App code can build one with a short constructor and target it with setTargetPeer or
 * setTargetConference. m_type and m_extra are meant to change together: setFileParams stores
 * FileParams with MCT_File, and setGeoParams stores GeoParams with MCT_GeoCoord.
 */
package com.vc.jnilib.data;

import java.util.ArrayList;

public class ChatV2MessageJni {
    /**
     * The full constructor looks a type up by its position in values(), so each code here must
     * equal its position. A msg_type outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    public enum MessageContentType {
        MCT_PlainText(0),
        MCT_File(1),
        MCT_GeoCoord(2),
        MCT_Other(3);

        private MessageContentType(int v)
        {
            m_value = v;
        }

        public int toInt() { return m_value; }

        private int m_value;
    }

    /**
     * Codes start at 1, not 0; getType_int returns them for each attribute.
     */
    public enum ChatAttrType {
        T_BOOL(1),
        T_INT(2),
        T_LONG(3),
        T_STRING(4),
        T_BIN(5);

        private ChatAttrType(int v)
        {
            m_value = v;
        }

        public int toInt() { return m_value; }

        private int m_value;
    }

    /**
     * Identifies a message by its database id and draft id; unset parts default to 0.
     */
    public static class MessageId implements Comparable<MessageId> {

        public MessageId() {
            draftId = 0L;
            dbId = 0L;
        }

        public MessageId(long dbId) {
            this.dbId = dbId;
            draftId = 0L;
        }

        public MessageId(long dbId, long draftId) {
            this.dbId = dbId;
            this.draftId = draftId;
        }
        /**
         * Orders by draftId first and then by dbId, clamping the long difference into the int
         * range. For example, draftIds equal and dbIds 5 and 3 give 2; a difference of 3000000000
         * gives Integer.MAX_VALUE.
         */
        @Override
        public int compareTo(MessageId o) {
            long diff = draftId - o.draftId;
            if (diff == 0) diff = dbId - o.dbId;
            return diff < Integer.MIN_VALUE
                    ? Integer.MIN_VALUE
                    : (diff > Integer.MAX_VALUE)
                        ? Integer.MAX_VALUE
                        : (int)diff;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof MessageId)) {
                return false;
            }
            MessageId t = (MessageId)o;
            return (t.dbId == dbId) && (t.draftId == draftId);
        }

        @Override
        public int hashCode() {
            // Folds each long into an int the same way Long.hashCode does and combines the two
            // with 31, matching the fields that equals compares.
            return 31 * (int)(dbId ^ (dbId >>> 32)) + (int)(draftId ^ (draftId >>> 32));
        }

        @Override
        public String toString() {
            // Formats as dbId:draftId, for example 12:0.
            return String.format("%d:%d", dbId, draftId);
        }

        public final long dbId;
        public final long draftId;
    }

    /**
     * One named attribute whose boxed value is tagged with its ChatAttrType. Each accessor checks
     * that tag: on a mismatch, asBool returns false, asInt and asLong return -1, and asString and
     * asArray return null.
     */
    public class ChatAttribute {
        ChatAttribute(String name, boolean v) {
            this.name = name; m_value = Boolean.valueOf(v); this.type = ChatAttrType.T_BOOL;
        }
        ChatAttribute(String name, int v) {
            this.name = name; m_value = Integer.valueOf(v); this.type = ChatAttrType.T_INT;
        }
        ChatAttribute(String name, long v) {
            this.name = name; m_value = Long.valueOf(v); this.type = ChatAttrType.T_LONG;
        }
        ChatAttribute(String name, String v) { this.name = name; m_value = v; this.type = ChatAttrType.T_STRING; }
        /**
         * A binary value is cloned on entry, so later changes to the caller's array do not reach
         * the attribute. asArray returns this stored copy directly.
         */
        ChatAttribute(String name, byte[] v) { this.name = name; m_value = (null != v) ? v.clone() : null; this.type = ChatAttrType.T_BIN; }

        boolean asBool() { return (type == ChatAttrType.T_BOOL) ? ((Boolean) m_value).booleanValue() : false; }
        int asInt() { return (type == ChatAttrType.T_INT) ? ((Integer) m_value).intValue() : -1; }
        long asLong() { return (type == ChatAttrType.T_LONG) ? ((Long) m_value).longValue() : -1; }
        final String asString() { return (type == ChatAttrType.T_STRING) ? ((String) m_value) : null; }
        final byte[] asArray() { return (type == ChatAttrType.T_BIN) ? ((byte[]) m_value) : null; }

        final String getName() { return name; }
        int getType_int() { return type.toInt(); }

        public final String name;
        public final ChatAttrType type;
        private Object m_value;
    };

    /**
     * An empty base type that lets m_extra hold either FileParams or GeoParams.
     */
    private class ExtraParams {
    }

    /**
     * File details for MCT_File messages; the file-transfer entry can be attached after the object
     * is built.
     */
    public class FileParams extends ExtraParams {
        FileParams(String about, String fileName, String magnet, String url, long size) {
            this.about = about; this.fileName = fileName; this.magnet = magnet; this.size = size; this.url = url;
        }
        final String getAbout() { return about; }
        final String getFileName() { return fileName; }

        final void setFtrEntry(FileTransferEntryJni ftrEntry) { m_ftrEntry = ftrEntry; }
        final FileTransferEntryJni getFtrEntry() { return m_ftrEntry; }

        private FileTransferEntryJni m_ftrEntry;

        public final String about;
        public final String fileName;
        public final String magnet;
        public final String url;
        public final long size;
    }

    public class GeoParams extends ExtraParams {
        GeoParams(String body) { geoJson = body; }
        String getGeoJson() { return geoJson; }

        public final String geoJson;
    }

    /**
     * msg_type picks the content type by position. The attribute list is pre-sized only when
     * attrCount is positive; otherwise it stays null until the first addAttr call.
     */
    public ChatV2MessageJni(MessageId id,
                     int msg_type,
                     String chatId,
                     String peerId,
                     String localPeerId,
                     String text,
                     long time,
                     int flags,
                     FilePreviewJni preview,
                     int attrCount) {
        m_id = id;
        m_type = ChatV2MessageJni.MessageContentType.values()[msg_type];
        m_chatId = chatId;
        m_peerId = peerId;
        m_localPeerId = localPeerId;
        m_text = text;
        m_time = time;
        m_flags = flags;
        m_filePreview = preview;
        if (attrCount > 0) m_attrList = new ArrayList<ChatAttribute>(attrCount);
    }

    /**
     * Named wrappers for each overload. Every call appends a new ChatAttribute, keeping insertion
     * order and allowing duplicate names.
     */
    public void addAttrBool(String name, boolean value) { addAttr(name, value); }
    public void addAttrInt(String name, int value) { addAttr(name, value); }
    public void addAttrLong(String name, long value) { addAttr(name, value); }
    public void addAttrStr(String name, String value) { addAttr(name, value); }
    public void addAttrBin(String name, byte[] value) { addAttr(name, value); }

    /**
     * Returns 0 when no attribute has been added. getAttr needs an index below this count, because
     * the list may still be null.
     */
    public int getAttrCount() { return (m_attrList != null) ? m_attrList.size() : 0; }
    public ChatAttribute getAttr(int index) { return m_attrList.get(index); }

    public int getContentType_int() { return m_type.toInt(); }
    /**
     * Casts m_extra without checking, so callers should confirm the content type first. This
     * returns null when no parameters are set and throws ClassCastException when the message holds
     * GeoParams.
     */
    public FileParams getFileParams() { return (FileParams) m_extra; }
    public int getFlags() { return m_flags; }
    public GeoParams getGeoParams() { return (GeoParams) m_extra; }
    public FilePreviewJni getPreview() { return m_filePreview; }
    public long getTimestamp() { return m_time; }

    public void setDbParams(MessageId id, int flags, long time) {
        m_id = id;
        m_flags = flags;
        m_time = time;
    }

    /**
     * Also switches the content type to MCT_File, so getFileParams and setFileTransferEntry will
     * accept the message afterwards.
     */
    public void setFileParams(String about, String filename, String magnet, String url, long size) {
        m_extra = new FileParams(about, filename, magnet, url, size);
        m_type = MessageContentType.MCT_File;
    }
    /**
     * The message must already be of type MCT_File. If no file parameters exist yet, they are
     * built from the entry's path and magnet, with "---" as the about text, an empty url and size
     * 0.
     */
    public void setFileTransferEntry(FileTransferEntryJni ftrEntry) {
        if (m_type != MessageContentType.MCT_File) {
            throw new IllegalStateException("Wrong message type: " + m_type);
        }
        if (m_extra == null) {
            m_extra = new FileParams("---", ftrEntry.getFilePath(), ftrEntry.getMagnet(), "", 0);
        }
        ((FileParams)m_extra).setFtrEntry(ftrEntry);
    }
    public void setFileParams(String about, String filename) {
        m_extra = new FileParams(about, filename, null, null, 0);
        m_type = MessageContentType.MCT_File;
    }

    public void setPreview(FilePreviewJni preview) {
        m_filePreview = preview;
    }

    /**
     * Builds an outgoing plain-text message with only a sender and text. The chat and peer ids
     * stay null, and the flags start empty.
     */
    public ChatV2MessageJni(String fromPeer, String text) {
        m_id = new MessageId();
        m_type = MessageContentType.MCT_PlainText;
        m_localPeerId = fromPeer;
        m_text = text;
        m_time = 0;
        m_flags = 0;
    }

    /**
     * This constructor leaves m_id and m_type null. The only flag it sets is the group bit, and
     * only when isMulti is true.
     */
    public ChatV2MessageJni(String m_chatId, String m_peerId, String m_localPeerId, String m_text, long m_time, boolean isMulti) {
        this.m_chatId = m_chatId;
        this.m_peerId = m_peerId;
        this.m_localPeerId = m_localPeerId;
        this.m_text = m_text;
        this.m_time = m_time;
        if (isMulti) {
            m_flags = F_SCOPE_GROUP;
        }
    }

    public void addAttr(String name, boolean value) { addAttr(new ChatAttribute(name, value)); }
    public void addAttr(String name, int value) { addAttr(new ChatAttribute(name, value)); }
    public void addAttr(String name, long value) { addAttr(new ChatAttribute(name, value)); }
    public void addAttr(String name, String value) { addAttr(new ChatAttribute(name, value)); }
    public void addAttr(String name, byte[] value) { addAttr(new ChatAttribute(name, value)); }

    public String getChatId() { return m_chatId; }
    public MessageContentType getContentType() { return m_type; }
    public final MessageId getMsgId() { return m_id; }
    public String getPeerId() { return m_peerId; }
    public String getText() { return m_text; }
    public String getToPeerId() { return m_localPeerId; }

    public boolean isIncoming() { return (0 != (m_flags & F_DIRECTION_INCOMING)); }
    public boolean isMultiRecipient() {
        boolean isGroup =  0 != (m_flags & F_SCOPE_GROUP);
        return (0 != (m_flags & F_SCOPE_GROUP));
    }

    public boolean isRead() { return (0 != (m_flags & F_ALREADY_READ)); }
    public boolean isSent() { return (0 != (m_flags & F_SENT)); }

    public void setGeoParams(String body) {
        m_extra = new GeoParams(body);
        m_type = MessageContentType.MCT_GeoCoord;
    }

    /**
     * Sets the group bit while keeping the rest of the flags.
     */
    public void setTargetConference(String conferenceId) {
        m_chatId = conferenceId;
        m_flags |= F_SCOPE_GROUP;
    }
    /**
     * Points both the peer id and the chat id at the same peer and clears only the group bit.
     */
    public void setTargetPeer(String toPeerId) {
        m_peerId = toPeerId;
        m_chatId = toPeerId;
        m_flags &= ~F_SCOPE_GROUP;
    }

    /**
     * Creates the list on first use, which covers messages built with an attrCount of zero or by
     * the short constructors.
     */
    private void addAttr(ChatAttribute attr) {
        if (null == m_attrList) m_attrList = new ArrayList<ChatAttribute>();
        m_attrList.add(attr);
    }

    private ArrayList<ChatAttribute> m_attrList = null;
    private ExtraParams m_extra;
    private MessageId m_id;
    private MessageContentType m_type;

    private String m_chatId;
    private String m_peerId;
    private String m_localPeerId;
    private String m_text;
    private long m_time;
    /**
     * A bitset of the F_ constants; for example, 0x6 means incoming and already read.
     */
    private int m_flags;
    private FilePreviewJni m_filePreview;

    private static final int F_SCOPE_GROUP = 0x1;

    /**
     * Message direction = 'Incoming'. It may not be set.
     *
     * If not set, message can be tested to {@link #F_SENT} as 'outgoing' and 'delivered'.
     *
     */
    private static final int F_DIRECTION_INCOMING = 0x2;

    /**
     * Message is 'read'. It can be tested its value only if either {@link #F_DIRECTION_INCOMING} or {@link #F_SENT}.
     *
     * In other words, if neither {@link #F_DIRECTION_INCOMING} nor {@link #F_SENT}, such a message can not be 'read'.
     *
     */
    private static final int F_ALREADY_READ = 0x4;

    /**
     * Message has been sent successfully. It can be tested its value only if {@link #F_DIRECTION_INCOMING} is not set.
     */
    private static final int F_SENT = 0x8;
}
