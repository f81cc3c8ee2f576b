package com.vc.gui.logic.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.vc.data.contacts.ABButton;
import com.vc.data.contacts.ABTitle;
import com.vc.data.contacts.AddressBookItem;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.db.CallsHistoryDatabaseManager;
import com.vc.data.db.RecentContactsManager;
import com.vc.data.enums.CallTypePolicy;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.fragments.AddressBookFragment;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.gui.logic.listview.ABButtonViewHolder;
import com.vc.gui.logic.listview.ABProgressBarHolder;
import com.vc.gui.logic.listview.ABTitleViewHolder;
import com.vc.gui.logic.listview.AbViewHolder;
import com.vc.gui.logic.listview.ContactPlaceholderViewHolder;
import com.vc.gui.logic.listview.ContactViewHolder;
import com.vc.gui.logic.listview.GroupViewHolder;
import com.vc.gui.views.TCListItemOneLine;
import com.vc.gui.views.TCListItemTwoLine;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.data.CallInfoJni;
import com.vc.jnilib.data.ContactGroupDescription;
import com.vc.model.PropertiesChecker;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Address book list: recent calls and chats, groups with their members, contacts and search
 * results in one SortedList, with section titles, button rows and a loading row. Unread chat and
 * missed call counts are kept by row id and shown when a row is bound. Collapsed groups and the
 * collapsed recent section keep their rows aside until they are expanded again.
 */
public class ContactListAdapter extends RecyclerView.Adapter<AbViewHolder> {

    private final SortedList<AddressBookItem> mContactList;
    private final AddressBookFragment mFragment;
    private final View.OnClickListener mImportListener;
    private final View.OnClickListener mDirectoryListener;
    private final PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
    /**
     * Rows of the "no group" bucket sort after all named groups.
     */
    private final String mWithoutGroup = VCEngine.appInfo().getAppCtx().getString(R.string.no_group);
    private boolean mIsSearch;
    private boolean mIsShowGroups;
    private boolean mShowProgress;
    private boolean isRecentVisible;
    private final Set<String> visibleGroups;
    private final HashSet<String> mSelected = new HashSet<>();
    private final HashMap<String, Integer> mMissedCalls = new HashMap<>();
    private final HashMap<String, Integer> mUnreadChatMessages = new HashMap<>();
    private final Map<String, List<AddressBookItem>> hiddenGroupItems = new HashMap<>();
    private final List<AddressBookItem> hiddenRecent = new ArrayList<>();
    private final ABButton mInviteButton = new ABButton(ABButton.Type.INVITE);
    private final ABButton mDirectoryButton = new ABButton(ABButton.Type.DIRECTORY);
    /**
     * The loading row shown at the end of the server search section while a server search runs.
     */
    private final AddressBookItem mProgressItem = new AddressBookItem() {
        @Override
        public String getGroupName() {
            return "";
        }

        @Override
        public boolean isRecent() {
            return false;
        }
    };
    private RecyclerView recyclerView;

    public ContactListAdapter(View.OnClickListener importListener, View.OnClickListener directoryListener,
                              AddressBookFragment fragment) {
        mImportListener = importListener;
        mDirectoryListener = directoryListener;
        mFragment = fragment;
        visibleGroups = pm.getVisibleGroups();
        isRecentVisible = pm.isRecentVisible();
        mDirectoryButton.setTitleOrderValue(ABTitle.TitleType.SERVER_SEARCH.getOrderValue());
        mProgressItem.setTitleOrderValue(ABTitle.TitleType.SERVER_SEARCH.getOrderValue());
        mContactList = new SortedList<>(AddressBookItem.class, mCallback);
    }

