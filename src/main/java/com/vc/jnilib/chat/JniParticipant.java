/*
 * Chat participant with an id, a type decoded from an int, and a role id that defaults to -1.
 */
package com.vc.jnilib.chat;

public class JniParticipant {
    public String partId;

    private JniParticipant(String partId, int type, int roleId) {
        this.partId = partId;
        // Out-of-range type values become undef. GetType returns the ordinal, which is the reverse
        // of FromInt.
        this.type = ParticipantType.FromInt(type);
        this.roleId = roleId;
    }

    private int GetType() { return type.ordinal(); }
    public enum ParticipantType {
        undef, client, server;

        public static ParticipantType FromInt(int v) {
            return v >= 0 && v < cache.length ? cache[v] : undef;
        }

        private static ParticipantType cache[] = ParticipantType.values();
    }
    /**
     * Field initializers run before the constructor body, so the constructor's values replace
     * these defaults.
     */
    public  ParticipantType type = ParticipantType.undef;
    public int roleId = -1;
}
