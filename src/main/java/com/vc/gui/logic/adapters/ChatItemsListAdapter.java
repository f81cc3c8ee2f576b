/*
 * Backs a RecyclerView of one chat's messages held in mItems. EventBus events delivered on the
 * main thread drive it. Chat initialization sets the chat id and asks the loader for an UPDATE,
 * the loader's answer replaces mItems, and change events for the same chat either reload the list,
 * rebind one row or remove one row. A scroll listener feeds the chat screen the date and fab state
 * and asks for older items. Selection, search results and a one-shot highlight id are kept beside
 * the items and read back while binding. setRecyclerView and subscribeEvents must be called before
 * scrolling and events have any effect.
 */
package com.vc.gui.logic.adapters;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.enums.LoadItemTask;
import com.vc.gui.logic.ChatItemsLoader;
import com.vc.gui.logic.ChatTxtSearchResult;
import com.vc.gui.logic.IChatView;
import com.vc.gui.logic.listview.ChatItemContentViewHolder;
import com.vc.gui.logic.listview.ChatItemInfoViewHolder;
import com.vc.gui.logic.listview.ChatItemViewHolder;
import com.vc.gui.logic.listview.ChatViewHolderFactory;
import com.vc.intent.chat.EventGetItemsCallback;
import com.vc.intent.chat.EventOnChatHistoryCleared;
import com.vc.intent.chat.EventOnChatInitialized;
import com.vc.intent.chat.EventOnChatReadMarkerUpdated;
import com.vc.intent.chat.EventOnChatUpdated;
import com.vc.intent.chat.EventOnFileMessageChanged;
import com.vc.intent.chat.EventOnMessageDelivered;
import com.vc.intent.chat.EventOnMessageEdited;
import com.vc.intent.chat.EventOnMessageRemoved;
import com.vc.intent.chat.EventOnUnreadCountUpdated;
import com.vc.intent.chat.EventScrollToChatItem;
import com.vc.interfaces.ItemsHolder;
import com.vc.interfaces.LoadTaskListener;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.chat.JniChatTypes;
import com.vc.utils.convertvalues.DateTimeHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Messages of one chat, newest first: position 0 is drawn at the bottom of the reversed list. The
 * items come from the engine through ChatItemsLoader: an UPDATE reloads the loaded ones when the
 * chat changes, and GET_MORE adds older ones when the list is scrolled to its top. The first
 * unreadCount positions are the unread messages.
 */
