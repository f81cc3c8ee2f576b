/*
 * Inflates the dialer layout, hands its views to DialerFragment's fields, and creates the
 * PhoneDialerFooter once per fragment. The footer's call button comes back to callTypedNumber.
 */
package com.vc.videochat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vc.gui.fragments.DialerFragment;

/**
 * The dialer screen: binds the views DialerFragment works with.
 */
public class PhoneDialerFragment extends DialerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dialer, container, false);
        mContainer = (ViewGroup) root;
        mToolbar = root.findViewById(R.id.dialer_toolbar);
        mContactList = root.findViewById(R.id.dialer_contacts);
        mContactsProgress = root.findViewById(R.id.dialer_progress);
        mNoSearchResultsView = root.findViewById(R.id.dialer_no_results);
        mBtnShowFooter = root.findViewById(R.id.dialer_show_footer);
        mDialerFragmentContainer = root.findViewById(R.id.dialer_footer_container);
        // Created only when absent, so a recreated view keeps the same footer and its typed
        // number.
        if (mDialerFooter == null) {
            mDialerFooter = new PhoneDialerFooter();
        }
        // mAdapter belongs to the base class and is attached to each newly inflated list.
        mContactList.setAdapter(mAdapter);
        mBtnShowFooter.setOnClickListener(v -> setFooterVisibility(true));
        return root;
    }

    /** The footer's call button: calls the typed number. */
    void callTypedNumber() {
        makeCall("", "");
    }
}
