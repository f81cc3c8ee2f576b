/*
 * Renders a collapsible contact-group header in the address-book list: the group name with an
 * online/total count, an expand arrow and, in select mode, a tri-state checkbox for the whole
 * group. setContactGroup must come before setGroupName, setCheckboxVisibility or setVisible,
 * because they all read mContactGroup. setCheckboxVisibility keeps the caller's selected and
 * ignored id sets. The checkbox listeners then add to or remove from that selected set directly
 * and post the changed ids on the default EventBus. A long press opens the group bottom menu.
 */
package com.vc.gui.logic.listview;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.vc.app.App;
import com.vc.data.contacts.AddressBookItem;
import com.vc.data.db.CallsHistoryDatabaseManager;
import com.vc.gui.dialogs.menu.MenuBottomFragment;
import com.vc.gui.dialogs.menu.MenuDialogConfiguration;
import com.vc.gui.logic.GroupCountHolder;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.intent.EventOnGroupCheckboxClicked;
import com.vc.jnilib.data.ContactGroupDescription;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

public class GroupViewHolder extends AbViewHolder implements ThemeChangeListener {

    private View mView;
    private TextView tvGroupName;
    private TextView tvGroupPeerCount;
    private ContactGroupDescription mContactGroup;
    private ImageView ivArrow;
    private boolean isVisible;
    private ImageView checkBox;
    private Set<String> selected;
    private Set<String> disabledSet;
    /**
     * Selects every member that is neither disabled nor already selected, and posts only those
     * newly added ids with true. If nothing changes, an empty set is still posted.
     */
    private View.OnClickListener groupCheckBoxListener = view -> {
        Set<String> update = new HashSet<>();
        for (String id : mContactGroup.getPeerList()) {
            if (!disabledSet.contains(id) && !selected.contains(id)) {
                update.add(id);
                selected.add(id);
            }
        }
        EventBus.getDefault().post(new EventOnGroupCheckboxClicked(update, true));
    };
    /**
     * Used when the box shows fully checked: it removes each selected, non-disabled member and
     * posts those ids with false. Disabled members are left untouched.
     */
    private View.OnClickListener fullGroupCheckBoxListener = view -> {
        Set<String> update = new HashSet<>();
        for (String id : mContactGroup.getPeerList()) {
            if (!disabledSet.contains(id) && selected.contains(id)) {
                update.add(id);
                selected.remove(id);
            }
        }
        EventBus.getDefault().post(new EventOnGroupCheckboxClicked(update, false));
    };

    public GroupViewHolder(View itemView, AddressBookItem.ItemType viewType, Fragment fragment) {
        super(itemView, viewType, fragment);
        // Only the GROUP view type looks up its views and gets the long-press menu, so the setters
        // below expect a GROUP holder.
        switch (viewType) {
            case GROUP:
                initAbGroupRow(itemView);
                mView.setOnLongClickListener(view -> {
                    openGroupMenu(mContactGroup.getID(), mContactGroup.getGroupName());
                    return true;
                });
                break;
        }
    }

    public void openGroupMenu(int groupId, String groupName) {
        // groups with ids -1 and -2 have no menu
        if (groupId == -1 || groupId == -2)
            return;
        Bundle args = new Bundle();
        args.putInt("GROUP_ID", groupId);
        args.putString("GROUP_NAME", groupName);
        MenuBottomFragment.showMenuDialog(addressBookFragment, MenuDialogConfiguration.GROUP_MENU_DIALOG_ID, args, false);
    }

    private void initAbGroupRow(View itemView) {
        mView = itemView;
        tvGroupName = (TextView) itemView.findViewById(R.id.groupName);
        ivArrow = (ImageView) itemView.findViewById(R.id.arrowIV);
        checkBox = (ImageView) itemView.findViewById(R.id.checkbox);
    }

    public void setGroupName(String groupName) {
        tvGroupName.setText(groupName);
        setGroupCount();
    }

