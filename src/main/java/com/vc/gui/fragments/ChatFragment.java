/*
 * Drives one chat screen. It inflates the layout and wires the top toolbar, the bottom toolbar and
 * a reversed RecyclerView of chat items, then builds a ChatVM from the ChatPage and observes its
 * LiveData (view mode, title, chat id, participants, avatar, close flag, search result) to refresh
 * the UI. The view mode is the central state: setupViewMode swaps the base, search and
 * multi-select toolbar containers, the options menu and swipe enablement, and handlers change mode
 * through mChatVM.setupViewMode rather than directly. Selected messages are kept in step in two
 * stores, the ViewModel's selectedChatContent list and the ChatItemsHolder singleton, which also
 * carries the reply, edit or forward message mode to the bottom toolbar. EventBus events delivered
 * on the main thread update peer status, conference state, attachments, uploads and picked files;
 * registration starts when the view is created and ends in onDestroyViewImpl.
 */
package com.vc.gui.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.MediaForShareHolder;
import com.vc.data.chat.ChatPage;
import com.vc.data.chat.Files.ChatFileManager;
import com.vc.data.chat.Files.MediaContentObserver;
import com.vc.data.chat.Files.TCFileEntry;
import com.vc.data.chat.VisibleChatsHolder;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerStatusHelper;
import com.vc.data.contacts.PeerStatusInfo;
import com.vc.data.enums.CallTypePolicy;
import com.vc.data.enums.AttachType;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.JniConferenceType;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.Chat;
import com.vc.gui.dialogs.ChatDialogs;
import com.vc.gui.dialogs.HangupDialogFragment;
import com.vc.gui.dialogs.menu.ChatAttachmentFragment;
import com.vc.gui.dialogs.menu.MenuBottomFragment;
import com.vc.gui.dialogs.menu.MenuDialogCallBack;
import com.vc.gui.dialogs.menu.MenuDialogConfiguration;
import com.vc.gui.dialogs.menu.SimpleMenuDialogListener;
import com.vc.gui.logic.ChatTxtSearchResult;
import com.vc.gui.logic.IChatView;
import com.vc.gui.logic.ItemSwipeHelper;
import com.vc.gui.logic.RecyclerViewLayoutController;
import com.vc.gui.logic.ShareHelper;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.gui.logic.adapters.ChatItemsListAdapter;
import com.vc.gui.logic.listview.ChatItemContentViewHolder;
import com.vc.gui.views.AvatarView;
import com.vc.gui.views.ChatBottomToolBar;
import com.vc.gui.views.CounterFab;
import com.vc.gui.views.StatusView;
import com.vc.gui.views.SwipeListener;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventAttachButtonPressed;
import com.vc.intent.EventCallRejected;
import com.vc.intent.EventChangeAttachView;
import com.vc.intent.EventChatDeleted;
import com.vc.intent.EventEndStatusUpdate;
import com.vc.intent.EventExtStatusUpdated;
import com.vc.intent.EventFileSelected;
import com.vc.intent.EventLogout;
import com.vc.intent.EventMediaItemClick;
import com.vc.intent.EventMediaUploadFinished;
import com.vc.intent.EventPeerAdded;
import com.vc.intent.EventPeerRemoved;
import com.vc.intent.EventRequestPermission;
import com.vc.intent.EventRequestSelectFile;
import com.vc.intent.EventShowForwardFragment;
import com.vc.intent.EventShowProfile;
import com.vc.intent.chat.EventOnChatHistoryCleared;
import com.vc.intent.chat.EventOnChatInitialized;
import com.vc.intent.chat.EventScrollToFirstItem;
import com.vc.interfaces.INotificationsStorage;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.ChatPermissionHelper;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.chat.JniChatTypes;
import com.vc.model.ActivitySwitcher;
import com.vc.model.ChatItemsHolder;
import com.vc.model.Participant;
import com.vc.model.VCEngine;
import com.vc.utils.ChatUtils;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.FileDownloader;
import com.vc.utils.FileManager;
import com.vc.utils.LibUtils;
import com.vc.utils.SoftKeyboardUtils;
import com.vc.utils.convertvalues.DateTimeHelper;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * The fragment itself is handed out as the click, long-click, reply-click, menu-dialog and
 * selection-count callback, so the adapter, ChatItemsHolder and MenuBottomFragment all call back
 * into this one object.
 */
