/*
 * Builds the themed confirmation dialogs for chat actions: deleting or leaving a chat, clearing
 * its history, deleting selected messages and sending media. Each public method inflates a fresh
 * layout through initUi, colors it with setTheme, fills the texts and decides from permission
 * checks whether the optional checkbox row shows. It then wires both buttons to the caller's
 * OnClickListener before creating and showing the dialog. The views and the current AlertDialog
 * sit in fields that every call overwrites, and the button lambdas read those fields when clicked.
 */
package com.vc.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vc.data.chat.ChatPage;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.ChatPermissionHelper;
import com.vc.model.ChatItemsHolder;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.videochat.R;

public class ChatDialogs {
    private TextView tvNegativeBtn;
    private TextView tvPositiveBtn;
    private View checkBoxRoot;
    private View view;
    private TextView tvTitle;
    private TextView tvText;
    private TextView tvCheckBox;
    private AlertDialog alert;
    /**
     * Its checked state is what onPositiveClick reports; a click on the row toggles it, so tapping
     * the label works too.
     */
    private CheckBox checkBox;



    /**
     * Confirms deleting a chat. Group chats get the leave-and-delete title, and their text depends
     * on whether the chat is the one linked to the ongoing conference; one-to-one chats name the
     * other participant. The checkbox row appears only when the user may clear history for
     * everyone.
     */
    public void alertDeleteChat(Activity activity, ChatPage chatPage, ChatDialogs.OnClickListener onClickListener) {
        Context context = VCEngine.appInfo().getAppCtx();
        AlertDialog.Builder alertD = initAlertDialog(activity);

        // initUi must run before setTheme and the text setup, since both use the view fields it
        // assigns.
        initUi();
        setTheme(activity);

        if (chatPage.isGroup) {
            tvTitle.setText(R.string.chat_toolbar_option_menu_leave_and_delete);
            String confChatId = ChatManagerHelper.getLinkedChatIdForCurrentCall();
            // The conference text is used only when a conference is active and its linked chat id
            // matches this chat; the null check keeps equals from running on a missing id.
            if(VCEngine.getManagers().getAppLogic().getConferenceManager().isConference() && confChatId  != null && confChatId.equals(chatPage.chatId)) {
                tvText.setText(context.getString(R.string.message_delete_and_leave_chat_dialog_for_current_conference_text));
            } else {
                tvText.setText(context.getString(R.string.message_delete_and_leave_chat_dialog_text, chatPage.title));
            }

        } else {
            tvTitle.setText(R.string.chat_toolbar_option_menu_delete_chat);
            String txt = context.getString(R.string.message_delete_chat_dialog_for_user_text, LibUtils.getInstance().getDisplayName(chatPage.getParticipantId()));

            tvText.setText(txt);
        }
        if(ChatPermissionHelper.canClearHistoryForAll(chatPage.getChatId())) {
            checkBoxRoot.setVisibility(View.VISIBLE);

            if (chatPage.isGroup) {
                tvCheckBox.setText(context.getString(R.string.message_delete_chat_for_all_text));
            } else {
                tvCheckBox.setText(context.getString(R.string.message_delete_dialog_for_user_text, LibUtils.getInstance().getDisplayName(chatPage.getParticipantId())));
            }
        } else {
            checkBoxRoot.setVisibility(View.GONE);
        }

        // A hidden row gets no click handler, so it can only toggle the checkbox while it shows.
        if (checkBoxRoot.getVisibility() == View.VISIBLE) {
            checkBoxRoot.setOnClickListener(v -> {checkBox.setChecked(!checkBox.isChecked());});
        }

        // Reads the checkbox at click time, then closes the dialog; alert is assigned below before
        // show, so it is set by the time a click can arrive.
        tvPositiveBtn.setOnClickListener(v -> {
            onClickListener.onPositiveClick(checkBox.isChecked());
            alert.dismiss();
        });

        tvNegativeBtn.setOnClickListener(v -> {
            onClickListener.onNegativeBntClick();
            alert.dismiss();
        });

        alertD.setView(view);
        alert = alertD.create();
        alert.show();
    }

