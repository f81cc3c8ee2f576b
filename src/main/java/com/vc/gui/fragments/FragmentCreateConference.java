/*
 * onCreateViewImpl fills the topic and builds the list, and onStartImpl reloads it from
 * MyProfile's conference interlocutors. Ids added through onSelected while the picker covers this
 * screen therefore appear when this fragment starts again.
 */
package com.vc.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.contacts.MyProfile;
import com.vc.gui.logic.UserSelectedCallback;
import com.vc.gui.logic.adapters.CreateConferenceRecyclerAdapter;
import com.vc.intent.CustomIntent;
import com.vc.listeners.ContactElementClickListener;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The new conference: its topic (EXTRA_CONF_NAME when given), the user and the queued invitees
 * (MyProfile's conference interlocutors), which can be removed or added to through
 * FragmentAddUsers; the start button creates the conference with them.
 */
public class FragmentCreateConference extends CtlAppStateFragment implements ContactElementClickListener, UserSelectedCallback {

    private CreateConferenceRecyclerAdapter mAdapter;
    private EditText mTopic;

    @Override
    protected View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_conference, container, false);
        mTopic = v.findViewById(R.id.conference_topic);
        // The topic is prefilled only when the activity's intent carries the extra.
        String name = requireActivity().getIntent().getStringExtra(CustomIntent.EXTRA_CONF_NAME);
        if (name != null) {
            mTopic.setText(name);
        }
        RecyclerView list = v.findViewById(R.id.create_conference_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter receives the saved state bundle, which is null on first creation.
        mAdapter = new CreateConferenceRecyclerAdapter(savedInstanceState);
        mAdapter.setElementClickListener(this);
        list.setAdapter(mAdapter);
        v.findViewById(R.id.add_members_btn).setOnClickListener(view -> showAddUsers());
        v.findViewById(R.id.start_conference_btn).setOnClickListener(view -> startConference());
        return v;
    }

    @Override
    protected void onStartImpl() {
        mAdapter.updateContacts(MyProfile.getContacts().getConferenceInterlocutors());
    }

    private void showAddUsers() {
        // The picker gets a copy of the current interlocutors, with showPseudo off.
        FragmentAddUsers addUsers = FragmentAddUsers.getInstance(new ArrayList<>(MyProfile.getContacts().getConferenceInterlocutors()),
                this, false);
        // As target, this fragment is the callback again when the picker is recreated.
        addUsers.setTargetFragment(this, 0);
        // Replacing inside the container with a back-stack entry means the picker's popBackStack
        // returns to this screen.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.conference_actions_container, addUsers).addToBackStack(null).commit();
    }

    @Override
    public void onSelected(List<String> selected) {
        for (String id : selected) MyProfile.getContacts().addConferenceInterlocutor(id);
    }

    private void startConference() {
        // The typed topic goes to the adapter; createConference gets a copy of the interlocutor
        // list and an empty string. The activity finishes only when createConference returns true.
        mAdapter.setTopic(mTopic.getText().toString());
        boolean created = VCEngine.getManagers().getAppLogic().getConferenceManager().createConference(requireActivity(), true,
                new ArrayList<>(MyProfile.getContacts().getConferenceInterlocutors()), "");
        if (created) {
            requireActivity().finish();
        }
    }

    @Override
    public View.OnClickListener getAvatarClickListener() {
        return null;
    }

    @Override
    public View.OnClickListener getDeleteNotificationClickListener() {
        // Deleting an entry only reloads the list from MyProfile's current interlocutors.
        return view -> mAdapter.updateContacts(MyProfile.getContacts().getConferenceInterlocutors());
    }
}
