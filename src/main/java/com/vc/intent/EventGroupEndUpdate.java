/*
 * Carries the group action entries it is given, stored by reference.
 */
package com.vc.intent;

import com.vc.jnilib.data.GroupActionInfo;

public class EventGroupEndUpdate {
    public GroupActionInfo[] Actions;

    public EventGroupEndUpdate(GroupActionInfo[] actions) {
        Actions = actions;
    }
}
