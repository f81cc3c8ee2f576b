package com.vc.intent;

/**
 * The role of an account was downgraded.
 */
public class EventOnRoleDowngrade {
    public final String account;

    public EventOnRoleDowngrade(String account) {
        this.account = account;
    }
}
