/*
 * Maps chat item types to layout resource ids and turns such an id back into an inflated view
 * holder, so getViewTypeId and getViewHolder work as a pair: the first supplies the view type and
 * the second builds the matching holder for it. The three listeners given at construction are
 * passed to every text, media, file and map holder, while info holders get none. Any id with no
 * matching branch falls back to an empty layout with a plain ChatItemViewHolder.
 */
package com.vc.gui.logic.listview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vc.jnilib.chat.JniChatTypes;
import com.vc.videochat.R;

public class ChatViewHolderFactory {
    /**
     * Listeners shared by every content holder this factory creates; they are fixed for the
     * factory's lifetime.
     */
    private final ChatItemContentViewHolder.ItemClickListener itemClickListener;
    private final ChatItemContentViewHolder.ItemLongClickListener longClickListener;
    private final ChatItemContentViewHolder.ReplyClickListener replyViewClickListener;

    public ChatViewHolderFactory(ChatItemContentViewHolder.ItemClickListener itemClickListener,
                                 ChatItemContentViewHolder.ItemLongClickListener longClickListener,
                                 ChatItemContentViewHolder.ReplyClickListener replyViewClickListener) {
        this.itemClickListener = itemClickListener;
        this.longClickListener = longClickListener;
        this.replyViewClickListener = replyViewClickListener;
    }

    /**
     * vhId is expected to be a layout id from getViewTypeId; each branch inflates it into parent
     * without attaching (false), because the list attaches the view itself. Example: ITLocation
     * gives chat_item_map_row, which builds a ChatItemMapViewHolder.
     */
    public ChatItemViewHolder getViewHolder(ViewGroup parent, int vhId) {
        if (vhId == R.layout.chat_item_text_row) {
            View view = LayoutInflater.from(parent.getContext()).inflate(vhId, parent, false);
            return ChatItemTextViewHolder.newInstance(view, itemClickListener, longClickListener, replyViewClickListener);
        } else if (vhId == R.layout.chat_item_media_row) {
            View view = LayoutInflater.from(parent.getContext()).inflate(vhId, parent, false);
            return ChatItemMediaViewHolder.newInstance(view, itemClickListener, longClickListener, replyViewClickListener);
        } else if (vhId == R.layout.chat_item_file_row) {
            View view = LayoutInflater.from(parent.getContext()).inflate(vhId, parent, false);
            return ChatItemFileViewHolder.newInstance(view, itemClickListener, longClickListener, replyViewClickListener);
        } else if (vhId == R.layout.chat_item_map_row) {
            View view = LayoutInflater.from(parent.getContext()).inflate(vhId, parent, false);
            return ChatItemMapViewHolder.newInstance(view, itemClickListener, longClickListener, replyViewClickListener);
        }
        else if (vhId == R.layout.chat_item_info_layout) {
            View view = LayoutInflater.from(parent.getContext()).inflate(vhId, parent, false);
            return ChatItemInfoViewHolder.newInstance(view);
        }
        else {
            // Here vhId itself is not inflated, so an id with no matching branch never reaches
            // inflate and always gets the empty layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_empty_layout, parent, false);
            return new ChatItemViewHolder(view);
        }
    }

    /**
     * Several item types share one layout: file and video use the file row, and image and map use
     * the media row, while only ITLocation gets the map row. ITCall, ITVoice and any unlisted type
     * return the empty layout; a null itemType throws NullPointerException in the switch.
     */
    public int getViewTypeId(JniChatTypes.ItemType itemType) {
        switch (itemType) {
            case ITFile:
            case ITVideo:
                return R.layout.chat_item_file_row;
            case ITText:
                return R.layout.chat_item_text_row;
            case ITImage:
            case ITMap:
                return R.layout.chat_item_media_row;
            case ITDivider:
            case ITAddPart:
            case ITRemovePart:
            case ITLeaveChat:
            case ITEditChatTitle:
            case ITEditChatAvatar:
                return R.layout.chat_item_info_layout;
            case ITLocation:
                return R.layout.chat_item_map_row;
            case ITCall:
            case ITVoice:
            default:
                return R.layout.chat_item_empty_layout;
        }
    }
}