    public void setCheckboxVisibility(boolean isSelectMode, Set<String> selected, Set<String> ignoreSet) {
        // The sets are stored as given, so later checkbox clicks write into the caller's own
        // selected set.
        this.selected = selected;
        this.disabledSet = ignoreSet;
        if (isSelectMode) {
            checkBox.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tvGroupName.getLayoutParams();
            params.setMargins((int) VCEngine.appInfo().getAppCtx().getResources().getDimension(R.dimen.ab_item_horizontal_padding), 0, 0, 0);
            tvGroupName.setLayoutParams(params);
            int size = mContactGroup.getPeerList().size();
            int selectedCount = 0;
            // Disabled ids count as selected, so a group whose members are all either selected or
            // disabled shows fully checked. The else-if counts an id that is in both sets only
            // once. Example: 5 members, 2 selected and 1 disabled gives a count of 3, so the box
            // is indeterminate.
            for (String id : mContactGroup.getPeerList()) {
                if (selected.contains(id)) {
                    selectedCount++;
                } else if (ignoreSet.contains(id)) {
                    selectedCount++;
                }
            }
            // An empty group has size 0 and count 0, so it lands here and shows an empty outline
            // box.
            if (selectedCount == 0) { // none selected
                checkBox.setOnClickListener(groupCheckBoxListener);
                checkBox.setImageResource(R.drawable.ic_check_box_outline);
            } else if (selectedCount == size) {
                checkBox.setOnClickListener(fullGroupCheckBoxListener);
                checkBox.setImageResource(R.drawable.ic_check_box);
            } else {
                // A partly selected group reuses the select-all listener, so a click completes the
                // selection instead of clearing it.
                checkBox.setOnClickListener(groupCheckBoxListener);
                checkBox.setImageResource(R.drawable.ic_indeterminate_check_box);
            }
        } else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tvGroupName.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            tvGroupName.setLayoutParams(params);
            checkBox.setVisibility(View.GONE);
        }
    }

    public void setGroupCount() {
        // The recent group is recognised by its localized name and keeps the plain name from
        // setGroupName, with no count.
        if (mContactGroup.getGroupName().equals(VCEngine.appInfo().getAppCtx().getString((R.string.group_recent)))) return;

        int count = mContactGroup.getPeerList().size();
        // The online count is looked up by group name, and a missing entry shows as 0. Example: 3
        // of 10 online gives "Friends ( 3/10 ) ".
        Integer onlineCount = GroupCountHolder.getInstance().getOnlineUsersMap().get(mContactGroup.getGroupName());

        String countString = " ( " + (onlineCount != null ? onlineCount : 0) + "/" + count + " ) ";
        String spanLine = mContactGroup.getGroupName() + countString;
        SpannableString spannableString = new SpannableString(spanLine);
        TCTypefaceSpan typefaceSpan = new TCTypefaceSpan(Typeface.create(VCEngine.appInfo().getAppCtx().getString(R.string.font_fontFamily), Typeface.NORMAL));
        // The span covers only the count suffix and gives it the font family named by the string
        // resource; the group name keeps the view's own typeface.
        spannableString.setSpan(typefaceSpan, spanLine.indexOf(countString), spanLine.indexOf(countString) + countString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tvGroupName.setText(spannableString);
    }

    /**
     * Applies one fixed typeface both when text is measured and when it is drawn, so the width and
     * the rendering agree.
     */
    private class TCTypefaceSpan extends MetricAffectingSpan {

        Typeface typeface;

        public TCTypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateMeasureState(@NonNull TextPaint textPaint) {
            textPaint.setTypeface(typeface);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setTypeface(this.typeface);
        }
    }

    public ContactGroupDescription getContactGroup() {
        return mContactGroup;
    }

    public void setContactGroup(ContactGroupDescription mContactGroup) {
        this.mContactGroup = mContactGroup;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mView.setOnClickListener(onClickListener);
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * isVisible means expanded: a collapsed group shows a down arrow and an expanded one an up
     * arrow. Each time the group with id -1 is expanded, notifications are cleared through a new
     * call-history manager.
     */
    public void setVisible(boolean visible) {
        isVisible = visible;
        if (!isVisible) {
            ivArrow.setImageDrawable(App.appInfo().getAppCtx().getDrawable(R.drawable.ic_group_down));
        } else {
            ivArrow.setImageDrawable(App.appInfo().getAppCtx().getDrawable(R.drawable.ic_group_up));
            if (mContactGroup.getID() == -1) {
                CallsHistoryDatabaseManager db = new CallsHistoryDatabaseManager();
                db.clearAboveAppNotifications();
            }
        }
    }

    @Override
    public void setTheme() {
        super.setTheme();
        this.itemView.setBackgroundColor(getColorAttr(R.attr.background_1));
        this.tvGroupName.setTextColor(getColorAttr(R.attr.primary_1));
        this.ivArrow.setColorFilter(getColorAttr(R.attr.primary_1));
    }
}
