/*
 * Keeps one shared record of which chat id is currently visible, through a lazily created
 * singleton; an empty string means no chat is visible.
 */
package com.vc.data.chat;

public class VisibleChatsHolder {

    private String chatId = "";

    private static VisibleChatsHolder INSTANCE;

    public static VisibleChatsHolder getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new VisibleChatsHolder();
        }
        return INSTANCE;
    }

    public void addChatId(String chatId) {
        // Null is stored as an empty string, so chatId is never null and the equals call in
        // chatIsVisible cannot throw.
        if (null == chatId) {
            chatId = "";
        }
        this.chatId = chatId;
    }

    public void removeChatId() {
        chatId = "";
    }

    public boolean chatIsVisible(String idToCheck) {
        // A null id is never visible, and an empty id matches when no chat is set.
        return (idToCheck != null && chatId.equals(idToCheck));
    }

    public String getVisibleChatId(){
        return chatId;
    }
}
