/*
 * Shows a call and chat history list with a search field, fed by requests sent to the contacts
 * store and answered through EventBus events. onCreateViewImpl builds the view, wires the adapter,
 * registers for events and sends the first history request. The onEventMainThread handlers then
 * fill the adapter, hide the progress bar and open chats, and onStopImpl unregisters. Row taps and
 * bottom-sheet menu choices end in makeCall, showChat or showProfile, which hand the work to the
 * host activity when it implements IContactActionListener. The historyType read from the activity
 * intent decides which request getHistory sends.
 */
package com.vc.gui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.chat.ChatPage;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.CallTypes;
import com.vc.data.enums.ContactClickActionType;
import com.vc.data.enums.ContactRowType;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.dialogs.menu.MenuBottomFragment;
import com.vc.gui.dialogs.menu.MenuDialogCallBack;
import com.vc.gui.dialogs.menu.MenuDialogConfiguration;
import com.vc.gui.dialogs.menu.MenuDialogConfigurationBuilder;
import com.vc.gui.dialogs.menu.SimpleMenuDialogListener;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.gui.logic.adapters.HistoryListAdapter;
import com.vc.gui.logic.listview.CallHistoryItemHolder;
import com.vc.gui.views.StyledSearchView;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventCallAdded;
import com.vc.intent.EventCallHistoryStatusHasChanged;
import com.vc.intent.EventChatDeleted;
import com.vc.intent.EventContactsLoadedHistory;
import com.vc.intent.EventSearchResultReceived;
import com.vc.intent.EventShowChatFragment;
import com.vc.intent.chat.EventOnChatUpdated;
import com.vc.interfaces.ContactHolder;
import com.vc.interfaces.observer.IContactActionListener;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.CallInfoJni;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;
import com.vc.utils.SoftKeyboardUtils;
import com.vc.utils.contacts.ContactNormalizer;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Besides being the list screen, the fragment acts as the menu dialog callback for its bottom
 * sheets and as a theme listener whose setTheme repaints the container. It also passes itself to
 * HistoryListAdapter.
 */
