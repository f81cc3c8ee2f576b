/*
 * Carries voice search text, which is read-only after construction.
 */
package com.vc.intent;

public class EventVoiceSearchResults {

    private String mSearchText;

    public EventVoiceSearchResults(String s){
        mSearchText = s;
    }

    public String getSearchText() {
        return mSearchText;
    }
}
