/*
 * Receives the id of a clicked menu entry; MenuDialogFragment calls onMenuButtonClick with the id
 * of the clicked button.
 */
package com.vc.gui.dialogs.menu;

public interface MenuDialogListener
{
    void onMenuItemClick(int itemId);
    void onMenuButtonClick(int itemId);
}