public class HistoryFragment extends CtlAppStateFragment
        implements IContactActionListener, MenuDialogCallBack, ThemeChangeListener {
    private static final String TAG = HistoryFragment.class.getSimpleName();
    /**
     * Added to mDBChatPage before every history request, so the first request is sent with 502 and
     * the next with 504.
     */
    private static final int PAGE_INCREMENT_VALUE = 2;
    /**
     * Off by default; when true, onCreateImpl logs whether the address book is empty.
     */
    private boolean PRINT_LOG = false;
    private HistoryListAdapter mAdapter;
    private PreferencesManager pm;
    /**
     * Time in milliseconds of the previous openPeerMenu call, used for its 500 ms guard. It starts
     * at zero, so the first call always passes the guard.
     */
    private long lastPeerClickTime;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private ViewGroup container;
    /**
     * Size passed to the contacts store. It only grows, by PAGE_INCREMENT_VALUE, each time
     * getHistory sends a request.
     */
    int mDBChatPage = 500;
    /**
     * Stays EXTRA_HISTORY_TYPE_ALL unless the activity intent carries a non-empty history type.
     */
    private String historyType = CustomIntent.EXTRA_HISTORY_TYPE_ALL;
    /**
     * Hides the soft keyboard once the search text field loses focus; attached to the search view
     * in onCreateOptionsMenu.
     */
    private final View.OnFocusChangeListener mSearchEditFocusChangeListener = (v, hasFocus) -> {
        if (!hasFocus)
            hideKb();
    };

    /**
     * Builds the bottom-sheet configuration for three dialog ids: a contact menu, a group chat
     * menu and a conference menu. Each listener compares the clicked id against integer resources
     * read at click time, using separate if checks rather than else-if. Each one uses the id and
     * title that were read when the dialog was configured.
     */
    @Override
    public MenuDialogConfiguration onConfigureMenuDialog(int dialogId, Bundle args) {
        // Only CONTACT_MENU_DIALOG_ID checks args for null. If it arrives with null args, no branch
        // matches and the method returns null.
        if (MenuDialogConfiguration.CONTACT_MENU_DIALOG_ID == dialogId && args != null) {
            String peerId = args.getString(MenuDialogConfiguration.MENU_DIALOG_PEER_ID_EXTRA);
            String peerName = args.getString(MenuDialogConfiguration.MENU_DIALOG_PEER_NAME_EXTRA);

            return MenuDialogConfigurationBuilder.buildContactDialog(requireContext(), peerId, peerName, new SimpleMenuDialogListener() {
                @Override
                public void onMenuItemClick(int itemId) {
                    // Only the contact listener forwards the click to the base listener before
                    // running its own checks.
                    super.onMenuItemClick(itemId);
                    // Call and join both start a call to the same peer id, and the chat item opens
                    // with an empty display name.
                    if (itemId == (requireContext().getResources().getInteger(R.integer.menu_contact_call))) {
                        makeCall(peerId);
                    }
                    if (itemId == (requireContext().getResources().getInteger(R.integer.menu_contact_join))) {
                        makeCall(peerId);
                    }
                    if (itemId == (requireContext().getResources().getInteger(R.integer.menu_contact_chat))) {
                        showChat(peerId, "");
                    }
                    if (itemId == (requireContext().getResources().getInteger(R.integer.menu_contact_information))) {
                        showProfile(peerId);
                    }
                    if (itemId == (requireContext().getResources().getInteger(R.integer.menu_contact_add_to_ab))) {
                        ContactActions.addToAb(getActivity(), peerId);
                    }
                    if (itemId == (requireContext().getResources().getInteger(R.integer.menu_contact_delete_from_ab))) {
                        ContactActions.removeFromAbWithConfirm(getActivity(), peerId);
                    }
                }
            });
        } else if (dialogId == MenuDialogConfiguration.CHAT_AB_DIALOG) {
            // The CHAT_AB_DIALOG key holds a chat id, not a peer id. The title comes from the chat
            // manager rather than from args.
            String chatId = args.getString(MenuDialogConfiguration.MENU_DIALOG_PEER_ID_EXTRA);
            // Read once when the dialog is built, then reused by the open-chat and delete items
            // below.
            String chatTitle = ChatManagerHelper.getGroupChatTitle(chatId);
            return MenuDialogConfigurationBuilder.buildABChatDialog(requireContext(), chatId, new SimpleMenuDialogListener() {
                @Override
                public void onMenuItemClick(int itemId) {
                    if (itemId == (requireContext().getResources().getInteger(R.integer.chat_contact_information))) {
                        // The chat info screen is started from the owner activity and brought to
                        // the front if it is already in the back stack. The chat id is its only
                        // extra.
                        Intent intent = new Intent(HistoryFragment.this.getOwnerActivity(),
                                VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT_INFO));
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra(CustomIntent.EXTRA_CHAT_ID, chatId);
                        HistoryFragment.this.startActivity(intent);
                    }
                    if (itemId == (requireContext().getResources().getInteger(R.integer.chat_contact_open_chat))) {
                        // Builds a ChatPage from the title and the current participants and passes
                        // it under the "CHAT" key, the same key the EventShowChatFragment handler
                        // uses.
                        ChatPage chatPage = new ChatPage(chatId, chatTitle, ChatManagerHelper.getParticipants(chatId));
                        final Intent chatIntent = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT));
                        // The chat screen is started from the application context, which is not an
                        // activity. FLAG_ACTIVITY_NEW_TASK is therefore added to the existing
                        // flags along with REORDER_TO_FRONT.
                        chatIntent.setFlags(chatIntent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                        chatIntent.putExtra("CHAT", chatPage);
                        VCEngine.appInfo().getAppCtx().startActivity(chatIntent);
                    }
                    if (itemId == (requireContext().getResources().getInteger(R.integer.chat_contact_start_conference))) {
                        String[] participants = JniChatManager.GetInstance().GetParticipants(chatId);
                        // A conference is offered only when there is more than one participant.
                        // With a single entry or a null array, the item does nothing.
                        if (participants != null && participants.length > 1) {
                            String myId = MyProfile.getNormalizeMyId();

                            // Every participant except the local user, compared by normalized id,
                            // is queued as a conference interlocutor before the conference screen
                            // opens. For participants [me, a, b], only a and b are added.
                            for (String id : participants) {
                                if (!id.equals(myId)) {
                                    MyProfile.getContacts().addConferenceInterlocutor(id);
                                }
                            }
                            Intent intent = new Intent(requireContext(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CONFERENCE_ACTIONS));
                            intent.putExtra(CustomIntent.SHOW_CREATE_CONFERENCE_FRAGMENT, true);
                            startActivity(intent);
                        }
                    }
                    if (itemId == (requireContext().getResources().getInteger(R.integer.chat_contact_delete))) {
                            // Deletion waits for the user to accept; dismissing leaves the chat
                            // untouched.
                            new AlertGenerator().alert(requireContext(),
                                    getString(R.string.message_delete_and_leave_chat_dialog_text, chatTitle),
                                    () -> {
                                        // accept
                                        ChatManagerHelper.deleteChat(chatId, true);
                                        // After the native delete, the row is dropped from the
                                        // adapter. A sticky EventChatDeleted is posted so that
                                        // subscribers registering later still receive it.
                                        mAdapter.removeMultiChatOrConference(chatId);
                                        EventBus.getDefault().postSticky(new EventChatDeleted(chatId));
                                    },
                                    () -> {}, //dismiss
                                    getString(R.string.delete_btn),
                                    getString(R.string.cancel));

                    }
                }
            });
        } else if (dialogId == MenuDialogConfiguration.CONFERENCE_AB_DIALOG) {
            // For this dialog, args carry a conference id and a display title under the peer id
            // and peer name keys.
            String conferenceID = args.getString(MenuDialogConfiguration.MENU_DIALOG_PEER_ID_EXTRA);
            String conferenceTitle = args.getString(MenuDialogConfiguration.MENU_DIALOG_PEER_NAME_EXTRA);
            return MenuDialogConfigurationBuilder.buildABConferenceDialog(requireContext(), conferenceID, conferenceTitle, new SimpleMenuDialogListener() {
                @Override
                public void onMenuItemClick(int itemId) {
                    if (itemId == (requireContext().getResources().getInteger(R.integer.conference_item_menu_delete))) {
                        // Deleting a conference makes no native call. On accept, the id is stored
                        // as hidden in preferences and its row is removed from the adapter. pm is
                        // set in onCreateViewImpl, so this relies on the view having been created.
                        new AlertGenerator().alert(requireContext(),
                                getString(R.string.conference_delete_dialog_message, conferenceID),
                                () -> {
                                    // accept
                                    pm.addHiddenConference(conferenceID);
                                    mAdapter.removeMultiChatOrConference(conferenceID);
                                },
                                () -> {}, //dismiss
                                getString(R.string.delete_btn),
                                getString(R.string.cancel));
                    }
                    if (itemId == (requireContext().getResources().getInteger(R.integer.conference_item_menu_call))) {
                        // Conference calls reuse makeCall, with the conference id prefixed by the
                        // literal backslash-c-backslash marker.
                        makeCall("\\c\\" + conferenceID);
                    }
                }
            });
        }
        // Returned for any other dialog id, or for CONTACT_MENU_DIALOG_ID with null args.
        return null;
    }


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        TraceHelper.traceActivityLifeCycle();
        // The extra is read from the host activity's intent, so the fragment must be attached
        // here. A missing or empty extra keeps the default ALL type.
        String extraType = getActivity().getIntent().getStringExtra("EXTRA_HISTORY_TYPE");
        if (extraType != null && !extraType.isEmpty()) {
            historyType = extraType;
        }

        // The emptiness check always runs, but its result is only logged when PRINT_LOG is true.
        boolean isAbEmpty = MyProfile.getContacts().getContactList().isEmpty();
        if (PRINT_LOG) AppLogger.i(TAG, "is AB Empty = " + isAbEmpty);
    }

    @Override
    protected View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TraceHelper.traceActivityLifeCycle();
        // Preferences are bound to the application context rather than the activity, and they are
        // needed later by the conference delete action.
        pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
        View view = inflater.inflate(R.layout.activity_history, container, false);
        // initUI must come first: the event handlers and the request below use mAdapter,
        // mProgressBar and mRecyclerView, which it creates.
        initUI(view);
        // The request runs while the view is being created; results come back later as bus events,
        // which the screen listens for from here on, since its worker can answer before onStart.
        register(true);
        getHistory();
        return view;
    }

    @Override
    protected void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        TraceHelper.traceActivityLifeCycle();
        setHasOptionsMenu(true);
        // setTheme paints the container found by initUI, which has already run in
        // onCreateViewImpl.
        setTheme();
    }

    @Override
    protected void onStartImpl() {
        super.onStartImpl();
        // Registers again on every start, because onStopImpl unregisters. The first start follows
        // the registration already made in onCreateViewImpl.
        register(true);
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        TraceHelper.traceActivityLifeCycle();
        showDrawerToggle(false);
        mRecyclerView.requestFocus();
    }

    // Each request asks for a slightly larger page than the previous one.
    public void getHistory() {
        // The counter is bumped inside the call argument, so it grows only when a request is
        // actually sent. Any history type other than ALL or CALLS sends nothing and leaves
        // mDBChatPage unchanged.
        if (historyType.equals(CustomIntent.EXTRA_HISTORY_TYPE_ALL)) { MyProfile.getContacts().getRecentForHistory(mDBChatPage += PAGE_INCREMENT_VALUE); }
        else if (historyType.equals(CustomIntent.EXTRA_HISTORY_TYPE_CALLS)) { MyProfile.getContacts().getCallsHistory(mDBChatPage += PAGE_INCREMENT_VALUE); }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        TraceHelper.traceActivityLifeCycle();
        // Closes any open inline row menus so they are not still showing when the screen returns.
        hideContactsMenus();
    }

    @Override
    protected void onStopImpl() {
        super.onStopImpl();
        TraceHelper.traceActivityLifeCycle();
        // Undoes the drawer change made in onResumeImpl and ends the event registration made in
        // onStartImpl.
        showDrawerToggle(true);
        unregister();
    }

    @Override
    protected void onDestroyImpl() {
        super.onDestroyImpl();
        TraceHelper.traceActivityLifeCycle();
    }

    /**
     * Looks up the views, attaches a vertical LinearLayoutManager and the adapter, and builds the
     * filter adapter from the call history filter arrays. The progress bar then stays visible
     * until an EventCallHistoryStatusHasChanged or EventContactsLoadedHistory handler hides it.
     */
    private void initUI(View root) {
        container = root.findViewById(R.id.container);
        mAdapter = new HistoryListAdapter(this);
        mRecyclerView = root.findViewById(R.id.lv_calls);
        mLayoutManager = new LinearLayoutManager(requireContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mEmptyView = root.findViewById(R.id.listEmptyView);
        mFilterAdapter = new FilterAdapter(getActivity(), R.layout.action_bar_spiner_item, R.id.abSpinnerTextView);
        mProgressBar = root.findViewById(R.id.progress_bar);
        showProgress(true);
    }

    private void showProgress(boolean show) {
        // Returns without doing anything if the bar has not been found yet.
        if (null == mProgressBar)
            return;
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * Does nothing here; being protected, it can be overridden by a subclass.
     */
    protected void showDrawerToggle(boolean show) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TraceHelper.printTraceMethodNameIfNeed();
        AppLogger.d(TAG, "onConfigurationChanged: ");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stops the progress indicator and re-evaluates whether the empty view should show.
     */
    public void onEventMainThread(EventCallHistoryStatusHasChanged e) {
        showProgress(false);
        checkEmptyViewVisibility();
    }

    public void onEventMainThread(EventCallAdded event) {
        AppLogger.i(TAG, "EventCallAdded");
        if (null != mAdapter) {
            // Calls that report shouldIgnore return before the sticky event is removed, so such an
            // event stays on the bus.
            if (event.getCallInfo().shouldIgnore()) {
                return;
            }
            // Of the remaining calls, only those in the conf_deleted state reach the adapter.
            // Other states are consumed without changing the list.
            if (event.getCallInfo().getM_state() == CallInfoJni.State.conf_deleted) {
                mAdapter.onCallReceived(event.getCallInfo());
            }
        }
        // Removing the sticky copy keeps it from being delivered again at the next registration.
        // This also happens when mAdapter is still null.
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEventMainThread(EventSearchResultReceived event) {
        AppLogger.i(TAG, "EventCallAdded");
        if (null != mAdapter) {
            // Search results go through the same updateContacts method used for loaded history.
            mAdapter.updateContacts(event.getSearchResult());
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEventMainThread(EventOnChatUpdated event) {
        String chatId = event.chatId;
        // Unlike the other handlers, this one does not check mAdapter for null, so it expects
        // initUI to have run.
        mAdapter.onChatUpdated(chatId);
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEventMainThread(EventContactsLoadedHistory e) {
        // Hides the progress bar directly and passes the loaded contacts on as a raw List. This
        // event is not removed from the sticky store here.
        mProgressBar.setVisibility(View.GONE);
            mAdapter.updateContacts((List) e.getContacts());
    }

    public void onEventMainThread(EventShowChatFragment event) {
        // Opens the chat screen for the page carried by the event, marked with EXTRA_NOTIFICATION.
        // Fragment.startActivity needs the fragment to be attached to its activity.
        final Intent chatIntent = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT));
        chatIntent.setFlags(chatIntent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        chatIntent.putExtra(CustomIntent.EXTRA_NOTIFICATION, true);
        chatIntent.putExtra("CHAT", event.chatPage);
        startActivity(chatIntent);
    }

    /**
     * The empty view appears only when the list has no items and the filter's current call type
     * maps to UNKNOWN or DEFAULT_OUTGOING_CALL. For any other selected type, or for a non-empty
     * list, it is hidden. Nothing happens until both mEmptyView and mAdapter exist.
     */
    private void checkEmptyViewVisibility() {
        if (mEmptyView != null && mAdapter != null) {
            if (mAdapter.getItemCount() == 0) {
                // mFilterAdapter's index starts at 0, so until a selection is made, the first
                // entry of the call type array decides.
                CallTypes currentType = CallTypes.getType(mFilterAdapter.getCurrentCallType());
                if ((CallTypes.UNKNOWN.equals(currentType) || CallTypes.DEFAULT_OUTGOING_CALL.equals(currentType))) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    private void showContactMenu(String peerId, String peerName) {
        Bundle args = new Bundle();
        args.putString(MenuDialogConfiguration.MENU_DIALOG_PEER_ID_EXTRA, peerId);
        // The name shown in the menu is shortened through the native manager and stripped of a
        // "#tel:" prefix. The peer id is passed unchanged.
        args.putString(MenuDialogConfiguration.MENU_DIALOG_PEER_NAME_EXTRA, ContactNormalizer.trimCallPrefix("#tel:", getJniManager().GetShortPeerId(peerName)));
        MenuBottomFragment.showMenuDialog(this, MenuDialogConfiguration.CONTACT_MENU_DIALOG_ID, args, false);
    }

    /**
     * Dispatches a row click by the ContactHolder stored as the view's tag; a missing tag or a
     * null contact id ends it. MENU toggles the row's inline menu, closing the other open ones
     * first. CALL, CHAT and PROFILE go to the matching listener methods.
     */
    private void processPeerClickAction(View view, ContactClickActionType clickAction) {
        Object tag = view.getTag();
        if (null == tag)
            return;

        if (tag instanceof ContactHolder) {
            ContactHolder viewHolder = (ContactHolder) tag;
            String peerId = viewHolder.getContactId();
            if (null == peerId)
                return;
            int viewType = viewHolder.getViewType();
            switch (viewType) {
                // Only holders of view type CALL_HISTORY react to clicks; all other types are ignored.
                case ContactRowType.CALL_HISTORY:
                    switch (clickAction) {
                        case MENU: {
                            if (viewHolder.isContactMenuVisible()) {
                                viewHolder.hideContactMenu();
                            } else {
                                hideContactsMenus();
                                viewHolder.showContactMenu();
                            }
                            break;
                        }
                        case CALL: {
                            makeCall(peerId);
                            break;
                        }
                        case CHAT: {
                            showChat(peerId, "");
                            break;
                        }
                        case PROFILE: {
                            showProfile(peerId);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Walks indexes from zero up to the adapter's item count and asks the RecyclerView for the
     * attached child at each one. Indexes with no attached view return null and are skipped, so
     * only rows currently laid out are touched.
     */
    private void hideContactsMenus() {
        if (null == mAdapter)
            return;
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            View view = mRecyclerView.getChildAt(i);
            if (view == null)
                continue;
            if (view.getTag() instanceof CallHistoryItemHolder) {
                CallHistoryItemHolder holder = (CallHistoryItemHolder) view.getTag();
                if (holder.isContactMenuVisible())
                    holder.hideContactMenu();
            }
        }
    }

    /**
     * Ignores clicks that come within 500 ms of the previous call. The stored time is updated on
     * every call, even ignored ones. With clicks at 1000, 1300 and 1700 ms, only the first opens
     * the menu, because each gap is measured from the click just before it. It returns true in
     * every case.
     */
    private boolean openPeerMenu(View view) {
        long newClickTime = System.currentTimeMillis();
        if (newClickTime - lastPeerClickTime > 500) {
            Object tag = view.getTag();

            if (tag instanceof ContactHolder) {
                ContactHolder viewHolder = (ContactHolder) tag;
                String peerId = viewHolder.getContactId();
                int viewType = viewHolder.getViewType();
                // The menu opens only for a non-empty peer id on a CALL_HISTORY holder.
                if (!TextUtils.isEmpty(peerId) && viewType == ContactRowType.CALL_HISTORY) {
                    // The display name comes from the native manager and is shortened again in
                    // showContactMenu.
                    String peerName = getJniManager().GetDisplayName(peerId);
                    showContactMenu(peerId, peerName);
                }
            }
        }
        lastPeerClickTime = newClickTime;
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        TraceHelper.printTraceMethodNameIfNeed();
        super.onHiddenChanged(hidden);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        TraceHelper.printTraceMethodNameIfNeed();
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        TraceHelper.printTraceMethodNameIfNeed();
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceHelper.printTraceMethodNameIfNeed();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        TraceHelper.printTraceMethodNameIfNeed();
        super.onLowMemory();
    }

    @Override
    public void onDestroyViewImpl() {
        TraceHelper.traceActivityLifeCycle();
        super.onDestroyViewImpl();
    }

    @Override
    public void onDetachImpl() {
        super.onDetachImpl();
        TraceHelper.traceActivityLifeCycle();
    }

    private StyledSearchView searchView;
    private static final int MENU_SEARCH_ITEM_ID = 1;
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        TraceHelper.printTraceMethodNameIfNeed();
        super.onCreateOptionsMenu(menu, inflater);
        // Adds a single search item with a fixed id that is always shown in the bar and collapses
        // its action view when closed.
        MenuItem item = menu.add(Menu.NONE, MENU_SEARCH_ITEM_ID, Menu.NONE, R.string.menu_search_title)
                .setIcon(R.drawable.ic_search);

        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = new StyledSearchView(requireContext());
        // The close button clears the query without submitting it, collapses both the view and the
        // item, and turns the adapter's search mode off.
        searchView.setCloseClickListener(v -> {
            searchView.setQuery("", false);
            searchView.onActionViewCollapsed();
            item.collapseActionView();
            mAdapter.setIsSearch(false);
        });
        item.setActionView(searchView);
        // Expanding or collapsing the item flips the adapter's search flag. Returning true lets
        // the expand or collapse go ahead.
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                mAdapter.setIsSearch(true);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                mAdapter.setIsSearch(false);
                return true;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(mSearchEditFocusChangeListener);
        // Query text changes go straight to the adapter's own listener, so filtering is handled
        // there.
        searchView.setOnQueryTextListener(mAdapter.getSearchViewListener());
    }

    private void hideKb() {
        // The keyboard is hidden through the fragment's root view. Any exception, such as the one
        // thrown when getView returns null after the view is gone, is logged and dropped.
        try {
            if (searchView != null) {
                SoftKeyboardUtils.hideSoftKeyboard( getView().getRootView());
            }
        }catch (Exception e) {
            AppLogger.printStackTraceI(e);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        TraceHelper.printTraceMethodNameIfNeed();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyOptionsMenu() {
        TraceHelper.printTraceMethodNameIfNeed();
        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TraceHelper.printTraceMethodNameIfNeed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        TraceHelper.printTraceMethodNameIfNeed();
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        TraceHelper.printTraceMethodNameIfNeed();
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        TraceHelper.printTraceMethodNameIfNeed();
        return super.onContextItemSelected(item);
    }

    /**
     * Pairs the labels from call_history_filter_items with the values from call_history_call_types
     * by position, so both arrays must have the same length and order.
     */
    private class FilterAdapter extends ArrayAdapter<String> implements AdapterView.OnItemSelectedListener {
        private int[] mCallTypes;
        private int mCurrentCallTypeIndex;

        public FilterAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId, context.getResources().getStringArray(R.array.call_history_filter_items));
            mCallTypes = context.getResources().getIntArray(R.array.call_history_call_types);
            setDropDownViewResource(R.layout.spinner_drop_down_item);
        }

        private int getCallTypeByIndex(int index) {
            // An index past the end of the call type array throws ArrayIndexOutOfBoundsException.
            return mCallTypes[index];
        }

        public int getCurrentCallType() {
            return getCallTypeByIndex(mCurrentCallTypeIndex);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Selecting the current position again does nothing. A new position is stored, and a
            // new history request is sent with a larger page size.
            if (mCurrentCallTypeIndex != position) {
                mCurrentCallTypeIndex = position;
                getHistory();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    @Override
    public void makeCall(final String contactID) {
            // Each contact action is forwarded to the host activity when it implements
            // IContactActionListener. Otherwise nothing happens, including when the fragment is
            // detached and getActivity returns null.
            FragmentActivity activity = getActivity();
            if (activity instanceof IContactActionListener) {
                ((IContactActionListener)activity).makeCall(contactID);
            }
    }

    @Override
    public void showChat(String peerId, String displayName) {
            FragmentActivity activity = getActivity();
            if (activity instanceof IContactActionListener) {
                ((IContactActionListener) activity).showChat(peerId, displayName);
            }
    }

    @Override
    public void showProfile(String peerId) {
            FragmentActivity activity = getActivity();
            if (activity instanceof IContactActionListener) {
                ((IContactActionListener)activity).showProfile(peerId);
            }
    }

    @Override
    public void showCallHistory(String phoneNumber) {

    }

    public String getHistoryType() {
        return historyType;
    }


    private JniMethodConvention getJniManager() {
        // Resolved through VCEngine on every call rather than kept in a field.
        return VCEngine.getManagers().getAppLogic().getJniManager();
    }

    /**
     * Package-visible; set in initUI together with the recycler view.
     */
    LinearLayoutManager mLayoutManager;
    private FilterAdapter mFilterAdapter;
    /**
     * Null until initUI runs, and checkEmptyViewVisibility skips its work while it is null.
     */
    private View mEmptyView;

    @Override
    public void setTheme() {
        ThemeChangeListener.super.setTheme();
        container.setBackgroundColor(getColorAttr(R.attr.background_1));
    }
}
