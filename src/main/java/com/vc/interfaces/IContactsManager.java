/*
 * Contacts manager: sends contacts, holds a T9 search trie, and blocks or unblocks users by tag.
 */
package com.vc.interfaces;

import com.vc.data.struct.T9Trie;
import com.vc.model.ContactsManager;

public interface IContactsManager extends IManagers {

    /**
     * BLOCK_NORMAL and BLOCK_SPAM are the blockType values that BlockUser accepts.
     */
    int BLOCK_NORMAL = 0;
    int BLOCK_SPAM = 1;

    void sendMyExternalContacts();
    void sendExternalContacts();
    T9Trie<ContactsManager.SearchContact> getT9Dictionary();

    void loadT9Dictionary();

	boolean BlockUser(String contactTag, int blockType);

	boolean UnblockUser(String contactTag);
}
