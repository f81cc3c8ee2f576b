/*
 * Shows address book items (peers, groups, section titles and buttons) as a selectable list for
 * forwarding a message, held in a SortedList that the comparator callback keeps ordered by
 * section, recency, group and name. addContacts replaces the list in one batch, then applies the
 * persisted group and recent collapse state. updateVisiblePeers and updateRecentVisibility move
 * rows between the sorted list and the side stores hiddenGroupItems and hiddenRecent. Unread chat
 * and missed call counts are loaded on worker threads, then applied on the engine handler into
 * maps that binding reads. findUser delays a search by 800 ms on the main looper and feeds its
 * results back through addContacts.
 */
package com.vc.gui.logic.adapters;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.vc.app.App;
import com.vc.data.contacts.ABButton;
import com.vc.data.contacts.ABTitle;
import com.vc.data.contacts.AddressBookItem;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.db.RecentContactsManager;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.fragments.ForwardMsgFragment;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.gui.logic.listview.ABButtonViewHolder;
import com.vc.gui.logic.listview.ABTitleViewHolder;
import com.vc.gui.logic.listview.AbViewHolder;
import com.vc.gui.logic.listview.ContactPlaceholderViewHolder;
import com.vc.gui.logic.listview.ContactViewHolder;
import com.vc.gui.logic.listview.GroupViewHolder;
import com.vc.gui.views.TCListItemOneLine;
import com.vc.gui.views.TCListItemTwoLine;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.data.CallInfoJni;
import com.vc.jnilib.data.ContactGroupDescription;
import com.vc.model.SearchHandler;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Every row position maps to one AddressBookItem in mContactList, and getItemViewType turns that
 * item's class or type into the view type used to create its holder.
 */
public class ForwardContactsAdapter extends RecyclerView.Adapter<AbViewHolder> {

    /**
     * Sorted by mCallback; every insert, removal and update goes through it, so positions shift as
     * items are added or removed.
     */
    private SortedList<AddressBookItem> mContactList;
    /**
     * Last non-search list passed to addContacts; FindUserRunnable scans it for recent peers that
     * match the search text.
     */
    private List<AddressBookItem> mContactListOld;
    private RecyclerView recyclerView;
    private ForwardMsgFragment mFragment;
    /**
     * Localized label for contacts without a group; the comparator compares group names against it
     * to push ungrouped contacts after named groups.
     */
    private String mWithoutGroup = VCEngine.appInfo().getAppCtx().getString(R.string.no_group);
    private boolean mIsSearch;
    /**
     * Read by the comparator, so it must be set before items are added; addContacts sets it at the
     * start of each load.
     */
    private boolean mIsShowGroups;
    /**
     * Missed call counts keyed by peer id, or by conference call id for multi-party calls.
     */
    private final HashMap<String, Integer> mMissedCalls = new HashMap<>();
    /**
     * Unread message counts keyed by peer id for P2P chats and by chat id otherwise;
     * onBindViewHolder reads these to show chat badges.
     */
    private final HashMap<String, Integer> mUnreadChatMessages = new HashMap<>();
    /**
     * Peers removed from the list while their group is collapsed, keyed by group name, so they can
     * be re-added when the group is expanded.
     */
    private Map<String, List<PeerDescription>> hiddenGroupItems = new HashMap<>();
    /**
     * Recent rows removed while the recent section is collapsed; refilled on each hide and emptied
     * on show.
     */
    private List<AddressBookItem> hiddenRecent = new ArrayList<>();
    /**
     * Names of expanded groups, loaded from and saved to preferences; a group missing from this
     * set has its members hidden.
     */
    private Set<String> visibleGroups = new HashSet<>();
    /**
     * Ids of peers bound as selected; a non-empty set also makes group checkboxes visible.
     */
    private HashSet<String> mSelected = new HashSet<>();
    private boolean isRecentVisible = true;
    /**
     * Bound to the main looper, so the search runnable and the addContacts call it makes run on
     * the UI thread.
     */
    private Handler mHandler;

    private PreferencesManager pm;

