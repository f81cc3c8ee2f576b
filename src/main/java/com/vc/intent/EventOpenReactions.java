package com.vc.intent;

/**
 * The user asked to open the reactions panel.
 */
public class EventOpenReactions {
}
