/*
 * Keeps a list of contact group descriptions and, on one background thread, counts how many peers
 * of each group are in the current online-user set. Each count is stored under the group name and
 * posted as an update event. updateGroups replaces the whole list and recounts every group, while
 * addGroup appends one group and recounts only that one. All counts go to the same single-thread
 * executor, so recount tasks run one at a time in submission order, and a later count for a group
 * name overwrites an earlier one in the map.
 */
package com.vc.gui.logic;

import com.vc.data.contacts.MyProfile;
import com.vc.intent.EventGroupCountUpdated;
import com.vc.jnilib.data.ContactGroupDescription;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.CopyOnWriteArrayList;

public class GroupCountHolder {

    /**
     * Created lazily by getInstance and then returned to every caller.
     */
    private static GroupCountHolder instance = null;
    private final HashMap<String, Integer> onlineUsersMap = new HashMap<>();
    /**
     * Copy-on-write, so an executor task iterates a snapshot while updateGroups or addGroup change
     * the list from another thread.
     */
    private final List<ContactGroupDescription> groupDescriptions = new CopyOnWriteArrayList<>();
    /**
     * A single thread, so recount tasks never run in parallel and finish in the order they were
     * submitted.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    public static GroupCountHolder getInstance() {
        if (instance == null)
        {
            instance = new GroupCountHolder();
        }
        return instance;
    }

    public void updateGroups(ContactGroupDescription[] groupArray) {
        if (groupArray != null) {
            // A null array keeps the current list but still triggers the full recount below.
            groupDescriptions.clear();
            groupDescriptions.addAll(Arrays.asList(groupArray));
        }
        calculateOnlineUsers();
    }

    public void addGroup(ContactGroupDescription contactGroupDescription) {
        groupDescriptions.add(contactGroupDescription);
        calculateOnlineUsers(contactGroupDescription);
    }

    public void calculateOnlineUsers(ContactGroupDescription groupDescription) {
        executorService.submit(() -> {
            if (groupDescription == null) {
                return;
            }

            int count = 0;
            // A group with no peers gets no map entry and no event, so any earlier count under
            // that name stays.
            Set<String> ids = groupDescription.getPeerList();
            if (ids == null || ids.isEmpty()) {
                return;
            }
            for (String id :
                    ids) {
                // The online set is fetched again for each peer id. For example, peers {a, b, c}
                // with a and c online give a count of 2.
                Set<String> onlineUsers = MyProfile.getContacts().getOnlineUsers();
                if (onlineUsers.contains(id)) {
                    count++;
                }
            }
            onlineUsersMap.put(groupDescription.getGroupName(), count);
            EventBus.getDefault().post(new EventGroupCountUpdated(groupDescription.getGroupName(), count));
        });
    }

    public void calculateOnlineUsers() {
        executorService.submit(() -> {
            // An empty list posts nothing, and groups dropped by an earlier updateGroups keep
            // their old entries, since the map is never cleared.
            if (groupDescriptions.isEmpty()) {
                return;
            }
            for (ContactGroupDescription contactGroupDescription :
                    groupDescriptions) {
                int count = 0;
                Set<String> ids = contactGroupDescription.getPeerList();
                if (ids == null || ids.isEmpty()) {
                    continue;
                }
                for (String id :
                        ids) {
                    Set<String> onlineUsers = MyProfile.getContacts().getOnlineUsers();
                    if (onlineUsers.contains(id)) {
                        count++;
                    }
                }
                onlineUsersMap.put(contactGroupDescription.getGroupName(), count);
                EventBus.getDefault().post(new EventGroupCountUpdated(contactGroupDescription.getGroupName(), count));
            }
        });

    }

    /**
     * Returns the live map itself, which the executor thread keeps writing to, not a copy.
     */
    public HashMap<String, Integer> getOnlineUsersMap() {
        return onlineUsersMap;
    }
}
