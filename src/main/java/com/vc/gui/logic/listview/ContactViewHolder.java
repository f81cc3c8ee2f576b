/*
 * Binds one address-book row, a two-line list item, to a PeerDescription and draws it by item
 * type: single contacts, group chats, past conferences, calls and search placeholders.
 * setPeerDescription has to run first on every bind, because nearly every other method reads
 * mPeerDesc, and it also installs the tap listener for normal or selection mode. A tap builds a
 * ChatPage through generateChatPage and opens it. On the way it clears missed-chat and missed-call
 * state through sticky EventBus posts and removes the matching notification. A long press opens a
 * bottom menu; selection-mode taps and avatar taps flip isSelected and broadcast
 * EventContactSelected.
 */
package com.vc.gui.logic.listview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.vc.data.chat.ChatPage;
import com.vc.data.chat.DraftLocal;
import com.vc.data.contacts.AddressBookItem;
import com.vc.data.contacts.AddressBookItem.ItemType;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.TerminationCause;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.dialogs.menu.MenuBottomFragment;
import com.vc.gui.dialogs.menu.MenuDialogConfiguration;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.views.AvatarView;
import com.vc.gui.views.TCListItemTwoLine;
import com.vc.intent.EventContactSelected;
import com.vc.intent.EventMissedCallUpdated;
import com.vc.intent.EventSelectOff;
import com.vc.intent.EventShowChatFragment;
import com.vc.intent.EventUnreadChatUpdated;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.data.CallInfoJni;
import com.vc.model.ClientRights;
import com.vc.model.VCEngine;
import com.vc.utils.ChatUtils;
import com.vc.utils.convertvalues.DateTimeHelper;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

/**
 * Both constructors finish by calling setTheme, after the listeners are wired and the first button
 * is hidden.
 */
public class ContactViewHolder extends AbViewHolder implements ThemeChangeListener {
    private static final String TAG = ContactViewHolder.class.getSimpleName();
    /**
     * Loaded once per holder in the constructor and reused by setChatCount as the icon of the
     * unread-count badge.
     */
    private Drawable missedChatIcon;
    private TCListItemTwoLine listItem;
    private PeerDescription mPeerDesc;
    /**
     * Set by setPeerDescription and flipped by switchSelected; it reaches the view only when
     * showSelected runs.
     */
    private boolean isSelected;
    /**
     * Read only in setAvatar, and there only for CALL and CHAT rows.
     */
    private boolean isAvatarClickable;
    private boolean needSendEvent;

    /**
     * Picks the id, name and dialog type for the bottom menu. A plain contact sends its peer id
     * and the engine's display name. A group chat sends its chat id with CHAT_AB_DIALOG. A
     * conference sends its conference call id and name; an empty name becomes the localized
     * "conference" string. The menu is shown on addressBookFragment from the base holder.
     */
    public void openContactMenu() {
        String ID = mPeerDesc.getId();
        // Looked up for every type, but the conference branch replaces it.
        String name = VCEngine.getManagers().getAppLogic().getJniManager().GetDisplayName(mPeerDesc.getId());
        // menu dialog type: contact, group chat or conference
        int type = MenuDialogConfiguration.CONTACT_MENU_DIALOG_ID;
        if (mPeerDesc.getType() == ItemType.CHAT_MULTIRECIPIENT) {
            ID = mPeerDesc.getJniChatItem().chatId;
            type = MenuDialogConfiguration.CHAT_AB_DIALOG;
        } else if (mPeerDesc.getType() == ItemType.CONFERENCE_MULTI) {
            ID = mPeerDesc.getCallInfo().getM_conferenceCallId();
            name = !mPeerDesc.getCallInfo().getM_conferenceName().isEmpty() ?
                    mPeerDesc.getCallInfo().getM_conferenceName() :
                    VCEngine.appInfo().getAppCtx().getString(R.string.conference);
            type = MenuDialogConfiguration.CONFERENCE_AB_DIALOG;
        }
        Bundle args = new Bundle();
        args.putString(MenuDialogConfiguration.MENU_DIALOG_PEER_ID_EXTRA, ID);
        args.putString(MenuDialogConfiguration.MENU_DIALOG_PEER_NAME_EXTRA, name);
        MenuBottomFragment.showMenuDialog(addressBookFragment, type, args, false);
    }

