/*
 * Callbacks a web client fires on window close, web commands and script toggling.
 */
package com.vc.interfaces.observer;

import com.vc.gui.logic.web.WebCommandsHandler;

public interface ChromeClientCallback
{
    void onCloseWindow();
    void onTCWebCallback(WebCommandsHandler.TCWebCallback data);
    void onJsToggle(boolean jsEnabled);
}
