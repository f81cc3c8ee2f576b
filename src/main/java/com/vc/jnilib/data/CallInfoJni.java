/*
 * Carries one call-history record received as raw values, turning its integer codes into enums
 * when it is built. Its query methods derive direction, one-to-one versus multi-party scope and
 * the identifier to show from those stored fields. equals and hashCode let records be compared and
 * deduplicated by their content.
 */
package com.vc.jnilib.data;

import com.vc.data.enums.JniConferenceType;
import com.vc.data.enums.TerminationCause;
import com.vc.utils.convertvalues.DateTimeHelper;

import java.util.Objects;

public class CallInfoJni {

    public final int REQUEST_TYPE_ALL = 0;
    public final int REQUEST_TYPE_READ =1;
    public final int REQUEST_TYPE_UNREAD =2;

    /**
     * Codes stored in m_direction; isIncoming, isOutgoing and isMissed each test for exactly one
     * of them.
     */
    public static final int DIRECTION_IN = 0;
    public static final int DIRECTION_OUT = 1;
    public static final int DIRECTION_MISS = 2;

    private long m_id;
    private int m_direction;
    JniConferenceType m_confType;
    private String m_peerId;
    private boolean m_readDone;
    private long m_startTime;
    private long m_endTime;
    private long m_duration;
    private String m_conferenceId;
    private String m_conferenceCallId;
    private String m_conferenceName;
    // Conference / Call State
    public enum State {
        // note: values must be consecutive (0,1,2...) to form a valid table index.
        in_progress (0),
        invite_sent (1),
        invite_received (2),
        invite_to_multi_sent (3),
        invite_to_multi_received (4),
        reqinvite_sent (5),
        reqinvite_received (6),
        accept_sent (7),
        accept_received (8),
        join_sent (9),
        join_received (10),

        // fallback for any value outside the table
        conf_deleted (999);
        private int m_value;
        /**
         * values() returns a fresh array on every call, so it is taken once here and reused by
         * get.
         */
        private static State[] cache = values();
        State (int value) { m_value = value; }
        /**
         * Looks up by position in the values() table, not by m_value: 8 gives accept_received, and
         * -1 or 12 give conf_deleted; 11 also gives conf_deleted because that constant sits at
         * position 11.
         */
        public static State get (int value) { return (value >= 0 && value < cache.length) ?  cache[value] : conf_deleted; };
    }
    State m_state;
    private boolean m_isModerator;
    private TerminationCause m_terminationCause;

    /**
     * Integer codes are converted through JniConferenceType.getType, State.get and
     * TerminationCause.FromInt. Start and end times pass through
     * DateTimeHelper.castToTimestampPatternLength, while the duration is stored exactly as given.
     */
    public CallInfoJni(long _id, int _direction, int _confType, String _userID, boolean _readDone,
                       long _startTime, long _endTime, long _duration,
                       String _confID, String _confCallId,
                       String _confName,
                       int _state, boolean _isModerator, int cause
    ){

        m_id = _id;
        m_direction = _direction;
        m_confType = JniConferenceType.getType(_confType);
        m_peerId = _userID;
        m_readDone = _readDone;
        m_startTime = DateTimeHelper.castToTimestampPatternLength(_startTime);
        m_endTime = DateTimeHelper.castToTimestampPatternLength(_endTime);
        m_duration = _duration;
        m_conferenceId = _confID;
        m_conferenceCallId = _confCallId;
        m_conferenceName = _confName;
        m_state = State.get(_state);
        m_isModerator = _isModerator;
        m_terminationCause = TerminationCause.FromInt(cause);
    }

    public long getId() {
        return m_id;
    }


    /**
     * For multi-party calls, the conference call id is preferred and the conference id is used
     * only when the call id is empty; one-to-one calls use the peer id. m_conferenceCallId must be
     * non-null for multi-party records, since isEmpty is called on it.
     */
    public String getIdFull() {
        String id = "";
        if (isMulti()) {
            id = !getM_conferenceCallId().isEmpty() ? getM_conferenceCallId() : getM_conferenceId();
        } else {
            id = getPeerId();
        }
        return id;
    }

