/*
 * Keeps a grid of the contacts picked so far while members are added to a group. The constructor
 * registers the adapter on the default EventBus. Each EventContactSelected, delivered on the main
 * thread, adds its PeerDescription to mSelected or removes it, animates that one cell, and reports
 * the new list to the owning fragment. unsubscribe must be called when the screen goes away,
 * because the bus holds a reference to every registered subscriber.
 */
package com.vc.gui.logic.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.contacts.PeerDescription;
import com.vc.gui.fragments.AddGroupMembersFragment;
import com.vc.gui.logic.listview.GridContactViewHolder;
import com.vc.intent.EventContactSelected;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class AddGroupMembersGridAdapter extends RecyclerView.Adapter<GridContactViewHolder> {


    private static final String TAG = GroupUsersAdapter.class.getSimpleName();
    /**
     * Selection order is display order: new picks are appended, so grid position i shows the i-th
     * entry here.
     */
    private List<PeerDescription> mSelected = new LinkedList<>();

    private AddGroupMembersFragment mFragment;

    public AddGroupMembersGridAdapter(AddGroupMembersFragment fragment) {
        mFragment = fragment;
        subscribe();
    }


    @Override
    public GridContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_grid, parent, false);
        return new GridContactViewHolder(item);

    }

    @Override
    public void onBindViewHolder(GridContactViewHolder holder, final int position) {
        holder.bind(mSelected.get(position));
        holder.setTheme();
    }

    @Override
    public int getItemCount() {
        return mSelected.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void onEventMainThread(EventContactSelected event) {
        int index;
        if (event.isSelected()) {
            mSelected.add(event.getDescription());
            // indexOf returns the first equal entry. For a newly appended peer that was not
            // already present, this is the last position; for example, a size of 3 after the add
            // gives index 2.
            index = mSelected.indexOf(event.getDescription());
            notifyItemInserted(index);
        } else {
            // The position must be read before removal, because indexOf can no longer locate the
            // peer once it is gone.
            index = mSelected.indexOf(event.getDescription());
            mSelected.remove(event.getDescription());
            notifyItemRemoved(index);
        }
        mFragment.onSelectedUpdated(mSelected, event.getDescription(), event.isSelected());
    }

    public List<PeerDescription> getmSelected() {
        return mSelected;
    }

    public void subscribe() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unsubscribe() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
