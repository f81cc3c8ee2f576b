/*
 * Binds one address-book, chat or search-placeholder entry to a TCListItemOneLine row and routes
 * taps either to the chat screen or to a selection toggle. The constructor styles the row once.
 * After that, setPeerDescription must store the peer before setAvatar, setName, openChat,
 * openContactMenu, getContactId or configureButtons run, because they read mPeerDesc and the two
 * flags it sets. configureButtons then installs either the chat/menu listeners or the selection
 * listener, and selection changes leave the row only as an EventContactSelected posted on the
 * default EventBus.
 */
package com.vc.gui.logic.listview;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.vc.data.chat.ChatPage;
import com.vc.data.contacts.AddressBookItem;
import com.vc.data.contacts.PeerDescription;
import com.vc.gui.dialogs.menu.MenuBottomFragment;
import com.vc.gui.dialogs.menu.MenuDialogConfiguration;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.views.TCListItemOneLine;
import com.vc.intent.EventContactSelected;
import com.vc.jnilib.FSM;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

/**
 * Holder for Address Book item.
 */
public class ContactPlaceholderViewHolder extends AbViewHolder implements ThemeChangeListener {

    private static final String TAG = ContactPlaceholderViewHolder.class.getSimpleName();

    private TCListItemOneLine listItem;
    /**
     * Created once per holder and reused on every binding, so it always acts on whatever peer was
     * stored last.
     */
    private View.OnClickListener itemClickListener = v -> openChat();
    /**
     * Flips the flag, posts the new state with the peer so code outside the row can track the
     * selection, then redraws the check state; the row keeps no other record of selection.
     */
    private View.OnClickListener selectClickListener = v -> {
        isSelected = !this.isSelected;
        EventBus.getDefault().post(new EventContactSelected(this.isSelected, this.mPeerDesc));
        showSelected();
    };
    private boolean isSelectMode;
    private boolean isSelected;
    private PeerDescription mPeerDesc;
    /**
     * Used by setAvatar, where an id starting with "+" gets the phone icon, the same as an id
     * starting with "#tel:".
     */
    private static final String PREFIX_TEL_PLUS = "+";

    public void openContactMenu() {
        String peerId = mPeerDesc.getId();
        String peerName = VCEngine.getManagers().getAppLogic().getJniManager().GetDisplayName(mPeerDesc.getId());

        // Multi-party conference and multi-recipient chat rows get no contact menu.
        if (mPeerDesc.getType() == AddressBookItem.ItemType.CONFERENCE_MULTI ||
            mPeerDesc.getType() == AddressBookItem.ItemType.CHAT_MULTIRECIPIENT) {
            return;
        }

        Bundle args = new Bundle();
        args.putString(MenuDialogConfiguration.MENU_DIALOG_PEER_ID_EXTRA, peerId);
        args.putString(MenuDialogConfiguration.MENU_DIALOG_PEER_NAME_EXTRA, peerName);

        MenuBottomFragment.showMenuDialog(addressBookFragment, MenuDialogConfiguration.CONTACT_MENU_DIALOG_ID, args, false);
    }

    public ContactPlaceholderViewHolder(TCListItemOneLine itemView, AddressBookItem.ItemType type, Fragment fragment) {
        super(itemView, type, fragment);

        listItem = itemView;

        // SRC_IN keeps the drawable's shape and alpha but replaces its colour with
        // Primary_10_proc.
        Drawable backgroundDrawable = itemView.getContext().getDrawable(R.drawable.rounded_dark_background_padding_8dp);
        backgroundDrawable.setColorFilter(new PorterDuffColorFilter(itemView.getContext().getColor(R.color.Primary_10_proc), PorterDuff.Mode.SRC_IN));

        listItem.configureBackground(getColorAttr(R.attr.background_1));
        listItem.setContactInfoBackground(backgroundDrawable);
        listItem.setContainerPadding((int) itemView.getResources().getDimension(R.dimen.ab_item_horizontal_padding_small));

        listItem.setIconColor(ContextCompat.getColor(VCEngine.appInfo().getAppCtx(), R.color.Primary));
        listItem.hideSecondIcon();
        listItem.updateUI();

        setTheme();
    }

    /**
     * Only SEARCH_PLACEHOLDER rows choose an icon, and they choose it by id prefix in this order;
     * other types leave the first icon as it was. For example, "#sip:x" shows the SIP icon, "+123"
     * shows the phone icon, and an unmatched id hides the icon.
     */
    public void setAvatar(String id) {
        if (mPeerDesc.getType() == AddressBookItem.ItemType.SEARCH_PLACEHOLDER) {
            if (id.startsWith("#sip:")) {
                listItem.showFirstIcon(R.drawable.ic_sip);
            } else if (id.startsWith("#h323:")) {
                listItem.showFirstIcon(R.drawable.ic_h323);
            } else if (id.startsWith("#rtsp:")) {
                listItem.showFirstIcon(R.drawable.ic_rtsp);
            } else if (id.startsWith("#tel:") || id.startsWith(PREFIX_TEL_PLUS)) {
                listItem.showFirstIcon(R.drawable.ic_phone);
            } else if (id.startsWith("\\c\\")) {
                listItem.showFirstIcon(R.drawable.ic_conf);
            } else {
                listItem.hideFirstIcon();
            }
        }
    }

