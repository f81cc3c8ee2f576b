/*
 * Keeps the participant list of the current conference and a separate list of pending join and
 * podium requests, each held in an AtomicReference that update and clear replace as a whole.
 * update pulls a fresh list from the JNI manager, keeps peers that vanished marked as out of
 * conference, sorts and stores the list, then posts a sticky EventUpdatePeerList. The request
 * methods post the same event when they change their list. getPeersByGroups merges both lists and
 * buckets each peer into a group chosen by createGroupForPeer, applying reactions stored by
 * onReactionArrived.
 */
package com.vc.data.contacts;

import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.JniParticipantRole;
import com.vc.data.enums.LeruaStatus;
import com.vc.intent.EventUpdatePeerList;
import com.vc.jnilib.data.DeviceStatus;
import com.vc.model.Participant;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TextDumpHelper;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

public class ConferencePeerStorage {
	private static final String TAG = ConferencePeerStorage.class.getSimpleName();
	/**
	 * When true, update validates every received contact and throws on a null contact or id.
	 */
	private static final boolean CHECK_CONTACTS_FROM_JNI = true;

	/**
	 * getImageOfContacts hands out this list itself, so callers see later status changes made in
	 * place but not a later replacement.
	 */
	private final AtomicReference<ArrayList<PeerConference>> mContacts;
	private final AtomicReference<ArrayList<PeerConference>> mRequests;

	/**
	 * Reactions by peer id; kept across update and emptied only by clear or clearReactions.
	 */
	private final Map<String, Integer> mPeerReactions;

	/**
	 * Order values given to the groups createGroupForPeer builds, one per kind of group.
	 */
	private static final int GROUP_ORDER_VALUE_PENDING = 0;
	private static final int GROUP_ORDER_VALUE_PODIUM_REQUEST = 1;
	private static final int GROUP_ORDER_VALUE_REPORTER = 2;
	private static final int GROUP_ORDER_VALUE_COMMON = 3;
	private static final int GROUP_ORDER_VALUE_OUT_OF_CONFERENCE = 100;


	public ConferencePeerStorage()	{
		mContacts = new AtomicReference<>(new ArrayList<>());
		mRequests = new AtomicReference<>(new ArrayList<>());
		mPeerReactions = new HashMap<>();
	}

	public int size() {
		ArrayList<PeerConference> conferencePeers = mContacts.get();
		return conferencePeers.size();
	}

	public ArrayList<PeerConference> getImageOfContacts() {
		return mContacts.get();
	}
	
	/**
	 * Searches only the conference list, not the requests, and returns the first match or null.
	 */
	public PeerConference findPeerById(String id) {
		PeerConference result = null;
		for(PeerConference peerConference: mContacts.get()) {
			if(peerConference.getPeerId().equals(id)) {
				result = peerConference;
				break;
			}
		}
		return result;
	}

	public ArrayList<String> getIdList() {
		final ArrayList<PeerConference> conferencePeers = mContacts.get();
		ArrayList<String> idList = new ArrayList<>(conferencePeers.size());
		for(PeerConference item : conferencePeers) {
			idList.add(item.getPeerId());
		}
		return idList;
	}

	/**
	 * @return Ids of contacts except for myself
	 */
	public ArrayList<String> getIdListExcludeMyself() {
		final ArrayList<PeerConference> conferencePeers = mContacts.get();

		ArrayList<String> idList = new ArrayList<>(conferencePeers.size());

		for(PeerConference item : conferencePeers) {
			// Skips my own id and peers that are pending or out of conference.
			if (!item.getPeerId().equals(MyProfile.getMyId()) && !item.prPending && !item.prNotInConference) {
				idList.add(item.getPeerId());
			}
		}
		return idList;
	}
	
	/**
	 * Installs new empty lists, so lists returned earlier keep their old content.
	 */
	public void clear() {
		mContacts.set(new ArrayList<>());
		mRequests.set(new ArrayList<>());
		clearReactions();
	}

