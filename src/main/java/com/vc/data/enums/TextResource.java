/*
 * Pairs message constants with their Android string resource ids, and derives a resource name from
 * each constant's name.
 */
package com.vc.data.enums;

import com.vc.videochat.R;

import java.util.Locale;

public enum TextResource {
    CONFERENCE_VAL1_HAS_STARTED(R.string.conference_val1_has_started),
    USER_VAL1_JOINED_THE_CONFERENCE(R.string.user_val1_joined_the_conference),
    USER_VAL1_HAS_LEFT_THE_CONFERENCE(R.string.user_val1_has_left_the_conference),
    USER_VAL1_SAYS(R.string.user_val1_says),
    USER_VAL1_TYPES(R.string.user_val1_types),
    USER_VAL1_WANTS_TO_JOIN_THE_CONFERENCE(R.string.user_val1_wants_to_join_the_conference),
    USER_VAL1_ASKS_TO_BE_ON_PODIUM(R.string.user_val1_asks_to_be_on_podium),
    VAL1_WANTS_TO_RECORD_YOUR_CONVERSATION(R.string.val1_wants_to_record_your_conversation),
    PODIUM_PROPOSITION(R.string.podium_proposition),
    VAL1_OFFERS_YOU_TO_TAKE_A_PODIUM(R.string.val1_offers_you_to_take_a_podium),
    PODIUM_REQUEST(R.string.podium_request);


    private int mStringId;

    TextResource(int stringId) {
        mStringId = stringId;
    }

    public int getStringId() {
        return mStringId;
    }

    /**
     * USER_VAL1_SAYS gives "user_val1_says". The result does not depend on the device's locale.
     */
    public String getResName() {
        // For every constant, the lowercased name equals the name of the R.string field passed to
        // its constructor. This keeps getResName and getStringId pointing at the same resource as
        // long as the two are kept in step.
        return toString().toLowerCase(Locale.ROOT);
    }
}
