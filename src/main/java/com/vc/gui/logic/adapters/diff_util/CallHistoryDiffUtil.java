/*
 * Tells DiffUtil how two call history lists of PeerDescription differ. Two rows count as the same
 * item when their ids and last dates match. Their contents count as unchanged when status and
 * notify type both match. When contents differ, the payload is a RedrawType code that names which
 * part changed.
 */
package com.vc.gui.logic.adapters.diff_util;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.vc.data.contacts.PeerDescription;

import java.util.List;

public class CallHistoryDiffUtil extends DiffUtil.Callback {

    private final List<PeerDescription> mOldList;
    private final List<PeerDescription> mNewList;

    public CallHistoryDiffUtil(List<PeerDescription> mOldList, List<PeerDescription> mNewList) {
        this.mOldList = mOldList;
        this.mNewList = mNewList;
    }

    @Override
    public int getOldListSize() {
        return mOldList.size();
    }

    @Override
    public int getNewListSize() {
        return mNewList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        PeerDescription oldPeerDesc = mOldList.get(oldItemPosition);
        PeerDescription newPeerDesc = mNewList.get(newItemPosition);
        // A null entry never matches anything. A peer whose last date changed is also treated as a
        // different item, so DiffUtil sees a removal plus an insertion, not an update.
        return null != oldPeerDesc
                && null != newPeerDesc
                && oldPeerDesc.getId().equals(newPeerDesc.getId())
                && oldPeerDesc.getLastDate() == newPeerDesc.getLastDate();
    }

    @Override
    public boolean areContentsTheSame(int oldRow, int newRow) {
        boolean isContentTheSame = true;
        // Only status and notify type are compared; other fields can change without the row being
        // reported as changed.
        if (mOldList.get(oldRow).getStatus() != mNewList.get(newRow).getStatus()) {
            isContentTheSame = false;
        } else if (mOldList.get(oldRow).getNotifyType() != mNewList.get(newRow).getNotifyType()) {
            isContentTheSame = false;
        }
        return isContentTheSame;
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldRow, int newRow) {
        // Status takes precedence. If both status and notify type differ, UPDATE_CHILD is returned
        // and UPDATE_ANOTHER_CHILD only when status matches.
        int result = RedrawType.REDRAW_ITEM;
        if (mOldList.get(oldRow).getStatus() != mNewList.get(newRow).getStatus()) {
            result = RedrawType.UPDATE_CHILD;
        } else if (mOldList.get(oldRow).getNotifyType() != mNewList.get(newRow).getNotifyType()) {
            result = RedrawType.UPDATE_ANOTHER_CHILD;
        }
        return result;
    }
}