    public String getPeerId() {
        return m_peerId;
    }

    public int getDirection() { return m_direction; }

    public boolean isIncoming() {
        return (m_direction == DIRECTION_IN);
    }
    public boolean isOutgoing() {
        return (m_direction == DIRECTION_OUT);
    }
    public boolean isMissed() {
        return (m_direction == DIRECTION_MISS);
    }
    /**
     * Applies only to outgoing calls, which count as unanswered when the end time is not after the
     * start time. For example, start 1000 and end 1000 gives true, while start 1000 and end 1500
     * gives false.
     */
    public boolean isMissedOnRecipientSide() {
        if (m_direction != DIRECTION_OUT) return false;
        return (m_endTime <= m_startTime);
    }

    /**
     * Only CT_PRIVATE and CT_PRIVATE_DIRECTLY count as one-to-one; every other conference type
     * makes isMulti return true.
     */
    public boolean isP2P() {
        switch (m_confType) {
            case CT_PRIVATE: return true;
            case CT_PRIVATE_DIRECTLY: return true;
            default: return false;
        }
    }
    public boolean isMulti() { return !isP2P(); }

    public long getM_id() {
        return m_id;
    }

    public int getM_direction() {
        return m_direction;
    }

    public JniConferenceType getM_confType() {
        return m_confType;
    }

    public boolean isM_readDone() {
        return m_readDone;
    }

    public long getM_startTime() {
        return m_startTime;
    }

    public long getM_endTime() {
        return m_endTime;
    }

    public String getM_conferenceId() {
        return m_conferenceId;
    }

    /**
     * Marks multi-party records that have neither a conference id nor a name, so there is nothing
     * to identify them by. Both strings must be non-null.
     */
    public boolean shouldIgnore(){return isMulti() && getM_conferenceId().isEmpty() && getM_conferenceName().isEmpty();}

    public String getM_conferenceCallId() {
        return m_conferenceCallId;
    }

    public String getM_conferenceName() {
        return m_conferenceName;
    }

    public State getM_state() {
        return m_state;
    }

    public boolean isM_isModerator() {
        return m_isModerator;
    }

    public TerminationCause getTerminationCause() {
        return m_terminationCause;
    }

    @Override
    public String toString() {
        return "CallInfoJni{" +
                "m_id=" + m_id +
                ", m_direction=" + m_direction +
                ", m_confType=" + m_confType +
                ", m_peerId='" + m_peerId + '\'' +
                ", m_readDone=" + m_readDone +
                ", m_startTime=" + m_startTime +
                ", m_endTime=" + m_endTime +
                ", m_duration=" + m_duration +
                ", m_conferenceId='" + m_conferenceId + '\'' +
                ", m_conferenceCallId='" + m_conferenceCallId + '\'' +
                ", m_conferenceName='" + m_conferenceName + '\'' +
                ", m_state=" + m_state +
                ", m_isModerator=" + m_isModerator +
                '}';
    }
    /**
     * Compares every field except m_terminationCause, so two records that differ only in their
     * termination cause are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CallInfoJni that = (CallInfoJni) o;
        return m_id == that.m_id &&
                m_direction == that.m_direction &&
                m_readDone == that.m_readDone &&
                m_startTime == that.m_startTime &&
                m_endTime == that.m_endTime &&
                m_duration == that.m_duration &&
                m_isModerator == that.m_isModerator &&
                m_confType == that.m_confType &&
                Objects.equals(m_peerId, that.m_peerId) &&
                Objects.equals(m_conferenceId, that.m_conferenceId) &&
                Objects.equals(m_conferenceCallId, that.m_conferenceCallId) &&
                Objects.equals(m_conferenceName, that.m_conferenceName) &&
                m_state == that.m_state;
    }

    /**
     * Hashes the same field set that equals compares, which keeps the two methods consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(m_id, m_direction, m_confType, m_peerId, m_readDone, m_startTime, m_endTime, m_duration, m_conferenceId, m_conferenceCallId, m_conferenceName, m_state, m_isModerator);
    }
}