	/**
	 * Uses a fresh peer with the pending flag as a probe. PeerConference.equals decides whether it
	 * matches a stored one, and the sticky event is posted only on an actual change.
	 */
	public void addPending(String id) {
		PeerConference pendingPeer = new PeerConference(id);
		pendingPeer.prPending = true;
		if (!mRequests.get().contains(pendingPeer)) {
			mRequests.get().add(pendingPeer);
			EventBus.getDefault().postSticky(new EventUpdatePeerList());
		}
	}

	/**
	 * Counterpart of addPending; posts the event only when an equal entry was found and removed.
	 */
	public void removePending(String id) {
		PeerConference pendingPeer = new PeerConference(id);
		pendingPeer.prPending = true;
		if (mRequests.get().contains(pendingPeer)) {
			mRequests.get().remove(pendingPeer);
			EventBus.getDefault().postSticky(new EventUpdatePeerList());
		}
	}

	/**
	 * Same pattern as addPending, with the podium request flag set on the probe.
	 */
	public void addPodiumRequest(String id) {
		PeerConference podiumRequestPeer = new PeerConference(id);
		podiumRequestPeer.prRequestPodium = true;
		if (!mRequests.get().contains(podiumRequestPeer)) {
			mRequests.get().add(podiumRequestPeer);
			EventBus.getDefault().postSticky(new EventUpdatePeerList());
		}
	}

	public void removePodiumRequest(String id) {
		PeerConference podiumRequestPeer = new PeerConference(id);
		podiumRequestPeer.prRequestPodium = true;
		if (mRequests.get().contains(podiumRequestPeer)) {
			mRequests.get().remove(podiumRequestPeer);
			EventBus.getDefault().postSticky(new EventUpdatePeerList());
		}
	}

	public void update() {
		final ArrayList<PeerConference> contacts = mContacts.get();
		final int oldSize = contacts.size();
		final ArrayList<PeerConference> newContacts = new ArrayList<>();
		// The JNI manager fills the empty list with the current participants.
		VCEngine.getManagers().getAppLogic().getJniManager().UpdateConferencePeerList(newContacts);

		for (PeerConference peer : newContacts) {
			String peerId = peer.getPeerId();
			// Cuts telephone ids at the first slash, e.g. "#tel:123/abc" becomes "#tel:123".
			if(peerId.startsWith("#tel:") && peerId.contains("/")) {
				peer.setPeerId(peerId.substring(0, peerId.indexOf("/")));
			}
		}

		if (VCEngine.getConfig().isShowContactsUpdate) {
			TraceHelper.print(" " + TextDumpHelper.dump(newContacts));
		}

		for (PeerConference contact : contacts) {
			boolean isFoundInNew = false;

			for (PeerConference newContact : newContacts) {
				// Ids are compared after RemoveInstance on both sides, so an old peer counts as
				// present if any new id matches it that way.
				if (VCEngine.getManagers().getAppLogic().getJniManager().RemoveInstance(newContact.getPeerId()).equals(
								 VCEngine.getManagers().getAppLogic().getJniManager().RemoveInstance(contact.getPeerId()))) {
					isFoundInNew = true;
					break;
				}
			}

			// Peers missing from the new list stay in it, marked out of conference, including
			// those already marked by earlier updates.
			if (!isFoundInNew) {
				contact.prNotInConference = true; //Marking participant, that peer is not in the conference
				newContacts.add(contact);
			}
		}

		// Sorts the new list in place before it is stored, using PeerConference's natural
		// order.
		Collections.sort(newContacts);
		// Stored only once complete and sorted, so readers of mContacts see the finished list.
		mContacts.set(newContacts);
		final int newSize = newContacts.size();
		if (CHECK_CONTACTS_FROM_JNI) {
			checkContactsIfNeed(contacts, newContacts, oldSize, newSize);
		}

		// Posted on every update, whether or not anything changed.
		EventBus.getDefault().postSticky(new EventUpdatePeerList());

		if (VCEngine.getConfig().isShowContactsUpdate) {
			// The added count is newSize minus oldSize and can be negative.
			AppLogger.e(TAG, "update contasts. size = " + newSize + ", added " + (newSize - oldSize));
		}
	}

