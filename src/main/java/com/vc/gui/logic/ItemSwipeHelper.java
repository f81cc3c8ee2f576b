/*
 * Lets the user swipe a chat message toward the start edge to reply to it. The constructor
 * attaches an ItemTouchHelper callback to the given RecyclerView. During the swipe the callback
 * moves the message bubble and its reply icon with the finger, and pulling past a fifth of the
 * window width arms the row. When the finger lets go and the row settles back at zero, the chat
 * item is held as the reply target and the bottom toolbar's reply view is shown. A completed swipe
 * in onSwiped does the same and redraws the row.
 */
package com.vc.gui.logic;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.gui.logic.adapters.ChatItemsListAdapter;
import com.vc.gui.logic.listview.ChatItemContentViewHolder;
import com.vc.gui.views.ChatBottomToolBar;
import com.vc.model.ChatItemsHolder;
import com.vc.videochat.R;

public class ItemSwipeHelper {
    private static final String TAG = "ItemSwipeHelper";
    /**
     * Fraction of the window width a swipe must pass to arm the reply.
     */
    private final float PART_SCREEN = 0.2f;
    private final ChatBottomToolBar mChatBottomView;
    private final ChatItemsListAdapter mChatItemsListAdapter;
    /**
     * Read by both getMovementFlags and isItemViewSwipeEnabled, so false stops new swipes on every
     * row.
     */
    private boolean swipeEnabled = true;


    public ItemSwipeHelper(RecyclerView recyclerView, ChatBottomToolBar mChatBottomView, ChatItemsListAdapter mChatItemsListAdapter) {
        this.mChatBottomView = mChatBottomView;
        this.mChatItemsListAdapter = mChatItemsListAdapter;
        ItemTouchHelper.Callback itemTouchHelperCallBack = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Only content rows can move, and only toward START. An armed row (swipeHolded)
                // gets no direction.
                if (viewHolder instanceof ChatItemContentViewHolder) {
                    final ChatItemContentViewHolder vh = (ChatItemContentViewHolder) viewHolder;
                    if (swipeEnabled && !vh.swipeHolded)
                    {
                        return makeMovementFlags(0, ItemTouchHelper.START);
                    }
                    return makeMovementFlags(0, 0);
                }
                return 0;
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Dragging to reorder is never allowed.
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled()
            {
                return swipeEnabled;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                ChatItemContentViewHolder vh = (ChatItemContentViewHolder) viewHolder;
                ChatItemsHolder.getInstance().holdReply(vh.getChatItem());
                mChatBottomView.showReplyView();
                // The row is found by chat item id and redrawn only when the adapter still has it
                // (position 0 or more).
                int position = mChatItemsListAdapter.getItemPositionById(vh.getChatItem().id);
                if (position >= 0) {
                    mChatItemsListAdapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
            {
                ChatItemContentViewHolder vh = (ChatItemContentViewHolder) viewHolder;
                View cloud = viewHolder.itemView.findViewById(R.id.chat_item_content);
                View replyView = viewHolder.itemView.findViewById(R.id.chat_item_reply_view);
                View rootView = cloud.getRootView();
                if (replyView != null && rootView != null) {
                    // For example, a 1080-pixel window gives a border of 216, which the next step
                    // turns into -216, since swipes toward START have negative dX.
                    int windowWith = rootView.getRootView().getWidth();
                    float swipeBorder = windowWith * PART_SCREEN;
                    swipeBorder = swipeBorder - (2 * swipeBorder) ;

                    if (isCurrentlyActive)
                    {
                        // если перетянули границу свайпа на экране, то выставляем флаг hold
                        if (dX < swipeBorder) {

                            vh.swipeHolded = true;
                            // Returns before the translation below, so past the border the bubble
                            // stops following the finger and keeps its last position.
                            return;
                        }
                        // Moving back inside the border disarms the row.
                        vh.swipeHolded = false;
                    }
                    // Если свайп отпущен, происходит анимация и выставлен флаг удержания swipe то показываем replyView
                    if (!isCurrentlyActive && vh.swipeHolded && dX == 0 && !mChatBottomView.isReplyViewShow()) {
                        // Cleared first so the reply fires once per armed swipe. The
                        // isReplyViewShow check keeps an already open reply view from being shown
                        // again.
                        vh.swipeHolded = false;
                        ChatItemsHolder.getInstance().holdReply(vh.getChatItem());
                        mChatBottomView.showReplyView();
                    }

                    // Super is not called, so the row itself is not moved. Only the bubble and the
                    // reply icon shift by dX.
                    cloud.setTranslationX(dX);
                    replyView.setTranslationX(dX);
                }
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallBack);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnabled = swipeEnable;
    }
}
