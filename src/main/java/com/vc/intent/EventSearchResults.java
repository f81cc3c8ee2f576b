/*
 * Immutable event carrying the server's search results as the array given to the constructor.
 */
package com.vc.intent;

import com.vc.jnilib.data.SearchResult;

/**
 * Server search results were received.
 */
public class EventSearchResults {
    public final SearchResult[] results;

    public EventSearchResults(SearchResult[] results) {
        this.results = results;
    }
}
