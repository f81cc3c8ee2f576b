/*
 * Shows the members of a contact group for editing, one two-line list item per member, with a
 * delete button when the fragment allows deletion. The member list is shared by reference with
 * callers through getGroupMembers and setGroupMembers. Deleting a row edits that list, asks the
 * fragment to update the group and redraws every row.
 */
package com.vc.gui.logic.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.contacts.PeerDescription;
import com.vc.gui.fragments.EditGroupFragment;
import com.vc.gui.logic.listview.GroupMemberViewHolder;
import com.vc.gui.views.TCListItemTwoLine;
import com.vc.jnilib.data.ContactGroupDescription;

import java.util.ArrayList;
import java.util.List;

public class GroupUsersAdapter extends RecyclerView.Adapter<GroupMemberViewHolder> {
    private static final String TAG = GroupUsersAdapter.class.getSimpleName();
    private List<PeerDescription> groupMembers = new ArrayList<>();
    private ContactGroupDescription groupDescription;
    protected EditGroupFragment fragment;

    public GroupUsersAdapter(EditGroupFragment fragment, ContactGroupDescription groupDescription) {
        this.fragment = fragment;
        this.groupDescription = groupDescription;
    }

    @Override
    public GroupMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupMemberViewHolder(new TCListItemTwoLine(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(GroupMemberViewHolder holder, int position) {
        // A null entry is a placeholder row: it is not initialised and shows no call, first or
        // delete button.
        if (groupMembers.get(position) == null) {
            holder.hideFirstButton();
            holder.hideCallBtn();
            holder.setDeleteBtnVisible(false);
        } else {
            holder.init(groupMembers.get(position));
            if(fragment.canDelete()) {
                holder.hideCallBtn();
                holder.setDeleteBtnVisible(true);
                // The listener captures the position from this bind. The full redraw after a
                // removal rebinds every row, so the positions captured by other rows are
                // refreshed.
                holder.setDeleteClickListener(v -> {
                    groupMembers.remove(position);
                    // Called after the removal so the fragment sees the shortened list.
                    fragment.updateGroup();
                    notifyDataSetChanged();
                });
            } else {
                holder.setDeleteBtnVisible(false);
            }
            holder.setTheme();
        }
    }

    @Override
    public int getItemCount() {
        return groupMembers.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    public String getContactId(int position) {
        return groupMembers.get(position).getId();
    }

    /**
     * Returns the live list, not a copy, so it reflects deletions made through the rows.
     */
    public List<PeerDescription> getGroupMembers() {
        return groupMembers;
    }

    public void setGroupMembers(List<PeerDescription> groupMembers) {
        // Stores the caller's list itself, so later changes made by either side affect the other.
        this.groupMembers = groupMembers;
        notifyDataSetChanged();
    }

}