    /**
     * One shared instance, so setItemClickListener can put the chat-opening tap back after
     * selection mode ends.
     */
    private OnClickListener itemClickListener = v -> openChat();

    /**
     * A long press always opens the contact menu here; a tap opens the chat only when canOpenChat
     * is true. hideFirstButton keeps the add button hidden until showAddBtn is called.
     */
    public ContactViewHolder(TCListItemTwoLine itemView, AddressBookItem.ItemType viewType, Fragment fragment, boolean canOpenChat) {
        super(itemView, viewType, fragment);
        listItem = itemView;
        missedChatIcon = itemView.getContext().getDrawable(R.drawable.ic_chat_missed);
        if (canOpenChat) {
            itemView.setOnClickListener(itemClickListener);
        }
        itemView.setOnLongClickListener(view -> {
            openContactMenu();
            return true;
        });
        itemView.hideFirstButton();
        setTheme();
    }

    /**
     * Same as the other constructor, except the long-press menu is added only when
     * canOpenContactMenu is true.
     */
    public ContactViewHolder(TCListItemTwoLine itemView, AddressBookItem.ItemType viewType, Fragment fragment, boolean canOpenChat, boolean canOpenContactMenu) {
        super(itemView, viewType, fragment);
        listItem = itemView;
        missedChatIcon = itemView.getContext().getDrawable(R.drawable.ic_chat_missed);
        if (canOpenChat) {
            itemView.setOnClickListener(itemClickListener);
        }
        if (canOpenContactMenu) {
            itemView.setOnLongClickListener(view -> {
                openContactMenu();
                return true;
            });
        }
        itemView.hideFirstButton();
        setTheme();
    }

    /**
     * Chooses the avatar by item type. A conference gets a CONFERENCE avatar labeled with its
     * name, or the "conference" string when the name is empty. A group chat gets a CHAT avatar. A
     * search placeholder shows a protocol icon picked from the prefix of ID, and any other row
     * draws the peer's own avatar.
     */
    public void setAvatar(String ID) {
        AvatarView ivAvatar = listItem.getmAvatarView();
        if (mPeerDesc.getType() == ItemType.CONFERENCE_MULTI) {
            String name = !mPeerDesc.getCallInfo().getM_conferenceName().isEmpty() ?
                    mPeerDesc.getCallInfo().getM_conferenceName() :
                    VCEngine.appInfo().getAppCtx().getString(R.string.conference);
            ivAvatar.setPeerId(ID, name,0,AvatarView.AvatarType.CONFERENCE);
        } else if (mPeerDesc.getType() == ItemType.CHAT_MULTIRECIPIENT) {
            ivAvatar.setPeerId(ID,0,AvatarView.AvatarType.CHAT);
        } else if ( mPeerDesc.getType() == ItemType.SEARCH_PLACEHOLDER) {

            ivAvatar.setVisibility(View.VISIBLE);

            // Prefix checks run in order and the first match wins; for example "#tel:123" shows
            // the phone icon. An id with none of these prefixes hides the avatar.
            if(ID.startsWith("#sip:")){
                ivAvatar.setImageResource(R.drawable.ic_sip);
            }else if(ID.startsWith("#h323:")){
                ivAvatar.setImageResource(R.drawable.ic_h323);
            }else if(ID.startsWith("#rtsp:")){
                ivAvatar.setImageResource(R.drawable.ic_rtsp);
            }else if(ID.startsWith("#tel:")){
                ivAvatar.setImageResource(R.drawable.ic_phone);
            }else if(ID.startsWith("\\c\\")){
                ivAvatar.setImageResource(R.drawable.ic_conf);
            }else ivAvatar.setVisibility(View.GONE);

            // Runs in every placeholder case, whether or not an icon was set above.
            ivAvatar.setPeerId(null,0);

        } else {
            // getDimension returns pixels as a float, so the cast truncates the fraction.
            int imageSize = (int) VCEngine.appInfo().getAppCtx().getResources().getDimension(R.dimen.tab_height);
            String avatarText = mPeerDesc.getDisplayName();
            ivAvatar.setPeerId(mPeerDesc.getId(), avatarText, imageSize);
            // The avatar toggles selection only for CALL and CHAT rows, and only when the bind
            // asked for a clickable avatar.
            if (isAvatarClickable && (mPeerDesc.getType() == ItemType.CALL || mPeerDesc.getType() == ItemType.CHAT)) {
                // Pushes the current isSelected to the view before the listener is set, so a
                // recycled row never shows the previous peer's selection.
                showSelected();
                ivAvatar.setOnClickListener(v -> switchSelected());
            }
        }
    }

