/*
 * Holds one address-book or conversation entry: a raw peer id with a cached normalized id, a
 * display name, a PeerStatusInfo, and optional call or chat data that set the entry's date. Ids,
 * names, normalized ids and extended status are fetched from the JNI manager on demand, so many
 * getters call into native code. Status ints are turned into a PeerStatusInfo through
 * PeerStatusHelper using the current PeerId, so the id has to be set before a status update.
 * Entries sort by resolved id, status priority and name, and travel through a Parcel as id, status
 * and name.
 */
package com.vc.data.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vc.data.enums.JniConferenceType;
import com.vc.data.enums.PeerStatus;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.data.CallInfoJni;
import com.vc.model.SearchMatch;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.utils.convertvalues.DateTimeHelper;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

public class PeerDescription extends AddressBookItem
		implements Comparable<PeerDescription>, Parcelable, Cloneable {
	/**
	 * Placeholder until a status is set: UNDEFINED, an empty description and device type -1, the
	 * value PeerStatusHelper also gets when no device type is stored.
	 */
	private PeerStatusInfo peerStatusInfo = new PeerStatusInfo(
			PeerStatus.UNDEFINED, "", -1);

	/**
	 * Raw id as given; NormalizedPeerId caches the JNI RemoveInstance result for it and is
	 * refreshed by setId and getNormalizedPeerId.
	 */
	private String PeerId;
	private String NormalizedPeerId;
	private String DisplayName;
	private String Group = "";
	/**
	 * True when the entry is not in the address book; isInAB returns its negation.
	 */
	private boolean External;
	private int callType;
	/**
	 * lastDate is the sortable timestamp and lastDateStr its formatted text; setLastDate writes
	 * both together.
	 */
	private long lastDate;
	private String lastDateStr;
	private int notifyType;
	private ItemType addressBookItemType = AddressBookItem.ItemType.CALL;
	private boolean isRecent;
	private SearchMatch searchMatch;
	private CallInfoJni callInfo;
	private JniChatItem jniChatItem;
	private static final String TAG = PeerDescription.class.getSimpleName();
	private boolean isEditable;

	public static final float PEER_AVATAR_SATURATION = 0.41f;
	public static final float PEER_AVATAR_BRIGHTNESS = 0.83f;

	/**
	 * Fills one PeerDescription through its setters, and build returns that same instance every
	 * time, so setters called after build still change it. Call setId before setStatus, because
	 * the status lookup reads the current PeerId.
	 */
	public static class Builder {
		private final PeerDescription mPeer = new PeerDescription();

		public Builder setId(final String peerId) {
			mPeer.setId(peerId);
			return this;
		}

		public Builder setDn(final String dn) {
			mPeer.setDisplayName(dn);
			return this;
		}

		public Builder setCallType(final int callType) {
			mPeer.setCallType(callType);
			return this;
		}

		public Builder setStatus(final int status) {
			mPeer.updateStatusInfo(status);
			return this;
		}

		public Builder setDate(long date) {
			mPeer.setLastDate(date);
			return this;
		}

		public Builder setNotifyType(int notifyType) {
			mPeer.setNotifyType(notifyType);
			return this;
		}

		public PeerDescription build() {
			return mPeer;
		}
	}

	public PeerDescription() {
	}

	/**
	 * Reads in the order writeToParcel writes: id, status int, name. The status is re-derived from
	 * the int and the current extended status rather than restored, and an empty id throws only
	 * after all three reads.
	 */
	private PeerDescription(final Parcel in) {
		setId(in.readString());
		peerStatusInfo = PeerStatusHelper.getStatusInfoInstance(in.readInt(),
				PeerId);
		setDisplayName(in.readString());
		if (TextUtils.isEmpty(PeerId)) {
			throw new IllegalArgumentException("Invalid id = " + PeerId);
		}

	}

	@Override
	public String getGroupName() {
		return Group;
	}

	/**
	 * Collapses statuses for sorting: UNDEFINED, INVALID and LOGOFF keep their own value, and
	 * every other status, online ones included, counts as BUSY, so online and busy peers tie.
	 */
	public static PeerStatus getStatusPriority(final PeerStatus status) {
		switch (status) {
		case UNDEFINED:
		case INVALID:
		case LOGOFF:
			return status;
		default:
			break;
		}
		return PeerStatus.BUSY;
	}

	/**
	 * Int form of the above; the int goes through PeerStatus.getType and back through toInt.
	 */
	public static int getStatusPriority(final int status) {
		return getStatusPriority(PeerStatus.getType(status)).toInt();
	}

	/**
	 * Unlike the other constructors this one does not throw: a null or empty id leaves PeerId and
	 * NormalizedPeerId null.
	 */
	public PeerDescription(String peerId) {
		if (!TextUtils.isEmpty(peerId)) {
			setId(peerId);
		}
	}

	/**
	 * setId runs before the empty-id check, so the JNI normalization call still happens for an
	 * empty id.
	 */
	public PeerDescription(String peerId, int peerType, long lastDate) {
		setId(peerId);
		setLastDate(lastDate);
		addressBookItemType = ItemType.valueOf(peerType);
		if (TextUtils.isEmpty(PeerId)) {
			throw new IllegalArgumentException("Invalid id = " + PeerId);
		}
	}

	public PeerDescription(final String peerId, final int status,
			final String displayName, boolean isExternal) {
		setId(peerId);
		setDisplayName(displayName);
		peerStatusInfo = PeerStatusHelper.getStatusInfoInstance(status, PeerId);
		External = isExternal;
		if (TextUtils.isEmpty(PeerId)) {
			throw new IllegalArgumentException("Invalid id = " + PeerId);
		}
	}

	/**
	 * Status is read from LibUtils for the given id rather than passed in.
	 */
	public PeerDescription(final String peerId, final String displayName) {
		setId(peerId);
		peerStatusInfo = PeerStatusHelper.getStatusInfoInstance(
				LibUtils.getInstance().getStatus(peerId), PeerId);
		setDisplayName(displayName);
		if (TextUtils.isEmpty(PeerId)) {
			throw new IllegalArgumentException("Invalid id = " + PeerId);
		}
	}

	/**
	 * Only CALL and CHAT types count as address-book entries; any other type marks the peer
	 * External.
	 */
	public PeerDescription(String peerId, String name, int type) {
		setId(peerId);
		setDisplayName(name);
		addressBookItemType = ItemType.valueOf(type);
		External = type != ItemType.CALL.value && type != ItemType.CHAT.value;
		if (TextUtils.isEmpty(PeerId)) {
			throw new IllegalArgumentException("Invalid id = " + PeerId);
		}
	}

	public PeerDescription(String peerId, int status, String displayName, boolean external, int type) {
		setId(peerId);
		setDisplayName(displayName);
		addressBookItemType = ItemType.valueOf(type);
		External = external;
		peerStatusInfo = PeerStatusHelper.getStatusInfoInstance(status, PeerId);
		if (TextUtils.isEmpty(PeerId)) {
			throw new IllegalArgumentException("Invalid id = " + PeerId);
		}
	}

	/**
	 * Resolves an id or alias through the JNI manager; an empty input or an empty result is logged
	 * and gives an empty string, never null.
	 */
	public static String getId(String idOrAlias) {
		if (idOrAlias == null || idOrAlias.isEmpty()) {
			AppLogger.e(TAG, "Invalid alias/id = " + idOrAlias);
			return "";
		}

		String peerId = VCEngine.getManagers().getAppLogic().getJniManager().GetPeerId(idOrAlias);
		if (peerId == null || peerId.isEmpty()) {
			AppLogger.e(TAG, "Invalid origin id for alias/id. id = " + peerId + " alias/id = " + idOrAlias);
			return "";
		}

		return peerId;
	}

	public boolean isEditable() {
		return isEditable;
	}

	/**
	 * Overwrites identity and status in place. PeerId is assigned before updateStatusInfo because
	 * the status lookup reads it; the normalized id is taken as given with no JNI call, and
	 * External is reset to false.
	 */
	public void Update(final String peerId, final String normalizedPeerId,
					   final int status, final String displayName, final boolean isEditable) {
		PeerId = peerId;
		NormalizedPeerId = normalizedPeerId;
		updateStatusInfo(status);
		setDisplayName(displayName);
		External = false;
		this.isEditable = isEditable;
		if (TextUtils.isEmpty(PeerId)) {
			throw new IllegalArgumentException("Invalid id = " + PeerId);
		}
	}

	/**
	 * Same resolved id gives 0; otherwise the larger priority value sorts first (thatPriority -
	 * thisPriority), then display name ignoring case, then resolved id. getId and getDisplayName
	 * may call into JNI, so each comparison can make native calls.
	 */
	@Override
	public int compareTo(PeerDescription another) {
		int idCmpResult = this.getId().compareTo(another.getId());
		if (0 == idCmpResult) {
			return 0;
		}

		final int thisPriority = getStatusPriority(this.peerStatusInfo.getPeerStatus().toInt());
		final int thatPriority = getStatusPriority(another.peerStatusInfo.getPeerStatus().toInt());
		if (thisPriority == thatPriority) {
			final int nameCmpResult = this.getDisplayName().toLowerCase()
					.compareTo(another.getDisplayName().toLowerCase());
			if (0 == nameCmpResult) {
				return idCmpResult;
			}

			return nameCmpResult;
		} else {
			return thatPriority - thisPriority;
		}
	}

	/**
	 * Equality and hashCode use the raw PeerId, not the resolved getId that compareTo uses, and
	 * the getClass check means a subclass instance is never equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if ((obj == null) || (obj.getClass() != this.getClass()))
			return false;
		PeerDescription objDesc = (PeerDescription) obj;
		return PeerId.equals(objDesc.getId());
	}

	@Override
	public int hashCode() {
		return PeerId.hashCode();
	}

	/**
	 * Every id change refreshes the cached normalized id.
	 */
	public void setId(final String id) {
		PeerId = id;
		NormalizedPeerId = VCEngine.getManagers().getAppLogic().getJniManager().RemoveInstance(PeerId);
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	public String getPeerIdWithoutProcessing() {
		return PeerId;
	}

	/**
	 * Resolved on each call through the static getId, so it may differ from the raw PeerId and is
	 * empty when resolution fails.
	 */
	public String getId() {
		return getId(PeerId);
	}

	/**
	 * Rebuilds through the five-argument constructor, so status is re-derived from its int and may
	 * pick up newer extended status. The same chat item and call info objects are handed over;
	 * callInfo is set last, so its start time wins for lastDate. Group, notify and call types,
	 * recent flag, search match and editable flag are not carried over.
	 */
	@Override
	public PeerDescription clone() {
		final PeerDescription peerDescription = new PeerDescription(PeerId,
				peerStatusInfo.getPeerStatus().toInt(), DisplayName, External,
				addressBookItemType.getValue());
		if (jniChatItem != null) {
			peerDescription.setJniChatItem(jniChatItem);
		}
		if (callInfo != null) {
			peerDescription.setCallInfo(callInfo);
		}
		return peerDescription;
	}

	public void setGroup(String group) {
		Group = group;
	}

	/**
	 * When PeerId equals the normalized own id, status comes from the app state machine instead of
	 * the stored info; a null PeerId gives 0.
	 */
	public int getStatus() {
		return PeerId != null ? PeerId.equals(MyProfile.getNormalizeMyId())
				? new PeerStatusHelper().getMyProfileStatusInfo().getPeerStatus().toInt()
				: peerStatusInfo.getPeerStatus().toInt() : 0;
	}

	/**
	 * Maps refined statuses such as ONLINE_PHONE back to ONLINE or BUSY.
	 */
	public int getBaseStatus() {
		return PeerStatusHelper.getBaseStatus(peerStatusInfo);
	}

	public void updateStatusInfo(final int status) {
		peerStatusInfo = PeerStatusHelper.getStatusInfoInstance(status, PeerId);
	}

	public void setStatusInfo(final PeerStatusInfo status) {
		peerStatusInfo = status;
	}

	public PeerStatusInfo getPeerStatusInfo() {
		return peerStatusInfo;
	}

	public boolean isInAB() {
		return !External;
	}

	public int getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}

	/**
	 * Caches the JNI name on first use; a missing name is stored as empty, which makes the next
	 * call look it up again.
	 */
	public String getDisplayName() {
		if (DisplayName == null || DisplayName.isEmpty()) {
			DisplayName = VCEngine.getManagers().getAppLogic().getJniManager().GetDisplayName(PeerId);
			if (DisplayName == null) {
				DisplayName = "";
			}
		}

		return DisplayName;
	}

	// A null or empty name is looked up in getDisplayName.
	private void setDisplayName(String displayName) {
		DisplayName = displayName;
	}

	public CallInfoJni getCallInfo() {
		return callInfo;
	}

	/**
	 * Requires callInfo to have been set.
	 */
	public boolean isConference() {
		return callInfo.getM_confType() == JniConferenceType.CT_MULTISTREAM;
	}

	/**
	 * callInfo must not be null; its start time becomes the entry's date.
	 */
	public void setCallInfo(final CallInfoJni callInfo) {
		this.callInfo = callInfo;
		setLastDate(callInfo.getM_startTime());
	}

	/**
	 * A null chat item resets the date to time 0.
	 */
	public void setJniChatItem(JniChatItem jniChatItem) {
		this.jniChatItem = jniChatItem;
		setLastDate(jniChatItem != null ? jniChatItem.time : 0L);
	}

	public JniChatItem getJniChatItem() {
		return jniChatItem;
	}

	@Override
	public String toString() {
		return "PeerDescription [PeerId=" + PeerId + ", Status="
				+ peerStatusInfo.toString() + ", DisplayName=" + DisplayName
				+ ", External=" + External + ", mType=" + addressBookItemType.value
				+ ", Group=" + Group + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must stay in step with the Parcel constructor; getDisplayName is used so a name not yet
	 * looked up is fetched before writing.
	 */
	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		out.writeString(PeerId);
		out.writeInt(peerStatusInfo.getPeerStatus().toInt());
		out.writeString(getDisplayName());
	}

	public static final Creator<PeerDescription> CREATOR = new Creator<PeerDescription>() {

		@Override
		public PeerDescription createFromParcel(Parcel it) {
			return new PeerDescription(it);
		}

		@Override
		public PeerDescription[] newArray(int size) {
			return new PeerDescription[size];
		}
	};

	public String getFirstName() {
		return VCEngine.getManagers().getAppLogic().getJniManager().GetFirstName(PeerId);
	}

	public String getLastName() {
		return VCEngine.getManagers().getAppLogic().getJniManager().GetLastName(PeerId);
	}

	public String getOrganization() {
		return VCEngine.getManagers().getAppLogic().getJniManager().GetCompany(PeerId);
	}

	/**
	 * Relies on the PeerStatus int order: any status whose int is at least ONLINE's counts as
	 * online.
	 */
	public boolean isOnline() {
		return peerStatusInfo.getPeerStatus().toInt() >= PeerStatus.ONLINE.toInt();
	}

	public ItemType getType() {
		return addressBookItemType;
	}

	public void setType(final ItemType mType) {
		this.addressBookItemType = mType;
	}

	public void setCallType(final int callType) {
		this.callType = callType;
	}

	/**
	 * lastDate is the raw time passed through castToTimestampPatternLength for sorting, while the
	 * text is formatted from the raw value with the app context and a yesterday string resource.
	 */
	private void setLastDate(final long lastDateTimeForSorting) {
		this.lastDate = DateTimeHelper.castToTimestampPatternLength
				(lastDateTimeForSorting);

		this.lastDateStr = DateTimeHelper.getAppFormattedDateTime(
				lastDateTimeForSorting,
				VCEngine.appInfo().getAppCtx(), R.string.msg_yesterday_time);
	}

	public int getCallType() {
		return callType;
	}

	public long getLastDate() {
		return lastDate;
	}

	public String getLastDateStr() {
		return lastDateStr;
	}

	@Override
	public boolean isRecent() {
		return isRecent;
	}

	public void setRecent(boolean recent) {
		isRecent = recent;
	}

	public SearchMatch getSearchMatch() {
		return searchMatch;
	}

	/**
	 * Hue from the first character as (code % 15) * 24, so 0 to 336 in steps of 24; null or empty
	 * gives 168. Example: 'b' is 98, 98 % 15 = 8, 8 * 24 = 192.
	 */
	public static int getAvatarBackgroundColorHue(final String peerId) {
		if (peerId == null || peerId.isEmpty()) {
			return 168;
		}
		final int magicNumber = 24;
		final int magicDevider = 15;

		return (peerId.charAt(0) % magicDevider) * magicNumber;
	}

	/**
	 * Recomputed from PeerId whenever the cache is null or empty.
	 */
	public String getNormalizedPeerId() {
		if (NormalizedPeerId == null || NormalizedPeerId.isEmpty()) {
			NormalizedPeerId = VCEngine.getManagers().getAppLogic().getJniManager().RemoveInstance(PeerId);
		}
		return NormalizedPeerId;
	}

	public void setSearchMatch(SearchMatch searchMatch) {
		this.searchMatch = searchMatch;
	}
}
