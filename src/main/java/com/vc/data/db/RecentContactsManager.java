/*
 * Builds the lists behind the recent-contacts, call-history and search screens by merging the
 * native engine's call log with the latest chat items. Calls and chats are fetched, pruned of
 * ignored and duplicate entries, filtered against conferences hidden in preferences, and turned
 * into PeerDescription objects, newest first. Peers met this way that are not in the address book
 * are registered with MyProfile's contacts. Newly registered peers are then subscribed in one
 * batch per conversion pass. All methods are static and share no state of their own beyond the
 * contact store and the engine.
 */
package com.vc.data.db;

import com.vc.data.contacts.AddressBookItem;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.preference.PreferencesManager;
import com.vc.intent.CallInfo;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.data.CallInfoJni;
import com.vc.model.VCEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class RecentContactsManager
{
    private static final String TAG = RecentContactsManager.class.getSimpleName();
    /**
     * Initial capacity of the result lists, and also the cap on chat items in getRecent when
     * sublist is true.
     */
    public static final int RECENT_CONTACTS_CAPACITY = 24;
    public static final int DEFAULT_PAGE_COUNT = 5;
    public static final int STANDART_LARGE_LIMIT_VALUE_CALLS = 1000;
    /**
     * Multiplied by the page number to get how many calls are requested from the log, so page 3
     * asks for 30 calls.
     */
    private static final int CHAT_PAGE_CHATS_COUNTS = 10;
    public static final int STANDART_LIMIT_VALUE_CHATS = 20;
    /**
     * Read filter passed to LastCallsGetList so that calls are returned regardless of read state.
     */
    public static int READ_TYPE_ALL = 0;
    public static int READ_TYPE_UNREAD = 2;

    /**
     * Number of chat items requested by searchInHistoryNotInAB.
     */
    private static final int SEARCH_PAGE_LIMIT = 1000;

    public static List<CallInfo> getUserCalls(final String userId, final int numCalls)
    {
        // Sized to the requested count, which is only an upper bound on what the engine returns.
        final List<CallInfo> list = new ArrayList<CallInfo>(numCalls);

        CallInfoJni[] callInfoJni = VCEngine.getManagers().getAppLogic().getJniManager()
                .LastCallsGetList(userId, READ_TYPE_ALL, numCalls);

        // A null array from the engine yields an empty list rather than null.
        if(callInfoJni != null) {
            for (CallInfoJni call : callInfoJni) {
                list.add(new CallInfo(call));
            }
        }

        return list;
    }

    /**
     * The result holds at most pageN * 10 calls before pruning, while chats are limited only when
     * sublist is set.
     */
    public static List<PeerDescription> getRecent(int pageN, boolean sublist)
    {
        final List<PeerDescription> recentContacts = new ArrayList<>(RECENT_CONTACTS_CAPACITY);

        List<JniChatItem> chatItems = ChatManagerHelper.getLastChatItems();
        CallInfoJni[] callItemArray = VCEngine.getManagers().getAppLogic().getJniManager()
                .LastCallsGetList(READ_TYPE_ALL, pageN * CHAT_PAGE_CHATS_COUNTS);
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList because the
        // pruning steps below remove elements.
        ArrayList<CallInfoJni> calls = new ArrayList<>(Arrays.asList(callItemArray != null ? callItemArray : new CallInfoJni[0]));

        // Call duplicates are removed before the call-versus-chat pass, so each peer is compared
        // against chats with only its latest call.
        removeCallDuplicates(calls);

        removeHiddenConferences(calls);

        // Must run before conversion: it removes whichever of a matching call and chat is older,
        // so a p2p peer appears once.
        removeDuplicates(calls, chatItems);

        convertCallInfoToPeers(calls, recentContacts);

        // Only the chat list is trimmed; calls were already limited by the page size requested
        // from the engine.
        if (sublist && chatItems.size() > RECENT_CONTACTS_CAPACITY) {
            chatItems = chatItems.subList(0, RECENT_CONTACTS_CAPACITY);
        }

        convertChatMessagesToPeers(chatItems, recentContacts);

        // Sorts newest first by comparing the second date against the first, so a date of 200
        // comes before 100.
        recentContacts.sort((object1, object2) -> Long.compare(object2.getLastDate(), object1.getLastDate()));

        return recentContacts;
    }

    public static void removeHiddenConferences(List<CallInfoJni> calls) {
        PreferencesManager prefMgr = new PreferencesManager(VCEngine.appInfo().getAppCtx());
        Set<String> hidden = prefMgr.getHiddenConferences();
        // A call is dropped when either its conference id or its conference call id is in the
        // hidden set.
        calls.removeIf(next -> hidden.contains(next.getM_conferenceId()) || hidden.contains(next.getM_conferenceCallId()));
    }

    private static void convertCallInfoToPeers(List<CallInfoJni> calls, List<PeerDescription> peerDescriptions)
    {
        ArrayList<String> newPeers = new ArrayList<>();
        // New out-of-book peers are collected here and subscribed together after the loop;
        // Subscribe is called even when the list is empty.
        for (CallInfoJni call: calls) {
            // don't show calls which have no conference ids
            if (!(!call.getM_conferenceCallId().isEmpty() || !call.getM_conferenceId().isEmpty())) {
                continue;
            }
            PeerDescription peerDescription = convertCallToPeer(call);
            if (peerDescription != null) {
                // Multi calls are never added to the non-address-book store, so only p2p and other
                // single-peer entries get status info or subscriptions.
                if (!MyProfile.getContacts().isInAb(peerDescription.getId()) && !call.isMulti()) {
                    boolean isNewPeer = MyProfile.getContacts().addNotInABPeer(peerDescription);
                    // addNotInABPeer returning false means the peer was already stored, so its
                    // known status info is copied onto this fresh object instead of subscribing
                    // again.
                    if (!isNewPeer) {
                        peerDescription.setStatusInfo(MyProfile.getContacts().getPeerStatusInfo(peerDescription.getId()));
                    } else {
                        // subscribe on new peers which are not in the address book
                        newPeers.add(peerDescription.getId());
                    }
                }
                peerDescriptions.add(peerDescription);
            }
        }
        VCEngine.getManagers().getAppLogic().getJniManager().Subscribe(newPeers, false);
    }

    private static PeerDescription convertCallToPeer(CallInfoJni call)
    {
        // A multi call with no conference call id cannot be shown, and an empty full id has
        // nothing to key the peer on, so both give null.
        if (call.isMulti() && (call.getM_conferenceCallId() == null || call.getM_conferenceCallId().isEmpty())) {
            return null;
        }
        // create PeerDescription from a call one
        String callPeerId = call.getIdFull();
        if (callPeerId == null || callPeerId.isEmpty()) {
            return null;
        }
        PeerDescription peerDescription = MyProfile.getContacts().getPeer(callPeerId);
        if (peerDescription != null) {
            // recent entries get their own copy instead of the instance held by MyProfile.getContacts()
            peerDescription = peerDescription.clone();
        } else {
            peerDescription = new PeerDescription(callPeerId);
        }
        // P2P calls become CALL entries and every other call becomes CONFERENCE_MULTI, the type
        // later used to tell the two apart.
        if (call.isP2P()) {
            peerDescription.setType(AddressBookItem.ItemType.CALL);
        } else { // Multipeer-conference calls
            peerDescription.setType(AddressBookItem.ItemType.CONFERENCE_MULTI);
        }
        peerDescription.setRecent(true);
        // The call is attached so the peer's recent date and call details come from this log
        // entry.
        peerDescription.setCallInfo(call);
        return peerDescription;
    }

    public static void convertChatMessagesToPeers(List<JniChatItem> chatItems, List<PeerDescription> peerDescriptions)
    {
        ArrayList<String> newPeers = new ArrayList<>();
        for (JniChatItem item : chatItems) {
            PeerDescription peerDescription = convertJniChatItemToPeer(item);
            if (peerDescription == null) {
                continue;
            }
            peerDescription.setRecent(true);
            peerDescriptions.add(peerDescription);

            // Only p2p chat entries outside the address book are registered; group chats keep
            // CHAT_MULTIRECIPIENT and are skipped.
            if (!MyProfile.getContacts().isInAb(peerDescription.getId()) && peerDescription.getType() == AddressBookItem.ItemType.CHAT) {
                boolean isNewPeer = MyProfile.getContacts().addNotInABPeer(peerDescription);
                if (!isNewPeer) {
                    peerDescription.setStatusInfo(MyProfile.getContacts().getPeerStatusInfo(peerDescription.getId()));
                } else {
                    // subscribe on IM p2p peers which are not in AddressBook
                    newPeers.add(peerDescription.getId());
                }
            }
        }
        VCEngine.getManagers().getAppLogic().getJniManager().Subscribe(newPeers, false);
    }


    /**
     * Works like getRecent without chats; removeDup chooses whether repeated calls to the same
     * peer collapse to the latest one.
     */
    public static List<PeerDescription> getCalls(int pageN, boolean removeDup)
    {
        final List<PeerDescription> contacts = new ArrayList<>(RECENT_CONTACTS_CAPACITY);

        CallInfoJni[] callItemArray = VCEngine.getManagers().getAppLogic().getJniManager()
                .LastCallsGetList(READ_TYPE_ALL, pageN * CHAT_PAGE_CHATS_COUNTS);
        ArrayList<CallInfoJni> calls = new ArrayList<>(Arrays.asList(callItemArray != null ? callItemArray : new CallInfoJni[0]));

        if (removeDup) {
            removeCallDuplicates(calls);
        }

        // Hidden conferences are filtered regardless of removeDup.
        removeHiddenConferences(calls);

        convertCallInfoToPeers(calls, contacts);

        contacts.sort((object1, object2) -> Long.compare(object2.getLastDate(), object1.getLastDate()));

        return contacts;
    }


    public static void removeCallDuplicates(List<CallInfoJni> calls)
    {
        // The loops walk a snapshot so removing from calls does not shift the indices being
        // iterated; removals already made can still be compared again against later entries.
        ArrayList<CallInfoJni> callsCopy = new ArrayList<>(calls);

        // Each pair is visited once with j above i, and entries marked shouldIgnore are removed
        // wherever they are met.
        for (int i = 0; i < callsCopy.size(); i++) {
            CallInfoJni callInfoI = callsCopy.get(i);
            if (callInfoI.shouldIgnore()) {
                calls.remove(callInfoI);
                continue;
            }
            for (int j = i; j < callsCopy.size(); j++) {
                if (i != j) {
                    CallInfoJni callInfoJ = callsCopy.get(j);

                    if (callInfoJ.shouldIgnore()) {
                        calls.remove(callInfoJ);
                        continue;
                    }

                    boolean isSamePeer;
                    // if both are p2p
                    if (callInfoI.isP2P() && callInfoJ.isP2P()) {
                        // P2P pairs match on the bare peer id, while any pair involving a non-p2p
                        // call matches on the full id.
                        isSamePeer = callInfoI.getPeerId().equals(callInfoJ.getPeerId());
                        /* group calls */
                    } else {
                        isSamePeer = callInfoI.getIdFull().equals(callInfoJ.getIdFull());
                    }
                    if (isSamePeer) {
                        if (callInfoI.getM_endTime() > callInfoJ.getM_endTime()) {
                            calls.remove(callInfoJ);
                        } else {
                            calls.remove(callInfoI);
                        }
                    }
                }
            }
        }
    }

    /**
     * since chats and calls both can have same peer for p2p
     */
    private static void removeDuplicates(List<CallInfoJni> calls, List<JniChatItem> chatItems)
    {
        // Snapshots let the loops keep iterating while the real lists shrink.
        ArrayList<CallInfoJni> callsCopy = new ArrayList<>(calls);
        ArrayList<JniChatItem> chatItemsCopy = new ArrayList<>(chatItems);

        for (CallInfoJni callItem: callsCopy) {
            for (JniChatItem jniChatItem: chatItemsCopy) {
                // The pair is treated as p2p only when both the call and the chat are p2p;
                // otherwise the call's full id is compared with the chat id.
                boolean isP2P = callItem.isP2P() && ChatManagerHelper.isP2PChat(jniChatItem.chatId);
                boolean isSameContact;
                // if both are p2p, compare peer Ids
                if (isP2P) {
                    isSameContact = callItem.getPeerId().equals(ChatManagerHelper.getPeerIdByP2PChatItem(jniChatItem));
                /* group calls */
                /* group chats */
                } else {
                    isSameContact = callItem.getIdFull().equals(jniChatItem.chatId);
                }
                if (isSameContact) {
                    // The newer of the two survives; a call ending at 500 removes a chat whose
                    // time is 400, while a tie removes the call.
                    if (callItem.getM_endTime() > jniChatItem.time) {
                        chatItems.remove(jniChatItem);
                    } else {
                        calls.remove(callItem);
                    }
                    // Only the first matching chat is considered for each call.
                    break;
                }
            }
        }
    }

    /**
     * Searches up to 10000 calls without removing duplicates or hidden conferences, so one peer
     * can appear several times.
     */
    public static List<PeerDescription> searchInCallHistory(String search)
    {
        List<PeerDescription> peerDescriptions = new ArrayList<>();

        CallInfoJni[] callItemArray = VCEngine.getManagers().getAppLogic().getJniManager()
                .LastCallsGetList(READ_TYPE_ALL, 10000);
        ArrayList<CallInfoJni> calls = new ArrayList<>(Arrays.asList(callItemArray != null ? callItemArray : new CallInfoJni[0]));

        for (CallInfoJni call: calls) {
            // The match ignores case, on the conference call id for multi calls and on the
            // peer id otherwise.
            String peerId = call.isMulti() ? call.getM_conferenceCallId() : call.getPeerId();
            // An empty search string matches every call, since every string contains the empty
            // string.
            if (peerId.toLowerCase().contains(search.toLowerCase())) {
                PeerDescription peer = convertCallToPeer(call);
                if (peer != null) {
                    peerDescriptions.add(peer);
                }
            }
        }

        return peerDescriptions;
    }

    public static List<PeerDescription> searchInHistory(String search)
    {
        List<PeerDescription> peerDescriptions = new ArrayList<>();

        // Chat items come from getLastChatItems and are pruned against calls the same way as in
        // getRecent, but hidden conferences stay in.
        ArrayList<JniChatItem> chatItems = ChatManagerHelper.getLastChatItems();
        CallInfoJni[] callItemArray = VCEngine.getManagers().getAppLogic().getJniManager()
                .LastCallsGetList(READ_TYPE_ALL, 10000);
        ArrayList<CallInfoJni> calls = new ArrayList<>(Arrays.asList(callItemArray != null ? callItemArray : new CallInfoJni[0]));

        removeCallDuplicates(calls);
        removeDuplicates(calls, chatItems);

        // Chats are added before calls, so in the filtered result chat entries precede call
        // entries.
        for (JniChatItem chatItem: chatItems) {
            PeerDescription peer = convertJniChatItemToPeer(chatItem);
            if (peer != null) {
                peerDescriptions.add(peer);
            }
        }

        for (CallInfoJni call: calls) {
            PeerDescription peer = convertCallToPeer(call);
            if (peer != null) {
                peerDescriptions.add(peer);
            }
        }

        // Matching ignores case and is applied to the peer id after conversion, so items that
        // convert to null never match.
        return peerDescriptions.stream().filter(it -> it.getId().toLowerCase().contains(search.toLowerCase())).collect(Collectors.toList());
    }

    private static PeerDescription convertJniChatItemToPeer(JniChatItem jniChatItem) {
        PeerDescription peerDescription;
        // P2P chats are keyed by the peer id taken from the chat item, and group chats by the chat
        // id itself.
        boolean isP2P = ChatManagerHelper.isP2PChatItem(jniChatItem);
        if (isP2P) {
            String peerId = ChatManagerHelper.getPeerIdByP2PChatItem(jniChatItem);
            // recent entries get their own copy instead of the instance held by MyProfile.getContacts()
            PeerDescription tmp = MyProfile.getContacts().getPeer(peerId);
            if (tmp != null) {
                peerDescription = tmp.clone();
            } else if (!peerId.isEmpty()) {
                peerDescription = new PeerDescription(peerId);
            } else {
                return null;
            }
            peerDescription.setType(AddressBookItem.ItemType.CHAT);
        } else { // Group Chats
            if (jniChatItem.chatId.isEmpty()) {
                return null;
            }
            peerDescription = new PeerDescription(jniChatItem.chatId);
            peerDescription.setType(AddressBookItem.ItemType.CHAT_MULTIRECIPIENT);
        }
        // The chat item is attached so the peer's recent date and preview come from it.
        peerDescription.setJniChatItem(jniChatItem);
        return peerDescription;
    }

    public static List<PeerDescription> searchInHistoryNotInAB(String search)
    {
        List<PeerDescription> peerDescriptions = new ArrayList<>();
        // Ids already added, so a peer found in both chats and calls is listed once and the chat
        // entry wins.
        Set<String> alreadyAddedIds = new HashSet<>();

        ArrayList<JniChatItem> jniChatItems = ChatManagerHelper.getLastItemsOffChatsN(SEARCH_PAGE_LIMIT);
        ArrayList<CallInfoJni> calls;
        CallInfoJni[] callItemArray = VCEngine.getManagers().getAppLogic().getJniManager()
                .LastCallsGetList(READ_TYPE_ALL, 10000);
        calls = new ArrayList<>(Arrays.asList(callItemArray != null ? callItemArray : new CallInfoJni[0]));

        for (JniChatItem jniChatItem: jniChatItems) {
            // Chats are matched by the title from getGroupChatTitle, not by id, and only when the
            // chat id is not an address-book peer.
            if (!MyProfile.getContacts().isPeerInAb(jniChatItem.chatId)) {
                String title = ChatManagerHelper.getGroupChatTitle(jniChatItem.chatId);
                if (title.toLowerCase().contains(search.toLowerCase())) {
                    PeerDescription peer = convertJniChatItemToPeer(jniChatItem);
                    if (peer != null) {
                        if (alreadyAddedIds.contains(peer.getId())) {
                            continue;
                        }
                        // Status info is refreshed from the contact store for each accepted match
                        // before it is added.
                        peer.setStatusInfo(MyProfile.getContacts().updatePeerStatusInfoIfNeed(peer.getId()));
                        peerDescriptions.add(peer);
                        alreadyAddedIds.add(peer.getId());
                    }
                }
            }
        }

        // Calls match by peer id, ignoring case, and only P2P calls outside the address book are
        // considered.
        for (CallInfoJni call: calls) {
            String peerId = call.getPeerId();
            /* multipeer conference contacts who are not in AB are not searched */
            if (!MyProfile.getContacts().isPeerInAb(peerId) && peerId.toLowerCase().contains(search.toLowerCase()) && !call.isMulti()) {
                PeerDescription peer = convertCallToPeer(call);
                if (peer != null) {
                    if (alreadyAddedIds.contains(peer.getId())) {
                        continue;
                    }
                    peer.setStatusInfo(MyProfile.getContacts().updatePeerStatusInfoIfNeed(peer.getId()));
                    peerDescriptions.add(peer);
                    alreadyAddedIds.add(peer.getId());
                }
            }
        }

        return peerDescriptions;
    }

    public static List<JniChatItem> getUnreadChatMessages(int chatItemsCount)
    {
        // A count of zero falls back to the default of 20 unread chat items; any other value,
        // negative included, is passed through unchanged.
        chatItemsCount = chatItemsCount == 0? STANDART_LIMIT_VALUE_CHATS : chatItemsCount;

        return ChatManagerHelper.getUnreadChatItems(chatItemsCount);
    }

}
