/*
 * Bottom toolbar of a chat screen. It inflates fragment_chat_toolbar into itself and, through
 * setupViewMode, switches between a compose panel, a search-navigation panel, a recording panel
 * and a read-only or loading notice. Typing in the message field toggles the send and attach
 * buttons through readyToSend. The send button dispatches plain, reply, forward or edit sends
 * through ChatManagerHelper's message sender, using the mode and items kept in the shared
 * ChatItemsHolder singleton. The host must pass its IChatView through setFragment before anything
 * that reads the chat id runs, and must set an IBottomToolbarListener before recording starts.
 * Search results, drafts, shared text and theme colours come in through the public methods, and
 * scroll, attach and draft notices go out as EventBus events.
 */
package com.vc.gui.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.vc.data.MediaForShareHolder;
import com.vc.data.chat.ChatSmiles;
import com.vc.data.chat.DraftLocal;
import com.vc.data.contacts.MyProfile;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.dialogs.ShareReactionsStatisticConferenceDialog;
import com.vc.gui.logic.ChatTxtSearchResult;
import com.vc.gui.logic.IChatView;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.intent.EventAttachButtonPressed;
import com.vc.intent.chat.EventOnChatDraftAdded;
import com.vc.intent.chat.EventScrollToChatItem;
import com.vc.intent.chat.EventScrollToFirstItem;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.ChatPermissionHelper;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatTypes;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.ChatItemsHolder;
import com.vc.model.ClientRights;
import com.vc.model.VCEngine;
import com.vc.utils.ChatUtils;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.SoftKeyboardUtils;
import com.vc.utils.convertvalues.DateTimeHelper;
import com.vc.utils.log.AppLogger;
import com.vc.utils.txt.FormatHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The class is its own click listener for the send, attach and cancel-record buttons, and also the
 * theme listener and the smile grid's listener, so each of those callbacks lands in the methods
 * below.
 */
public class ChatBottomToolBar extends RelativeLayout implements View.OnClickListener, ThemeChangeListener, SmileViewGrid.SmilesViewListener {


    private static final String TAG = "ChatBottomToolBar";
    /**
     * Root inflated from the layout and the only child added to this layout, so lookups through
     * mView and through this view's findViewById reach the same tree.
     */
    private View mView;

    // передаме контекст на активитито, в която се използва този view
    private Context mContext;

    // Бутон за панела за прикачване
    protected ChatToolbarButton btnShowAttachPanel;
    protected ChatToolbarButton btnSendMsg;

    // Бутоне за запис на аудио съобщение
    protected ChatToolbarButton btnStartRecord;
    // Бутоне за отказ от запис на аудио съобщение
    protected ChatToolbarButton btnCancelRecord;
    /**
     * Buttons greyed out together by setButtonsInactive; it holds only the send and attach
     * buttons, and the record buttons are not in it.
     */
    private ArrayList<ChatToolbarButton> buttonsList = new ArrayList<>();
    private JniMethodConvention jniManager;
    /**
     * Process-wide holder of the message mode and the target items; the show*View methods and the
     * send path read it, so it must be filled before they run, and this toolbar clears it after a
     * special send or when the banner is closed.
     */
    private ChatItemsHolder itemsHolder = ChatItemsHolder.getInstance();
    /**
     * True while the forward banner is shown; it keeps the send button active with an empty text
     * field, because a forward needs no text of its own.
     */
    private boolean isForwardViewShow = false;

    /**
     * All three constructors funnel into init, so the views are wired the same way whether the
     * toolbar is built in code or inflated from XML.
     */
    public ChatBottomToolBar(Context context) {
        super(context);
        init(context);
    }

    public ChatBottomToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public ChatBottomToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private View baseView;
    private View msgNavView;
    private View recordView;
    private View readOnlyView;

    /**
     * Host screen supplying chat id, group flag and participants; it stays null until setFragment,
     * and setDraft, setSendFileBtnVisible, the send methods and saveDraftText all dereference it.
     */
    private IChatView mChatView;

    public void setFragment(IChatView chatView) {
        mChatView = chatView;
    }

    // Метода, който се извиква когато View се прикачи към прозореца
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Banner above the input showing the reply, forward or edit target; isReplyViewShow reports
     * its visibility for every one of those modes, not only for replies.
     */
    private View chatItemActionContainer;

