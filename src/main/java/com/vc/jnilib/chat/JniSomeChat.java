/*
 * Holds one chat's summary in public fields set by a single constructor. The constructor stores
 * its arguments unchanged, except that the integer chat type becomes a JniChatTypes.ChatType
 * value.
 */
package com.vc.jnilib.chat;

public class JniSomeChat {

	public String chatId;
	public String title;
	/**
	 * Starts as undef, but the constructor always replaces it with the result of FromInt.
	 */
	public JniChatTypes.ChatType type = JniChatTypes.ChatType.undef;
	public String peerId;
	public byte[] avatar;
	public JniChatItem lastMessage;
	public String chatReadMarker;
	public String userReadMarker;
	public int unreadCount;

	public JniSomeChat(String chatId,
					   String title,
					   int type,
					   String peerId,
					   byte[] avatar,
					   JniChatItem lastMsg,
					   String chatReadMarker,
					   String userReadMarker,
					   int unread){
		this.chatId     = chatId;
		this.title      = title;
		this.type       = JniChatTypes.ChatType.FromInt(type);
		this.peerId     = peerId;
		this.avatar     = avatar;
		this.lastMessage  = lastMsg;
		this.chatReadMarker = chatReadMarker;
		this.userReadMarker = userReadMarker;
		this.unreadCount = unread;
	}
}
