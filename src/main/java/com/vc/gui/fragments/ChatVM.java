/*
 * A ViewModel for one chat screen that publishes its title, id, participants, view mode, text
 * search result, selection, avatar-change signal and close request as LiveData. The constructor
 * seeds these from a ChatPage and registers on the default EventBus. Main-thread events then drive
 * initialization, participant and title refreshes, and mode changes. initChat reads the native
 * chat manager's state and opens an existing chat, creates one, or stays in Loading.
 * notifyOnChatInitialized does its work once, guarded by InitHolder. A new group chat's id arrives
 * later with EventOnOwnGroupChatCreated. The owner must call unSubscribeToEvents, since onCleared
 * only calls super.
 */
package com.vc.gui.fragments;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.vc.data.chat.ChatPage;
import com.vc.gui.logic.ChatTxtSearchResult;
import com.vc.gui.logic.IChatView;
import com.vc.gui.logic.MsgTextSearchHelper;
import com.vc.gui.views.ChatBottomToolBar;
import com.vc.intent.EventBanListUpdated;
import com.vc.intent.EventPersonalContextFetched;
import com.vc.intent.EventServerConnectionStateChanged;
import com.vc.intent.chat.EventChatPermissionsUpdated;
import com.vc.intent.chat.EventChatStateActivated;
import com.vc.intent.chat.EventOnChatAvatarChanged;
import com.vc.intent.chat.EventOnChatDeleted;
import com.vc.intent.chat.EventOnChatInitialized;
import com.vc.intent.chat.EventOnChatTitleChanged;
import com.vc.intent.chat.EventOnChatUpdated;
import com.vc.intent.chat.EventOnOwnGroupChatCreated;
import com.vc.intent.chat.EventOnParticipantAdded;
import com.vc.intent.chat.EventOnParticipantRemoved;
import com.vc.intent.chat.EventOnParticipantsUpdated;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public class ChatVM extends ViewModel implements ChatBottomToolBar.IBottomToolbarListener {
    private final static String TAG = "ChatVM";
    /**
     * Delay in milliseconds before the view mode is recomputed after a permissions update.
     */
    private final int UPDATE_VIEW_MODE_DELAY = 1000;

    /**
     * An empty chat id means no chat is known yet, which makes initChat create one in the NEW_CHAT
     * state.
     */
    private final String EMPTY_STR = "";

    /**
     * Stays Loading until the chat is initialized.
     */
    private final MutableLiveData<IChatView.ViewMode> mViewMode =
            new MutableLiveData<>(IChatView.ViewMode.Loading);
    private final MutableLiveData<ChatTxtSearchResult> searchResult =
            new MutableLiveData<>(new ChatTxtSearchResult());
    private final MutableLiveData<ArrayList<JniChatItem>> selectedChatContent =
            new MutableLiveData<>(new ArrayList<>());

    private final MutableLiveData<String> chatTitle =
            new MutableLiveData<>(EMPTY_STR);
    private final MutableLiveData<String> chatId =
            new MutableLiveData<>(EMPTY_STR);
    private final MutableLiveData<HashSet<String>> participants =
            new MutableLiveData<>(new HashSet<>());
    /**
     * A fresh Object is set each time, so observers see a new value; the object itself carries
     * nothing.
     */
    private final MutableLiveData<Object> onAvatarChanged =
            new MutableLiveData<>(new Object());
    /**
     * Becomes true when this chat is deleted.
     */
    private final MutableLiveData<Boolean> needClosed =
            new MutableLiveData<>(false);

    private final boolean isGroup;
    private final InitHolder initHolder = new InitHolder();
    /**
     * Runs on the main thread, where LiveData setValue must be called, for the delayed mode
     * refresh.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Uses LiveData setValue, so the ViewModel must be built on the main thread.
     */
    public ChatVM(ChatPage chatPage) {
        this.chatId.setValue(chatPage.chatId);
        this.isGroup = chatPage.isGroup;
        this.participants.setValue(new HashSet<>(chatPage.getParticipantsList()));
        this.chatTitle.setValue(chatPage.title);

        // The page title is replaced at once: groups take the native group title by setTitle's
        // rule, one-to-one chats take the participant's display name.
        setTitle();

        subscribeToEvents();
    }

    /**
     * After a successful init this returns at once. A NO_CHAT state leaves the chat uninitialized,
     * so a later EventChatStateActivated can call it again.
     */
    public void initChat() {
        if (initHolder.isInitialized()) {
            return;
        }
        TraceHelper.printTraceMethodName();
        switch (JniChatManager.getChatState()) {
            case JniChatManager.ChatState.OLD_CHAT:
                setReadDoneChat();
                // A one-to-one chat with no id falls back to the participant's id.
                if (!isGroup && chatId.getValue().isEmpty()) {
                    chatId.setValue(getParticipantId());
                }
                notifyOnChatInitialized(chatId.getValue(), false);
                break;
            case JniChatManager.ChatState.NEW_CHAT:
                // An existing id is treated as an opened chat, with wasCreated false.
                if (chatId.getValue().isEmpty()) {
                    createChat();
                } else {
                    notifyOnChatInitialized(chatId.getValue(), false);
                }
                break;
            case JniChatManager.ChatState.NO_CHAT:
            default:
                // Stays in Loading; EventChatStateActivated retries once the state is no longer
                // NO_CHAT.
                setupViewMode(IChatView.ViewMode.Loading);
        }
    }

    private void setReadDoneChat() {
        // Marks the chat's last item as read, if the chat has any items.
        JniChatItem item = ChatManagerHelper.getLatsItemOfChat(chatId.getValue());
        if (item != null) {
            ChatManagerHelper.setReadDoneToChat(item);
        }
    }

    private void createChat() {
        String id = EMPTY_STR;
        if (isGroup) {
            // A group chat is only requested here, with the title and an empty byte array.
            // Initialization waits for EventOnOwnGroupChatCreated to bring the id.
            JniChatManager.GetInstance().CreateGroupChat(chatTitle.getValue(), new byte[]{});
        } else {
            String participant = getParticipantId();
            // A one-to-one chat reuses the chat already held with this peer, or starts a new one.
            // Either path reports wasCreated true.
            id = ChatManagerHelper.getP2PChatIdByPeer(participant);
            if (!id.isEmpty()) {
                chatId.setValue(id);
            } else {
                id = JniChatManager.GetInstance().StartP2PChat("", participant);
                chatId.setValue(id);
            }
            notifyOnChatInitialized(chatId.getValue(), true);
        }
    }

    private void notifyOnChatInitialized(String chatId, boolean wasCreated) {
        AppLogger.i(TAG, "notifyOnChatInitialized " + chatId + ", was created - "
                + wasCreated + ", chat title - " + chatTitle.getValue());
        // Later calls only log, so the event is posted and the mode is switched once.
        if (!initHolder.isInitialized()) {
            initHolder.setInitialized(true);
            // Participants and title are refreshed before the event is posted and the mode becomes
            // Base, so listeners see the final values.
            updateParticipants();
            setTitle();
            EventBus.getDefault().post(new EventOnChatInitialized(chatId, isGroup, wasCreated));
            setupViewMode(IChatView.ViewMode.Base);
        }
    }

    private void setTitle() {
        if (isGroup()) {
            String titleOld = chatTitle.getValue();
            String titleNew = ChatManagerHelper.getGroupChatTitle(chatId.getValue());
            // A group title is replaced only when the current one is empty or the native title is
            // not the generic conference string. For example, a current title "Team" stays when
            // the native title is that generic string.
            if (titleOld.isEmpty()
                    || !titleNew.equals(VCEngine.appInfo().getAppCtx().getString(R.string.conference))) {
                chatTitle.setValue(titleNew);
            }

        } else {
            chatTitle.setValue(LibUtils.getInstance().getDisplayName(getParticipantId()));
        }
    }

    /**
     * Returns the first element of the set, or an empty string when the set is empty. A HashSet
     * has no defined order, so this only picks a definite id when the set holds one element, as it
     * does after updateParticipant.
     */
    private String getParticipantId() {
        for (String p : Objects.requireNonNull(participants.getValue())) {
            return p;
        }
        return EMPTY_STR;
    }

    public void onEventMainThread(EventOnOwnGroupChatCreated event) {
        AppLogger.i(TAG, "EventGroupChatCreatedReceived group chat id " + event.chatId);
        // Takes the event out of EventBus's sticky store so it is not handed out again.
        removeStickyEvent(event);
        // The id is stored before participants are added and the chat is initialized, since both
        // use it.
        this.chatId.setValue(event.chatId);
        addParticipantsToChat(event.chatId);
        notifyOnChatInitialized(event.chatId, true);
    }

    public void onEventMainThread(EventChatStateActivated event) {
        AppLogger.i(TAG, "EventChatStateActivated state " + event.mState);
        TraceHelper.printTraceMethodName();
        // NO_CHAT does not start initialization, but participants are refreshed in every case.
        if (event.mState != JniChatManager.ChatState.NO_CHAT) {
            initChat();
        }
        updateParticipants();
    }

    public void onEventMainThread(EventServerConnectionStateChanged event) {
        AppLogger.i(TAG, "EventServerConnectionStateChanged "
                + event.getConnectEvent().name());
        updateParticipants();
    }

    public void onEventMainThread(EventOnParticipantAdded event) {
        if (event.chatId.equals(chatId.getValue())) {
            TraceHelper.printTraceMethodName();
            removeStickyEvent(event);
            addParticipant(event.participant.partId);
        }
    }

    public void onEventMainThread(EventChatPermissionsUpdated event) {
        if (event.chatId.equals(chatId.getValue())) {
            // Debounce: each permissions update drops whatever is pending on the handler and
            // schedules one refresh 1000 ms later, so a burst of updates leads to one refresh.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new UpdateViewModeRunnable(), UPDATE_VIEW_MODE_DELAY);
        }
    }

    public void onEventMainThread(EventOnParticipantRemoved event) {
        if (event.chatId.equals(chatId.getValue())) {
            TraceHelper.printTraceMethodName();
            removeStickyEvent(event);
            removeParticipant(event.partId);
        }
    }

    public void onEventMainThread(EventOnParticipantsUpdated event) {
        TraceHelper.printTraceMethodName();
        if (event.chatId.equals(chatId.getValue())) {
            removeStickyEvent(event);
            updateParticipants();
        }
    }

    public void onEventMainThread(EventOnChatTitleChanged event) {
        if (event.chatId.equals(chatId.getValue())) {
            TraceHelper.printTraceMethodName();
            removeStickyEvent(event);
            // One-to-one chats get an empty title from this event.
            String title = isGroup ?
                    ChatManagerHelper.getGroupChatTitle(chatId.getValue()) : EMPTY_STR;
            this.chatTitle.setValue(title);
        }
    }

    public void onEventMainThread(EventOnChatAvatarChanged event) {
        if (event.chatId.equals(chatId.getValue())) {
            TraceHelper.printTraceMethodName();
            removeStickyEvent(event);
            this.onAvatarChanged.setValue(new Object());
        }
    }

    public void onEventMainThread(EventOnChatDeleted event) {
        if (event.chatId.equals(chatId.getValue())) {
            TraceHelper.printTraceMethodName();
            removeStickyEvent(event);
            needClosed.setValue(true);
        }
    }

    public void onEventMainThread(EventOnChatUpdated event) {
        if (event.chatId.equals(chatId.getValue())) {
            TraceHelper.printTraceMethodName();
            // This can only move the chat to ReadOnly; it never restores Base.
            if (!ChatManagerHelper.canWriteToChat(chatId.getValue(), isGroup)) {
                setupViewMode(IChatView.ViewMode.ReadOnly);
            }
        }
    }

    public void onEventMainThread(EventBanListUpdated event) {
        // Only one-to-one chats signal an avatar change when the ban list changes.
        if (!isGroup) {
            this.onAvatarChanged.setValue(new Object());
        }
    }

    public void onEventMainThread(EventPersonalContextFetched event) {
        updateParticipants();
        // The mode is recomputed from write permission: Base if writing is allowed, ReadOnly if
        // not.
        setupViewMode(ChatManagerHelper.canWriteToChat(chatId.getValue(), isGroup)
                ? IChatView.ViewMode.Base : IChatView.ViewMode.ReadOnly);
    }

    private void subscribeToEvents() {
        // The checks make repeated subscribe or unsubscribe calls act only once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    public void unSubscribeToEvents() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void removeStickyEvent(Object event) {
        EventBus.getDefault().removeStickyEvent(event);
    }

    private void addParticipantsToChat(String chatId) {
        HashSet<String> pHs = this.participants.getValue();
        // Every participant held so far is added to the newly created chat.
        for (String s : Objects.requireNonNull(pHs)) {
            JniChatManager.GetInstance()
                    .AddParticipant(chatId, s, EMPTY_STR, true);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
    
    public LiveData<IChatView.ViewMode> getViewMode() {
        return mViewMode;
    }
    
    public LiveData<String> getChatTitle() {
        return chatTitle;
    }
    
    public LiveData<String> getChatId() {
        return chatId;
    }
    
    public LiveData<HashSet<String>> getParticipant() {
        // When the set is empty it is filled from the native chat manager before being returned.
        if (Objects.requireNonNull(participants.getValue()).isEmpty()) {
            //First call when participant list is not initialized
            setParticipantValue(new HashSet<>(ChatManagerHelper.getParticipants(chatId.getValue())));
        }
        return participants;
    }
    
    public LiveData<Object> getAvatarObj() {
        return onAvatarChanged;
    }

    public LiveData<Boolean> getCloseViewObj() {
        return needClosed;
    }
    
    public void setupViewMode(IChatView.ViewMode viewMode) {
        // Only in the NEW_CHAT state is Base lowered to ReadOnly when writing is not allowed and
        // the text search cleared. In other states the mode is set as given.
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            if (viewMode.equals(IChatView.ViewMode.Base) &&
                    !ChatManagerHelper.canWriteToChat(chatId.getValue(), isGroup)) {
                viewMode = IChatView.ViewMode.ReadOnly;
            }
            clearSearchResult();
        }
        AppLogger.i(TAG, "setupViewMode " + viewMode.name());
        mViewMode.setValue(viewMode);
    }
    
    private void addParticipant(String partId) {
        // The set is copied, changed, and published only when it actually changed, so a duplicate
        // add or an unknown removal notifies no one.
        HashSet<String> partHS = new HashSet<>(
                Objects.requireNonNull(participants.getValue()));
        if (partHS.add(partId)) {
            setParticipantValue(partHS);
        }
    }
    
    private void removeParticipant(String partId) {
        HashSet<String> partHS = new HashSet<>(
                Objects.requireNonNull(participants.getValue()));
        if (partHS.remove(partId)) {
            setParticipantValue(partHS);
        }
    }
    
    private void updateParticipants() {
        if (isGroup()) {
            HashSet<String> pHS = new HashSet<>(ChatManagerHelper.getParticipants(chatId.getValue()));
            setParticipantValue(pHS);
        } else {
            updateParticipant();
        }
    }
    
    private void setParticipantValue(HashSet<String> pHS) {
        // The previously published set is emptied before the new one replaces it.
        this.participants.getValue().clear();
        this.participants.setValue(pHS);
    }
    
    private void updateParticipant() {
        // One-to-one chats collapse to the single first participant; an empty set becomes a set
        // holding one empty string.
        String id = getParticipantId();
        this.participants.getValue().clear();
        this.participants.setValue(new HashSet<>(List.of(id)));
    }

    public MutableLiveData<ChatTxtSearchResult> getSearchResult() {
        // The result object is recreated if something set the value to null.
        if (searchResult.getValue() == null) {
            searchResult.setValue(new ChatTxtSearchResult());
        }
        return searchResult;
    }

    public void startSearch(String searchTxt, ArrayList<JniChatItem> chatItems) {
        MsgTextSearchHelper.getInstance().runSearchTxt(searchTxt, chatItems, searchResult::setValue);
    }

    public void clearSearchResult() {
        MsgTextSearchHelper.getInstance().stopSearch();
        // The same result object is emptied and set again, so observers are notified of the
        // cleared state.
        ChatTxtSearchResult lastResult = getSearchResult().getValue();
        if (lastResult != null) {
            lastResult.setSearchTxt(EMPTY_STR);
            lastResult.getItemsFound().clear();
            searchResult.setValue(lastResult);
        }
    }

    public MutableLiveData<ArrayList<JniChatItem>> getSelectedChatContent() {
        if (selectedChatContent.getValue() == null) {
            selectedChatContent.setValue(new ArrayList<>());
        }
        return selectedChatContent;
    }

    @Override
    public void recordStart() {
    }
    
    @Override
    public void recordStop() {
        // Ending or cancelling a recording returns to Base; starting one does not change the mode.
        setupViewMode(IChatView.ViewMode.Base);
    }
    
    @Override
    public void recordCancel() {
        setupViewMode(IChatView.ViewMode.Base);
    }

    public boolean isGroup() {
        return isGroup;
    }

    /**
     * Resets the mode to Base only from ReadOnly, Base or Loading; setupViewMode may still lower
     * it to ReadOnly. Any other mode is left as it is.
     */
    private class UpdateViewModeRunnable implements Runnable {

        @Override
        public void run() {
            IChatView.ViewMode curViewMode = mViewMode.getValue();
            if (curViewMode == IChatView.ViewMode.ReadOnly
                    || curViewMode == IChatView.ViewMode.Base
                    || curViewMode == IChatView.ViewMode.Loading) {
                setupViewMode(IChatView.ViewMode.Base);
            }
        }
    }

    /**
     * An initialization flag that logs every read and write.
     */
    private class InitHolder {
        private boolean initialized = false;

        public void setInitialized(boolean isInit) {
            AppLogger.i(TAG, "setInitialized " + isInit);
            initialized = isInit;
        }

        public boolean isInitialized() {
            AppLogger.i(TAG, "isInitialized " + initialized);
            return initialized;
        }
    }
}
