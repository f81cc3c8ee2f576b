/*
 * Holds a menu row's text and image views and recolors them from theme attributes: the primary
 * text color for the label and the secondary text color as a color filter on the icon. setTheme
 * dereferences both public fields, so both must be assigned before it is called.
 */
package com.vc.gui.dialogs.menu;

import android.widget.ImageView;
import android.widget.TextView;

import com.vc.gui.logic.ThemeChangeListener;
import com.vc.videochat.R;

public class ViewHolder implements ThemeChangeListener {
    public TextView tvText;
    public ImageView ivImage;

    @Override
    public void setTheme() {
        ThemeChangeListener.super.setTheme();
        tvText.setTextColor(getColorAttr(R.attr.primaryTextColor));
        ivImage.setColorFilter(getColorAttr(R.attr.secondaryTextColor));
    }
}
