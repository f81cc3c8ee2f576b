package com.vc.data.enums;

/**
 * Result of creating a conference, as the native side reports it.
 */
public final class JniConferenceCreatedResult {

    private JniConferenceCreatedResult() {
    }

    public enum Values {
        UNDEFINED(-1),
        CONFERENCE_CREATED_OK(0);

        private final int value;

        Values(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        /**
         * An unknown code gives UNDEFINED, which counts as a failure.
         */
        public static Values getType(int value) {
            for (Values result : values()) {
                if (result.value == value) {
                    return result;
                }
            }
            return UNDEFINED;
        }
    }
}
