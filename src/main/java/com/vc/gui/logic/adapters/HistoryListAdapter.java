/*
 * Shows a history list of calls or chats in a RecyclerView, kept in a SortedList whose callback
 * orders rows and notifies this adapter of every insert, move, change and removal. Rows come in
 * through updateContacts, or one at a time from onChatUpdated, onCallReceived and the addItem
 * overloads, and are rebound per item type by onBindViewHolder. Entering search mode with
 * setIsSearch(true) snapshots the current peer rows into mLocalHistory, and the search listener
 * queries either that snapshot or the database on a background executor. Leaving search mode
 * clears the list and refills it from the snapshot.
 */
package com.vc.gui.logic.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.vc.app.App;
import com.vc.data.contacts.ABTitle;
import com.vc.data.contacts.AddressBookItem;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PeerStatusHelper;
import com.vc.data.enums.CallTypePolicy;
import com.vc.data.enums.PeerStatus;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.fragments.HistoryFragment;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.gui.logic.listview.ABTitleViewHolder;
import com.vc.gui.logic.listview.AbViewHolder;
import com.vc.gui.logic.listview.ContactViewHolder;
import com.vc.gui.logic.listview.GroupViewHolder;
import com.vc.gui.views.TCListItemTwoLine;
import com.vc.intent.CustomIntent;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.data.CallInfoJni;
import com.vc.model.VCEngine;
import com.vc.utils.ConcurrencyUtils;
import com.vc.utils.LibUtils;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class HistoryListAdapter extends RecyclerView.Adapter<AbViewHolder> {
    /**
     * Queries of up to this many characters are run against the local snapshot; longer ones go to
     * the database.
     */
    private static final int LOCAL_SEARCH_LIMIT = 3;

    private PreferencesManager pm;

    /**
     * Backing store for every row, holding ABTitle headers and PeerDescription rows; positions in
     * it are the adapter positions.
     */
    private final SortedList<AddressBookItem> mContactList;
    private HistoryFragment mFragment;

    /**
     * Peer rows captured when search mode starts, used both as the source for short local searches
     * and to restore the list when search ends.
     */
    private final List<PeerDescription> mLocalHistory;
    private boolean mIsSearch;

    /**
     * Written on every bind and read by the call-button lambdas at click time, so a click uses the
     * ask-mode setting from the most recent bind of any row.
     */
    private boolean isAskMode;

    /**
     * Set in onAttachedToRecyclerView and stays null until then; updateUnreadChatsForUser does
     * nothing while it is null.
     */
    private RecyclerView mRecyclerView;

    /**
     * Both submitted and typed text trigger the same search, so results follow each keystroke.
     */
    private final SearchView.OnQueryTextListener searchViewListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            search(s);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            search(s);
            return true;
        }
    };

    /**
     * An empty query returns at once and leaves the list as it is. For example "ann" (3
     * characters) searches the snapshot and "anna" (4) searches the database, passing true when
     * this fragment shows call history. The snapshot is copied on the calling thread so the
     * background task never reads mLocalHistory while setIsSearch is refilling it.
     */
    private void search(String searchText) {
        if (searchText.isEmpty()) {
            return;
        }
        if (searchText.length() <= LOCAL_SEARCH_LIMIT) {
            List<PeerDescription> localHistory = new ArrayList<>(mLocalHistory);
            ConcurrencyUtils.provideExecutor().submit(() -> MyProfile.getSearchHandler().searchInLocalHistory(localHistory, searchText));
        } else {
            ConcurrencyUtils.provideExecutor().submit(() -> MyProfile.getSearchHandler().searchInDB(searchText, mFragment.getHistoryType().equals(CustomIntent.EXTRA_HISTORY_TYPE_CALLS)));
        }
    }

    /**
     * Orders rows as follows: an ABTitle sorts before any non-recent row, recent peers come before
     * non-recent ones, then newer getLastDate first, then display name, then id. A title against a
     * recent peer, or against another title, compares as 0.
     */
    private final SortedListAdapterCallback<AddressBookItem> mCallback = new SortedListAdapterCallback<AddressBookItem>(this) {
        @Override
        public int compare(AddressBookItem item1, AddressBookItem item2) {
            if (item1 instanceof ABTitle && !item2.isRecent()) {
                return -1;
            } else if (item2 instanceof ABTitle && !item1.isRecent()) {
                return 1;
            } else if (item1 instanceof PeerDescription && item2 instanceof PeerDescription) {
                PeerDescription peer1 = (PeerDescription) item1;
                PeerDescription peer2 = (PeerDescription) item2;
                if (peer1.isRecent() && !peer2.isRecent()) {
                    return -1;
                } else if (!peer1.isRecent() && peer2.isRecent()) {
                    return 1;
                } else if (peer1.getLastDate() < peer2.getLastDate()) {
                    return 1;
                } else if (peer1.getLastDate() > peer2.getLastDate()) {
                    return -1;
                } else {
                    int comparisonResult = peer1.getDisplayName().compareTo(peer2.getDisplayName());
                    if (comparisonResult == 0) {
                        return peer1.getId().compareTo(peer2.getId());
                    }
                    return comparisonResult;
                }
            }
            return 0;
        }

        @Override
        public boolean areContentsTheSame(AddressBookItem oldItem, AddressBookItem newItem) {
            // In call history no two items count as the same, so SortedList never merges an added
            // call into an existing row and each call becomes its own row.
            if (mFragment.getHistoryType().equals(CustomIntent.EXTRA_HISTORY_TYPE_CALLS)) return false;
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(AddressBookItem item1, AddressBookItem item2) {
            if (mFragment.getHistoryType().equals(CustomIntent.EXTRA_HISTORY_TYPE_CALLS)) return false;
            return item1.equals(item2);
        }
    };

    /**
     * The sorted list needs mCallback, which is built in a field initializer and so already exists
     * when this constructor runs.
     */
    public HistoryListAdapter(HistoryFragment fragment) {
        pm = new PreferencesManager(App.appInfo().getAppCtx());
        mContactList = new SortedList<>(AddressBookItem.class, mCallback);
        mLocalHistory = new ArrayList<>();
        mFragment = fragment;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public AbViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return generateViewHolder(parent, viewType);
    }

    public void makeCall(PeerDescription p) {
        ContactActions.makeCall(mFragment.requireContext(), p, mFragment);
    }

    @Override
    public void onBindViewHolder(@NonNull AbViewHolder abViewHolder, int position) {
        // While the JNI manager is not running the holder is left showing whatever it was last
        // bound to.
        if (!VCEngine.getManagers().getAppLogic().getJniManager().isRunning())
            return;

        PreferencesManager preferencesManager = new PreferencesManager(VCEngine.appInfo().getAppCtx());

        // The ask-mode flag comes from the field pm, while the video policy comes from a
        // PreferencesManager made for this bind.
        isAskMode = pm.getPreferredCallType().equals(CallTypePolicy.ASK_MODE.toString());
        boolean isVideoPolicy = preferencesManager.getPreferredCallType().equals(CallTypePolicy.VIDEO.toString());

        if (abViewHolder instanceof ContactViewHolder) {
            ContactViewHolder holder = (ContactViewHolder) abViewHolder;
            PeerDescription p = (PeerDescription) mContactList.get(position);
            holder.setPeerDescription(p, false, false, false);
            holder.setTheme();

            // Each case sets only the parts its row type shows; a recycled holder keeps any part a
            // case does not set.
            switch (p.getType()) {
                case CONFERENCE_MULTI:
                case CALL: {
                    // Only CALL counts as one-to-one; for CONFERENCE_MULTI the popup menu is never
                    // offered and showCallBtn gets null instead of the peer.
                    boolean isP2p = p.getType() == AddressBookItem.ItemType.CALL;
                    holder.setCallInfo(p.getCallInfo());
                    holder.setStatusImg(getStatus(isP2p, p), true);
                    holder.setAvatar(p.getId());
                    // In ask mode a one-to-one row opens the user menu so the call type can be
                    // chosen; otherwise the call starts right away.
                    holder.showCallBtn(0, v -> {
                        if (isP2p && isAskMode) {
                            ContactActions.showPopupUserMenu(p, isVideoPolicy, v);
                        } else {
                            makeCall(p);
                        }
                    }, isVideoPolicy, ContactActions::showPopupUserMenu,
                            isP2p ? p : null
                    );
                    break;
                }
                case CHAT:
                case CHAT_MULTIRECIPIENT: {
                    boolean isP2p = p.getType() == AddressBookItem.ItemType.CHAT;
                    holder.setChatInfo(p.getJniChatItem());
                    holder.setAvatar(p.getId());
                    holder.setStatusImg(getStatus(isP2p, p), true);
                    holder.setAvatar(p.getId());
                    holder.showCallBtn(0, v -> {
                        if (isP2p && isAskMode) {
                            ContactActions.showPopupUserMenu(p, isVideoPolicy, v);
                        } else {
                            makeCall(p);
                        }
                    }, isVideoPolicy, ContactActions::showPopupUserMenu,
                            isP2p ? p : null
                    );
                    break;
                }
                // Search results may be contacts or strangers; strangers get an add button, and a
                // row is treated as one-to-one unless the peer is a conference.
                case SEARCH: {
                    if (MyProfile.getContacts().isPeerInAb(p.getId())) {
                        holder.hideAddBtn();
                    } else {
                        // After adding the peer to the address book, every row for that peer is
                        // refreshed so its add button can be redrawn, and a toast confirms.
                        holder.showAddBtn(v -> {
                            ContactActions.addToAb(mFragment.requireActivity(), p.getId());
                            updateItem(p.getPeerIdWithoutProcessing());
                            Toast.makeText(mFragment.requireContext(), mFragment.requireContext().getString(R.string.user_added), Toast.LENGTH_LONG).show();
                        });
                    }
                    boolean isP2p = !p.isConference();
                    holder.setStatusImg(getStatus(isP2p, p), true);
                    holder.setLastMessage(p.getId());
                    holder.setAvatar(p.getId());
                    holder.setName(LibUtils.getInstance().getDisplayName(p.getId()));
                    holder.defineSearchMatch();
                    holder.showCallBtn(0, v -> {
                        if (isP2p && isAskMode) {
                            ContactActions.showPopupUserMenu(p, isVideoPolicy, v);
                        } else {
                            makeCall(p);
                        }
                    }, isVideoPolicy, ContactActions::showPopupUserMenu,
                            isP2p ? p : null
                    );
                    break;
                }
                // Placeholder rows show the raw id as their name, and their call button always
                // calls directly with no popup menu.
                case SEARCH_PLACEHOLDER:
                    if (MyProfile.getContacts().isPeerInAb(p.getId())) {
                        holder.hideAddBtn();
                    } else {
                        holder.showAddBtn(v -> {
                            ContactActions.addToAb(mFragment.requireActivity(), p.getId());
                            updateItem(p.getPeerIdWithoutProcessing());
                            Toast.makeText(mFragment.requireContext(), mFragment.requireContext().getString(R.string.user_added), Toast.LENGTH_LONG).show();
                        });
                    }
                    holder.showCallBtn(0, v -> {
                                makeCall(p);
                            }, false, null,
                            null
                    );
                    holder.setName(p.getId());
                    holder.setAvatar(p.getId());
                    holder.defineSearchMatch();
                    break;
            }
        } else if (abViewHolder instanceof ABTitleViewHolder) {
            ABTitleViewHolder titleViewHolder = (ABTitleViewHolder) abViewHolder;
            // Passes whether the title sits at the very top of the list.
            titleViewHolder.bind((ABTitle) mContactList.get(position), position == 0, false);
        }
    }

    /**
     * For one-to-one rows whose stored status is UNDEFINED, the status is looked up live by id;
     * conference rows, and rows with a known status, keep the stored value.
     */
    private int getStatus(boolean isP2p, PeerDescription peer) {
        int status = peer.getStatus();
        String id = peer.getId();
        if (isP2p && (status == PeerStatus.UNDEFINED.toInt())) {
            status = PeerStatusHelper.getStatusInfoInstance(LibUtils.getInstance().getStatus(id), id).getPeerStatus()
                    .toInt();
        }
        return status;
    }

    /**
     * The six contact-like types share a two-line list item view, GROUP and AB_TITLE inflate their
     * own layouts, and any other type throws.
     */
    private AbViewHolder generateViewHolder(ViewGroup parent, int viewType) {
        final AddressBookItem.ItemType type = AddressBookItem.ItemType.valueOf(viewType);

        switch (type) {
            case CONFERENCE_MULTI:
            case CALL:
            case CHAT_MULTIRECIPIENT:
            case CHAT:
            case SEARCH:
            case SEARCH_PLACEHOLDER:
                return new ContactViewHolder(new TCListItemTwoLine(mFragment.requireContext()), type, mFragment, true);
            case GROUP:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item, parent, false);
                return new GroupViewHolder(v, type, mFragment);
            case AB_TITLE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ab_item_title, parent, false);
                return new ABTitleViewHolder(v, type, mFragment);
            default:
                throw new IllegalStateException("An error occurred during inflating a view");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Rows that are not PeerDescription are reported as AB_TITLE, so generateViewHolder gives
        // them a title holder.
        if (mContactList.get(position) instanceof PeerDescription) {
            PeerDescription peerDescription = (PeerDescription) mContactList.get(position);
            return peerDescription.getType().value;
        } else {
            return AddressBookItem.ItemType.AB_TITLE.value;
        }
    }

    @Override
    public int getItemCount() {
        return mContactList.size();
    }

    /**
     * In search mode the list is replaced: it is cleared, and a CONTACTS title is added first if
     * at least one result is not recent. Outside search mode the contacts are merged into the
     * existing rows.
     */
    public void updateContacts(List<PeerDescription> contacts) {
        if (mIsSearch) {
            mContactList.clear();
            boolean hasABResults = false;
            for (PeerDescription peer : contacts) {
                if (!peer.isRecent()) {
                    hasABResults = true;
                    break;
                }
            }
            if (hasABResults) {
                mContactList.add(new ABTitle(ABTitle.TitleType.CONTACTS,
                        VCEngine.appInfo().getAppCtx().getString(R.string.tab_contacts).toUpperCase()));
            }
        }
        // Batching makes SortedList combine the inserts into fewer adapter notifications.
        mContactList.beginBatchedUpdates();

        for (PeerDescription contact : contacts) {
            mContactList.add(contact);
        }
        mContactList.endBatchedUpdates();
    }

    /**
     * Ignored in call history. A chat whose last item is null is removed if it is listed;
     * otherwise its row is updated in place or a new row is added.
     */
    public void onChatUpdated(String chatId) {
        if (mFragment.getHistoryType().equals(CustomIntent.EXTRA_HISTORY_TYPE_CALLS)) {
            return;
        }

        int itemPosition = findPositionById(chatId);
        boolean isFound = (itemPosition >= 0);

        JniChatItem jniChatItem = ChatManagerHelper.getLatsItemOfChat(chatId);
        if (jniChatItem != null) {
            boolean isP2P = ChatManagerHelper.isP2PChatItem(jniChatItem);
            // One-to-one chats are keyed by peer id and group chats by chat id.
            String id = isP2P ? jniChatItem.peerId : jniChatItem.chatId;
            AddressBookItem.ItemType addressBookItemType = isP2P ? AddressBookItem.ItemType.CHAT : AddressBookItem.ItemType.CHAT_MULTIRECIPIENT;
            if (isFound) {
                PeerDescription p = (PeerDescription) mContactList.get(itemPosition);
                p.setType(addressBookItemType);
                p.setJniChatItem(jniChatItem);
                // Only rebinds the row; an item changed in place is not moved within the
                // SortedList.
                notifyItemChanged(itemPosition);
            } else {
                addItem(id, addressBookItemType, jniChatItem);
            }
        } else {
            if (isFound) {
                mContactList.removeItemAt(itemPosition);
            }
        }
    }

    /**
     * Linear scan matching the chat id of each row's chat item; rows without a chat item are
     * skipped, the first match wins, and -1 means none.
     */
    private int findPositionById(String chatId) {
        for (int i = 0; i < mContactList.size(); i++) {
            if (mContactList.get(i) instanceof PeerDescription) {
                PeerDescription p = (PeerDescription) mContactList.get(i);
                if (p.getJniChatItem() != null && p.getJniChatItem().chatId.equals(chatId)) {
                    return i;
                }
            }
        }

        return -1;
    }

    public void onCallReceived(CallInfoJni callInfo) {
        // Calls arriving during search are dropped so they do not mix into the results; the
        // snapshot taken at search start does not get them either.
        if (mIsSearch) return;
        if (!mFragment.getHistoryType().equals(CustomIntent.EXTRA_HISTORY_TYPE_CALLS)) {
            // Rows are keyed by getIdFull, as the rows read from the call list are: group calls by
            // conference id, one-to-one calls by peer id.
            String id = callInfo.getIdFull();
            boolean foundPeer = false;
            for (int i = 0; i < mContactList.size(); i++) {
                if (!(mContactList.get(i) instanceof PeerDescription)) {
                    continue;
                }
                PeerDescription p = (PeerDescription) mContactList.get(i);
                if (p.getId().equals(id)) {
                    foundPeer = true;
                    p.setType(callInfo.isP2P() ? AddressBookItem.ItemType.CALL : AddressBookItem.ItemType.CONFERENCE_MULTI);
                    p.setCallInfo(callInfo);
                    notifyItemChanged(i);
                    break;
                }
            }
            if (!foundPeer) {
                addItem(id, callInfo.isMulti() ? AddressBookItem.ItemType.CONFERENCE_MULTI : AddressBookItem.ItemType.CALL, callInfo);
            }
        } else {
            // In call history every call adds a new row keyed by peer id, because the callback
            // never treats two items as the same.
            addItem(callInfo.getPeerId(), AddressBookItem.ItemType.CALL, callInfo);
        }
    }

    /**
     * New rows are marked recent, which sorts them ahead of every non-recent row.
     */
    public void addItem(String peerId, AddressBookItem.ItemType call, CallInfoJni callInfo) {
        PeerDescription p = new PeerDescription(peerId);
        p.setType(call);
        p.setRecent(true);
        subscribeOnPeerIfNeed(peerId, p);
        p.setCallInfo(callInfo);
        mContactList.add(p);
    }

    /**
     * Address book contacts take their status from the contact store; any other peer is subscribed
     * through the JNI manager with a one-id list.
     */
    public void subscribeOnPeerIfNeed(String peerId, PeerDescription p) {
        if (MyProfile.getContacts().isInAb(peerId)) {
            p.updateStatusInfo(MyProfile.getContacts().getContactStatus(peerId));
        } else {
            ArrayList<String> ids = new ArrayList<>();
            ids.add(peerId);
            VCEngine.getManagers().getAppLogic().getJniManager().Subscribe(ids, false);
        }
    }

    public void addItem(String peerId, AddressBookItem.ItemType chat, JniChatItem jniChatItem) {
        PeerDescription p = new PeerDescription(peerId);
        p.setRecent(true);
        p.setType(chat);
        subscribeOnPeerIfNeed(peerId, p);
        p.setJniChatItem(jniChatItem);
        mContactList.add(p);
    }

    /**
     * Removes every matching row, not just the first: each removal shifts later positions, so the
     * search restarts from the top until it returns -1.
     */
    public void removeMultiChatOrConference(String peerId) {
        if (mContactList.size() > 0) {
            int index = -1;
            while ((index = getPeerPosition(peerId)) != -1) {
                mContactList.removeItemAt(index);
            }
        }
    }

    /**
     * Matches the unprocessed peer id without regard to case; an empty or null id always gives -1.
     */
    private int getPeerPosition(String peerId) {
        if (!TextUtils.isEmpty(peerId)) {
            final int count = mContactList.size();
            for (int i = 0; i < count; i++) {
                if (!(mContactList.get(i) instanceof PeerDescription)) {
                    continue;
                }
                PeerDescription row = (PeerDescription) mContactList.get(i);
                if (row.getPeerIdWithoutProcessing().equalsIgnoreCase(peerId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * updateItemAt with the same object makes SortedList compare it again and, when its contents
     * count as changed, notify the adapter so the row is rebound.
     */
    private void updateItem(String peerId) {
        if (mContactList.size() > 0) {
            Set<Integer> indexes = getPeerPositions(peerId);
            if (indexes.isEmpty()) return;
            for (Integer i :
                    indexes) {
                int index = i;
                PeerDescription p = (PeerDescription) mContactList.get(index);
                mContactList.updateItemAt(index, p);
            }
        }
    }

    /**
     * The TreeSet returns positions in ascending order; an empty or null id yields an empty set.
     */
    private Set<Integer> getPeerPositions(String peerId) {
        Set<Integer> peerPositions = new TreeSet<>();
        if (!TextUtils.isEmpty(peerId)) {
            final int count = mContactList.size();
            for (int i = 0; i < count; i++) {
                if (!(mContactList.get(i) instanceof PeerDescription)) {
                    continue;
                }
                PeerDescription row = (PeerDescription) mContactList.get(i);
                if (row.getPeerIdWithoutProcessing().equalsIgnoreCase(peerId)) {
                    peerPositions.add(i);
                }
            }
        }
        return peerPositions;
    }

    public SearchView.OnQueryTextListener getSearchViewListener() {
        return searchViewListener;
    }

    /**
     * Only rows that currently have a visible holder are updated; rows off screen keep their count
     * until they are rebound.
     */
    private void updateUnreadChatsForUser(final String peerId, final int msgCount) {
        if (null != mRecyclerView) {
            Set<Integer> indexes = getPeerPositions(peerId);
            for (Integer i :
                    indexes) {
                int index = i;
                final ContactViewHolder h = (ContactViewHolder) mRecyclerView.findViewHolderForAdapterPosition(index);
                if (null != h) {
                    h.setChatCount(msgCount);
                }
            }
        }
    }

    /**
     * Entering search copies only peer rows, so titles are not kept in the snapshot. Leaving
     * search replaces the whole list with the snapshot, so if search was never entered the list
     * becomes empty.
     */
    public void setIsSearch(boolean search) {
        mIsSearch = search;
        if (search) {
            mLocalHistory.clear();
            for (int i = 0; i < mContactList.size(); i++) {
                if (mContactList.get(i) instanceof PeerDescription) {
                    mLocalHistory.add((PeerDescription) mContactList.get(i));
                }
            }
        } else {
            mContactList.clear();
            for (int i = 0; i < mLocalHistory.size(); i++) {
                mContactList.add(mLocalHistory.get(i));
            }
        }
    }

    public boolean isSearch() {
        return mIsSearch;
    }
}
