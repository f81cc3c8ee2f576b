/*
 * Drives the address-book screen: a RecyclerView of contacts, groups, chats and conferences backed
 * by ContactListAdapter, with a search action view, a floating action menu and a multi-select
 * mode. A load is requested through MyProfile.getContacts() and finished in the
 * EventContactsLoaded handler, and mPeerListUpdateInProcess keeps load requests from overlapping.
 * Typing in the search view schedules a debounced search. Local matches are computed off the main
 * thread, merged with server hits that arrive as EventSearchResults, and applied back on the main
 * thread. The onEventMainThread handlers keep rows current, and onConfigureMenuDialog builds the
 * long-press menus for contacts, chats, conferences and groups.
 */
package com.vc.gui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vc.app.App;
import com.vc.data.chat.ChatPage;
import com.vc.data.contacts.AddressBookItem;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PeerStatusHelper;
import com.vc.data.contacts.common.Contact;
import com.vc.data.enums.ConnectionEvents;
import com.vc.data.enums.ServerSearchMode;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.AddressBookActivity;
import com.vc.gui.activities.Chat;
import com.vc.gui.activities.TCBaseActivity;
import com.vc.gui.activities.WebActivity;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.dialogs.ChatDialogs;
import com.vc.gui.dialogs.DeleteGroupDialogFragment;
import com.vc.gui.dialogs.SearchPrefixDialogFragment;
import com.vc.gui.dialogs.menu.MenuDialogCallBack;
import com.vc.gui.dialogs.menu.MenuDialogConfiguration;
import com.vc.gui.dialogs.menu.MenuDialogConfigurationBuilder;
import com.vc.gui.dialogs.menu.SimpleMenuDialogListener;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.logic.ThemeHelper;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.gui.logic.adapters.ContactListAdapter;
import com.vc.gui.views.RoundedRelativeLayout;
import com.vc.gui.views.TCSearchView;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventBanListUpdated;
import com.vc.intent.EventCallAdded;
import com.vc.intent.EventChatBuzzMessage;
import com.vc.intent.EventChatDeleted;
import com.vc.intent.EventCheckInet;
import com.vc.intent.EventClearUnreadChats;
import com.vc.intent.EventContactSelected;
import com.vc.intent.EventContactsLoaded;
import com.vc.intent.EventEndStatusUpdate;
import com.vc.intent.EventExtStatusUpdated;
import com.vc.intent.EventGroupCountUpdated;
import com.vc.intent.EventGroupEndUpdate;
import com.vc.intent.EventGroupUpdated;
import com.vc.intent.EventLoginStarted;
import com.vc.intent.EventMissedCallUpdated;
import com.vc.intent.EventOnGroupCheckboxClicked;
import com.vc.intent.EventOnUnreadChatsUpdated;
import com.vc.intent.EventPeerDetailsUpdated;
import com.vc.intent.EventPeerListUpdated;
import com.vc.intent.EventPeerRemoved;
import com.vc.intent.EventPeerStatusUpdated;
import com.vc.intent.EventPersonalContextFetched;
import com.vc.intent.EventSearchResults;
import com.vc.intent.EventSearchWActionBar;
import com.vc.intent.EventSelectOff;
import com.vc.intent.EventServerConnectionStateChanged;
import com.vc.intent.EventShowGroupsChanged;
import com.vc.intent.EventSocialIconRecieved;
import com.vc.intent.EventSocialNetworkInfoReceived;
import com.vc.intent.EventSortModeChanged;
import com.vc.intent.EventUnreadChatUpdated;
import com.vc.intent.EventVoiceSearchResults;
import com.vc.intent.ScreenEvent;
import com.vc.intent.chat.EventOnChatDraftAdded;
import com.vc.intent.chat.EventOnChatUpdated;
import com.vc.intent.chat.EventOnMessageAddedAB;
import com.vc.intent.chat.EventOnUnreadCountUpdated;
import com.vc.interfaces.IConnectionChangesHandler;
import com.vc.interfaces.observer.IContactActionListener;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.SearchResult;
import com.vc.model.ActivitySwitcher;
import com.vc.model.ClientRights;
import com.vc.model.PropertiesChecker;
import com.vc.model.VCEngine;
import com.vc.receivers.ScreenOffReceiver;
import com.vc.utils.ConcurrencyUtils;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.ViewUtils;
import com.vc.utils.contacts.ContactsManager;
import com.vc.utils.contacts.PhoneInfoHelper;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements IContactActionListener by forwarding calls to the hosting activity,
 * MenuDialogCallBack through onConfigureMenuDialog, and ThemeChangeListener for colors. Nothing in
 * this class assigns the protected view fields (mContactsList, the floating buttons and layouts,
 * mProgressBar, swipeRefreshLayout, content). Subclasses fill them in and may override the
 * protected hooks such as showEmptySearchView and hideEmptySearchView.
 */
