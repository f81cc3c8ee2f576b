/*
 * Draws a divider along the top edge of each visible child, on top of the items. The divider
 * follows each child's translation and alpha, so it moves and fades with item animations.
 */
package com.vc.gui.logic.listview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AddressBookItemDecoration extends RecyclerView.ItemDecoration{

    private Drawable mDivider;
    private boolean mSeparateLastItem;

    private boolean notDrawAfterFirst = false;//set false to draw everywhere


    public AddressBookItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    public void separateLastItem(boolean separateLastItem){
        mSeparateLastItem = separateLastItem;
    }

    @Override
    public void onDrawOver (Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if(notDrawAfterFirst && i==0){
                continue;
            }
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int position = params.getViewAdapterPosition();
            if (mSeparateLastItem && position >= parent.getAdapter().getItemCount()) {
                continue;
            }

            // The translation is rounded to the nearest pixel. For example, child top 100, margin
            // 0 and translationY 10.4 give 100 + (int) 10.9 = 110, and the bottom is 110 plus the
            // divider's intrinsic height.
            final int top = child.getTop() - params.topMargin + (int) (child.getTranslationY() + 0.5f);
            final int bottom = top + mDivider.getIntrinsicHeight();
            // The child's 0 to 1 alpha is mapped to 0 to 255; for example, 0.5 gives 127.
            mDivider.setAlpha((int) (child.getAlpha() * 255.0f));
            // Shifting both edges by translationX keeps the divider under a child that is sliding
            // sideways.
            mDivider.setBounds((int)(left+child.getTranslationX()), top, (int)(right+child.getTranslationX()), bottom);
            mDivider.draw(c);
        }
    }

}
