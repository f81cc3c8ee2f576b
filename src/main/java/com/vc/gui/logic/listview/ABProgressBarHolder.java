/*
 * A progress bar row in the address book list; it adds nothing beyond the item type and fragment
 * that AbViewHolder keeps.
 */
package com.vc.gui.logic.listview;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.vc.data.contacts.AddressBookItem;

public class ABProgressBarHolder extends AbViewHolder {

    public ABProgressBarHolder(View itemView, AddressBookItem.ItemType viewType, Fragment fragment) {
        super(itemView, viewType, fragment);
    }
}
