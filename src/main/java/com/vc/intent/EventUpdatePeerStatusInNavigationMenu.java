package com.vc.intent;

/**
 * The peer status in the navigation menu must be updated.
 */
public class EventUpdatePeerStatusInNavigationMenu {
}
