/*
 * Base holder for address book rows; it keeps the item type and the owning fragment for
 * subclasses. container is public and not set here, so it stays null unless something else assigns
 * it.
 */
package com.vc.gui.logic.listview;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.contacts.AddressBookItem;
import com.vc.gui.logic.ThemeChangeListener;

public class AbViewHolder extends RecyclerView.ViewHolder implements ThemeChangeListener {
    protected AddressBookItem.ItemType viewType;
    protected Fragment addressBookFragment;
    public View container;


    public AbViewHolder(View itemView, AddressBookItem.ItemType viewType, Fragment fragment) {
        super(itemView);
        this.viewType = viewType;
        this.addressBookFragment = fragment;
    }
}