    //Излчиваме вей-ове, за тулбара
    private void init(Context context) {

        // The layout editor renders the view without a running engine, so all wiring is skipped
        // there and every view field stays null.
        if (isInEditMode()) {
            return;
        }

        jniManager = VCEngine.getManagers().getAppLogic().getJniManager();
        mContext = context;

        // Inflating with attachToRoot false and then calling addView places the layout root as
        // this view's child.
        mView = LayoutInflater.from(this.getContext()).inflate(R.layout.fragment_chat_toolbar, this, false);
        addView(mView);

        baseView = findViewById(R.id.chat_bottom_base_view);

        msgNavView = findViewById(R.id.chat_bottom_search_view);

        recordView = findViewById(R.id.chat_bottom_record_view);

        readOnlyView = findViewById(R.id.chat_bottom_read_only_view);

        attachPanel = findViewById(R.id.chat_attach_panel);

        smilesSeparator = findViewById(R.id.smiles_separator);

        smileViewGrid = (SmileViewGrid) mView.findViewById(R.id.hlw_smiles);
        smileViewGrid.setSmilesViewListener(this);

        btnSendMsg = (ChatToolbarButton) mView.findViewById(R.id.chat_action_button);
        btnSendMsg.setOnClickListener(this);

        // Кнопче за прикачване
        btnShowAttachPanel = (ChatToolbarButton) mView.findViewById(R.id.btn_chat_show_attach_panel);
        btnShowAttachPanel.setActive(true);
        btnShowAttachPanel.setOnClickListener(this);

        //Записа на съобщение е изключен
        btnStartRecord = (ChatToolbarButton) mView.findViewById(R.id.btn_chat_record_audio);
        //Списъка от бутони
        buttonsList.add(btnSendMsg);
        buttonsList.add(btnShowAttachPanel);

        etChatMsg = (EditText) mView.findViewById(R.id.et_chat_message);
        // Text waiting from the reactions-statistics dialog is pre-filled, and send is enabled by
        // hand because the text watcher is only attached afterwards and does not see this setText.
        String reactionsMessage = ShareReactionsStatisticConferenceDialog.getChatMessage();
        if (!reactionsMessage.equals("")) {
            etChatMsg.setText(reactionsMessage);
            readyToSend(true);
        }
        etChatMsg.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                //Does nothing
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Does nothing
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send turns active when the text has any non-blank character or a forward is
                // pending; for example, three spaces with no forward pending disable send and
                // bring the attach button back.
                readyToSend(!s.toString().trim().isEmpty() || isForwardViewShow);
            }
        });

        btnNextUp = (ImageButton) mView.findViewById(R.id.btn_chat_msg_up);
        btnNextUp.setOnClickListener(navigationBtnClickListener);

        btnNextDown = (ImageButton) mView.findViewById(R.id.btn_chat_msg_down);
        btnNextDown.setOnClickListener(navigationBtnClickListener);

        tvMsgs = (TextView) mView.findViewById(R.id.tv_chat_msg_counts);
        ivRecord = (ImageButton) mView.findViewById(R.id.iv_record);
        tvRecordTimer = (TextView) mView.findViewById(R.id.tv_record_timer);
        tvRecordAudio = (TextView) mView.findViewById(R.id.tv_chat_record_audio);
        btnCancelRecord = (ChatToolbarButton) mView.findViewById(R.id.swipe_btn_chat_record_audio);
        btnCancelRecord.setOnClickListener(this);

        // action parts
        chatItemActionContainer = mView.findViewById(R.id.chat_item_action_container);
        ivItemAction = mView.findViewById(R.id.iv_item_action);
        tvItemActionTitle = mView.findViewById(R.id.tv_item_action_title);
        tvItemActionSubTitle = mView.findViewById(R.id.tv_item_action_sub_title);
        ivItemActionClosed =  mView.findViewById(R.id.iv_item_action_closed);
        // Closing the banner drops the reply, forward or edit. The flag is cleared before the
        // text, so the watcher fired by setText("") sees no forward and disables send; the shared
        // holder is then cleared.
        ivItemActionClosed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chatItemActionContainer.setVisibility(GONE);
                isForwardViewShow = false;
                etChatMsg.setText("");
                itemsHolder.clear();
                // Hide keyboard
                SoftKeyboardUtils.hideSoftKeyboard(v);
            }
        });

        // Outside Android TV mode, the field takes focus at once so typing can start immediately.
        if (!ConfigurationHelper.isAndroidTvMode()) {
            etChatMsg.requestFocus();
        }

        // Only debug configurations get the long-press burst sender on the send button.
        if (VCEngine.getConfig().isDebug) {
            setLongListenerForDebug();
        }

        // Shared text is applied at creation; the method is public so the host can apply a later
        // share as well.
        parseMediaForShare();
    }

    private void setLongListenerForDebug() {
        // A long press on send starts a burst of numbered test messages; returning false leaves
        // the long press unconsumed.
        btnSendMsg.setOnLongClickListener(v -> {
            final int count = getSpamCount();
            sendSpamMsg(count);
            return false;
        });
    }

    /**
     * Reads the burst size from the message field: "10" gives 10, while non-numeric text or a
     * negative number falls back to 25.
     */
    private int getSpamCount() {
        int count = -1;
        try {
            count = Integer.parseInt(etChatMsg.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (count < 0) {
            count = 25;
        }
        return count;
    }

    /**
     * Runs on its own thread, sending "1" up to the value of count - 1 with 300 ms between
     * messages, so a count of 25 sends 24 messages. sendTxtMsg skips its focus call here because
     * this thread is not the main looper.
     */
    private void sendSpamMsg(final int count) {
        new Thread(() -> {
            for (int i = 1; i < count; i++) {
                sendTxtMsg(String.valueOf(i));
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Consumes text shared into the app. Only an ACTION_SEND intent of type text/plain is used:
     * its EXTRA_TEXT is appended after the current input with one space (input "hi" and shared
     * "link" give "hi link"). The holder's intent is then set to null so the same share is not
     * applied twice. Intents of other types stay in the holder.
     */
    public void parseMediaForShare() {
        if (MediaForShareHolder.getInstance().hasDataToShare()) {
            Intent intent = MediaForShareHolder.getInstance().getIntent();
            String type = intent.getType();
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SEND) && type != null) {
                if (type.equals("text/plain")) {
                    String str = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (str != null) {
                        if (!etChatMsg.getText().toString().isEmpty()) {
                            String strPlusShareStr = etChatMsg.getText().toString() + " " + str;
                            etChatMsg.setText(strPlusShareStr);
                        } else {
                            etChatMsg.setText(str);
                        }
                    }
                    MediaForShareHolder.getInstance().setIntent(null);
                }
            }
        }
    }

    /**
     * Restores the stored draft for the current chat in front of any text already present; for
     * example, draft "see you" and current text "link" give "see you link". With no stored draft,
     * the field is left unchanged.
     */
    public void setDraft() {
        PreferencesManager pm = new PreferencesManager(mContext);
        DraftLocal draft = pm.getDraft(mChatView.getChatId(),true);
        if (draft != null) {
            if (!etChatMsg.getText().toString().isEmpty()) {
                String draftStrPlusShareStr = draft.draftStr + " " + etChatMsg.getText().toString();
                etChatMsg.setText(draftStrPlusShareStr);
            } else {
                etChatMsg.setText(draft.draftStr);
            }
        }
    }

    /**
     * Recomputes attach and record button visibility; setupViewMode calls it when the Base mode is
     * entered.
     */
    public void refreshBtnsVisible() {
        setSendFileBtnVisible();
        setRecordBtnVisible();
    }

    private void setRecordBtnVisible() {
        // след като записа на аудио съобщение е изключен. То този бутон няма да го показваме
        btnStartRecord.setVisibility(GONE);
    }

    /**
     * The attach button shows only when the new chat API is in use, the chat permits files, the
     * client rights allow sending files and the device is not in Android TV mode; if any condition
     * fails, it is hidden.
     */
    private void setSendFileBtnVisible() {
        boolean enabled = ChatManagerHelper.isNewChatApi()
                && ChatPermissionHelper.canSendFile(mChatView.getChatId())
                && ClientRights.currentRights().sendFiles && !ConfigurationHelper.isAndroidTvMode();
        btnShowAttachPanel.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * Swaps the right-hand controls. With content, send is active and attach and record are
     * hidden. Without content, attach visibility is recomputed from the permissions and send is
     * greyed out.
     */
    private void readyToSend(boolean b) {
        if (b) {
            btnSendMsg.setActive(true);
            //чат бутона за прикачване ще бъде скрит
            btnShowAttachPanel.setVisibility(GONE);

            btnStartRecord.setVisibility(GONE);
        } else {
            setSendFileBtnVisible();
            //чат бутона за изпрачане ще бъде неактивен
            btnSendMsg.setActive(false);
        }
    }

    // Handle onClick() events
    @Override
    public void onClick(View view) {
        int btnId = view.getId();
        if (btnId == R.id.chat_action_button) {
            // Mode and text are read before anything is reset; the text is trimmed and passed
            // through ChatUtils.replaceTags before it is sent.
            JniChatTypes.MessageMode msgMode = itemsHolder.getMessageMode();
            String msgTxt = ChatUtils.replaceTags(etChatMsg.getText().toString().trim());
            // Reply, Forward and Edit act on the item or items in the shared holder, which is
            // cleared afterwards; Normal mode sends the text as a plain message to the current
            // chat.
            if (itemsHolder.getMessageMode() != JniChatTypes.MessageMode.Normal) {
                switch (msgMode) {
                    case Reply:
                        sendReplyMsg(msgTxt);
                        break;
                    case Forward:
                        sendForwardMsgs(msgTxt);
                        break;
                    case Edit:
                        sendEditableMsg(msgTxt);
                        break;
                }
                itemsHolder.clear();
            } else {
                sendTxtMsg(msgTxt);
            }
            // The same reset follows every send. The forward flag is dropped before the text is
            // cleared, so the watcher disables send, and then the list is asked to scroll to its
            // first item.
            chatItemActionContainer.setVisibility(View.GONE);
            isForwardViewShow = false;
            etChatMsg.setText("");
            EventBus.getDefault().post(new EventScrollToFirstItem());

        } else if (btnId == R.id.btn_chat_record_audio) {
            startAudioRecording();

        } else if (btnId == R.id.btn_chat_show_attach_panel) {
            // Both toolbar buttons are greyed and the press is announced on EventBus; opening the
            // attach panel is left to the event's subscribers.
            setButtonsInactive();
            EventBus.getDefault().post(new EventAttachButtonPressed());

        } else if (btnId == R.id.swipe_btn_chat_record_audio) {
            // A click on the cancel-record button ends recording through recordStop; only the
            // swipe gesture in OnTouchListener leads to recordCancel.
            stopAudioRecord();
        }
    }

    private void sendEditableMsg(String msgTxt) {
        ChatManagerHelper.getMessageSender().editMessage(itemsHolder.getItem(), msgTxt);
    }
    private void sendReplyMsg(String msgTxt) {
        ChatManagerHelper.getMessageSender().replyToMessage(itemsHolder.getItem(), msgTxt);
    }

    private void sendForwardMsgs(String msgTxt) {
        // Forwarding needs at least one participant. For a group chat the peer argument is an
        // empty string; otherwise it is the first participant. With no participants nothing is
        // sent, but the holder is still cleared.
        if (mChatView.getParticipants().size() > 0) {
            ChatManagerHelper.getMessageSender().sendForwardMessages(mChatView.getChatId(), itemsHolder.getSelectedItems(), msgTxt,
                    mChatView.isGroup() ? "" : mChatView.getParticipants().get(0));
        }
        itemsHolder.clear();
    }

    /**
     * Public, and also called from the debug burst thread; focus is requested only on the main
     * looper, because views may only be touched from the UI thread.
     */
    public void sendTxtMsg(String msgTxt) {
        String chatId = mChatView.getChatId();
        boolean isGroup = mChatView.isGroup();
        ChatManagerHelper.getMessageSender().sendTxtMessage(chatId, msgTxt, isGroup);

        // set focus for quick message sends
        if (Looper.myLooper() == Looper.getMainLooper()) {
            etChatMsg.requestFocus();
        }
    }

    private void startAudioRecording() {
        // Recording starts only while the conference manager is idle; otherwise a long toast
        // reports that the microphone is busy.
        if (VCEngine.getManagers().getAppLogic().getConferenceManager().isIdle()) {
            startAudioRecord();
        } else {
            Toast.makeText(VCEngine.appInfo().getAppCtx(), R.string.microphone_busy,
                    Toast.LENGTH_LONG).show();
        }
    }

    private void setButtonsInactive() {
        for (ChatToolbarButton button : buttonsList) {
            button.setActive(false);
        }
    }

    /**
     * Search hits, sorted in place by their natural ordering; curPosition indexes this list, and 0
     * is the first hit after sorting.
     */
    private ArrayList<JniChatItem> itemFound = new ArrayList<>();
    private int curPosition = 0;

    /**
     * Each new result resets the position to the first hit. An empty search text or an empty hit
     * list clears the list, and the counter then shows the no-matches string. When hits exist, the
     * chat is scrolled to the first sorted hit.
     */
    public void setFoundResult(ChatTxtSearchResult searchResult) {
        curPosition = 0;
        if (!searchResult.getSearchTxt().isEmpty() && searchResult.getItemsFound().size() != 0) {
            this.itemFound = searchResult.getItemsFound();
            Collections.sort(this.itemFound);
        } else {
            itemFound.clear();
        }

        updateNavView();

        //Позициониране на първото намерено съобщение след нов список от намерени съобщения
        if (itemFound.size() > 0) {
            EventBus.getDefault().post(new EventScrollToChatItem(itemFound.get(0).id));
        }
    }

    /**
     * The counter shows curPosition + 1 out of the total. With 3 hits: position 0 gives "1 of 3",
     * up active and down inactive; position 1 gives both active; position 2 gives viewInt 3 equal
     * to the size, so up is inactive and down is active. With 0 or 1 hit, both buttons are
     * inactive.
     */
    private void updateNavView() {
        int viewInt = 0;
        if (itemFound.size() != 0) {
            viewInt = curPosition + 1;
            tvMsgs.setText(FormatHelper.format(VCEngine.appInfo().getAppCtx(), R.string.chat_msg_nav_text, viewInt, itemFound.size()));
        } else {
            tvMsgs.setText(mContext.getString(R.string.chat_search_result_no_maches_str));
        }
        // Панел за намерени съобщения
        if (itemFound.size() > 1) {
            if (viewInt == itemFound.size()) {
                setNavigationBtnActive(btnNextUp, false);
                setNavigationBtnActive(btnNextDown, true);
            } else {
                if (curPosition == 0) {
                    setNavigationBtnActive(btnNextUp, true);
                    setNavigationBtnActive(btnNextDown, false);
                } else {
                    setNavigationBtnActive(btnNextUp, true);
                    setNavigationBtnActive(btnNextDown, true);
                }
            }
        } else {
            setNavigationBtnActive(btnNextUp, false);
            setNavigationBtnActive(btnNextDown, false);
        }
    }

    /**
     * The drawable is mutated before tinting so the colour filter stays on this button's copy and
     * not on other users of the same drawable. Inactive buttons get the disabled colour and stop
     * taking clicks.
     */
    private void setNavigationBtnActive(ImageButton btn, Boolean isActive) {
        Drawable drawable = btn.getDrawable();
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setColorFilter(isActive ? getColorAttr(R.attr.background_header) : getColorAttr(R.attr.disableTextColor), PorterDuff.Mode.SRC_IN);
            btn.setImageDrawable(drawable);
        }
        btn.setClickable(isActive);
    }

    /**
     * Up moves to the next index and down to the previous one, with wrap-around at both ends (up
     * from the last index goes to 0, down from 0 goes to size - 1). Each click hides the keyboard,
     * scrolls to the chosen hit and refreshes the counter and buttons.
     */
    private final View.OnClickListener navigationBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoftKeyboardUtils.hideSoftKeyboard(v);
            if (itemFound == null || itemFound.size() == 0) {
                return;
            }
            if (v.getId() == R.id.btn_chat_msg_up) {
                curPosition = curPosition + 1;
                if (curPosition > itemFound.size() - 1) {
                    curPosition = 0;
                }
            } else if (v.getId() == R.id.btn_chat_msg_down) {
                curPosition = curPosition - 1;
                if (curPosition < 0) {
                    curPosition = itemFound.size() - 1;
                }
            }
            AppLogger.i(TAG, "Navigation button click, items = " + itemFound.size() + "scroll to " + curPosition);
            EventBus.getDefault().post(new EventScrollToChatItem(itemFound.get(curPosition).id));
            updateNavView();
        }
    };

    private ImageButton btnNextUp;
    private ImageButton btnNextDown;
    private ImageButton ivRecord;
    private TextView tvMsgs;
    private TextView tvRecordTimer;
    private TextView tvRecordAudio;

    //Функция за времето на записа
    private Handler mTimerTaskHandler;
    private boolean isTimerTaskRunning = false;
    private Timer mTimer;
    /**
     * Milliseconds shown by the record timer; startAudioRecord resets it to 0, and each tick adds
     * 1000.
     */
    long elapsedTime = 0;

    /**
     * A second call while running is ignored. The task has no initial delay, so the first tick
     * adds 1000 at once and the display starts at one second; after that it ticks every 1000 ms at
     * a fixed rate.
     */
    public void startTimerTask() {
        if (isTimerTaskRunning) {
            return;
        }
        isTimerTaskRunning = true;

        mTimer = new Timer();
        mTimerTaskHandler = new Handler(msg -> {
                if (tvRecordTimer != null) {
                    tvRecordTimer.setText(DateTimeHelper.getTimeMinSecString(elapsedTime));
                }
                return true;
        });

        // Timer - милисекунди между броенето
        mTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // Ticks that arrive after finishTimerTask cleared the flag change nothing.
                if (isTimerTaskRunning) {
                    elapsedTime += 1000;
                    mTimerTaskHandler.obtainMessage(1000).sendToTarget();

                }
            }
        }, 0, 1000);
    }

    /**
     * Clears the flag first, cancels the Timer and removes pending update messages, so no late
     * tick rewrites the timer text. Both references are null-checked, so it can run before any
     * timer was started.
     */
    private void finishTimerTask() {
        isTimerTaskRunning = false;
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (null != mTimerTaskHandler) {
            mTimerTaskHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Persists the unsent text as a draft for the current chat when the host's view is torn down.
     */
    public void onDestroyView() {
        saveDraftText();
    }

    /**
     * Only non-blank text is stored, trimmed and stamped with the current time. The sticky post
     * keeps the last EventOnChatDraftAdded available to subscribers that register later.
     */
    private void saveDraftText() {
        String draftStr = etChatMsg.getText().toString().trim();
        if (!draftStr.isEmpty()) {
            PreferencesManager pm = new PreferencesManager(mContext);
            DraftLocal draftLocal = new DraftLocal(mChatView.getChatId(), draftStr, System.currentTimeMillis());
            pm.saveDraftToChat(draftLocal);
            EventBus.getDefault().postSticky(new EventOnChatDraftAdded(draftLocal));
        }
    }

    // Когато потребителя плъзне буончето за отказване от запис
    private class OnTouchListener implements View.OnTouchListener {

        /**
         * Drag state for the cancel-record button: the root view width, the cancel threshold at
         * 60% of that width, and the finger's distance from the right edge.
         */
        int xDelta = 0;
        int windowWith = 0;
        int swipeBorder = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int X = (int) event.getRawX();

            // While the cancel button is active, a move drags the button by setting its right
            // margin to the finger's distance from the right edge. Past 60% of the root width, the
            // margin resets and recording is cancelled. For example, width 1000 at rawX 500 gives
            // margin 500, and rawX 300 gives 700 > 600, which cancels. Lifting the finger snaps
            // the margin back to 0, and the event is never consumed.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    if (btnCancelRecord.isActive()) {
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        lParams.rightMargin = 0;
                        v.setLayoutParams(lParams);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (btnCancelRecord.isActive()) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        windowWith = v.getRootView().getWidth();
                        swipeBorder = (int) (windowWith * 0.6);
                        xDelta = windowWith - X;
                        if (xDelta > swipeBorder) {
                            layoutParams.rightMargin = 0;
                            v.setLayoutParams(layoutParams);
                            cancelAudioRecord();
                        } else {
                            layoutParams.rightMargin = windowWith - X;
                            v.setLayoutParams(layoutParams);
                        }
                    }
                    break;
            }
            return false;
        }
    }

    // ======================================================
    // Handle audio record requests
    public interface IBottomToolbarListener {
        /**
         * Host callbacks for recording: start, stop from the cancel-record button's click, and
         * cancel from the swipe gesture.
         */
        void recordStart();
        void recordStop();
        void recordCancel();
    }

    /**
     * Set through setBottomToolBarListener; the record methods call it without a null check, so it
     * must be set before any of them run.
     */
    private IBottomToolbarListener mListener;

    /**
     * The timer restarts from zero before the host is told that recording has started.
     */
    private void startAudioRecord() {
        elapsedTime = 0;
        startTimerTask();
        mListener.recordStart();
    }

    /**
     * Cancel and stop both halt the timer before notifying the host and differ only in which
     * callback they fire.
     */
    private void cancelAudioRecord() {
        finishTimerTask();
        mListener.recordCancel();
    }

    private void stopAudioRecord() {
        finishTimerTask();
        mListener.recordStop();
    }

    // =====================================================
    // Attach panel and smile.
    private View attachPanel;
    private View smilesSeparator;
    private SmileViewGrid smileViewGrid;
    protected EditText etChatMsg;

    /**
     * The smile's text code is appended to the current text, the whole string is passed through
     * ChatSmiles.makeSmiles, and the caret is moved to the end so typing continues after the
     * smile.
     */
    @Override
    public void onSmileClick(int position) {
        // append selected smile to the current message text
        String smile = ChatSmiles.getSmileIconText(position);
        String displayText = etChatMsg.getText() + smile;
        displayText = ChatSmiles.makeSmiles(displayText, VCEngine.appInfo().getAppCtx());
        etChatMsg.setText(displayText);
        etChatMsg.setSelection(etChatMsg.getText().length());
    }

    /**
     * Hides both the attach panel and the separator above the smile grid.
     */
    public void closeAttachPanel() {
        smilesSeparator.setVisibility(GONE);
        attachPanel.setVisibility(GONE);
    }

    // =====================================================

    public void setupViewMode(IChatView.ViewMode viewMode) {
        // The four panels are mutually exclusive: each mode makes one of them visible and hides
        // the others and the smile grid. Base also refreshes the buttons, ReadOnly and Loading
        // share one panel with different hint text, and Search also hides the attach panel.
        AppLogger.i(TAG, "Setup view mode - " + viewMode.name());
        switch (viewMode) {
            case Base: {
                readOnlyView.setVisibility(View.GONE);
                baseView.setVisibility(View.VISIBLE);
                msgNavView.setVisibility(View.GONE);
                recordView.setVisibility(View.GONE);
                smileViewGrid.setVisibility(View.GONE);
                refreshBtnsVisible();
                break;
            }
            case ReadOnly:
            case Loading: {
                readOnlyView.setVisibility(View.VISIBLE);
                baseView.setVisibility(View.GONE);
                msgNavView.setVisibility(View.GONE);
                recordView.setVisibility(View.GONE);
                smileViewGrid.setVisibility(View.GONE);
                setTextByMode(viewMode);
                break;
            }
            case Search: {
                readOnlyView.setVisibility(View.GONE);
                msgNavView.setVisibility(View.VISIBLE);
                baseView.setVisibility(View.GONE);
                recordView.setVisibility(View.GONE);
                smileViewGrid.setVisibility(View.GONE);
                attachPanel.setVisibility(GONE);
            }
        }
    }

    /**
     * Picks the hint for the shared read-only panel; any other mode leaves its text as it was.
     */
    private void setTextByMode(IChatView.ViewMode mode) {
        TextView tv = readOnlyView.findViewById(R.id.et_chat_read_only_view);
        if (mode.equals(IChatView.ViewMode.ReadOnly)){
            tv.setText(R.string.chat_et_read_only_hint_msg_txt);
        } else if (mode.equals(IChatView.ViewMode.Loading)){
            tv.setText(R.string.chat_et_loading_hint_msg_txt);
        }
    }

    public boolean isReplyViewShow() {
        return chatItemActionContainer.getVisibility() == VISIBLE;
    }

    /**
     * The title is the user's own profile name for their own message, otherwise the peer's display
     * name. The subtitle preview is written only when one can be built for the item's type.
     */
    public void showReplyView() {
        JniChatItem replyItem = itemsHolder.getItem();
        chatItemActionContainer.setVisibility(VISIBLE);
        ivItemAction.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_reply_chat_msg));
        tvItemActionTitle.setText(replyItem.isMy ? MyProfile.getDisplayName() : jniManager.GetDisplayName(ChatManagerHelper.getPeerIdByP2PChatItem(replyItem)));
        String subTitleTxt = ChatUtils.makePreviewMsgTxtByChatItemType(replyItem);
        if (subTitleTxt != null) {
            tvItemActionSubTitle.setText(subTitleTxt);
        }
        // The keyboard request is posted so it runs after the current event, once the field is
        // ready to take input; focus is requested right away.
        etChatMsg.post(() -> SoftKeyboardUtils.showSoftKeyboard(etChatMsg));
        etChatMsg.requestFocus();
    }

    /**
     * The title names the distinct senders of the selected items and the subtitle gives a preview
     * or a message count. Afterwards send is enabled even with empty text, and the flag set last
     * keeps it enabled when the watcher later fires on blank text.
     */
    public void showForwardView() {
        List<JniChatItem> forwardItems = itemsHolder.getSelectedItems();
        chatItemActionContainer.setVisibility(VISIBLE);
        ivItemAction.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_forward_chat_msg));

        String namesStr = "";
        String subTitle = "";
        // A set collapses repeated senders, so the branches below count people, not messages; the
        // order of names taken from it is not defined.
        HashSet<String> set = new HashSet<>();

        for (JniChatItem item : forwardItems) {
            set.add(jniManager.GetDisplayName(item.peerId));
        }

        // One sender gives "forwarded from A", with a preview for one message or a count for
        // several. Two senders give "A and B". Three or more give the first name, "and", then
        // names - 1 and "others"; for example, 4 senders and 7 messages give "A and 3 others" with
        // subtitle "7" plus the forwarded-message string. With no items, both texts stay empty.
        String[] names = set.toArray(new String[set.size()]);
        if (names.length == 1) {
            JniChatItem item = forwardItems.get(0);
            namesStr = mContext.getString(R.string.forwared_from).concat(" ").concat(names[0]);
            if (forwardItems.size() == 1) {
                subTitle = ChatUtils.makePreviewMsgTxtByChatItemType(item);
            } else {
                subTitle = String.valueOf(forwardItems.size()).concat(" ").concat(mContext.getString(R.string.forwared_message_str));
            }

        } else if (names.length == 2) {
            for (int i = 0;  i < names.length; i++) {
                namesStr = namesStr.concat(names[i]);
                if (i < names.length - 1) {
                    namesStr = namesStr.concat(" ").concat(getContext().getString(R.string.and_str)).concat(" ");
                }
            }
            subTitle = String.valueOf(forwardItems.size()).concat(" ").concat(mContext.getString(R.string.forwared_message_str));
        } else if (names.length > 2) {
            namesStr = namesStr.concat(names[0])
                    .concat(" ").concat(getContext().getString(R.string.and_str)).concat(" ")
                    .concat(names.length - 1 + " ").concat(getContext().getString(R.string.others_str));
            subTitle = String.valueOf(forwardItems.size()).concat(" ").concat(mContext.getString(R.string.forwared_message_str));
        }

        tvItemActionTitle.setText(namesStr);
        tvItemActionSubTitle.setText(subTitle);
        etChatMsg.requestFocus();
        etChatMsg.callOnClick();
        readyToSend(true);
        isForwardViewShow = true;
    }

    public void showEditView() {
        // post - to run under postponed touch event
        etChatMsg.getHandler().post(() -> SoftKeyboardUtils.showSoftKeyboard(etChatMsg));
        // Uses the holder's current item as the message being edited, so edit mode must already
        // hold that item.
        JniChatItem editableItem = ChatItemsHolder.getInstance().getItem();
        chatItemActionContainer.setVisibility(VISIBLE);
        ivItemAction.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_edit_chat_msg));
        tvItemActionTitle.setText(mContext.getString(R.string.edit_msg));
        // HTML tags are stripped once, and the result is used both as the banner subtitle and as
        // the editable text, with the caret placed at its end.
        String txt = ChatUtils.replaceHtmlTags(editableItem.text);
        tvItemActionSubTitle.setText(txt);
        etChatMsg.setText(txt);
        etChatMsg.setSelection(txt.length());
        etChatMsg.requestFocus();
        etChatMsg.callOnClick();

    }

    public void setBottomToolBarListener(IBottomToolbarListener listener) {
        this.mListener = listener;
    }

    // =====================================
    // ThemeChangeListener interface

    @Override
    public void setTheme() {
        // Colours come from theme attributes so they follow the active theme; the attach icon and
        // smile separator are chosen from the saved theme name.
        PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
        ThemeChangeListener.super.setTheme();
        smileViewGrid.setBackgroundColor(getColorAttr(R.attr.background_1));
        mView.setBackgroundColor(getColorAttr(R.attr.background_1));
        attachPanel.setBackgroundColor(getColorAttr(R.attr.background_1));
        //смени за бутоните и др
        etChatMsg.setTextColor(getColorAttr(R.attr.primaryTextColor));
        etChatMsg.setHintTextColor(getColorAttr(R.attr.secondaryTextColor));

        TextView tv = readOnlyView.findViewById(R.id.et_chat_read_only_view);
        tv.setTextColor(getColorAttr(R.attr.primaryTextColor));
        tv.setHintTextColor(getColorAttr(R.attr.secondaryTextColor));

        tvMsgs.setTextColor(getColorAttr(R.attr.secondaryTextColor));

        // Both navigation icons get the active tint here; updateNavView re-applies the real active
        // and inactive state on its next call.
        btnNextUp.getDrawable().mutate().setColorFilter(getColorAttr(R.attr.background_header), PorterDuff.Mode.SRC_IN);
        btnNextDown.getDrawable().mutate().setColorFilter(getColorAttr(R.attr.background_header), PorterDuff.Mode.SRC_IN);

        tvRecordTimer.setTextColor(getColorAttr(R.attr.secondaryTextColor));
        tvRecordAudio.setTextColor(getColorAttr(R.attr.secondaryTextColor));
        // Only a saved theme equal to "THEME_DARK" shows the smile separator and uses the dark
        // icon colour; any other value gets the light icon colour with the separator hidden.
        if (pm.getSavedTheme(true).equals("THEME_DARK")) {
            smilesSeparator.setVisibility(VISIBLE);
            btnShowAttachPanel.setActiveColor(R.color.Icon_Dark);
            btnShowAttachPanel.setBaseColor(R.color.Icon_Dark);
        } else {
            smilesSeparator.setVisibility(GONE);
            btnShowAttachPanel.setActiveColor(R.color.Icon_Light);
            btnShowAttachPanel.setBaseColor(R.color.Icon_Light);
        }
    }

    private ImageView ivItemAction;
    private TextView tvItemActionTitle;
    private TextView tvItemActionSubTitle;
    private ImageView ivItemActionClosed;

}
