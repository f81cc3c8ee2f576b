package com.vc.intent;

/**
 * The user started a replica.
 */
public class EventReplicaStart {
}
