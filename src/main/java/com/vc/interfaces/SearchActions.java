/*
 * Search entry points for text, voice and web, plus the current server search mode.
 */
package com.vc.interfaces;

import com.vc.data.enums.ServerSearchMode;

public interface SearchActions {
    void textSearch();

    ServerSearchMode getServerSearchMode();

    void startVoiceSearch();

    void openWebSearch();
}
