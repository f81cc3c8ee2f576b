/*
 * Hosts the call history in a container built in code, and adds a HistoryFragment only when the
 * container does not already hold a fragment.
 */
package com.vc.videochat;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.vc.gui.activities.HistoryActivity;
import com.vc.gui.fragments.HistoryFragment;

/**
 * The call history screen: a HistoryFragment, which reads its history type from this intent.
 */
public class CallHistoryActivity extends HistoryActivity {

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.main_content);
        setContentView(content);
        // After recreation the fragment manager restores the fragment into this same container id,
        // so the check avoids stacking a duplicate.
        if (getSupportFragmentManager().findFragmentById(R.id.main_content) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new HistoryFragment()).commit();
        }
    }
}
