/*
 * Gives the chat tests the steps a user takes on the chat screen. To find a message row it forces
 * a layout of the message list, then looks for the row bound to the message id. To pick from a
 * menu it finds the showing dialog and chooses the entry whose text contains the one wanted. pick
 * chains these: it finds the row, taps it, runs the queued work and picks the entry. row and
 * pickInMenu fail with assertions when nothing matches, and hasText does the text search for all
 * of them.
 */
package com.vc.chat;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.Harness;
import com.vc.gui.fragments.ChatFragment;
import com.vc.gui.logic.listview.ChatItemContentViewHolder;
import com.vc.videochat.ChatActivity;
import com.vc.videochat.R;

/** What a user sees and taps on the chat screen: message rows and the menus that open on them. */
final class ChatScreen {

    /**
     * Private and empty: the class is used only through its static helpers.
     */
    private ChatScreen() {
    }

    static ChatFragment fragment(ChatActivity chat) {
        // Precondition: the container must hold the ChatFragment. While the forward list fills it,
        // as in the forward test, the cast throws.
        return (ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the message's row and picks the entry with this text in the menu that opens. */
    static void pick(ChatActivity chat, String msgId, int entry) {
        RecyclerView.ViewHolder row = row(chat, msgId);
        assertNotNull("row of " + msgId, row);
        ((RecyclerView.ViewHolder) row).itemView.findViewById(R.id.chat_item_content).performClick();
        Harness.idle();
        // entry is a string resource id, and it is turned into the text that the menu entry must
        // contain.
        pickInMenu(chat, fragment(chat), chat.getString(entry));
    }

    /** Picks the entry with this text in the menu dialog shown by the fragment. */
    static void pickInMenu(Activity screen, Fragment owner, String text) {
        DialogFragment menu = null;
        // If several dialog fragments are showing, the last one found in the list is used.
        for (Fragment f : owner.getChildFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) menu = (DialogFragment) f;
        }
        assertNotNull("menu shown", menu);
        Dialog dialog = menu.getDialog();
        ListView list = dialog.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each entry view is built fresh through getView with no recycled view, so the
            // dialog's list need not be laid out.
            View v = list.getAdapter().getView(i, null, list);
            // The match is by substring, and the first entry that matches is clicked.
            if (hasText(v, text)) {
                list.performItemClick(v, i, list.getAdapter().getItemId(i));
                Harness.idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + text);
    }

    /** The shown row of the message, or null. */
    static ChatItemContentViewHolder row(ChatActivity chat, String msgId) {
        RecyclerView list = chat.findViewById(R.id.rv_chat_msg);
        // Only rows that fit within 1920 pixels become children, so a message laid out further
        // down is reported as not shown.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            // Rows of other holder types are skipped; a match compares msgId with the id of the
            // chat item bound to the row.
            if (h instanceof ChatItemContentViewHolder && msgId.equals(((ChatItemContentViewHolder) h).getChatItem().id)) {
                return (ChatItemContentViewHolder) h;
            }
        }
        return null;
    }

    /**
     * Searches depth first through the view tree; a TextView matches when its text contains the
     * given text.
     */
    static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
