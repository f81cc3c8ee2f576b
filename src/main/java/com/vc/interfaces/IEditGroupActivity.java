/*
 * Group-editing host: switches between the add-users and edit-group screens, passing each the
 * member list, and exposes the support action bar.
 */
package com.vc.interfaces;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.vc.data.contacts.PeerDescription;

import java.util.List;

public interface IEditGroupActivity {
    void showAddUsersFragment(List<PeerDescription> conferenceMembers);
    void showEditGroupFragment(List<PeerDescription> conferenceMembers);
    void setSupportActionBar(Toolbar sToolbar);
    ActionBar getSupportActionBar();
}
