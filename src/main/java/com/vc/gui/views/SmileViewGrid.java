/*
 * Emoji picker: a LinearLayout holding one eight-column GridView, filled by an inner adapter that
 * builds an EmojiTextView for each entry of Emoji.emojiSecret. Each cell stores its position as
 * its tag. One shared click listener reads that tag and forwards the index to the registered
 * SmilesViewListener. Spacing and padding come from dimension resources converted to pixels.
 */
package com.vc.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.emoji.widget.EmojiTextView;

import com.vc.data.chat.ChatSmiles;
import com.vc.data.chat.Emoji;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.videochat.R;

public class SmileViewGrid extends LinearLayout {

	private SmilesViewListener mSmilesViewListener;
	private LinearLayout mSmilesContainer;
	private int mVPadding;
	private int mHPadding;
	

	public SmileViewGrid(Context context) {
		super(context);
		init(context);
	}

	public SmileViewGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SmileViewGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mSmilesContainer = (LinearLayout) getRootView().findViewById(R.id.hlw_smiles);
		mVPadding = MeasurementsHelper.dimenToPx(R.dimen.smile_icons_vertical_padding);
		mHPadding = MeasurementsHelper.dimenToPx(R.dimen.smile_icons_horizontal_padding);
		// The grid has a fixed 250dp height and scrolls within it. Row and column spacing use the
		// vertical and horizontal paddings, while all four grid paddings use the horizontal value.
		GridView gridView = new GridView(context);
		SmilesAdapter smilesAdapter = new SmilesAdapter();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MeasurementsHelper.dpToPx(250));

		gridView.setLayoutParams(params);
		gridView.setAdapter(smilesAdapter);
		gridView.setNumColumns(8);
        gridView.setGravity(Gravity.CENTER_HORIZONTAL);
        gridView.setVerticalSpacing(mVPadding);
		gridView.setHorizontalSpacing(mHPadding);
		gridView.setPadding(mHPadding,mHPadding,mHPadding,mHPadding);
		addView(gridView);
	}

	private void setSmileViewFocusable( ImageView smileView ) {
		smileView.setFocusable(true);
		smileView.setClickable(true);
		smileView.setBackground( ContextCompat.getDrawable( getContext(),
			R.drawable.smile_view_background ) );
	}

	/**
	 * Receives the index of the tapped cell, which is its position in Emoji.emojiSecret.
	 */
	public interface SmilesViewListener{
		void onSmileClick( int smileViewIndex );
	}
	
	/**
	 * One listener serves every cell. Views without a tag are ignored, and the tag is expected to
	 * be an Integer.
	 */
	private OnClickListener mSmileClickListener  = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				int smileIndex = (Integer)v.getTag();
				fireSmileClick(smileIndex);
			}
		}
	};

	/**
	 * Clicks made before a listener is set are dropped, not queued.
	 */
	private void fireSmileClick(int smileIndex) {
		if (mSmilesViewListener != null) {
			mSmilesViewListener.onSmileClick(smileIndex);
		}
	}

	public void setSmilesViewListener( SmilesViewListener listener ){
		this.mSmilesViewListener = listener;
	}
	
	private class SmilesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One cell per element of Emoji.emojiSecret; that order defines the index reported to
			// the listener.
			return Emoji.emojiSecret.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the ChatSmiles text for the position; getView does not use it.
			return ChatSmiles.getSmileIconText(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new view on each call. The position tag set here is what
            // mSmileClickListener reads back to report which emoji was tapped.
            EmojiTextView smileView = new EmojiTextView(getContext());
            smileView.setTag(position);
            smileView.setText(Emoji.emojiSecret[position]);
			smileView.setBackgroundColor(getResources().getColor(R.color.full_transparent));
			// The size is given in raw pixels because getDimension already converts the resource
			// value to pixels.
			smileView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.emoji_panel_size));
			smileView.setOnClickListener(mSmileClickListener);
			return smileView;
		}

	}
}
