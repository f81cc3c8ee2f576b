/*
 * Shows a horizontally scrolling row of smile icons with no scrollbar and reports a tap as the
 * tapped icon's index. There is one ImageView for each entry of Emoji.dataChars. Each constructor
 * runs init, which builds the inner horizontal LinearLayout, reads the padding dimensions and then
 * creates every icon. Each icon carries its index as a tag, and the shared click listener turns
 * that tag back into an id for fireSmileClick. The outside listener can be set at any time after
 * construction; until then taps are dropped.
 */
package com.vc.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.vc.data.chat.ChatSmiles;
import com.vc.data.chat.Emoji;
import com.vc.model.VCEngine;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.videochat.R;

public class SmilesView
    extends HorizontalScrollView
    {

    /**
     * This is the only child of the scroll view, and every icon is added to it, so the row can be
     * wider than the screen and scroll.
     */
    private LinearLayout mSmilesContainer;
    private SmilesViewListener mSmilesViewListener;

    /**
     * These icon paddings are in pixels. They must be read before initSmilesViews, because
     * createSmileView applies them to each icon.
     */
    private int mVPadding;
    private int mHPadding;

    public interface SmilesViewListener
        {
        void onSmileClick(int smileId);
        }

    public SmilesView(Context context)
        {
        super(context);
        init(context);
        }

    public SmilesView(Context context, AttributeSet attrs)
        {
        super(context, attrs);
        init(context);
        }

    public SmilesView(Context context, AttributeSet attrs,
                      int defStyle)
        {
        super(context, attrs, defStyle);
        init(context);
        }

    private void init(Context context)
        {
        this.setHorizontalScrollBarEnabled(false);

        mSmilesContainer = new LinearLayout(context);
        mSmilesContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mSmilesContainer, layoutParams);

        mVPadding = MeasurementsHelper.dimenToPx(R.dimen.smile_icons_vertical_padding);

        mHPadding = MeasurementsHelper.dimenToPx(R.dimen.smile_icons_horizontal_padding);

        initSmilesViews();
        }

    /**
     * Icons are added in index order, so the child at position i has tag i. An empty
     * Emoji.dataChars leaves the row empty.
     */
    private void initSmilesViews()
        {
        final int size = Emoji.dataChars.length;
        final int mCount = size;
        for (int i = 0; i < mCount; i++)
            {
            final View smileView = createSmileView(i);
            LinearLayout.LayoutParams smileParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            mSmilesContainer.addView(smileView, smileParams);
            }
        }


    /**
     * The index i serves both as the smile id passed to the listener and as the key for
     * ChatSmiles.getSmileIconId. mSmileClickListener is already set at this point, because field
     * initializers run right after super() returns, before the constructor calls init.
     */
    private View createSmileView(int i)
        {
        ImageView smileIV = new ImageView(getContext());
        smileIV.setTag(i);
        smileIV.setImageResource(ChatSmiles.getSmileIconId(getContext(), i));
        smileIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
        smileIV.setPadding(mHPadding, mVPadding, mHPadding, mVPadding);
        smileIV.setOnClickListener(mSmileClickListener);

        // Icons get focusability and a focus background only in TV mode, so they can be selected
        // without touch.
        if (ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx()))
            {
            setSmileViewFocusable(smileIV);
            }

        return smileIV;
        }

    private void setSmileViewFocusable(ImageView smileIV)
        {
        smileIV.setFocusable(true);
        smileIV.setClickable(true);
        smileIV.setBackground(
                ContextCompat.getDrawable(getContext(), R.drawable.smile_view_background));
        }

    /**
     * All icons share this listener. Views without a tag are ignored, and the tag, an autoboxed
     * Integer, is unboxed back to the index.
     */
    private View.OnClickListener mSmileClickListener = new View.OnClickListener()
        {
        @Override
        public void onClick(View v)
            {
            if (v.getTag() != null)
                {
                final int smileId = (int) v.getTag();
                fireSmileClick(smileId);
                }
            }
        };

    /**
     * If no listener has been set, the click is discarded.
     */
    private void fireSmileClick(int smileId)
        {
        if (mSmilesViewListener != null)
            {
            mSmilesViewListener.onSmileClick(smileId);
            }
        }

    public void setSmilesViewListener(SmilesViewListener smilesViewListener)
        {
        mSmilesViewListener = smilesViewListener;
        }
    }
