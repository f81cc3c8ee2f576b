/*
 * Fragment whose callback for updated peer selections has an empty body and does nothing.
 */
package com.vc.gui.fragments;

import com.vc.data.contacts.PeerDescription;

import java.util.List;

public class AddGroupMembersFragment extends CtlAppStateFragment {
    public void onSelectedUpdated(List<PeerDescription> names, PeerDescription lastName, boolean isAdded){};
}
