/*
 * Pages through a chat's media items, showing images in a zoomable view and every other item type
 * in a video player. Each page reaches the toolbar and bottom bar through the container's root
 * view and shows or hides them with slide animations. The host must report page changes through
 * onPageSelected; mPosition is the current index that the size-change handler and the current-item
 * getters read. Video players are kept by page position from instantiateItem until destroyItem, so
 * the previous page's player can be paused when the page changes.
 */
package com.vc.gui.logic.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vc.gui.views.TCVideoPlayer;
import com.vc.gui.views.zoom_image.ZoomImageAttacher;
import com.vc.gui.views.zoom_image.ZoomImageSupport;
import com.vc.gui.views.zoom_image.ZoomImageView;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatTypes;
import com.vc.model.VCEngine;
import com.vc.utils.FileManager;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import java.util.ArrayList;

public class ChatMediaPageAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<JniChatItem> mediaChatItems;
    /**
     * Starts as the position given to the constructor and changes only in onPageSelected.
     */
    private int mPosition = 0;
    private Lifecycle lifecycle;
    /**
     * Holds only video pages, keyed by page position; image pages are never added.
     */
    private SparseArray<TCVideoPlayer> videoPlayers;

    public ChatMediaPageAdapter(Context mContext,
                                Lifecycle lifecycle,
                                ArrayList<JniChatItem> mediaChatItems,
                                int position) {
        this.mContext = mContext;
        this.lifecycle = lifecycle;
        this.mediaChatItems = mediaChatItems;
        this.mPosition = position;
        videoPlayers = new SparseArray<>();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final JniChatItem mediaItem = mediaChatItems.get(position);
        final boolean isImage = ChatManagerHelper.considerAsType(mediaItem) == JniChatTypes.ItemType.ITImage;
        // The bars are looked up in the root view because they sit outside the pager's own
        // container.
        final View view = container.getRootView();
        final View photoBottomView = view.findViewById(R.id.photo_bottom_view);
        final Toolbar mToolbar = view.findViewById(R.id.preview_toolbar);

        if (isImage) {
            ZoomImageView imageView = new ZoomImageView(mContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            container.addView(imageView);
            // A one-element array lets the file callback write the scale that the lines below
            // read.
            final float[] minScale = {1.f};
            FileManager.getINSTANCE().getFile(mediaItem, localFileWrapper -> {
                if (localFileWrapper.getFile() != null) {
                    minScale[0] = ZoomImageSupport.getMinScaleValue(localFileWrapper.getFile().toURI(), null);
                    Glide.with(VCEngine.appInfo().getAppCtx()).load(localFileWrapper.getFile().getPath()).apply(new RequestOptions().centerInside()).into(imageView);
                }
            });

            ZoomImageAttacher viewAttacher = new ZoomImageAttacher(imageView);
            // The levels use whatever minScale[0] holds at this point. If the file callback has
            // not run yet, it is still 1, giving levels 1, 2 and 4. A minimum of 0.5 would give
            // 0.5, 1 and 2.
            viewAttacher.setScaleLevels(minScale[0], minScale[0] * 2, minScale[0] * 4);
            //sets min scale
            viewAttacher.setScale(minScale[0]);
            viewAttacher.update();

            viewAttacher.setOnClickListener(v -> {

                // A tap hides the bars only when both are visible, sliding the toolbar up and the
                // bottom bar down by 170. In any other state it shows both.
                if (mToolbar.getVisibility() == View.VISIBLE && photoBottomView.getVisibility() == View.VISIBLE) {
                    hideToolbar(mToolbar, -170);
                    hideToolbar(photoBottomView, 170);
                } else {
                    showToolbar(mToolbar);
                    showToolbar(photoBottomView);
                }

            });

            return imageView;
        }
        // Any item that is not an image is handled as a video.
        TCVideoPlayer tcVideoPlayer = new TCVideoPlayer(mContext);
        tcVideoPlayer.setLifeCycle(lifecycle);
        container.addView(tcVideoPlayer);

        FileManager.getINSTANCE().getFile(mediaItem, localFileWrapper -> {
            if (localFileWrapper.getFile() != null) {
                tcVideoPlayer.setVideoPath(localFileWrapper.getFile().getPath());
            }
        });
        // Registered so that onPageSelected and onScreenSizeChanged can find this page's player.
        videoPlayers.set(position, tcVideoPlayer);
        // Runs whenever a video page is instantiated, which can happen before that page is shown.
        // It brings the bars back only if both were hidden.
        if (mToolbar.getVisibility() == View.GONE && photoBottomView.getVisibility() == View.GONE) {
            showToolbar(mToolbar);
            showToolbar(photoBottomView);
        }
        return tcVideoPlayer;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object view) {
        // Dropping the entry keeps onPageSelected and onScreenSizeChanged from reaching a player
        // whose page is gone.
        videoPlayers.remove(position);
        container.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key is its view itself, as returned by instantiateItem.
        return (view == object);
    }

    @Override
    public int getCount() {
        return mediaChatItems.size();
    }

    @Override
    public float getPageWidth(int position) {
        float width = super.getPageWidth(position);
        AppLogger.i("TCVideoPlayer", "getPageWidth - " + width);
        return width;
    }

    public void onScreenSizeChanged(int height, int width) {
        // Only a video page at the current position is resized; an image page has no entry here.
        if (videoPlayers.get(mPosition) != null) {
            videoPlayers.get(mPosition).updateVideoScreen(height, width);
        }
    }

    public int getPosition() {
        return mPosition;
    }

    public void onPageSelected(int position) {
        if (mPosition != position) {
            // Uses the old mPosition, so this must run before mPosition is overwritten.
            // findViewWithTag also matches the player itself if the player carries the tag.
            View itemView = videoPlayers.get(mPosition);
            if (itemView != null && itemView.findViewWithTag("TCVideoPlayer") != null) {
                TCVideoPlayer tcVideoPlayer = itemView.findViewWithTag("TCVideoPlayer");
                // Pause previous player
                tcVideoPlayer.onPause();
                // Detaching the lifecycle keeps lifecycle events from reaching the paused player.
                tcVideoPlayer.removeLifeCycle(lifecycle);
            }
        }
        mPosition = position;
    }

    public boolean imageIsCurrent() {
        // Reads the item at mPosition, so the result is only as current as the last onPageSelected
        // call.
        return ChatManagerHelper.considerAsType(mediaChatItems.get(mPosition)) == JniChatTypes.ItemType.ITImage;
    }

    public String getPeerIdForCurrentItem() {
        return getCurrentItem().peerId;
    }

    public long getTimeForCurrentItem() {
        return getCurrentItem().time;
    }

    private JniChatItem getCurrentItem(){
        return mediaChatItems.get(mPosition);
    }

    private void hideToolbar(final View view, int value) {
        // The view slides over 600 ms and becomes GONE only when the animation ends. Until then,
        // visibility checks still see it as VISIBLE.
        view.animate()
                .translationY(value)
                .setDuration(600)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    private void showToolbar(final View view) {
        // The view is made visible first so the slide back to translation 0 can be seen.
        view.setVisibility(View.VISIBLE);
        view.animate()
                .translationY(0)
                .setDuration(600)
                .start();
    }
}
