package com.vc.data.enums;

import com.vc.jnilib.FSM;
import com.vc.utils.log.AppLogger;

/**
 * Jni defined types of conferences.
 */
public enum JniConferenceType {

	/**
	 * Type is not defined.
	 */
	CT_UNDEFINED(-1),
	/**
	 * Conference of two participants that connected to each other through WebPhone proxy.
	 */
	CT_PRIVATE(0),
	/**
	 * Conference of two participants that connected to each other directly without WebPhone proxy.
	 */
	CT_PRIVATE_DIRECTLY(1),
	/**
	 * Public conference.
	 */
	CT_PUBLIC(2),
	/**
	 * Half private conference.
	 */
	CT_HALF_PRIVATE(3),
	/**
	 * Broadcast.
	 */
	CT_BROADCAST(4),
	/**
	 * Multistream conference.
	 */
	CT_MULTISTREAM(5),
	/**
	 * Intercom.
	 */
	CT_INTERCOM(6),
    CT_VIPPUBLIC(7);

	/**
	 * Explicit codes from -1 to 7; getType matches on these, not on ordinals.
	 */
	private final int value;
	private static final String TAG = JniConferenceType.class.getSimpleName();

	JniConferenceType(int value) {
		this.value = value;
	}

	/**
	 * Unknown codes are logged and give CT_UNDEFINED, never null.
	 */
	public static JniConferenceType getType(int id) {
		for (JniConferenceType t : JniConferenceType.values()) {
			if (t.value == id) {
				return t;
			}
		}
        AppLogger.e(TAG, "unknown type = " + id);
		return CT_UNDEFINED;
	}

	/**
	 * Returns the {@link JniConferenceType} of the current conference the user participates in.
	 *
	 * @return one of the available conference types that corresponds to the current one
	 */
	public static JniConferenceType getCurrentType() {
		// Asked of FSM on every call; nothing is cached here.
		return FSM.GetConferenceType();
	}

	/**
	 * Returns the {@link ConferenceType} of the current conference the user participates in.
	 * In case of current conference type can not be mapped - UNKNOWN is returned.
	 *
	 * @return one of the available conference types that corresponds to the current one
	 */
	public static ConferenceType getCurrentTypeSimplified() {
		return simplifyJniConferenceType(getCurrentType());
	}

	/**
	 * Performs JniConfirenceType streamlining.
	 *
	 * @param confType JniConferenceType value to be streamlined
	 * @return ConferenceType value that matches to the provided one according to streamlined specification
	 */
	public static ConferenceType simplifyJniConferenceType(int confType) {
		// An unknown code is logged by getType and ends as UNKNOWN.
		return simplifyJniConferenceType(JniConferenceType.getType(confType));
	}

	/**
	 * Performs JniConfirenceType streamlining.
	 *
	 * @param confType JniConferenceType value to be streamlined
	 * @return ConferenceType value that matches to the provided one according to streamlined specification
	 */
	public static ConferenceType simplifyJniConferenceType(JniConferenceType confType) {
		// Null is accepted and treated like CT_UNDEFINED.
		if (confType == null || confType.equals(CT_UNDEFINED)) {
			return ConferenceType.UNKNOWN;
		}
		switch (confType) {
			case CT_PRIVATE:
			case CT_PRIVATE_DIRECTLY:
				return ConferenceType.P2P;
			case CT_MULTISTREAM:
				// The subtype comes from the current conference, not from the argument, so a
				// multistream value passed in is judged by the live subtype.
				switch(GroupConferenceSubType.getCurrentType()){
					case GCST_ROLE:
						return ConferenceType.ROLE;
					case GCST_ALL_TO_OWNER:
						return ConferenceType.ONE2ALL;
					case GCST_FULL:
						return ConferenceType.ALL2ALL;
					case GCST_PENDING_ALL_TO_OWNER:
						// GCST_UNDEF also ends as UNKNOWN, falling through to the final return.
						return ConferenceType.UNKNOWN;
				}
		}
		// Public, half private, broadcast, intercom and VIP public types also end here.
		return ConferenceType.UNKNOWN;
	}
}
