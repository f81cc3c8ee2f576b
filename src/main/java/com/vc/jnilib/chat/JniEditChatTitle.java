/*
 * Extra message info holding a chat title as a single field.
 */
package com.vc.jnilib.chat;

public class JniEditChatTitle extends JniExtInfo {
    public String title;

    public JniEditChatTitle(String title) {
        this.title = title;
    }
}
