/*
 * Lists every address-book contact in a vertical, checkable list for adding members to an existing
 * group, with an optional text filter. The list is empty until updateMembers loads contacts from
 * ContactsManager and sorts them. A SearchView listener switches between the full list and
 * mSearchResults. onBindViewHolder, getItemCount and the selection handler all read the isSearch
 * flag, so they pick the same list. Selection changes arrive as EventContactSelected on the main
 * thread; they update mSelected, redraw one row and are forwarded to the fragment.
 */
package com.vc.gui.logic.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.contacts.PeerDescription;
import com.vc.gui.fragments.AddGroupMembersFragment;
import com.vc.gui.logic.listview.SelectableContactViewHolder;
import com.vc.intent.EventContactSelected;
import com.vc.utils.contacts.ContactsManager;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AddGroupMembersVerticalAdapter extends RecyclerView.Adapter<SelectableContactViewHolder> {

    private static final String TAG = AddGroupMembersVerticalAdapter.class.getSimpleName();
    /**
     * Peers already in the group. Their rows are bound as not editable, so they cannot be toggled
     * here.
     */
    private List<PeerDescription> groupMembers = new ArrayList<>();
    private List<PeerDescription> mContacts = new LinkedList<>();
    /**
     * Peers checked on this screen. The fragment receives this same list object through
     * onSelectedUpdated and getmSelected.
     */
    private List<PeerDescription> mSelected = new LinkedList<>();

    private boolean isSearch;
    private List<PeerDescription> mSearchResults = new LinkedList<>();

    private AddGroupMembersFragment mFragment;


    /**
     * A peer matches when the query is a case-insensitive substring of its id or its display name;
     * for example, "AN" matches the display name "Joanna". The match list is rebuilt from
     * mContacts on each call. With isSearch false, the full list is simply redrawn.
     */
    public void search(String s) {
        if (isSearch) {
            List<PeerDescription> result = new ArrayList<>();

            for (PeerDescription peer : mContacts) {
                if (peer.getId().toLowerCase().contains(s.toLowerCase()) ||
                        peer.getDisplayName().toLowerCase().contains(s.toLowerCase())) {
                    result.add(peer);
                }
            }
            mSearchResults = result;
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    public AddGroupMembersVerticalAdapter(List<PeerDescription> groupMembers, AddGroupMembersFragment fragment) {
        this.groupMembers = groupMembers;
        mFragment = fragment;
        subscribe();
    }


    public SearchView.OnQueryTextListener getListener() {
        return listener;
    }

    private SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Filtering runs both on submit and on every keystroke, and an empty query leaves
            // search mode. Returning false lets the SearchView keep its default handling.
            isSearch = s.length() > 0;
            search(s);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            isSearch = s.length() > 0;
            search(s);
            return false;
        }
    };


    @Override
    public SelectableContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.selectable_contact, parent, false);
        return new SelectableContactViewHolder(item);

    }

    @Override
    public void onBindViewHolder(SelectableContactViewHolder holder, final int position) {
        // This must pick the same list that getItemCount sized, or positions would point into the
        // wrong list.
        List<PeerDescription> list = isSearch ? mSearchResults : mContacts;
        holder.bind(list.get(position), mSelected.contains(list.get(position)));
        holder.setEditable(!groupMembers.contains(list.get(position)));
        holder.setTheme();
    }

    @Override
    public int getItemCount() {
        if (isSearch) {
            return mSearchResults.size();
        } else {
            return mContacts.size();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    public void updateMembers() {
        // Replaces the whole list and sorts it by PeerDescription's natural order. mSelected is
        // kept, so checks survive a reload as long as equal peers come back.
        mContacts = ContactsManager.getContacts();
        Collections.sort(mContacts);
        notifyDataSetChanged();
    }

    public String getContactId(int position) {
        return groupMembers.get(position).getId();
    }

    public List<PeerDescription> getGroupMembers() {
        return groupMembers;
    }

    public void updateContact(final String contactId, final int status) {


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

    public void onEventMainThread(EventContactSelected event) {
        int index;
        if (event.isSelected()) {
            mSelected.add(event.getDescription());
            // The row to refresh is looked up in whichever list is on screen. The checked state
            // itself is read from mSelected at bind time.
            index = isSearch ? mSearchResults.indexOf(event.getDescription()) : mContacts.indexOf(event.getDescription());
            notifyItemChanged(index);

        } else {
            mSelected.remove(event.getDescription());
            index = isSearch ? mSearchResults.indexOf(event.getDescription()) : mContacts.indexOf(event.getDescription());
            notifyItemChanged(index);
        }
        mFragment.onSelectedUpdated(mSelected, event.getDescription(), event.isSelected());
    }

    public List<PeerDescription> getmSelected() {
        return mSelected;
    }

}
