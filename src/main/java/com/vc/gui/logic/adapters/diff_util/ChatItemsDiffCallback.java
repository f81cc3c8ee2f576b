/*
 * Tells DiffUtil how two chat item lists differ. A null list is treated as empty. Items are
 * matched by id, and a matched pair counts as unchanged only when the type, edit mode, delivery
 * flag, reply preview and forwarded chat title all agree. No payload is supplied, so a changed row
 * is rebound in full.
 */
package com.vc.gui.logic.adapters.diff_util;

import androidx.recyclerview.widget.DiffUtil;

import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatTypes;

import java.util.ArrayList;

public class ChatItemsDiffCallback extends DiffUtil.Callback {

    private final ArrayList<JniChatItem> oldItemsList;
    private final ArrayList<JniChatItem> newItemsList;

    public ChatItemsDiffCallback(ArrayList<JniChatItem> oldItemsList, ArrayList<JniChatItem> newItemsList) {
        this.oldItemsList = makeNonNull(oldItemsList);
        this.newItemsList = makeNonNull(newItemsList);
    }

    private ArrayList<JniChatItem> makeNonNull(ArrayList<JniChatItem> itemsList) {
        // For example, an old list of null and a new list of 3 items yields 3 insertions.
        return (itemsList == null)
                ? new ArrayList<>()
                : itemsList;
    }

    @Override
    public int getOldListSize() {
        return oldItemsList.size();
    }

    @Override
    public int getNewListSize() {
        return newItemsList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // The old item's id must be non-null, since equals is called on it.
        return oldItemsList.get(oldItemPosition).id.equals(newItemsList.get(newItemPosition).id);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        JniChatItem oldItem = oldItemsList.get(oldItemPosition);
        JniChatItem newItem = newItemsList.get(newItemPosition);

        // Comparing ordinals gives the same result as comparing the enum constants directly.
        return (oldItem.type.ordinal() == newItem.type.ordinal())
                && !isOldItemWasEdited(oldItem, newItem)
                && !isItemStatusDiff(oldItem, newItem)
                && !isItemReplyDataChanged(oldItem, newItem);
    }

    private boolean isItemStatusDiff(JniChatItem oldItem, JniChatItem newItem) {
        return oldItem.delivered != newItem.delivered;
    }

    private boolean isOldItemWasEdited(JniChatItem oldItem, JniChatItem newItem) {
        // Only the new item's mode is checked. A text item in Edit mode, or any item in
        // EditedReply mode, is reported as changed on every diff, even when nothing else differs.
        return ((newItem.type == JniChatTypes.ItemType.ITText) && (newItem.mode == JniChatTypes.MessageMode.Edit))
                || (newItem.mode == JniChatTypes.MessageMode.EditedReply);
    }

    private boolean isItemReplyDataChanged(final JniChatItem oldItem, final JniChatItem newItem) {
        // A difference in either field marks the item changed. Both fields must be non-null on the
        // old item.
        return !oldItem.replyPreview.equals(newItem.replyPreview)
                | !oldItem.fwdChatTitle.equals(newItem.fwdChatTitle);
    }
}
