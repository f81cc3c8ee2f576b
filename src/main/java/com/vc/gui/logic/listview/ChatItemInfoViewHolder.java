/*
 * Shows a system or info line in the chat: the item's display text and, when needForDivider is
 * set, a day divider built from the item's time. bind finds the views, sets the text and then
 * shows or hides the divider.
 */
package com.vc.gui.logic.listview;

import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.vc.jnilib.chat.JniChatItem;
import com.vc.utils.ChatUtils;
import com.vc.videochat.R;

public class ChatItemInfoViewHolder extends ChatItemViewHolder {

    private TextView tvInfo;
    private TextView tvDateDivider;
    private View dateDivider;

    public ChatItemInfoViewHolder(View itemView) {
        super(itemView);
    }

    public static ChatItemInfoViewHolder newInstance(View view){
        return  new ChatItemInfoViewHolder(view);
    }

    @Override
    public void bind(JniChatItem jniChatItem){
        this.mJniChatItem = jniChatItem;
        initUi();
        setInfoTxt();
        setDivider();
    }

    /**
     * The divider is made visible here and may be hidden again by setDivider, so bind must call
     * setDivider after this. The background is reset to colorDef because the row may be reused.
     */
    public void initUi(){
        tvInfo = mView.findViewById(R.id.tv_additional_info);
        dateDivider = mView.findViewById(R.id.chat_item_date_container);
        tvDateDivider = mView.findViewById(R.id.tv_item_date);
        dateDivider.setVisibility(View.VISIBLE);
        mView.setBackgroundColor(colorDef);

    }

    private void setInfoTxt(){
        SpannableString txt = ChatUtils.makeChatItemDisplayTxt(mJniChatItem);
         // An empty display text clears tvInfo.
         if (txt.length() > 0){
             tvInfo.setText(txt);
         } else {
             tvInfo.setText("");
         }
    }

    /**
     * needForDivider decides visibility; when it is set, the label comes from the item's time.
     */
    private void setDivider(){
        if (needForDivider){
            dateDivider.setVisibility(View.VISIBLE);
            tvDateDivider.setText(ChatUtils.makeDayDividerTxt(mJniChatItem.time));
        } else {
            dateDivider.setVisibility(View.GONE);
        }
    }
}