    /**
     * Confirms clearing a chat's history, naming the chat title. The checkbox row follows the same
     * permission rule and labels as alertDeleteChat: everyone in a group, or the named participant
     * in a one-to-one chat.
     */
    public void alertClearHistory(Activity activity, ChatPage chatPage, ChatDialogs.OnClickListener onClickListener) {
        Context context = VCEngine.appInfo().getAppCtx();
        AlertDialog.Builder alertD = initAlertDialog(activity);

        initUi();
        setTheme(activity);
        tvTitle.setText(context.getString(R.string.chat_toolbar_option_menu_clear_chat_history));
        tvText.setText(context.getString(R.string.msg_is_need_clear_chat_history, chatPage.title));
        if(ChatPermissionHelper.canClearHistoryForAll(chatPage.getChatId())) {
            checkBoxRoot.setVisibility(View.VISIBLE);
            if (chatPage.isGroup) {
                tvCheckBox.setText(context.getString(R.string.message_delete_chat_for_all_text));
            } else {
                tvCheckBox.setText(context.getString(R.string.message_delete_dialog_for_user_text, LibUtils.getInstance().getDisplayName(chatPage.getParticipantId())));
            }
        } else {
            checkBoxRoot.setVisibility(View.GONE);
        }

        if (checkBoxRoot.getVisibility() == View.VISIBLE) {
            checkBoxRoot.setOnClickListener(v -> {checkBox.setChecked(!checkBox.isChecked());});
        }

        tvPositiveBtn.setOnClickListener(v -> {
            onClickListener.onPositiveClick(checkBox.isChecked());
            alert.dismiss();
        });

        tvNegativeBtn.setOnClickListener(v -> {
            onClickListener.onNegativeBntClick();
            alert.dismiss();
        });

        alertD.setView(view);
        alert = alertD.create();
        alert.show();
    }

    /**
     * Confirms deleting the messages currently selected in ChatItemsHolder; chatId only drives the
     * permission checks and the checkbox label.
     */
    public void alertDeleteMsg(Activity activity, String chatId, ChatDialogs.OnClickListener listener) {
        Context context = VCEngine.appInfo().getAppCtx();
        AlertDialog.Builder alertD = initAlertDialog(activity);

        initUi();
        setTheme(activity);

        int msgCount = ChatItemsHolder.getInstance().getSelectedItems().size();
        String txt = "";
        // For example, 3 selected messages give the plural text with "3"; 0 or 1 use the singular
        // text with no count.
        if (msgCount > 1) {
            txt = context.getString(R.string.messages_delete_dialog_text, String.valueOf(msgCount));
        } else {
            txt = context.getString(R.string.message_delete_dialog_text);
        }
        tvTitle.setText(R.string.chat_et_hint_msg_txt);
        tvText.setText(txt);

        boolean canDelete;

        // The flag passed is true for non-P2P chats. Removing for everyone needs both this write
        // permission and the matching remove permission.
        boolean canWrite = ChatManagerHelper.canWriteToChat(chatId, !ChatManagerHelper.isP2PChat(chatId));
        // Selections that are all the user's own are checked against the own-message permission;
        // any other selection is checked against the permission for others' messages.
        if (ChatManagerHelper.isItemsOnlyYours(ChatItemsHolder.getInstance().getSelectedItems())) {
            //check only our messages
            canDelete = canWrite && ChatPermissionHelper.canRemoveOwnMessageForAll(chatId);
            checkBoxRoot.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        } else {
            canDelete = canWrite && ChatPermissionHelper.canRemoveAnotherMessageForAll(chatId);
            checkBoxRoot.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        }

        // The label is set only when the row will show; P2P chats name the peer found from the
        // chat id.
        if (canDelete) {
            if (!ChatManagerHelper.isP2PChat(chatId)) {
                tvCheckBox.setText(context.getString(R.string.message_delete_dialog_for_all_text));
            } else {
                tvCheckBox.setText(context.getString(R.string.message_delete_dialog_for_user_text, LibUtils.getInstance().getDisplayName(ChatManagerHelper.getPeerIdByChatId(chatId))));
            }
        }

        if (checkBoxRoot.getVisibility() == View.VISIBLE) {
            checkBoxRoot.setOnClickListener(v -> {checkBox.setChecked(!checkBox.isChecked());});
        }

        tvPositiveBtn.setOnClickListener(v -> {
            listener.onPositiveClick(checkBox.isChecked());
            alert.dismiss();
        });

        tvNegativeBtn.setOnClickListener(v -> {
            listener.onNegativeBntClick();
            alert.dismiss();
        });

        alertD.setView(view);
        alert = alertD.create();
        alert.show();
    }

