/*
 * Carries the group action entries it is given, stored by reference.
 */
package com.vc.intent;

import com.vc.jnilib.data.GroupActionInfo;

public class EventGroupEndUpdateManage {
    public GroupActionInfo[] Actions;

    public EventGroupEndUpdateManage(GroupActionInfo[] actions) {
        Actions = actions;
    }
}
