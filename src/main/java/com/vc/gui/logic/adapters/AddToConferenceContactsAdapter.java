/*
 * Builds the list of contacts offered for adding to the current conference and shows each one as a
 * two-line list item. The candidates are the contacts list filtered by the conference
 * interlocutors' ids and the online status value, sorted, with the user's own id dropped. The
 * adapter stays empty until updateContacts is called. Each call replaces every row, then either
 * invalidates the list or only rebinds it, depending on whether the row structure changed.
 */
package com.vc.gui.logic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;

import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.PeerStatus;
import com.vc.gui.logic.listview.ContactAbRow;
import com.vc.gui.views.TCListItemTwoLine;
import com.vc.interfaces.ContactDefaultHolder;
import com.vc.interfaces.ContactRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddToConferenceContactsAdapter extends BaseAdapter {

    /**
     * Only updateContacts refills this list, replacing its whole content; getCount,
     * getItemViewType and getView all index into it.
     */
    private final List<ContactRow> rows = new ArrayList<>();
    private LayoutInflater mInflater;

    public AddToConferenceContactsAdapter(@NonNull final Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    public static List<PeerDescription> getAvailableNotInConferenceList() {

        //Remove from available them who already in conference
        List<String> conferenceInterlocutors = MyProfile.getConferenceInterlocutors().getIdList();

        // The interlocutor ids and the online status value are passed to the contacts list, and
        // its peer list is returned unchanged.
        return MyProfile.getContacts().getImageOfContacts(conferenceInterlocutors, PeerStatus.ONLINE.toInt()).getPeerList();
    }

    public void updateContacts() {

        List<PeerDescription> notInConferenceList = getAvailableNotInConferenceList();

        // Sorts in the natural order of PeerDescription, so rows appear in that order.
        Collections.sort(notInConferenceList);

        List<ContactRow> newRows = new ArrayList<>();
        final String myId = MyProfile.getMyId();
        for (PeerDescription peer : notInConferenceList) {

            // The comparison ignores case, so the user's own entry is skipped even when the stored
            // id differs from getMyId only in case.
            if (!peer.getId().equalsIgnoreCase(myId)) {
                newRows.add(new ContactAbRow(peer, "", ""));
            }

        }

        //Reflect changes in rows
        boolean needInvalidate = isNeedInvalidateList(rows, newRows);

        rows.clear();
        rows.addAll(newRows);

        // Invalidation makes the ListView drop its views when the structure changed; otherwise
        // notifyDataSetChanged only rebinds the existing views.
        if (needInvalidate) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }

    }

    /**
     * Returns true when the sizes differ or any position changed its view type. For example, three
     * old rows against four new rows gives true, while three rows against three rows with the same
     * types at every index gives false.
     */
    private boolean isNeedInvalidateList(List<ContactRow> oldRows, List<ContactRow> newRows) {

        boolean needInvalidate = false;

        if (oldRows.size() != newRows.size()) {
            needInvalidate = true;
        } else {

            int i = 0;
            for (i = 0; i < oldRows.size(); i++) {
                if (oldRows.get(i).getViewType() != newRows.get(i).getViewType()) {
                    needInvalidate = true;
                    break;
                }
            }


        }


        return needInvalidate;
    }



    @Override
    public int getViewTypeCount() {
        // ListView requires every value getItemViewType returns to lie between 0 and this count
        // minus one.
        return 15;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getViewType();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the row, so callers cannot get a ContactRow through
        // getItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * A contact row whose tag is its ContactHolder (the contact's id and the row's view type), as
     * the list's click handling reads it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactRow row = rows.get(position);
        // A recycled view is reused only if it is already a TCListItemTwoLine; any other view is
        // replaced by a new item.
        TCListItemTwoLine item = convertView instanceof TCListItemTwoLine
                ? (TCListItemTwoLine) convertView : new TCListItemTwoLine(mInflater.getContext());
        // Both buttons are hidden on every bind, so a reused item never keeps buttons shown
        // elsewhere.
        item.hideFirstButton();
        item.hideCallBtn();
        item.setTextFirstLine(row.getPeerDesc().getDisplayName());
        item.setTextSecondLine(row.getPeerDesc().getId());
        item.setAvatar(row.getPeerDesc().getId());
        // The holder captures this position's row, so a later click reads the id and view type of
        // the row bound here.
        item.setTag(new ContactDefaultHolder() {
            @Override public String getContactId() {
                return row.getPeerDesc().getId();
            }

            @Override public int getViewType() {
                return row.getViewType();
            }
        });
        return item;
    }


}
