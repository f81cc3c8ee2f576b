/*
 * Pages through a folder's entries with one full-size view each: photos become zoomable image
 * views loaded with Glide, and videos become TCVideoPlayer views tied to the given lifecycle.
 * Video pages are kept in a sparse array by position from instantiateItem until destroyItem, so
 * the current one can be resized or paused. mPosition holds the current page, and the host calls
 * onPageSelected on page change to pause the old page's video and detach it from the lifecycle.
 */
package com.vc.gui.logic.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vc.data.chat.Files.TCFileEntry;
import com.vc.data.chat.Files.TCFolderEntry;
import com.vc.data.chat.Files.TCMediaEntry;
import com.vc.gui.views.TCVideoPlayer;
import com.vc.gui.views.zoom_image.ZoomImageAttacher;
import com.vc.gui.views.zoom_image.ZoomImageSupport;
import com.vc.gui.views.zoom_image.ZoomImageView;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import java.io.File;
import java.util.ArrayList;

public class MediaPageAdapter extends PagerAdapter {
    private int mPosition = 0;
    /**
     * Holds the folder's own list reference; getCount and every page read it by position.
     */
    private  ArrayList<TCFileEntry> tcMediaEntries;
    private Context mContext;
    /**
     * Video pages by position; photo pages are never added, so lookups for them return null.
     */
    private SparseArray<TCVideoPlayer> videoPlayers;
    private android.view.View.OnClickListener selectedListener;
    private int width;
    private int height;
    private Lifecycle lifecycle;

    public MediaPageAdapter(Context context, Lifecycle lifecycle, TCFolderEntry tcFolderEntry, int startPosition) {
        mContext = context;
        this.lifecycle=lifecycle;
        tcMediaEntries = tcFolderEntry.entries;
        mPosition= startPosition;
        videoPlayers = new SparseArray<>();
    }

    public void setSelectedListener(View.OnClickListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        String currentPath = tcMediaEntries.get(position).path;
        // The cast expects every entry to be a TCMediaEntry.
        boolean isImage = ((TCMediaEntry) tcMediaEntries.get(position)).isPhoto;
        if (isImage) {
            ZoomImageView imageView = new ZoomImageView(mContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(imageView);
            final float[] minScale = {1};


            // The minimum scale is worked out from the file's Uri and becomes the base of the zoom
            // levels below.
            minScale[0] = ZoomImageSupport.getMinScaleValue(null, Uri.fromFile(new File(currentPath)));


            Glide.with(VCEngine.appInfo().getAppCtx())
                    .load(currentPath)
                    .apply(new RequestOptions()
                            .centerInside())
                    .into(imageView);
            imageView.setOnClickListener(selectedListener);
            final ZoomImageAttacher viewAttacher = new ZoomImageAttacher(imageView);
            // Levels are the minimum, twice it and four times it: a minimum of 0.5 gives 0.5, 1.0
            // and 2.0.
            viewAttacher.setScaleLevels(minScale[0], minScale[0]*2, minScale[0]*4);
            viewAttacher.setScale(minScale[0]);
            viewAttacher.update();
            return imageView;
        } else {
            TCVideoPlayer tcVideoPlayer = new TCVideoPlayer(mContext);
            tcVideoPlayer.setVideoPath(tcMediaEntries.get(position).path);
            tcVideoPlayer.setLifeCycle(lifecycle);
            container.addView(tcVideoPlayer);
            // Only video pages are registered, so onScreenSizeChanged and onPageSelected can reach
            // them by position.
            videoPlayers.set(position, tcVideoPlayer);
            return tcVideoPlayer;
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object view) {
        // Removing a position that holds a photo finds nothing and has no effect.
        videoPlayers.remove(position);
        container.removeView((View) view);
    }
    @Override
    public float getPageWidth(int position) {
        float pageWidth = super.getPageWidth(position);
        AppLogger.i("TCVideoPlayer", "getPageWidth - " + pageWidth);
        return  pageWidth;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page object is its view, so identity is the match.
        return view == object;
    }

    @Override
    public int getCount() {
        return tcMediaEntries.size();
    }

    /**
     * The sizes are stored, and only the video on the current page, if any, is told the new height
     * and width.
     */
    public void onScreenSizeChanged(int height, int width) {
        this.height = height;
        this.width = width;
        if( videoPlayers.get(mPosition) != null) {
            videoPlayers.get(mPosition).updateVideoScreen(height, width);
        }
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * The old position is read before it is replaced; selecting the same page again pauses
     * nothing.
     */
    public void onPageSelected(int position) {
        if (mPosition != position) {
            View view = videoPlayers.get(mPosition);
            if(view!=null) {
                // The player is looked up by the tag TCVideoPlayer inside the stored view before
                // it is paused and detached from the lifecycle.
                if(view.findViewWithTag("TCVideoPlayer")!=null) {
                    TCVideoPlayer tcVideoPlayer = (TCVideoPlayer) view.findViewWithTag("TCVideoPlayer");
                    tcVideoPlayer.onPause();
                    tcVideoPlayer.removeLifeCycle(lifecycle);
                }
            }
        }
        mPosition = position;
    }

    public TCMediaEntry getCurrentMediaEntry() {
        // Returns the entry of mPosition, which changes only in the constructor and
        // onPageSelected.
        return (TCMediaEntry) tcMediaEntries.get(mPosition);
    }
}