    /**
     * Flips the flag and posts the new state together with the peer, so subscribers can track
     * which rows are selected. It then redraws the row.
     */
    private void switchSelected() {
        isSelected = !isSelected;
        EventBus.getDefault().post(new EventContactSelected(isSelected, mPeerDesc));
        showSelected();
    }

    /**
     * Returns early for group chats and conferences, leaving their corner image as it is. For
     * other rows the image is shown only while the peer is in the ban list.
     */
    public void updateRightCornerImageVisibility(@DrawableRes int imageResourceId) {
        if (mPeerDesc.getType() == ItemType.CHAT_MULTIRECIPIENT
                || mPeerDesc.getType() == ItemType.CONFERENCE_MULTI) {
            return;
        }
        if (VCEngine.getManagers().getAppLogic().getJniManager().IsInBanListWithLog(mPeerDesc.getId())) {
            listItem.showRightCornerImage(imageResourceId);
        } else {
            listItem.hideRightCornerImage();
        }
    }

    public void showSelected() {
        listItem.setSelected(isSelected);
    }

    /**
     * Group chats and conferences never show a presence status; every other type passes status and
     * availability to the row.
     */
    public void setStatusImg(int status, boolean available) {
        if (mPeerDesc.getType() == ItemType.CHAT_MULTIRECIPIENT
                || mPeerDesc.getType() == ItemType.CONFERENCE_MULTI) {
            listItem.hideStatus();
        } else {
            listItem.setStatus(status, available);
        }
    }

    /**
     * Stops with a toast and a warning when the chat state is NO_CHAT. Otherwise it posts a sticky
     * EventSelectOff first, which ends selection mode before the chat screen appears.
     */
    public void openChat() {
        int chatState = JniChatManager.getChatState();
        if (chatState == JniChatManager.ChatState.NO_CHAT) {
            String NoMsg = VCEngine.appInfo().getAppCtx().getString(R.string.chat_err_no_state);
            AppLogger.w(TAG, NoMsg);
            AlertGenerator.showToast(NoMsg);
            return;
        }

        EventBus.getDefault().postSticky(new EventSelectOff());

        ChatPage chatPage = generateChatPage();
        // Only the conference branch of generateChatPage can yield null; for that type the early
        // return is silent.
        if (chatPage == null) {
            if (mPeerDesc.getType() != ItemType.CONFERENCE_MULTI)
                AppLogger.w(TAG, "Can't create chat page instance");
            return;
        }
        // The unread-chat event is keyed by the chat id, or by the peer id when the page has none.
        // For example, a row of the default type builds a page with chatId "", so the peer id is
        // used.
        sendMissedChatUpdatedEvent(chatPage.chatId.isEmpty() ? mPeerDesc.getId() : chatPage.chatId);
        sendMissedCallUpdatedEvent(mPeerDesc.getId());
        VCEngine.getManagers().getAppLogic().getJniManager().LastCallsSetReadDone(mPeerDesc.getId());
        // A group page is keyed by its chat id, and any other page by its participant.
        String notificationId = chatPage.isGroup ? chatPage.chatId : chatPage.getParticipantId();
        VCEngine.getManagers().getData().getNotificationsStorage().removeNotification(notificationId, true);
        // Posted last, after the unread, missed-call and notification state is cleared.
        EventBus.getDefault().post(new EventShowChatFragment(chatPage));
    }

