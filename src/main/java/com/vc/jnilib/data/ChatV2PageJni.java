/*
 * Describes one chat page: its id, whether it is multi-recipient, its title, its last update time
 * and an optional conference owner. A null chat id or topic is replaced with an empty string, so
 * pageId and title are never null.
 */
package com.vc.jnilib.data;

public class ChatV2PageJni {
    private static final String EMPTY_STR = "";

    public ChatV2PageJni(String chatId, long lastUpdateTime, boolean isMultiRecipient, String topic) {
        pageId = makeNotNull(chatId);
        this.isMultiRecipient = isMultiRecipient;
        m_lastUpdateTime = lastUpdateTime;
        this.title = makeNotNull(topic);
    }

    public String getConferenceOwner() {
        return conferenceOwner;
    }

    public void setConferenceOwner(String conferenceOwner) {
        this.conferenceOwner = conferenceOwner;
    }

    private String makeNotNull(String s) {
        return (null != s) ? s : EMPTY_STR;
    }

    public final String pageId;
    public final boolean isMultiRecipient;
    public long m_lastUpdateTime;
    public final String title;

    public String conferenceOwner;
};
