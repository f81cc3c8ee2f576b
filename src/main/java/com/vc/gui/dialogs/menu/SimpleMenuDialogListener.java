/*
 * Implements MenuDialogListener with empty methods, so a caller can extend it and override only
 * the callback it needs.
 */
package com.vc.gui.dialogs.menu;

public class SimpleMenuDialogListener
        implements MenuDialogListener
{
    @Override
    public void onMenuItemClick(int itemId)
    {
    }

    @Override
    public void onMenuButtonClick(int itemId)
    {
    }
}
