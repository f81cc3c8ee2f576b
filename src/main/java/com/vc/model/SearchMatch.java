/*
 * Records where a search text was found: the first index, the end index (exclusive, as
 * SearchHandler sets it) and which field matched.
 */
package com.vc.model;

public class SearchMatch {
    public enum SearchMatchType {
        BY_ID,
        BY_DISPLAY_NAME,
        BY_PHONE
    }

    public int firstCharIndex = 0;
    public int lastCharIndex;
    public SearchMatchType matchType;

    public SearchMatch(int firstCharIndex, int lastCharIndex, SearchMatchType matchType) {
        this.firstCharIndex = firstCharIndex;
        this.lastCharIndex = lastCharIndex;
        this.matchType = matchType;
    }
}
