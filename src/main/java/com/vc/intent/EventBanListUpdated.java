package com.vc.intent;

/**
 * The ban list changed.
 */
public class EventBanListUpdated {
}
