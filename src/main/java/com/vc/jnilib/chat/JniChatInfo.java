/*
 * Pairs a chat id and peer id with a chat type converted from its integer code by
 * ChatType.FromInt.
 */
package com.vc.jnilib.chat;

public class JniChatInfo {
    public JniChatTypes.ChatType type = JniChatTypes.ChatType.undef;
    public String chatId, peerId;

    public JniChatInfo(String _chatId, String _peerId, int _type) {
        chatId = _chatId;
        peerId = _peerId;
        type = JniChatTypes.ChatType.FromInt(_type);
    }
}
