/*
 * Contact actions, each keyed by a login; showChat also gets a display name.
 */
package com.vc.interfaces.observer;

public interface IContactActionListener {
    void makeCall(String login);

    void showCallHistory(String login);

    void showProfile(String login);

    void showChat(String login, String contactName);
}
