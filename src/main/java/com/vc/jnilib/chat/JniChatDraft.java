/*
 * Immutable holder for an unsent draft: its text plus the ids of the message being replied to,
 * edited or forwarded.
 */
package com.vc.jnilib.chat;

public class JniChatDraft {

    public final String text;
    public final String replyId;
    public final String editId;
    public final String[] forwardIds;
    public JniChatDraft(String _text, String _replyId, String _editId, String[] _fwds )
    {
        text = _text;
        replyId = _replyId;
        editId = _editId;
        forwardIds = _fwds;
    }
}
