package com.vc.intent;

/**
 * The user finished a replica.
 */
public class EventReplicaFinished {
}