public class ChatItemsListAdapter extends RecyclerView.Adapter<ChatItemViewHolder>
        implements ItemsHolder, LoadTaskListener {

    /**
     * Maps item types to view types and builds the holders with the three click listeners.
     */
    private final ChatViewHolderFactory mHolderFactory;
    /**
     * Runs the UPDATE and GET_MORE loads. This adapter serves as both its items holder and its
     * task listener.
     */
    private final ChatItemsLoader mLoader;
    /**
     * Replaced as a whole by each load answer and by history clearing, so a list obtained earlier
     * from getChatItems may go stale.
     */
    private ArrayList<JniChatItem> mItems = new ArrayList<>();
    /**
     * Compared with JniChatItem equals. setSelectedItem keeps an item from appearing twice.
     */
    private final ArrayList<JniChatItem> mSelected = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private IChatView mChatView;
    /**
     * Empty until EventOnChatInitialized. While it is empty, no chat event is accepted and
     * getReadMarkerPosition returns -1.
     */
    private String mChatId = "";
    /**
     * Comes from the engine, so it may exceed the loaded count. The scroll helpers clamp it with
     * mItems.size().
     */
    private int mUnreadCount = 0;
    /**
     * Never null, because setFoundResult swaps null for an empty result.
     */
    private ChatTxtSearchResult mFoundResult = new ChatTxtSearchResult();
    /**
     * Id of the item to flash once it is bound, set by scrollAndSelected.
     */
    private String mHighlightId;

    /**
     * Set by the chat screen while it is in search mode; found text is highlighted then.
     */
    public boolean chatIsSearch = false;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (lm == null || mItems.isEmpty()) {
                return;
            }
            // The first visible position is the lowest and newest, and the last is the oldest on
            // screen, whose date is shown. The fab appears once position 0 is no longer the first
            // visible.
            int first = lm.findFirstVisibleItemPosition();
            int last = lm.findLastVisibleItemPosition();
            if (mChatView != null && last >= 0 && last < mItems.size()) {
                mChatView.setDate(mItems.get(last).time);
                mChatView.setVisibleFab(first > 0);
            }
            // The oldest loaded item is on screen, so older ones are asked for.
            if (last == mItems.size() - 1 && dy != 0) {
                // dy != 0 keeps the layout pass, which reports a zero scroll, from starting a
                // load.
                mLoader.setTask(LoadItemTask.GET_MORE);
            }
        }
    };

    public ChatItemsListAdapter(ChatItemContentViewHolder.ItemClickListener itemClickListener,
                                ChatItemContentViewHolder.ItemLongClickListener longClickListener,
                                ChatItemContentViewHolder.ReplyClickListener replyClickListener) {
        mHolderFactory = new ChatViewHolderFactory(itemClickListener, longClickListener, replyClickListener);
        // The adapter is passed twice: as ItemsHolder for the counts and as LoadTaskListener for
        // task changes.
        mLoader = new ChatItemsLoader(this, this);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

    /**
     * Drops the list and the chat screen, and stops the loader's thread.
     */
    public void removeRecyclerView() {
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        mRecyclerView = null;
        mChatView = null;
        mLoader.release();
    }

    public void setChatView(IChatView chatView) {
        mChatView = chatView;
    }

    public IChatView getChatView() {
        return mChatView;
    }

    public void subscribeEvents() {
        // EventBus throws when an already registered subscriber registers again, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unsubscribeEvents() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the factory's id for the item's effective type. sameAuthorMessage
        // compares these ids with a layout resource id.
        return mHolderFactory.getViewTypeId(ChatManagerHelper.considerAsType(mItems.get(position)));
    }

    @NonNull
    @Override
    public ChatItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return mHolderFactory.getViewHolder(parent, viewType);
    }

    /**
     * The layout flags are set from the neighbours before bind. Older items have higher positions.
     */
    @Override
    public void onBindViewHolder(@NonNull ChatItemViewHolder holder, int position) {
        JniChatItem item = mItems.get(position);
        JniChatItem older = position + 1 < mItems.size() ? mItems.get(position + 1) : null;
        JniChatItem newer = position > 0 ? mItems.get(position - 1) : null;

        // Example: rows 2 and 3 come from the same other author on one day, and row 1 from a
        // different author. Binding row 2 shows no author, because row 3 matches, but does show a
        // tail, because row 1 differs.
        holder.needForDivider = older == null || DateTimeHelper.itDifferentDays(older.time, item.time);
        holder.needShowAuthor = !item.isMy && !ChatManagerHelper.isP2PChatItem(item)
                && (holder.needForDivider || !sameAuthorMessage(older, item));
        holder.needShowTail = newer == null || DateTimeHelper.itDifferentDays(item.time, newer.time)
                || !sameAuthorMessage(newer, item);
        holder.bind(item);

        if (holder instanceof ChatItemContentViewHolder) {
            ChatItemContentViewHolder contentHolder = (ChatItemContentViewHolder) holder;
            // Holders are reused, so the theme, any running flash and the selection state are
            // reset on every bind.
            contentHolder.setTheme();
            contentHolder.cancelAnim();
            contentHolder.setSelected(mSelected.contains(item));
            // The id is cleared on the first matching bind, so a later rebind of the same row does
            // not flash again.
            if (item.id != null && item.id.equals(mHighlightId)) {
                mHighlightId = null;
                contentHolder.startAnim();
            }
        }

        // The newest message is on screen, so the chat counts as read.
        if (position == 0 && mUnreadCount > 0) {
            // This repeats on each bind of row 0 for as long as mUnreadCount stays above zero.
            // Only EventOnUnreadCountUpdated and chat initialization change that count.
            ChatManagerHelper.setReadDoneToChat(item);
        }
    }

    /**
     * True when both are messages of the same author; info rows start a new run.
     */
    private boolean sameAuthorMessage(JniChatItem other, JniChatItem item) {
        // A missing neighbour or an info row never matches. Otherwise both items must agree on
        // isMy and carry the same non-null peer id.
        return other != null
                && mHolderFactory.getViewTypeId(ChatManagerHelper.considerAsType(other)) != com.vc.videochat.R.layout.chat_item_info_layout
                && other.isMy == item.isMy
                && other.peerId != null && other.peerId.equals(item.peerId);
    }

    @Override
    public void onViewRecycled(@NonNull ChatItemViewHolder holder) {
        super.onViewRecycled(holder);
        // Only holders that were bound to an item are detached.
        if (holder.getChatItem() != null) {
            holder.onDetached();
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    // ItemsHolder

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public int getUnreadCount() {
        return mUnreadCount;
    }

    // LoadTaskListener

    @Override
    public void onTaskChanged(LoadItemTask task) {
        if (mChatView != null) {
            // The loading indicator shows only for GET_MORE and is hidden for any other task.
            mChatView.showLoading(task == LoadItemTask.GET_MORE);
        }
    }

    public ArrayList<JniChatItem> getChatItems() {
        // Returns the live list, not a copy.
        return mItems;
    }

    /**
     * Images and videos, oldest first.
     */
    public ArrayList<JniChatItem> getMediaChatItems() {
        ArrayList<JniChatItem> media = new ArrayList<>();
        // Walking from the end reverses the newest-first order.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            JniChatTypes.ItemType type = ChatManagerHelper.considerAsType(mItems.get(i));
            if (type == JniChatTypes.ItemType.ITImage || type == JniChatTypes.ItemType.ITVideo) {
                media.add(mItems.get(i));
            }
        }
        return media;
    }

    public JniChatItem getItemById(String itemId) {
        int position = getItemPositionById(itemId);
        return position >= 0 ? mItems.get(position) : null;
    }

    /**
     * Returns -1 when no loaded item has the id.
     */
    public int getItemPositionById(String itemId) {
        // This is a linear search. Items without an id are skipped, and a null itemId matches
        // nothing.
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).id != null && mItems.get(i).id.equals(itemId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Position of the chat's read marker message, or -1 when it is not loaded. That message and
     * all older ones have been read.
     */
    public int getReadMarkerPosition() {
        if (mChatId.isEmpty()) {
            return -1;
        }
        // The engine returns the marker message's id, which is then looked up among the loaded
        // items.
        return getItemPositionById(JniChatManager.GetInstance().GetChatReadMarker(mChatId));
    }

    // Selection

    public boolean isSelectedMode() {
        return !mSelected.isEmpty();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedContent(List<JniChatItem> selected) {
        mSelected.clear();
        mSelected.addAll(selected);
        notifyDataSetChanged();
    }

    public void setSelectedItem(JniChatItem item) {
        // Adding an item that is already selected only redraws its row.
        if (!mSelected.contains(item)) {
            mSelected.add(item);
        }
        notifyItemChanged(item);
    }

    public void clearMsgSelection(JniChatItem item) {
        mSelected.remove(item);
        notifyItemChanged(item);
    }

    /**
     * Drops the whole selection; notify redraws the rows.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void clearMsgSelection(boolean notify) {
        mSelected.clear();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    private void notifyItemChanged(JniChatItem item) {
        // Rows are found by id, so an item that is no longer loaded is not redrawn.
        int position = getItemPositionById(item.id);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    // Search

    @SuppressLint("NotifyDataSetChanged")
    public void setFoundResult(ChatTxtSearchResult foundResult) {
        mFoundResult = foundResult != null ? foundResult : new ChatTxtSearchResult();
        notifyDataSetChanged();
    }

    public String getFoundTxt() {
        return mFoundResult.getSearchTxt();
    }

    // Scrolling

    public void scrollToFirst() {
        if (mRecyclerView != null && !mItems.isEmpty()) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Scrolls to the oldest unread message, or to the newest one when none is unread.
     */
    public void scrollToNextUnreadItem() {
        if (mRecyclerView != null && !mItems.isEmpty()) {
            // For example, 3 unread of 10 loaded gives position 2, and 15 unread of 10 loaded
            // gives 9. With 0 unread the expression is max(0, -1) = 0, the newest message.
            mRecyclerView.scrollToPosition(Math.max(0, Math.min(mUnreadCount, mItems.size()) - 1));
        }
    }

    /**
     * Scrolls to the item and flashes it. An item that is not loaded is ignored.
     */
    public void scrollAndSelected(String itemId) {
        int position = getItemPositionById(itemId);
        if (position >= 0 && mRecyclerView != null) {
            // Set before the scroll and the notify, so the rebind of that row sees the id and
            // flashes.
            mHighlightId = itemId;
            mRecyclerView.scrollToPosition(position);
            notifyItemChanged(position);
        }
    }

    /**
     * True when the oldest unread message is loaded but not on screen.
     */
    public boolean containsUnreadItemAndNotVisible() {
        if (mRecyclerView == null || mUnreadCount <= 0 || mItems.isEmpty()) {
            return false;
        }
        LinearLayoutManager lm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        if (lm == null) {
            return false;
        }
        // The same clamped position that scrollToNextUnreadItem scrolls to.
        int position = Math.min(mUnreadCount, mItems.size()) - 1;
        return position < lm.findFirstVisibleItemPosition() || position > lm.findLastVisibleItemPosition();
    }

    private boolean isThisChat(String chatId) {
        // Returns false while no chat is set, even for an event carrying an empty chat id.
        return !mChatId.isEmpty() && mChatId.equals(chatId);
    }

    private void updateItems() {
        mLoader.setTask(LoadItemTask.UPDATE);
    }

    // Events

    public void onEventMainThread(EventOnChatInitialized event) {
        mChatId = event.chatId;
        // The loader is pointed at the new chat and its counters are reset before the first UPDATE
        // is queued. mItems is not cleared here, so the old list stays shown until the answer
        // arrives.
        mLoader.setChatId(mChatId);
        mLoader.clearLastGetItemsCount();
        mLoader.updateLoadStep(1);
        mUnreadCount = ChatManagerHelper.getUnreadItemCount(mChatId);
        updateItems();
    }

    /**
     * The engine's answer to a load: the newest items of the chat, which replace the list.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void onEventMainThread(EventGetItemsCallback event) {
        ArrayList<JniChatItem> items = new ArrayList<>();
        for (JniChatItem item : event.items) {
            // Only items of this chat are kept.
            if (item != null && mChatId.equals(item.chatId)) {
                items.add(item);
            }
        }
        // An answer with no items at all is accepted and empties the list. A non-empty answer with
        // nothing for this chat is dropped.
        if (items.isEmpty() && !event.items.isEmpty()) {
            // The answer belongs to another chat.
            return;
        }
        // Ordered by JniChatItem's own compareTo, whatever order the engine sent.
        Collections.sort(items);
        mItems = items;
        notifyDataSetChanged();
        // The task is cleared only after an answer is kept, so a dropped answer leaves the task
        // set.
        mLoader.clearTask();
        if (mChatView != null) {
            mChatView.updateUnreadView();
        }
    }

    public void onEventMainThread(EventOnChatUpdated event) {
        if (isThisChat(event.chatId)) {
            // Chat updates, edits and deliveries all reload through UPDATE instead of patching one
            // row.
            updateItems();
        }
    }

    public void onEventMainThread(EventOnMessageEdited event) {
        if (isThisChat(event.chatId)) {
            updateItems();
        }
    }

    public void onEventMainThread(EventOnMessageRemoved event) {
        if (isThisChat(event.chatId)) {
            int position = getItemPositionById(event.msgId);
            if (position >= 0) {
                // The removed item also leaves the selection.
                mSelected.remove(mItems.remove(position));
                // For example, removing row 5 rebinds rows 4 and 5 (the former row 6), its two
                // neighbours. Removing row 0 rebinds rows 0 and 1.
                notifyItemRemoved(position);
                // The neighbours' divider, author and tail may change.
                notifyItemRangeChanged(Math.max(0, position - 1), 2);
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void onEventMainThread(EventOnChatHistoryCleared event) {
        if (isThisChat(event.chatId)) {
            // A new list rather than clear(), so a list handed out earlier by getChatItems is left
            // as it was.
            mItems = new ArrayList<>();
            mSelected.clear();
            notifyDataSetChanged();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void onEventMainThread(EventOnChatReadMarkerUpdated event) {
        if (isThisChat(event.chatId)) {
            // Every row is redrawn, since moving the marker can change any row.
            notifyDataSetChanged();
        }
    }

    public void onEventMainThread(EventOnMessageDelivered event) {
        if (isThisChat(event.chatId)) {
            updateItems();
        }
    }

    public void onEventMainThread(EventOnFileMessageChanged event) {
        if (isThisChat(event.chatId)) {
            int position = getItemPositionById(event.msgId);
            if (position >= 0) {
                // Only this row is rebound; the list is not reloaded.
                notifyItemChanged(position);
            }
        }
    }

    public void onEventMainThread(EventOnUnreadCountUpdated event) {
        if (isThisChat(event.chatId)) {
            // Taken from the event as is. Binding and the scroll helpers read it.
            mUnreadCount = event.unreadCount;
            if (mChatView != null) {
                mChatView.updateUnreadView();
            }
        }
    }

    public void onEventMainThread(EventScrollToChatItem event) {
        // Scrolls only when the item is already loaded.
        scrollAndSelected(event.itemId);
    }
}