	/**
	 * Updates only the first peer with that id and does nothing if none matches.
	 */
	public void updateDeviceStatus(DeviceStatus deviceStatus) {
		for(PeerConference peer : mContacts.get()){
			if(peer.getPeerId().equals(deviceStatus.PeerId)) {
				peer.setDevStatus(deviceStatus);
				break;
			}
		}
	}

	/**
	 * Null when no conference peer has that id.
	 */
	public DeviceStatus getDeviceStatus(String id) {
		for(PeerConference peer : mContacts.get()) {
			if(peer.getPeerId().equals(id)) {
				return peer.getDeviceStatus();
			}
		}
		return null;
	}
	
	/**
	 * Throws IllegalArgumentException at the first null contact or null id. The message gives its
	 * index, both list sizes and the old contact at that index when one exists.
	 */
	private void checkContactsIfNeed(List<PeerConference> contacts, List<PeerConference> newContacts, int oldSize, int newSize) {
		for (int i = 0; i < newContacts.size(); ++i) {
			if (VCEngine.getConfig().isShowContactsUpdate) {
				TraceHelper.print("contact " + i + " " + newContacts.get(i));
			}
			final PeerConference contact = newContacts.get(i);
			if (contact == null || contact.getPeerId() == null) {
				final StringBuilder sb = new StringBuilder();

				sb.append("bad ");
				sb.append(i);
				sb.append(" contact received = ");
				sb.append(contact);
				sb.append(". new contact list size = ");
				sb.append(newSize);
				sb.append(" old contact list size = ");
				sb.append(oldSize);

				if (i < oldSize) {
					sb.append(" old ");
					sb.append(i);
					sb.append(" contact = ");
					sb.append(contacts.get(i));
				}

				throw new IllegalArgumentException(sb.toString());
			}
		}
	}
	
	/**
	 * Group keys are built anew for each peer. The TreeMap matches them through compareTo, so
	 * equal groups share one member list and iteration follows that order.
	 */
	public Map<PeerGroupConference, List<PeerConference>> getPeersByGroups() {
		Map<PeerGroupConference, List<PeerConference>> groups = new TreeMap<>();

		//Merging both lists in the list for the convenience of working with groups
		List<PeerConference> result = new ArrayList<>(mContacts.get());
		result.addAll(mRequests.get());

		for(PeerConference peer : result) {
			// Reapplies any stored reaction, or LS_NONE when none is stored.
			peer.setLeruaStatus(LeruaStatus.FromInt(getReaction(peer.getPeerId())));

			PeerGroupConference group = createGroupForPeer(peer);

			List<PeerConference> members = groups.get(group);

			if (members == null) {
				members = new ArrayList<>();
				groups.put(group, members);
			}

			members.add(peer);
		}

		return groups;
	}

	/**
	 * Unlike getPeersByGroups, leaves reactions alone and skips a peer already in its group's
	 * list.
	 */
	public Map<PeerGroupConference, List<PeerConference>> getPeersByGroupsForSearch(List<PeerConference> peersToFilter) {
		Map<PeerGroupConference, List<PeerConference>> groups = new TreeMap<>();
		for(PeerConference peer : peersToFilter) {
			PeerGroupConference group = createGroupForPeer(peer);
			List<PeerConference> members = groups.get(group);
			if(members == null) {
				members = new ArrayList<>();
				groups.put(group, members);
			}
			if(!members.contains(peer)) members.add(peer);
		}
		return groups;
	}