    /**
     * Sections by title order value, each title heading its section. Inside a section: the HISTORY
     * button after the recent rows, INVITE and DIRECTORY buttons and then the loading row at the
     * end. In group mode recent rows come first, then named groups by name, then the "no group"
     * bucket, each group row ahead of its members. Peers: the search placeholder first, recent
     * ones newest first, then by display name and id.
     */
    private final SortedListAdapterCallback<AddressBookItem> mCallback = new SortedListAdapterCallback<AddressBookItem>(this) {
        @Override
        public int compare(AddressBookItem item1, AddressBookItem item2) {
            // A button or the loading row must equal itself, or the SortedList can't find it.
            if (item1 == item2) {
                return 0;
            }
            if (item1 instanceof ABTitle && item2 instanceof ABTitle) {
                return ((ABTitle) item1).compareTo((ABTitle) item2);
            }
            if (item1 instanceof ABTitle) {
                return item2.getTitleOrderValue() >= ((ABTitle) item1).getTitleType().getOrderValue() ? -1 : 1;
            }
            if (item2 instanceof ABTitle) {
                return item1.getTitleOrderValue() >= ((ABTitle) item2).getTitleType().getOrderValue() ? 1 : -1;
            }
            if (item1.getTitleOrderValue() != item2.getTitleOrderValue()) {
                return item1.getTitleOrderValue() > item2.getTitleOrderValue() ? 1 : -1;
            }

            if (item1 instanceof ABButton) {
                if (((ABButton) item1).getType() == ABButton.Type.HISTORY) {
                    return item2.isRecent() ? 1 : -1;
                }
                return 1;
            }
            if (item2 instanceof ABButton) {
                if (((ABButton) item2).getType() == ABButton.Type.HISTORY) {
                    return item1.isRecent() ? -1 : 1;
                }
                return -1;
            }
            if (item1 == mProgressItem) {
                return 1;
            }
            if (item2 == mProgressItem) {
                return -1;
            }

            if (mIsShowGroups) {
                if (item1.isRecent() != item2.isRecent()) {
                    return item1.isRecent() ? -1 : 1;
                }
                boolean noGroup1 = item1.getGroupName().equals(mWithoutGroup);
                boolean noGroup2 = item2.getGroupName().equals(mWithoutGroup);
                if (noGroup1 != noGroup2) {
                    return noGroup1 ? 1 : -1;
                }
                int groupResult = item1.getGroupName().compareToIgnoreCase(item2.getGroupName());
                if (groupResult != 0) {
                    return groupResult;
                }
                boolean isGroup1 = item1 instanceof ContactGroupDescription;
                boolean isGroup2 = item2 instanceof ContactGroupDescription;
                if (isGroup1 != isGroup2) {
                    return isGroup1 ? -1 : 1;
                }
            }

            if (item1 instanceof PeerDescription && item2 instanceof PeerDescription) {
                PeerDescription peer1 = (PeerDescription) item1;
                PeerDescription peer2 = (PeerDescription) item2;
                if (peer1.getType() == AddressBookItem.ItemType.SEARCH_PLACEHOLDER) {
                    return -1;
                } else if (peer2.getType() == AddressBookItem.ItemType.SEARCH_PLACEHOLDER) {
                    return 1;
                }
                if (peer1.isRecent() != peer2.isRecent()) {
                    return peer1.isRecent() ? -1 : 1;
                }
                if (peer1.isRecent() && peer1.getLastDate() != peer2.getLastDate()) {
                    return peer1.getLastDate() < peer2.getLastDate() ? 1 : -1;
                }
                int result = peer1.getDisplayName().compareToIgnoreCase(peer2.getDisplayName());
                return result != 0 ? result : peer1.getId().compareToIgnoreCase(peer2.getId());
            }
            return 0;
        }

        @Override
        public boolean areContentsTheSame(AddressBookItem oldItem, AddressBookItem newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(AddressBookItem item1, AddressBookItem item2) {
            return item1.equals(item2);
        }
    };

    @NonNull
    @Override
    public AbViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AddressBookItem.ItemType type = AddressBookItem.ItemType.valueOf(viewType);
        View v;
        switch (type) {
            case CHAT_MULTIRECIPIENT:
            case CONFERENCE_MULTI:
            case CALL:
            case CHAT:
            case SEARCH:
                return new ContactViewHolder(new TCListItemTwoLine(mFragment.requireContext()), type, mFragment, true, true);
            case SEARCH_PLACEHOLDER:
                return new ContactPlaceholderViewHolder(new TCListItemOneLine(mFragment.requireContext()), type, mFragment);
            case AB_BTN:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ab_button, parent, false);
                return new ABButtonViewHolder(v, type, mFragment, mImportListener, mDirectoryListener);
            case AB_TITLE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ab_item_title, parent, false);
                return new ABTitleViewHolder(v, type, mFragment);
            case GROUP:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item, parent, false);
                return new GroupViewHolder(v, type, mFragment);
            case LOADING:
                ProgressBar progressBar = new ProgressBar(parent.getContext());
                progressBar.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ABProgressBarHolder(progressBar, type, mFragment);
            default:
                throw new IllegalStateException("An error occurred during inflating a view");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AbViewHolder abViewHolder, int position) {
        // While the JNI manager is not running the holder keeps its previous contents.
        if (!VCEngine.getManagers().getAppLogic().getJniManager().isRunning())
            return;

        AddressBookItem item = mContactList.get(position);
        if (abViewHolder instanceof ContactViewHolder) {
            bindContact((ContactViewHolder) abViewHolder, (PeerDescription) item);
        } else if (abViewHolder instanceof ContactPlaceholderViewHolder) {
            ContactPlaceholderViewHolder holder = (ContactPlaceholderViewHolder) abViewHolder;
            PeerDescription p = (PeerDescription) item;
            holder.setPeerDescription(p, false, false);
            bindAddButton(p, holder::hideAddBtn, holder::showAddBtn);
            holder.showCallBtn(0, v -> ContactActions.makeCall(mFragment.requireContext(), p, mFragment));
            holder.setName(p.getDisplayName());
            holder.setAvatar(p.getId());
        } else if (abViewHolder instanceof GroupViewHolder) {
            GroupViewHolder holder = (GroupViewHolder) abViewHolder;
            ContactGroupDescription group = (ContactGroupDescription) item;
            holder.setContactGroup(group);
            holder.setGroupName(group.getGroupName());
            holder.setCheckboxVisibility(mSelected.size() > 0, mSelected, new HashSet<>());
            holder.setVisible(visibleGroups.contains(group.getGroupName()));
            holder.setTheme();
            holder.setOnClickListener(v -> {
                String name = group.getGroupName();
                if (!visibleGroups.remove(name)) {
                    visibleGroups.add(name);
                }
                pm.saveVisibleGroups(visibleGroups);
                holder.setVisible(visibleGroups.contains(name));
                setGroupVisible(name, holder.isVisible());
            });
        } else if (abViewHolder instanceof ABTitleViewHolder) {
            ABTitleViewHolder holder = (ABTitleViewHolder) abViewHolder;
            holder.bind((ABTitle) item, position == 0, isRecentVisible);
            holder.setOnClickListener(v -> {
                isRecentVisible = !isRecentVisible;
                pm.setIsRecentVisible(isRecentVisible);
                setRecentVisible(isRecentVisible);
                notifyItemChanged(mContactList.indexOf(item));
            });
        } else if (abViewHolder instanceof ABButtonViewHolder) {
            ((ABButtonViewHolder) abViewHolder).bind((ABButton) item);
        }
    }

    private void bindContact(ContactViewHolder holder, PeerDescription p) {
        Integer unread = mUnreadChatMessages.get(keyOf(p));
        Integer missed = mMissedCalls.get(keyOf(p));
        boolean isP2p = p.getType() != AddressBookItem.ItemType.CHAT_MULTIRECIPIENT
                && p.getType() != AddressBookItem.ItemType.CONFERENCE_MULTI;
        holder.setPeerDescription(p, mSelected.contains(p.getId()), mSelected.size() > 0, !mIsSearch);
        holder.setTheme();
        holder.hideAddBtn();
        switch (p.getType()) {
            case CHAT:
            case CHAT_MULTIRECIPIENT:
                holder.setAvatar(p.getId());
                holder.setName(p.getDisplayName());
                holder.setChatInfo(p.getJniChatItem());
                break;
            case CONFERENCE_MULTI:
            case CALL:
                holder.setAvatar(p.getId());
                holder.setCallInfo(p.getCallInfo());
                break;
            case SEARCH:
                bindAddButton(p, holder::hideAddBtn, holder::showAddBtn);
                holder.setLastMessage(p.getId());
                holder.setAvatar(p.getId());
                holder.setName(LibUtils.getInstance().getDisplayName(p.getId()));
                holder.defineSearchMatch();
                break;
            default:
                break;
        }
        holder.setStatusImg(p.getStatus(), MyProfile.getContacts().isInAb(p.getId()));
        holder.setChatCount(unread == null ? 0 : unread);

        // Read on every bind, so a changed call type preference shows on the next bind. In ask
        // mode a one-to-one row opens the call type menu instead of calling.
        boolean isAskMode = pm.getPreferredCallType().equals(CallTypePolicy.ASK_MODE.toString());
        boolean isVideo = pm.getPreferredCallType().equals(CallTypePolicy.VIDEO.toString());
        holder.showCallBtn(missed == null ? 0 : missed, v -> {
            if (isP2p && isAskMode) {
                ContactActions.showPopupUserMenu(p, isVideo, v);
            } else {
                ContactActions.makeCall(mFragment.requireContext(), p, mFragment);
            }
        }, isVideo, ContactActions::showPopupUserMenu, isP2p ? p : null);
    }

    /**
     * Peers not in the address book get an add button; after adding, the row is refreshed so the
     * button hides.
     */
    private void bindAddButton(PeerDescription p, Runnable hide, Consumer<View.OnClickListener> show) {
        if (MyProfile.getContacts().isPeerInAb(p.getId())) {
            hide.run();
        } else {
            show.accept(v -> {
                ContactActions.addToAb(mFragment.requireActivity(), p.getId());
                updateItem(p.getPeerIdWithoutProcessing());
                Toast.makeText(mFragment.requireContext(), R.string.user_added, Toast.LENGTH_LONG).show();
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        AddressBookItem item = mContactList.get(position);
        if (item instanceof PeerDescription) {
            return ((PeerDescription) item).getType().value;
        } else if (item instanceof ContactGroupDescription) {
            return AddressBookItem.ItemType.GROUP.value;
        } else if (item instanceof ABTitle) {
            return AddressBookItem.ItemType.AB_TITLE.value;
        } else if (item instanceof ABButton) {
            return AddressBookItem.ItemType.AB_BTN.value;
        }
        return AddressBookItem.ItemType.LOADING.value;
    }

    @Override
    public int getItemCount() {
        return mContactList.size();
    }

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

    public SortedList<AddressBookItem> getContactList() {
        return mContactList;
    }

    /**
     * Ids of the selected peers. Callers change the set directly; a non-empty set means select
     * mode.
     */
    public Set<String> getSelectedList() {
        return mSelected;
    }

    public void defineIsSearch(boolean isSearch) {
        mIsSearch = isSearch;
    }

    /**
     * Replaces the rows with the list, or adds to them when append is set. Search results get a
     * title for each section they fill, and the directory button when search goes to a web page.
     * Search always uses group-mode ordering. Outside search, collapsed groups and the collapsed
     * recent section are hidden again and the unread and missed counts are re-read.
     */
    public void addContacts(List<? extends AddressBookItem> list, boolean isSearch, boolean append) {
        mIsSearch = isSearch;
        mIsShowGroups = isSearch || pm.isShowGroups();
        mContactList.beginBatchedUpdates();
        if (!append) {
            mContactList.clear();
            hiddenGroupItems.clear();
            hiddenRecent.clear();
        }
        for (AddressBookItem item : list) {
            mContactList.add(item);
        }
        if (isSearch) {
            for (AddressBookItem item : list) {
                if (!(item instanceof PeerDescription)) continue;
                if (item.getTitleOrderValue() == ABTitle.TitleType.CONTACTS.getOrderValue()) {
                    mContactList.add(new ABTitle(ABTitle.TitleType.CONTACTS, VCEngine.appInfo().getAppCtx().getString(R.string.tab_contacts).toUpperCase()));
                } else if (item.getTitleOrderValue() == ABTitle.TitleType.SERVER_SEARCH.getOrderValue()) {
                    mContactList.add(new ABTitle(ABTitle.TitleType.SERVER_SEARCH, VCEngine.appInfo().getAppCtx().getString(R.string.current_server_str).toUpperCase()));
                }
            }
            if (!TextUtils.isEmpty(PropertiesChecker.getUrlWebSearch())) {
                mContactList.add(mDirectoryButton);
            }
        }
        // The loading row belongs to search only; leaving search drops it.
        mShowProgress &= isSearch;
        if (mShowProgress) {
            mContactList.add(mProgressItem);
        }
        addInviteButton(isSearch, PropertiesChecker.hasSocialManifest());
        mContactList.endBatchedUpdates();

        if (!isSearch) {
            if (mIsShowGroups) {
                for (int i = mContactList.size() - 1; i >= 0; i--) {
                    AddressBookItem item = mContactList.get(i);
                    if (item instanceof ContactGroupDescription && !visibleGroups.contains(item.getGroupName())) {
                        setGroupVisible(item.getGroupName(), false);
                    }
                }
            }
            if (!isRecentVisible) {
                setRecentVisible(false);
            }
            updateUnreadMessagesFromDB(true);
            updateMissedCallsFromDB();
        }
    }

    /**
     * The invite row closes the contacts section outside search when the server has a social
     * manifest; otherwise it is removed.
     */
    public void addInviteButton(boolean isSearch, boolean hasSocialManifest) {
        if (!isSearch && hasSocialManifest) {
            mContactList.add(mInviteButton);
        } else {
            mContactList.remove(mInviteButton);
        }
    }

    public void showProgressBarItem() {
        mShowProgress = true;
        mContactList.add(mProgressItem);
    }

    public void hideProgressBarItem() {
        mShowProgress = false;
        mContactList.remove(mProgressItem);
    }

    /**
     * Collapsing a group takes its member rows out of the list; expanding puts them back with a
     * fresh status.
     */
    private void setGroupVisible(String groupName, boolean isVisible) {
        if (isVisible) {
            List<AddressBookItem> rows = hiddenGroupItems.remove(groupName);
            if (rows != null) {
                mContactList.beginBatchedUpdates();
                for (AddressBookItem row : rows) {
                    PeerDescription peer = (PeerDescription) row;
                    peer.setStatusInfo(MyProfile.getContacts().getPeerStatusInfo(peer.getId()));
                    mContactList.add(peer);
                }
                mContactList.endBatchedUpdates();
            }
        } else if (!hiddenGroupItems.containsKey(groupName)) {
            hiddenGroupItems.put(groupName, removeRows(row -> row instanceof PeerDescription
                    && !row.isRecent() && row.getGroupName().equals(groupName)));
        }
    }

    /**
     * Collapsing the recent section takes its rows, the history button included, out of the list;
     * expanding puts them back.
     */
    private void setRecentVisible(boolean isVisible) {
        if (isVisible) {
            mContactList.beginBatchedUpdates();
            for (AddressBookItem row : hiddenRecent) {
                mContactList.add(row);
            }
            mContactList.endBatchedUpdates();
            hiddenRecent.clear();
        } else {
            hiddenRecent.addAll(removeRows(AddressBookItem::isRecent));
        }
    }

    /**
     * Removes the rows matching the filter and returns them.
     */
    private List<AddressBookItem> removeRows(Predicate<AddressBookItem> filter) {
        List<AddressBookItem> removed = new ArrayList<>();
        mContactList.beginBatchedUpdates();
        for (int i = mContactList.size() - 1; i >= 0; i--) {
            if (filter.test(mContactList.get(i))) {
                removed.add(mContactList.removeItemAt(i));
            }
        }
        mContactList.endBatchedUpdates();
        return removed;
    }

    /**
     * The contact left the address book: its contact rows go, its recent rows stay.
     */
    public void removeItemExcludeRecent(String peerId) {
        removeRows(row -> !row.isRecent() && matches(row, peerId));
    }

    /**
     * Removes every row of a hidden conference or a deleted group chat.
     */
    public void removeMultiChatOrConference(String id) {
        removeRows(row -> matches(row, id));
        hiddenRecent.removeIf(row -> matches(row, id));
    }

    /**
     * Rebinds every row of the peer.
     */
    public void updateItem(String peerId) {
        for (int i = 0; i < mContactList.size(); i++) {
            if (matches(mContactList.get(i), peerId)) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Rebinds the group row, whose title shows the online and total counts.
     */
    public void updateGroupCount(String groupName) {
        for (int i = 0; i < mContactList.size(); i++) {
            AddressBookItem item = mContactList.get(i);
            if (item instanceof ContactGroupDescription && item.getGroupName().equals(groupName)) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * A new call moves its peer or conference to the top of the recent section as a call row.
     * An unread missed call adds to its peer's missed count, as the counts read from the engine do.
     * Search results are left alone.
     */
    public void onCallReceived(CallInfoJni callInfo) {
        if (mIsSearch) return;
        putRecent(callInfo.getIdFull(), p -> {
            p.setType(callInfo.isP2P() ? AddressBookItem.ItemType.CALL : AddressBookItem.ItemType.CONFERENCE_MULTI);
            p.setCallInfo(callInfo);
        });
        if (callInfo.getDirection() == CallInfoJni.DIRECTION_MISS && !callInfo.isM_readDone()) {
            addMissedCall(callInfo.getIdFull(), true);
        }
    }

    /**
     * The chat's recent row shows its latest message; a chat without one is left as it is. One-to-one
     * chats are listed under the peer id, group chats under the chat id.
     */
    public void updateChatInfo(String chatId) {
        if (mIsSearch) return;
        JniChatItem item = ChatManagerHelper.getLatsItemOfChat(chatId);
        if (item == null) return;
        boolean isP2p = ChatManagerHelper.isP2PChatItem(item);
        putRecent(isP2p ? ChatManagerHelper.getPeerIdByP2PChatItem(item) : item.chatId, p -> {
            p.setType(isP2p ? AddressBookItem.ItemType.CHAT : AddressBookItem.ItemType.CHAT_MULTIRECIPIENT);
            p.setJniChatItem(item);
        });
    }

    /**
     * Updates the chat row and, for a message from someone else, counts it as unread. In chat
     * state 2 the engine reports unread counts itself (updateUnreadCountChat).
     */
    public void onMessageReceived(JniChatItem item) {
        updateChatInfo(item.chatId);
        if (!item.isMy && JniChatManager.getChatState() != JniChatManager.ChatState.NEW_CHAT) {
            addUnreadChat(chatKey(item.chatId), true);
        }
    }

    /**
     * The recent row with this id is taken out, filled and added again so it sorts by its new
     * date; without one a new recent row is made. The recent title is added when missing. While
     * the recent section is collapsed the row waits with the other hidden recent rows.
     */
    private void putRecent(String id, Consumer<PeerDescription> fill) {
        PeerDescription p = null;
        for (int i = 0; i < mContactList.size(); i++) {
            if (mContactList.get(i).isRecent() && matches(mContactList.get(i), id)) {
                p = (PeerDescription) mContactList.removeItemAt(i);
                break;
            }
        }
        for (Iterator<AddressBookItem> it = hiddenRecent.iterator(); p == null && it.hasNext(); ) {
            AddressBookItem row = it.next();
            if (matches(row, id)) {
                it.remove();
                p = (PeerDescription) row;
            }
        }
        if (p == null) {
            p = new PeerDescription(id);
            p.setRecent(true);
            p.setTitleOrderValue(ABTitle.TitleType.RECENT.getOrderValue());
            if (MyProfile.getContacts().isInAb(id)) {
                p.updateStatusInfo(MyProfile.getContacts().getContactStatus(id));
            } else {
                ArrayList<String> ids = new ArrayList<>();
                ids.add(id);
                VCEngine.getManagers().getAppLogic().getJniManager().Subscribe(ids, false);
            }
        }
        fill.accept(p);
        mContactList.beginBatchedUpdates();
        if (isRecentVisible) {
            mContactList.add(p);
        } else {
            hiddenRecent.add(p);
        }
        mContactList.add(new ABTitle(ABTitle.TitleType.RECENT, VCEngine.appInfo().getAppCtx().getString(R.string.group_recent).toUpperCase()));
        mContactList.endBatchedUpdates();
    }

    /**
     * On resume with the recent section open, the call notifications shown above the app are
     * cleared, as on expanding that section.
     */
    public void removeCallNotificationIfNeed() {
        if (isRecentVisible && !mIsSearch) {
            new CallsHistoryDatabaseManager().clearAboveAppNotifications();
        }
    }

    /**
     * Reads the unread chats (at most 20) on a worker thread and counts them on the engine
     * handler.
     */
    public void updateUnreadMessagesFromDB(final boolean updateView) {
        if (MyProfile.getMyId() == null) return;
        new Thread(() -> {
            final List<JniChatItem> itemsUnread = RecentContactsManager.getUnreadChatMessages(20);
            VCEngine.getHandler().post(() -> {
                mUnreadChatMessages.clear();
                for (JniChatItem item : itemsUnread) {
                    addUnreadChat(ChatManagerHelper.isP2PChat(item.chatId) ? ChatManagerHelper.getPeerIdByP2PChatItem(item) : item.chatId, false);
                }
                if (updateView) {
                    notifyItemRangeChanged(0, mContactList.size());
                }
            });
        }).start();
    }

    /**
     * Reads the unread calls (up to 1000) on a worker thread and counts the missed ones on the
     * engine handler.
     */
    private void updateMissedCallsFromDB() {
        if (MyProfile.getMyId() == null) return;
        new Thread(() -> {
            final CallInfoJni[] calls = VCEngine.getManagers().getAppLogic().getJniManager()
                    .LastCallsGetList(RecentContactsManager.READ_TYPE_UNREAD, 1000);
            if (calls == null) return;
            VCEngine.getHandler().post(() -> {
                mMissedCalls.clear();
                for (CallInfoJni call : calls) {
                    if (call.getDirection() == CallInfoJni.DIRECTION_MISS) {
                        addMissedCall(call.getIdFull(), false);
                    }
                }
                notifyItemRangeChanged(0, mContactList.size());
            });
        }).start();
    }

    public void addMissedCall(String contactId, boolean updateHolder) {
        Integer count = mMissedCalls.get(contactId);
        mMissedCalls.put(contactId, count == null ? 1 : count + 1);
        if (updateHolder) {
            updateItem(contactId);
        }
    }

    public void clearMissedCalls(String contactId) {
        if (mMissedCalls.remove(contactId) != null) {
            updateItem(contactId);
        }
    }

    private void addUnreadChat(String id, boolean updateView) {
        Integer count = mUnreadChatMessages.get(id);
        setUnreadCount(id, count == null ? 1 : count + 1, updateView);
    }

    public void updateUnreadCountChat(String chatId, int unreadCount) {
        setUnreadCount(chatKey(chatId), unreadCount, true);
    }

    /**
     * The id may be the chat id or, for a one-to-one chat, the peer id.
     */
    public void clearUnreadMessages(String chatId) {
        mUnreadChatMessages.remove(chatId);
        setUnreadCount(chatKey(chatId), 0, true);
    }

    public void clearAllUnreadMessages() {
        mUnreadChatMessages.clear();
        notifyItemRangeChanged(0, mContactList.size());
    }

    /**
     * Shows the count on the rows currently on screen; other rows read it when bound.
     */
    private void setUnreadCount(String id, int count, boolean updateView) {
        if (count > 0) {
            mUnreadChatMessages.put(id, count);
        } else {
            mUnreadChatMessages.remove(id);
        }
        if (!updateView || recyclerView == null) return;
        for (int i = 0; i < mContactList.size(); i++) {
            if (matches(mContactList.get(i), id)) {
                RecyclerView.ViewHolder h = recyclerView.findViewHolderForAdapterPosition(i);
                if (h instanceof ContactViewHolder) {
                    ((ContactViewHolder) h).setChatCount(count);
                }
            }
        }
    }

    /**
     * Counts are keyed by the peer id, or by the chat or conference id for multi-party rows.
     */
    private static String keyOf(PeerDescription p) {
        return p.getType() == AddressBookItem.ItemType.CHAT_MULTIRECIPIENT || p.getType() == AddressBookItem.ItemType.CONFERENCE_MULTI
                ? p.getPeerIdWithoutProcessing() : p.getId();
    }

    /**
     * A one-to-one chat id maps to its peer id; other chat ids stay as they are.
     */
    private static String chatKey(String chatId) {
        return ChatManagerHelper.isP2PChat(chatId) ? ChatManagerHelper.getPeerIdByChatId(chatId) : chatId;
    }

    /**
     * Whether the row is a peer row for this id, ignoring case.
     */
    private static boolean matches(AddressBookItem item, String id) {
        if (!(item instanceof PeerDescription) || id == null || id.isEmpty()) return false;
        PeerDescription p = (PeerDescription) item;
        return p.getPeerIdWithoutProcessing().equalsIgnoreCase(id) || keyOf(p).equalsIgnoreCase(id);
    }
}
