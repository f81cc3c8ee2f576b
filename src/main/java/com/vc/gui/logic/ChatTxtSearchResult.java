/*
 * Holds the text of a chat search together with the chat items it matched, and substitutes an
 * empty list whenever no list is given, so callers can iterate the result without null checks.
 */
package com.vc.gui.logic;

import com.vc.jnilib.chat.JniChatItem;

import java.util.ArrayList;

public class ChatTxtSearchResult {
    private String searchTxt;
    private final ArrayList<JniChatItem> itemsFound;
    public ChatTxtSearchResult(String searchTxt, ArrayList<JniChatItem> itemsFound){
        this.searchTxt = searchTxt;
        this.itemsFound = makeNonNull(itemsFound);
    }

    public ChatTxtSearchResult(){
        searchTxt = "";
        itemsFound = new ArrayList<>();
    }

    /**
     * Returns the given list itself when it is non-null, so the caller shares that list rather
     * than getting a new one.
     */
    private ArrayList<JniChatItem> makeNonNull(ArrayList<JniChatItem> findedItems){
        if (findedItems == null)
            findedItems = new ArrayList<>();
        return findedItems;
    }

    public String getSearchTxt() {
        return searchTxt;
    }

    public ArrayList<JniChatItem> getItemsFound() {
        return makeNonNull(itemsFound);
    }

    public void setSearchTxt(String searchTxt) {
        this.searchTxt = searchTxt;
    }
}
