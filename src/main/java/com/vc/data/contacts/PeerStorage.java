/*
 * Holds the in-memory address book, keyed by peer id, in maps kept in atomic references and
 * replaced by copying rather than edited. Alongside it sit a second map of peers seen outside the
 * address book, a set of online ids, pending add and delete markers, avatar bitmap caches and a
 * singleton list of conference interlocutors. The list-building methods start by calling
 * fillContactsListIfEmpty, which loads the contacts once from the JNI manager. They then run on a
 * new thread and deliver their lists through EventBus events instead of return values. Status
 * updates change the stored PeerDescription objects in place, keep the online set current and then
 * ask GroupCountHolder to recount.
 */
package com.vc.data.contacts;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.vc.app.App;
import com.vc.data.db.RecentContactsManager;
import com.vc.data.enums.PeerStatus;
import com.vc.data.enums.PhoneType;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.logic.GroupCountHolder;
import com.vc.intent.CallInfo;
import com.vc.intent.EventCallListLoaded;
import com.vc.intent.EventContactsLoaded;
import com.vc.intent.EventContactsLoadedAddFragment;
import com.vc.intent.EventContactsLoadedHistory;
import com.vc.intent.EventEndStatusUpdate;
import com.vc.intent.EventExtStatusUpdated;
import com.vc.intent.EventPeerPhonesReceived;
import com.vc.jnilib.FSM;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.ContactGroupDescription;
import com.vc.model.VCEngine;
import com.vc.utils.ConcurrencyUtils;
import com.vc.utils.LibUtils;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class PeerStorage {
    private static final String TAG = PeerStorage.class.getSimpleName();
    /**
     * Both timeouts are in milliseconds: 30*1000 = 30000, the window in which isNeedWaitForDelete
     * and isNeedWaitForAdd report a pending request.
     */
    private static final long DELETE_CONTACT_TIMEOUT = 30*1000;  //30sec
    private static final long ADD_CONTACT_TIMEOUT = 30*1000;  //30sec
    /**
     * Writers build a new map and swap it in, so a reader that took the old map keeps a stable
     * snapshot; the PeerDescription values are shared, though, and status updates change them in
     * place.
     */
    private final AtomicReference<HashMap<String, PeerDescription>> mContacts = new AtomicReference<HashMap<String, PeerDescription>>(new HashMap<String, PeerDescription>());
    /**
     * Unlike mContacts, addNotInABPeer puts into the current map directly without copying it;
     * clear() swaps in an empty one.
     */
    private final AtomicReference<HashMap<String, PeerDescription>> mContactsNotInAB = new AtomicReference<HashMap<String, PeerDescription>>(new HashMap<String, PeerDescription>());
    /**
     * A start time of 0 means no pending request: the current time minus 0 is far above 30000, so
     * the wait checks return false.
     */
    private final AtomicLong mDeleteRequestStartTime = new AtomicLong(0);
    private final AtomicLong mAddRequestStartTime = new AtomicLong(0);
    private final AtomicReference<String> mDeleteRequestLastId = new AtomicReference<String>("");
    private final AtomicReference<String> mAddRequestLastId = new AtomicReference<String>("");
    /**
     * Volatile so that worker threads see the flag; it turns true only after a load that returned
     * at least one contact, and clear() turns it back to false.
     */
    private volatile boolean isContactListFilled = false;
    private boolean isPersonalContextLoaded;

    /**
     * Both caches are plain HashMaps handed out as they are by getAvatarCache and
     * getAvatarCacheScaled; callers share and fill them.
     */
    private final Map<String, Bitmap> avatarCacheRound = new HashMap<>();
    private final Map<String, Bitmap> avatarCacheScaledRound = new HashMap<>();

    /**
     * Copy, remove, swap: readers holding the previous map still see the peer. An id that is not
     * present just produces an equal copy.
     */
    public void delete(String id){
        HashMap<String, PeerDescription> contacts = new HashMap<>(mContacts.get());
        contacts.remove(id);
        mContacts.set(contacts);
    }

    /**
     * Display name and status come from LibUtils for the id. An id already in the map is not
     * replaced; instead a long toast tells the user the peer is already in the address book.
     */
    public void addNewPeer(String id) {
        String dn = LibUtils.getInstance().getDisplayName(id);
        int status = LibUtils.getInstance().getStatus(id);
        PeerDescription newPeer = new PeerDescription(id, status, dn, false);
        newPeer.setEditable(true);
        boolean isFound = mContacts.get().get(id) != null;
        if(!isFound) {
            HashMap<String, PeerDescription> contacts = new HashMap<>(mContacts.get());
            contacts.put(newPeer.getId(), newPeer);
            mContacts.set(contacts);
        }
        else Toast.makeText(App.appInfo().getAppCtx(), App.appInfo().getAppCtx().getString(R.string.user_already_in_the_ab), Toast.LENGTH_LONG).show();
    }

    public void resetAddWait() {
        mAddRequestStartTime.set(0);
    }

    /**
     * Only one pending add is tracked, so a second call overwrites the first id and restarts the
     * 30 s window.
     */
    public void waitForAdd(String peerId) {
        mAddRequestStartTime.set(System.currentTimeMillis());
        mAddRequestLastId.set(peerId);
    }

    /** @return true if method waitForAdd was called recently.*/
    public boolean isNeedWaitForAdd(String peerId) {
        // Example: waitForAdd("Bob") at time 1000, then isNeedWaitForAdd("bob") at 20000 gives
        // 19000 < 30000 and a matching id ignoring case, so true; at 40000 it is false. peerId
        // must be non-null because equalsIgnoreCase is called on it.
        return System.currentTimeMillis() - mAddRequestStartTime.get() < ADD_CONTACT_TIMEOUT
                && peerId.equalsIgnoreCase(mAddRequestLastId.get());
    }

    /**
     * update() calls this when the contact count shrinks, ending the delete wait before its 30 s
     * run out.
     */
    public void resetDeleteWait() {
        mDeleteRequestStartTime.set(0);
    }

    public void waitForDelete(String peerId) {
        mDeleteRequestStartTime.set(System.currentTimeMillis());
        mDeleteRequestLastId.set(peerId);
    }

    /** @return true if method waitForDelete was called recently.*/
    public boolean isNeedWaitForDelete(String peerId) {
        // Same rule as isNeedWaitForAdd, but for the last id passed to waitForDelete.
        return System.currentTimeMillis() - mDeleteRequestStartTime.get() < DELETE_CONTACT_TIMEOUT
                && peerId.equalsIgnoreCase(mDeleteRequestLastId.get());
    }

    /**
     * Null or empty ids return null without touching the map.
     */
    public PeerDescription getPeer(String id) {
        if (!TextUtils.isEmpty(id))
            return mContacts.get().get(id);

        return null;
    }

    /**
     * An unknown id still yields a bare PeerDescription, so callers never get null. A stored peer
     * is returned itself, not a clone, and its status info is overwritten here.
     */
    public PeerDescription getPeerWithCurrentStatus(String peerId){
        PeerDescription peer = getPeer(peerId);
        if(peer == null){
            peer = new PeerDescription(peerId);
        }
        peer.setStatusInfo(MyProfile.getContacts().getPeerStatusInfo(peerId));
        return peer;
    }

    public boolean isPeerInAb(String id) {
        PeerDescription desc = mContacts.get().get(id);

        // Unknown ids give false; for a stored peer the answer is its own isInAB flag, not mere
        // presence in mContacts.
        return desc == null ? false : desc.isInAB();
    }

    /**
     * The map is chosen by the peer's AB flag, so a peer held in mContacts but flagged as not in
     * the address book is looked up in mContactsNotInAB instead. A miss returns
     * PeerStatus.UNDEFINED.toInt().
     */
    public int getPeerStatus(String id) {
        PeerDescription peer;
        if (isPeerInAb(id)) {
            peer = mContacts.get().get(id);
        } else {
            peer = mContactsNotInAB.get().get(id);
        }

        return peer != null ? peer.getStatus() : PeerStatus.UNDEFINED.toInt();
    }

    /**
     * Searches mContacts first, then mContactsNotInAB, whatever the AB flag says. The status is
     * read live from LibUtils rather than from the stored peer; an unknown id yields UNDEFINED
     * with an empty description and device type 0.
     */
    public PeerStatusInfo getPeerStatusInfo(String id){
        PeerDescription peer = mContacts.get().get(id);
        if(peer == null){
            peer = mContactsNotInAB.get().get(id);
        }
        if(peer != null){
            PeerStatus peerStatus = PeerStatusHelper.getStatusInfoInstance(LibUtils.getInstance().getStatus(peer.getId()), peer.getId()).getPeerStatus();
            String peerTextStatus =PeerStatusHelper.getStatusDesc(peer.getId());
            int peerDeviceType = PeerStatusHelper.getDeviceTypeStatus(peer.getId());
            return new PeerStatusInfo(peerStatus, peerTextStatus, peerDeviceType);
        } else {
            return new PeerStatusInfo(PeerStatus.UNDEFINED, "", 0);
        }
    }

    /**
     * When the stored lookup gives UNDEFINED, for example for an id in neither map, the status is
     * built from LibUtils for the bare id instead.
     */
    public PeerStatusInfo updatePeerStatusInfoIfNeed(String id){
        PeerStatusInfo statusInfo = MyProfile.getContacts().getPeerStatusInfo(id);
        if(statusInfo.getPeerStatus() == PeerStatus.UNDEFINED){
            statusInfo = PeerStatusHelper.getStatusInfoInstance(LibUtils.getInstance().getStatus(id), id);
        }
        return statusInfo;
    }

    /**
     * Counts only the address book map, not peers outside the address book.
     */
    public int size() {
        return mContacts.get().size();
    }

    /**
     * Each peer is cloned, so callers can sort or change the list without touching stored objects;
     * the order follows HashMap iteration and is unspecified.
     */
    public PeerListWrapper getImageOfContacts() {
        HashMap<String, PeerDescription> contacts = mContacts.get();
        ArrayList<PeerDescription> clone = new ArrayList<>(contacts.size());

        for (String id : contacts.keySet()) {
            PeerDescription user = contacts.get(id).clone();
            clone.add(user);
        }

        return new PeerListWrapper(clone);
    }

    /**
     * Keeps peers whose stored status equals status and whose id is not in excluding;
     * excluding.contains is a linear scan for each contact.
     */
    public PeerListWrapper getImageOfContacts(List<String> excluding, int status) {
        HashMap<String, PeerDescription> contacts = mContacts.get();
        ArrayList<PeerDescription> clone = new ArrayList<>(contacts.size());

        for (String id : contacts.keySet()) {
            if (excluding.contains(id) || contacts.get(id).getStatus() != status) {
                continue;
            }

            PeerDescription user = contacts.get(id).clone();
            clone.add(user);
        }

        return new PeerListWrapper(clone);
    }

    /**
     * Unlike the overload above, the status comes from MyProfile.getContacts().getPeerStatus,
     * which picks the map by the AB flag.
     */
    public PeerListWrapper getImageOfContacts(int status) {
        HashMap<String, PeerDescription> contacts = mContacts.get();
        ArrayList<PeerDescription> clone = new ArrayList<>(contacts.size());

        for (String id : contacts.keySet()) {
            if (MyProfile.getContacts().getPeerStatus(id) != status) {
                continue;
            }

            PeerDescription user = contacts.get(id).clone();
            clone.add(user);
        }

        return new PeerListWrapper(clone);
    }

    public ArrayList<PeerDescription> getContactList() {
        return getImageOfContacts().getPeerList();
    }

    // Run in Thread
    public void getContactCalls(String contactId, int count) {
        new Thread(() -> {
            fillContactsListIfEmpty();
            List<CallInfo> userCalls = RecentContactsManager.getUserCalls(contactId, count);
            EventBus.getDefault().postSticky(new EventCallListLoaded(userCalls));
        }).start();
    }

    // Run in Thread
    public void getCallsHistory(int chatPage) {
        new Thread(() -> {
            fillContactsListIfEmpty();
            List<PeerDescription> recentContacts = RecentContactsManager.getCalls(chatPage, false);
            // An empty history is posted on the main looper after 1000 ms; a non-empty one is
            // posted at once from the worker thread.
            if (recentContacts.size() == 0) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> EventBus.getDefault().post(new EventContactsLoadedHistory(recentContacts)), 1000);
            } else {
                EventBus.getDefault().post(new EventContactsLoadedHistory(recentContacts));
            }
        }).start();
    }

    // Run in Thread
    public void getRecentForHistory(int chatPage) {
        new Thread(() -> {
            fillContactsListIfEmpty();
            List<PeerDescription> recentContacts = RecentContactsManager.getRecent(chatPage, false);
            EventBus.getDefault().post(new EventContactsLoadedHistory(recentContacts));
        }).start();
    }

    // Run in Thread
    public void getContacts() {
        new Thread(() -> {
            fillContactsListIfEmpty();
            List<AddressBookItem> result = new LinkedList<>();
            List<PeerDescription> recentContacts = RecentContactsManager.getRecent(5, true);
            // The history button appears only when at least 23 recent entries come back.
            if (recentContacts.size() >= 23) {
                ABButton historyBtn = new ABButton(ABButton.Type.HISTORY);
                historyBtn.setTitleOrderValue(ABTitle.TitleType.RECENT.getOrderValue());
                result.add(historyBtn);
            }
            if (recentContacts.size() > 0) {
                for (PeerDescription recentPeer : recentContacts) {
                    recentPeer.setTitleOrderValue(ABTitle.TitleType.RECENT.getOrderValue());
                }
                ABTitle title = new ABTitle(ABTitle.TitleType.RECENT, VCEngine.appInfo().getAppCtx().getString(R.string.group_recent).toUpperCase());
                result.add(title);
            }
            result.addAll(recentContacts);

            // getContactList returns clones, so setting the CALL type does not change the stored
            // peers.
            for (PeerDescription contact : getContactList()) {
                contact.setType(AddressBookItem.ItemType.CALL);
                result.add(contact);
            }

            if (result.isEmpty()) {
                result.addAll(getContactList());
            }
            ABTitle title = new ABTitle(ABTitle.TitleType.CONTACTS, VCEngine.appInfo().getAppCtx().getString(R.string.tab_contacts).toUpperCase());
            result.add(title);
            EventBus.getDefault().postSticky(new EventContactsLoaded(result));
        }).start();
    }

    // Run in Thread
    public void getContactsWithGroups(final boolean withRecent) {
        AppLogger.i(TAG, "getContactsWithGroups");
        if (!VCEngine.getManagers().getAppLogic().getJniManager().isRunning()) {
            AppLogger.e(TAG, "JniManager not running");
            return;
        }

        new Thread(() -> {
            fillContactsListIfEmpty();
            List<AddressBookItem> result = new LinkedList<>();

            if (withRecent) {
                List<PeerDescription> recentContacts = RecentContactsManager.getRecent(5, true);
                // The list is cut to its first 24 entries, so only 23 or 24 entries reach the
                // history-button branch below.
                if (recentContacts.size() > 24) {
                    recentContacts = recentContacts.subList(0, 24);
                }

                if (recentContacts.size() >= 23) {
                    ABButton historyBtn = new ABButton(ABButton.Type.HISTORY);
                    historyBtn.setTitleOrderValue(ABTitle.TitleType.RECENT.getOrderValue());
                    result.add(historyBtn);
                }

                if (recentContacts.size() > 0) {
                    ABTitle title = new ABTitle(ABTitle.TitleType.RECENT, VCEngine.appInfo().getAppCtx().getString(R.string.group_recent).toUpperCase());
                    for (PeerDescription recentPeer : recentContacts) {
                        recentPeer.setTitleOrderValue(ABTitle.TitleType.RECENT.getOrderValue());
                        // Recent entries whose raw id contains the phone prefix are left out of
                        // the list but still count toward the button threshold; the RECENT title
                        // is added even if every entry was left out.
                        if (!recentPeer.getPeerIdWithoutProcessing().contains(PREFIX_TEL)) {
                            result.add(recentPeer);
                        }
                    }
                    result.add(title);
                }

                AppLogger.i(TAG, "getContactsWithGroups. Recent size: " + recentContacts.size());
            }

            // GroupCountHolder gets the fresh groups before the list is built, and the no-group
            // entry is added to it later.
            ContactGroupDescription[] groupDescriptions = VCEngine.getManagers().getAppLogic().getJniManager().GetContactGroups(true);
            GroupCountHolder.getInstance().updateGroups(groupDescriptions);
            // A shallow copy used as a to-do set: a peer is removed when it is first placed in a
            // group, and whatever remains afterwards goes into the no-group section.
            Map<String, PeerDescription> contactsABClone = new HashMap<String, PeerDescription>(mContacts.get());

            if (groupDescriptions != null) {
                for (ContactGroupDescription groupDescription : groupDescriptions) {
                    result.add(groupDescription);
                    String groupName = groupDescription.getGroupName();

                    for (String peerId : groupDescription.getPeerList()) {
                        // Group members that FSM does not report as contacts are skipped.
                        if (!MyProfile.getContacts().isInAb(peerId)) {
                            continue;
                        }

                        // Reads the live map rather than the copy, so a peer already removed from
                        // the copy is still found and cloned for its further groups.
                        PeerDescription peerDescription = mContacts.get().get(peerId);
                        if (peerDescription != null) {
                            // The first group entry is the stored PeerDescription, so status
                            // updates reach its row; a peer in a further group gets a clone.
                            if (contactsABClone.remove(peerId) == null) {
                                peerDescription = peerDescription.clone();
                            }
                            peerDescription.setGroup(groupName);
                            result.add(peerDescription);
                        }
                    }
                }
            }

            ABTitle title = new ABTitle(ABTitle.TitleType.CONTACTS, VCEngine.appInfo().getAppCtx().getString(R.string.tab_contacts).toUpperCase());
            result.add(title);

            // A group with id -2 and an empty id set is made for contacts in no group; the loop
            // below fills its set, and only then is it registered with GroupCountHolder.
            final ContactGroupDescription noGroup = new ContactGroupDescription(-2, VCEngine.appInfo().getAppCtx().getString(R.string.no_group), 0, new HashSet<String>());
            result.add(noGroup);

            // These are the stored PeerDescription objects, so setGroup here changes the stored
            // peers. Example: A in "Work" and "Family", B in no group: Work gets the stored A,
            // Family a clone of A, and B lands under the no-group entry.
            for (PeerDescription abContact : contactsABClone.values()) {
                abContact.setGroup(noGroup.getGroupName());
                noGroup.getPeerList().add(abContact.getId());
                result.add(abContact);
            }

            GroupCountHolder.getInstance().addGroup(noGroup);

            // getContacts posts the same sticky event type, so whichever runs last replaces the
            // sticky list that subscribers receive.
            EventBus.getDefault().postSticky(new EventContactsLoaded(result));
        }).start();
    }

    // Run in Thread
    public void getContactsWithGroupsAddScreen() {
        new Thread(() -> {
            AppLogger.i(TAG, "getContactsWithGroupsAddScreen");
            fillContactsListIfEmpty();
            List<AddressBookItem> result = new LinkedList<>();
            ContactGroupDescription[] groupDescriptions = VCEngine.getManagers().getAppLogic().getJniManager().GetContactGroups(true);
            // A list of clones; List.remove matches entries through PeerDescription.equals, so a
            // member removed here drops out of the no-group section below.
            List<PeerDescription> contactsABClone = getImageOfContacts().getPeerList();

            if (groupDescriptions != null) {
                for (ContactGroupDescription groupDescription : groupDescriptions) {
                    result.add(groupDescription);

                    // A group whose peer list is null contributes only its header.
                    if (groupDescription.getPeerList() != null) {
                        for (String peerId : groupDescription.getPeerList()) {
                            PeerDescription peerDescription = mContacts.get().get(peerId);
                            if (peerDescription != null) {
                                peerDescription = peerDescription.clone();
                            } else {
                                peerDescription = new PeerDescription(peerId);
                            }
                            peerDescription.setTitleOrderValue(ABTitle.TitleType.CONTACTS.getOrderValue());
                            peerDescription.setType(AddressBookItem.ItemType.CALL);
                            contactsABClone.remove(peerDescription);
                            peerDescription.setGroup(groupDescription.getGroupName());
                            result.add(peerDescription);
                        }
                    }
                }
            }

            final ContactGroupDescription noGroup = new ContactGroupDescription(-2, VCEngine.appInfo().getAppCtx().getString(R.string.no_group), 0, new HashSet<String>());
            result.add(noGroup);

            for (PeerDescription abContact : contactsABClone) {
                abContact.setTitleOrderValue(ABTitle.TitleType.CONTACTS.getOrderValue());
                abContact.setGroup(noGroup.getGroupName());
                noGroup.getPeerList().add(abContact.getId());
                result.add(abContact);
            }

            GroupCountHolder.getInstance().addGroup(noGroup);

            // A separate event type from EventContactsLoaded, so this list does not replace the
            // sticky main address book list.
            EventBus.getDefault().postSticky(new EventContactsLoadedAddFragment(result));
        }).start();
    }

    // Run in Thread
    public void getContactsWithPhonesForDialer() {
        new Thread(() -> {
            List<Pair<PeerDescription, PhoneDescription>> result = new ArrayList<>();

            for (String id : mContacts.get().keySet()) {
                PeerDescription peer = mContacts.get().get(id);
                ArrayList<PhoneDescription> phones = new ArrayList<>();
                LibUtils.getInstance().getPhoneList(peer.getId(), phones);

                if (phones.isEmpty()) {
                    continue;
                }

                for (PhoneDescription phone : phones) {
                    result.add(new Pair<>(peer.clone(), phone));
                }
            }

            // Of up to 100 call entries, all are marked recent, but only those whose raw id starts
            // with the phone prefix are handled, and at most 12 of those.
            List<PeerDescription> peerCalls = RecentContactsManager.getCalls(100, true);
            int count = 0;

            for (PeerDescription peer : peerCalls) {
                peer.setRecent(true);
                if (peer.getPeerIdWithoutProcessing().startsWith(PREFIX_TEL)) {

                    if (count >= 12) {
                        break;
                    }

                    count++;

                    boolean isInAb = false;
                    for (Pair<PeerDescription, PhoneDescription> pair : result) {
                        PhoneDescription phoneDesc = pair.second;
                        String phoneId = peer.getId();
                        // Example: an id "#tel:12345" is cut to "12345" before it is compared with
                        // the stored phone numbers.
                        if (phoneId.contains("#tel:")) {
                            phoneId = phoneId.substring("#tel:".length());
                        }
                        if (phoneDesc.getPhone().equals(phoneId)) {
                            // Only the first matching pair is marked recent and given this call's
                            // info, so the AB contact moves to the recent block.
                            pair.first.setRecent(true);
                            pair.first.setCallInfo(peer.getCallInfo());
                            isInAb = true;
                            break;
                        }
                    }

                    // A number not found in the address book is added as its own pair, with a new
                    // PhoneDescription of type OTHER built from the call's id.
                    if (!isInAb) {
                        PhoneDescription phone = new PhoneDescription();
                        phone.Update("", peer.getId(), peer.getId(), PhoneType.OTHER.ordinal(), false);
                        result.add(new Pair<>(peer, phone));
                    }
                }
            }

            // Recent pairs come first, newest end time first; the rest follow by display name.
            // Example: recent pairs ending at 200 and 100 sort as 200, 100, then "Ann" before
            // "Bob". Recent peers need call info for this comparison.
            result.sort((o1, o2) -> {
                PeerDescription p1 = o1.first;
                PeerDescription p2 = o2.first;

                if (p1.isRecent() && p2.isRecent()) {
                    return Long.compare(p2.getCallInfo().getM_endTime(), p1.getCallInfo().getM_endTime());
                }

                if (p1.isRecent()) {
                    return -1;
                }

                if (p2.isRecent()) {
                    return 1;
                }

                return p1.getDisplayName().compareTo(p2.getDisplayName());
            });

            // Posted without stickiness, so only subscribers registered at that moment receive the
            // list.
            EventBus.getDefault().post(new EventPeerPhonesReceived(result));
        }).start();
    }

    /**
     * Falls back to mContactsNotInAB only when the id is missing from mContacts, not by AB flag,
     * and returns 0 rather than UNDEFINED when neither map has it.
     */
    public int getContactStatus(String contactId) {
        PeerDescription peer = mContacts.get().get(contactId);
        if (peer == null) {
            peer = mContactsNotInAB.get().get(contactId);
            AppLogger.i(TAG, "getContactStatus. Not found in AB:" + contactId + ", search in new list; peer: " + peer);
        }
        return peer != null ? peer.getStatus() : 0;
    }

    /**
     * Replaced with a fresh set by updateStatuses and updateExtStatus rather than edited, so a set
     * returned by getOnlineUsers stays unchanged.
     */
    private Set<String> onlineUsers = new HashSet<>();

    /**
     * Runs on the shared executor. It works on a copy of the online set and publishes that copy
     * only after all updates, then posts the sticky end event with the original updates map and
     * asks GroupCountHolder to recount.
     */
    public void updateStatuses(final HashMap<String, Integer> updates) {
        ConcurrencyUtils.provideExecutor().submit(() -> {
            fillContactsListIfEmpty();
            HashSet<String> onlineUsers = new HashSet<>(PeerStorage.this.onlineUsers);

            for (String id : updates.keySet()) {
                PeerDescription peer;
                if (isPeerInAb(id)) {
                    peer = mContacts.get().get(id);
                } else {
                    peer = mContactsNotInAB.get().get(id);
                }

                Integer status = updates.get(id);
                // Ids in neither map, or mapped to a null status, are skipped.
                if (peer == null || status == null) {
                    continue;
                }

                PeerStatus peerStatus = PeerStatus.getType(status);
                PeerStatusInfo statusInfo = peer.getPeerStatusInfo();
                int device = statusInfo.getStatusDeviceType();

                // MULTIHOST keeps the old description and device. BUSY or ONLINE with a known
                // device (not -1) is turned into a device-specific status by PeerStatusHelper. Any
                // other case goes through updateStatusInfo.
                if (peerStatus == PeerStatus.MULTIHOST) {
                    peer.setStatusInfo(new PeerStatusInfo(peerStatus, statusInfo.getStatusDesc(), device));
                } else if (device != -1 && (peerStatus == PeerStatus.BUSY || peerStatus == PeerStatus.ONLINE)) {
                    peerStatus = PeerStatusHelper.getStatusWithDevice(status, device);
                    peer.setStatusInfo(new PeerStatusInfo(peerStatus, statusInfo.getStatusDesc(), device));
                } else {
                    peer.updateStatusInfo(status);
                }

                // A peer counts as online when its status is numerically above LOGOFF.
                if (peer.getStatus() > PeerStatus.LOGOFF.toInt()) {
                    onlineUsers.add(peer.getId());
                } else {
                    onlineUsers.remove(peer.getId());
                }
            }

            PeerStorage.this.onlineUsers = onlineUsers;
            EventBus.getDefault().postSticky(new EventEndStatusUpdate(updates));
            GroupCountHolder.getInstance().calculateOnlineUsers();
        });
    }

    /**
     * Returns true only when the id is new; an existing entry is kept as it is and false is
     * returned.
     */
    public boolean addNotInABPeer(PeerDescription description) {
        if (!mContactsNotInAB.get().containsKey(description.getId())) {
            mContactsNotInAB.get().put(description.getId(), description);
            AppLogger.i(TAG, "addNotInABPeer. Not found in AB: " + description);
            return true;
        }
        return false;
    }

    /**
     * The status info is replaced even when the status value is unchanged, but then the method
     * returns before any recount or event.
     */
    public void updateExtStatus(String id, PeerStatus status, String description, int deviceType) {
        PeerDescription peer;
        if (isPeerInAb(id)) {
            peer = mContacts.get().get(id);
        } else {
            peer = mContactsNotInAB.get().get(id);
        }
        if (peer == null) {
            return;
        }

        int oldStatus = peer.getStatus();
        int newStatus = status.toInt();

        PeerStatusInfo statusInfo = new PeerStatusInfo(status, description, deviceType);
        peer.setStatusInfo(statusInfo);

        if (newStatus == oldStatus) {
            return;
        }

        // A recount is needed only when the change reaches LOGOFF or below on either side, for
        // example online to logoff, but not online to busy.
        if (oldStatus <= PeerStatus.LOGOFF.toInt() || newStatus <= PeerStatus.LOGOFF.toInt()) {
            GroupCountHolder.getInstance().calculateOnlineUsers();
        }

        final boolean addUser = peer.getStatus() > PeerStatus.LOGOFF.toInt();
        final boolean hasUser = onlineUsers.contains(peer.getId());

        // The online set is copied and swapped only when this peer's membership actually changes.
        if (addUser != hasUser) {
            HashSet<String> onlineUsers = new HashSet<>(this.onlineUsers);

            if (addUser) {
                onlineUsers.add(peer.getId());
            } else {
                onlineUsers.remove(peer.getId());
            }

            this.onlineUsers = onlineUsers;
        }
        // The sticky event carries the stored peer itself, not a clone.
        EventBus.getDefault().postSticky(new EventExtStatusUpdated(peer));
    }

    public Set<String> getOnlineUsers() {
        return onlineUsers;
    }

    /**
     * Sorts the clones by PeerDescription's natural order.
     */
    public PeerListWrapper getSortedImageOfContacts() {
        ArrayList<PeerDescription> imageOfContacts = getImageOfContacts().getPeerList();
        Collections.sort(imageOfContacts);

        return new PeerListWrapper(imageOfContacts);
    }

    /**
     * Asks FSM directly rather than the maps, so the result can differ from isPeerInAb.
     */
    public boolean isInAb(String peerId) {
        return FSM.HasContact(peerId);
    }

    /**
     * Resets the maps, the online set, the fill flag and the interlocutors. The add and delete
     * markers, the avatar caches and the personal-context flag are left as they are; the next list
     * request reloads contacts from the JNI manager.
     */
    public void clear() {
        mContacts.set(new HashMap<String, PeerDescription>());
        mContactsNotInAB.set(new HashMap<String, PeerDescription>());
        onlineUsers = new HashSet<>();
        isContactListFilled = false;
        PeerStorage.ConferenceInterlocutors.getInstance().clearInterlocutors();
    }

    /**
     * Only the address book map is searched; unknown ids are not editable.
     */
    public boolean isContactEditable(String peerId) {
        PeerDescription peer = mContacts.get().get(peerId);
        if (peer != null) {
            return peer.isEditable();
        }
        return false;
    }

    /**
     * Synchronized so that worker threads started together load the list only once. When the JNI
     * manager is not running, or returns nothing, mContacts is still replaced by an empty map and
     * the flag stays false, so the next call tries again.
     */
    private synchronized void fillContactsListIfEmpty() {
        if (isContactListFilled) {
            return;
        }

        final JniMethodConvention jni = VCEngine.getManagers().getAppLogic().getJniManager();
        final ArrayList<PeerDescription> newContacts = new ArrayList<>();
        if (jni.isRunning()) {
            jni.UpdateContactList(newContacts);
        }

        HashMap<String, PeerDescription> newContactsMap = new HashMap<>();
        // If an id appears twice, the later entry wins.
        for (PeerDescription peer : newContacts) {
            newContactsMap.put(peer.getId(), peer);
        }

        // init map only once
        if (newContactsMap.size() > 0) {
            isContactListFilled = true;
        }

        mContacts.set(newContactsMap);
    }

    /**
     * The old size is read before the JNI check. After the list has been filled,
     * fillContactsListIfEmpty does not reload it, so the size comparison reflects only changes
     * made to mContacts between the two reads.
     */
    public void update() {
        final int oldSize = mContacts.get().keySet().size();
        if (!VCEngine.getManagers().getAppLogic().getJniManager().isRunning()) {
            AppLogger.e(TAG, "JniManager not running");
            return;
        }

        fillContactsListIfEmpty();

        // Stores the current contact ids in preferences.
        new PreferencesManager(VCEngine.appInfo().getAppCtx()).saveContacts(mContacts.get().keySet());
        GroupCountHolder.getInstance().calculateOnlineUsers();

        final int newSize = mContacts.get().size();
        {
            AppLogger.d(TAG, "update: NewSize: " + newSize + " OldSize: " + oldSize);
        }
        // Growth ends a pending add wait and shrinkage ends a pending delete wait, each through
        // MyProfile.getContacts().
        if (newSize > oldSize) {
            MyProfile.getContacts().resetAddWait();
        }
        if (newSize < oldSize) {
            MyProfile.getContacts().resetDeleteWait();
        }
        // With the config flag set, the size change is logged at error level, for example size 10,
        // added 2 when the count went from 8 to 10.
        if (VCEngine.getConfig().isShowContactsUpdate) {
            AppLogger.e(TAG, "update contasts. size = "
                    + newSize + ", added " + (newSize - oldSize));
        }
    }

    public boolean isPersonalContextLoaded() {
        return isPersonalContextLoaded;
    }

    public void setPersonalContextLoaded(boolean personalContextLoaded) {
        isPersonalContextLoaded = personalContextLoaded;
    }

    public List<String> getConferenceInterlocutors() {
        return ConferenceInterlocutors.getInstance().getInterlocutors();
    }

    /**
     * Copies the singleton list into itself and returns the same live list object, not a copy.
     */
    public List<String> updateConferenceInterlocutors() {
        ArrayList<String> oldListOrig = ConferenceInterlocutors.getInstance().getInterlocutors();
        ArrayList<String> interlocutorsListImage = (ArrayList<String>) oldListOrig.clone();
        ConferenceInterlocutors.getInstance().setInterlocutors(interlocutorsListImage);
        return getConferenceInterlocutors();
    }

    /**
     * Works on a copy; the singleton is rewritten only when the id is new, so no id appears twice.
     */
    public void addConferenceInterlocutor(String id) {
        ArrayList<String> oldListOrig = ConferenceInterlocutors.getInstance().getInterlocutors();
        ArrayList<String> interlocutorsListImage = (ArrayList<String>) oldListOrig.clone();

        if (!interlocutorsListImage.contains(id)) {
            interlocutorsListImage.add(id);
            ConferenceInterlocutors.getInstance().setInterlocutors(interlocutorsListImage);
        }
    }

    public Map<String, Bitmap> getAvatarCache() {
        return avatarCacheRound;
    }

    public Map<String, Bitmap> getAvatarCacheScaled() {
        return avatarCacheScaledRound;
    }

    /**
     * Removes the first equal id; since adding skips duplicates, that is the only one.
     */
    public void removeConferenceInterlocutor(String id) {
        ArrayList<String> oldListOrig = ConferenceInterlocutors.getInstance().getInterlocutors();
        ArrayList<String> interlocutorsListImage = (ArrayList<String>) oldListOrig.clone();
        interlocutorsListImage.remove(id);
        ConferenceInterlocutors.getInstance().setInterlocutors(interlocutorsListImage);
    }

    public void clearConferenceInterlocutors() {
        ConferenceInterlocutors.getInstance().clearInterlocutors();
    }

    /**
     * Marks call history ids that stand for phone numbers rather than peers.
     */
    private static final String PREFIX_TEL = "#tel:";

    /**
     * Lazily created singleton through the holder class, which the class loader initializes once
     * on first getInstance.
     */
    public static class ConferenceInterlocutors {
        ArrayList<String> interlocutorsList = new ArrayList<>();

        private ConferenceInterlocutors() {
        }

        private static class SingletonHolder {
            private static final ConferenceInterlocutors INSTANCE = new ConferenceInterlocutors();
        }

        public static ConferenceInterlocutors getInstance() {
            return SingletonHolder.INSTANCE;
        }

        /**
         * Clears and refills the same list object, so earlier holders of getInterlocutors see the
         * new contents. Callers pass a clone because clearing first would empty the argument if it
         * were this list.
         */
        void setInterlocutors(ArrayList<String> interlocutors) {
            if (interlocutorsList.size() > 0) {
                interlocutorsList.clear();
            }
            interlocutorsList.addAll(interlocutors);
        }

        ArrayList<String> getInterlocutors() {
            return interlocutorsList;
        }

        /**
         * Swaps in a new list instead of clearing, so lists returned earlier keep their old
         * contents.
         */
        public void clearInterlocutors() {
            if (interlocutorsList != null) {
                interlocutorsList = new ArrayList<>();
            }
        }
    }
}
