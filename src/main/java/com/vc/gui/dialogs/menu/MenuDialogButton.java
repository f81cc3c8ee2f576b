/*
 * Immutable pair of a button id, reported on click, and a label string resource, where 0 means no
 * label.
 */
package com.vc.gui.dialogs.menu;

public class MenuDialogButton {

    private final int mId;
    private final int mTextResId;

    public MenuDialogButton(int id, int textId) {
        mId = id;
        mTextResId = textId;
    }

    public int getId() {
        return mId;
    }

    public int getTextResId() {
        return mTextResId;
    }
}
