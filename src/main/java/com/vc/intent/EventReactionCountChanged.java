package com.vc.intent;

/**
 * The number of reactions changed.
 */
public class EventReactionCountChanged {
    public final int reactionCount;

    public EventReactionCountChanged(int reactionCount) {
        this.reactionCount = reactionCount;
    }
}
