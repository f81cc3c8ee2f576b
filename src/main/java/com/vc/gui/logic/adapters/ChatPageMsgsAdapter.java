/*
 * Shows one chat's message history as list rows, each holding an incoming and an outgoing bubble,
 * of which only one is visible at a time. The base QuickCursorAdapter gets its rows through a
 * RowDataSource. The nested source builds a SQL selection and its arguments, one form for group
 * chats and one for one-to-one chats. inflateView builds a row once and attaches a holder.
 * updateView binds a single-row cursor into that holder, picking the visible bubble, author,
 * avatar and alignment from the message direction and the chat type. update refreshes the base
 * class's row ids and then invalidates the list.
 */
package com.vc.gui.logic.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vc.data.chat.ChatPage;
import com.vc.data.chat.ChatSmiles;
import com.vc.data.contacts.MyProfile;
import com.vc.gui.views.AvatarView;
import com.vc.interfaces.RowDataSource;
import com.vc.model.VCEngine;
import com.vc.utils.convertvalues.DateTimeHelper;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

public class ChatPageMsgsAdapter extends QuickCursorAdapter {

    private static final String TAG = ChatPageMsgsAdapter.class.getSimpleName();
    private static final boolean PRINT_LOG = false;

    private final LayoutInflater mInflater;
    private final View.OnClickListener mAuthorClickListener;
    private final ChatPage mChatPage;


    public ChatPageMsgsAdapter(final Context context, final ChatPage chat,
                               final View.OnClickListener authorClickListener) {
        // The data source is built from the chat before any field is set, and a null chat makes it
        // throw, so the constructor fails.
        super(context, new ChatHistoryRowDataSource(chat));
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAuthorClickListener = authorClickListener;
        mChatPage = chat;
    }

    public void update() {
        // Row ids are refreshed before invalidating, so the list rebuilds from the new ids.
        super.updateRowIds();
        notifyDataSetInvalidated();
    }

    private static class ChatHistoryRowDataSource implements RowDataSource {
        /**
         * Matches messages sent in either direction between the participant and the user, with ids
         * compared case-insensitively. The last placeholder restricts multi_recipient. For
         * example, participant p and user u bind the arguments p, u, u, p and "0".
         */
        private static final String SINGLE_RECIPIENT_SELECTION =
                "((" + "userid_from" + " COLLATE NOCASE = ? AND "
                        + "userid_to" + " COLLATE NOCASE = ?) OR "
                        + "(" + "userid_from" + " COLLATE NOCASE = ? AND "
                        + "userid_to" + " COLLATE NOCASE = ?)) AND "
                        + "multi_recipient" + " = ?";
        /**
         * Matches a group chat by chat_id, limited to messages that the user sent or received. It
         * takes three arguments.
         */
        private static final String MULTI_RECIPIENT_SELECTION =
                "chat_id" + " = ? AND (" + "userid_to" + " COLLATE NOCASE = ? OR " + "userid_from" +
                        " COLLATE NOCASE = ?)";
        /**
         * These are the columns that updateView reads by name.
         */
        private static final String[] PROJECTION = { "_id",
                "date_message",
                "message",
                "outgoing",
                "userid_from", "userid_to" };
        private final String mSelection;
        private final String[] mSelectionArgs;

        public ChatHistoryRowDataSource(ChatPage mChatInfo) {
            if (mChatInfo == null) {
                throw new IllegalStateException("Can not open the chat history. No chat info");
            }
            // Each branch fills as many arguments as its selection has placeholders: three for a
            // group, five otherwise.
            if (mChatInfo.isGroup) {
                mSelection = MULTI_RECIPIENT_SELECTION;
                mSelectionArgs = new String[3];
                mSelectionArgs[0] = mChatInfo.chatId;
                mSelectionArgs[1] = MyProfile.getMyId();
                mSelectionArgs[2] = MyProfile.getMyId();
            } else {
                mSelection = SINGLE_RECIPIENT_SELECTION;
                mSelectionArgs = new String[5];
                mSelectionArgs[0] = mChatInfo.getParticipantId();
                mSelectionArgs[1] = MyProfile.getMyId();
                mSelectionArgs[2] = MyProfile.getMyId();
                mSelectionArgs[3] = mChatInfo.getParticipantId();
                // Binds multi_recipient to 0, so a one-to-one chat shows only messages that were
                // not sent to several recipients.
                mSelectionArgs[4] = "0";
            }
        }

