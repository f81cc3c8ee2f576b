/*
 * A section header row in the address book list. bind sets the title text and shows the divider
 * strip only for CONTACTS and SERVER_SEARCH titles that are not first. It shows an expand arrow
 * only for RECENT, and setVisible turns that arrow up or down. setOnClickListener reads the stored
 * title, so it must follow bind.
 */
package com.vc.gui.logic.listview;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vc.app.App;
import com.vc.data.contacts.ABTitle;
import com.vc.data.contacts.AddressBookItem;
import com.vc.data.db.CallsHistoryDatabaseManager;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.videochat.R;

public class ABTitleViewHolder extends AbViewHolder implements ThemeChangeListener {

    private TextView titleTV;
    private View divider;
    private ABTitle title;
    private View v;
    private LinearLayout dividerLayout;
    private ImageView ivArrow;

    public ABTitleViewHolder(View itemView, AddressBookItem.ItemType viewType, Fragment fragment) {
        super(itemView, viewType, fragment);
        v = itemView;
        titleTV = (TextView) itemView.findViewById(R.id.title);
        divider = itemView.findViewById(R.id.divider);
        dividerLayout = (LinearLayout) itemView.findViewById(R.id.dividerLayout);
        ivArrow = (ImageView) itemView.findViewById(R.id.arrowIV);
    }

    public void bind(ABTitle title, boolean isFirst, boolean isRecentVisible) {
        this.title = title;
        titleTV.setText(title.getTitle());
        // For example, a CONTACTS title that is not first shows the divider, the same title placed
        // first hides it, and a RECENT title always hides it.
        if ((title.getTitleType() != ABTitle.TitleType.CONTACTS && title.getTitleType() != ABTitle.TitleType.SERVER_SEARCH)
                || isFirst) {
            dividerLayout.setVisibility(View.GONE);
        } else {
            dividerLayout.setVisibility(View.VISIBLE);
        }
        if (title.getTitleType() == ABTitle.TitleType.RECENT) {
            ivArrow.setVisibility(View.VISIBLE);
            // The arrow direction is set on every bind, so recycled holders always show the
            // current expanded state.
            setVisible(isRecentVisible);
        } else {
            ivArrow.setVisibility(View.GONE);
        }

        setTheme();
    }

    public void setVisible(boolean visible) {
        // A down arrow means the section is collapsed and an up arrow means it is expanded.
        // Expanding also calls clearAboveAppNotifications on a new CallsHistoryDatabaseManager,
        // and this repeats on every bind while the section is open.
        if (!visible) {
            ivArrow.setImageDrawable(App.appInfo().getAppCtx().getDrawable(R.drawable.ic_group_down));
            ivArrow.setColorFilter(getColorAttr(R.attr.secondaryTextColor), PorterDuff.Mode.SRC_IN);
        } else {
            ivArrow.setImageDrawable(App.appInfo().getAppCtx().getDrawable(R.drawable.ic_group_up));
            ivArrow.setColorFilter(getColorAttr(R.attr.secondaryTextColor), PorterDuff.Mode.SRC_IN);
            new CallsHistoryDatabaseManager().clearAboveAppNotifications();
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        // For other title types the call does nothing, so any listener set on this view earlier
        // stays in place.
        if (title.getTitleType() == ABTitle.TitleType.RECENT) {
            v.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void setTheme() {
        // The arrow tint is not set here; setVisible sets it each time the arrow changes.
        titleTV.setTextColor(getColorAttr(R.attr.secondaryTextColor));
        v.setBackgroundColor(getColorAttr(R.attr.background_1));
        divider.setBackgroundColor(getColorAttr(R.attr.background_1));
        dividerLayout.setBackgroundColor(getColorAttr(R.attr.background_chat));
    }
}
