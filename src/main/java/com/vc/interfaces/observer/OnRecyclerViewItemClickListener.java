package com.vc.interfaces.observer;

import android.view.View;

/**
 * Clicks on a RecyclerView item: the clicked view, its adapter position and an id for it.
 */
public interface OnRecyclerViewItemClickListener {
    void onItemClicked(View view, int position, long id);

    void onItemLongClicked(View view, int position, long id);
}