    /**
     * Builds a ChatPage from the peer type and the global chat state, then launches the chat
     * activity with that page under the extra "CHAT". A NO_CHAT state stops before anything is
     * built.
     */
    public void openChat() {
        ChatPage chatPage = null;

        int chatState = JniChatManager.getChatState();

        if (chatState == JniChatManager.ChatState.NO_CHAT) {
            AppLogger.w(TAG, VCEngine.appInfo().getAppCtx().getString(R.string.chat_err_no_state));
            return;
        }

        if (mPeerDesc.getType() == AddressBookItem.ItemType.CONFERENCE_MULTI) {
            // This call is the only way chatPage can be null, since every other branch uses new;
            // the check below catches it.
            chatPage = ChatManagerHelper.getChatPageCompletedConference(mPeerDesc);
        } else if (mPeerDesc.getType() == AddressBookItem.ItemType.CHAT_MULTIRECIPIENT) {
            JniChatItem jniChatItem = mPeerDesc.getJniChatItem();
            chatPage = new ChatPage(
                    jniChatItem.chatId,
                    ChatManagerHelper.getGroupChatTitle(jniChatItem.chatId),
                    ChatManagerHelper.getParticipants(jniChatItem.chatId));
        } else if (mPeerDesc.getType() == AddressBookItem.ItemType.CHAT) {
            JniChatItem jniChatItem = mPeerDesc.getJniChatItem();
            chatPage = new ChatPage(mPeerDesc.getId(), jniChatItem.chatId);
        } else {
            // For a plain contact in the NEW_CHAT state, the chat id comes from the peer-to-chat
            // lookup; otherwise the peer id serves as both peer and chat id.
            if (chatState == JniChatManager.ChatState.NEW_CHAT) {
                chatPage = new ChatPage(mPeerDesc.getId(), JniChatManager.GetInstance().PeerIdChat(mPeerDesc.getId()));
            } else {
                chatPage = new ChatPage(mPeerDesc.getId(), mPeerDesc.getId());
            }
        }

        if (chatPage == null) {
            AppLogger.w(TAG, "Can't create chat page");

            return;
        }

        Intent intent = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT));
        // The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
        // required. REORDER_TO_FRONT brings an existing chat activity forward instead of stacking
        // a new one.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CHAT", chatPage);
        VCEngine.appInfo().getAppCtx().startActivity(intent);
    }

    /**
     * A name without "@" gets "@" plus the session domain appended, and that suffix is shown in
     * the disabled text colour. For example, "bob" with domain "srv" becomes "bob@srv", with the
     * span covering indexes 3 to 7. indexOf finds the suffix, because the name itself has no "@".
     */
    public void setName(String name) {
        if (!name.contains("@")) {
            String domain = FSM.GetSID();

            String suffix = "@" + domain;
            String text = name + suffix;

            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(getColorAttr(R.attr.disableTextColor)), text.indexOf(suffix), text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            listItem.setTextFirstLine(spannableString);
        } else {
            listItem.setTextFirstLine(name);
        }
    }

    /**
     * In select mode the checkbox shows and both the row and the checkbox toggle selection.
     * Otherwise the checkbox and add button are hidden, a tap opens the chat, and a long press
     * opens the contact menu and consumes the event. Select mode leaves the add button as it was.
     */
    public void configureButtons() {
        if (isSelectMode) {
            showCheckBox();
        } else {
            hideCheckBox();
            hideAddBtn();
        }

        listItem.setSelected(isSelected);

        if (isSelectMode) {
            itemView.setOnClickListener(selectClickListener);
            // Holders are rebound, so this clears a menu long-press that an earlier non-select
            // binding may have installed.
            itemView.setOnLongClickListener(null);
            listItem.getCheckbox().setOnClickListener(selectClickListener);
        } else {
            itemView.setOnClickListener(itemClickListener);
            itemView.setOnLongClickListener(v -> {
                openContactMenu();

                return true;
            });
        }
    }

    public void showSelected() {
        listItem.setSelected(isSelected);
    }

    public void showCheckBox(){
        listItem.showCheckBox();
    }

    public void hideCheckBox(){
        listItem.hideCheckBox();
    }

    public void showCallBtn(int missedCalls, View.OnClickListener onClickListener) {
        listItem.configureCallBtn(missedCalls, onClickListener);
    }

    public void hideCallBtn() {
        listItem.hideCallBtn();
    }

    public void hideAddBtn() {
        listItem.hideFirstButton();
    }

    public void showAddBtn(View.OnClickListener onClickListener) {
        listItem.configureFirstButton(R.drawable.ic_add_gray, onClickListener);
    }

    public String getContactId() {
        return mPeerDesc.getId();
    }

    /**
     * Only stores the state and redraws nothing; configureButtons and the setters must run
     * afterwards for the row to reflect it.
     */
    public void setPeerDescription(PeerDescription peerDescription, boolean isSelected, boolean selectMode) {
        mPeerDesc = peerDescription;
        this.isSelected = isSelected;
        this.isSelectMode = selectMode;
    }

    /**
     * listItem is the same view as itemView, so disabling removes the tap handler set by
     * configureButtons; the long-press handler stays. Re-enabling does not restore the tap
     * handler, so configureButtons has to run again.
     */
    public void setIsDisabled(boolean isDisabled) {
        listItem.setIsDisabled(isDisabled);
        if (isDisabled) {
            listItem.setOnClickListener(null);
        }
    }

    public PeerDescription getPeerDesc() {
        return mPeerDesc;
    }
}
