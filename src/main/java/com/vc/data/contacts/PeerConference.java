/*
 * Mutable record of one conference participant: peer id, role kept as a raw int, media flags,
 * device status, request flags, a status, a search match and a group. Equality and hashing use
 * only the peer id, so role or flag changes keep a participant's identity. Participants sort with
 * leaders first, then by role ordinal, then by peer id. clone copies only the constructor fields
 * and shares the same DeviceStatus object.
 */
package com.vc.data.contacts;

import com.vc.data.enums.JniParticipantRole;
import com.vc.data.enums.LeruaStatus;
import com.vc.jnilib.data.DeviceStatus;
import com.vc.model.SearchMatch;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import java.util.Objects;

public class PeerConference implements Cloneable, Comparable<PeerConference> {

	private static final String TAG = PeerConference.class.getSimpleName();

	/**
	 * The only field used by equals and hashCode.
	 */
	private String PeerId;

	public String getPeerId() {
		return PeerId;
	}

	public String getNormalizedPeerId() {
		// Goes through the native manager, so the engine's app logic must be reachable.
		return VCEngine.getManagers().getAppLogic().getJniManager().RemoveInstance(PeerId);
	}

	public void setPeerId(String peerId) {
		PeerId = peerId;
	}

	/**
	 * Converted with JniParticipantRole.FromInt on every role query.
	 */
	private int Role;

	public JniParticipantRole getRole() {
		return JniParticipantRole.FromInt(Role);
	}

	public boolean isOnPodium() {
		final JniParticipantRole role = getRole();
		// Reporters count as on the podium as well as podium members.
		return role == JniParticipantRole.PR_PODIUM || role == JniParticipantRole.PR_REPORTER;
	}

	public boolean isLeader() {
		final JniParticipantRole role = getRole();
		return role == JniParticipantRole.PR_LEADER;
	}

	private boolean Broadcast;
	private boolean SlideShowFlag;
	private boolean DesktopSharingFlag;
	private boolean DataTrackEnabled;
	/**
	 * Non-null by default; setDevStatus can still store null.
	 */
	private DeviceStatus DevStatus = new DeviceStatus();
	/**
	 * Not set by any constructor and not copied by clone.
	 */
	public boolean prPending = false;
	public boolean prNotInConference = false;
	public boolean prRequestPodium = false;

	public boolean isBroadcast() {
		return Broadcast;
	}

	public boolean isSlideShowFlag() {
		return SlideShowFlag;
	}

	public boolean isDesktopSharingFlag() {
		return DesktopSharingFlag;
	}

	public boolean isDataTrackEnabled() {
		return DataTrackEnabled;
	}

	public DeviceStatus getDeviceStatus() {
		return DevStatus;
	}

	public PeerConference(
		final String PeerId,
		final int Role,
		final boolean Broadcast,
		final boolean SlideShowFlag,
		final boolean DesktopSharingFlag,
		final boolean DataTrackEnabled,
		final DeviceStatus DevStatus )
	{
		this.PeerId = PeerId;
		this.Role = Role;
		this.Broadcast = Broadcast;
		this.SlideShowFlag = SlideShowFlag;
		this.DesktopSharingFlag = DesktopSharingFlag;
		this.DataTrackEnabled = DataTrackEnabled;
		this.DevStatus = DevStatus;
		// Substitutes an empty DeviceStatus so this constructor never leaves the field null.
		if(DevStatus == null) {
			this.DevStatus = new DeviceStatus();
		}
	}

	public void Update(
		int Role,
		boolean Broadcast,
		boolean SlideShowFlag,
		boolean DesktopSharingFlag,
		boolean DataTrackEnabled,
		final DeviceStatus DevStatus
	)
	{
		this.Role = Role;
		this.Broadcast = Broadcast;
		this.SlideShowFlag = SlideShowFlag;
		this.DesktopSharingFlag = DesktopSharingFlag;
		this.DataTrackEnabled = DataTrackEnabled;
		// DevStatus must be non-null here because its PeerId is read on the next line.
		this.DevStatus = DevStatus;
		// Replaces the peer id, which equals and hashCode depend on; changing it while the object
		// is in a hashed set or map key leaves it under the old hash.
		this.PeerId = DevStatus.PeerId;
		AppLogger.d( TAG, "DeviceStatus: " + DevStatus );
	}

	@Override
	public PeerConference clone() {
		// The clone keeps the same DeviceStatus and drops the request flags, status, search match
		// and group.
		return new PeerConference( PeerId, Role, Broadcast, SlideShowFlag, DesktopSharingFlag, DataTrackEnabled, DevStatus );
	}

	/**
	 * Leaves PeerId null; compareTo then fails when it reaches the id comparison for this object.
	 */
	public PeerConference()
	{
	}

	public PeerConference(final String PeerId)
	{
		this.PeerId = PeerId;
	}

	public PeerConference(final String PeerId, int Role)
	{
		this.PeerId = PeerId;
		this.Role = Role;
	}

	@Override
	public String toString() {
		return "PeerConference [PeerId=" +
				PeerId +
				", Role=" +
				getRole() +
				" " +
				Role +
				", Broadcast=" +
				Broadcast +
				", SlideShowFlag=" +
				SlideShowFlag +
				", DesktopSharingFlag=" +
				DesktopSharingFlag +
				", DataTrackEnabled=" +
				DataTrackEnabled +
				", DevStatus=" +
				DevStatus +
				"]";
	}

	@Override
	public int compareTo(PeerConference another) {
		// A leader beats any non-leader: leader vs PR_PODIUM returns -1. Otherwise lower role
		// ordinal sorts first, and equal roles fall back to string order of ids, so "a@x" before
		// "b@x".
		if(another.getRole() == JniParticipantRole.PR_LEADER && getRole() != JniParticipantRole.PR_LEADER){
			return 1;
		}
		if(getRole() == JniParticipantRole.PR_LEADER && another.getRole() != JniParticipantRole.PR_LEADER){
			return -1;
		}
		if( getRole().ordinal() < another.getRole().ordinal()){
			return -1;
		}else if( getRole().ordinal() > another.getRole().ordinal()){
			return 1;
		}
		return getPeerId().compareTo( another.getPeerId() );
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		PeerConference that = (PeerConference) o;
		// Two participants with null ids are equal; role and flags are ignored.
		return Objects.equals(PeerId, that.PeerId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(PeerId);
	}

	/**
	 * Defaults to LS_NONE and is not carried into clones.
	 */
	private LeruaStatus leruaStatus = LeruaStatus.LS_NONE;
	public void setLeruaStatus(LeruaStatus leruaStatus) {
		this.leruaStatus = leruaStatus;
	}
	public LeruaStatus getLeruaStatus() {
		return leruaStatus;
	}

	private SearchMatch searchMatch;

	public SearchMatch getSearchMatch() {
		return searchMatch;
	}

	public void setSearchMatch(SearchMatch searchMatch) {
		this.searchMatch = searchMatch;
	}

	public void setRole(int role) {
		Role = role;
	}

	private PeerGroupConference group;
	public interface PeerConferenceSource{
		PeerConference getPeerConference();
	}

	public void setGroup(PeerGroupConference group) {
		this.group = group;
	}

	public PeerGroupConference getGroup() {
		return group;
	}

	/**
	 * Unlike Update, this leaves PeerId unchanged.
	 */
	public void setDevStatus(DeviceStatus devStatus) {
		DevStatus = devStatus;
	}
}
