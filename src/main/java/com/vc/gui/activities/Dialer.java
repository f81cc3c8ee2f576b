package com.vc.gui.activities;

import android.os.Bundle;

import com.vc.videochat.PhoneDialerFragment;
import com.vc.videochat.R;

/**
 * Screen that hosts the dialer (PhoneDialerFragment, which binds DialerFragment's views). The fragment retains itself, so it is added only on the first
 * creation; after a configuration change the fragment manager brings it back.
 */
public class Dialer extends TCBaseActivity {

    private static final String DIALER_FRAGMENT_TAG = "DialerFragment";

    @Override
    protected void onCreateImpl(final Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setContentView(R.layout.activity_dialer_host);
        if (getSupportFragmentManager().findFragmentByTag(DIALER_FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.dialer_host_container, new PhoneDialerFragment(), DIALER_FRAGMENT_TAG)
                    .commit();
        }
    }
}
