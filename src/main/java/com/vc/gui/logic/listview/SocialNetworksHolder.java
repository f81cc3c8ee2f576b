/*
 * Shows one RecyclerView row holding a single image and reports taps on that row to a listener
 * supplied at creation. The factory passes the row view and listener to the private constructor,
 * which finds the image view and attaches the click handler. Callers then set the picture with
 * setNetworkImage.
 */
package com.vc.gui.logic.listview;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vc.interfaces.observer.OnRecyclerViewItemClickListener;
import com.vc.videochat.R;

public class SocialNetworksHolder extends RecyclerView.ViewHolder {

    private ImageView mNetworkImageView;
    private OnRecyclerViewItemClickListener mRecyclerViewItemClickListener;

    /**
     * Passes on the tapped view, the row's current adapter position and the view's hash code. The
     * listener field is set in the constructor before the handler is attached, so it is in place
     * before any click arrives.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mRecyclerViewItemClickListener.onItemClicked(v, getAdapterPosition(), v.hashCode());
        }
    };

    private SocialNetworksHolder(View itemView, OnRecyclerViewItemClickListener clickListener) {
        super(itemView);
        initItem(itemView);
        mRecyclerViewItemClickListener = clickListener;
        itemView.setOnClickListener(itemClickListener);
        itemView.setFocusable(true);
        itemView.setClickable(true);
        itemView.setFocusableInTouchMode(true);
    }

    public static SocialNetworksHolder newInstance(View item, OnRecyclerViewItemClickListener clickListener) {
        return new SocialNetworksHolder(item, clickListener);
    }

    private void initItem(View item) {
        // The row layout must contain an ImageView with id btn_ib, or setNetworkImage has no view
        // to draw into.
        mNetworkImageView = item.findViewById(R.id.btn_ib);
    }

    public void setNetworkImage(Bitmap image) {
        mNetworkImageView.setImageBitmap(image);
    }
}
