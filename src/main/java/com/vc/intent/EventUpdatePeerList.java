package com.vc.intent;

/**
 * The conference peer list changed.
 */
public class EventUpdatePeerList {
}
