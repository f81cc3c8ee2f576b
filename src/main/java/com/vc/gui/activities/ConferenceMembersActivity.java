package com.vc.gui.activities;

import android.os.Bundle;

public class ConferenceMembersActivity extends TCBaseActivity {

    @Override
    protected void onCreateImpl(final Bundle savedInstanceState) {}

    public interface ConferenceMembersLongClickListener {
        void onItemClicked(final String peerId);

        void onItemNotInConferenceClicked(final String peerId);
    }
}
