/*
 * Checks the two role rules on Participant as plain JUnit tests with no Robolectric runner. Each
 * case builds a fresh participant through one helper that passes role and leader type as enum
 * ordinals, the form setInfo takes, together with the podium flag. Podium membership depends on
 * role plus flag; leadership depends on the leader type alone.
 */
package com.vc.call;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vc.data.enums.JniParticipantRole;
import com.vc.data.enums.LeaderType;
import com.vc.jnilib.data.DeviceStatus;
import com.vc.model.Participant;

import org.junit.Test;

/** Who counts as on the podium or as leading a conference. */
public class RoleRulesTest {

    /**
     * Role and leader type go in as ordinals; the fourth argument is always false and the device
     * status is a new default one.
     */
    private static Participant participant(JniParticipantRole role, LeaderType leader, boolean onPodiumFlag) {
        Participant p = new Participant("bob@server.example", "c1@server.example");
        p.setInfo(role.ordinal(), leader.ordinal(), onPodiumFlag, false, new DeviceStatus());
        return p;
    }

    @Test
    public void podiumAndReportersAreOnThePodiumALeaderOnlyWithTheFlag() {
        assertTrue(participant(JniParticipantRole.PR_PODIUM, LeaderType.LT_COMMON, false).isOnPodium());
        assertTrue(participant(JniParticipantRole.PR_REPORTER, LeaderType.LT_COMMON, false).isOnPodium());
        // A leader with the podium flag cleared is off the podium; the next line sets the flag and
        // puts the same leader on it.
        assertFalse(participant(JniParticipantRole.PR_LEADER, LeaderType.LT_OWNER, false).isOnPodium());
        assertTrue(participant(JniParticipantRole.PR_LEADER, LeaderType.LT_OWNER, true).isOnPodium());
        // The flag alone puts no listener on the podium.
        assertFalse(participant(JniParticipantRole.PR_COMMON, LeaderType.LT_COMMON, true).isOnPodium());
    }

    @Test
    public void everyLeaderTypeButCommonLeads() {
        assertTrue(participant(JniParticipantRole.PR_LEADER, LeaderType.LT_MODERATOR, false).isLeader());
        assertTrue(participant(JniParticipantRole.PR_LEADER, LeaderType.LT_OPERATOR, false).isLeader());
        // PR_LEADER as role is not enough: with leader type LT_COMMON, isLeader is false, so
        // leadership follows the leader type.
        assertFalse(participant(JniParticipantRole.PR_LEADER, LeaderType.LT_COMMON, false).isLeader());
        Participant unknown = participant(JniParticipantRole.PR_COMMON, LeaderType.LT_COMMON, false);
        // Passes the raw ordinal 9 as leader type instead of an enum constant; isLeader must come
        // out false for it.
        unknown.setInfo(JniParticipantRole.PR_COMMON.ordinal(), 9, false, false, new DeviceStatus());
        assertFalse(unknown.isLeader());
    }
}
