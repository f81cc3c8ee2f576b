/*
 * Binds one chat message row whose layout holds both an incoming and an outgoing variant. initUi
 * reads mJniChatItem and the need* flags of the base class, shows the variant that matches isMy,
 * looks up that side's child views and then fills in the date divider, the reply/forward/edit
 * header, author, tail, delivery state and time. setTheme uses the views found there, so it only
 * works after initUi. Clicks and long presses on the content area go to listener interfaces
 * supplied by the owner, and reply headers report the quoted message id. startAnim, cancelAnim and
 * setSelected all paint the content background.
 */
package com.vc.gui.logic.listview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.vc.data.contacts.PeerDescription;
import com.vc.gui.logic.adapters.ChatItemsListAdapter;
import com.vc.gui.views.AvatarView;
import com.vc.gui.views.ChatItemStatusView;
import com.vc.intent.EventMediaItemClick;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.chat.JniChatTypes;
import com.vc.jnilib.chat.JniFileInfo;
import com.vc.model.VCEngine;
import com.vc.utils.ChatUtils;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.LibUtils;
import com.vc.utils.convertvalues.DateTimeHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

public class ChatItemContentViewHolder extends ChatItemViewHolder implements View.OnClickListener, View.OnLongClickListener {

    protected TextView tvItemTime;
    protected ImageView btnMenu;
    protected View itemCloud;
    protected ItemClickListener itemClickListener;
    protected ItemLongClickListener longClickListener;
    protected ReplyClickListener replyClickListener;
    public boolean swipeHolded = false;
    private ChatItemStatusView ivMsgState;
    private TextView tvAuthor;
    private AvatarView avAuthor;
    private View tail;
    private TextView tvDateDivider;
    private ImageView replyView;
    private View incomingView, outgoingView;
    private View dateDivider;
    private View contentView;
    /**
     * Hides ViewHolder.itemView inside this class: it is the incoming or outgoing side chosen in
     * initUi and stays null before that.
     */
    protected View itemView;
    private ValueAnimator anim_2;
    /**
     * Start margins of each side's forward-author label, read once from the inflated layout
     * because setupItemMode overwrites the same LayoutParams (0 for a forward) and needs the
     * originals back for a reply.
     */
    private int incomingForwardAuthorMargin, outgoingForwardAuthorMargin;


    public ChatItemContentViewHolder(@NonNull View itemView, ItemClickListener itemClickListener,
                                     ItemLongClickListener longClickListener, ReplyClickListener replyClickListener) {
        super(itemView);
        incomingView = itemView.findViewById(R.id.chat_item_incoming_content);
        outgoingView = itemView.findViewById(R.id.chat_item_outgoing_content);
        incomingForwardAuthorMargin = forwardAuthorMarginStart(incomingView);
        outgoingForwardAuthorMargin = forwardAuthorMarginStart(outgoingView);
        contentView = mView.findViewById(R.id.chat_item_content);
        dateDivider = mView.findViewById(R.id.chat_item_date_container);
        tvDateDivider = dateDivider.findViewById(R.id.tv_item_date);
        replyView = mView.findViewById(R.id.chat_item_reply_view);
        this.itemClickListener = itemClickListener;
        this.longClickListener = longClickListener;
        this.replyClickListener = replyClickListener;
    }

    private static int forwardAuthorMarginStart(View side) {
        View author = side.findViewById(R.id.tv_chat_item_forward_author);
        // The cast requires the label's parent to be a RelativeLayout.
        return ((RelativeLayout.LayoutParams) author.getLayoutParams()).getMarginStart();
    }

    private void setupListeners() {
        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(this);
        // btnMenu comes from findViewById in initUi and is null when the chosen side has no menu
        // button.
        if (btnMenu != null) {
            btnMenu.setOnClickListener(this);
        }
    }