        public int getRowCount() {
            return 0;
        }

        public Cursor getRowIds() {
            return null;
        }

        public Cursor getRowByOffset(int rowOffset) {
            return null;
        }

        public Cursor getRowById(long rowId) {
            return null;
        }
    }


    @Override
    public View inflateView(final Context context,
                            final Cursor cursor, final ViewGroup parent) {
        // With a null root, the row is inflated without a parent's layout params.
        final View v = mInflater.inflate(R.layout.chat_row, null);
        final ChatMessageViewHolder viewHolder = new ChatMessageViewHolder();
        viewHolder.tvMsgIncoming = v.findViewById(R.id.tv_chat_msg_incoming);
        viewHolder.tvMsgOutgoing = v.findViewById(R.id.tv_chat_msg_outgoing);
        viewHolder.tvMsgIncomingDate = v.findViewById(R.id.tv_chat_msg_incoming_date);
        viewHolder.tvMsgOutgoingDate = v.findViewById(R.id.tv_chat_msg_outgoing_date);
        viewHolder.tvMsgIncomingAuthor = v
                .findViewById(R.id.tv_chat_msg_incoming_author);
        viewHolder.tvMsgOutgoingAuthor = v
                .findViewById(R.id.tv_chat_msg_outgoing_author);
        viewHolder.ivMsgOutgoingAvatar = v.findViewById(R.id.chatOutgoingAvatar);
        viewHolder.ivMsgIncomingAvatar = v.findViewById(R.id.chatIncomingAvatar);


        // Both author labels share the click listener given to the constructor. The holder tags
        // set below let that listener and the message views find the row's data.
        viewHolder.tvMsgIncomingAuthor.setOnClickListener(mAuthorClickListener);
        viewHolder.tvMsgOutgoingAuthor.setOnClickListener(mAuthorClickListener);
        viewHolder.tvMsgOutgoing.setAutoLinkMask(Linkify.ALL);
        viewHolder.tvMsgIncoming.setAutoLinkMask(Linkify.ALL);
        viewHolder.tvMsgIncoming.setTag(viewHolder);
        viewHolder.tvMsgOutgoing.setTag(viewHolder);
        viewHolder.tvMsgIncomingAuthor.setTag(viewHolder);
        viewHolder.tvMsgOutgoingAuthor.setTag(viewHolder);

        v.setTag(viewHolder);
        return v;
    }

