/*
 * Two calls let other code show or hide an implementer's buttons.
 */
package com.vc.interfaces;

public interface HideShowButtonsInterface {
    void showButtons();
    void hideButtons();
}
