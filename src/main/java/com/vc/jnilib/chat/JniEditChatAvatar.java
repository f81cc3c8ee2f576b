package com.vc.jnilib.chat;

/**
 * Extra data of an item telling that the chat avatar was changed. The new avatar itself is read
 * with JniChatManager.GetChatAvatar.
 */
public class JniEditChatAvatar extends JniExtInfo {
}
