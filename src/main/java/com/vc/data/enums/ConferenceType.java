package com.vc.data.enums;

/**
 * Controller defined types of conferences.
 */
public enum ConferenceType {

	/**
	 * Type is not defined.
	 */
	UNKNOWN(-1),
	/**
	 * Conference of two participants that connected to each other directly without WebPhone proxy.
	 */
	P2P(0),
	/**
	 * Conference with no roles at all. So all participants retransmit own streams to all others
	 * like holl in hall.
	 */
	ALL2ALL(1),
	/**
	 * Conference with one acting oowner (administrator) that is responsible for accepting all entering
	 * peers, mute them appropriately and retransmit theyr streams to all other if allowed, but participants
	 * streams are not retransmitted among all other participants (like froum moderators only).
	 */
	ONE2ALL(2),
	/**
	 * Leader can assigan other participants roles and they are allowed to translate own streams (like meeting conference).
	 * There can be no pending participants for the leader in such conference.
	 */
	ROLE(3);

	/**
	 * Explicit codes, independent of declaration order; UNKNOWN is -1.
	 */
	private int value;

	ConferenceType(int value) {
		this.value = value;
	}

	/**
	 * Linear scan over the constants; unmatched ids give UNKNOWN rather than null.
	 */
	public static ConferenceType getType(int id) {
		for (ConferenceType type : ConferenceType.values()) {
			if (type.toInt() == id) {
				return  type;
			}
		}
		return UNKNOWN;
	}

	public int toInt() {
		return value;
	}
}