public class ChatFragment extends CtlAppStateFragment implements
        View.OnClickListener,
        ChatMsgNavigationFragment.INavigationListener,
        ThemeChangeListener,
        MenuDialogCallBack,
        ChatItemContentViewHolder.ItemClickListener,
        ChatItemContentViewHolder.ItemLongClickListener,
        ChatItemsHolder.ItemsCountChangeListener,
        ChatItemContentViewHolder.ReplyClickListener,
        IChatView {

    private final String TAG = ChatFragment.class.getSimpleName();
    /**
     * Bundle key for the ChatPage that onSaveInstanceState rebuilds from live values; onCreateImpl
     * and onViewStateRestored read it back under the same key.
     */
    private final String CHAT_PAGE_ARG = "chat_page_arg";

    /**
     * Root view of the inflated layout, kept so setTheme can repaint its background.
     */
    protected View mView;

    /**
     * Pixel size for the group avatar, filled only on the group branch of updateAvatar from one of
     * two dimension resources, depending on TV mode.
     */
    private int mDefaultImgSize;

    private Toolbar mToolbar;

    //Toolbar base view
    private AvatarView ivAvatar;
    private StatusView ivStatusView;
    private ImageView ivBlockStatus;
    private ImageButton btnCall, btnAdd;
    private ProgressBar progressBar;
    private ProgressBar loadingProgressBar;
    private TextView tvTitle, tvSubTitle;
    private View baseToolBarView;

    //toolbar search view
    private View searchToolBarView;
    //toolbar selected view
    private View selectToolBarView;

    //Bottom toolbar
    private ChatBottomToolBar mChatBottomToolBar;

    //Chat list
    private RecyclerView mChatItemRecyclerView;
    /**
     * Created once the recycler and bottom toolbar exist; setFirstPosition is used by the FAB
     * click and by EventScrollToFirstItem.
     */
    private RecyclerViewLayoutController recyclerLayoutController;

    //Swipe for change chat
    private LinearLayout swipeLayout;
    //Fab
    private CounterFab counterFab;

    //Date in chat
    private View dateView;
    private TextView tvDate;

    private ImageView btnSearchTextClear;
    // Selected Chat items
    private ImageView btnSelectedCopy, btnSelectedReply, btnSelectedForward, btnSelectedDel;
    private TextView tvSelectedCount;
    private EditText etSearch;

    /**
     * Built at the start of onViewCreatedImpl, before initUI, because initRecyclerView installs it
     * as the adapter and passes it to ItemSwipeHelper.
     */
    private ChatItemsListAdapter chatItemsAdapter;

    private ItemSwipeHelper itemSwipeHelper;

    private PreferencesManager pm;

    /**
     * Constructed from mChatPage after initUI has run, so any code reached from initUI sees the
     * value left over from an earlier view, or null on first creation.
     */
    private ChatVM mChatVM;

    /**
     * Cached references to ChatVM's LiveData, assigned in initValues; many methods read getValue()
     * directly, so none of them may run before onViewCreatedImpl.
     */
    private LiveData<IChatView.ViewMode> mViewMode;
    private LiveData<ChatTxtSearchResult> foundTxtResult;
    /**
     * Not observed: handlers read and change this list in place, and every access assumes its
     * value is non-null through Objects.requireNonNull.
     */
    private LiveData<ArrayList<JniChatItem>> selectedChatContent;
    private LiveData<Boolean> isLoading;
    private LiveData<String> mTitle;
    private LiveData<HashSet<String>> participants;
    private LiveData<Object> mAvatarObj;
    private LiveData<Boolean> mNeedClose;
    private LiveData<String> mChatId;

    /**
     * The page this screen shows, taken from setChatPage or from the saved-state bundle; ChatVM is
     * built from it.
     */
    private ChatPage mChatPage;

    /**
     * Created with the no-argument constructor in onCreateImpl, so it posts to the looper of the
     * thread running onCreate; used for the progress bar and the delayed keyboard show.
     */
    private Handler mHandler;
    /**
     * Kept separate from mHandler so that removeCallbacksAndMessages(null) in setDate cancels only
     * pending date fades and never the other posts.
     */
    private Handler hideDateHandler;
    /**
     * Timestamp of the day currently shown in the floating date badge; 0 means setDate has not
     * been called yet.
     */
    private long mTime = 0l;

    /**
     * Preferred call type string read from preferences once per fragment creation.
     */
    private String callType;
    /**
     * True for AUDIO and ASK_MODE; it picks the toolbar call icon and the call kind of the toolbar
     * button, while the options menu offers the opposite kind.
     */
    private boolean isAudioCallPreferred;

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    /**
     * Must be called before the fragment is created; onCreateImpl finishes the activity when no
     * page is set or saved.
     */
    public void setChatPage(ChatPage chatPage) {
        mChatPage = chatPage;
    }

    @Override
    public void onCreateImpl(@Nullable Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Preferences are read through the application context; later reads cover the call type
        // and the saved theme.
        pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
        mHandler = new Handler();
        hideDateHandler = new Handler();
        new ViewModelProvider(this);

        // A page given through setChatPage wins over saved state; the bundle is used only when
        // none was set.
        if (mChatPage == null && savedInstanceState != null) {
            mChatPage = savedInstanceState.getParcelable(CHAT_PAGE_ARG);
        }

        if (mChatPage == null) {
            getActivity().finish();
        }

        callType = pm.getPreferredCallType();
        // ASK_MODE counts as audio here, so with ASK_MODE the toolbar shows the phone icon and
        // calls audio, and the overflow menu shows a video call entry.
        isAudioCallPreferred = callType.equals(CallTypePolicy.AUDIO.toString())
                || callType.equals(CallTypePolicy.ASK_MODE.toString());

    }

    @Nullable
    @Override
    public View onCreateViewImpl(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Three outcomes: an existing page is kept, a saved page is read from the bundle, or with
        // neither the host Chat activity is asked to open the address book.
        super.onViewStateRestored(savedInstanceState);
        // Restore chat page from saved state instance
        if (mChatPage != null) {
            AppLogger.i(TAG, "onViewStateRestored chat page exists, continue");
        } else if (savedInstanceState != null) {
            mChatPage = savedInstanceState.getParcelable(CHAT_PAGE_ARG);
        } else {
            AppLogger.i(TAG, "onViewStateRestored chat page is null, finish");
            openAddressBook();
        }
    }

    @Override
    protected void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // The order of the following steps matters: adapter, views, recycler link, layout
        // controller, event registration, ViewModel, then observers and the share dialog that read
        // ViewModel values.
        super.onViewCreatedImpl(view, savedInstanceState);
        chatItemsAdapter = new ChatItemsListAdapter(this, this, this);
        this.mView = view;
        initUI(mView);
        chatItemsAdapter.setRecyclerView(mChatItemRecyclerView);//call after init recycler view
        // Needs both the recycler and the bottom toolbar, which initUI has just bound.
        recyclerLayoutController = new RecyclerViewLayoutController(mChatItemRecyclerView, mChatBottomToolBar);
        // Also called from onResumeImpl; the isRegistered guard in subscribeToEvents keeps a
        // single EventBus registration.
        subscribeToEvents();
        mChatVM = new ChatVM(mChatPage);
        // Set again here because initBottomToolbar ran during initUI, before this ViewModel
        // existed.
        mChatBottomToolBar.setBottomToolBarListener(mChatVM);
        initValues();
        // Runs after initValues so that mChatId, mTitle and participants are already bound when a
        // pending share is turned into a send dialog.
        initChatDialog();
    }

    /**
     * Observers are bound to the fragment's lifecycle, so each callback first fires with the
     * latest value once the fragment is started and stops after it is destroyed.
     */
    private void initValues() {
        mViewMode = mChatVM.getViewMode();
        mViewMode.observe(this, viewMode -> {
            setupViewMode(viewMode);
        });

        mTitle = mChatVM.getChatTitle();
        mTitle.observe(this, title -> {
            setTitle(title);
        });

        mChatId = mChatVM.getChatId();
        // setChatId ignores its argument and reads mChatId.getValue(), which is the same value
        // delivered here.
        mChatId.observe(this, chatId -> {
            setChatId(chatId);
        });

        participants = mChatVM.getParticipant();
        participants.observe(this, items -> {
            onParticipantsListUpdates(items);
        });

        mAvatarObj = mChatVM.getAvatarObj();
        // The delivered avatar object is not used; the change only triggers a full updateAvatar
        // from current values.
        mAvatarObj.observe(this, avatar -> {
            updateAvatar();
        });

        mNeedClose = mChatVM.getCloseViewObj();
        mNeedClose.observe(this, close -> {
            closeChatView(close);
        });

        // observe search results
        foundTxtResult = mChatVM.getSearchResult();
        foundTxtResult.observe(this, txtResult -> {
            onFoundResultChanged(txtResult);
        });

        // Only the reference is taken; the list is read and changed directly by the selection
        // handlers.
        selectedChatContent = mChatVM.getSelectedChatContent();
    }

    public void hideNotification() {
        // Notifications are keyed by chat id for group chats and by the participant id for
        // person-to-person chats.
        VCEngine.getManagers().getData().getNotificationsStorage().removeNotification(mChatPage.isGroup
                ? mChatPage.getChatId() : mChatPage.getParticipantId(),true);
    }

    @Override
    protected void onStartImpl() {
        super.onStartImpl();
        // The chat is initialised on every start, not only on first creation.
        mChatVM.initChat();
        // Registered on start and removed in onStopImpl; setChatId adds it again whenever a
        // non-empty chat id arrives.
        VisibleChatsHolder.getInstance().addChatId(getChatId());
        showForwardViewIfNeed();
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Re-registers EventBus if needed and restores theme, permission-dependent buttons and any
        // selection still held by the ViewModel.
        subscribeToEvents();
        setTheme();
        updateToolbar();
        setSelectedMode();
    }

    @Override
    public void onStopImpl() {
        // Removed before calling super so the chat stops counting as visible as soon as the stop
        // begins.
        VisibleChatsHolder.getInstance().removeChatId();
        super.onStopImpl();
    }

    @Override
    protected void onPauseImpl() {
        super.onPauseImpl();
        // Hides the soft keyboard so it does not stay open over another screen.
        SoftKeyboardUtils.hideSoftKeyboard(getView());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        AppLogger.i(TAG, "onSaveInstanceState " + mChatPage.toString());
        // The page is rebuilt from the live chat id, title and participants rather than saving
        // mChatPage, so a restore gets the state current at save time.
        ChatPage chatPage;
        if (isGroup()) {
            chatPage = new ChatPage(mChatId.getValue(), mTitle.getValue(),
                    (ArrayList<String>) getParticipants());
        } else {
            chatPage = new ChatPage(getP2pParticipant(), mChatId.getValue());
        }
        outState.putParcelable(CHAT_PAGE_ARG, chatPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroyViewImpl() {
        // Drops the adapter's recycler reference first, then tears down the bottom toolbar and all
        // event subscriptions.
        chatItemsAdapter.removeRecyclerView();//clear references of this fragment
        mChatBottomToolBar.onDestroyView();
        unSubscribeToEvents();
        // FileDownloader and ChatFileManager are singletons, so destroying this view cancels every
        // download task and clears the file manager state for the whole app.
        FileDownloader.getINSTANCE().removeAllTask();
        ChatFileManager.getInstance().clear();
        super.onDestroyViewImpl();
    }

    private void subscribeToEvents() {
        // Registering an already registered subscriber is an error in this EventBus, hence the
        // check; the adapter subscribes its own events each time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        chatItemsAdapter.subscribeEvents();
    }

    /**
     * Only called from onDestroyViewImpl, so event delivery continues while the fragment is paused
     * or stopped; the ViewModel and adapter drop their subscriptions too.
     */
    private void unSubscribeToEvents() {
        TraceHelper.printTraceMethodName();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mChatVM.unSubscribeToEvents();
        chatItemsAdapter.unsubscribeEvents();
    }

    private void showForwardViewIfNeed() {
        // A forward started elsewhere leaves Forward mode and the items in ChatItemsHolder; with a
        // non-empty selection the bottom toolbar offers to send them here.
        if (ChatItemsHolder.getInstance().getMessageMode() == JniChatTypes.MessageMode.Forward
                && !ChatItemsHolder.getInstance().getSelectedItems().isEmpty()) {
            mChatBottomToolBar.showForwardView();
        } else {
            // Any other leftover mode or selection is wiped so a stale reply, edit or selection
            // does not carry over into this chat.
            ChatItemsHolder.getInstance().clear();
        }
    }

    private void initUI(View view) {
        progressBar = view.findViewById(R.id.chat_progress);
        loadingProgressBar = view.findViewById(R.id.progress_bar);
        // Both toolbars are bound before the recycler because initRecyclerView passes
        // mChatBottomToolBar to its focus listener and to ItemSwipeHelper.
        initToolbar(view);
        initBottomToolbar(view);
        initRecyclerView(view);
        swipeLayout = view.findViewById(R.id.chat_layout_to_swipe);
        SwipeListener.onSwipe(getActivity(), swipeLayout);
        counterFab = view.findViewById(R.id.counter_fab);
        // Click resets the layout controller to the first position and then asks the adapter to
        // scroll to the next unread item.
        counterFab.setOnClickListener(v -> {
            recyclerLayoutController.setFirstPosition();
            chatItemsAdapter.scrollToNextUnreadItem();
        });
        // Long click jumps straight to the first item.
        counterFab.setOnLongClickListener(v -> {
            chatItemsAdapter.scrollToFirst();
            return false;
        });
        dateView = view.findViewById(R.id.chat_items_date);
        tvDate = view.findViewById(R.id.tv_item_date);
    }

    @Override
    public void setDate(long time) {
        // The first call only records the day and sets its text without showing the badge, so the
        // badge does not flash when the list first lays out.
        if (mTime == 0l) {
            mTime = time;
            tvDate.setText(ChatUtils.makeDayDividerTxt(mTime));
            return;
        }
        // Later calls make the badge fully opaque again, because an earlier fade leaves it visible
        // at alpha 0.
        dateView.setVisibility(View.VISIBLE);
        dateView.setAlpha(1f);

        // The text changes only when the new time falls on another day; scrolling through messages
        // of one day keeps the same label.
        if (DateTimeHelper.itDifferentDays(mTime, time)) {
            mTime = time;
            tvDate.setText(ChatUtils.makeDayDividerTxt(mTime));
        }

        // cancel a pending hide so the date stays visible while scrolling
        hideDateHandler.removeCallbacksAndMessages(null);
        // After 1000 ms without another setDate call the badge fades to transparent over 1000 ms;
        // each call restarts this wait.
        hideDateHandler.postDelayed(new HideDateRunnable(dateView), 1000);
    }

    /**
     * Fades the badge by animating alpha only; visibility stays VISIBLE.
     */
    private class HideDateRunnable implements Runnable {

        private final View dateView;

        public HideDateRunnable(View dateView) {
            this.dateView = dateView;
        }

        @Override
        public void run() {
            if (dateView != null) {
                dateView.animate()
                        .alpha(0)
                        .setDuration(1000)
                        .start();
            }
        }
    }

    private void setSelectedMode() {
        // After a return to the screen, a selection still held by the ViewModel puts the screen
        // back into Selected mode.
        if (Objects.requireNonNull(selectedChatContent.getValue()).size()!=0) {
            mChatVM.setupViewMode(IChatView.ViewMode.Selected);
            chatItemsAdapter.setSelectedContent(selectedChatContent.getValue());
            // The singleton is refilled as well because showForwardViewIfNeed in onStartImpl
            // clears it unless a forward is pending.
            ChatItemsHolder.getInstance().addItems(selectedChatContent.getValue());
        }
    }

    @Override
    public void showLoading(boolean show) {
        // Posted through mHandler so the visibility change runs on that handler's looper thread,
        // whichever thread calls this method.
        mHandler.post(() -> progressBar.setVisibility(show ? View.VISIBLE : View.GONE));
    }

    private void updateToolbar() {
        // Recomputes the multi-select buttons from chat permissions; the copy button stays visible
        // in every case.
        final boolean canWrite = ChatManagerHelper.canWriteToChat(mChatId.getValue(), isGroup());

        //Recount buttons visible.
        btnSelectedReply.setVisibility(canWrite && ChatPermissionHelper.canReplyToMessage(mChatId.getValue())
                ? View.VISIBLE : View.GONE);

        // Forward depends only on the forward permission, not on write access.
        btnSelectedForward.setVisibility(ChatPermissionHelper.canForwardMessage(mChatId.getValue())
                ? View.VISIBLE : View.GONE);

        // Delete needs write access and at least one removal permission; it is hidden with
        // INVISIBLE and keeps its space, unlike the others. For a read-only chat that allows
        // forwarding, copy and forward show and the delete slot stays empty.
        btnSelectedDel.setVisibility(
                canWrite &&
                        (ChatPermissionHelper.canRemoveOwnMessageForSelf(mChatId.getValue())
                                || ChatPermissionHelper.canRemoveOwnMessageForAll(mChatId.getValue()))
                        ? View.VISIBLE : View.INVISIBLE);
    }

    private void initToolbar(View view) {
        mToolbar = view.findViewById(R.id.chat_main_toolbar);
        // The popup theme is applied before the toolbar becomes the action bar so the overflow
        // menu opens with it.
        setPopupMenuTheme();

        // Set toolbar
        getOwnerActivity().setSupportActionBar(mToolbar);

        View mCustomToolBarView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_action_bar_custom_view, null);
        mToolbar.addView(mCustomToolBarView);
        mToolbar.setOverflowIcon(AppCompatResources.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.ic_chat_more));
        // add buttons to toolbar
        btnAdd = mCustomToolBarView.findViewById(R.id.btn_chat_add);
        btnCall = mCustomToolBarView.findViewById(R.id.btn_chat_call);
        // Icon follows the preferred call type: phone for audio-preferred, camera otherwise.
        btnCall.setImageResource(isAudioCallPreferred ?
                R.drawable.ic_chat_phone_white : R.drawable.ic_camera_icon);

        Objects.requireNonNull(getOwnerActivity().getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        //custom toolbar action on click back button
        mToolbar.setNavigationOnClickListener(v -> {
            final IChatView.ViewMode viewMode = mViewMode.getValue();
            if (viewMode == IChatView.ViewMode.Selected) {
                // Clearing the search field here does not start a search, because the text watcher
                // returns early outside Search mode.
                etSearch.setText("");//clear search text after back button
                // Both selection stores are emptied together so the ViewModel list and
                // ChatItemsHolder stay in step.
                Objects.requireNonNull(selectedChatContent.getValue()).clear();
                ChatItemsHolder.getInstance().clear();//clear selected items
                mChatVM.setupViewMode(IChatView.ViewMode.Base);
            } else if (viewMode == IChatView.ViewMode.Base || viewMode == IChatView.ViewMode.ReadOnly) {
                //Clear shared media
                MediaForShareHolder.getInstance().clear();
                if (getActivity() != null) {
                    getActivity().finish();
                    getActivity().onBackPressed();
                }
            } else {
                // Any other mode, Search and Loading included, returns to Base when the chat is
                // writable and to ReadOnly when it is not, and clears the adapter's search flag.
                etSearch.setText("");//clear search text after back button
                mChatVM.setupViewMode(ChatManagerHelper.canWriteToChat(mChatId.getValue(), mChatVM.isGroup()) ? IChatView.ViewMode.Base : IChatView.ViewMode.ReadOnly);
                chatItemsAdapter.chatIsSearch = false;
            }
            SoftKeyboardUtils.hideSoftKeyboard(etSearch);
        });

        baseToolBarView = view.findViewById(R.id.base_view_container);
        // Tapping the toolbar header opens chat info for a group and the contact's profile for a
        // person-to-person chat.
        baseToolBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChatVM.isGroup()) {
                    showChatInfo();
                } else {
                    ContactActions.showProfile(getActivity(), getP2pParticipant());
                }
            }
        });
        ivAvatar = view.findViewById(R.id.avatar_chat_toolbar);
        ivStatusView = view.findViewById(R.id.iv_status_view);
        ivBlockStatus = view.findViewById(R.id.iv_avatar_right_corner);
        tvTitle = view.findViewById(R.id.tv_title_chat_toobar);
        tvSubTitle = view.findViewById(R.id.tv_subtitle_chat_toolbar);

        // Enabled by default; setupViewMode later turns the menu off in Loading, Search and
        // Selected modes.
        setHasOptionsMenu(true);

        searchToolBarView = view.findViewById(R.id.search_view_container);
        btnSearchTextClear = view.findViewById(R.id.btnClear);
        btnSearchTextClear.setOnClickListener(v -> {
            etSearch.setText("");
        });
        etSearch = view.findViewById(R.id.search_edit_text);
        // Reacts only in Search mode. Each change clears message selection and the previous
        // result; empty text hides the clear button and searches nothing, and non-empty text
        // searches the items the adapter has loaded. Typing "ab" runs a search for "a" and then
        // for "ab", clearing the result in between.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (mViewMode.getValue() != IChatView.ViewMode.Search) {
                    return;
                }
                if (chatItemsAdapter != null) {
                    chatItemsAdapter.clearMsgSelection(true);
                }

                if (mChatVM != null) {
                    mChatVM.clearSearchResult();

                    if (charSequence.toString().isEmpty()) {
                        btnSearchTextClear.setVisibility(View.GONE);
                    } else {
                        btnSearchTextClear.setVisibility(View.VISIBLE);
                        mChatVM.startSearch(charSequence.toString(), chatItemsAdapter.getChatItems());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        selectToolBarView = view.findViewById(R.id.multiselect_view_container);
        btnSelectedReply = view.findViewById(R.id.btn_selected_msg_reply);
        btnSelectedReply.setOnClickListener(this);
        btnSelectedCopy = view.findViewById(R.id.btn_selected_msg_copy);
        btnSelectedCopy.setOnClickListener(this);
        btnSelectedForward = view.findViewById(R.id.btn_selected_msg_forward);
        btnSelectedForward.setOnClickListener(this);
        btnSelectedDel = view.findViewById(R.id.btn_selected_msg_del);
        btnSelectedDel.setOnClickListener(this);
        tvSelectedCount = view.findViewById(R.id.tv_selected_msg_count);
    }

    private String getP2pParticipant() {
        // Copies the participant set and takes the first entry in its iteration order. An empty
        // first entry falls back to the chat's participant list from ChatManagerHelper, and an
        // empty set yields "", which callers test before acting.
        ArrayList<String> participantsList = new ArrayList<>(participants.getValue());

        if (!participantsList.isEmpty()) {
            if (!participantsList.get(0).isEmpty()) {
                return participantsList.get(0);
            } else {
                return ChatManagerHelper.getParticipants(mChatId.getValue()).get(0);
            }
        }

        return "";
    }

    private void updateAvatar() {
        // Returns early until the ViewModel exists, since events and observers can call in at any
        // time.
        if (mChatVM == null) {
            return;
        }

        if (mChatVM.isGroup()) {
            // The size comes from user_profile_avatar_size in Android TV mode and from tab_height
            // otherwise, converted to int pixels.
            mDefaultImgSize = ConfigurationHelper.isAndroidTvMode(requireContext()) ?
                    (int) requireContext().getResources().getDimension(R.dimen.user_profile_avatar_size) :
                    (int) requireContext().getResources().getDimension(R.dimen.tab_height);
            ivAvatar.setPeerId(mChatId.getValue(), mTitle.getValue(), mDefaultImgSize,
                    new AvatarView.AvatarType[]{AvatarView.AvatarType.CHAT});
            // Groups show no presence status or block indicator.
            ivStatusView.setVisibility(View.GONE);
            ivBlockStatus.setVisibility(View.GONE);
        } else {
            ivStatusView.setVisibility(View.VISIBLE);

            String participant = getP2pParticipant();

            // Until the participant id is known, the person-to-person avatar, status, add button
            // and block icon keep their previous state.
            if (!participant.isEmpty()) {
                ivAvatar.setPeerId(participant);

                PeerStatusInfo peerStatusInfo = MyProfile.getContacts().updatePeerStatusInfoIfNeed(participant);
                setStatusImg(peerStatusInfo.getPeerStatus().toInt(), MyProfile.getContacts().isInAb(participant));
                setStatusTxt();
                updateAddContactBtnVisible();
                updateBlockStatus(participant);
            }
        }
    }

    private void setTitle(String title) {
        this.tvTitle.setText(title);

        // The subtitle shows the participant count for groups and the peer's status text
        // otherwise.
        if (mChatVM.isGroup()) {
            setParticipantsCount();
        } else {
            setStatusTxt();
        }

        updateCallBtnVisible();
        updateAddContactBtnVisible();
    }

    private void setChatId(String chatId) {
        // Empty ids are ignored; a real id refreshes everything that depends on it: visible-chat
        // registration, permission buttons, avatar and bottom toolbar buttons.
        if (!mChatId.getValue().isEmpty()) {
            VisibleChatsHolder.getInstance().addChatId(getChatId());
            updateToolbar();
            updateAvatar();
            mChatBottomToolBar.refreshBtnsVisible();
        }
    }

    private void initBottomToolbar(View view) {
        mChatBottomToolBar = view.findViewById(R.id.chat_bottom_toolbar);
        // On first view creation mChatVM is still null here; onViewCreatedImpl sets the listener
        // again once the ViewModel is built.
        mChatBottomToolBar.setBottomToolBarListener(mChatVM);
        mChatBottomToolBar.setFragment(this);
    }

    private void initRecyclerView(View view) {
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // With reverseLayout, adapter position 0 is drawn at the bottom of the list.
        mLayoutManager.setStackFromEnd(true);
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setSmoothScrollbarEnabled(true);

        mChatItemRecyclerView = view.findViewById(R.id.rv_chat_msg);

        mChatItemRecyclerView.setLayoutManager(mLayoutManager);
        mChatItemRecyclerView.setAdapter(chatItemsAdapter);
        chatItemsAdapter.setChatView(this);
        // Focusing the list closes the attachment panel of the bottom toolbar.
        mChatItemRecyclerView.setOnFocusChangeListener((view1, hasFocus) -> {
            if (hasFocus) {
                mChatBottomToolBar.closeAttachPanel();
            }
        });

        // Swipe support starts without a mode-based setting; setupChatItemSwipeEnable turns it on
        // or off on every mode change.
        itemSwipeHelper = new ItemSwipeHelper(mChatItemRecyclerView, mChatBottomToolBar, chatItemsAdapter);
    }

    private void initChatDialog() {

        // Handles media shared into the app: a holder with data produces a confirmation dialog
        // naming this chat and the number of files.
        if (MediaForShareHolder.getInstance().hasDataToShare()) {
            ChatPage chatPage;
            if (mChatVM.isGroup()) {
                chatPage = new ChatPage(mChatId.getValue(), mTitle.getValue(),
                        new ArrayList<>(participants.getValue()));
            } else {
                chatPage = new ChatPage(getP2pParticipant(), mChatId.getValue());
            }

            final Intent intent = MediaForShareHolder.getInstance().getIntent();
            final String type = intent.getType();
            final String action = intent.getAction();
            // The name shown is the group title for groups and the peer's display name for
            // person-to-person chats.
            final String chatName = chatPage.isGroup ?
                    ChatManagerHelper.getGroupChatTitle(mChatId.getValue()) :
                    LibUtils.getInstance().getDisplayName(ChatManagerHelper.
                            getPeerIdByChatId(mChatId.getValue()));

            // Only ACTION_SEND and ACTION_SEND_MULTIPLE with both action and type set open a
            // dialog; otherwise the shared data stays in the holder.
            if (action != null && type != null) {
                switch (action) {
                    case Intent.ACTION_SEND:
                        // A single shared file always counts as one message.
                        int msgCount = 1;
                        new ChatDialogs().alertSendMedia(getActivity(), chatName, String.valueOf(msgCount), new ChatDialogs.OnClickListener() {
                            @Override
                            public void onPositiveClick(boolean pressed) {
                                TCFileEntry tcFileEntry = MediaForShareHolder.getInstance().getTcFileEntry();
                                // The entry is read from the holder when the user confirms, and
                                // the holder is cleared after sending.
                                sendTCFileEntry(tcFileEntry);
                                MediaForShareHolder.getInstance().clear();
                            }

                            @Override
                            public void onNegativeBntClick() {
                                // Declining deletes the local copy of the shared file before
                                // clearing the holder.
                                FileManager.getINSTANCE().deleteFile(MediaForShareHolder.getInstance()
                                        .getTcFileEntry().path);
                                MediaForShareHolder.getInstance().clear();
                            }
                        });

                        break;
                    case Intent.ACTION_SEND_MULTIPLE:
                        // The list is captured before the dialog opens, so clearing the holder
                        // afterwards does not affect the loops below; three shared images show "3"
                        // and send or delete three entries.
                        List<TCFileEntry> tcFileEntries = MediaForShareHolder.getInstance().getTcFileEntries();
                        int msgsCount = tcFileEntries.size();
                        new ChatDialogs().alertSendMedia(getActivity(), chatName, String.valueOf(msgsCount), new ChatDialogs.OnClickListener() {
                            @Override
                            public void onPositiveClick(boolean pressed) {
                                for (TCFileEntry tcFileEntry : tcFileEntries) {
                                    sendTCFileEntry(tcFileEntry);
                                }
                                MediaForShareHolder.getInstance().clear();
                            }

                            @Override
                            public void onNegativeBntClick() {
                                for (TCFileEntry tcFileEntry : tcFileEntries) {
                                    FileManager.getINSTANCE().deleteFile(tcFileEntry.path);
                                }
                                MediaForShareHolder.getInstance().clear();
                            }
                        });
                        break;
                }
            }
        }
    }

    private void sendTCFileEntry(TCFileEntry tcFileEntry) {
        // Sends the entry as a file message to the current chat id with an empty text; the
        // remaining arguments are the same for every shared file.
        ChatManagerHelper.getMessageSender().sendFileMessage(mChatId.getValue(), "",
                tcFileEntry, "", true, true);
    }

    private void configureToolBar() {
        // Runs on every participants update and replaces the two click listeners each time, so
        // they always use the current participant.
        updateCallBtnVisible();
        updateAddContactBtnVisible();
        btnCall.setOnClickListener(v -> {
            if (!getP2pParticipant().isEmpty()) {
                // The toolbar button calls with the preferred type, unlike the options-menu call
                // item, which passes the inverse.
                ContactActions.makeCall(getContext(), getP2pParticipant(), isAudioCallPreferred, false);
            }
        });

        btnAdd.setOnClickListener(v -> {
            if (!getP2pParticipant().isEmpty()) {
                ContactActions.addToAb(getActivity(), getP2pParticipant());
            }
        });
    }

    private void updateCallBtnVisible() {
        // Shown only for person-to-person chats and only when no conference is running.
        btnCall.setVisibility(!mChatVM.isGroup() &&
                !VCEngine.getManagers().getAppLogic().getConferenceManager().isConference() ?
                View.VISIBLE : View.GONE);
    }

    private void updateAddContactBtnVisible() {
        // When a person-to-person participant is still unknown, the button keeps its previous
        // visibility; groups always hide it.
        if (mChatVM.isGroup()
                || !getP2pParticipant().isEmpty()) {
            // Visible only for a person-to-person peer who is not in the address book.
            btnAdd.setVisibility(!mChatVM.isGroup() && !MyProfile.getContacts().isInAb(getP2pParticipant()) ?
                    View.VISIBLE : View.GONE);
        }
    }

    private void setStatusTxt() {

        String participantId = getP2pParticipant();

        // An unknown participant or one outside the address book gets the generic unknown-status
        // text instead of presence details.
        if (participantId.isEmpty() || !MyProfile.getContacts().isInAb(participantId)) {
            tvSubTitle.setText(getString(R.string.user_unknown_status));

            return;
        }

        tvSubTitle.setText(PeerStatusHelper.getPeerStatusDescActiveTime(participantId));
    }

    private void setParticipantsCount() {
        int participantCount = participants.getValue().size();
        // Zero participants gives an empty subtitle instead of a plural string; three participants
        // use the quantity string for 3.
        if (participantCount == 0) {
            tvSubTitle.setText("");
        } else {
            tvSubTitle.setText(getResources().getQuantityString(R.plurals.participant, participantCount,
                    participantCount));
        }
    }

    public void setStatusImg(int status, boolean peerInAb) {
        // The status icon is tinted with the theme's primary_1 colour.
        ivStatusView.setStatus(status, peerInAb, getColorAttr(R.attr.primary_1));
    }

    private void updateBlockStatus(String participant) {
        // The block icon shows when the native layer reports the peer in its ban list.
        if (VCEngine.getManagers().getAppLogic().getJniManager()
                .IsInBanListWithLog(participant)) {
            ivBlockStatus.setVisibility(View.VISIBLE);
            ivBlockStatus.setImageResource(R.drawable.ic_user_blocked);
        } else {
            ivBlockStatus.setVisibility(View.GONE);
        }
    }

    public void setupViewMode(IChatView.ViewMode viewMode) {
        // Every mode starts from the back-arrow icon; only Selected replaces it with a close icon.
        mToolbar.setNavigationIcon(AppCompatResources.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.ic_arrow_back1));
        // ChatItemsHolder reports count changes to this fragment only in Selected mode, where the
        // listener is attached again.
        ChatItemsHolder.getInstance().setListener(null);
        setupChatItemSwipeEnable(viewMode);
        mChatBottomToolBar.setupViewMode(viewMode);

        // The loading spinner and the hidden call button belong to Loading mode only; other modes
        // recompute the call button.
        loadingProgressBar.setVisibility(viewMode == IChatView.ViewMode.Loading ? View.VISIBLE : View.GONE);
        if (viewMode == IChatView.ViewMode.Loading) {
            btnCall.setVisibility(View.GONE);
        } else {
            updateCallBtnVisible();
        }

        // Each branch leaves exactly one of the base, search and multi-select toolbar containers
        // visible.
        switch (viewMode) {
            case Loading:
                baseToolBarView.setVisibility(View.VISIBLE);
                searchToolBarView.setVisibility(View.GONE);
                selectToolBarView.setVisibility(View.GONE);
                setHasOptionsMenu(false);
                break;
            case ReadOnly:
                //set toolbar mode.
                baseToolBarView.setVisibility(View.VISIBLE);
                searchToolBarView.setVisibility(View.GONE);
                selectToolBarView.setVisibility(View.GONE);

                //Show option menu
                setHasOptionsMenu(true);
                break;
            case Base:
                //set toolbar mode.
                baseToolBarView.setVisibility(View.VISIBLE);
                searchToolBarView.setVisibility(View.GONE);
                selectToolBarView.setVisibility(View.GONE);

                // Entering Base also recomputes permission buttons and clears any selection
                // highlight and search result.
                updateToolbar();

                //Show option menu
                setHasOptionsMenu(true);
                chatItemsAdapter.clearMsgSelection(true);
                mChatVM.clearSearchResult();
                break;
            case Search:
                //Close option menu
                setHasOptionsMenu(false);
                //set toolbar mode. Close base.
                baseToolBarView.setVisibility(View.GONE);
                selectToolBarView.setVisibility(View.GONE);
                searchToolBarView.setVisibility(View.VISIBLE);
                // Focus is taken immediately, while the keyboard is shown through a post 100 ms
                // later.
                etSearch.requestFocus();
                mHandler.postDelayed(() ->
                        SoftKeyboardUtils.showSoftKeyboard(etSearch), 100);
                break;
            case Selected:
                //set toolbar mode and close option menu
                baseToolBarView.setVisibility(View.GONE);
                searchToolBarView.setVisibility(View.GONE);
                selectToolBarView.setVisibility(View.VISIBLE);
                setHasOptionsMenu(false);
                mToolbar.setNavigationIcon(AppCompatResources.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.ic_close_24));
                // Only in this mode does ChatItemsHolder report selection counts to
                // onSelectedCountChange.
                ChatItemsHolder.getInstance().setListener(this);
                mChatVM.clearSearchResult();
                break;
        }
    }

    private void setupChatItemSwipeEnable(IChatView.ViewMode viewMode) {
        // Swiping is off in every mode unless the chat state is NEW_CHAT.
        if (JniChatManager.getChatState() != JniChatManager.ChatState.NEW_CHAT) {
            itemSwipeHelper.setSwipeEnable(false);
            return;
        }

        // In the NEW_CHAT state swipe works in Base, Search and ReadOnly, and stays off in Loading
        // and Selected.
        itemSwipeHelper.setSwipeEnable(viewMode == IChatView.ViewMode.Base
                || viewMode == IChatView.ViewMode.Search
                || viewMode == IChatView.ViewMode.ReadOnly);
    }

    @Override
    public void moveToMsg(int position) {
        // Jumps to the position without animation.
        mChatItemRecyclerView.scrollToPosition(position);
    }

    //EVENTS
    public void onEventMainThread(EventEndStatusUpdate event) {
        String partisipantId = getP2pParticipant();
        // Acts only for a person-to-person chat whose peer is in the result map; the sticky event
        // is removed only then, so results for other peers stay sticky.
        if (!mChatVM.isGroup() && event.getResult().containsKey(partisipantId)) {
            updatePeerStatus();
            updateAddContactBtnVisible();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    private void updatePeerStatus() {
        // Refreshes icon and text from the contact's status info; groups show no peer status.
        if (!mChatVM.isGroup()) {
            String participantId = getP2pParticipant();
            PeerStatusInfo peerStatusInfo = MyProfile.getContacts().updatePeerStatusInfoIfNeed(participantId);
            setStatusImg(peerStatusInfo.getPeerStatus().toInt(), MyProfile.getContacts().isInAb(participantId));
            setStatusTxt();
        }
    }

    public void onEventMainThread(EventPeerRemoved event) {
        updateAddContactBtnVisible();
        updatePeerStatus();
    }

    public void onEventMainThread(EventPeerAdded event) {
        updateAddContactBtnVisible();
        updatePeerStatus();
    }

    /**
     * Only updates for the peer of this person-to-person chat count; others are ignored.
     */
    public void onEventMainThread(EventExtStatusUpdated event) {
        if (!mChatVM.isGroup()) {
            String participantId = getP2pParticipant();
            if (!event.getUpdatedPeer().getId().equals(participantId)) {
                return;
            }

            PeerStatusInfo peerStatusInfo = MyProfile.getContacts().updatePeerStatusInfoIfNeed(participantId);
            setStatusImg(peerStatusInfo.getPeerStatus().toInt(), MyProfile.getContacts().isInAb(participantId));
            setStatusTxt();
        }
    }

    public void onEventMainThread(EventLogout event) {
        // Shows the hangup dialog, refreshes avatar and title, and resets the view to Base.
        closeConference();
        updateAvatar();
        setTitle(mTitle.getValue());
        mChatVM.setupViewMode(IChatView.ViewMode.Base);
    }

    public void onEventMainThread(EventCallRejected event) {
        // Refreshes the header and returns to Base mode after a rejected call.
        updateAvatar();
        setTitle(mTitle.getValue());
        mChatVM.setupViewMode(IChatView.ViewMode.Base);
    }

    public void onEventMainThread(EventShowProfile event) {
        ContactActions.showProfile(getActivity(), event.peerId);
    }

    public void onEventMainThread(EventAttachButtonPressed event) {

        // The attachment sheet's static flag keeps a second sheet from opening.
        if (ChatAttachmentFragment.isShow) {
            return;
        }

        // The permission request does not block the sheet, which is shown whether or not storage
        // access is granted.
        requestPermissionIfNeed();
        ChatAttachmentFragment.showFragment(getChildFragmentManager());
    }

    public void onEventMainThread(EventRequestPermission event) {
        requestPermissionIfNeed();
    }

    public void onEventMainThread(EventMediaItemClick event) {
        if (event.isChatItem) {
            // defPosition indexes the adapter's full list; the clicked item's id is then looked up
            // among the media items, and the details view opens on that id with all media items.
            // An item absent from the media list opens nothing.
            List<JniChatItem> items = chatItemsAdapter.getChatItems();
            String itemId = "";
            JniChatItem item = items.get(event.defPosition);
            ArrayList<JniChatItem> mediaChatItems = chatItemsAdapter.getMediaChatItems();

            for (int i = 0 ; i < mediaChatItems.size() ; i++) {
                final String id = mediaChatItems.get(i).id;
                if (id.equals(item.id)) {
                    itemId = id;
                    break;
                }
            }
            if (!itemId.isEmpty()) {
                ChatItemDetailsFragment detailsFragment = ChatItemDetailsFragment.
                        newInstance(mediaChatItems, itemId);
                detailsFragment.show(getChildFragmentManager(),
                        ChatItemDetailsFragment.class.getSimpleName());
            }
        }
    }

    private INotificationsStorage getNotificationsStorage() {
        return VCEngine.getManagers().getData().getNotificationsStorage();
    }

    private void requestPermissionIfNeed() {
        // Only a host Chat activity can check and request storage permissions; other hosts are
        // skipped.
        FragmentActivity activity = getActivity();
        if (activity instanceof Chat) {
            Chat chat = (Chat) activity;
            if (!chat.hasStoragePermissions()) {
                chat.requestStoragePermissions();
            }
        }
    }

    private void setPopupMenuTheme() {
        // Only the saved value "THEME_DARK" selects the dark popup; any other value uses the light
        // one.
        if (pm.getSavedTheme(true).equals("THEME_DARK")) {
            mToolbar.setPopupTheme(R.style.PopupThemeDark);
        } else {
            mToolbar.setPopupTheme(R.style.PopupThemeLight);
        }
    }

    @Override
    public void setTheme() {
        ThemeChangeListener.super.setTheme();

        Window window = getOwnerActivity().getWindow();
        // Setting a status bar colour takes effect only when the window draws system bar
        // backgrounds, hence the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Dark theme uses the header background colour for toolbar and status bar, light theme
        // uses primary_1; the list, bottom toolbar and root take the chat background.
        if (pm.getSavedTheme(true).equals("THEME_DARK")) {
            mToolbar.setBackgroundColor(getColorAttr(R.attr.background_header));
            window.setStatusBarColor(getColorAttr(R.attr.background_header));
        } else {
            mToolbar.setBackgroundColor(getColorAttr(R.attr.primary_1));
            window.setStatusBarColor(getColorAttr(R.attr.primary_1));
        }

        mChatItemRecyclerView.setBackgroundColor(getColorAttr(R.attr.background_chat));
        mChatBottomToolBar.setTheme();
        mView.setBackgroundColor(getColorAttr(R.attr.background_chat));
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_chat, menu);
        // Enables divider lines between menu item groups.
        MenuCompat.setGroupDividerEnabled(menu, true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // R.id.menu_chat_info is looked up twice, as infoItem and profileItem, so both names refer
        // to one item.
        MenuItem endConference = menu.findItem(R.id.menu_end_conference);
        MenuItem leaveConference = menu.findItem(R.id.menu_leave_conference);
        MenuItem infoItem = menu.findItem(R.id.menu_chat_info);

        // A group chat outside the NEW_CHAT state hides the info entry.
        if (JniChatManager.getChatState() != JniChatManager.ChatState.NEW_CHAT &&
                mChatVM.isGroup()) {
            infoItem.setVisible(false);
        }

        if (!isGroup()) {
            infoItem.setTitle(R.string.chat_toolbar_option_menu_user_info);
        }

        MenuItem searchItem = menu.findItem(R.id.menu_chat_search);
        MenuItem clearHistory = menu.findItem(R.id.menu_chat_clear_history);
        MenuItem leaveAndDelete = menu.findItem(R.id.menu_chat_leave_and_delete);
        MenuItem deleteChatItem = menu.findItem(R.id.menu_chat_delete);
        MenuItem notificationsItem = menu.findItem(R.id.menu_chat_notifications);
        MenuItem blockUserItem = menu.findItem(R.id.menu_profile_block_user);
        MenuItem unblockUserItem = menu.findItem(R.id.menu_profile_unblock_user);
        MenuItem callItem = menu.findItem(R.id.menu_call);
        MenuItem profileItem = menu.findItem(R.id.menu_chat_info);

        // Person-to-person branch: delete, info and search show, block items and conference items
        // hide, and the notification title follows the current mute state.
        if (!mChatVM.isGroup()) {
            final String participantId = getP2pParticipant();

            deleteChatItem.setVisible(true);
            infoItem.setVisible(true);
            blockUserItem.setVisible(false);
            unblockUserItem.setVisible(false);
            if (getNotificationsStorage().isChatNotifyBlocked(mChatId.getValue())) {
                notificationsItem.setTitle(R.string.unmute_notifications);
            } else {
                notificationsItem.setTitle(R.string.mute_notifications);
            }
            searchItem.setVisible(true);

            endConference.setVisible(false);
            leaveConference.setVisible(false);

            // The menu offers the opposite of the toolbar button: audio-preferred users see a
            // video call entry, and its click passes the inverted flag.
            callItem.setTitle(isAudioCallPreferred ? getString(R.string.item_video_call) : getString(R.string.item_audio_call));
            callItem.setIcon(isAudioCallPreferred ? R.drawable.ic_camera_outline : R.drawable.ic_call_outline);
            profileItem.setTitle(R.string.arr_contact_list_click_action_text_3);

            final int color = getColorAttr(R.attr.primaryTextColor);
            // Drawables are mutated before tinting so the tint does not spread to other users of
            // the same drawable resource.
            callItem.getIcon().mutate().setTint(color);
            profileItem.getIcon().mutate().setTint(color);
            deleteChatItem.getIcon().mutate().setTint(color);

            searchItem.getIcon().setAlpha(140);
            searchItem.getIcon().mutate().setTint(color);

            // Showing icons in the overflow needs the restricted MenuBuilder API, hence the lint
            // suppression on this method.
            if (menu instanceof MenuBuilder) {
                MenuBuilder m = (MenuBuilder) menu;
                m.setOptionalIconsVisible(true);
            }

            callItem.setOnMenuItemClickListener(callButton -> {
                ContactActions.makeCall(requireContext(), participantId, !isAudioCallPreferred, false);
                return true;
            });

            final boolean isConference = VCEngine.getManagers().getAppLogic()
                    .getConferenceManager().isConference();

            // The call entry is disabled and hidden while a conference is running.
            callItem.setEnabled(!isConference);
            callItem.setVisible(!isConference);
        } else {
            final String chatId = mChatId.getValue();
            // Writability is checked with a group flag derived from the chat id itself.
            final boolean canWrite = ChatManagerHelper.canWriteToChat(chatId, !ChatManagerHelper.isP2PChat(chatId));

            leaveAndDelete.setVisible(canWrite);
            // During a conference that is not idle, leave replaces leave-and-delete, and end is
            // shown only when the conference owner is the current user.
            if (!VCEngine.getManagers().getAppLogic().getConferenceManager().isIdle()) {
                leaveConference.setVisible(true);
                leaveAndDelete.setVisible(false);
                endConference.setVisible(LibUtils.getInstance().getConferenceOwner()
                        .equals(MyProfile.getMyId()));
            } else {
                leaveConference.setVisible(false);
                endConference.setVisible(false);
            }
            blockUserItem.setVisible(false);
            unblockUserItem.setVisible(false);

            clearHistory.setVisible(true);
        }

        // Runs after both branches: search always shows and the notifications entry always ends
        // hidden.
        searchItem.setVisible(true);
        notificationsItem.setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        ChatPage chatPage;

        // The page is built for the clear-history and delete dialogs.
        if (mChatVM.isGroup()) {
            chatPage = new ChatPage(mChatId.getValue(), mTitle.getValue(),
                    new ArrayList<>(participants.getValue()));
        } else {
            chatPage = new ChatPage(getP2pParticipant(), mChatId.getValue());
        }

        final int itemId = item.getItemId();
        String targetId = "";
        // The target is the chat id for groups and the participant id otherwise; an empty or null
        // target logs a warning and handles no menu item.
        if (mChatVM.isGroup()) {
            targetId = mChatId.getValue();
        } else {
            targetId = getP2pParticipant();
        }

        if (targetId == null || targetId.isEmpty()) {
            AppLogger.w(TAG, "id is empty");
            return false;
        }

        if (itemId == R.id.menu_end_conference) {
            closeConference();
        } else if (itemId == R.id.menu_leave_conference) {
            // Leaving the conference hangs up the stack through the native manager.
            VCEngine.getManagers().getAppLogic().getJniManager().HangupStack(false);
        } else if (itemId == R.id.menu_chat_notifications) {
            // Toggles chat notifications between blocked and unblocked.
            if (getNotificationsStorage().isChatNotifyBlocked(mChatId.getValue())) {
                getNotificationsStorage().unBlockChatNotify(mChatId.getValue());
            } else {
                getNotificationsStorage().blockChatNotify(mChatId.getValue());
            }
        } else if (itemId == R.id.menu_chat_info) {
            if (mChatVM.isGroup()) {
                showChatInfo();
            } else {
                ContactActions.showProfile(getActivity(), targetId);
            }
        } else if (itemId == R.id.menu_chat_search) {
            // The adapter's search flag is set before switching to Search mode.
            chatItemsAdapter.chatIsSearch = true;
            mChatVM.setupViewMode(IChatView.ViewMode.Search);
        } else if (itemId == R.id.menu_chat_clear_history) {
            new ChatDialogs().alertClearHistory(getActivity(), chatPage, new ChatDialogs.OnClickListener() {
                @Override
                public void onPositiveClick(boolean pressed) {
                    // The dialog's checkbox state is passed along, and the sticky event reaches
                    // subscribers that register later as well.
                    ChatManagerHelper.clearChatHistory(mChatId.getValue(), pressed);
                    EventBus.getDefault().postSticky(new EventOnChatHistoryCleared(mChatId.getValue()));
                }

                @Override
                public void onNegativeBntClick() {
                    // Ignore
                }
            });
        } else if (itemId == R.id.menu_chat_leave_and_delete |
                itemId == R.id.menu_chat_delete) {
            new ChatDialogs().alertDeleteChat(getActivity(), chatPage, new ChatDialogs.OnClickListener() {
                @Override
                public void onPositiveClick(boolean pressed) {
                    // Deletes with the checkbox state, posts a sticky deletion event, then leaves
                    // the screen.
                    ChatManagerHelper.deleteChat(mChatId.getValue(), pressed);

                    EventBus.getDefault().postSticky(new EventChatDeleted(mChatId.getValue()));
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }

                @Override
                public void onNegativeBntClick() {
                    // Ignore
                }
            });
        } else if (itemId == R.id.menu_profile_unblock_user) {
            LibUtils.getInstance().unblockUser(targetId);
        } else if (itemId == R.id.menu_profile_block_user) {
            LibUtils.getInstance().blockUser(targetId);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(ChatItemContentViewHolder viewHolder, JniChatItem item) {
        // Base and ReadOnly open the per-message action sheet; Selected toggles the item; Search
        // and Loading ignore taps.
        final IChatView.ViewMode viewMode = mChatVM.getViewMode().getValue();
        if (viewMode == IChatView.ViewMode.Base || viewMode == IChatView.ViewMode.ReadOnly) {
            SoftKeyboardUtils.hideSoftKeyboard(getActivity());
            showActionWithMsgDialog(item);
        } else if (viewMode == IChatView.ViewMode.Selected) {
            // The adapter highlight, the ViewModel list and ChatItemsHolder change together; the
            // holder reports the new count, and a count of 0 returns to Base.
            if (ChatItemsHolder.getInstance().getSelectedItems().contains(item)) {
                chatItemsAdapter.clearMsgSelection(item);
                Objects.requireNonNull(selectedChatContent.getValue()).remove(item);
                ChatItemsHolder.getInstance().removeItem(item);
            } else {
                chatItemsAdapter.setSelectedItem(item);
                Objects.requireNonNull(selectedChatContent.getValue()).add(item);
                ChatItemsHolder.getInstance().addItem(item);
            }
        }
    }

    @Override
    public void onItemLongClick(ChatItemContentViewHolder viewHolder, JniChatItem item) {
        final IChatView.ViewMode viewMode = mChatVM.getViewMode().getValue();
        // A long press in Base or ReadOnly starts Selected mode with this item as the first
        // selection.
        if (viewMode == IChatView.ViewMode.Base || viewMode == IChatView.ViewMode.ReadOnly) {
            mChatVM.setupViewMode(IChatView.ViewMode.Selected);
            Objects.requireNonNull(selectedChatContent.getValue()).add(item);
            ChatItemsHolder.getInstance().addItem(item);
            chatItemsAdapter.setSelectedContent(selectedChatContent.getValue());
        }
    }

    private void showActionWithMsgDialog(JniChatItem item) {
        // Only the chat id and item id travel in the bundle; onConfigureMenuDialog resolves them
        // back to the item.
        Bundle args = new Bundle();
        args.putString(MenuDialogConfiguration.MENU_DIALOG_CHAT_ID_EXTRA, mChatId.getValue());
        args.putString(MenuDialogConfiguration.MENU_DIALOG_CHAT_ITEM_ID_EXTRA, item.id);
        MenuBottomFragment.showMenuDialog(this, MenuDialogConfiguration.CHAT_MSG_MENU_DIALOG_ID, args, false);
    }

    @Override
    public MenuDialogConfiguration onConfigureMenuDialog(int dialogId, Bundle args) {
        // CHAT_MSG_MENU_DIALOG_ID must stay equal to the id passed by showActionWithMsgDialog.
        if (MenuDialogConfiguration.CHAT_MSG_MENU_DIALOG_ID == dialogId && args != null) {
            final String chatId =
                    args.getString(MenuDialogConfiguration.MENU_DIALOG_CHAT_ID_EXTRA);
            final String chatItemId =
                    args.getString(MenuDialogConfiguration.MENU_DIALOG_CHAT_ITEM_ID_EXTRA);
            // Menu ids: 1 reply, 2 edit, 3 forward, 4 copy or save, 5 share, 6 delete, 7 select.
            // Id 4 means copy for text items and save for downloaded images, videos or files, and
            // these types never overlap.
            final boolean canWrite = ChatManagerHelper.canWriteToChat(chatId, !ChatManagerHelper.isP2PChat(chatId));

            if (chatId != null && !chatId.isEmpty() && chatItemId != null && !chatItemId.isEmpty() &&
                    chatItemsAdapter != null) {
                JniChatItem item = chatItemsAdapter.getItemById(chatItemId);
                // An item no longer loaded in the adapter yields no dialog.
                if (item == null) {
                    return null;
                }
                final JniChatTypes.ItemType itemType = ChatManagerHelper.considerAsType(item);

                final MenuDialogConfiguration config = new MenuDialogConfiguration();
                config.setTitle(getString(R.string.chat_et_hint_msg_txt));
                if (canWrite && ChatPermissionHelper.canReplyToMessage(chatId)) {
                    config.addMenuItem(1, getString(R.string.chat_option_item_reply));
                }
                // Editing is offered only for the user's own text messages in a writable chat.
                if (itemType == JniChatTypes.ItemType.ITText && canWrite && item.isMy) {
                    config.addMenuItem(2, getString(R.string.chat_option_item_edit));
                }
                if (ChatPermissionHelper.canForwardMessage(chatId)) {
                    config.addMenuItem(3, getString(R.string.chat_option_item_forward));
                }
                if (JniChatTypes.ItemType.ITText.equals(itemType)) {
                    config.addMenuItem(4, getString(R.string.chat_option_item_copy));
                }
                // An own downloaded image in a writable chat with every permission gets reply,
                // forward, save to gallery, share, delete and select, and no edit because it is
                // not text.
                if ((JniChatTypes.ItemType.ITImage.equals(itemType) ||
                        JniChatTypes.ItemType.ITVideo.equals(itemType)) && ChatFileManager.getInstance().isItemFileDownloaded(item)) {
                    config.addMenuItem(4, getString(R.string.chat_action_save_to_gallery_str));
                } else if (JniChatTypes.ItemType.ITFile.equals(itemType) && ChatFileManager.getInstance().isItemFileDownloaded(item)) {
                    config.addMenuItem(4, getString(R.string.chat_action_save_to_downloads_str));
                }
                if ((JniChatTypes.ItemType.ITImage.equals(itemType) || JniChatTypes.ItemType.ITVideo.equals(itemType)
                        || JniChatTypes.ItemType.ITFile.equals(itemType)) &&
                        ChatFileManager.getInstance().isItemFileDownloaded(item)) {
                    config.addMenuItem(5, getString(R.string.chat_option_item_share));
                }
                if (canWrite && ChatPermissionHelper.canRemoveOwnMessageForSelf(chatId)) {
                    config.addMenuItem(6, getString(R.string.chat_option_item_delete));
                }
                config.addMenuItem(7, getString(R.string.chat_option_item_select));

                config.setMenuListener(new SimpleMenuDialogListener() {
                    @Override
                    public void onMenuItemClick(int menuItemId) {
                        // Each action starts from an empty holder so it works on this single item
                        // only.
                        ChatItemsHolder.getInstance().clear();
                        switch (menuItemId) {
                            case 1: {
                                // reply
                                ChatItemsHolder.getInstance().addItem(item);
                                ChatItemsHolder.getInstance().setMessageMode(JniChatTypes.MessageMode.Reply);
                                mChatBottomToolBar.showReplyView();
                                break;
                            }
                            case 2: {
                                // edit
                                ChatItemsHolder.getInstance().addItem(item);
                                ChatItemsHolder.getInstance().setMessageMode(JniChatTypes.MessageMode.Edit);
                                mChatBottomToolBar.showEditView();
                                break;
                            }
                            case 3: {
                                // forward
                                ChatItemsHolder.getInstance().addItem(item);
                                ChatItemsHolder.getInstance().setMessageMode(JniChatTypes.MessageMode.Forward);
                                EventBus.getDefault().post(new EventShowForwardFragment());
                                break;
                            }
                            case 4: {
                                // copy text or save media
                                ChatItemsHolder.getInstance().addItem(item);
                                // The same id 4 branches on item type: text is copied to the
                                // clipboard, media is saved through FileManager.
                                if (JniChatTypes.ItemType.ITText.equals(itemType)) {
                                    ChatItemsHolder.getInstance().copyMessagesTxt();
                                    Toast.makeText(getContext(), getString(R.string.message_copied_str), Toast.LENGTH_SHORT).show();
                                } else {
                                    FileManager.uploadMedia(getContext(), item);
                                }
                                break;
                            }
                            case 5: {
                                // share
                                ChatItemsHolder.getInstance().addItem(item);
                                ShareHelper.shareMsg(getContext(), item);
                                break;
                            }

                            case 6: {
                                // delete
                                ChatItemsHolder.getInstance().addItem(item);
                                showDeleteMsgDialog();
                                break;
                            }
                            case 7: {
                                // select
                                mChatVM.setupViewMode(IChatView.ViewMode.Selected);
                                Objects.requireNonNull(selectedChatContent.getValue()).add(item);
                                ChatItemsHolder.getInstance().addItem(item);
                                chatItemsAdapter.setSelectedItem(item);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });

                return config;
            }
        }

        return null;
    }

    private void showDeleteMsgDialog() {
        new ChatDialogs().alertDeleteMsg(getActivity(), mChatId.getValue(), new ChatDialogs.OnClickListener() {
            @Override
            public void onPositiveClick(boolean checkBoxPress) {
                // Deletes whatever ChatItemsHolder holds, a single item from the action sheet or
                // the multi-selection, passing the dialog's checkbox state.
                List<JniChatItem> items = ChatItemsHolder.getInstance().getSelectedItems();
                ChatManagerHelper.deleteMessages(items, checkBoxPress);
                ChatItemsHolder.getInstance().clear();
                Objects.requireNonNull(selectedChatContent.getValue()).clear();
                mChatVM.setupViewMode(IChatView.ViewMode.Base);
            }

            @Override
            public void onNegativeBntClick() {
                // On cancel, a single item from the action sheet (Base mode) is dropped, while a
                // multi-selection in Selected mode is kept.
                if (mViewMode.getValue() == IChatView.ViewMode.Base) {
                    ChatItemsHolder.getInstance().clear();
                }
            }
        });
    }

    private void openAddressBook() {
        // Only a Chat host can open the address book; other hosts do nothing.
        if (getActivity() instanceof Chat) {
            ((Chat) getActivity()).openAddressBook();
        }
    }

    @Override
    public void onClick(View view) {
        // Every selection button needs at least one item in ChatItemsHolder.
        if (ChatItemsHolder.getInstance().getSelectedItems().isEmpty()) {
            return;
        }

        int clickedId = view.getId();
        if (clickedId == R.id.btn_selected_msg_reply) {
            // Reply keeps the holder's item for the reply view while the ViewModel list and
            // highlight are cleared and the mode returns to Base.
            ChatItemsHolder.getInstance().setMessageMode(JniChatTypes.MessageMode.Reply);
            mChatBottomToolBar.showReplyView();
            mChatVM.setupViewMode(IChatView.ViewMode.Base);
            chatItemsAdapter.clearMsgSelection(true);
            Objects.requireNonNull(selectedChatContent.getValue()).clear();
        } else if (clickedId == R.id.btn_selected_msg_copy) {
            ChatItemsHolder.getInstance().copyMessagesTxt();
            mChatVM.setupViewMode(IChatView.ViewMode.Base);
            chatItemsAdapter.clearMsgSelection(true);
            Objects.requireNonNull(selectedChatContent.getValue()).clear();
            Toast.makeText(getContext(), getString(R.string.message_copied_str), Toast.LENGTH_SHORT).show();
        } else if (clickedId == R.id.btn_selected_msg_forward) {
            // Forward keeps the selection and mode and lets the forward screen take over.
            ChatItemsHolder.getInstance().setMessageMode(JniChatTypes.MessageMode.Forward);
            EventBus.getDefault().post(new EventShowForwardFragment());
        } else if (clickedId == R.id.btn_selected_msg_del) {
            showDeleteMsgDialog();
        }
    }

    @Override
    public void onSelectedCountChange(int count) {
        // Emptying the selection leaves Selected mode.
        if (count == 0) {
            mChatVM.setupViewMode(IChatView.ViewMode.Base);
            return;
        }

        if (btnSelectedReply != null) {
            final boolean canReply = ChatManagerHelper.canWriteToChat(mChatId.getValue(), isGroup())
                    && ChatPermissionHelper.canReplyToMessage(mChatId.getValue());

            if (!canReply) {
                btnSelectedReply.setVisibility(View.GONE);
            } else {
                // Reply needs write and reply permission and exactly one selected item; selecting
                // two hides it and shows "2".
                btnSelectedReply.setVisibility(count > 1 ? View.GONE : View.VISIBLE);
            }
        }

        if (tvSelectedCount != null) {
            tvSelectedCount.setText(String.valueOf(count));
        }
    }

    @Override
    public void onReplyViewClick(String itemId) {
//Find Item by this Id and scroll to this item
        chatItemsAdapter.scrollAndSelected(itemId);
    }

    //LISTENERS
    public void onParticipantsListUpdates(HashSet<String> participants) {
        // The argument is unused; everything is read from the current LiveData values.
        configureToolBar();
        updateAvatar();
        setTitle(mTitle.getValue());

        if (isGroup()) {
            setParticipantsCount();
        } else {
            setStatusTxt();
        }
    }

    //Utils
    @Override
    public List<String> getParticipants() {
        // A fresh ArrayList each call, so callers get a mutable list apart from the LiveData set.
        return new ArrayList<>(participants.getValue());
    }

    @Override
    public void setVisibleFab(boolean visible) {
        // A show request is applied as given, but a hide request is overridden while unread items
        // exist off screen.
        if (counterFab != null) {
            if (!visible) {
                visible = unreadItemExistsAndNotVisible();
            }

            counterFab.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateUnreadView() {
        // Runs 200 ms later on the engine handler, then sets FAB visibility and the unread count
        // from the adapter.
        VCEngine.getHandler().postDelayed(() -> {
            if (counterFab != null) {
                boolean needShowUnread = unreadItemExistsAndNotVisible();
                counterFab.setVisibility(needShowUnread ? View.VISIBLE : View.GONE);
                counterFab.setCount(chatItemsAdapter.getUnreadCount());
            }
        }, 200);
    }

    private void closeChatView(boolean close) {
        // A true close flag from the ViewModel leaves the screen through the activity's back
        // handling.
        if (close && getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        // Returns 0 when the fragment is not attached to an activity.
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        }

        return 0;
    }

    @Override
    public int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Same as getScreenWidth: the height in pixels, or 0 when detached.
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        }

        return 0;
    }

    @Override
    public String getChatId() {
        return mChatId.getValue();
    }

    @Override
    public boolean isGroup() {
        return mChatVM.isGroup();
    }

    private boolean unreadItemExistsAndNotVisible() {
        // Needs a positive unread count and an unread item outside the visible range.
        return chatItemsAdapter.getUnreadCount() > 0 &&
                chatItemsAdapter.containsUnreadItemAndNotVisible();
    }

    private void showChatInfo() {
        // Opens the chat info activity for the current chat id with NEW_TASK and CLEAR_TOP flags.
        Intent intent = new Intent(getOwnerActivity(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT_INFO));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(CustomIntent.EXTRA_CHAT_ID, mChatId.getValue());
        startActivity(intent);
    }

    private void closeConference() {
        TraceHelper.printTraceMethodNameIfNeed();
        // The hangup dialog argument depends on whether the conference is person-to-person and,
        // otherwise, on whether the current user is its leader.
        ConferenceType conferenceType = JniConferenceType.getCurrentTypeSimplified();
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            if (conferenceType == ConferenceType.P2P) {
                getActivity().getSupportFragmentManager().beginTransaction().add(
                        new HangupDialogFragment(2), "HANGUP_DIALOG_FRAGMENT").commit();
            } else {
                Participant currentUser = LibUtils.getInstance().getParticipantInfo(MyProfile.getMyId());
                getActivity().getSupportFragmentManager().beginTransaction().add(new HangupDialogFragment(currentUser.isLeader() ?
                                0 : 1),
                        "HANGUP_DIALOG_FRAGMENT").commit();
            }
        }
    }


    public void onEventMainThread(EventOnChatInitialized event) {
        AppLogger.i(TAG, "EventOnChatInitialized");
        // Once the chat is initialised, the avatar refreshes, the bottom toolbar restores its
        // draft, and this chat's notification is removed.
        updateAvatar();
        mChatBottomToolBar.setDraft();
        hideNotification();
    }


    public void onEventMainThread(EventScrollToFirstItem event) {
        // Resets the layout controller so the list returns to its first position.
        recyclerLayoutController.setFirstPosition();
    }

    public void onEventMainThread(EventMediaUploadFinished event) {
        final StringBuilder sb = new StringBuilder();

        if (event.success) {
            // Saves to the downloads directory get the downloads message; any other directory gets
            // the gallery message; the file name follows after a space.
            if (event.directory.ordinal() == FileManager.DIRECTORY.DOWNLOADS.ordinal()) {
                sb.append(getResources().getString(R.string.chat_action_save_to_downloads_done_str));
            } else {
                sb.append(getResources().getString(R.string.chat_action_save_to_gallery_done_str));
            }

            sb.append(" ").append(event.fileName);
            Toast.makeText(getContext(), sb.toString(), Toast.LENGTH_SHORT).show();
        } else {
            // A failed save shows a generic failure toast.
            sb.append(getResources().getString(R.string.failed_to_save));
            Toast.makeText(getContext(), sb.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void onFoundResultChanged(ChatTxtSearchResult foundResult) {
        // The search result goes both to the adapter and to the bottom toolbar.
        chatItemsAdapter.setFoundResult(foundResult);
        if (mChatBottomToolBar != null) {
            mChatBottomToolBar.setFoundResult(foundResult);
        }
    }

    /** The system picker for "Select from files" and "Select from gallery" of the attach sheet. */
    private final ActivityResultLauncher<String[]> mSelectFileLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), this::onFileChosen);

    public void onEventMainThread(EventRequestSelectFile event) {
        // The launcher is registered at field initialisation, which the Activity Result API
        // requires before the fragment starts; gallery picks allow image and video MIME types,
        // files allow any type.
        mSelectFileLauncher.launch(event.fromGallery ? new String[]{"image/*", "video/*"} : new String[]{"*/*"});
    }

    /**
     * The picker closed the attach sheet: it opens again on its file view, where the chosen file
     * joins the selection to be sent.
     */
    private void onFileChosen(Uri uri) {
        // A cancelled pick delivers a null uri, and an entry that cannot be built from the uri
        // also ends here without reopening the sheet.
        TCFileEntry entry = uri == null ? null : MediaContentObserver.getInstance().getTCFileEntryFromUri(uri);
        if (entry == null) {
            return;
        }
        ChatAttachmentFragment.showFragment(getChildFragmentManager());
        // Running pending transactions at once lets findFragmentByTag find the sheet just added
        // under its simple class name.
        getChildFragmentManager().executePendingTransactions();
        // Runs once the sheet is on screen, where its views listen for these events.
        getChildFragmentManager().findFragmentByTag(ChatAttachmentFragment.class.getSimpleName()).requireView().post(() -> {
            EventBus.getDefault().post(new EventChangeAttachView(AttachType.FILE));
            EventBus.getDefault().post(new EventFileSelected(entry));
        });
    }
}
