/*
 * Lists the user's contacts in a RecyclerView with a search field, and sends a chosen contact into
 * the visible chat as a profile link. Typing updates searchTxt: an empty query reloads the full
 * list at once, while other text schedules a debounced local search whose result replaces
 * mContactList. Tapping a row stores the peer and opens a SendContactDialog in the parent
 * fragment, and confirming sends the link and closes that fragment, so setParentFragment must be
 * called before any row is tapped. The view also gives its host a lazily built toolbar and no
 * sending panel.
 */
package com.vc.gui.views.attach_menu;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.chat.VisibleChatsHolder;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.gui.dialogs.menu.ChatAttachmentFragment;
import com.vc.gui.dialogs.menu.SendContactDialog;
import com.vc.gui.views.AvatarView;
import com.vc.gui.views.SimpleToolbar;
import com.vc.interfaces.SendingPanelHolder;
import com.vc.interfaces.ToolbarViewHolder;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.model.VCEngine;
import com.vc.utils.ConcurrencyUtils;
import com.vc.utils.txt.LinkHelper;
import com.vc.videochat.R;

import java.util.ArrayList;

public class ContactAttachView extends FrameLayout implements ToolbarViewHolder, SendingPanelHolder {

    private RecyclerView rvContacts;
    private ContactAdapter contactAdapter;
    /**
     * Backing list of the adapter; it is replaced as a whole by updateContacts or by a finished
     * search and never edited in place.
     */
    private ArrayList<PeerDescription> mContactList = new ArrayList<>();
    /**
     * The last tapped contact; the dialog's send action reads it at press time, not the peer the
     * dialog was opened with.
     */
    private PeerDescription selectedPeer;
    private ChatAttachmentFragment parentFragment;
    private SimpleToolbar mToolbar;
    private EditText etSearch;
    private AppCompatImageView btnClearTxt;


    public ContactAttachView(@NonNull Context context) {
        super(context);
        init();
    }

    public ContactAttachView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactAttachView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.contact_attach_view_layout, this);
        rvContacts = rootView.findViewById(R.id.rv_contacts);
        etSearch = rootView.findViewById(R.id.et_search);
        btnClearTxt = rootView.findViewById(R.id.btn_clear_txt);

        // Clearing the text fires onTextChanged, which hides this button and reloads the full
        // list.
        btnClearTxt.setOnClickListener(view -> etSearch.setText(""));

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Stored before scheduling, so the delayed search and the stale-result check both
                // see the latest text.
                searchTxt = charSequence.toString();
                hideClearTxtButton(searchTxt.isEmpty());
                searchIfNeed();
            }
            @Override
            public void afterTextChanged(Editable editable) { }
        });

        contactAdapter = new ContactAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvContacts.setLayoutManager(layoutManager);
        rvContacts.setAdapter(contactAdapter);
    }


    public void setParentFragment(ChatAttachmentFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public View getSendingPanel() {
        return null;
    }

    /**
     * Built on the first request and reused afterwards.
     */
    @Override
    public View getToolbar() {
        if (mToolbar == null) {
            mToolbar = new SimpleToolbar(getContext());
            mToolbar.setTitle(getResources().getString(R.string.contact_str));
        }
        return mToolbar;
    }

    @Override
    public void removeToolbar() {
    }

    /**
     * Reloads the contacts each time the view is attached to a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        contactAdapter.updateContacts();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    // view holder
    private class ContactAttachViewHolder extends RecyclerView.ViewHolder {
        private final AvatarView avatarView;
        private final TextView tvName, tvEmail;

        public ContactAttachViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvEmail = itemView.findViewById(R.id.tv_email);
        }

        public void bind(PeerDescription peer) {
            avatarView.setPeerId(peer.getId());
            tvName.setText(peer.getDisplayName());
            tvEmail.setText(peer.getNormalizedPeerId());

            // Set on every bind because a recycled holder receives a different peer.
            itemView.setOnClickListener(view -> {
                showContact(peer);
            });
        }
    }
    // adapter
    private class ContactAdapter extends RecyclerView.Adapter<ContactAttachView.ContactAttachViewHolder> {

        @NonNull
        @Override
        public ContactAttachViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(getContext(), R.layout.attach_contact_list_item_layout, null);
            return new ContactAttachViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ContactAttachViewHolder holder, int position) {
            holder.bind(mContactList.get(position));
        }

        @Override
        public int getItemCount() {
            return mContactList.size();
        }

        /**
         * Refreshes the contact store before reading it, then redraws all rows.
         */
        public void updateContacts() {
            mContactList = getContactList();
            notifyDataSetChanged();
        }

        private ArrayList<PeerDescription> getContactList() {
            MyProfile.getContacts().update();
            return MyProfile.getContacts().getContactList();
        }
    }

    public void showContact(PeerDescription peer) {
        selectedPeer = peer;
        FragmentManager fm = parentFragment.getChildFragmentManager();
        SendContactDialog sendContactDialog = SendContactDialog.getInstance(peer);
        sendContactDialog.setClickListener(view -> {
            final String chatId = VisibleChatsHolder.getInstance().getVisibleChatId();
            final PeerDescription peer1 = getSelectContact();
            if (peer1 != null) {
                String id = peer1.getNormalizedPeerId();
                String dn = peer1.getDisplayName();
                String contactLink = LinkHelper.newProfileUrl(id, dn);
                // The link goes out as an ordinary text message; the last argument is true unless
                // the chat is peer-to-peer.
                ChatManagerHelper.getMessageSender().sendTxtMessage(chatId, contactLink, !ChatManagerHelper.isP2PChat(chatId));
                parentFragment.dismiss();
            }
        });
        // Shown through the parent's child fragment manager and tagged with the parent class's
        // simple name.
        sendContactDialog.show(fm.beginTransaction(), parentFragment.getClass().getSimpleName());
    }

    public PeerDescription getSelectContact() {
        return selectedPeer;
    }

    /**
     * Hidden while the search text is empty, since there is nothing to clear.
     */
    private void hideClearTxtButton(boolean hide) {
        btnClearTxt.setVisibility(hide ? GONE : VISIBLE);
    }

    // search
    private String searchTxt = "";

    /**
     * Example: typing "a" and then "an" within 300 ms leaves one pending search, for "an"; erasing
     * everything cancels it and shows all contacts.
     */
    private void searchIfNeed() {
        // cancel a pending delayed search so only the last input is searched
        VCEngine.getHandler().removeCallbacks(mSearchRunnable);

        if(searchTxt.isEmpty()) {
            contactAdapter.updateContacts();
        }else {
            VCEngine.getHandler().postDelayed(mSearchRunnable, 300);
        }
    }

    /**
     * A single Runnable instance, so removeCallbacks can find and cancel the earlier post.
     */
    private final Runnable mSearchRunnable = this::search;

    private void search() {
        // The query goes to the search handler first; the local search then runs on an executor
        // into a fresh list, and its result is posted back to the engine handler.
        if (!searchTxt.isEmpty()) {
            final String query = searchTxt;
            MyProfile.getSearchHandler().search(query);

            ConcurrencyUtils.provideExecutor().submit(() -> {
                ArrayList<PeerDescription> contacts = new ArrayList<>();
                MyProfile.getSearchHandler().performLocalSearch(contacts, query, false);

                VCEngine.getHandler().post(() -> {
                    // Drops the result if the text changed while the search ran, so a slow earlier
                    // query cannot overwrite a newer one.
                    if (!query.equals(searchTxt)) {
                        return;
                    }
                    mContactList = contacts;
                    contactAdapter.notifyDataSetChanged();
                });
            });
        }
    }

}
