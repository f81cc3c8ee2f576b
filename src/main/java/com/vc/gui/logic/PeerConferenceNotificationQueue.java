/*
 * Holds pending peer notifications for a call as Bundles in first-in, first-out order, behind one
 * lazily created shared instance. Each entry carries a "peer_id" string and a "dialog_type" int
 * equal to a Call.NotificationType ordinal, and role requests also carry "role". Producers append
 * through the typed add methods or addNotification. The consumer drains the queue with
 * getLastNotificationsData. removeNotificationIfNeed drops entries that no longer apply.
 */
package com.vc.gui.logic;

import android.os.Bundle;

import com.vc.gui.activities.Call;

import java.util.Iterator;
import java.util.LinkedList;

public class PeerConferenceNotificationQueue {

    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares the same
     * queue.
     */
    private static PeerConferenceNotificationQueue instance;

    public static PeerConferenceNotificationQueue getInstance() {
        if (instance == null) {
            instance = new PeerConferenceNotificationQueue();
        }

        return instance;
    }

    private LinkedList<Bundle> queue = new LinkedList<>();

    /**
     * Removes every entry whose type and peer both match, not just the first, so duplicates of the
     * same request disappear together. It removes through the iterator so the list can change
     * during the walk.
     */
    public void removeNotificationIfNeed(String peer, int notificationType) {
        Iterator<Bundle> it = queue.iterator();
        while (it.hasNext()) {
            Bundle notification = it.next();
            // Compares the stored ordinal with notificationType, so callers must pass an ordinal
            // such as Call.NotificationType.ENTRY_REQUEST.ordinal().
            if (notification.getInt("dialog_type") == notificationType && notification.getString("peer_id").equals(peer)) {
                it.remove();
            }
        }
    }

    /**
     * Stores the caller's Bundle as given; it needs "dialog_type" and "peer_id" to be matched by
     * removeNotificationIfNeed.
     */
    public void addNotification(Bundle in) {
        queue.add(in);
    }

    public void addRecordRequest(String peerDisplayName) {
        Bundle b = new Bundle();
        b.putString("peer_id", peerDisplayName);
        b.putInt("dialog_type", Call.NotificationType.RECORD_REQUEST.ordinal());
        queue.add(b);
    }

    public void addEntryRequest(String peerDisplayName) {
        Bundle b = new Bundle();
        b.putString("peer_id", peerDisplayName);
        b.putInt("dialog_type", Call.NotificationType.ENTRY_REQUEST.ordinal());
        queue.add(b);
    }

    /**
     * role goes under a separate "role" key next to the common keys, for the consumer to read
     * back.
     */
    public void addRoleRequest(String peerDisplayName, int role) {
        Bundle b = new Bundle();
        b.putString("peer_id", peerDisplayName);
        b.putInt("dialog_type", Call.NotificationType.ROLE_REQUEST.ordinal());
        b.putInt("role", role);
        queue.add(b);
    }

    public void addRoleOffer(String peerDisplayName) {
        Bundle b = new Bundle();
        b.putString("peer_id", peerDisplayName);
        b.putInt("dialog_type", Call.NotificationType.ROLE_INVITATION.ordinal());
        queue.add(b);
    }

    /**
     * Despite the name, returns and removes the head, which is the oldest entry. For example,
     * after addEntryRequest then addRecordRequest, the first call returns the entry request. It
     * returns null when the queue is empty.
     */
    public Bundle getLastNotificationsData() {
        if (queue.size() >= 1) {
            return queue.removeFirst();
        }
        return null;
    }
}
