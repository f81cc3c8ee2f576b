/*
 * Operations a chat screen offers to chat logic: size, chat identity and participants, plus reply
 * button, unread, date and loading updates.
 */
package com.vc.gui.logic;

import java.util.List;

public interface IChatView {

    int getScreenWidth();
    int getScreenHeight();
    String getChatId();
    boolean isGroup();
    List<String> getParticipants();

    void setVisibleFab(boolean visible);

    void updateUnreadView();

    void setDate(long date);

    void showLoading(boolean show);

    enum ViewMode {Loading, ReadOnly, Base, Search, Selected}
}
