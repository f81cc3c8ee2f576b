/*
 * Describes a change to a chat's unread state, identified by a chat id and a peer id, with a
 * cleared flag. The fields are package-visible and each one has a setter, so an instance can still
 * be changed after construction.
 */
package com.vc.intent;

public class EventUnreadChatUpdated {

    String chatId;
    String peerId;
    boolean cleared;

    public EventUnreadChatUpdated(String chatId, String peerId, boolean cleared){
        this.chatId = chatId;
        this.peerId = peerId;
        this.cleared = cleared;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public boolean isCleared() {
        return cleared;
    }

    public void setCleared(boolean cleared) {
        this.cleared = cleared;
    }
}
