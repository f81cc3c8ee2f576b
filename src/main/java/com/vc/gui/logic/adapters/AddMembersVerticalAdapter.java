/*
 * Shows the address book as a sorted, checkable list that can interleave collapsible group headers
 * with their peers, for picking members by id. Items live in a SortedList ordered by mCallback.
 * Collapsing a group moves its peers into hiddenGroupItems and expanding puts them back, with the
 * set of expanded groups persisted through PreferencesManager. Search filters peers from both the
 * sorted list and the hidden groups into mSearchResults, and can add a placeholder peer built from
 * the typed text when nothing matches. Selection is held as peer ids; ids in previousSelection
 * show checked but disabled, and every selection change is reported to the
 * OnContactSelectedListener.
 */
package com.vc.gui.logic.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.vc.data.contacts.ABTitle;
import com.vc.data.contacts.AddressBookItem;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.logic.OnContactSelectedListener;
import com.vc.gui.logic.listview.AbViewHolder;
import com.vc.gui.logic.listview.ContactPlaceholderViewHolder;
import com.vc.gui.logic.listview.ContactViewHolder;
import com.vc.gui.logic.listview.GroupViewHolder;
import com.vc.gui.views.TCListItemOneLine;
import com.vc.gui.views.TCListItemTwoLine;
import com.vc.intent.EventContactSelected;
import com.vc.jnilib.data.ContactGroupDescription;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddMembersVerticalAdapter extends RecyclerView.Adapter<AbViewHolder> {

    private static final String TAG = AddMembersVerticalAdapter.class.getSimpleName();
    /**
     * Resolved once when the class loads, so the engine's app context must already be available by
     * then. Peers whose group equals this label sort after every named group.
     */
    private static final String mWithoutGroup = VCEngine.appInfo().getAppCtx().getString(R.string.no_group);

    /**
     * Ids chosen before this screen opened. They render checked and disabled and cannot be toggled
     * here.
     */
    private List<String> previousSelection = new ArrayList<>();

    private SortedList<AddressBookItem> mContactList;

    private List<AddressBookItem> mSearchResults = new LinkedList<>();
    /**
     * Holds peer ids rather than objects, so a selection still matches when a peer comes back as a
     * new instance.
     */
    private Set<String> mSelected = new HashSet<>();

    private OnContactSelectedListener mListener;

    private boolean mIsSearch;
    private boolean mIsShowGroups;

    private PreferencesManager pm;
    /**
     * Names of groups shown expanded. A group absent from this set has its peers moved into
     * hiddenGroupItems.
     */
    private Set<String> visibleGroups = new HashSet<>();

    private boolean mIsShowPseudo = false;
    /**
     * Peers taken out of mContactList while their group is collapsed, keyed by group name. Keeping
     * them here lets search still find them and lets expanding restore them.
     */
    private Map<String, List<PeerDescription>> hiddenGroupItems = new HashMap<>();

    public void search(String s) {
        if (mIsSearch) {
            String slower = s.toLowerCase();
            List<AddressBookItem> result = new ArrayList<>();

            // result.contains skips a peer that was already taken, so a peer found twice is listed
            // once.
            for (int i = 0; i < mContactList.size(); i++) {
                if (mContactList.get(i) instanceof PeerDescription) {
                    PeerDescription peer = (PeerDescription) mContactList.get(i);

                    if (!result.contains(peer)) {
                        if (peer.getId().toLowerCase().contains(slower) ||
                                peer.getDisplayName().toLowerCase().contains(slower)) {
                            result.add(peer);
                        }
                    }
                }
            }


            // Peers of collapsed groups are searched too, so hiding a group does not hide its
            // members from a query.
            for (Map.Entry<String, List<PeerDescription>> entry : hiddenGroupItems.entrySet()) {
                for (PeerDescription peer : entry.getValue()) {
                    if (!result.contains(peer)) {
                        if (peer.getId().toLowerCase().contains(slower) ||
                                peer.getDisplayName().toLowerCase().contains(slower)) {
                            result.add(peer);
                        }
                    }
                }
            }

            mSearchResults = result;

            if (mSearchResults.isEmpty() && mIsShowPseudo) {
                // When nothing matches, the query becomes a placeholder id: surrounding spaces are
                // trimmed and inner spaces become underscores, so " john doe " gives "john_doe". A
                // query of only spaces yields no placeholder.
                String pid = s.trim().replaceAll(" ", "_");
                if (!pid.isEmpty()) {
                    PeerDescription placeholder = new PeerDescription(pid, pid, AddressBookItem.ItemType.SEARCH_PLACEHOLDER.getValue());
                    placeholder.setTitleOrderValue(ABTitle.TitleType.RECENT.getOrderValue());
                    mSearchResults.add(0, placeholder);
                }
            }
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    public AddMembersVerticalAdapter(List<String> previousSelection, OnContactSelectedListener listener, boolean isShowGroups, boolean isShowPseudo) {
        this.previousSelection = previousSelection;
        mListener = listener;
        // mCallback is a field initializer, so it already exists when the constructor body runs.
        mContactList = new SortedList<>(AddressBookItem.class, mCallback);
        mIsShowGroups = isShowGroups;
        pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
        visibleGroups = pm.getVisibleGroups();
        mIsShowPseudo = isShowPseudo;
        subscribe();
    }


    /**
     * Every add, remove and batch on mContactList goes through this callback, which also sends the
     * adapter's change notifications.
     */
    private SortedListAdapterCallback<AddressBookItem> mCallback = new SortedListAdapterCallback<AddressBookItem>(this) {

        @Override
        public boolean areContentsTheSame(AddressBookItem oldItem, AddressBookItem newItem) {
            if (oldItem instanceof PeerDescription && newItem instanceof PeerDescription) {
                PeerDescription oldPeer = (PeerDescription) oldItem;
                PeerDescription newPeer = (PeerDescription) newItem;
                return oldPeer.equals(newPeer);
            }
            return oldItem.equals(newItem);
        }

        @Override
        public int compare(AddressBookItem o1, AddressBookItem o2) {
            if (o1 instanceof PeerDescription) {
                PeerDescription peer = (PeerDescription) o1;
                if (peer.getType() == AddressBookItem.ItemType.SEARCH_PLACEHOLDER) {
                    return -1;
                }
            }

            if (mIsShowGroups) {
                if (!o1.getGroupName().equals(mWithoutGroup) && o2.getGroupName().equals(mWithoutGroup)) {
                    return -1;
                }

                if (o1.getGroupName().equals(mWithoutGroup) && !o2.getGroupName().equals(mWithoutGroup)) {
                    return 1;
                }

                if (o1.getGroupName().compareToIgnoreCase(o2.getGroupName()) != 0) {
                    // Negating the reversed comparison gives the same sign as comparing o1 to o2,
                    // so group names sort in ascending order.
                    return -o2.getGroupName().compareToIgnoreCase(o1.getGroupName());
                }


                if (o1 instanceof ContactGroupDescription && !(o2 instanceof ContactGroupDescription)) {
                    return -1;
                }
                if (!(o1 instanceof ContactGroupDescription) && o2 instanceof ContactGroupDescription) {
                    return 1;
                }
            }
            if (o1 instanceof PeerDescription ) {
                if (o2 instanceof PeerDescription) {
                    PeerDescription peer1 = (PeerDescription) o1;
                    PeerDescription peer2 = (PeerDescription) o2;

                    int comparisionResult = peer1.getDisplayName().compareToIgnoreCase(peer2.getDisplayName());
                    if (comparisionResult == 0) {
                        return peer1.getId().compareToIgnoreCase(peer2.getId());
                    } else {
                        return comparisionResult;
                    }
                }
            }
            // Any other pair, such as two headers when groups are not shown, compares equal.
            return 0;
        }

        @Override
        public boolean areItemsTheSame(AddressBookItem item1, AddressBookItem item2) {
            return item1.equals(item2);
        }
    };


    public void updateList(List<? extends AddressBookItem> list) {
        // Leaves search mode and reloads everything. It then collapses again each group not listed
        // in visibleGroups, because a reload brings back peers that were hidden.
        mContactList.clear();
        mIsSearch = false;
        for (AddressBookItem item : list) {
            mContactList.add(item);
        }
        notifyDataSetChanged();
        for (int i = 0; i < mContactList.size(); i++) {
            if (mContactList.get(i) instanceof ContactGroupDescription) {
                ContactGroupDescription group = (ContactGroupDescription) mContactList.get(i);
                if (!visibleGroups.contains(group.getGroupName())) {
                    updateVisiblePeers(group.getGroupName(), false, i);
                }
            }
        }
    }

    public SearchView.OnQueryTextListener getListener() {
        return listener;
    }

    private SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String s) {
            mIsSearch = s.length() > 0;
            search(s);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            mIsSearch = s.length() > 0;
            search(s);
            return false;
        }
    };

    @Override
    public AbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are the ItemType values from getItemViewType. CALL gets a two-line contact
        // row, the placeholder gets a one-line row, and anything else gets a group header.
        AddressBookItem.ItemType type = AddressBookItem.ItemType.valueOf(viewType);
        if (type == AddressBookItem.ItemType.CALL) {
            TCListItemTwoLine item = new TCListItemTwoLine(VCEngine.appInfo().getAppCtx());
            return new ContactViewHolder(item, type, null, true);
        } else if (type == AddressBookItem.ItemType.SEARCH_PLACEHOLDER) {
            TCListItemOneLine item = new TCListItemOneLine(VCEngine.appInfo().getAppCtx());
            return new ContactPlaceholderViewHolder(item, type, null);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item, parent, false);
            return new GroupViewHolder(v, type, null);
        }
    }

    @Override
    public void onBindViewHolder(final AbViewHolder holder, final int position) {
        AddressBookItem item = mIsSearch ? mSearchResults.get(position) : mContactList.get(position);
        if (holder instanceof ContactViewHolder) {
            PeerDescription p = (PeerDescription) item;
            // A previously selected peer shows as checked whether or not its id is in mSelected.
            boolean isSelectedPreviously = previousSelection.contains(p.getId());
            ContactViewHolder holderContact = (ContactViewHolder) holder;
            holderContact.setPeerDescription(p, mSelected.contains(p.getId()) || isSelectedPreviously, true, true);
            holderContact.hideAddBtn();
            holderContact.setStatusImg(p.getStatus(), MyProfile.getContacts().isInAb(p.getId()));
            holderContact.setAvatar(p.getId());
            holderContact.setIsDisabled(isSelectedPreviously);
            holderContact.setName(p.getDisplayName());
        } else if (holder instanceof ContactPlaceholderViewHolder) {
            PeerDescription p = (PeerDescription) item;
            boolean isSelectedPreviously = previousSelection.contains(p.getId());
            ContactPlaceholderViewHolder pseudoHolder = (ContactPlaceholderViewHolder) holder;
            pseudoHolder.setPeerDescription(p, mSelected.contains(p.getId()) || isSelectedPreviously, true);
            pseudoHolder.hideAddBtn();
            pseudoHolder.configureButtons();
            pseudoHolder.setIsDisabled(isSelectedPreviously);
            pseudoHolder.setName(p.getDisplayName());
        } else {
            final GroupViewHolder holderGroup = (GroupViewHolder) holder;
            final ContactGroupDescription groupDescription = (ContactGroupDescription) item;


            holderGroup.setContactGroup(groupDescription);
            holderGroup.setGroupName(groupDescription.getGroupName());
            holderGroup.setCheckboxVisibility(true, mSelected, new HashSet<>(previousSelection));
            holderGroup.setVisible(visibleGroups.contains(groupDescription.getGroupName()));
            holderGroup.setTheme();
            // Tapping a header toggles its group, saves the new set of expanded groups, and then
            // collapses or expands that group's peers in the list.
            holderGroup.setOnClickListener(v -> {
                String name = groupDescription.getGroupName();
                if (visibleGroups.contains(name)) {
                    visibleGroups.remove(name);
                } else {
                    visibleGroups.add(name);
                }
                holderGroup.setVisible(visibleGroups.contains(groupDescription.getGroupName()));
                pm.saveVisibleGroups(visibleGroups);
                updateVisiblePeers(groupDescription.getGroupName(), holderGroup.isVisible(), position);
            });
        }
        holder.setTheme();
    }

    public void updateVisiblePeers(String groupName, boolean isVisible, int groupIndex) {
        if (!isVisible) {
            // Collapsing first counts the group's peers and finds the first one. The sort keeps
            // them contiguous after their header, so removing at the same index itemCount times
            // takes exactly those peers. If the group has no peers, nothing is removed and an
            // empty list is stored.
            int positionStart = -1;
            int itemCount = 0;
            for (int i = 0; i < mContactList.size(); i++) {
                AddressBookItem item = mContactList.get(i);
                if (item instanceof PeerDescription) {
                    PeerDescription peer = (PeerDescription) item;
                    if (peer.getGroupName().equals(groupName)) {
                        if (positionStart == -1) {
                            positionStart = i;
                        }
                        itemCount++;
                    }
                }
            }
            // Batching merges the removals into fewer change notifications.
            mContactList.beginBatchedUpdates();
            List<PeerDescription> hiddenItems = new LinkedList<>();
            for (int i = 0; i < itemCount; i++) {
                hiddenItems.add((PeerDescription) mContactList.get(positionStart));
                mContactList.removeItemAt(positionStart);
            }
            hiddenGroupItems.put(groupName, hiddenItems);
            mContactList.endBatchedUpdates();
        } else {
            mContactList.beginBatchedUpdates();
            List<PeerDescription> hiddenPeers = hiddenGroupItems.get(groupName);
            for (PeerDescription peerDescription : hiddenPeers) {
                // Statuses are refreshed because they may have changed while the peers were out of
                // the list. The sort callback places each peer back under its header.
                peerDescription.setStatusInfo(MyProfile.getContacts().getPeerStatusInfo(peerDescription.getId()));
                mContactList.add(peerDescription);
            }
            mContactList.endBatchedUpdates();
            notifyDataSetChanged();
            hiddenGroupItems.remove(groupName);

        }
    }


    @Override
    public int getItemCount() {
        if (mIsSearch) {
            return mSearchResults.size();
        } else {
            return mContactList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A search result that is not a PeerDescription still gets the CALL type.
        if (mIsSearch) {
            if (mSearchResults.get(position) instanceof PeerDescription) {
                PeerDescription p = (PeerDescription) mSearchResults.get(position);
                if (p.getType() == AddressBookItem.ItemType.SEARCH_PLACEHOLDER) {
                    return AddressBookItem.ItemType.SEARCH_PLACEHOLDER.value;
                } else {
                    return AddressBookItem.ItemType.CALL.value;
                }
            }
            return AddressBookItem.ItemType.CALL.value;
        } else if (mContactList.get(position) instanceof PeerDescription) {
            return AddressBookItem.ItemType.CALL.value;
        } else {
            return AddressBookItem.ItemType.GROUP.value;
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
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

    /**
     * Only the first peer with this id in the shown list is refreshed. Peers in collapsed groups
     * are not touched.
     */
    public void onStatusUpdated(final String id) {
        if (mIsSearch) {
            for (int i = 0; i < mSearchResults.size(); i++) {
                if (mSearchResults.get(i) instanceof PeerDescription) {
                    PeerDescription peer = (PeerDescription) mSearchResults.get(i);
                    if (peer.getId().equals(id)) {
                        peer.setStatusInfo(MyProfile.getContacts().getPeerStatusInfo(id));
                        notifyItemChanged(i);
                        return;
                    }
                }
            }
        } else {
            for (int i = 0; i < mContactList.size(); i++) {
                if (mContactList.get(i) instanceof PeerDescription) {
                    PeerDescription peer = (PeerDescription) mContactList.get(i);
                    if (peer.getId().equals(id)) {
                        notifyItemChanged(i);
                        peer.setStatusInfo(MyProfile.getContacts().getPeerStatusInfo(id));
                        return;
                    }
                }
            }
        }
    }


    public void onEventMainThread(EventContactSelected event) {
        if (event.isSelected()) {
            mSelected.add(event.getDescription().getId());
        } else {
            mSelected.remove(event.getDescription().getId());
        }
        // The index comes from the list that is currently shown.
        int index = mIsSearch ? mSearchResults.indexOf(event.getDescription()) : mContactList.indexOf(event.getDescription());
        // A peer missing from the shown list, such as one in a collapsed group, gives -1, and then
        // no row is refreshed.
        if (index >= 0) {
            notifyItemChanged(index);
        }
        // The listener receives the live set, not a copy.
        mListener.onSelectedUpdated(mSelected);
    }

    public Set<String> getmSelected() {
        return mSelected;
    }

}
