package com.vc.intent;

/**
 * The own avatar changed.
 */
public class EventMyPictureUpdated {
}
