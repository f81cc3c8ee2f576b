package com.vc.interfaces.observer;

/**
 * Told when the chat pages have been loaded, and whether any of them is valid.
 */
public interface OnChatPagesLoadFinishedListener {
    void onLoadFinished(boolean hasValidPages);
}
