/*
 * Lists the people in a conference being created, with the local user always in the first row
 * followed by the given interlocutors, each shown as a conference contact row. updateContacts
 * rebuilds the whole list and redraws it. setTopic writes the topic straight to the conference
 * manager through TopicSource, so the adapter keeps no copy of it.
 */
package com.vc.gui.logic.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.ContactRowType;
import com.vc.gui.logic.listview.ContactConferenceRow;
import com.vc.gui.logic.listview.ContactConferenceViewHolder;
import com.vc.interfaces.ContactRow;
import com.vc.interfaces.StringHolder;
import com.vc.listeners.ContactElementClickListener;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.List;

public class CreateConferenceRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "MyRecyclerAdapter";
    private final List<ContactRow> rows = new ArrayList<>();
    /**
     * Reads and writes go to the conference manager, so the topic outlives this adapter.
     */
    private StringHolder mTopicSource = new TopicSource();
    private Bundle mSavedState;
    /**
     * Handed to each view holder when it is created. Set it before rows are first laid out, since
     * holders created earlier keep the value they were given.
     */
    ContactElementClickListener elementClickListener;

    public CreateConferenceRecyclerAdapter(Bundle savedState) {
        this.mSavedState = savedState;
    }

    public void setElementClickListener(ContactElementClickListener elementClickListener) {
        this.elementClickListener = elementClickListener;
    }

    public void setTopic(String mTopic) {
        this.mTopicSource.set(mTopic);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view for conference contact rows (view type CONFERENCE_CONTACT)
        RecyclerView.ViewHolder viewHolder = null;
        // Only view type CONFERENCE_CONTACT gets a holder, so every row must report that type.
        if (viewType == ContactRowType.CONFERENCE_CONTACT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_conference, parent, false);
            viewHolder = ContactConferenceViewHolder.newInstance(view, elementClickListener);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Assumes every row is a ContactConferenceRow; any other row type would fail this cast.
        ContactConferenceViewHolder contactConferenceView = (ContactConferenceViewHolder) holder;
        contactConferenceView.initView(((ContactConferenceRow) getContact(position)).getPeerId());
        contactConferenceView.setTheme();
    }

    @Override
    public int getItemViewType(int position) {
        return getContact(position).getViewType();
    }


    public ContactRow getContact(int position) {
        return rows.get(position);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public void updateContacts(List<String> interlocutors) {
        // The new rows are built first and then swapped in, replacing the list in one step. The
        // local user's id goes first, so two interlocutors yield three rows.
        List<ContactConferenceRow> conferenceContactRows = new ArrayList<>();
        conferenceContactRows.add(new ContactConferenceRow(MyProfile.getMyId()));
        for (String id : interlocutors) {
            conferenceContactRows.add(new ContactConferenceRow(id));
        }
        rows.clear();
        rows.addAll(conferenceContactRows);
        notifyDataSetChanged();
    }

    /**
     * Holds no state; each call goes to the current conference manager.
     */
    public class TopicSource implements StringHolder {
        @Override
        public void set(String topic) {
            VCEngine.getManagers().getAppLogic().getConferenceManager().setConferenceTopic(topic);
        }

        @Override
        public String get() {
            return VCEngine.getManagers().getAppLogic().getConferenceManager().getConferenceTopic();
        }
    }
}
