package com.vc.gui.dialogs.menu;

import android.graphics.Bitmap;

/**
 * Supplies a custom image for a menu item; null keeps the item's own icon.
 */
public interface MenuDialogCustomizer {
    Bitmap getCustomMenuImage(int menuId, int width, int height);
}
