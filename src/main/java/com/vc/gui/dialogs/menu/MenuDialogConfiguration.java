/*
 * Holds everything needed to show one menu dialog: a title, a small title, an optional title
 * drawable, menu items, dialog buttons, a custom view, a customizer, a listener and an extras
 * bundle. Callers build it through chained setters that each return the same instance, and the
 * package-private fields are read directly by other classes in the same package. The order of
 * setExtras and setPeerId matters, because both write to the one mExtras field.
 */
package com.vc.gui.dialogs.menu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class for menu dialog configuration
 */
public class MenuDialogConfiguration {

    /**
     * Dialog identifiers; each constant holds a distinct value, with INVALID_DIALOG_ID as the
     * negative marker.
     */
    public static final int INVALID_DIALOG_ID  = -1;
    public static final int CUSTOM_DIALOG_ID  = 10;
    public static final int SET_AVATAR_DIALOG_ID  = 11;
    public static final int CONTACT_MENU_DIALOG_ID  = 12;
    public static final int GRID_USER_DIALOG_ID=13;
    public static final int MSG_MENU_DIALOG_ID=14;
    public static final int CALL_TYPE_DIALOG_ID=15;
    public static final int GROUP_MENU_DIALOG_ID=16;
    public static final int CHAT_MSG_MENU_DIALOG_ID=17;
    public static final int CONFERENCE_MEMBER_DIALOG=18;
    public static final int CONFERENCE_AB_DIALOG=19;
    public static final int CHAT_AB_DIALOG=20;

    /**
     * Keys for passing the dialog id and its arguments inside a Bundle.
     */
    public static final String DIALOG_ID_EXTRA  = "DIALOG_ID_EXTRA";
    public static final String ARGS_EXTRA  = "ARGS_EXTRA";
    public static final int DIALOG_BUTTON_OK = 501;

    public static final int MENU_FLAG_CUSTOM_ICON = 1;
    public static final String MENU_EXTRA_PEER_ID = "MENU_EXTRA_PEER_ID";
    public static final String MENU_DIALOG_PEER_NAME_EXTRA = "MENU_DIALOG_PEER_NAME_EXTRA";
    public static final String MENU_DIALOG_PEER_ID_EXTRA = "MENU_DIALOG_PEER_ID_EXTRA";

    public static final String MENU_DIALOG_GROUP_ID_EXTRA = "MENU_DIALOG_GROUP_ID_EXTRA";
    public static final String MENU_DIALOG_GROUP_NAME_EXTRA = "MENU_DIALOG_GROUP_NAME_EXTRA";
    public static final String MENU_DIALOG_CHAT_ID_EXTRA = "MENU_DIALOG_CHAT_ID_EXTRA";
    public static final String MENU_DIALOG_CHAT_ITEM_ID_EXTRA = "MENU_DIALOG_CHAT_ITEM_ID_EXTRA";
    public static final String MENU_DIALOG_ROW_TYPE_EXTRA = "MENU_DIALOG_ROW_TYPE_EXTRA";
    public static final String MENU_DIALOG_MSG_EXTRA = "MENU_DIALOG_MSG_EXTRA";


    /**
     * Items appear in the order they were added; nothing removes duplicates, so adding the same
     * identifier twice yields two entries.
     */
    final List<MenuDialogItem> mItems = new ArrayList<MenuDialogItem>();
    final List<MenuDialogButton> mMenuButtons = new ArrayList<MenuDialogButton>();
    /**
     * Titles default to an empty string rather than null, so readers need no null check unless a
     * setter is passed null.
     */
    String mTitle = "";
    String mSmallTitle = "";
    /**
     * True by default, so a click on an item closes the dialog unless the caller turns this off.
     */
    boolean mDismissOnItemClick = true;
    Drawable mTitleDrawable;
    MenuDialogListener mListener;
    /**
     * Null until setExtras or setPeerId is called.
     */
    Bundle mExtras;
    View mCustomView;
    MenuDialogCustomizer mMenuCustomizer;

    public MenuDialogConfiguration() {
    }

    public MenuDialogConfiguration addMenuItem(int identifier, String title, int icon) {
        MenuDialogItem item = new MenuDialogItem(identifier, title, icon);
        mItems.add(item);
        return this;
    }

    public MenuDialogConfiguration addMenuItem(int identifier,  String title) {
        MenuDialogItem item = new MenuDialogItem(identifier, title);
        mItems.add(item);
        return this;
    }

    public MenuDialogConfiguration setTitle(String title) {
        mTitle = title;
        return this;
    }

    public MenuDialogConfiguration setSmallTitle(String title) {
        mSmallTitle = title;
        return this;
    }

    public MenuDialogConfiguration setTitleDrawable(Drawable drawable){
        mTitleDrawable = drawable;
        return this;
    }

    public MenuDialogConfiguration setDismissOnItemClick(boolean dismiss){
        mDismissOnItemClick = dismiss;
        return this;
    }

    public MenuDialogConfiguration setMenuListener(MenuDialogListener listener){
        mListener = listener;
        return this;
    }

    /**
     * Replaces the whole bundle, so calling this after setPeerId drops the peer id written
     * earlier; call it first and setPeerId then writes into the supplied bundle.
     */
    public MenuDialogConfiguration setExtras(Bundle extras){
        mExtras = extras;
        return this;
    }

    /**
     * Creates the bundle lazily, so the peer id can be stored without a prior setExtras; a later
     * call overwrites the earlier value under the same key.
     */
    public MenuDialogConfiguration setPeerId(String peerId){
        if(mExtras == null){
            mExtras = new Bundle();
        }
        mExtras.putString(MENU_EXTRA_PEER_ID,peerId);
        return this;
    }

    public MenuDialogConfiguration setCustomView(View view){
        mCustomView = view;
        return this;
    }

    /**
     * Appends the buttons in argument order after any added earlier.
     */
    public MenuDialogConfiguration addDialogButtons(final MenuDialogButton ... buttons){
        Collections.addAll(mMenuButtons,buttons);
        return this;
    }

    /**
     * Unlike the other setters it returns nothing, so it must be called as a separate statement,
     * not inside a chain.
     */
    public void setmMenuCustomizer(MenuDialogCustomizer mMenuCustomizer) {
        this.mMenuCustomizer = mMenuCustomizer;
    }
}
