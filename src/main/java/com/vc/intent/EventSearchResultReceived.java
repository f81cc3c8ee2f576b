/*
 * Immutable event that passes search results as PeerDescription objects; the getter returns the
 * list reference given to the constructor.
 */
package com.vc.intent;

import com.vc.data.contacts.PeerDescription;

import java.util.List;

/**
 * Search results were received.
 */
public class EventSearchResultReceived {
    private final List<PeerDescription> mSearchResult;

    public EventSearchResultReceived(List<PeerDescription> searchResult) {
        mSearchResult = searchResult;
    }

    public List<PeerDescription> getSearchResult() {
        return mSearchResult;
    }
}