public class AddressBookFragment extends CtlAppStateFragment implements
        IContactActionListener, MenuDialogCallBack, ThemeChangeListener {
    private static final String TAG = AddressBookFragment.class.getSimpleName();

    /**
     * Peer ids containing this marker belong to phone-number calls. The EventCallAdded handler
     * skips them, so they never reach the adapter as call rows.
     */
    private static final String PREFIX_TEL = "#tel:";
    /**
     * Item ids for the entries added in onCreateOptionsMenu. onOptionsItemSelected handles only
     * MENU_DIRECTORY_ITEM_ID itself; every other id goes on to the superclass.
     */
    protected static final int MENU_SEARCH_ITEM_ID = 1;
    protected static final int MENU_CONFERENCE_ITEM_ID = 3;
    protected static final int MENU_DELETE_ITEM_ID = 4;
    protected static final int MENU_DIAL_ITEM_ID = 2;
    protected static final int MENU_DIRECTORY_ITEM_ID = 5;
    protected static final int MENU_GROUP_ITEM = 6;
    protected static final int MENU_GROUP_CHAT_ITEM_ID = 7;
    /**
     * Debounce in milliseconds. searchIfNeed removes and reposts mSearchRunnable on every change,
     * so keystrokes 200 ms apart keep postponing it, and a single search(false) runs 300 ms after
     * the last one.
     */
    private static final int SEARCH_DELAY_TIME = 300;
    /**
     * Compared with the milliseconds elapsed since the stored last contact-field update: 3000 *
     * 1000 = 3,000,000 ms.
     */
    private static final int UPDATE_CONTACT_FIELD_DELAY = 3000 * 1000; // 50 min
    /**
     * Queries of this length or shorter stay local in updateSearchResults. For "abc" (3
     * characters) any server result is ignored and local search gets the short-text flag; for
     * "abcd" (4 characters) server hits are merged in.
     */
    private static final int SERVER_SEARCH_TEXT_MIN_LENGTH = 3;

    /**
     * True from the moment the search action view expands until it collapses. It is passed to the
     * adapter's addContacts and addInviteButton, and it decides whether clearSearchIfNeed and
     * onInternetUpdate do anything.
     */
    protected boolean isSearchViewExpanded = false;
    protected boolean isVisible = true;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Records whether the floating sub-buttons are shown. The floating button's touch listener
     * reads it to choose between expandFABs and collapseFABs.
     */
    public boolean isMenuOpen = false;

    /**
     * Both listeners are handed to ContactListAdapter, so its import and directory rows call back
     * into this fragment.
     */
    private final View.OnClickListener mOnImportButtonClickListener = v -> showSocialImportDialog();

    protected final View.OnClickListener mOnDirectoryItemClickListener = v -> openDirectorySearch();

    protected RecyclerView mContactsList;
    protected ContactListAdapter mAdapter;
    protected FloatingActionButton btnFloating;
    protected FloatingActionButton btnFloatingGroup;
    protected FloatingActionButton btnFloatingChat;
    protected FloatingActionButton btnFloatingConference;
    protected RelativeLayout layoutGroup;
    protected RelativeLayout layoutChat;
    protected RelativeLayout layoutCreateConference;
    protected ProgressBar mProgressBar;
    /**
     * Built from the application context when the fragment is constructed. preferencesManager
     * below is a separate instance that onAttachImpl builds from the activity.
     */
    private final PreferencesManager mPm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
    private InputMethodManager mImm;

    /**
     * Set by updateSearchMode. BROWSER is chosen when a web-search URL is configured, and it makes
     * the empty-result view offer the directory button.
     */
    private ServerSearchMode mServerSearchMode = ServerSearchMode.NATIVE_LIB_CALL;

    /**
     * Time of the last touch event the floating button accepted. Events arriving less than 400 ms
     * after it are ignored.
     */
    public long mLastFloatingClickTime;
    private boolean mHasSocialManifest;
    private AddressBookActivity mActivity;

    /**
     * Worker that resolves a pasted http(s) link in searchIfNeed. Each new link interrupts the
     * previous worker before a new one starts.
     */
    private Thread mDownloadPageThread;

    /**
     * Tracks whether the last load included groups. Expanding search forces it to true, and
     * clearSearchIfNeed restores it from preferences.
     */
    private boolean mShowGroups;
    PreferencesManager preferencesManager;
    private final AtomicBoolean mSearchTaskWasPerformed = new AtomicBoolean(false);

    protected RelativeLayout background;
    protected View noSearchResultsView;
    protected RoundedRelativeLayout content;
    /**
     * Reset to false at the start of each search() and set to true once an EventSearchResults has
     * been applied.
     */
    private boolean serverSearchComplete;
    /**
     * Static, so the value outlives the fragment instance and is shared by all instances. -1
     * disables restoring, and values at or past the adapter's item count are ignored.
     */
    private static int savedScrollIndex;

    private LinearLayoutManager layoutManager;
    /**
     * Fallback that stops the pull-to-refresh spinner 3000 ms after a refresh. The
     * EventContactsLoaded handler stops the spinner itself and removes this callback when the load
     * arrives first.
     */
    private final Runnable refreshLayoutTimeout = new Runnable() {
        @Override
        public void run() {
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * The options menu is enabled here because onCreateOptionsMenu builds the search item.
     * updateSearchMode then picks the server search mode and either rebuilds the menu or defers
     * the rebuild.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setHasOptionsMenu(true);
        updateSearchMode();
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        TraceHelper.traceActivityLifeCycle();

        setupUi(view);
        // Shows the progress bar and hides the list until EventContactsLoaded calls
        // switchToNormalState.
        switchToLoadState();

        // Loads now unless a NEW_CHAT session is running without its personal context. In that
        // case the EventPersonalContextFetched handler asks for the load later.
        if (JniChatManager.getChatState() != JniChatManager.ChatState.NEW_CHAT || MyProfile.getContacts().isPersonalContextLoaded()) {
            getAllContacts();
        }

    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        initScreenOffReceiver();
        TraceHelper.traceActivityLifeCycle();
        // The missed-call scroll is attempted only once the adapter exists;
        // scrollToMissedCallPeerIfNeed also waits for hasAbAlreadyFilled.
        if(null != mAdapter) {
            mAdapter.removeCallNotificationIfNeed();
            scrollToMissedCallPeerIfNeed();
        }
        // Retries a load that never completed, for example one that getAllContacts skipped because
        // there was no context or the chat state did not allow it.
        if (!mContactsLoaded) {
            getAllContacts();
        }
        // Applies a search clear that postponeClearingSearchIfNeed requested while the fragment
        // was not resumed, then drops the request.
        if (mPostponeClearingSearch) {
            clearSearchIfNeed();
            mPostponeClearingSearch = false;
        }
        // The sync runs before the first-login flag is cleared on the next line. The first resume
        // after a login therefore still sees isFirstLogin as true and forces a contact-field
        // update.
        performContactsSyncIfNeed();
        mPm.putIsFirstLogin(MyProfile.getNormalizeMyId(), false);
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Pairs with initScreenOffReceiver in onResumeImpl, so the receiver is registered only
        // while the fragment is resumed.
        unregisterScreenOffReceiver();
        TraceHelper.traceActivityLifeCycle();
    }

    @Override
    protected void onAttachImpl(Context context) {
        super.onAttachImpl(context);
        // The cast throws ClassCastException unless the host is an AddressBookActivity. mActivity
        // is then used directly by the missed-call, push-action, toolbar and selection-mode code.
        mActivity = (AddressBookActivity) requireActivity();
        preferencesManager = new PreferencesManager(mActivity);
    }

    @Override
    protected void onDetachImpl() {
        super.onDetachImpl();
    }

    @Override
    protected void onDestroyImpl() {
        super.onDestroyImpl();
    }

    @Override
    protected void onStartImpl() {
        super.onStartImpl();
        register(true);
        // Unread counts are re-read from the database only after a contact load has completed. The
        // visible rows are refreshed in every case.
        if (mAdapter != null && mContactsLoaded) {
            mAdapter.updateUnreadMessagesFromDB(true);
        }
        updateAdapterVisibleItems();
    }

    @Override
    public void onStopImpl() {
        // Unregisters first, then saveState hides the soft keyboard, then the superclass stop
        // runs.
        unregister();
        saveState();
        super.onStopImpl();
    }

    /**
     * Scrolls to the shared static index only when it is not -1 and lies inside the adapter. For
     * example, an index of 12 with 10 items does nothing.
     */
    public void scrollToSavedPositionIfNeed() {
        if (savedScrollIndex < mAdapter.getItemCount() && savedScrollIndex != -1) {
            mContactsList.scrollToPosition(savedScrollIndex);
        }
    }

    /**
     * Setup ui elements
     *
     * @param root root view
     */
    protected void setupUi(View root) {
        // mContactsList, the floating buttons and layouts, swipeRefreshLayout and content are read
        // here but never assigned in this class, so they must already be set when setupUi runs.
        mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mAdapter = new ContactListAdapter(
                mOnImportButtonClickListener,
                mOnDirectoryItemClickListener,
                this);

        mContactsList.setHasFixedSize(true);

        setAdapter();

        // Assumes the list was given a LinearLayoutManager. adjustContentRoundRadius,
        // updateAdapterVisibleItems and the EventExtStatusUpdated handler all read this field and
        // skip or fail if it is missing.
        layoutManager = (LinearLayoutManager) mContactsList.getLayoutManager();
        scrollToSavedPositionIfNeed();

        btnFloating.setVisibility(View.VISIBLE);

        // The group and chat sub-buttons open the same edit-group screen. The chat button adds the
        // GROUP_CHAT_EDIT extra to switch that screen to group-chat creation.
        btnFloatingGroup.setOnClickListener(v ->
        {
            Intent intent = new Intent(getContext(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.EDIT_GROUP));
            startActivity(intent);
        });

        btnFloatingChat.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.EDIT_GROUP));
            intent.putExtra("GROUP_CHAT_EDIT", true);
            startActivity(intent);
        });

        // Without the multiconference right, the conference sub-button is removed from layout.
        // expandFABs and collapseFABs receive the same right, so they never animate it either.
        if (!ClientRights.currentRights().createMulticonference) {
            layoutCreateConference.setVisibility(View.GONE);
        } else {
            btnFloatingConference.setOnClickListener(view -> {
                Intent intent = new Intent(getContext(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CONFERENCE_ACTIONS));
                intent.putExtra(CustomIntent.SHOW_CREATE_CONFERENCE_FRAGMENT, true);
                startActivity(intent);
            });
        }

        btnFloating.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent pEvent) {
                // Debounces on every touch action, not only presses. Example: a press at t=1000
                // toggles the menu and stores 1000; the release at t=1100 is ignored because only
                // 100 ms passed; a move at t=1500 stores 1500 without toggling, because only
                // ACTION_DOWN toggles.
                long newClickTime = System.currentTimeMillis();
                if ((newClickTime - mLastFloatingClickTime >= 400)) {
                    mLastFloatingClickTime = newClickTime;
                    if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {

                        if (!isMenuOpen) {
                            expandFABs(ClientRights.currentRights().createMulticonference);
                        } else {
                            collapseFABs(ClientRights.currentRights().createMulticonference);
                        }
                    }
                }

                // Returning true consumes every touch, so the button's own click handling never
                // runs and this listener alone toggles the menu.
                return true;
            }
        });

        // Cached so the invite row can be rebuilt when EventSocialIconRecieved arrives.
        mHasSocialManifest = hasSocialManifest();

        // A pull reloads through getAllContacts. If that call is dropped, for example because a
        // load is already pending, only the 3000 ms timeout stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            AppLogger.d(TAG, "onRefresh");
            updateContactList();
            VCEngine.getHandler().postDelayed(refreshLayoutTimeout, 3000);
        });
        swipeRefreshLayout.setColorSchemeColors(getColorAttr(R.attr.primary_1));
        setTheme();
    }

    /**
     * Queues every given id except the user's own as conference participants, then opens the
     * conference screen with the create-conference fragment requested.
     */
    public void startCreateConferenceScreen(Collection<String> ids) {
        for (String peer : ids) {
            if (peer.equals(MyProfile.getNormalizeMyId())) {
                continue;
            }
            MyProfile.getContacts().addConferenceInterlocutor(peer);
        }
        Intent intent = new Intent(requireContext(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CONFERENCE_ACTIONS));
        intent.putExtra(CustomIntent.SHOW_CREATE_CONFERENCE_FRAGMENT, true);
        startActivity(intent);
    }

    /**
     * Slot layout: the group button always takes the first slot. In NEW_CHAT state the chat button
     * takes the second slot and the conference button the third; otherwise the conference button
     * takes the second. The hide animations must use the same slots that expandFABs used to show
     * them.
     */
    public void collapseFABs(boolean userHasConferenceRights) {
        isMenuOpen = false;

        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            ViewUtils.moveDownHideAnimation(layoutChat, R.anim.floating_second_btn_bottom);
            if (userHasConferenceRights) {
                ViewUtils.moveDownHideAnimation(layoutCreateConference, R.anim.floating_third_btn_bottom);
            }
        } else if (userHasConferenceRights) {
            ViewUtils.moveDownHideAnimation(layoutCreateConference, R.anim.floating_second_btn_bottom);
        }

        ViewUtils.moveDownHideAnimation(layoutGroup, R.anim.floating_first_btn_bottom);

        ViewUtils.rotateAnimationClose(btnFloating);
        btnFloating.setNextFocusUpId(mContactsList.getId());

        showBackgroundView(false);
    }

    /**
     * Mirror of collapseFABs. It shows the dimming background first, animates each sub-button up
     * into the same slot that collapseFABs animates it down from, and sets isMenuOpen last.
     */
    public void expandFABs(boolean userHasConferenceRights) {
        showBackgroundView(true);

        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            ViewUtils.moveUpShowAnimation(layoutChat, R.anim.floating_second_btn_top);
            if (userHasConferenceRights) {
                ViewUtils.moveUpShowAnimation(layoutCreateConference, R.anim.floating_third_btn_top);
            }
        } else if (userHasConferenceRights) {
            ViewUtils.moveUpShowAnimation(layoutCreateConference, R.anim.floating_second_btn_top);
        }

        ViewUtils.moveUpShowAnimation(layoutGroup, R.anim.floating_first_btn_top);

        ViewUtils.rotateAnimationOpen(btnFloating);
        btnFloating.setNextFocusUpId(mContactsList.getId());
        isMenuOpen = true;
    }

    /**
     * Each call also reinstalls a click listener, so tapping the dim background collapses the
     * menu. Nothing happens if the activity has no background view.
     */
    private void showBackgroundView(boolean isVisible) {
        if (null != ((AddressBookActivity) getActivity()).getBackgroundView()) {
            ((AddressBookActivity) getActivity()).getBackgroundView().setVisibility(isVisible ? View.VISIBLE : View.GONE);
            ((AddressBookActivity) getActivity()).getBackgroundView().setOnClickListener((v) -> {
                collapseFABs(ClientRights.currentRights().createMulticonference);
            });
        }
    }

    private void setAdapter() {
        if (mContactsList != null) {
            mContactsList.setAdapter(mAdapter);
        }
    }

    /**
     * Set by switchToNormalState after the first load. It gates updatePeerListImmediately and the
     * missed-call scroll, so neither acts on an empty list.
     */
    private boolean hasAbAlreadyFilled = false;
    /**
     * Set when a load request is issued and cleared only in the EventContactsLoaded handler. While
     * it is true, getAllContacts returns at once.
     */
    private boolean mPeerListUpdateInProcess = false;
    /**
     * Becomes true after the first EventContactsLoaded. onResumeImpl retries the load while it is
     * false, and onStartImpl refreshes unread counts only when it is true.
     */
    private boolean mContactsLoaded = false;
    private MenuItem mSearchMenuItem;
    protected TCSearchView mSearchView;

    public void updateContactList() {
        log("in updateContactList()");
        getAllContacts();
    }

    /**
     * Reloads only after the list has been filled once, so clearing search before the first load
     * does not issue a second request.
     */
    private void updatePeerListImmediately() {
        log("in updatePeerListImmediately(), hasAbAlreadyFilled = " + hasAbAlreadyFilled);
        if(hasAbAlreadyFilled) {
            getAllContacts();
        }
    }

    /**
     * Skips the request when there is no context, when the chat state is NO_CHAT, when a NEW_CHAT
     * session has no personal context yet, or when a load is already outstanding. Results come
     * back only through EventContactsLoaded.
     */
    private void getAllContacts() {
        if (getContext() == null || (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT && !MyProfile.getContacts().isPersonalContextLoaded())
                || JniChatManager.getChatState() == JniChatManager.ChatState.NO_CHAT || mPeerListUpdateInProcess) {
            return;
        }

        mPeerListUpdateInProcess = true;
        // The preference is re-read on every load, which overwrites the forced true value that
        // search expansion puts into mShowGroups.
        mShowGroups = preferencesManager.isShowGroups();
        if (mShowGroups) {
            MyProfile.getContacts().getContactsWithGroups(true);
        } else {
            MyProfile.getContacts().getContacts();
        }
    }

    /**
     * Loads with groups but without the recent section, and bypasses getAllContacts' guards and
     * in-process flag. It is used while search is open.
     */
    public void getContactsWithoutRecent() {
        MyProfile.getContacts().getContactsWithGroups(false);
    }

    /**
     * Handles a missed-call notification id left on the activity. It scrolls to that peer's row
     * when the row is in the recent section; otherwise it opens call history.
     */
    public void scrollToMissedCallPeerIfNeed() {
        final String id = mActivity.idFromMissedCallNotification;
        boolean foundInRecent = false;

        // Waits until the list has been filled; the EventContactsLoaded handler calls this method
        // again after filling it.
        if (id == null || id.equals("") || !hasAbAlreadyFilled) {
            return;
        }


        final SortedList<AddressBookItem> adapterItems = mAdapter.getContactList();


        int position = 0;
        // Linear scan over the sorted adapter list that stops at the first PeerDescription with a
        // matching id, whether or not that row is recent.
        while (position < adapterItems.size()) {
            if (adapterItems.get(position) instanceof PeerDescription) {
                if (((PeerDescription) adapterItems.get(position)).getId().equals(id)) {
                    if (adapterItems.get(position).isRecent()) {
                        foundInRecent = true;
                        mContactsList.scrollToPosition(position);
                    }
                    break;
                }
            }
            position++;
        }

        // Reached both when the peer is absent and when its first row is not recent. The activity
        // is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        if (!foundInRecent) {
            final Intent intent = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CALL_HISTORY));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VCEngine.appInfo().getAppCtx().startActivity(intent);
        }

        // Cleared so the same notification is handled only once.
        mActivity.idFromMissedCallNotification = null;

    }

    /**
     * Completes a load: it stops the spinner and its timeout, hides the empty-search view, swaps
     * the progress bar for the list, hands the rows to the adapter, and then releases the
     * in-process flag so the next getAllContacts can run.
     */
    public void onEventMainThread(EventContactsLoaded event) {
        AppLogger.i(TAG, "EventContactsLoaded " + event.getContacts().size());
        swipeRefreshLayout.setRefreshing(false);
        VCEngine.getHandler().removeCallbacks(refreshLayoutTimeout);
        hideEmptySearchView();
        new PeerStatusHelper().setDeviceTypeStatus();
        mProgressBar.setVisibility(View.GONE);
        switchToNormalState();
        mAdapter.addContacts(event.getContacts(), isSearchViewExpanded, false);
        mPeerListUpdateInProcess = false;
        mContactsLoaded = true;

        // The saved scroll and any pending missed-call scroll run only after the rows exist and
        // hasAbAlreadyFilled is set.
        scrollToSavedPositionIfNeed();
        scrollToMissedCallPeerIfNeed();
        // Removing the sticky copy keeps EventBus from replaying the same list to a later
        // registration.
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEventMainThread(EventClearUnreadChats e) {
        AppLogger.i(TAG, "EventClearUnreadChats ");
        clearUnreadChats();
        EventBus.getDefault().removeStickyEvent(e);
    }

    /**
     * Rebinds every row without issuing a new contact load.
     */
    public void onEventMainThread(EventSortModeChanged e) {
        AppLogger.i(TAG, "EventClearUnreadChats ");
        mAdapter.notifyDataSetChanged();
        EventBus.getDefault().removeStickyEvent(e);
    }

    public void onEventMainThread(EventPeerDetailsUpdated e) {
        AppLogger.i(TAG, "EventClearUnreadChats ");
        if (mAdapter != null) {
            mAdapter.updateItem(e.getPeerId());
        }
        EventBus.getDefault().removeStickyEvent(e);
    }

    /**
     * Reloads only when the value actually changes, so repeating the current setting costs
     * nothing.
     */
    public void onEventMainThread(EventShowGroupsChanged event) {
        AppLogger.i(TAG, "EventShowGroupsChanged");
        final boolean isShow = event.isShow();
        if (mShowGroups != isShow) {
            mShowGroups = isShow;
            getAllContacts();
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEventMainThread(EventGroupUpdated event) {
        AppLogger.i(TAG, "EventGroupUpdated " + event);
        getAllContacts();
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Re-reads the show-groups preference, reloads, and leaves multi-select.
     */
    public void onEventMainThread(EventGroupEndUpdate event) {
        AppLogger.i(TAG, "EventGroupEndUpdate " + event);
        mShowGroups = preferencesManager.isShowGroups();
        getAllContacts();
        onSelectModeOff();
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEventMainThread(EventSelectOff event) {
        AppLogger.i(TAG, "EventGroupEndUpdate " + event);
        if (isMultiSelect) {
            onSelectModeOff();
        }
        updateContactList();
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void clearUnreadChats() {
        mAdapter.clearAllUnreadMessages();
    }

    /**
     * Debounced entry point posted by searchIfNeed. fastForward is false, so queries of three
     * characters or fewer stay local.
     */
    private final Runnable mSearchRunnable = () -> search(false);

    /**
     * Submitting hides the keyboard and searches at once with fastForward. A text change hides the
     * progress bar and goes through performSearch, whose return value reports whether the change
     * was handled.
     */
    private final TCSearchView.TCOnQueryTextListener mSearchTextListener = new TCSearchView.TCOnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            hideKb();
            search(true);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            mProgressBar.setVisibility(View.GONE);
            return performSearch(s);
        }
    };
    /**
     * Set when the search mode changes while the search view is expanded. The search view's close
     * runnable then rebuilds the menu and clears the flag.
     */
    private boolean needToInvalidate;

    /**
     * An empty web-search URL property selects NATIVE_LIB_CALL; any other value selects BROWSER.
     */
    private void updateSearchMode() {
        final String urlWebSearch = PropertiesChecker.getUrlWebSearch();

        boolean nativeLibSearch = TextUtils.isEmpty(urlWebSearch);
        ServerSearchMode mode = nativeLibSearch ? ServerSearchMode.NATIVE_LIB_CALL : ServerSearchMode.BROWSER;
        TraceHelper.printTraceMethodName(mode.toString() + " " + urlWebSearch);
        mServerSearchMode = mode;

        // While search is open, the menu rebuild is deferred to the close runnable instead of
        // being done now.
        if (mSearchView != null && mSearchView.isExpanded()) {
            needToInvalidate = true;
        } else {
            requireActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Expanding search collapses the floating menu, hides the floating button, the dim background
     * and the main menu, switches the toolbar scroll flags off and loads the list without recent
     * items. Collapsing reverses this.
     */
    private final MenuItem.OnActionExpandListener mSearchActionExpandListener = new MenuItem.OnActionExpandListener() {

        @Override
        public boolean onMenuItemActionExpand(MenuItem menuItem) {
            // Returning false vetoes the expansion; this happens while the floating button has not
            // been set yet.
            if (btnFloating == null) {
                return false;
            }

            if (isMenuOpen) {
                ViewUtils.rotateAnimationClose(btnFloating);
                collapseFABs(ClientRights.currentRights().createMulticonference);
            }

            btnFloating.setVisibility(View.GONE);

            showBackgroundView(false);
            isMenuOpen = false;
            isVisible = false;

            closeMainMenu();
            isSearchViewExpanded = true;

            refreshScrollFlags(false);
            // Groups are forced on for the search list; clearSearchIfNeed later restores the
            // preference value.
            mShowGroups = true;
            getContactsWithoutRecent();
            return true;
        }

        // clearSearchIfNeed runs first. It reloads the normal list and, if this collapse was not
        // triggered by closeSearch, collapses nothing further because the view is already closing.
        @Override
        public boolean onMenuItemActionCollapse(MenuItem menuItem) {
            clearSearchIfNeed();
            isVisible = true;
            btnFloating.show();
            btnFloating.setVisibility(View.VISIBLE);
            // The next EventContactsLoaded hides the progress bar again.
            mProgressBar.setVisibility(View.VISIBLE);
            hideEmptySearchView();
            isSearchViewExpanded = false;
            refreshScrollFlags(true);
            return true;
        }
    };

    /**
     * Re-entrancy guard. closeSearch collapses the action view, which calls
     * onMenuItemActionCollapse and so clearSearchIfNeed again; this flag makes that nested call
     * return after its reload.
     */
    private volatile boolean mCleaningSearchHasBeenAlreadyInProcess;
    /**
     * Consumed and reset by onResumeImpl.
     */
    private boolean mPostponeClearingSearch;

    /**
     * For non-empty text it ends any running search handler search before scheduling a new one.
     * Empty text cancels the pending run and takes the adapter out of search mode.
     */
    private boolean performSearch(String text) {
        if (!TextUtils.isEmpty(text)) {
            MyProfile.getSearchHandler().searchFinished();
            searchIfNeed();
            return true;
        } else {
            VCEngine.getHandler().removeCallbacks(mSearchRunnable);
            mAdapter.defineIsSearch(false);
            searchHasInput = false;
            return false;
        }
    }

    private void refreshScrollFlags(boolean scroll) {
        ((AddressBookActivity) getActivity()).refreshScrollFlags(scroll);
    }

    /**
     * Runs the search for the current trimmed query: it may ask the server, and then shows local
     * matches.
     */
    private void search(boolean fastForward) {

        String text = getSearchText();

        // Nothing happens while offline or while the search handler still has a search running.
        // The query is dropped, not queued.
        if (getConnectionChangesHandler().isLoggedInOnlineMode() && !MyProfile.getSearchHandler().isInProgress()) {
            AppLogger.i("SearchTask", "Search performed");
            mSearchTaskWasPerformed.set(true); // used only for hideKb()

            // An empty query leaves the adapter in search mode but marks that there is no input.
            if (text.length() == 0) {
                mAdapter.defineIsSearch(true);
                searchHasInput = false;
                return;
            }
            searchHasInput = true;
            // Each new search starts out waiting for the server again.
            serverSearchComplete = false;
            // Example: typing "abc" sends nothing to the server, while "abcd", or submitting "ab",
            // also sends the query; its hits are merged when EventSearchResults arrives.
            if (text.length() > 3 || fastForward) {
                MyProfile.getSearchHandler().search(text);
            }
            // Shows local results at once unless this search's server result has already arrived.
            if (!serverSearchComplete) {
                updateSearchResults(null);
            }
        }
    }

    /**
     * Returns "" when the search view has not been built yet, so callers never see null.
     */
    private String getSearchText() {
        return mSearchView == null ? "" : mSearchView.getQuery().trim();
    }

    /**
     * Either resolves an http(s) link pasted into search on a worker thread, or schedules the
     * debounced search. The pending debounced run is cancelled in both cases.
     */
    private void searchIfNeed() {
        AppLogger.i("SearchTask", "Try to run search task");
        VCEngine.getHandler().removeCallbacks(mSearchRunnable);
        // The query is read twice; each read trims it, so leading spaces before the scheme still
        // match.
        if (getSearchText().startsWith("http:") || getSearchText().startsWith("https:")) {
            if (mDownloadPageThread != null) {
                mDownloadPageThread.interrupt();
            }

            mDownloadPageThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The query is read again on the worker, so a link edited after the check
                        // above is the one that gets fetched.
                        String text = getSearchText();
                        if (!text.startsWith("http")) {
                            text = "http://" + text;
                        }

                        // Blocks this worker on network I/O. Any failure, including a malformed
                        // URL, jumps to the catch below.
                        Document doc = Jsoup.connect(text).get();
                        Elements elements = doc.select("meta");
                        for (final Element e : elements) {
                            // The first meta tag whose property matches (ignoring case) is
                            // processed. Its content loses the scheme prefix, counts as a
                            // conference when it contains "multi", and is cut at the first "&" and
                            // then the first "?". Example: content with the prefix followed by
                            // "user%40host?x=1" becomes "user%40host".
                            if (e.attr("property").equalsIgnoreCase("al:android:url")) {
                                String visicallUrl = e.attr("content");
                                visicallUrl = visicallUrl.replace("trueconf:", "");
                                boolean conference = visicallUrl.contains("multi");
                                if (visicallUrl.contains("&")) {
                                    visicallUrl = visicallUrl.substring(0, visicallUrl.indexOf("&"));
                                }

                                if (visicallUrl.contains("?")) {
                                    visicallUrl = visicallUrl.substring(0, visicallUrl.indexOf("?"));
                                }

                                // convertIdToHex URL-decodes the id, so "user%40host" becomes
                                // "user@host"; conference ids also get the "\c\" prefix used for
                                // conference calls elsewhere in this class.
                                final String query = conference ? "\\c\\" + convertIdToHex(visicallUrl) : convertIdToHex(visicallUrl);
                                final Activity activity = getActivity();
                                // The fragment may have been detached while the page downloaded;
                                // the worker then ends without touching the UI.
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (query != null && !query.isEmpty()) {
                                            mSearchView.setQuery(query, true);
                                        }

                                    }
                                });
                                // Stops at the first matching meta tag. A page without one ends
                                // the worker with no UI change.
                                return;
                            }
                        }

                    } catch (Exception e) {
                        // On any failure the typed text is searched as plain text with
                        // fastForward, on the UI thread.
                        AppLogger.printStackTraceI(e);
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                search(true);
                            }
                        });
                    }
                }
            });

            mDownloadPageThread.start();

            return;

        }

        // Only non-link queries get here, through the debounce delay.
        VCEngine.getHandler().postDelayed(mSearchRunnable, SEARCH_DELAY_TIME);
    }


    /**
     * Builds the search list for the current query. serverSearchResult is null for the immediate
     * local pass and holds the server hits when called from EventSearchResults.
     */
    private void updateSearchResults(final SearchResult[] serverSearchResult) {
        String text = getSearchText();

        final boolean isSearchMode = text.length() > 0;
        if (isSearchMode) {
            // The local search and the server merge run on an executor thread; only the adapter
            // update is posted back to the main handler.
            ConcurrencyUtils.provideExecutor().submit(() -> {
                AppLogger.d(TAG, "updateMembers: InSearch Mode");
                ArrayList<PeerDescription> contacts = new ArrayList<>();

                // The last argument is true only for a local-only pass on a query of three
                // characters or fewer.
                MyProfile.getSearchHandler().performLocalSearch(
                        contacts,
                        text,
                        serverSearchResult == null && text.length() <= SERVER_SEARCH_TEXT_MIN_LENGTH);

                // Server hits are merged only for queries longer than
                // SERVER_SEARCH_TEXT_MIN_LENGTH, so a reply for a short query leaves the local
                // list unchanged.
                if (text.length() > SERVER_SEARCH_TEXT_MIN_LENGTH && serverSearchResult != null) {
                    ArrayList<PeerDescription> serverResults = MyProfile.getSearchHandler().createServerSearchResult(serverSearchResult);
                    contacts = MyProfile.getSearchHandler().combineLocalSearchResultsWithServer(contacts, serverResults, text).getPeerList();
                }

                ArrayList<PeerDescription> finalContacts = contacts;
                // The adapter is touched only on the main thread, and only if it still exists.
                VCEngine.getHandler().post(() -> {
                    if (null != mAdapter) {
                        for (Iterator<PeerDescription> iterator = finalContacts.iterator(); iterator.hasNext(); ) {

                            PeerDescription peer = iterator.next();

                            // Every row except placeholders and multi-recipient chats is retyped
                            // as a search row before the user's own id is filtered out.
                            if (peer.getType() != AddressBookItem.ItemType.SEARCH_PLACEHOLDER &&
                                    peer.getType() != AddressBookItem.ItemType.CHAT_MULTIRECIPIENT) {
                                peer.setType(AddressBookItem.ItemType.SEARCH);
                            }

                            if (peer.getId().equals(MyProfile.getNormalizeMyId())) {
                                iterator.remove();
                            }
                        }

                        mAdapter.defineIsSearch(true);

                        // Empty means no rows, or exactly one row that is the search placeholder.
                        // For example, [placeholder] is empty, while [placeholder, peer] is not.
                        boolean isSearchEmpty = finalContacts.size() == 0 ||
                                finalContacts.size() == 1 &&
                                        finalContacts.get(0).getType() == AddressBookItem.ItemType.SEARCH_PLACEHOLDER;

                        // The empty view waits until the search handler has finished, so a pending
                        // server search shows the progress row instead.
                        if (isSearchEmpty && !MyProfile.getSearchHandler().isInProgress()) {
                            showEmptySearchView(mServerSearchMode == ServerSearchMode.BROWSER);
                        } else {
                            hideEmptySearchView();
                        }
                        if (MyProfile.getSearchHandler().isInProgress()) {
                            mAdapter.showProgressBarItem();
                        } else {
                            mAdapter.hideProgressBarItem();
                        }

                        mAdapter.addContacts(finalContacts, true, false);
                    }
                });
            });
        }
    }

    /**
     * No-op hooks that subclasses override to show or hide their empty-result view; the argument
     * tells whether to offer the directory button.
     */
    protected void showEmptySearchView(boolean showDirectoryBtn) {
        // to override;
    }

    protected void hideEmptySearchView() {
        // to override;
    }

    /**
     * Puts the recognized text into the search view; empty recognition results are ignored.
     */
    public void onEventMainThread(EventVoiceSearchResults event) {
        final String searchQuery = event.getSearchText();
        if (null != mSearchView && !TextUtils.isEmpty(searchQuery)) {
            mSearchView.setQuery(searchQuery, true);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Only a NEW_PROPERTIES connection event re-reads the search mode, since the web-search URL
     * property may have changed.
     */
    public void onEventMainThread(EventServerConnectionStateChanged event) {
        if (event.getConnectEvent() == ConnectionEvents.NEW_PROPERTIES) {
            updateSearchMode();
        }
    }

    /**
     * Retries the load that onViewCreatedImpl skipped while the personal context was missing, then
     * lets the activity handle any pending push action.
     */
    public void onEventMainThread(EventPersonalContextFetched event) {
        getAllContacts();
        mActivity.handlePushAction();
        EventBus.getDefault().removeStickyEvent(event);

    }

    /**
     * Always restores mShowGroups from preferences and reloads once the list has been filled. It
     * then collapses an open search view and hides the keyboard if a search ran.
     */
    private void clearSearchIfNeed() {
        mShowGroups = mPm.isShowGroups();
        updatePeerListImmediately();
        // Returns here when closeSearch below has re-entered this method through the collapse
        // listener.
        if (mCleaningSearchHasBeenAlreadyInProcess) {
            return;
        }

        if (isSearchViewExpanded) {
            mCleaningSearchHasBeenAlreadyInProcess = true;
            VCEngine.getHandler().removeCallbacks(mSearchRunnable);
            // Collapsing the action view fires onMenuItemActionCollapse, which calls this method
            // again while the guard is set.
            closeSearch();

            // The keyboard is hidden only if a search task has run at some point.
            if (mSearchTaskWasPerformed.get()) {
                hideKb();
            }
        }

        mCleaningSearchHasBeenAlreadyInProcess = false;
    }


    /**
     * Only records the request; onResumeImpl performs the clear.
     */
    private void postponeClearingSearchIfNeed() {
        if (isSearchViewExpanded) {
            mPostponeClearingSearch = true;
        }
    }

    /**
     * Needs both read and write contacts permissions as reported by the TCBaseActivity host;
     * without them it only logs. The update itself runs only on Android M and later.
     */
    private void performContactsSyncIfNeed() {
        if(hasPermissions(Manifest.permission.READ_CONTACTS) && hasPermissions(Manifest.permission.WRITE_CONTACTS)) {
            boolean isFirstLogin = mPm.isFirstLogin(MyProfile.getNormalizeMyId());
            log("performContactsSyncIfNeed() isFirstLogin =" + isFirstLogin);
            boolean contactListNonEmpty = MyProfile.getContacts().getContactList().size() > 0;
            log("contactListNonEmpty = " + contactListNonEmpty);

            if(OsVersionInfo.hasM()) {
                // Using "|" instead of "||" evaluates both sides. Either a first login, or more
                // than 3,000,000 ms since the stored time, starts the update.
                if (isFirstLogin | System.currentTimeMillis() - mPm.getLastUpdateFieldsTime() > UPDATE_CONTACT_FIELD_DELAY) {
                    // The timestamp is written only after addAppFieldToContact returns, so an
                    // exception there leaves the old time and the next resume tries again.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            addAppFieldToContact();
                            mPm.setLastUpdateFieldsTime(System.currentTimeMillis());
                        }
                    }).start();
                }
            }
        } else {
            log("performContactsSyncIfNeed() unsuccessful, permissions required");
        }
    }

    /**
     * Adds the app field to every device contact that has an email. Phone-number fields are
     * reconfigured only when the callToMobileNumbers right differs from the value stored last
     * time.
     */
    private void addAppFieldToContact() {
        final Context context = VCEngine.appInfo().getAppCtx();
        final boolean isDialerAval = ClientRights.currentRights().callToMobileNumbers;
        HashSet<Contact> contacts = PhoneInfoHelper.getInstance().getContactWithEmailHashSet(context);
        for (Contact contact : contacts) {
            ContactsManager.addField(context,
                    contact.getDisplayName(),
                    contact.getEmailList(),
                    contact.getId(),
                    isDialerAval);
        }
        // The new right is stored before the phone contacts are reconfigured, so a failure partway
        // through is not retried until the right changes again.
        if (isDialerAval != mPm.getLastRightsCallToMobilePhone()) {
            mPm.setLastRightsCallToMobilePhone(isDialerAval);
            contacts.clear();
            contacts = PhoneInfoHelper.getInstance().getContactWithPhoneNumHashSet(context);
            for (Contact contact : contacts) {
                ContactsManager.configureCallToPhoneField(context,
                        contact.getDisplayName(),
                        contact.getPhoneNumberList(),
                        contact.getId(),
                        isDialerAval);
            }

        }
    }

    /**
     * Losing focus in the search field hides the keyboard.
     */
    private View.OnFocusChangeListener mSearchEditFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                hideKb();
            }
        }
    };
    MenuItem directoryItem;
    /**
     * True while contacts are being selected. It switches onCreateOptionsMenu to the selection
     * actions and hides the search item.
     */
    protected boolean isMultiSelect;
    /**
     * Set by search() and performSearch: true once a non-empty query has been searched, false for
     * empty input.
     */
    protected boolean searchHasInput;
    /**
     * One-shot parameters read in onPrepareOptionsMenu, for example a request to open search on
     * arrival.
     */
    private Bundle mCustomParams;
    private static final int WAIT_DETAILS_DELAY = 3000;

    /**
     * Called on EventLoginStarted; subclasses may override to define actions.
     */
    protected void onLoginStarted() {
        AppLogger.i(TAG, "Receive EventLoginStarted");
    }

    /**
     * Set correct UI for state, when contacts are load.
     */
    private void switchToLoadState() {
        // INVISIBLE keeps the list laid out while the progress bar is shown in its place.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
            log("pb is visible");
        }
        if (mContactsList != null) {
            mContactsList.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set correct UI for normal state, when contacts are load
     */
    private void switchToNormalState() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
            log("pb has gone");
        }
        if (mContactsList != null) {
            mContactsList.setVisibility(View.VISIBLE);
        }
        // Setting this flag unlocks updatePeerListImmediately and the missed-call scroll.
        hasAbAlreadyFilled = true;
    }

    /**
     * If Internet status changes.
     */
    protected void onInternetUpdate() {
        // Only acts while search is open: it reloads the list and resets the query to empty.
        log("onInternetUpdate Received");
        if (isSearchViewExpanded) {
            updateContactList();
            mSearchView.setQuery("", true);
        }
    }

    /**
     * Function which provides actions for on peer list updated.
     *
     * @param updates list of updates
     */
    protected void onPeerListUpdated(List<PeerDescription> updates) {
        log("Received EventPeerListUpdated");
        // Any non-null update, even an empty list, triggers a full reload rather than a partial
        // one.
        if (updates != null) {
            updateContactList();
        }
    }

    /**
     * Open search with actionbar
     */
    public void onSearchWithActionBar() {
        AppLogger.i(TAG, "Receive EventUserRightUpdated");
        openSearch();
    }

    /**
     * Helper method to hide keyboard.
     */
    private void hideKb() {
        // Any exception from the input manager is logged and swallowed, so hiding the keyboard
        // never interrupts the caller.
        try {
            if (mSearchView != null) {
                mImm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            }
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
        }
    }

    /**
     * make a call to selected PeerId.
     *
     * @param peerId peer id
     */
    @Override
    public void makeCall(String peerId) {

        // Leaves multi-select before forwarding, so the call starts from the normal list state. If
        // the host activity is not an IContactActionListener, nothing happens.
        Activity activity = getActivity();
        if (activity instanceof IContactActionListener) {
            if (isMultiSelect) {
                onSelectModeOff();
            }
            ((IContactActionListener) activity).makeCall(peerId);
        }
    }

    /**
     * Show chat screen.
     *
     * @param peerId peer id
     * @param chatId chat id
     */
    @Override
    public void showChat(String peerId, String chatId) {
        Activity activity = getActivity();
        if (activity instanceof IContactActionListener) {
            ((IContactActionListener) activity).showChat(peerId, chatId);
        }
    }

    /**
     * Show contact profile.
     *
     * @param peerId peer id
     */
    @Override
    public void showProfile(String peerId) {
        Activity activity = getActivity();
        if (activity instanceof IContactActionListener) {
            ((IContactActionListener) activity).showProfile(peerId);
        }
    }

    /**
     * Show call history.
     *
     * @param peerId peer id
     */
    @Override
    public void showCallHistory(String peerId) {
        FragmentActivity activity = getActivity();
        if (activity instanceof IContactActionListener) {
            ((IContactActionListener) activity).showCallHistory(peerId);
        }
    }

    /**
     * Rebuilt on every options-menu invalidation, for example after updateSearchMode or a
     * selection-mode change. Each rebuild creates a fresh search view and reattaches all of its
     * listeners.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        TraceHelper.printTraceMethodNameIfNeed();
        MenuItem item = menu.add(0, MENU_SEARCH_ITEM_ID, 0, R.string.menu_search_title).setIcon(R.drawable.ic_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // Without an activity only the bare search item is added, and the superclass is not
        // called.
        if (getActivity() == null) {
            return;
        }
        mSearchView = new TCSearchView(getActivity());
        // Uses appcompat's voice-button id; the null check covers a search view without that
        // child. The button is hidden even though its drawable is replaced.
        ImageView voiceButton = mSearchView.findViewById(androidx.appcompat.R.id.search_voice_btn);
        if (null != voiceButton) {
            voiceButton.setVisibility(View.GONE);
            ((LinearLayout)(voiceButton).getParent()).setBackgroundColor(Color.TRANSPARENT);
            voiceButton.setImageDrawable(requireContext().getDrawable(R.drawable.im_btn_voice_search));
        }

        int padding = MeasurementsHelper.getDimension(R.dimen.abc_search_view_padding);
        mSearchView.setPadding(padding, 0, padding, 0);

        item.setActionView(mSearchView);
        item.setOnActionExpandListener(mSearchActionExpandListener);
        mSearchView.setOnQueryTextListener(mSearchTextListener);
        // Hides the directory item and flattens the content corners while search is open, then
        // restores both on collapse.
        mSearchView.setStateListener(new TCSearchView.OnStateListener() {
            @Override
            public void onExpand() {
                if (directoryItem != null) {
                    directoryItem.setVisible(false);
                }

                content.disableRounding();
            }

            @Override
            public void onCollapse() {
                if (directoryItem != null) {
                    directoryItem.setVisible(true);
                }

                content.enableRounding();
                adjustContentRoundRadius();
            }
        });
        mSearchView.setOnQueryTextFocusChangeListener(mSearchEditFocusChangeListener);
        mSearchView.getDirectoryBnt().setOnClickListener(v -> openDirectorySearch());
        // The prefix picked in the dialog is applied to the search view.
        mSearchView.getSettingsBtn().setOnClickListener(v -> {
            SearchPrefixDialogFragment dialog =
                    SearchPrefixDialogFragment.getInstance(s -> mSearchView.setPrefix(s));
            dialog.show(getFragmentManager(), "prefix");
        });

        // Performs a menu rebuild that updateSearchMode deferred while search was open.
        mSearchView.setOnCloseRunnable(() -> {
            if (needToInvalidate) {
                needToInvalidate = false;
                requireActivity().invalidateOptionsMenu();
            }
        });

        // Clearing the text keeps search open and reloads the list without recent items.
        mSearchView.getCancelBtn().setOnClickListener(v -> {
            mSearchView.getSearchET().setText("");
            hideEmptySearchView();
            getContactsWithoutRecent();
        });

        mSearchMenuItem = item;

        // In selection mode the actions depend on rights and chat state: conference requires
        // createMulticonference, group chat requires NEW_CHAT, and create group requires
        // editAbGroups. Delete is always added, and the search item is hidden.
        if (isMultiSelect) {

            if (ClientRights.currentRights().createMulticonference) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
                MenuItem itemConference = menu.add(0, MENU_CONFERENCE_ITEM_ID, 0, R.string.conference).setIcon(R.drawable.ic_conference_multiselect);
                itemConference.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

            }

            if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
                MenuItem itemConference = menu.add(0, MENU_GROUP_CHAT_ITEM_ID, 1, R.string.create_group_chat).setIcon(R.drawable.ic_group_chat);
                itemConference.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

            }

            if (ClientRights.currentRights().editAbGroups) {
                MenuItem itemGroup = menu.add(0, MENU_GROUP_ITEM, 2, getString(R.string.menu_create_group)).setIcon(R.drawable.ic_create_group_multiselect);
                itemGroup.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            }

            MenuItem itemDelete = menu.add(0, MENU_DELETE_ITEM_ID, 3, R.string.delete_btn).setIcon(R.drawable.ic_delete);
            itemDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

            item.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Opens the directory page with the web-search URL plus "&k=" and the login session key,
     * "&call_id=" and the user's id, and an optional "&q=" with the URL-encoded trimmed query. For
     * example, "two words" is encoded as "two+words".
     */
    public void openDirectorySearch() {
        String query = mSearchView.getQuery();

        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra(CustomIntent.EXTRA_WINDOW_NAME, getResources().getString(R.string.main_menu_directory_item));
        String urlWebSearch = PropertiesChecker.getUrlWebSearch();
        urlWebSearch = urlWebSearch.concat("&k=" + getJniManager().GetLoginSessionKey() + "&call_id=" + MyProfile.getMyId());

        // The untrimmed query decides whether "&q=" is added, but the trimmed text is what gets
        // encoded.
        if (query != null && !query.isEmpty()) {
            try {
                urlWebSearch = urlWebSearch.concat("&q=" + URLEncoder.encode(getSearchText(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                AppLogger.printStackTraceI(e);
            }
        }

        intent.putExtra(CustomIntent.EXTRA_URL, urlWebSearch);
        startActivity(intent);
    }

    public boolean isMultiSelect() {
        return isMultiSelect;
    }

    /**
     * Handles action bar item clicks.
     *
     * @param item The action bar item.
     * @return True If processing is done.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the directory item is handled here; the superclass result is returned in every
        // case.
        if (item.getItemId() == MENU_DIRECTORY_ITEM_ID) {
            openDirectorySearch();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A one-shot request in the custom params expands the search item. Clearing the params
     * afterwards stops later menu preparations from expanding it again.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Bundle params = getCustomParams();
        if (params != null)
            AppLogger.d(TAG, "Params " + params);
        if (params != null && params.getBoolean(getResources().getString(R.string.bundle_key_search_with_actionbar))) {
            if (OsVersionInfo.hasHoneycomb()) {
                mSearchMenuItem.expandActionView();
            } else {
                mSearchView.post(new Runnable() {
                    @Override
                    public void run() {
                        mSearchMenuItem.expandActionView();
                    }
                });

            }

            setCustomParams(null);
        }
    }

    /**
     * Passes the full height and the visible height of row 0 to the rounded container. When row 0
     * is not laid out because it has scrolled off, both values are 0.
     */
    public void adjustContentRoundRadius() {
        Rect visibleRec = new Rect();

        if (layoutManager.findViewByPosition(0) != null) {
            layoutManager.findViewByPosition(0).getGlobalVisibleRect(visibleRec);

            content.adjustRadius(
                    layoutManager.findViewByPosition(0).getHeight(),
                    visibleRec.height());
        } else {
            content.adjustRadius(0, 0);
        }
    }

    /**
     * Resets the flag even when detached. With an activity it restores the drawer and toolbar,
     * empties the adapter's selection set, rebinds visible rows, restores the title, rebuilds the
     * menu and re-enables rounding.
     */
    public void onSelectModeOff() {
        isMultiSelect = false;

        if (mActivity == null) {
            return;
        }
        mActivity.setDrawerVisibility(true);
        ((AddressBookActivity) requireActivity()).setToolbarStatusVisibility(View.VISIBLE);
        ((AddressBookActivity) requireActivity()).updateToolbarStatus();
        ((AddressBookActivity) requireActivity()).updateToolbarStyle();

        mAdapter.getSelectedList().clear();
        updateAdapterVisibleItems();

        mActivity.setToolbarTitle(getString(R.string.app_name_localized));
        getActivity().invalidateOptionsMenu();

        content.enableRounding();
        adjustContentRoundRadius();
    }

    /**
     * Hides the floating button, drawer and toolbar status, then rebuilds the menu so
     * onCreateOptionsMenu shows the selection actions.
     */
    public void onSelectedModeOn() {
        isMultiSelect = true;
        btnFloating.setVisibility(View.GONE);
        mActivity.setDrawerVisibility(false);
        ((AddressBookActivity) requireActivity()).setToolbarStatusVisibility(View.GONE);
        ((AddressBookActivity) requireActivity()).updateToolbarStyle();
        getActivity().invalidateOptionsMenu();
        content.disableRounding();
    }

    /**
     * Works on the adapter's own selection set. Example: selecting A from empty turns selection
     * mode on and shows "1"; deselecting A shows "0" and then leaves the mode, returning early
     * because onSelectModeOff already rebinds rows.
     */
    public void onEventMainThread(EventContactSelected event) {
        final Set<String> selected = mAdapter.getSelectedList();

        if (event.isSelected()) {
            if (selected.size() == 0) {
                onSelectedModeOn();
            }
            selected.add(event.getDescription().getId());
            mActivity.setToolbarTitle(String.valueOf(selected.size()));
        } else {
            selected.remove(event.getDescription().getId());
            mActivity.setToolbarTitle(String.valueOf(selected.size()));

            if (selected.size() == 0) {
                onSelectModeOff();
                return;
            }
        }

        updateAdapterVisibleItems();
    }


    /**
     * Rows are rebound before the set is read; an empty set leaves selection mode, otherwise the
     * count becomes the title.
     */
    public void onEventMainThread(EventOnGroupCheckboxClicked event) {

        updateAdapterVisibleItems();
        final Set<String> selected = mAdapter.getSelectedList();
        if (selected.size() == 0) {
            onSelectModeOff();
        } else {
            mActivity.setToolbarTitle(String.valueOf(selected.size()));
        }
    }

    public void onEventMainThread(final EventOnUnreadChatsUpdated e) {
        updateAdapterVisibleItems();
    }

    /**
     * Rebinds the visible rows plus up to two rows on each side, clamped to the adapter. Example:
     * with rows 1 to 8 visible and 10 items, the start offset is 1 (1-2 < 0, 1-1 = 0) and the end
     * offset is 1 (8+2 = 10 is out of range), so rows 0 to 9 are notified.
     */
    public void updateAdapterVisibleItems() {
        if (layoutManager == null) {
            return;
        }

        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        int possibleOffsetStart = 0;
        int possibleOffsetEnd = 0;
        int maxOffset = 2;

        for (int i = maxOffset; i >= 0; i--) {
            if ((start - i) >= 0) {
                possibleOffsetStart = i;
                break;
            }
        }

        for (int i = maxOffset; i >= 0; i--) {
            if ((end + i) < mAdapter.getItemCount()) {
                possibleOffsetEnd = i;
                break;
            }
        }

        start = start - possibleOffsetStart;
        end = end + possibleOffsetEnd;
        for (int i = start; i <= end; i++) {
            mAdapter.notifyItemChanged(i);
        }
    }

    /**
     * Get JNI manager.
     *
     * @return jni manager
     */
    protected JniMethodConvention getJniManager() {
        return VCEngine.getManagers().getAppLogic().getJniManager();
    }

    /**
     * Called when a hardware key is pressed.
     *
     * @param keyCode key code
     * @param event   key event
     * @return true if event handled
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A search key press returns true only when openSearch expanded the view. Otherwise
        // control falls through to the default branch and returns false, as it does for every
        // other key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                if (openSearch()) {
                    return true;
                }
            default:
                break;
        }
        return false;
    }

    /**
     * Returns true only when the search item exists and was collapsed. Expanding it also triggers
     * the expand listener, which repeats most of the floating-button cleanup below.
     */
    private boolean openSearch() {
        if (mSearchMenuItem != null && !mSearchMenuItem.isActionViewExpanded()) {
            mSearchMenuItem.expandActionView();

            if (isMenuOpen) {
                ViewUtils.rotateAnimationClose(btnFloating);
                isVisible = false;
                btnFloating.setVisibility(View.GONE);
                collapseFABs(ClientRights.currentRights().createMulticonference);
                showBackgroundView(false);
                isMenuOpen = false;
            } else {
                btnFloating.setVisibility(View.GONE);
                isVisible = false;
            }
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless the search item is currently expanded.
     */
    private void closeSearch() {
        if (mSearchMenuItem != null && mSearchMenuItem.isActionViewExpanded()) {
            mSearchMenuItem.collapseActionView();
        }
    }

    /**
     * Helper method to get connection change handler.
     *
     * @return connection change handler
     */
    private IConnectionChangesHandler getConnectionChangesHandler() {
        return VCEngine.getManagers().getAppLogic().getConnectionChangesHandler();
    }

    private void scrollToPeer(String peerId) {

    }

    private void scrollToMissedCallPeerIfNeed(String peerId) {
    }

    /**
     * The only state handling on stop is hiding the keyboard.
     */
    private void saveState() {
        hideKb();
    }

    /**
     * Show import dialog to user.
     */
    protected void showSocialImportDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof AddressBookActivity) {
            ((AddressBookActivity) getActivity()).showImportDialog();
        }
    }

    /**
     * Chooses the menu by dialog id: contact, chat, conference or group. It returns null for any
     * other id. Only the contact and group branches check args for null.
     */
    @Override
    public MenuDialogConfiguration onConfigureMenuDialog(int dialogId, Bundle args) {
        if (MenuDialogConfiguration.CONTACT_MENU_DIALOG_ID == dialogId && args != null) {
            final String peerId = args.getString(MenuDialogConfiguration.MENU_DIALOG_PEER_ID_EXTRA);
            final String peerName = args.getString(MenuDialogConfiguration.MENU_DIALOG_PEER_NAME_EXTRA);
            return MenuDialogConfigurationBuilder.buildContactDialog(requireContext(),
                    peerId,
                    peerName,
                    new SimpleMenuDialogListener() {
                        @Override
                        public void onMenuItemClick(int itemId) {
                            super.onMenuItemClick(itemId);

                            // Call and join both lead to makeCall with the same id.
                            if (itemId == requireContext().getResources().getInteger(R.integer.menu_contact_call)) {
                                makeCall(peerId);
                            }
                            if (itemId == requireContext().getResources().getInteger(R.integer.menu_contact_join)) {
                                makeCall(peerId);
                            }
                            if (itemId == requireContext().getResources().getInteger(R.integer.menu_contact_chat)) {
                                showChat(peerId, "");
                            }
                            if (itemId == requireContext().getResources().getInteger(R.integer.menu_contact_information)) {
                                showProfile(peerId);
                            }
                            if (itemId == requireContext().getResources().getInteger(R.integer.menu_contact_add_to_ab)) {
                                ContactActions.addToAb(getActivity(), peerId);
                            }
                            if (itemId == requireContext().getResources().getInteger(R.integer.menu_contact_delete_from_ab)) {
                                ContactActions.removeFromAbWithConfirm(getActivity(), peerId);
                            }
                            // Any contact menu choice ends selection mode.
                            if (isMultiSelect) {
                                onSelectModeOff();
                            }
                        }
                    });
        }

        // Chat menu: the chat id arrives under the peer-id extra, and the title is looked up
        // before an item is chosen.
        if (dialogId == MenuDialogConfiguration.CHAT_AB_DIALOG) {
            final String chatId = args.getString(MenuDialogConfiguration.MENU_DIALOG_PEER_ID_EXTRA);
            final String chatTitle = ChatManagerHelper.getGroupChatTitle(chatId);
            return MenuDialogConfigurationBuilder.buildABChatDialog(requireContext(),
                    chatId,
                    new SimpleMenuDialogListener() {
                        @Override
                        public void onMenuItemClick(int itemId) {
                            if (itemId == requireContext().getResources().getInteger(R.integer.chat_contact_information)) {
                                Intent intent = new Intent(getOwnerActivity(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT_INFO));
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.putExtra(CustomIntent.EXTRA_CHAT_ID, chatId);
                                startActivity(intent);
                            }

                            if (itemId == requireContext().getResources().getInteger(R.integer.chat_contact_open_chat)) {
                                ChatPage chatPage = new ChatPage(chatId, chatTitle, ChatManagerHelper.getParticipants(chatId));
                                final Intent intent = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT));
                                intent.setFlags(intent.getFlags()
                                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("CHAT", chatPage);
                                VCEngine.appInfo().getAppCtx().startActivity(intent);
                            }

                            // A conference starts only for chats with more than one participant.
                            // Every participant except the user is queued before the conference
                            // screen opens.
                            if (itemId == requireContext().getResources().getInteger(R.integer.chat_contact_start_conference)) {
                                final String[] participants = JniChatManager.GetInstance().GetParticipants(chatId);
                                if (participants != null && participants.length > 1) {
                                    String myId = MyProfile.getNormalizeMyId();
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

                            // Deletion waits for confirmation. Afterwards it posts a sticky
                            // EventChatDeleted, which this fragment's handler turns into a reload.
                            if (itemId == requireContext().getResources().getInteger(R.integer.chat_contact_delete)) {
                                ChatDialogs chatDialogs = new ChatDialogs();
                                chatDialogs.alertDeleteChat(getActivity(), ChatPage.createChatPage(chatId), new ChatDialogs.OnClickListener() {
                                    @Override
                                    public void onPositiveClick(boolean pressed) {
                                        ChatManagerHelper.deleteChat(chatId, pressed);
                                        EventBus.getDefault().postSticky(new EventChatDeleted(chatId));
                                        if (getActivity() instanceof Chat) {
                                            getActivity().onBackPressed();
                                        }
                                    }

                                    @Override
                                    public void onNegativeBntClick() {

                                    }
                                });
                            }
                            // Runs right after any item is handled, before a delete confirmation
                            // is answered.
                            onSelectModeOff();
                        }
                    });
        }

        // Conference menu: the id and title come from the peer id and name extras.
        if (dialogId == MenuDialogConfiguration.CONFERENCE_AB_DIALOG) {
            final String conferenceID = args.getString(MenuDialogConfiguration.MENU_DIALOG_PEER_ID_EXTRA);
            final String conferenceTitle = args.getString(MenuDialogConfiguration.MENU_DIALOG_PEER_NAME_EXTRA);

            return MenuDialogConfigurationBuilder.buildABConferenceDialog(requireContext(),
                    conferenceID,
                    conferenceTitle,
                    new SimpleMenuDialogListener() {
                        @Override
                        public void onMenuItemClick(int itemId) {
                            // After confirmation, the conference id is stored as hidden in
                            // preferences and its row is removed from the adapter.
                            if (itemId == requireContext().getResources().getInteger(R.integer.conference_item_menu_delete)) {
                                new AlertGenerator().alert(requireContext(), getString(R.string.conference_delete_dialog_message, conferenceID),
                                        () -> {
                                            mPm.addHiddenConference(conferenceID);
                                            mAdapter.removeMultiChatOrConference(conferenceID);
                                        }, () -> {
                                        }, getString(R.string.delete_btn), getString(R.string.cancel));
                            }

                            // Calls the conference through the "\c\" prefix that marks conference
                            // ids.
                            if (itemId == requireContext().getResources().getInteger(R.integer.conference_item_menu_call)) {
                                makeCall("\\c\\" + conferenceID);
                            }

                            onSelectModeOff();
                        }
                    });
        }

        // Group menu: item ids 9, 10 and 11 exist only inside this dialog and are matched in the
        // switch below.
        if (MenuDialogConfiguration.GROUP_MENU_DIALOG_ID == dialogId && args != null) {
            final String groupName = args.getString("GROUP_NAME");
            final int groupId = args.getInt("GROUP_ID");

            MenuDialogConfiguration config = new MenuDialogConfiguration();
            config.setTitle(groupName);
            config.addMenuItem(9, getString(R.string.menu_conference_title))
                    .addMenuItem(10, getString(R.string.group_edit))
                    .addMenuItem(11, getString(R.string.group_delete_menu));
            config.setMenuListener(new SimpleMenuDialogListener() {
                @Override
                public void onMenuItemClick(int itemId) {
                    switch (itemId) {
                        case 9: {
                            Intent intentConference = new Intent(requireContext(), App.appInfo().getActivity(ActivitySwitcher.ActivityType.CONFERENCE_ACTIONS));
                            Set<String> peerIds = VCEngine.getManagers().getAppLogic().getJniManager().GetContactGroup(groupId).getPeerList();
                            for (String peerId : peerIds) {
                                MyProfile.getContacts().addConferenceInterlocutor(peerId);
                            }
                            startActivity(intentConference);
                            break;
                        }
                        case 10: {
                            Intent intent = new Intent(requireContext(), App.appInfo().getActivity(ActivitySwitcher.ActivityType.EDIT_GROUP));
                            intent.putExtra("GROUP_ID", groupId);
                            intent.putExtra("GROUP_NAME", groupName);
                            startActivity(intent);
                            break;
                        }
                        // The reload runs right after the delete dialog is added, before the user
                        // answers. getAllContacts drops it if a load is already pending.
                        case 11: {
                            getFragmentManager().beginTransaction()
                                    .add(DeleteGroupDialogFragment.getInstance(groupId, groupName), "DELETE_GROUP_DIALOG")
                                    .commit();
                            updateContactList();
                            break;
                        }
                        default:
                            break;
                    }
                    onSelectModeOff();
                }
            });
            return config;
        }
        // Returned for dialog ids this fragment does not configure.
        return null;
    }

    public void onEventMainThread(EventOnChatUpdated event) {
        AppLogger.i(TAG, "EventOnChatUpdated");
        final String chatId = event.chatId;
        mAdapter.updateChatInfo(chatId);
    }

    /**
     * In OLD_CHAT state the user's own message only refreshes the chat row. Every other message
     * goes to the adapter as received.
     */
    public void onEventMainThread(EventOnMessageAddedAB event) {
        AppLogger.i(TAG, "EventOnNewChatItemReceived");
        if (event.jniChatItem.isMy && JniChatManager.getChatState() == JniChatManager.ChatState.OLD_CHAT) {
            String chatId = event.jniChatItem.chatId;
            mAdapter.updateChatInfo(chatId);
        } else {
            mAdapter.onMessageReceived(event.jniChatItem);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEventMainThread(EventOnChatDraftAdded event) {
        AppLogger.i(TAG, "EventOnChatDraftAdded");
        mAdapter.updateChatInfo(event.draftLocal.chatId);
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEventMainThread(EventBanListUpdated event) {
        AppLogger.i(TAG, "Receive EventBanListUpdated");
    }

    /**
     * The sticky event is removed only when the adapter exists, so an event arriving before setup
     * stays on the bus.
     */
    public void onEventMainThread(EventOnUnreadCountUpdated event) {
        String chatId = event.chatId;
        int unreadCount = event.unreadCount;
        if (mAdapter!= null) {
            AppLogger.i(TAG, "EventOnUnreadCountUpdated, chatId - " + chatId + ", unread count - " + unreadCount);
            mAdapter.updateUnreadCountChat(chatId, unreadCount);
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    public void onEventMainThread(EventChatDeleted event) {
        updateContactList();
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Ignored calls and "#tel:" peers return before the sticky event is removed. When the adapter
     * is missing, the event is removed without being applied.
     */
    public void onEventMainThread(final EventCallAdded event) {
        AppLogger.i(TAG, "EventCallAdded");
        if (null != mAdapter) {
            if(event.getCallInfo().shouldIgnore() || event.getCallInfo().getPeerId().contains(PREFIX_TEL)) {
                return;
            }
            mAdapter.onCallReceived(event.getCallInfo());
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Removes the peer's rows outside the recent section; a null id changes nothing.
     */
    public void onEventMainThread(EventPeerRemoved event) {
        final String peerId = event.getPeerId();
        if (null != peerId && mAdapter != null) {
            mAdapter.removeItemExcludeRecent(peerId);
        }

        EventBus.getDefault().removeStickyEvent(event);
    }


    /**
     * A non-null result only triggers a rebind of the rows near the screen.
     */
    public void onEventMainThread(final EventEndStatusUpdate event) {
        if (mAdapter != null && event.getResult() != null) {
            updateAdapterVisibleItems();
        }
    }

    public void onEventMainThread(final EventGroupCountUpdated groupCountUpdated) {
        mAdapter.updateGroupCount(groupCountUpdated.groupName);
    }

    /**
     * A status change for the user's own id refreshes the toolbar status after 500 ms on the main
     * handler.
     */
    public void onEventMainThread(final EventPeerStatusUpdated event) {
        AppLogger.i("BusEvent", "Receive EventPeerDetailsUpdated");
        if (event.getPeerId().equals(MyProfile.getMyId())) {
            VCEngine.getHandler().postDelayed(() -> mActivity.updateToolbarStatus(), 500);
        }
        EventBus.getDefault().removeStickyEvent(event);

    }

    /**
     * Looks only at attached child views, maps each to its adapter position, and rebinds the first
     * row whose peer id matches the updated peer.
     */
    public void onEventMainThread(final EventExtStatusUpdated event) {
        if (layoutManager != null) {
            SortedList<AddressBookItem> contactList = mAdapter.getContactList();
            int childCount = layoutManager.getChildCount();

            final PeerDescription updatedPeer = event.getUpdatedPeer();
            final String peerId = updatedPeer.getId();
            View child;
            for (int i = 0; i < childCount; i++) {
                child = layoutManager.getChildAt(i);
                if (child != null) {
                    int position = layoutManager.getPosition(child);
                    if (position >= 0) {
                        AddressBookItem item = contactList.get(position);
                        if (item instanceof PeerDescription &&
                                ((PeerDescription) item).getId().equals(peerId)) {
                            AppLogger.i(TAG, "Update visible status for " + peerId);
                            mAdapter.notifyItemChanged(position);
                            break;
                        }
                    }
                }
            }
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Calls the one-argument overload, not the list-scanning missed-call method above.
     */
    public void onEventMainThread(EventChatBuzzMessage event) {
        AppLogger.i(TAG, "EventChatBuzzMessage");
        scrollToMissedCallPeerIfNeed(event.getPeerId());
    }

    /**
     * Re-reads the social manifest flag and rebuilds the invite row for the current search state.
     */
    public void onEventMainThread(EventSocialIconRecieved e) {
        mHasSocialManifest = hasSocialManifest();
        mAdapter.addInviteButton(isSearchViewExpanded, mHasSocialManifest);
    }

    private boolean hasSocialManifest() {
        return PropertiesChecker.hasSocialManifest();
    }

    /**
     * URL-decodes the id as UTF-8; for example, "a%40b" becomes "a@b" and "+" becomes a space. If
     * the encoding is unsupported, the input is returned unchanged.
     */
    private String convertIdToHex(String id) {
        try {
            id = URLDecoder.decode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppLogger.printStackTraceI(e);
        }
        return id;
    }

    private final ScreenOffReceiver mScreenOffReceiver = new ScreenOffReceiver();

    /**
     * Despite the receiver's name, the filter matches only the screen-on action. Registration is
     * skipped when the fragment has no activity.
     */
    private void initScreenOffReceiver() {
        IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
        if (null != getActivity()) {
            getActivity().registerReceiver(mScreenOffReceiver, filter);
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; it is
     * logged here, for example after a resume that had no activity.
     */
    private void unregisterScreenOffReceiver() {
        try {
            if (null != getActivity()) {
                getActivity().unregisterReceiver(mScreenOffReceiver);
            }
        } catch (IllegalArgumentException e) {
            AppLogger.e(getClass().getSimpleName(), "Unable to unregister ScreenOffReceiver: " + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Called on EventSocialNetworkInfoReceived; subclasses may override to define actions.
     */
    protected void onSocialNetworkInfoReceived() {

    }

    public void onEventMainThread(EventCheckInet event) {
        onInternetUpdate();
    }

    /**
     * A cleared event removes missed calls from the given peer. Otherwise a non-null peer gets a
     * missed-call entry.
     */
    public void onEventMainThread(EventMissedCallUpdated event) {
        if (event.isCleared()) {
            if(null != mAdapter) {
                mAdapter.clearMissedCalls(event.missedCallFrom());
            }
        } else if(null != event.missedCallFrom() && null != mAdapter) {
            mAdapter.addMissedCall(event.missedCallFrom(), true);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Only cleared updates are applied. The sticky event is removed either way.
     */
    public void onEventMainThread(EventUnreadChatUpdated event) {
        if (event.isCleared() && null != mAdapter) {
            mAdapter.clearUnreadMessages(event.getChatId());
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Forwards the list to onPeerListUpdated, which reloads for any non-null list.
     */
    public void onEventMainThread(EventPeerListUpdated event) {
        onPeerListUpdated(event.getPeerList());
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEventMainThread(EventSocialNetworkInfoReceived event) {
        onSocialNetworkInfoReceived();
    }

    /**
     * Only logs; a screen-off event does nothing.
     */
    public void onEventMainThread(final ScreenEvent e) {
        if (!e.isOffEvent()) {
            log("Action Screen On Performed, peerList will update");
        }
    }

    public void onEventMainThread(EventLoginStarted event){
        onLoginStarted();
    }

    /**
     * Applies the server hits through updateSearchResults, which runs on an executor. The flag is
     * then set so search() knows this query's server reply has arrived.
     */
    public void onEventMainThread(final EventSearchResults event) {
        updateSearchResults(event.results);
        serverSearchComplete = true;

    }

    /**
     * Writes the static index that scrollToSavedPositionIfNeed reads; -1 disables restoring.
     */
    public static void setSavedScrollIndex(int savedScrollIndex) {
        AddressBookFragment.savedScrollIndex = savedScrollIndex;
    }

    public void onEventMainThread(EventSearchWActionBar event) {
        onSearchWithActionBar();
    }

    /**
     * Paired with setCustomParams. onPrepareOptionsMenu resets the value to null after acting on
     * it.
     */
    public Bundle getCustomParams() {
        return mCustomParams;
    }

    public void setCustomParams(Bundle params) {
        this.mCustomParams = params;
    }

    /**
     * Returns null instead of throwing when the host is missing or of another type.
     */
    public AddressBookActivity getAddressBook() {
        Activity activity = getActivity();
        if (activity instanceof AddressBookActivity) {
            return (AddressBookActivity) activity;
        } else {
            return null;
        }
    }

    public void closeMainMenu() {
        AddressBookActivity activity = getAddressBook();
        if (activity != null) {
            activity.closeMenu();
        }
    }

    /**
     * Check if app has permission.
     *
     * @param permissionType permission type
     * @return true if has permission, false otherwise
     */
    protected boolean hasPermissions(String permissionType) {
        // Only a TCBaseActivity host can answer; any other host, or no host, counts as missing
        // permission.
        final Activity activity = getActivity();
        if (activity instanceof TCBaseActivity) {
            return ((TCBaseActivity) activity).hasPermission(permissionType);
        }
        log("mActivity is not the instance of TCBaseActivity, hasPermissions = false ");
        return false;
    }

    public ContactListAdapter getAdapter() {
        return mAdapter;
    }

    protected void log(String msg) {
        AppLogger.i(getClass().getSimpleName(), msg);
    }

    @Override
    public void setTheme() {
        ThemeChangeListener.super.setTheme();
    }

    /**
     * Uses the user's color for the attribute when a primary color is set, and the default theme
     * color otherwise.
     */
    @Override
    public int getColorAttr(int attrColor) {
        ThemeHelper themeHelper = App.getThemeHelper();
        return themeHelper.isPrimaryColorSet() ? themeHelper.getUserColor(attrColor) : themeHelper.getDefaultColor(attrColor);
    }
}
