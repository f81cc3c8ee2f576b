/*
 * A chat message status icon: setItemStatus picks the waiting, delivered or read drawable for a
 * Status value and loads it through AppCompatResources with the application context.
 */
package com.vc.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.vc.jnilib.chat.JniChatManager;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

public class ChatItemStatusView extends ImageView {
    public enum Status {
        Waiting,
        Delivered,
        Readed
    }

    public ChatItemStatusView(Context context) {
        super(context);
    }

    public ChatItemStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatItemStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatItemStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setItemStatus(Status status){
        // When the chat manager reports OLD_CHAT, every status is shown as read, whatever value is
        // passed; e.g. Waiting then shows ic_msg_read.
        if(JniChatManager.getChatState() == JniChatManager.ChatState.OLD_CHAT) status = Status.Readed;
        // A null status outside an old chat makes this switch on an enum throw
        // NullPointerException.
        switch (status){
            case Waiting:
                setImageDrawable(AppCompatResources.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.ic_waiting_chat));
                break;
            case Delivered:
                setImageDrawable(AppCompatResources.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.ic_msg_send));
                break;
            case Readed:
                setImageDrawable(AppCompatResources.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.ic_msg_read));
        }
    }
}
