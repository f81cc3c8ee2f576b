/*
 * Extra message info naming the participant who left a chat.
 */
package com.vc.jnilib.chat;

public class JniLeaveChat extends JniExtInfo {
    public String leftParticipant;

    public JniLeaveChat(String leftParticipant) {
        this.leftParticipant = leftParticipant;
    }
}
