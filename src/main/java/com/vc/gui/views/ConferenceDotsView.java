/*
 * Row of page-indicator icons: the first contentCount positions stand for content pages, the next
 * one for the home page and the rest are plain dots. addDots appends the icons in that order, and
 * setSelected draws the chosen one at full strength and every other one in its half-transparent
 * variant. selected and contentCount are shared by both methods and by the getters.
 */
package com.vc.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.vc.videochat.R;

public class ConferenceDotsView extends LinearLayout {
    private int selected = 0;
    private int contentCount = 0;

    public ConferenceDotsView(Context context) {
        this(context, null);
    }

    public ConferenceDotsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConferenceDotsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Appends without removing existing icons, so callers clear first. For example, count 5 and
     * contentCount 2 give content, content, home, dot, dot.
     */
    public void addDots(int count, int contentCount) {
        this.contentCount = contentCount;
        for (int i = 0; i < count; i++) {
            // Margins are raw pixels, 10 on each side.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 10;
            layoutParams.topMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.bottomMargin = 10;
            ImageView imageView = new ImageView(getContext());
            if (i < contentCount) {
                imageView.setImageResource(R.drawable.ic_content);
            } else if(i == contentCount){
                imageView.setImageResource(R.drawable.ic_home_white);
            } else{
                imageView.setImageResource(R.drawable.ic_dot_white);
            }
            addView(imageView, layoutParams);
        }
    }

    public void clearDots() {
        removeAllViews();
    }

    /**
     * An overload taking an index, separate from View's setSelected(boolean). An index outside the
     * children, such as -1, leaves every icon dimmed. Each child is cast to ImageView, so only
     * icons added by addDots may be children.
     */
    public void setSelected(int index) {
        this.selected = index;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            if (index == i) {
                if (i < contentCount) {
                    imageView.setImageResource(R.drawable.ic_content);
                } else if(i == contentCount){
                    imageView.setImageResource(R.drawable.ic_home_white);
                } else{
                    imageView.setImageResource(R.drawable.ic_dot_white);
                }
            } else {
                if (i < contentCount) {
                    imageView.setImageResource(R.drawable.ic_content_half_tansparent);
                } else if(i == contentCount){
                    imageView.setImageResource(R.drawable.ic_home_half_white);
                } else{
                    imageView.setImageResource(R.drawable.ic_dot_half_white);
                }
            }
        }
    }

    public int getSelected() {
        return selected;
    }

    /**
     * contentCount survives clearDots, so this still reports the value from the last addDots call.
     */
    public boolean getWithContent() {
        return contentCount > 0;
    }
}