    /**
     * Maps the item type to a ChatPage. A conference page comes from ChatManagerHelper. A group
     * chat uses its chat id, title and participants. CALL looks up the chat id from the peer id,
     * CHAT takes the chat id from its item, and any other type gets an empty chat id. Only the
     * conference branch can return null, because every other branch uses new.
     */
    private ChatPage generateChatPage() {
        // Read before the switch, but only the group-chat and CHAT branches use it.
        JniChatItem jniChatItem = mPeerDesc.getJniChatItem();
        switch (mPeerDesc.getType()) {
            case CONFERENCE_MULTI: {
                return ChatManagerHelper.getChatPageCompletedConference(mPeerDesc);
            }
            case CHAT_MULTIRECIPIENT: {
                return new ChatPage(jniChatItem.chatId,
                        ChatManagerHelper.getGroupChatTitle(jniChatItem.chatId),
                        ChatManagerHelper.getParticipants(jniChatItem.chatId));
            }
            case CALL: {
                return new ChatPage(mPeerDesc.getId(), JniChatManager.GetInstance().PeerIdChat(mPeerDesc.getId()));
            }
            case CHAT: {
                return new ChatPage(mPeerDesc.getId(),
                        jniChatItem.chatId);
            }
            default:
                return new ChatPage(mPeerDesc.getId(), "");
        }
    }

    /**
     * The post is sticky, so a subscriber that registers later still receives the latest one.
     * Calling setChatCount(0) also clears this row's badge, except for group chats and conferences
     * outside NEW_CHAT.
     */
    public void sendMissedCallUpdatedEvent(String id) {
        EventMissedCallUpdated event = new EventMissedCallUpdated(id, true);
        EventBus.getDefault().postSticky(event);
        setChatCount(0);
    }

    /**
     * Does nothing in the NEW_CHAT state. The same id is passed as both of the event's first two
     * arguments.
     */
    public void sendMissedChatUpdatedEvent(String id) {
        int chatState = JniChatManager.getChatState();
        if (chatState == JniChatManager.ChatState.NEW_CHAT) {
            return;
        }
        EventBus.getDefault().postSticky(new EventUnreadChatUpdated(id, id, true));
    }

    public void setName(String name) {
        listItem.setTextFirstLine(name);
    }

    /**
     * In selection mode only CALL and CHAT rows toggle selection; all other types get a null
     * listener, so a tap does nothing. Outside selection mode the chat-opening listener is
     * installed whatever canOpenChat the constructor received.
     */
    private void setItemClickListener(boolean isSelectMode) {
        if (isSelectMode) {
            if (mPeerDesc.getType() == ItemType.CALL
                    || mPeerDesc.getType() == ItemType.CHAT) {
                listItem.setOnClickListener(v -> switchSelected());
            } else {
                listItem.setOnClickListener(null);
            }
        } else
            listItem.setOnClickListener(itemClickListener);
    }

    /**
     * The next setPeerDescription call replaces this listener again, so it has to be reapplied
     * after each bind.
     */
    public void overrideClickListener(OnClickListener onClickListener) {
        listItem.setOnClickListener(onClickListener);
    }

