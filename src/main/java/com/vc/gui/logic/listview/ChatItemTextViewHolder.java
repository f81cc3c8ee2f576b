/*
 * Binds a text chat item into its bubble. bind stores the item, looks up the text view, and sets
 * display text that ChatUtils builds from the message, with search highlighting added when the
 * adapter is in search mode.
 */
package com.vc.gui.logic.listview;

import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vc.gui.logic.adapters.ChatItemsListAdapter;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.utils.ChatUtils;
import com.vc.videochat.R;

/**
 * Chat bubble with a text message. While the chat is searched, the first match of the search
 * text is highlighted.
 */
public class ChatItemTextViewHolder extends ChatItemContentViewHolder {

    private TextView tvText;

    public ChatItemTextViewHolder(@NonNull View itemView, ItemClickListener clickListener,
                                  ItemLongClickListener longClickListener, ReplyClickListener replyClickListener) {
        super(itemView, clickListener, longClickListener, replyClickListener);
    }

    public static ChatItemTextViewHolder newInstance(View view,
                                                     ItemClickListener clickListener,
                                                     ItemLongClickListener longClickListener,
                                                     ReplyClickListener replyViewClickListener) {
        return new ChatItemTextViewHolder(view, clickListener, longClickListener, replyViewClickListener);
    }

    @Override
    public void bind(JniChatItem jniChatItem) {
        this.mJniChatItem = jniChatItem;
        initUi();
        setText();
    }

    @Override
    protected void initUi() {
        super.initUi();
        tvText = itemView.findViewById(R.id.tv_chat_item_text);
    }

    private void setText() {
        // Highlighting is added on top of the display text only when an adapter is found and
        // reports a search in progress; otherwise the plain display text is shown.
        SpannableString txt = ChatUtils.makeDisplayTxt(mJniChatItem.text);
        ChatItemsListAdapter adapter = getAdapter();
        if (adapter != null && adapter.chatIsSearch) {
            // The text to highlight is read from the adapter at bind time, so a new search text
            // shows only after the rows are bound again.
            txt = ChatUtils.setBackgroundFoundTxt(txt, adapter.getFoundTxt());
        }
        tvText.setText(txt);
    }

    @Override
    public void setTheme() {
        super.setTheme();
        tvText.setTextColor(getColorAttr(R.attr.chatMsgTextColor));
    }
}
