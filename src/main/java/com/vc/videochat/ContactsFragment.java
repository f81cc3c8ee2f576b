/*
 * Inflates the contacts layout and hands its views to the fields AddressBookFragment uses for the
 * list, pull-to-refresh, progress, empty search result and floating action buttons. The empty
 * search view here only switches visibility.
 */
package com.vc.videochat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vc.gui.fragments.AddressBookFragment;

/**
 * The address book list of the main screen: binds the views AddressBookFragment works with.
 */
public class ContactsFragment extends AddressBookFragment {

    @Override
    protected View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contacts, container, false);
        // Each field has to be assigned here before the base class reaches it. An id missing from
        // the layout leaves its field null.
        content = root.findViewById(R.id.contacts_content);
        swipeRefreshLayout = root.findViewById(R.id.contacts_refresh);
        mContactsList = root.findViewById(R.id.contacts_list);
        mProgressBar = root.findViewById(R.id.contacts_progress);
        noSearchResultsView = root.findViewById(R.id.contacts_no_results);
        btnFloating = root.findViewById(R.id.contacts_fab);
        layoutGroup = root.findViewById(R.id.contacts_fab_group_layout);
        btnFloatingGroup = root.findViewById(R.id.contacts_fab_group);
        layoutChat = root.findViewById(R.id.contacts_fab_chat_layout);
        btnFloatingChat = root.findViewById(R.id.contacts_fab_chat);
        layoutCreateConference = root.findViewById(R.id.contacts_fab_conference_layout);
        btnFloatingConference = root.findViewById(R.id.contacts_fab_conference);
        return root;
    }

    @Override
    protected void showEmptySearchView(boolean showDirectoryBtn) {
        // The flag is not used; the view is shown either way.
        noSearchResultsView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideEmptySearchView() {
        noSearchResultsView.setVisibility(View.GONE);
    }
}
