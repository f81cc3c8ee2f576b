/*
 * Keeps a grid of selected peers in selection order and updates it from EventBus events. The
 * constructor registers the adapter on the default bus. Single-contact events add or remove one
 * entry and notify just that position. Group checkbox events add or remove entries built from each
 * id and its display name, then redraw the whole grid. The adapter keeps receiving events until
 * unsubscribe is called.
 */
package com.vc.gui.logic.adapters.diff_util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.contacts.PeerDescription;
import com.vc.gui.logic.OnContactSelectedListener;
import com.vc.gui.logic.adapters.GroupUsersAdapter;
import com.vc.gui.logic.listview.GridContactViewHolder;
import com.vc.intent.EventContactSelected;
import com.vc.intent.EventOnGroupCheckboxClicked;
import com.vc.utils.LibUtils;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class AddConferenceMembersGridAdapter extends RecyclerView.Adapter<GridContactViewHolder> {

    private static final String TAG = GroupUsersAdapter.class.getSimpleName();
    /**
     * Insertion order is display order; equal entries can be stored more than once.
     */
    private List<PeerDescription> mSelected = new LinkedList<>();
    private OnContactSelectedListener mListener;

    public AddConferenceMembersGridAdapter(OnContactSelectedListener listener) {
        mListener = listener;
        subscribe();
    }

    @Override
    public GridContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_grid, parent, false);
        return new GridContactViewHolder(item);
    }

    @Override
    public void onBindViewHolder(GridContactViewHolder holder, int position) {
        // The theme is applied after binding on every bind, so recycled holders pick up the
        // current colours.
        holder.bind(mSelected.get(position));
        holder.setTheme();
    }

    @Override
    public int getItemCount() {
        return mSelected.size();
    }

    public void onEventMainThread(final EventContactSelected event) {
        if (event.isSelected()) {
            mSelected.add(event.getDescription());
            // add appends, so the new entry is always at the last position, even when an equal
            // entry is already present.
            int index = mSelected.size() - 1;
            notifyItemInserted(index);
        } else {
            // The index has to be read before removing, because afterwards the entry is gone;
            // remove drops only the first equal entry.
            int index = mSelected.indexOf(event.getDescription());
            mSelected.remove(event.getDescription());
            notifyItemRemoved(index);
        }
    }

    public void onEventMainThread(final EventOnGroupCheckboxClicked event) {
        if (event.isAdded()) {
            for (String id : event.getUpdate()) {
                mSelected.add(new PeerDescription(id, LibUtils.getInstance().getDisplayName(id)));
            }
        } else {
            for (String id : event.getUpdate()) {
                // Removing a newly built object depends on PeerDescription's equals matching the
                // stored entry for the same id and name.
                mSelected.remove(new PeerDescription(id, LibUtils.getInstance().getDisplayName(id)));

            }
        }
        // A batch may touch many positions, so the whole grid is redrawn rather than per-item
        // notifications.
        notifyDataSetChanged();
    }

    public List<PeerDescription> getmSelected() {
        // Returns the live list the adapter draws from, not a copy.
        return mSelected;
    }

    public void subscribe() {
        // The registration check lets subscribe be called repeatedly without registering the same
        // adapter twice.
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
