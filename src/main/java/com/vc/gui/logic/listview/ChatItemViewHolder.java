package com.vc.gui.logic.listview;

import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.gui.logic.ThemeChangeListener;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.videochat.R;

/**
 * Base row of the chat list. This class itself is the holder of the empty row used for item types
 * that are not shown. The adapter sets the layout flags (divider, author, tail) before bind.
 */
public class ChatItemViewHolder extends RecyclerView.ViewHolder implements ThemeChangeListener {

    protected final View mView;
    protected JniChatItem mJniChatItem;
    /**
     * Row background when not selected and when selected.
     */
    protected final int colorDef;
    protected final int colorSelected;
    protected boolean selected = false;

    /**
     * The item starts a new day, so a date divider is shown above it.
     */
    public boolean needForDivider = false;
    /**
     * The item is the first of a run from one author in a group chat, so name and avatar show.
     */
    public boolean needShowAuthor = false;
    /**
     * The item is the last of a run from one author, so its cloud gets a tail.
     */
    public boolean needShowTail = false;

    public ChatItemViewHolder(@NonNull View itemView) {
        super(itemView);
        mView = itemView;
        colorDef = Color.TRANSPARENT;
        colorSelected = ContextCompat.getColor(itemView.getContext(), R.color.chat_item_bg_active);
    }

    public void bind(JniChatItem jniChatItem) {
        mJniChatItem = jniChatItem;
    }

    public JniChatItem getChatItem() {
        return mJniChatItem;
    }

    /**
     * The view that shows the message; the whole row here.
     */
    public View getView() {
        return mView;
    }

    /**
     * Called when the row leaves the window, so it can drop what it holds for the item.
     */
    public void onDetached() {
    }
}
