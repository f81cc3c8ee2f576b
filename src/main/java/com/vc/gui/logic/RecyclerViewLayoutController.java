/*
 * Keeps a RecyclerView's bottom edge above a bottom view and restores the scroll position when
 * either view's size changes. A scroll listener records the first fully visible item after each
 * scroll state change. A global layout listener on the bottom view compares the current heights
 * with the last seen ones. On a change it sets the list's bottom margin to the bottom view's
 * height and scrolls back to the recorded item. setFirstPosition makes the next adjustment scroll
 * to item 0.
 */
package com.vc.gui.logic;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewLayoutController {
    private RecyclerView recyclerView;
    private ViewGroup.MarginLayoutParams lp;
    private LinearLayoutManager mLayoutManager;
    private View bottomView;
    private int bottomMarginDef;
    private final int bottomHeightDef;
    /**
     * The list's measured height at the last adjustment. It starts at 0, so the first layout pass
     * with a non-zero height always triggers an adjustment.
     */
    int defaulHeight =0;
    private Rect r;
    /**
     * Last recorded first fully visible item. It is -1 when no item is fully visible, which turns
     * the layout adjustment off until a later scroll records a real position.
     */
    int position =0;


    public RecyclerViewLayoutController(RecyclerView recyclerView, View bottomView) {
        lp = (ViewGroup.MarginLayoutParams) bottomView.getLayoutParams();
        this.recyclerView = recyclerView;
        this.bottomView = bottomView;
        bottomHeightDef =bottomView.getMinimumHeight();
        // The cast requires a LinearLayoutManager to be set on the list before this constructor
        // runs.
        this.mLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        bottomMarginDef = recyclerView.getMeasuredHeight();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                position=mLayoutManager.findFirstCompletelyVisibleItemPosition();
            }
        });

        ViewTreeObserver obs = bottomView.getViewTreeObserver();
        if (obs != null)
            obs.addOnGlobalLayoutListener(()->{
                if(position!=-1) {
                    // The check against cached heights lets the margin change and scroll run only
                    // when a size actually changed. setLayoutParams causes another layout pass,
                    // which would otherwise repeat the adjustment each time.
                    if(defaulHeight != recyclerView.getMeasuredHeight()||bottomMarginDef!=bottomView.getHeight()) {
                        defaulHeight = recyclerView.getMeasuredHeight();
                        bottomMarginDef=bottomView.getHeight();
                        ViewGroup.MarginLayoutParams lay_params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                        lay_params.bottomMargin = bottomView.getHeight();
                        recyclerView.setLayoutParams(lay_params);
                        // After the margin shrinks the visible area, this brings the recorded item
                        // back into view. For example, position 5 stays on screen when the bottom
                        // view grows.
                        recyclerView.scrollToPosition(position);
                    }
                }
            });
    }

    /**
     * Resets the remembered item so the next size change scrolls to the top of the list.
     */
    public void setFirstPosition() {
    position=0;
    }
}
