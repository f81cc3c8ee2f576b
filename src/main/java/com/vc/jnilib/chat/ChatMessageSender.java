/*
 * Declares the outgoing chat operations an implementation must provide: plain text, replies,
 * edits, forwarding existing items to another chat, and file sends either one at a time or in
 * batches.
 */
package com.vc.jnilib.chat;

import androidx.annotation.NonNull;

import com.vc.data.chat.Files.TCFileEntry;

import java.util.ArrayList;
import java.util.List;

public interface ChatMessageSender {

    /** send text message. */
    void sendTxtMessage(@NonNull String pid, @NonNull String txt, boolean isEncryptedSyn);
    void replyToMessage(JniChatItem replyTo, String strText);
    void editMessage(JniChatItem msg, String editText);
    void sendForwardMessages(String fromChatId, List<JniChatItem> lstChatItem, String strText, String tochatId);

    /** send files to peer*/
    void sendFileMessages(String fromChatId, String fwdMsgId, ArrayList<TCFileEntry> lstTcFileEntry, String strText, boolean isOriginalQuality);
    /**
     * Unlike the batch variant, the single-file send also takes the same isEncryptedSyn flag as
     * sendTxtMessage.
     */
    void sendFileMessage(String fromChatId, String fwdMsgId, TCFileEntry tcFileEntry, String strText, boolean isEncryptedSyn, boolean isOriginalQuality);
}
