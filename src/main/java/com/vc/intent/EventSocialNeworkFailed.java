package com.vc.intent;

/**
 * Getting social network info failed.
 */
public class EventSocialNeworkFailed {
}