    @Override
    public void updateView(final View v, final Context context,
                           final Cursor cursorItem) {
        // The cursor is expected to hold this row's data. It is read from its first row, and an
        // empty cursor throws.
        final boolean movedToFirst = cursorItem.moveToFirst();
        if (!movedToFirst) {
            throw new IllegalStateException("No data for display");
        }

        final long rowId = cursorItem.getLong(cursorItem
                .getColumnIndex("_id"));

        final long date = cursorItem.getLong(cursorItem
                .getColumnIndex("date_message"));
        final String msg = cursorItem.getString(cursorItem
                .getColumnIndex("message"));
        // Only a value of 1 marks a message as outgoing; any other value is shown as incoming.
        final boolean outgoing = 1 == cursorItem.getInt(cursorItem
                .getColumnIndex("outgoing"));

        final String msgAuthor = cursorItem.getString(cursorItem
                .getColumnIndex("userid_from"));

        AppLogger.i(TAG,"rowId = " + rowId + " time = " + date + " recCount = " + cursorItem.getCount());


        // Smiles are converted before the text is wrapped in a span. The date uses the app's
        // format, with its own string for yesterday's messages.
        final SpannableString text = new SpannableString(
                ChatSmiles.makeSmiles(msg, VCEngine.appInfo().getAppCtx()));
        final String dataStr = DateTimeHelper.getAppFormattedDateTime(date, VCEngine.appInfo().getAppCtx(), R.string.msg_yesterday_time);

        final ChatMessageViewHolder viewHolder = (ChatMessageViewHolder) v
                .getTag();
        // These values let click handlers reach the message and author through getMsg and
        // getMsgAuthorId.
        viewHolder.id = rowId;
        viewHolder.msg = msg;
        viewHolder.mMsgAuthorId = msgAuthor;

        // Outgoing rows hide every incoming view and show the outgoing text and date.
        if (outgoing) {
            viewHolder.tvMsgOutgoing.setLinksClickable(false);
            viewHolder.tvMsgOutgoing.setText(text);
            viewHolder.tvMsgOutgoingDate.setText(dataStr);
            viewHolder.tvMsgOutgoingAuthor.setText(getDisplayName(msgAuthor));
            viewHolder.tvMsgIncoming.setVisibility(View.GONE);
            viewHolder.tvMsgIncomingDate.setVisibility(View.GONE);
            viewHolder.tvMsgIncomingAuthor.setVisibility(View.GONE);
            viewHolder.tvMsgOutgoing.setVisibility(View.VISIBLE);
            viewHolder.tvMsgOutgoingDate.setVisibility(View.VISIBLE);
            // Only a group hides the outgoing author here; in a one-to-one chat its visibility is
            // not changed in this branch.
            if (mChatPage.isGroup) {
                viewHolder.tvMsgOutgoingAuthor.setVisibility(View.GONE);
            }

            // An outgoing message in a group shows neither avatar.
            if( mChatPage.isGroup ) {

               viewHolder.ivMsgOutgoingAvatar.setVisibility(View.GONE);
               viewHolder.ivMsgOutgoingAvatar.setPeerId ( msgAuthor, 0 );
               viewHolder.ivMsgIncomingAvatar.setVisibility(View.GONE);
            }

        } else {
            viewHolder.tvMsgIncoming.setText(text);
            viewHolder.tvMsgIncomingDate.setText(dataStr);
            viewHolder.tvMsgIncomingAuthor.setText(getDisplayName(msgAuthor));
            viewHolder.tvMsgOutgoing.setVisibility(View.GONE);
            viewHolder.tvMsgOutgoingDate.setVisibility(View.GONE);
            viewHolder.tvMsgOutgoingAuthor.setVisibility(View.GONE);
            viewHolder.tvMsgIncoming.setVisibility(View.VISIBLE);
            viewHolder.tvMsgIncomingDate.setVisibility(View.VISIBLE);
            // Incoming author names are shown only in groups, where senders differ.
            if (mChatPage.isGroup) {
                viewHolder.tvMsgIncomingAuthor.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.tvMsgIncomingAuthor.setVisibility(View.GONE);
            }

            // An incoming group message also sets the outgoing bubble to align right and shows the
            // sender's avatar on the incoming side.
            if( mChatPage.isGroup ) {
                // align the outgoing message view to the right
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.tvMsgOutgoing.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                viewHolder.tvMsgOutgoing.setLayoutParams(params);
                viewHolder.ivMsgOutgoingAvatar.setVisibility(View.GONE);
                viewHolder.ivMsgIncomingAvatar.setVisibility(View.VISIBLE);
                viewHolder.ivMsgIncomingAvatar.setPeerId ( msgAuthor, 0);
            }
        }

        // In a one-to-one chat, both directions show the incoming avatar and hide the outgoing
        // one, with outgoing text aligned right. The avatar's peer id is not set here.
        if( !mChatPage.isGroup ) {
            viewHolder.ivMsgIncomingAvatar.setVisibility(View.VISIBLE);
            viewHolder.ivMsgOutgoingAvatar.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.tvMsgOutgoing.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            viewHolder.tvMsgOutgoing.setLayoutParams(params);
        }
    }

    private String getDisplayName(final String peerId) {
        // Display names come from the native manager for each bound row.
        return VCEngine.getManagers().getAppLogic().getJniManager().GetDisplayName(peerId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Measures how many milliseconds the base getView takes and logs it for each row.
        long beforeGetViewTime = System.currentTimeMillis();
        View result = super.getView(position, convertView, parent);
        long afterGetViewTime = System.currentTimeMillis();
        long getTime = afterGetViewTime - beforeGetViewTime;
        AppLogger.i(TAG,"getView time  = " + getTime);
        return result;
    }

    /**
     * The fields are package-private and are written by inflateView and updateView. msg and the
     * author id start empty until a row is bound.
     */
    public static class ChatMessageViewHolder {
        long id;
        String msg = "";
        String mMsgAuthorId = "";
        TextView tvMsgIncoming;
        TextView tvMsgOutgoing;
        TextView tvMsgIncomingAuthor;
        TextView tvMsgOutgoingAuthor;
        TextView tvMsgIncomingDate;
        TextView tvMsgOutgoingDate;
        AvatarView  ivMsgOutgoingAvatar;
        AvatarView  ivMsgIncomingAvatar;

        public String getMsg() {
            return msg;
        }

        public String getMsgAuthorId() {
            return mMsgAuthorId;
        }
    }
}
