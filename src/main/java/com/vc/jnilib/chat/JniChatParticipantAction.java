/*
 * Extra message info naming an admin and the participant they acted on; package-private
 * constructor.
 */
package com.vc.jnilib.chat;

public class JniChatParticipantAction extends JniExtInfo {
    public String admin;
    public String participant;

    JniChatParticipantAction(String admin, String participant) {
        this.admin = admin;
        this.participant = participant;
    }
}