    /**
     * Field initializers, including mCallback, run before this body, so the callback already
     * exists when the SortedList is built.
     */
    public ForwardContactsAdapter(ForwardMsgFragment fragment) {

        pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
        this.visibleGroups = pm.getVisibleGroups();
        this.mFragment = fragment;
        this.mContactList = new SortedList<>(AddressBookItem.class, mCallback);
        this.mContactListOld = new ArrayList<>();
        this.mHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Comparator and change callback for mContactList; SortedListAdapterCallback forwards insert,
     * remove, move and change events to this adapter.
     */
    private SortedListAdapterCallback<AddressBookItem> mCallback = new SortedListAdapterCallback<AddressBookItem>(
            this) {

        // Returns a negative value when item1 sorts first; rules apply in order, and the first one
        // that separates the two items decides.
        @Override
        public int compare(AddressBookItem item1, AddressBookItem item2) {

            if (item1 instanceof ABTitle && item2 instanceof ABTitle) {
                return ((ABTitle) item1).compareTo((ABTitle) item2);
            }

            // A title sorts just before every item whose section order is at or after its own.
            // Example: a title of order 2 goes before an item of order 2 but after an item of
            // order 1, so it heads its section.
            if (item1 instanceof ABTitle) {
                if (item2.getTitleOrderValue() >= ((ABTitle) item1).getTitleType().getOrderValue())
                    return -1;
                else
                    return 1;
            }


            if (item2 instanceof ABTitle) {
                if (item1.getTitleOrderValue() >= ((ABTitle) item2).getTitleType().getOrderValue())
                    return 1;
                else
                    return -1;
            }

            // Items in different sections sort by section order value alone.
            if (item1.getTitleOrderValue() > item2.getTitleOrderValue())
                return 1;
            else if (item1.getTitleOrderValue() < item2.getTitleOrderValue())
                return -1;

            // Within a section, the HISTORY button goes after recent items and before all others;
            // INVITE and DIRECTORY buttons go after every other item in the section.
            if (item1 instanceof ABButton) {
                if (((ABButton) item1).getType() == ABButton.Type.HISTORY) {
                    if (item2.isRecent()) {
                        return 1;
                    }
                    return -1;
                } else if (((ABButton) item1).getType() == ABButton.Type.INVITE)
                    return 1;
                else if (((ABButton) item1).getType() == ABButton.Type.DIRECTORY)
                    return 1;
            }

            // Mirror of the button rules above with the sides swapped, so the result stays
            // antisymmetric.
            if (item2 instanceof ABButton) {
                if (((ABButton) item2).getType() == ABButton.Type.HISTORY) {
                    if (item1.isRecent()) {
                        return -1;
                    }
                    return 1;
                } else if (((ABButton) item2).getType() == ABButton.Type.INVITE)
                    return -1;
                else if (((ABButton) item2).getType() == ABButton.Type.DIRECTORY)
                    return -1;
            }


            // With groups shown, recent items come first, then named groups in case-insensitive
            // alphabetical order, then ungrouped contacts; within a group, the group row precedes
            // its members, which keeps members contiguous for updateVisiblePeers.
            if (mIsShowGroups) {

                if (!item1.isRecent() && item2.isRecent())
                    return 1;
                else if (item1.isRecent() && !item2.isRecent())
                    return -1;

                if (!item1.getGroupName().equals(mWithoutGroup)
                        && item2.getGroupName().equals(mWithoutGroup)) {
                    return -1;
                } else if (item1.getGroupName().equals(mWithoutGroup)
                        && !item2.getGroupName().equals(mWithoutGroup)) {
                    return 1;
                } else {
                    // The negated reversed comparison yields the same sign as comparing item1 to
                    // item2, giving ascending order.
                    if (item1.getGroupName().compareToIgnoreCase(item2.getGroupName()) != 0)
                        return -item2.getGroupName().compareToIgnoreCase(item1.getGroupName());

                    if (item1 instanceof ContactGroupDescription && !(item2 instanceof ContactGroupDescription)) {
                        return -1;
                    } else if (!(item1 instanceof ContactGroupDescription) && item2 instanceof ContactGroupDescription) {
                        return 1;
                    }
                }
            }

            if (item1 instanceof PeerDescription && item2 instanceof PeerDescription) {
                PeerDescription peer1 = (PeerDescription) item1;
                PeerDescription peer2 = (PeerDescription) item2;

                // The search placeholder row always sorts first among peers.
                if (peer1.getType() == AddressBookItem.ItemType.SEARCH_PLACEHOLDER) {
                    return -1;
                } else if (peer2.getType() == AddressBookItem.ItemType.SEARCH_PLACEHOLDER) {
                    return 1;
                }


                // Recent peers precede non-recent ones; among recent peers, the larger last date
                // sorts first, so the newest is on top.
                if (!peer1.isRecent() && peer2.isRecent())
                    return 1;
                else if (peer1.isRecent() && !peer2.isRecent())
                    return -1;
                else if (peer1.isRecent() && peer2.isRecent()) {
                    if (peer1.getLastDate() < peer2.getLastDate())
                        return 1;
                    else if (peer1.getLastDate() > peer2.getLastDate())
                        return -1;
                }


                int comparisionResult;


                // Final tie-break on display name, then on id, both case-insensitive, so distinct
                // peers with equal names still get a fixed order.
                comparisionResult = peer1.getDisplayName().compareToIgnoreCase(peer2.getDisplayName());

                if (comparisionResult == 0) {
                    return peer1.getId().compareToIgnoreCase(peer2.getId());
                }

                return comparisionResult;


            }


            return 0;
        }

        // Both branches fall back to equals, so a changed item is rebound only when equals reports
        // a difference.
        @Override
        public boolean areContentsTheSame(AddressBookItem oldItem, AddressBookItem newItem) {

            if (oldItem instanceof PeerDescription && newItem instanceof PeerDescription) {
                PeerDescription oldPeer = (PeerDescription) oldItem;
                PeerDescription newPeer = (PeerDescription) newItem;

                return oldPeer.equals(newPeer);
            }

            return oldItem.equals(newItem);
        }

        // SortedList uses this to tell whether an added item replaces an existing one rather than
        // adding a second row.
        @Override
        public boolean areItemsTheSame(AddressBookItem item1, AddressBookItem item2) {
            return item1.equals(item2);
        }
    };

    /**
     * viewType is the ItemType value from getItemViewType; every peer row type uses a two-line
     * item with a ContactViewHolder, and a type with no case here throws.
     */
    @NonNull
    public AbViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {

        AddressBookItem.ItemType type = AddressBookItem.ItemType.valueOf(viewType);
        View v;
        switch (type) {
            case CHAT_MULTIRECIPIENT:
            case CONFERENCE_MULTI:
            case CALL:
            case CHAT:
            case SEARCH:

                TCListItemTwoLine listItem = new TCListItemTwoLine(mFragment.requireContext());
                final ContactViewHolder vh = new ContactViewHolder(listItem, type, mFragment, true, false);

                vh.needSendEvent(true);
                return vh;
            case AB_BTN:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ab_button, parent, false);
                return new ABButtonViewHolder(v, type, mFragment, null, null);
            case AB_TITLE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ab_item_title, parent, false);
                return new ABTitleViewHolder(v, type, mFragment);

            case GROUP:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item, parent, false);
                return new GroupViewHolder(v, type, mFragment);
            case SEARCH_PLACEHOLDER:
                return new ContactPlaceholderViewHolder(new TCListItemOneLine(mFragment.requireContext()), type, mFragment);
            default:
                throw new IllegalStateException("An error occurred during inflating a view");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final AbViewHolder abViewHolder, final int position) {
        // While the JNI manager is not running, nothing is bound, and a recycled holder keeps
        // whatever it last showed.
        if (!VCEngine.getManagers().getAppLogic().getJniManager().isRunning())
            return;

        // Peer rows take their selected state from mSelected and their badge count from
        // mUnreadChatMessages, with a missing entry shown as 0.
        if (abViewHolder instanceof ContactViewHolder && mContactList.get(position) instanceof PeerDescription) {

            final ContactViewHolder holder = (ContactViewHolder) abViewHolder;

            PeerDescription p = (PeerDescription) mContactList.get(position);
            Integer unreadMsg = mUnreadChatMessages.get(p.getId());
            Integer missedCalls = mMissedCalls.get(p.getId());
            holder.setPeerDescription(p, mSelected.contains(p.getId()), false, false);
            holder.setTheme();
            AddressBookItem.ItemType rowType = p.getType();

            switch (rowType) {

                case CHAT_MULTIRECIPIENT:
                case CHAT:
                    holder.hideAddBtn();
                    // P2P chat rows use the peer id for the avatar; multi-recipient chats use the
                    // chat id.
                    holder.setAvatar(rowType == AddressBookItem.ItemType.CHAT ? p.getId() : p.getJniChatItem().chatId);

                    holder.setStatusImg(p.getStatus(), MyProfile.getContacts().isInAb(p.getId()));
                    holder.setChatCount(null == unreadMsg ? 0 : unreadMsg);

                    holder.hideCallBtn();

                    holder.setName(p.getDisplayName());
                    holder.setChatInfo(p.getJniChatItem());
                    break;

                case CONFERENCE_MULTI:
                case CALL:

                    holder.hideAddBtn();
                    holder.setCallInfo(p.getCallInfo());
                    holder.setStatusImg(p.getStatus(), MyProfile.getContacts().isInAb(p.getId()));
                    holder.setChatCount(null == unreadMsg ? 0 : unreadMsg);

                    holder.hideCallBtn();
                    holder.setAvatar(p.getId());

                    break;

                case SEARCH:


                    if (MyProfile.getContacts().isPeerInAb(p.getId())) {// Contact in address book
                        holder.hideAddBtn();
                    } else {
                        // Adding the peer refreshes every row with the same unprocessed id, so the
                        // add button is rebound as hidden, and confirms with a toast.
                        holder.showAddBtn(v -> {

                            ContactActions.addToAb(mFragment.requireActivity(), p.getId());
                            updateItem(p.getPeerIdWithoutProcessing());
                            Toast.makeText(mFragment.requireContext(), mFragment.requireContext().getString(R.string.user_added), Toast.LENGTH_LONG).show();

                        });

                    }

                    holder.hideCallBtn();
                    holder.setStatusImg(p.getStatus(), MyProfile.getContacts().isInAb(p.getId()));
                    holder.setLastMessage(p.getId());
                    holder.setAvatar(p.getId());
                    holder.setName(LibUtils.getInstance().getDisplayName(p.getId()));
                    holder.defineSearchMatch();

                    break;
            }


        } else if (abViewHolder instanceof ContactPlaceholderViewHolder) {
            // Placeholder rows are bound without the selection or search-match steps used for
            // search results, but offer the same add-to-address-book button.
            ContactPlaceholderViewHolder holder = (ContactPlaceholderViewHolder) abViewHolder;
            PeerDescription p = (PeerDescription) mContactList.get(position);

            holder.setPeerDescription(p, false, false);


            if (MyProfile.getContacts().isPeerInAb(p.getId())) {// Contact in address book
                holder.hideAddBtn();
            } else {


                holder.showAddBtn(v -> {

                    ContactActions.addToAb(mFragment.requireActivity(), p.getId());
                    updateItem(p.getPeerIdWithoutProcessing());

                    Toast.makeText(mFragment.requireContext(), mFragment.requireContext().getString(R.string.user_added), Toast.LENGTH_LONG).show();

                });

            }

            holder.hideCallBtn();


            holder.setName(p.getDisplayName());
            holder.setAvatar(p.getId());

        } else if (abViewHolder instanceof GroupViewHolder) {
            GroupViewHolder holder = (GroupViewHolder) abViewHolder;

            ContactGroupDescription groupDescription = (ContactGroupDescription) mContactList.get(position);

            holder.setContactGroup(groupDescription);
            holder.setGroupName(groupDescription.getGroupName());
            // A fresh empty set is passed as the third argument on every bind.
            holder.setCheckboxVisibility(mSelected.size() > 0, mSelected, new HashSet<String>());

            holder.setVisible(visibleGroups.contains(holder.getContactGroup().getGroupName()));
            holder.setTheme();
            // Clicking toggles the group name in visibleGroups, persists the set, then hides or
            // restores the group's members; position is the group row's position captured at bind
            // time.
            holder.setOnClickListener(v -> {

                String name = groupDescription.getGroupName();
                if (visibleGroups.contains(name)) {
                    visibleGroups.remove(name);
                } else {
                    visibleGroups.add(name);
                }
                holder.setVisible(visibleGroups.contains(holder.getContactGroup().getGroupName()));

                pm.saveVisibleGroups(visibleGroups);
                updateVisiblePeers(holder.getContactGroup().getGroupName(), holder.isVisible(), position);

            });


        } else if (abViewHolder instanceof ABTitleViewHolder) {


            ((ABTitleViewHolder) abViewHolder).bind((ABTitle) mContactList.get(position), position == 0, isRecentVisible);
            ((ABTitleViewHolder) abViewHolder).setOnClickListener(v -> {

                // Toggling recent visibility persists the flag, moves recent rows out of or back
                // into the list, and rebinds position 0, whose title is bound with the position ==
                // 0 flag and the current state.
                isRecentVisible = !isRecentVisible;
                pm.setIsRecentVisible(isRecentVisible);
                updateRecentVisibility();
                notifyItemChanged(0);
            
            });


        } else if (abViewHolder instanceof ABButtonViewHolder && mContactList.get(position) instanceof ABButton) {


            ((ABButtonViewHolder) abViewHolder).bind((ABButton) mContactList.get(position));

        }


    }


    /**
     * Replaces the whole list. With isSearch true, groups are always shown and section titles are
     * added; with false, the list is saved as the search source, and hidden groups and the recent
     * section are collapsed again from saved state.
     */
    public void addContacts(List<? extends AddressBookItem> list, boolean isSearch) {

        // Must be set before the adds below, because the comparator reads it while placing each
        // item.
        mIsShowGroups = isSearch || (new PreferencesManager(App.appInfo().getAppCtx()).isShowGroups());
        if (!isSearch) {
            mContactListOld.clear();
            mContactListOld.addAll(list);
        }

        // Batching merges the clear and all adds into fewer change events instead of one per item.
        mContactList.beginBatchedUpdates();
        if (mContactList.size() > 0) {
            mContactList.clear();
        }

        for (AddressBookItem contact : list) {
            mContactList.add(contact);
        }
        // Section titles are added only for sections that have at least one peer in the results,
        // so an empty section shows no header.
        if (isSearch) {

            boolean hasAbContacts = false;
            boolean hasServerSearchContacts = false;

            for (AddressBookItem item : list) {

                if (!(item instanceof PeerDescription)) continue;
                PeerDescription peer = (PeerDescription) item;

                if (peer.getTitleOrderValue() == ABTitle.TitleType.CONTACTS.getOrderValue()) {//Contact(s) found in your address book

                    hasAbContacts = true;
                    break;

                }

            }


            for (AddressBookItem item : list) {

                if (!(item instanceof PeerDescription)) continue;
                PeerDescription peer = (PeerDescription) item;

                if (peer.getTitleOrderValue() == ABTitle.TitleType.SERVER_SEARCH.getOrderValue()) {//Contact(s) found on current server

                    hasServerSearchContacts = true;
                    break;

                }

            }

            if (hasAbContacts) {
                mContactList.add(new ABTitle(ABTitle.TitleType.CONTACTS, VCEngine.appInfo().getAppCtx().getString(R.string.tab_contacts).toUpperCase()));
            }

            if (hasServerSearchContacts) {
                mContactList.add(new ABTitle(ABTitle.TitleType.SERVER_SEARCH, VCEngine.appInfo().getAppCtx().getString(R.string.current_server_str).toUpperCase()));
            }

        }
        mContactList.endBatchedUpdates();

        // Collapses groups that are not in visibleGroups; a group's members sort after its row, so
        // removing them leaves the group row at index i and later groups at indices the loop has
        // not reached yet.
        if (!isSearch) {

            for (int i = 0; i < mContactList.size(); i++) {
                if (mContactList.get(i) instanceof ContactGroupDescription) {
                    ContactGroupDescription group = (ContactGroupDescription) mContactList.get(i);
                    if (!visibleGroups.contains(group.getGroupName())) {
                        updateVisiblePeers(group.getGroupName(), false, i);
                    }
                }
            }

        }
        // Runs after every load, because the new list may contain recent rows that must be hidden
        // again; the counts are then reloaded for the new rows.
        updateRecentVisibility();
        updateUnreadMessagesFromDB(true);
        updateMissedCallsFromDB();


    }


    /**
     * Hides or restores one group's peers; groupIndex is accepted but not read.
     */
    public void updateVisiblePeers(final String groupName, boolean isVisible, int groupIndex) {
        // Hiding assumes the group's peers are contiguous: it finds the first index and the count,
        // then removes at that same index count times. Example: members at 5, 6 and 7 give
        // positionStart 5 and itemCount 3, and three removals at index 5.
        if (!isVisible) {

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

            mContactList.beginBatchedUpdates();
            List<PeerDescription> hiddenItems = new LinkedList<>();
            for (int i = 0; i < itemCount; i++) {
                if (mContactList.get(positionStart) instanceof PeerDescription) {
                    hiddenItems.add((PeerDescription) mContactList.get(positionStart));
                    mContactList.removeItemAt(positionStart);
                }
            }

            // With no matching peers, itemCount is 0, nothing is removed, and an empty list is
            // stored for the group.
            hiddenGroupItems.put(groupName, hiddenItems);
            mContactList.endBatchedUpdates();


        } else {

            mContactList.beginBatchedUpdates();
            List<PeerDescription> hiddenPeers = hiddenGroupItems.get(groupName);
            if (hiddenPeers != null) {
                for (PeerDescription peerDescription : hiddenPeers) {
                    // Status info is refreshed before re-adding because it may have changed while
                    // the peers were hidden; SortedList puts each peer back in its sorted slot.
                    peerDescription.setStatusInfo(MyProfile.getContacts().getPeerStatusInfo(peerDescription.getId()));
                    mContactList.add(peerDescription);
                }
            }
            mContactList.endBatchedUpdates();
            notifyDataSetChanged();
            // Cleared after restore so a later hide starts from the current list.
            hiddenGroupItems.remove(groupName);
        }
    }


    /**
     * Hides or restores the recent rows according to isRecentVisible; callers toggle or load the
     * flag first.
     */
    public void updateRecentVisibility() {
        // Finds the first run of recent rows; once the run has begun at an index above 0, the
        // first non-recent row ends the scan. Example: rows 1 to 3 recent and row 4 not gives
        // startIndex 1 and count 3, and three removals at index 1.
        if (!isRecentVisible) {
            hiddenRecent.clear();
            int startIndex = -1;
            int count = 0;
            for (int i = 0; i < mContactList.size(); i++) {
                if (mContactList.get(i).isRecent()) {
                    if (startIndex < 0)
                        startIndex = i;
                    count++;
                } else {
                    if (startIndex > 0)
                        break;
                }
            }
            // A run starting at index 0 is never removed, since both the break and this check need
            // startIndex above 0.
            if (startIndex > 0 && count > 0) {
                for (int i = 0; i < count; i++) {
                    AddressBookItem recentItem = mContactList.removeItemAt(startIndex);
                    hiddenRecent.add(recentItem);
                }
            }
        } else {
            // Re-added rows take their sorted place again, and the store is emptied so they are
            // not added twice.
            for (AddressBookItem recent : hiddenRecent) {
                mContactList.add(recent);
            }
            hiddenRecent.clear();
        }
    }

    /**
     * Clears the counts at once, then rebuilds them from up to 20 unread chat items read on a
     * worker thread; the rebuild runs on the engine handler, and each item adds one to its key and
     * refreshes that key's visible rows.
     */
    public void updateUnreadMessagesFromDB(final boolean updateView) {
        mUnreadChatMessages.clear();
        final String myId = MyProfile.getMyId();
        if (null != myId) {
            synchronized (mUnreadChatMessages) {
                new Thread(() -> {
                    final List<JniChatItem> itemsUnread = RecentContactsManager.getUnreadChatMessages(20);

                    VCEngine.getHandler().post(() -> {
                        mUnreadChatMessages.clear();
                        for (JniChatItem jniChatItem : itemsUnread) {
                            String id = "";
                            // The key matches what binding looks up: the peer id for P2P chats and
                            // the chat id for group chats.
                            if (ChatManagerHelper.isP2PChat(jniChatItem.chatId)) {
                                id = ChatManagerHelper.getPeerIdByP2PChatItem(jniChatItem);
                            } else {
                                id = jniChatItem.chatId;
                            }
                            addUnreadChat(id, true);
                        }
                    });
                }).start();

            }
        }
    }

    /**
     * Clears the counts, then reads up to 1000 call list entries on a worker thread; if the call
     * returns null, the map stays empty.
     */
    public void updateMissedCallsFromDB() {
        mMissedCalls.clear();

        final String myId = MyProfile.getMyId();

        if (null != myId) {
            synchronized (mMissedCalls) {
                new Thread(() -> {

                    CallInfoJni[] calls = VCEngine.getManagers().getAppLogic().getJniManager().LastCallsGetList(RecentContactsManager.READ_TYPE_UNREAD, 1000);
                    if (calls != null) {
                        final List<CallInfoJni> missedCallsList = Arrays.asList(calls);
                        VCEngine.getHandler().post(() -> {
                            mMissedCalls.clear();
                            for (CallInfoJni callInfoJni : missedCallsList) {
                                // Only entries whose direction equals READ_TYPE_UNREAD are
                                // counted; multi-party calls are keyed by conference call id and
                                // others by peer id.
                                if (callInfoJni.getDirection() == RecentContactsManager.READ_TYPE_UNREAD) {

                                    addMissedCall(callInfoJni.isMulti() ? callInfoJni.getM_conferenceCallId() : callInfoJni.getPeerId(), true);
                                }

                            }
                        });
                    }
                }).start();

            }
        }
    }

    /**
     * Increments the count for contactId, starting at 1 for a new key; with updateHolder true,
     * matching rows are rebound.
     */
    public void addMissedCall(String contactId, boolean updateHolder) {

        if (this.mMissedCalls.containsKey(contactId)) {
            int prevCount = mMissedCalls.get(contactId);
            mMissedCalls.put(contactId, ++prevCount);
        } else {
            mMissedCalls.put(contactId, 1);
        }

        if (updateHolder) {
            updateItem(contactId);
        }

    }

    public void addUnreadChat(String peerId, boolean updateView) {
        Integer oldCount = mUnreadChatMessages.get(peerId);
        int newCount;

        // A missing key starts at 1; an existing count of 2 becomes 3.
        newCount = oldCount == null ? 1 : ++oldCount;

        mUnreadChatMessages.put(peerId, newCount);

        if (updateView) {
            updateUnreadChats(peerId, newCount);
        }
    }

    /**
     * Updates only holders currently on screen; rows without a bound holder pick up the count from
     * mUnreadChatMessages at their next bind.
     */
    private void updateUnreadChats(final String peerId, final int msgCount) {
        // recyclerView is null whenever the adapter is detached, so nothing is updated then.
        if (null != recyclerView) {
            Set<Integer> indexes = getPeerPositions(peerId);
            for (int index : indexes) {
                ContactViewHolder h = (ContactViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
                // The cast relies on getPeerPositions returning only PeerDescription rows, which
                // bind to ContactViewHolder for contact types.
                if (null != h) {
                    mUnreadChatMessages.put(peerId, msgCount);
                    h.setChatCount(msgCount);
                }
            }
        }
    }


    /**
     * Applies each entry inside one batch, so SortedList merges the resulting change events; an
     * empty list does nothing.
     */
    public void updateItemsById(HashMap<String, Integer> updates) {
        if (mContactList.size() > 0) {
            mContactList.beginBatchedUpdates();
            for (Map.Entry<String, Integer> entry : updates.entrySet()) {
                updateItem(entry.getKey(), entry.getValue());
            }

            mContactList.endBatchedUpdates();
        }
    }

    /**
     * Rebinds every peer row whose unprocessed id matches peerId, ignoring case, so badges and
     * buttons are recomputed from the current maps and address book state.
     */
    public void updateItem(String peerId) {
        if (mContactList.size() > 0) {

            Set<Integer> indexes = getPeerPositions(peerId);
            if (!indexes.isEmpty()) {
                for (int index : indexes) {

                    if (mContactList.get(index) instanceof PeerDescription) {


                        PeerDescription p = (PeerDescription) mContactList.get(index);
                        notifyItemChanged(index);
                    }


                }

            }
        }
    }

    /**
     * Refreshes the status info of matching peer rows and hands each back to updateItemAt, which
     * notifies the change and moves the row if its sort position changed.
     */
    private void updateItem(String peerId, int status) {

        if (mContactList.size() > 0) {
            Set<Integer> indexes = getPeerPositions(peerId);
            if (!indexes.isEmpty()) {
                for (int index : indexes) {
                    if (mContactList.get(index) instanceof PeerDescription) {
                        PeerDescription p = (PeerDescription) mContactList.get(index);
                        if (p.getType() != AddressBookItem.ItemType.CONFERENCE_MULTI && p.getType() != AddressBookItem.ItemType.CHAT_MULTIRECIPIENT) {
                            // ignore conferences statuses
                            p.setStatusInfo(MyProfile.getContacts().getPeerStatusInfo(p.getId()));
                            mContactList.updateItemAt(index, p);
                        }

                    }

                }
            }
        }
    }


    /**
     * Returns matching positions in ascending order; an empty or null id returns an empty set
     * without scanning.
     */
    private Set<Integer> getPeerPositions(String peerId) {
        Set<Integer> peerPositions = new TreeSet<>();
        if (TextUtils.isEmpty(peerId)) {
            return peerPositions;
        }

        final int count = mContactList.size();
        for (int i = 0; i < count; i++) {
            if (mContactList.get(i) instanceof PeerDescription) {
                PeerDescription row = (PeerDescription) mContactList.get(i);
                if (row.getPeerIdWithoutProcessing().equalsIgnoreCase(peerId)) {
                    peerPositions.add(i);
                }
            }
        }

        return peerPositions;
    }

    /**
     * Keeps every non-recent item; a recent item is kept only when it is a peer whose chat item
     * exists and canWriteToChat allows it, with the second argument true for non-P2P chats.
     */
    private ArrayList<AddressBookItem> removeWhoCantWrite(List<? extends AddressBookItem> list) {

        ArrayList<AddressBookItem> contactsList = new ArrayList<>();
        for (AddressBookItem item : list) {
            if (item.isRecent()) {
                if (item instanceof PeerDescription) {
                    PeerDescription peer = (PeerDescription) item;

                    JniChatItem chatItem = peer.getJniChatItem();
                    if (null != chatItem && ChatManagerHelper.canWriteToChat(chatItem.chatId, !ChatManagerHelper.isP2PChat(chatItem.chatId))) {
                        contactsList.add(item);
                    }
                }
            } else {
                contactsList.add(item);
            }
        }
        return contactsList;
    }

    /**
     * Keeps the RecyclerView so updateUnreadChats can reach on-screen holders directly.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Peer rows report their own ItemType; groups, titles and buttons map to fixed types, and any
     * other item falls back to SEARCH.
     */
    @Override
    public int getItemViewType(int position) {

        if (mContactList == null) return AddressBookItem.ItemType.SEARCH.value;

        if (mContactList.get(position) instanceof PeerDescription) {
            PeerDescription peerDescription = (PeerDescription) mContactList.get(position);
            return peerDescription.getType().value;
        } else if (mContactList.get(position) instanceof ContactGroupDescription) {
            return AddressBookItem.ItemType.GROUP.value;
        } else if (mContactList.get(position) instanceof ABTitle) {
            return AddressBookItem.ItemType.AB_TITLE.value;
        } else if (mContactList.get(position) instanceof ABButton) {
            return AddressBookItem.ItemType.AB_BTN.value;
        }

        return AddressBookItem.ItemType.SEARCH.value;
    }

    @Override
    public int getItemCount() {
        return mContactList.size();
    }

    private FindUserRunnable findUserRunnable;

    /**
     * Runs one search on the main looper and replaces the list with its results.
     */
    private class FindUserRunnable implements Runnable {

        public String searchText = "";

        public FindUserRunnable(String searchText) {
            this.searchText = searchText;
        }

        @Override
        public void run() {
            // An empty query does nothing, leaving the current list and empty-view state
            // unchanged.
            if (searchText.isEmpty()) return;

            SearchHandler searchHandler = new SearchHandler();
            ArrayList<AddressBookItem> tempContactList = new ArrayList<>();

            List<PeerDescription> abSearchResults = searchHandler.performLocalSearch(searchText);

            tempContactList.addAll(abSearchResults);

            // Adds recent peers from the last non-search list that match the text; contains relies
            // on equals, so a peer already found by the local search is not added twice.
            for (int i = 0; i < mContactListOld.size(); i++) {
                if (mContactListOld.get(i) instanceof PeerDescription) {

                    PeerDescription peer = (PeerDescription) mContactListOld.get(i);
                    if (peer.isRecent() && searchHandler.userHasMatch(peer, searchText) && !tempContactList.contains(peer)) {

                        tempContactList.add(peer);
                    }
                }
            }


            // With no results, only the empty view is shown; the list keeps its previous rows.
            if (tempContactList.size() > 0) {
                addContacts(tempContactList, true);
                if (mFragment != null)
                    mFragment.hideEmptySearchView();
            } else {
                if (mFragment != null)
                    mFragment.showEmptySearchView();
            }

            searchText = "";
        }
    }

    /**
     * Debounces searching: each call drops every pending callback on mHandler and schedules a new
     * search after 800 ms. Example: "a" and then "ab" within 800 ms runs only the search for "ab".
     */
    public void findUser(String searchText) {

        // Passing null removes all callbacks and messages on this handler, not only earlier search
        // runnables.
        mHandler.removeCallbacksAndMessages(null);

        findUserRunnable = new FindUserRunnable(searchText);

        mHandler.postDelayed(findUserRunnable, 800);
    }

}
