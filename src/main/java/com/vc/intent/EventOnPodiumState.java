package com.vc.intent;

/**
 * The own podium state changed.
 */
public class EventOnPodiumState {
    public final boolean onPodium;

    public EventOnPodiumState(boolean onPodium) {
        this.onPodium = onPodium;
    }
}
