/*
 * Keeps one process-wide selection of chat items and the mode (normal or reply) in which they are
 * held. Selection edits go through addItem, addItems, removeItem or clear, and each reports the
 * new count to the single registered listener. holdReply swaps the selection for the one item
 * being replied to. copyMessagesTxt turns the selection into plain text on the system clipboard
 * and then clears it.
 */
package com.vc.model;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;

import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatTypes.MessageMode;
import com.vc.utils.convertvalues.DateTimeHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatItemsHolder {

    /**
     * Held in insertion order. getSelectedItems hands out this same list, so changes made through
     * it never reach the listener.
     */
    private List<JniChatItem> selectedItems = new ArrayList<>();
    private ItemsCountChangeListener listener;
    private MessageMode messageMode = MessageMode.Normal;
    /**
     * Created lazily on the first getInstance call and kept as long as the class stays loaded.
     */
    private static ChatItemsHolder Instance;

    public interface ItemsCountChangeListener {
        void onSelectedCountChange(int count);
    }

    private ChatItemsHolder() {

    }


    public static ChatItemsHolder getInstance() {
        if (Instance == null) Instance = new ChatItemsHolder();
        return Instance;
    }

    public void addItem(JniChatItem item) {
        // Duplicates are not checked, so adding the same item twice counts it twice.
        selectedItems.add(item);
        notifyListener();
    }

    public void addItems(ArrayList<JniChatItem> selectedContent) {
        for (JniChatItem item : selectedContent) {
            // Each addition notifies on its own, so adding three items to two gives the listener
            // the counts 3, 4 and 5.
            addItem(item);
        }
    }

    public void removeItem(JniChatItem item) {
        selectedItems.remove(item);
        notifyListener();
    }

    public JniChatItem getItem() {
        // Returns the first held item and throws IndexOutOfBoundsException when nothing is held.
        return selectedItems.get(0);
    }


    public List<JniChatItem> getSelectedItems() {
        return selectedItems;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onSelectedCountChange(selectedItems.size());
        }
    }

    public void setListener(ItemsCountChangeListener listener) {
        this.listener = listener;
    }

    public void clear() {
        selectedItems.clear();
        messageMode = MessageMode.Normal;
        notifyListener();
    }

    public void setMessageMode(MessageMode mode) {
        messageMode = mode;
    }

    public MessageMode getMessageMode() {
        return messageMode;
    }

    /**
     * Replaces the selection with exactly this item and switches to reply mode without calling the
     * count listener.
     */
    public void holdReply(JniChatItem item) {
        selectedItems.clear();
        messageMode = MessageMode.Reply;
        selectedItems.add(item);
    }

    public void copyMessagesTxt() {
        StringBuilder sb = new StringBuilder();
        // Several items become blocks of sender name, timestamp and text, separated by one blank
        // line. A single item copies only its text with the HTML stripped. At least one item must
        // be held, or get(0) throws.
        if (selectedItems.size() > 1) {
            for (int i = 0; i < selectedItems.size(); i++) {
                sb.append(makeCopyTxt(selectedItems.get(i)));
                if (i != selectedItems.size() - 1) {
                    sb.append("\n");
                    sb.append("\n");
                }
            }
        } else {
            sb.append(Html.fromHtml(selectedItems.get(0).text).toString());
        }

        String copyTxt = sb.toString();
        Context context = VCEngine.appInfo().getAppCtx();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(ChatItemsHolder.class.getSimpleName(), copyTxt);
        clipboard.setPrimaryClip(clip);
        // Clearing also resets the mode to Normal and reports a count of zero.
        clear();
    }

    private String makeCopyTxt(JniChatItem item) {
        VCEngine.getManagers().getAppLogic().getJniManager();
        final StringBuilder sb = new StringBuilder();
        // Produces the display name, a space, the bracketed date and time, a newline, and then the
        // text with its HTML markup removed.
        sb.append(VCEngine.getManagers().getAppLogic().getJniManager().GetDisplayName(item.peerId)).append(" [")
                .append(DateTimeHelper.getYearMonthDayHourMinStr(item.time)).append("]").append("\n")
                .append(Html.fromHtml(item.text).toString());
        return sb.toString();
    }
}