    /**
     * Confirms sending media. The text takes the count and chat name, the title and checkbox row
     * are hidden, and the positive button reads as send. The listener still receives the checkbox
     * state, though the row never shows.
     */
    public void alertSendMedia(Activity activity, String chatName, String msgCount, ChatDialogs.OnClickListener listener) {
        Context context = VCEngine.appInfo().getAppCtx();
        AlertDialog.Builder alertD = initAlertDialog(activity);

        initUi();
        setTheme(activity);

        String txt = context.getString(R.string.message_send_medias_text, String.valueOf(msgCount), chatName);

        tvTitle.setVisibility(View.GONE);
        tvText.setText(txt);
        checkBoxRoot.setVisibility(View.GONE);
        tvPositiveBtn.setText(R.string.msg_send);

        tvPositiveBtn.setOnClickListener(v -> {
            listener.onPositiveClick(checkBox.isChecked());
            alert.dismiss();
        });

        tvNegativeBtn.setOnClickListener(v -> {
            listener.onNegativeBntClick();
            alert.dismiss();
        });

        alertD.setView(view);
        alert = alertD.create();
        alert.show();
    }

    /**
     * Colors come from the activity's theme attributes through ThemeChangeListener, so the
     * activity must implement it or the cast throws ClassCastException.
     */
    private void setTheme(Activity activity) {
        tvTitle.setTextColor(((ThemeChangeListener) activity).getColorAttr(R.attr.primaryTextColor));
        tvText.setTextColor(((ThemeChangeListener) activity).getColorAttr(R.attr.primaryTextColor));

        tvText.setBackgroundColor(((ThemeChangeListener) activity).getColorAttr(R.attr.background_1));
        checkBoxRoot.setBackgroundColor(((ThemeChangeListener) activity).getColorAttr(R.attr.background_1));
        view.findViewById(R.id.buttonsContainer).setBackgroundColor(((ThemeChangeListener) activity).getColorAttr(R.attr.background_1));

        tvPositiveBtn.setTextColor(((ThemeChangeListener) activity).getColorAttr(R.attr.primary_1));
        tvNegativeBtn.setTextColor(((ThemeChangeListener) activity).getColorAttr(R.attr.primary_1));
        tvCheckBox.setTextColor(((ThemeChangeListener) activity).getColorAttr(R.attr.primaryTextColor));
    }

    /**
     * Inflates a new layout on each call and rebinds every view field to it. The application
     * context and null parent mean no activity theme or parent layout params apply, which is why
     * setTheme colors the views.
     */
    private void initUi() {
        Context context = VCEngine.appInfo().getAppCtx();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_delete_messages, null);
        tvTitle = view.findViewById(R.id.title);
        tvText = view.findViewById(R.id.text);
        tvCheckBox = view.findViewById(R.id.tv_check_box_text);
        tvPositiveBtn = view.findViewById(R.id.positiveButton);
        tvNegativeBtn = view.findViewById(R.id.negativeButton);
        checkBoxRoot = view.findViewById(R.id.checkbox_root);
        checkBox = view.findViewById(R.id.checkbox);
    }

    /**
     * Picks the rounded dialog style from the saved theme preference: exactly "THEME_DARK" gives
     * the dark style, any other value the light one.
     */
    private AlertDialog.Builder initAlertDialog(Activity activity) {
        Context context = VCEngine.appInfo().getAppCtx();
        PreferencesManager pm = new PreferencesManager(context);
        AlertDialog.Builder alertD;
        if (pm.getSavedTheme(true).equals("THEME_DARK")) {
            alertD = new AlertDialog.Builder(activity, R.style.DialogRoundDark);
        } else {
            alertD = new AlertDialog.Builder(activity, R.style.DialogRoundLight);
        }

        return alertD;
    }

    /**
     * onPositiveClick gets the checkbox state for the positive button, onNegativeBntClick runs for
     * the negative one, and the dialog is dismissed after either.
     */
    public interface OnClickListener {
        void onPositiveClick(boolean isChecked);
        void onNegativeBntClick();
    }
}
