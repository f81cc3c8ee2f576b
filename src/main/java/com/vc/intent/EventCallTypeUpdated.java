package com.vc.intent;

/**
 * The call type setting changed.
 */
public class EventCallTypeUpdated {
}