    /**
     * Highlights the matched range in bold with the primary_1 color, from firstCharIndex inclusive
     * to lastCharIndex exclusive. For example, name "Anna Lee" with indices 0 and 4 bolds "Anna".
     * A display-name match rewrites the first line, and an id match rewrites the second. setSpan
     * throws IndexOutOfBoundsException if the indices fall outside the string. With no match the
     * text is left as it is.
     */
    public void defineSearchMatch() {
        if (mPeerDesc.getSearchMatch() != null) {
            switch (mPeerDesc.getSearchMatch().matchType) {
                case BY_DISPLAY_NAME: {
                    String displayName = mPeerDesc.getDisplayName();
                    SpannableStringBuilder span = new SpannableStringBuilder(displayName);
                    span.setSpan(new StyleSpan(Typeface.BOLD), mPeerDesc.getSearchMatch().firstCharIndex,
                            mPeerDesc.getSearchMatch().lastCharIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new ForegroundColorSpan(getColorAttr(R.attr.primary_1)),
                            mPeerDesc.getSearchMatch().firstCharIndex, mPeerDesc.getSearchMatch().lastCharIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    listItem.setTextFirstLine(span);
                    break;
                }
                case BY_ID: {
                    String ID = mPeerDesc.getId();
                    SpannableStringBuilder span = new SpannableStringBuilder(ID);
                    span.setSpan(new StyleSpan(Typeface.BOLD), mPeerDesc.getSearchMatch().firstCharIndex,
                            mPeerDesc.getSearchMatch().lastCharIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new ForegroundColorSpan(getColorAttr(R.attr.primary_1)),
                            mPeerDesc.getSearchMatch().firstCharIndex, mPeerDesc.getSearchMatch().lastCharIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    listItem.setTextSecondLine(span);
                    break;
                }
            }
        }
    }

    /**
     * With no call, it shows the engine display name and clears the second line, its icons and the
     * date. A P2P call shows the peer's name. A conference hides the status and shows the
     * conference name, falling back to the display name. Its second line shows the peer id, or
     * this user's own id when the call has none.
     */
    public void setCallInfo(CallInfoJni call) {
        if (call == null) {
            listItem.setTextFirstLine(VCEngine.getManagers().getAppLogic().getJniManager().GetDisplayName(mPeerDesc.getId()));
            listItem.setTextSecondLine("");
            listItem.clearSecondLineCompoundDrawables();
            setDate("");
            return;
        }
        if (call.isP2P()) {
            listItem.setTextFirstLine(mPeerDesc.getDisplayName());
        } else { // conference
            listItem.hideStatus();
            listItem.setTextFirstLine((call.getM_conferenceName() != null && !call.getM_conferenceName().isEmpty()) ? call.getM_conferenceName() : mPeerDesc.getDisplayName());
            listItem.setTextSecondLine((call.getPeerId() != null && !call.getPeerId().isEmpty()) ? call.getPeerId() : MyProfile.getMyId());
        }
        // Set before setLastCall, so the accent color that setLastCall applies to missed calls
        // takes precedence.
        listItem.setSecondLineTextColor(getColorAttr(R.attr.primary_1));

        setLastCall(call);
        setDate(mPeerDesc.getLastDateStr());
    }

    /**
     * Fills the first line by type. For a conference in OLD_CHAT state, the name comes from the
     * call info, falling back to the "conference" string. In any other state the engine's chat
     * title is used.
     */
    public void setChatInfo(JniChatItem jniChatItem) {
        listItem.clearSecondLineCompoundDrawables();

        if (mPeerDesc.getType() == ItemType.CHAT) {
            listItem.setTextFirstLine(VCEngine.getManagers().getAppLogic().getJniManager().GetDisplayName(ChatManagerHelper.getPeerIdByP2PChatItem(jniChatItem)));
        } else if (mPeerDesc.getType() == ItemType.CHAT_MULTIRECIPIENT) {
            listItem.hideStatus();
            listItem.setTextFirstLine(ChatManagerHelper.getGroupChatTitle(jniChatItem.chatId));
        } else if (mPeerDesc.getType() == ItemType.CONFERENCE_MULTI) {
            listItem.hideStatus();
            if (JniChatManager.getChatState() == JniChatManager.ChatState.OLD_CHAT) {
                if (getPeerDesc().getCallInfo() != null && !getPeerDesc().getCallInfo().getM_conferenceName().isEmpty()) {
                    listItem.setTextFirstLine(getPeerDesc().getCallInfo().getM_conferenceName());
                } else {
                    listItem.setTextFirstLine(VCEngine.appInfo().getAppCtx().getString(R.string.conference));
                }
            } else {
                listItem.setTextFirstLine(JniChatManager.GetInstance().GetChatTitle(jniChatItem.chatId));
            }
        }
        // A saved draft takes priority over the last message, and its own timestamp is formatted
        // as the date. Without a draft the last message and the peer's last date are shown.
        PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
        DraftLocal draftLocal = pm.getDraft(jniChatItem.chatId, false);
        if (draftLocal != null) {
            // draft msg
            listItem.setTextSecondLine(ChatUtils.makeContactViewHolderChatDraftTxt(draftLocal.draftStr, this));
            setDate(DateTimeHelper.getAppFormattedDateTime(
                    draftLocal.time, VCEngine.appInfo().getAppCtx(), R.string.msg_yesterday_time));
        } else {
            listItem.setTextSecondLine(ChatUtils.makeContactViewHolderChatTxt(jniChatItem, this));
            listItem.setSecondLineTextColor(getColorAttr(R.attr.chatMsgTextColor));
            setDate(mPeerDesc.getLastDateStr());
        }
    }

    /**
     * Calls and conferences use the same direction codes but different strings and icons. An
     * outgoing call missed on the recipient's side shows the reject text with the outgoing icon.
     * Any direction other than 0, 1 or 2 clears the second line and its icons.
     */
    public void setLastCall(CallInfoJni callInfo) {
        // direction: 0 incoming, 1 outgoing, 2 missed
        if (callInfo.isMulti()) {
            switch (callInfo.getDirection()) {
                case 0:
                    listItem.setTextSecondLine(VCEngine.appInfo().getAppCtx().getString(R.string.msg_conference_invitation));
                    listItem.setSecondLineCompoundDrawable(VCEngine.appInfo().getAppCtx().getDrawable(R.drawable.ic_incoming_invitation));
                    break;
                case 1:
                    if (callInfo.isMissedOnRecipientSide()) {
                        listItem.setTextSecondLine(VCEngine.appInfo().getAppCtx().getString(R.string.msg_call_reject_cause_1));
                        listItem.setSecondLineCompoundDrawable(VCEngine.appInfo().getAppCtx().getDrawable(R.drawable.ic_outgoing_invitation));
                    } else {
                        listItem.setTextSecondLine(VCEngine.appInfo().getAppCtx().getString(R.string.msg_outgoing_call));
                        listItem.setSecondLineCompoundDrawable(VCEngine.appInfo().getAppCtx().getDrawable(R.drawable.ic_outgoing_invitation));
                    }
                    break;
                case 2: {
                    // Code 2 ended by TERMINATED_BY_ANOTHER_ACCEPT is shown as an incoming
                    // invitation rather than a missed one. Only the remaining missed cases get the
                    // accent_2 color.
                    if (callInfo.getTerminationCause().equals(TerminationCause.TERMINATED_BY_ANOTHER_ACCEPT)) {
                        listItem.setTextSecondLine(VCEngine.appInfo().getAppCtx().getString(R.string.msg_conference_invitation));
                        listItem.setSecondLineCompoundDrawable(VCEngine.appInfo().getAppCtx().getDrawable(R.drawable.ic_incoming_invitation));
                    } else {
                        listItem.setTextSecondLine(VCEngine.appInfo().getAppCtx().getString(R.string.msg_missed_conference));
                        listItem.setSecondLineTextColor(getColorAttr(R.attr.accent_2,true));
                        listItem.setSecondLineCompoundDrawable(VCEngine.appInfo().getAppCtx().getDrawable(R.drawable.ic_missed_invitation));
                    }
                }
                break;
                default:
                    listItem.setTextSecondLine("");
                    listItem.clearSecondLineCompoundDrawables();
                    break;
            }
        } else {
            switch (callInfo.getDirection()) {
                case 0:
                    listItem.setTextSecondLine(VCEngine.appInfo().getAppCtx().getString(R.string.msg_incoming_call));
                    listItem.setSecondLineCompoundDrawable(VCEngine.appInfo().getAppCtx().getDrawable(R.drawable.ic_incoming_call));
                    break;
                case 1:
                    if (callInfo.isMissedOnRecipientSide()) {
                        listItem.setTextSecondLine(VCEngine.appInfo().getAppCtx().getString(R.string.msg_call_reject_cause_1));
                        listItem.setSecondLineCompoundDrawable(VCEngine.appInfo().getAppCtx().getDrawable(R.drawable.ic_outgoing_call));
                    } else {
                        listItem.setTextSecondLine(VCEngine.appInfo().getAppCtx().getString(R.string.msg_outgoing_call));
                        listItem.setSecondLineCompoundDrawable(VCEngine.appInfo().getAppCtx().getDrawable(R.drawable.ic_outgoing_call));
                    }
                    break;
                case 2:
                    // Same rule as for conferences: a call accepted on another device shows as
                    // incoming, and only a true miss is drawn in accent_2.
                    if (callInfo.getTerminationCause().equals(TerminationCause.TERMINATED_BY_ANOTHER_ACCEPT)) {
                        listItem.setTextSecondLine(VCEngine.appInfo().getAppCtx().getString(R.string.msg_incoming_call));
                        listItem.setSecondLineCompoundDrawable(VCEngine.appInfo().getAppCtx().getDrawable(R.drawable.ic_incoming_call));
                    } else {
                        listItem.setTextSecondLine(VCEngine.appInfo().getAppCtx().getString(R.string.msg_missed_call));
                        listItem.setSecondLineTextColor(getColorAttr(R.attr.accent_2,true));
                        listItem.setSecondLineCompoundDrawable(VCEngine.appInfo().getAppCtx().getDrawable(R.drawable.ic_missed_call));
                    }
                    break;
                default:
                    listItem.setTextSecondLine("");
                    listItem.clearSecondLineCompoundDrawables();
                    break;
            }
        }
    }

    public void setLastMessage(String msg) {
        listItem.setTextSecondLine(msg);
    }

    public void setDate(String date) {
        listItem.setTextAdditionalLine(date);
    }

    /**
     * Group chats and conferences are left untouched unless the chat state is NEW_CHAT. Otherwise
     * a positive count, for example 3, shows "3" with the missed-chat icon, and zero or a negative
     * count clears the badge.
     */
    public void setChatCount(int count) {
        int chatState = JniChatManager.getChatState();
        if (chatState != JniChatManager.ChatState.NEW_CHAT &&
                (mPeerDesc.getType() == ItemType.CONFERENCE_MULTI ||
                        mPeerDesc.getType() == ItemType.CHAT_MULTIRECIPIENT)) {
            return;
        }
        boolean haveMissedChats = count > 0;
        if (haveMissedChats) {
            listItem.configureSecondAdditionalLine(String.valueOf(count), missedChatIcon);
        } else listItem.clearSecondAdditionalLine();
    }

    /**
     * Configures the call button normally first. A group chat whose user lacks the multiconference
     * right then gets the button reconfigured: audio, no long press, and a toast explaining the
     * missing right.
     */
    public void showCallBtn(int missedCallCount, OnClickListener callBtnListener, boolean isVideo, TCListItemTwoLine.OnCallButtonLongListener longClickListener, PeerDescription peerDescription) {
        listItem.configureCallBtn(missedCallCount, callBtnListener, isVideo, longClickListener, peerDescription);
        if (!ClientRights.currentRights().createMulticonference && mPeerDesc.getType() == ItemType.CHAT_MULTIRECIPIENT) {
            listItem.configureCallBtn(missedCallCount, v -> {
                Toast.makeText(v.getContext(), R.string.str_create_conf_no_rights, Toast.LENGTH_LONG).show();
            }, false, null, null);
        }
    }

    public void hideCallBtn() {
        listItem.hideCallBtn();
    }

    public void hideAddBtn() {
        listItem.hideFirstButton();
    }

    public void showAddBtn(OnClickListener addClickListener) {
        listItem.configureFirstButton(R.drawable.ic_add_gray, addClickListener);
    }

    public String getContactId() {
        return mPeerDesc.getId();
    }

    /**
     * Must be called at the start of each bind, before the setters that read mPeerDesc. It also
     * resets the row's tap listener for the current mode.
     */
    public void setPeerDescription(PeerDescription peerDescription, boolean isSelected, boolean isSelectMode, boolean isAvatarClickable) {
        mPeerDesc = peerDescription;
        this.isSelected = isSelected;
        this.isAvatarClickable = isAvatarClickable;
        setItemClickListener(isSelectMode);
    }

    /**
     * Disabling also removes the avatar's click listener. Enabling does not put it back; a later
     * setAvatar call does that for clickable CALL and CHAT rows.
     */
    public void setIsDisabled(boolean isDisabled) {
        if (isDisabled) {
            listItem.setIsDisabled(true);
            listItem.getmAvatarView().setOnClickListener(null);
        }else listItem.setIsDisabled(false);
    }

    public PeerDescription getPeerDesc() {
        return mPeerDesc;
    }

    public void needSendEvent(boolean isNeed){
        needSendEvent = isNeed;
    }
}
