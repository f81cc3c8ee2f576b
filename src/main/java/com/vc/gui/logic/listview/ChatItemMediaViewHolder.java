/*
 * Binds a chat item that carries a picture or a location preview into an image bubble. bind stores
 * the item, looks up the views, shows the preview bytes sent with the message and sizes the bubble
 * to them. For file items it then asks FileManager for the local copy and loads it through Glide
 * over the preview. The bound item lives in mJniChatItem, which the file callback and the click
 * listener read when they run, not when they are set up.
 */
package com.vc.gui.logic.listview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vc.data.chat.Files.ChatFileManager;
import com.vc.gui.logic.adapters.ChatItemsListAdapter;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatTypes;
import com.vc.jnilib.chat.JniFileInfo;
import com.vc.jnilib.chat.JniGeoInfo;
import com.vc.model.VCEngine;
import com.vc.utils.FileManager;
import com.vc.videochat.R;

/**
 * Chat bubble with a picture. The preview sent with the message shows first and the local file
 * replaces it once it is there. Tapping a downloaded image opens the media details; tapping one
 * not yet downloaded starts the download.
 */
public class ChatItemMediaViewHolder extends ChatItemContentViewHolder {

    private ImageView ivMedia;

    public ChatItemMediaViewHolder(@NonNull View itemView, ItemClickListener clickListener,
                                   ItemLongClickListener longClickListener, ReplyClickListener replyClickListener) {
        super(itemView, clickListener, longClickListener, replyClickListener);
    }

    public static ChatItemMediaViewHolder newInstance(View view,
                                                      ItemClickListener clickListener,
                                                      ItemLongClickListener longClickListener,
                                                      ReplyClickListener replyViewClickListener) {
        return new ChatItemMediaViewHolder(view, clickListener, longClickListener, replyViewClickListener);
    }

    @Override
    public void bind(JniChatItem jniChatItem) {
        this.mJniChatItem = jniChatItem;
        initUi();
        setupPreview();
        setClickListeners();
    }

    @Override
    protected void initUi() {
        super.initUi();
        ivMedia = itemView.findViewById(R.id.iv_chat_item_media);
    }

    private void setupPreview() {
        // Cancels any Glide request still aimed at this view from an earlier binding and clears
        // the picture, so a recycled row neither shows the old item's image nor gets it late.
        Glide.with(VCEngine.appInfo().getAppCtx()).clear(ivMedia);
        ivMedia.setImageDrawable(null);
        byte[] data = null;
        int width = 0;
        int height = 0;
        // Only file and geo items carry preview bytes and sizes. For any other extInfo, data stays
        // null and both sizes stay 0, so no picture is set and setupSize returns at once.
        if (mJniChatItem.extInfo instanceof JniFileInfo) {
            JniFileInfo fileInfo = (JniFileInfo) mJniChatItem.extInfo;
            data = fileInfo.data;
            width = fileInfo.width;
            height = fileInfo.height;
        } else if (mJniChatItem.extInfo instanceof JniGeoInfo) {
            JniGeoInfo geoInfo = (JniGeoInfo) mJniChatItem.extInfo;
            data = geoInfo.data;
            width = geoInfo.width;
            height = geoInfo.height;
        }

        if (data != null && data.length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                // Sizes from the message are preferred, and the decoded bitmap's size is used only
                // if either of them is 0. If decoding fails, the message sizes still set the
                // bubble size.
                if (width == 0 || height == 0) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
                ivMedia.setImageBitmap(bitmap);
            }
        }
        setupSize(width, height);

        // Geo items keep their embedded preview; only file items look for a local file.
        if (mJniChatItem.extInfo instanceof JniFileInfo) {
            final JniChatItem boundItem = mJniChatItem;
            FileManager.getINSTANCE().getFile(mJniChatItem, localFileWrapper -> {
                // The callback compares the item captured at bind time with the one bound now. If
                // the holder has been rebound to another item meanwhile, or there is no local
                // file, nothing is loaded, so a late result cannot land on the wrong row.
                if (boundItem == mJniChatItem && localFileWrapper.getFile() != null) {
                    Glide.with(VCEngine.appInfo().getAppCtx())
                            .load(localFileWrapper.getFile().getPath())
                            .apply(new RequestOptions().centerCrop())
                            .into(ivMedia);
                }
            });
        }
    }

    /**
     * Fits the picture into 60% of the screen width, keeping its proportions.
     */
    private void setupSize(int width, int height) {
        ChatItemsListAdapter adapter = getAdapter();
        // With an unknown size, no adapter or no chat view, the layout params are left as they
        // were.
        if (width <= 0 || height <= 0 || adapter == null || adapter.getChatView() == null) {
            return;
        }
        int maxSide = (int) (adapter.getChatView().getScreenWidth() * 0.6);
        // Only a side larger than maxSide leads to getScale. For example, with a screen width of
        // 1000, maxSide is 600, and a 400×300 picture keeps scale 1 and shows at 400×300.
        float scale = (width > maxSide || height > maxSide) ? getScale(maxSide, width, height) : 1;
        ivMedia.getLayoutParams().width = (int) (width * scale);
        ivMedia.getLayoutParams().height = (int) (height * scale);
        ivMedia.requestLayout();
    }

    private void setClickListeners() {
        ivMedia.setOnClickListener(v -> {
            ChatItemsListAdapter adapter = getAdapter();
            if (adapter == null) {
                return;
            }
            // In selection mode, or when the item is not treated as an image, the tap goes to the
            // shared click handling. Only image items reach the open-or-download branch.
            if (adapter.isSelectedMode()
                    || ChatManagerHelper.considerAsType(mJniChatItem) != JniChatTypes.ItemType.ITImage) {
                onClick(v);
            } else if (ChatFileManager.getInstance().isItemFileDownloaded(mJniChatItem)) {
                openForDetails();
            } else {
                ChatFileManager.getInstance().onFileClick(mJniChatItem);
            }
        });
        ivMedia.setOnLongClickListener(this::onLongClick);
    }
}
