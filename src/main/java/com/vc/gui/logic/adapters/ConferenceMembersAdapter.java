/*
 * Shows conference participants in a RecyclerView as one flat list built from a map of groups to
 * peer lists, and exposes each group as a section through SectionIndexer. Every adapter position
 * is found by walking the map's groups in key order and counting peers, so item count, lookup,
 * section mapping and targeted refreshes all rely on that same walk. update() and search() each
 * replace the map and rebuild the group list together. While the search flag is set, update()
 * leaves the results in place until setIsSearch(false) reloads the full list.
 */
package com.vc.gui.logic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerConference;
import com.vc.data.contacts.PeerGroupConference;
import com.vc.gui.activities.ConferenceMembersActivity;
import com.vc.gui.logic.ConferenceMemberVH;
import com.vc.gui.logic.ViewHolderConferenceMember;
import com.vc.gui.logic.ViewHolderConferenceMemberPending;
import com.vc.jnilib.data.DeviceStatus;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ConferenceMembersAdapter extends RecyclerView.Adapter<ConferenceMemberVH> implements SectionIndexer {
    /**
     * Current source of rows; update() and search() replace it as a whole, and nothing here edits
     * it in place.
     */
    private Map<PeerGroupConference, List<PeerConference>> mPeers = new TreeMap<>();
    private Map<PeerGroupConference, List<PeerConference>> mSearchResults = new TreeMap<>();
    /**
     * Group keys in the map's iteration order, so a section index is also an index into this list;
     * it must be rebuilt whenever mPeers is replaced.
     */
    private List<PeerGroupConference> mGroups = new ArrayList<>();
    private ConferenceMembersActivity.ConferenceMembersLongClickListener userLongClickListener;
    private static final int PR_PENDING = 666;
    private static final int PR_ROLE_REQUEST_PODIUM = 667;

    /**
     * Set while search results are showing; it makes update() a no-op so incoming changes do not
     * overwrite the results.
     */
    private boolean isSearch;

    public ConferenceMembersAdapter(ConferenceMembersActivity.ConferenceMembersLongClickListener userLongClickListener) {
        this.userLongClickListener = userLongClickListener;
    }

    public void update() {
        if(isSearch) {
            return;
        }
        mPeers = MyProfile.getConferenceInterlocutors().getPeersByGroups();
        mGroups.clear();
        mGroups.addAll(mPeers.keySet());
        notifyDataSetChanged();
    }

    @Override
    public @NonNull
    ConferenceMemberVH onCreateViewHolder(@NonNull ViewGroup viewGroup, final int viewType) {
        Context context = VCEngine.appInfo().getAppCtx();
        RecyclerView.ViewHolder viewHolder;
        // A podium request and a pending peer both use the pending layout; every other view type,
        // including the role ordinals, gets the regular member layout.
        if (viewType == PR_PENDING || viewType == PR_ROLE_REQUEST_PODIUM) {
            View v = LayoutInflater.from(context).inflate(R.layout.contact_conference_member_pending, viewGroup, false);
            viewHolder = new ViewHolderConferenceMemberPending(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.contact_conference_member, viewGroup, false);
            viewHolder = new ViewHolderConferenceMember(v);
        }
        return (ConferenceMemberVH) viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ConferenceMemberVH viewHolder, int position) {
        viewHolder.bind(getPeerByPosition(position), userLongClickListener);
        int section = getSectionForPosition(position);
        int positionForSection = getPositionForSection(section);
        // Only the first row of each group carries the header. With groups of 2 and 3 peers,
        // positions 0 and 2 show titles and positions 1, 3 and 4 hide theirs.
        if(positionForSection == position) {
            int count = mPeers.get(mGroups.get(getSectionForPosition(position))).size();
            // The group name is used as a format pattern with the group's peer count as its
            // argument, so a name such as "Speakers (%d)" is shown with the count filled in; the
            // second argument is false only for the very first row.
            viewHolder.showTitle(String.format(mGroups.get(getSectionForPosition(position)).getGroupName(), count), position != 0);
        } else {
            viewHolder.hideTitle();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A podium request wins over pending when both flags are set; otherwise the view type is
        // the role's ordinal.
        if (getPeerByPosition(position).prRequestPodium) {
            return PR_ROLE_REQUEST_PODIUM;
        } else if(getPeerByPosition(position).prPending) {
            return PR_PENDING;
        } else {
            return getPeerByPosition(position).getRole().ordinal();
        }
    }

    @Override
    public int getItemCount() {
        // Sum of all group sizes; it must match the walk in getPeerByPosition, or positions inside
        // the count would map to null.
        int count = 0;
        Set<PeerGroupConference> groups = mPeers.keySet();
        for (PeerGroupConference group : groups) {
            count += mPeers.get(group).size();
        }
        return count;
    }

    /**
     * Refreshes only the row of the first peer whose id matches, found by counting its flat
     * position: after a first group of 2, the second peer of the second group is position 3. An id
     * that is not listed changes nothing.
     */
    public void updateDeviceStatus(DeviceStatus deviceStatus) {
        int count = 0;
        Set<PeerGroupConference> groups = mPeers.keySet();
        for (PeerGroupConference group : groups) {
            List<PeerConference> groupPeers = mPeers.get(group);
            for (PeerConference peer : groupPeers) {
                if (peer.getPeerId().equals(deviceStatus.PeerId)) {
                    notifyItemChanged(count);
                    return;
                }
                count++;
            }
        }
    }

    /**
     * Same walk as updateDeviceStatus, keyed by a plain peer id.
     */
    public void updateReaction(String peerId) {
        int count = 0;
        Set<PeerGroupConference> groups = mPeers.keySet();
        for (PeerGroupConference group : groups) {
            List<PeerConference> groupPeers = mPeers.get(group);
            for (PeerConference peer : groupPeers) {
                if (peer.getPeerId().equals(peerId)) {
                    notifyItemChanged(count);
                    return;
                }
                count++;
            }
        }
    }


    /**
     * Linear walk over the groups; returns null for any position past the last peer.
     */
    public PeerConference getPeerByPosition(int position) {
        int count = 0;
        Set<PeerGroupConference> groups = mPeers.keySet();
        for (PeerGroupConference group : groups) {
            List<PeerConference> groupPeers = mPeers.get(group);
            for (PeerConference peer : groupPeers) {
                if (count == position) {
                    return peer;
                }
                count++;
            }
        }
        return null;
    }

    /**
     * Runs a local search into a fresh list, regroups the hits and swaps them in. It does not set
     * the search flag itself and always returns true.
     */
    public boolean search(String search) {
        List<PeerConference> searchResult = new ArrayList<>();
        MyProfile.getSearchHandler().performLocalSearchInterlocutors(searchResult, search);
        mPeers = MyProfile.getConferenceInterlocutors().getPeersByGroupsForSearch(searchResult);
        mGroups.clear();
        mGroups.addAll(mPeers.keySet());
        notifyDataSetChanged();
        return true;
    }

    /**
     * The flag is cleared first so that the update() that follows is not skipped.
     */
    public void setIsSearch(boolean b) {
        isSearch = b;
        if(!isSearch) {
            update();
        }
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mGroups.size()];
        for (int i = 0; i < mGroups.size(); i++)
            sections[i] = mGroups.get(i).getGroupName();
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        int count = 0;
        int groupIndex = 0;
        Set<PeerGroupConference> groups = mPeers.keySet();
        for (PeerGroupConference group : groups) {
            List<PeerConference> groupPeers = mPeers.get(group);
            if (sectionIndex == groupIndex) {
                return count;
            }
            count += groupPeers.size();
            groupIndex++;
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        int count = 0;
        int groupIndex = 0;
        Set<PeerGroupConference> groups = mPeers.keySet();
        for (PeerGroupConference group : groups) {
            List<PeerConference> groupPeers = mPeers.get(group);
            for (PeerConference peer : groupPeers) {
                if (count == position) {
                    return groupIndex;
                }
                count++;
            }
            groupIndex++;
        }
        return -1;
    }
}