    @Override
    public void setTheme() {
        if (replyView != null) {
            replyView.setImageDrawable(ContextCompat
                    .getDrawable(mView.getContext(), R.drawable.ic_reply_chat_msg));
            // Translations are reset to 0 so that a recycled row that was shifted sideways starts
            // aligned.
            replyView.setTranslationX(0);
        }
        contentView.setTranslationX(0);
        // Cloud and tail are both tinted with SRC_IN, which keeps the drawable's shape and
        // replaces its colour with the me or you theme attribute.
        itemCloud.getBackground()
                .setColorFilter(mJniChatItem.isMy ?
                        new PorterDuffColorFilter(getColorAttr(R.attr.chatCloudMe), PorterDuff.Mode.SRC_IN) :
                        new PorterDuffColorFilter(getColorAttr(R.attr.chatCloudYou), PorterDuff.Mode.SRC_IN)
                );

        tail.getBackground()
                .setColorFilter(mJniChatItem.isMy ?
                        new PorterDuffColorFilter(getColorAttr(R.attr.chatCloudMe), PorterDuff.Mode.SRC_IN) :
                        new PorterDuffColorFilter(getColorAttr(R.attr.chatCloudYou), PorterDuff.Mode.SRC_IN)
                );

        if (tvAuthor != null) {
            // The author colour is built from the peer's avatar hue with fixed saturation 0.41 and
            // value 0.83, so one author keeps one colour across messages.
            tvAuthor.setTextColor(
                    android.graphics.Color.HSVToColor(
                            new float[]{PeerDescription.getAvatarBackgroundColorHue(mJniChatItem.peerId), 0.41f, 0.83f
                            })
            );
        }

        View modeView = itemView.findViewById(R.id.chat_item_mode_content);
        TextView tvForwardTxt = modeView.findViewById(R.id.chat_item_forward_msg_txt);
        // Overrides the TextColorSecondary colour that setupItemMode set on the same view with the
        // theme attribute.
        tvForwardTxt.setTextColor(getColorAttr(R.attr.secondaryTextColor));

        if (!ConfigurationHelper.isAndroidTvMode()) {
            tvItemTime.setTextColor(getColorAttr(R.attr.secondaryTextColor));
        } else {
            tvItemTime.setTextColor(ContextCompat.getColor(VCEngine.appInfo().getAppCtx(), R.color.TextDisabledDark));
        }

    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this, mJniChatItem);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(this, mJniChatItem);
            // The long press is consumed only when a listener exists; returning false lets the
            // view's default handling go on.
            return true;
        }
        return false;
    }

    /**
     * Order matters: the side is chosen and its views are found before the setters below run,
     * since they all use those fields.
     */
    protected void initUi() {
        if (mJniChatItem.isMy) {
            itemView = outgoingView;
            itemView.setVisibility(View.VISIBLE);
            incomingView.setVisibility(View.GONE);
        } else {
            itemView = incomingView;
            itemView.setVisibility(View.VISIBLE);
            outgoingView.setVisibility(View.GONE);
        }

        itemCloud = itemView.findViewById(R.id.chat_item_cloud);
        tail = itemView.findViewById(R.id.chat_item_cloud_tail);
        tvAuthor = itemView.findViewById(R.id.tv_chat_item_author);
        avAuthor = itemView.findViewById(R.id.chat_item_author_avatar);
        ivMsgState = itemView.findViewById(R.id.iv_msg_state);
        tvItemTime = itemView.findViewById(R.id.tv_chat_item_time);
        btnMenu = itemView.findViewById(R.id.chat_item_menu_more);
        setDivider();
        setupItemMode(itemView);
        setVisibleAuthor();
        setVisibilityTail();
        setItemStatus();
        setTimeTxt();
        // Click listeners are attached only while the chat state is NEW_CHAT.
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            setupListeners();
        }
    }

    private void setDivider() {
        if (needForDivider) {
            dateDivider.setVisibility(View.VISIBLE);
            tvDateDivider.setText(ChatUtils.makeDayDividerTxt(mJniChatItem.time));
        } else {
            dateDivider.setVisibility(View.GONE);
        }
    }

    private void setupItemMode(View itemView) {
        View modeView = itemView.findViewById(R.id.chat_item_mode_content);
        TextView tvItemTime = itemView.findViewById(R.id.tv_chat_item_time);
        View forwardViewDivider = modeView.findViewById(R.id.divider2);
        forwardViewDivider.setBackgroundColor(getColorAttr(R.attr.background_header));
        TextView tvForwardAuthor = modeView.findViewById(R.id.tv_chat_item_forward_author);
        TextView tvForwardTxt = modeView.findViewById(R.id.chat_item_forward_msg_txt);
        tvForwardTxt.setTextColor(ContextCompat.getColor(VCEngine.appInfo().getAppCtx(), R.color.TextColorSecondary));

        // Edit writes an "edited" time into the time view, but initUi calls setTimeTxt afterwards,
        // which sets that view's final text.
        switch (mJniChatItem.mode) {
            case Edit:
                String edTxt = VCEngine.appInfo().getAppCtx().getString(R.string.edited_msg);
                tvItemTime.setText(edTxt.concat(" ").concat(makeTimeStr(mJniChatItem.time)));
                modeView.setVisibility(View.GONE);
                break;
            case EditedReply:
            case Reply:
                modeView.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) tvForwardAuthor.getLayoutParams()).setMarginStart(
                        mJniChatItem.isMy ? outgoingForwardAuthorMargin : incomingForwardAuthorMargin);
                tvForwardAuthor.setText(LibUtils.getInstance().getDisplayName(mJniChatItem.replyPeerId));
                tvForwardTxt.setVisibility(View.VISIBLE);
                tvForwardTxt.setText(ChatUtils.removeHtml(mJniChatItem.replyPreview));
                // The lambda reads mJniChatItem when clicked, so it reports the replyId of
                // whatever message is bound at that moment.
                modeView.setOnClickListener(v -> replyClickListener.onReplyViewClick(mJniChatItem.replyId));
                break;
            case Forward:
                modeView.setVisibility(View.VISIBLE);
                String fTxt = VCEngine.appInfo().getAppCtx().getString(R.string.forwared_from) + " " +
                        LibUtils.getInstance().getDisplayName(mJniChatItem.forwardId) + ":";
                ((RelativeLayout.LayoutParams) tvForwardAuthor.getLayoutParams()).setMarginStart(0);
                tvForwardAuthor.setText(fTxt);
                tvForwardTxt.setVisibility(View.GONE);
                break;
            default:
                modeView.setVisibility(View.GONE);
        }
    }

    private void setVisibleAuthor() {
        // Outgoing messages never show an author name or avatar.
        if (mJniChatItem.isMy) return;

        if (needShowAuthor) {
            tvAuthor.setVisibility(View.VISIBLE);
            avAuthor.setVisibility(View.VISIBLE);
            int imageSize = (int) VCEngine.appInfo().getAppCtx().getResources().getDimension(R.dimen.chat_item_avatar_size);
            avAuthor.setPeerId(mJniChatItem.peerId, imageSize);
            tvAuthor.setText(LibUtils.getInstance().getDisplayName(mJniChatItem.peerId));
        } else {
            // INVISIBLE keeps the avatar's space so non-P2P messages without an author stay
            // aligned, while P2P chats drop the space with GONE.
            if (!ChatManagerHelper.isP2PChatItem(mJniChatItem)) {
                avAuthor.setVisibility(View.INVISIBLE);
            } else {
                avAuthor.setVisibility(View.GONE);
            }
            tvAuthor.setVisibility(View.GONE);
        }
    }

    private void setVisibilityTail() {
        tail.setVisibility(needShowTail ? View.VISIBLE : View.GONE);
    }

    public void setItemStatus() {
        if (ivMsgState != null) {
            if (!mJniChatItem.delivered) {
                ivMsgState.setItemStatus(ChatItemStatusView.Status.Waiting);
            } else {
                // Example: with the read marker at 5, a delivered item at position 7 shows Readed
                // and one at 3 shows Delivered; a marker below 0 leaves every delivered item
                // Delivered. The binding adapter must be a ChatItemsListAdapter.
                int position = getAbsoluteAdapterPosition();
                int readMarkerPos =
                        ((ChatItemsListAdapter) getBindingAdapter()).getReadMarkerPosition();
                if ((readMarkerPos >= 0) && (position >= readMarkerPos)) {
                    ivMsgState.setItemStatus(ChatItemStatusView.Status.Readed);
                } else {
                    ivMsgState.setItemStatus(ChatItemStatusView.Status.Delivered);
                }
            }
        }
    }

    private void setTimeTxt() {
        // Both Edit and EditedReply count as edited here, so edited replies get the marker too,
        // even though setupItemMode only writes it for Edit.
        boolean edited =
                ((mJniChatItem.mode == JniChatTypes.MessageMode.Edit)
                        | (mJniChatItem.mode == JniChatTypes.MessageMode.EditedReply));
        String timeStr =
                edited ? VCEngine.appInfo().getAppCtx().getString(R.string.edited_msg)
                        : "";
        tvItemTime.setText(timeStr.concat(makeTimeStr(mJniChatItem.time)));
    }

    public void startAnim() {
        Context context = VCEngine.appInfo().getAppCtx();
        int from = ContextCompat.getColor(context, R.color.chat_item_bg_active);
        int to = ContextCompat.getColor(context, R.color.full_transparent);

        // A new animator is built on each call; ArgbEvaluator blends each colour channel from the
        // active highlight to transparent over 1000 ms.
        anim_2 = new ValueAnimator();
        anim_2.setIntValues(from, to);
        anim_2.setEvaluator(new ArgbEvaluator());
        anim_2.addUpdateListener(valueAnimator -> contentView.setBackgroundColor((Integer) valueAnimator.getAnimatedValue()));

        anim_2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        anim_2.setDuration(1000);
        anim_2.start();
    }

    public void cancelAnim() {
        if (anim_2 != null) {
            // The background is forced to transparent because cancel leaves it at whatever
            // in-between colour was reached.
            anim_2.cancel();
            contentView.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
        // colorSelected and colorDef come from the base class; this also replaces any colour left
        // behind by startAnim.
        contentView.setBackgroundColor(selected ? colorSelected : colorDef);

    }

    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public View getView() {
        return contentView;
    }

    protected void openForDetails() {
        // Posts on the default EventBus with the holder's absolute adapter position.
        EventBus.getDefault().post(new EventMediaItemClick(true, getAbsoluteAdapterPosition()));
    }

    /**
     * Returns the factor that makes the longer side equal maxSide: with maxSide 200, 400x100 gives
     * 0.5, 50x100 gives 2.0 and 300x300 gives about 0.67; equal sides of 0 or less return 0, so no
     * division by zero happens.
     */
    protected static float getScale(int maxSide, int bWidth, int bHeight) {
        if (bHeight > bWidth) {
            return (float) maxSide / (float) bHeight;
        }
        if (bWidth > bHeight) {
            return (float) maxSide / (float) bWidth;
        }
        if (bWidth > 0) {
            return (float) maxSide / (float) bWidth;
        }
        return 0;
    }

    /**
     * Follows the device's 24-hour setting: the 24-hour branch uses the time-of-day string, the
     * other uses the 12-hour form with seconds, and both first pass the timestamp through
     * castToTimestampPatternLength.
     */
    protected String makeTimeStr(long t) {
        if (DateFormat.is24HourFormat(VCEngine.appInfo().getAppCtx())) {
            return DateTimeHelper.getTimeOfDayString(DateTimeHelper
                    .castToTimestampPatternLength(t));
        } else {
            return DateTimeHelper.getTimeOfDayWithSecString12HourFormat(DateTimeHelper
                    .castToTimestampPatternLength(t));
        }

    }

    protected boolean itemСontainsPreview() {
        // A preview counts only when the file info carries at least one byte; a null or empty
        // array counts as none.
        JniFileInfo fileInfo = mJniChatItem.GetFileInfo();
        return fileInfo.data != null && fileInfo.data.length > 0;
    }

    protected ChatItemsListAdapter getAdapter() {
        // The cast fails unless the binding adapter is a ChatItemsListAdapter, and the result is
        // null when the holder is not bound.
        return ((ChatItemsListAdapter) getBindingAdapter());
    }

    public View getItemCloud() {
        return itemCloud;
    }

    public interface ItemClickListener {
        void onItemClick(ChatItemContentViewHolder vch, JniChatItem item);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(ChatItemContentViewHolder vch, JniChatItem item);
    }

    public interface ReplyClickListener {
        /**
         * Receives the replyId of the quoted message when a reply header is tapped.
         */
        void onReplyViewClick(String msgId);
    }


}
