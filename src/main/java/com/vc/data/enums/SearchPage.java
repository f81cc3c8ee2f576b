package com.vc.data.enums;

/**
 * Page of the web search; the name is the page's anchor in upper case.
 */
public enum SearchPage {
    SETTINGS, SEARCH
}
