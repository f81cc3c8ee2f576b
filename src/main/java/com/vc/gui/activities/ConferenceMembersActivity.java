/*
 * Hosts the conference member list: the activity only sets its layout and places a
 * ConferenceMembersFragment in the container.
 */
package com.vc.gui.activities;

import android.os.Bundle;

import com.vc.gui.fragments.ConferenceMembersFragment;
import com.vc.videochat.R;

/**
 * Lists the conference's members and those invited or asking (ConferenceMembersFragment).
 */
public class ConferenceMembersActivity extends TCBaseActivity {

    @Override
    protected void onCreateImpl(final Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setContentView(R.layout.activity_conference_members);
        // After recreation the fragment manager has already restored the fragment, so adding one
        // only when the container is empty prevents a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.conference_members_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.conference_members_container, new ConferenceMembersFragment()).commit();
        }
    }

    public interface ConferenceMembersLongClickListener {
        void onItemClicked(final String peerId);

        void onItemNotInConferenceClicked(final String peerId);
    }
}