	public int getReportersSize() {
		int reportersSize=0;
		List<PeerConference> interlocutors = mContacts.get();
		// Uses the current conference type, while createGroupForPeer uses the JNI conference type.
		boolean isRole  =  VCEngine.getManagers().getAppLogic().getConferenceManager().getCurrentConferenceType() == ConferenceType.ROLE;
		for(PeerConference peer : interlocutors) {
			//Counts other present participants; in a role conference only those on the podium or leaders
			if (!peer.prNotInConference && !peer.prPending && !peer.getPeerId().equals(MyProfile.getMyId())) {
				if (isRole) {
					if (peer.isOnPodium()  ||  peer.isLeader()) {
						reportersSize++;
					}
				} else {
					reportersSize++;
				}
			}
		}
		return reportersSize;
	}

	/**
	 * Picks the first matching case: pending, podium request, out of conference, on podium, then
	 * listeners in a role conference or in conference otherwise. The chosen group is also stored
	 * on the peer.
	 */
	public PeerGroupConference createGroupForPeer(PeerConference peer) {
		Participant participant = LibUtils.getInstance().getParticipantInfo(peer.getPeerId());

		PeerGroupConference group;
		ConferenceType type = VCEngine.getManagers().getAppLogic().getConferenceManager().getCurrentJniConferenceType();
		boolean isRole = type == ConferenceType.ROLE;

		if(peer.prPending) {
			group = new PeerGroupConference(VCEngine.appInfo().getAppCtx().getString(R.string.conference_requests).toUpperCase(),
					GROUP_ORDER_VALUE_PENDING);
		} else if(peer.prRequestPodium) {
			group = new PeerGroupConference(VCEngine.appInfo().getAppCtx().getString(R.string.podium_requests).toUpperCase(),
					GROUP_ORDER_VALUE_PODIUM_REQUEST);
		}else if (peer.prNotInConference) {
			group = new PeerGroupConference(VCEngine.appInfo().getAppCtx().getString(R.string.conference_interlocutors_group_out_of_conference).toUpperCase(), GROUP_ORDER_VALUE_OUT_OF_CONFERENCE);
		} else if(peer.getRole() == JniParticipantRole.PR_REPORTER || peer.getRole() == JniParticipantRole.PR_PODIUM
				|| (participant.getRole() == JniParticipantRole.PR_LEADER && participant.isOnPodium() && type.equals(ConferenceType.ROLE))) {
			 group = new PeerGroupConference(VCEngine.appInfo().getAppCtx().getString(R.string.conference_interlocutors_group_on_podium).toUpperCase(), GROUP_ORDER_VALUE_REPORTER);
		} else if(isRole) {
			group = new PeerGroupConference(VCEngine.appInfo().getAppCtx().getString(R.string.conference_interlocutors_group_listeners).toUpperCase(), GROUP_ORDER_VALUE_COMMON);
		} else {
			group = new PeerGroupConference(VCEngine.appInfo().getAppCtx().getString(R.string.conference_interlocutors_group_in_conference).toUpperCase(), GROUP_ORDER_VALUE_COMMON);
		}

		peer.setGroup(group);

		return group;
	}

	/**
	 * Stores the reaction for the peer and sets it as the status of the matching contact.
	 */
	public void onReactionArrived(String peerId, int reaction) {
		for (PeerConference peer : mContacts.get()) {
			if(peer.getPeerId().equals(peerId)) {
				peer.setLeruaStatus(LeruaStatus.FromInt(reaction));
				break;
			}
		}
		// Stored even when no contact matches, so a peer added later gets it from
		// getPeersByGroups.
		mPeerReactions.put(peerId, reaction);
	}

	/**
	 * This method is for getting a reaction from a peer.
	 * The map mPeerReactions stores all received reactions from peers.
	 * When getPeersByGroups() is invoked, the map is checked for stored reactions.
	 *
	 * @param peerId - peer identifier
	 * @return reaction for peer, or LS_NONE if none was received
	 */
	public int getReaction(String peerId) {
		int res = LeruaStatus.LS_NONE.ordinal();
		if (mPeerReactions.containsKey(peerId))
			res = mPeerReactions.get(peerId);
		return res;
	}

	public void clearReactions() {
		mPeerReactions.clear();
	}
}
