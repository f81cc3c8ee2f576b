/*
 * Routes clicks on parts of a contact entry: onClick gets the view plus a ContactElementType
 * naming the part, onContactButtonClick gets the holder and the menu button, and the getters hand
 * out ready listeners for the avatar, the chat, call, add and delete notifications, and group
 * chat.
 */
package com.vc.interfaces.observer;

import android.view.View;

import com.vc.gui.views.ContactMenu;
import com.vc.interfaces.ContactHolder;

public interface OnContactElementClickListener {
    void onClick(View view, ContactElementType type);

    void onContactButtonClick(ContactHolder holder, ContactMenu.ContactButton button);

    View.OnClickListener getAvatarClickListener();

    View.OnClickListener getChatNotificationClickListener();

    View.OnClickListener getCallNotificationClickListener();

    View.OnClickListener getAddNotificationClickListener();

    View.OnClickListener getDeleteNotificationClickListener();

    View.OnClickListener getGroupChatClickListener();

    enum ContactElementType
    {
        AVATAR,
        CHAT_NOTIFICATION,
        CALL_NOTIFICATION,
        ADD_CONTACT,
        DELETE_CONTACT,
        GROUP_CHAT
    }
}
