package com.vc.intent;

/**
 * Event about fetching a personal context.
 */

public class EventPersonalContextFetched {
    public boolean FromLocalDB;

    /**
     * The flag is public and mutable, so handlers see any later reassignment.
     */
    public EventPersonalContextFetched(boolean fromLocalDB) {
        FromLocalDB = fromLocalDB;
    }
}
