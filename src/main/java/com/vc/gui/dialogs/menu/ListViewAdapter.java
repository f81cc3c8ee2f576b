/*
 * Binds the item list of a MenuDialogConfiguration to rows of a list view, and turns row taps into
 * listener callbacks. getView reuses rows through a ViewHolder kept in each row's tag. It fills in
 * the text, then picks the image: a bitmap from the configuration's customizer for items flagged
 * as custom, otherwise an icon resource, or no image at all. onItemClick may first dismiss the
 * owning dialog, then reports the item's id to the configuration's listener. The configuration is
 * read on every call, so the adapter keeps no copy of the items.
 */
package com.vc.gui.dialogs.menu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.vc.gui.logic.StateDrawablesHelper;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.utils.ConfigurationHelper;
import com.vc.videochat.R;

public class ListViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, ThemeChangeListener {

    /**
     * Owned by the hosting dialog and shared with it; items, listener, customizer and the dismiss
     * flag are all read from here.
     */
    private MenuDialogConfiguration mConfig;
    private Activity activity;
    /**
     * Dismissed on item click only when the configuration's mDismissOnItemClick is set.
     */
    private DialogFragment dialog;

    public ListViewAdapter(MenuDialogConfiguration config, Activity act, DialogFragment dialog) {
        mConfig = config;
        this.activity = act;
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return mConfig.mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mConfig.mItems.get(i);
    }

    public long getItemId(int position) {
        // The id comes from the item itself, not from its position, so getItemId(2) returns the
        // getId() of the third item.
        return ((MenuDialogItem) getItem(position)).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; its holder goes into the tag so
        // that reused rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.image_list_item, parent, false);
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.tvText = (TextView) convertView.findViewById(R.id.tv_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuDialogItem item = (MenuDialogItem) getItem(position);
        holder.tvText.setText(item.getText());
        if (ConfigurationHelper.isRTLLayoutDirection()) {
            holder.tvText.setGravity(Gravity.RIGHT);
        }
        // Visibility is reset first because a recycled row may still be GONE from an earlier item
        // that had no icon.
        holder.ivImage.setVisibility(View.VISIBLE);
        // MENU_FLAG_CUSTOM_ICON: the item shows a custom image supplied by the menu customizer
        if ((item.getFlags() & MenuDialogConfiguration.MENU_FLAG_CUSTOM_ICON) == MenuDialogConfiguration.MENU_FLAG_CUSTOM_ICON) {
            holder.ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image view's size from its layout is passed on so the customizer can size its
            // bitmap, also for a row not measured yet; CENTER_CROP fills the view whatever the
            // bitmap's aspect ratio.
            int width = holder.ivImage.getLayoutParams().width;
            int height = holder.ivImage.getLayoutParams().height;

            // Without a customizer this is null, and setImageBitmap(null) leaves the view empty.
            Bitmap bitmap = getMenuCustomImage(item.getId(), width, height);
            holder.ivImage.setImageBitmap(bitmap);
        } else {
            holder.ivImage.setScaleType(ImageView.ScaleType.CENTER);
            // Icon resource id 0 means no icon; the view is cleared and set GONE so the text gets
            // the space.
            if (item.getIconResId() != 0) {
                holder.ivImage.setImageResource(item.getIconResId());
            } else {
                holder.ivImage.setImageBitmap(null);
                holder.ivImage.setVisibility(View.GONE);
            }
        }

        // The row layout's background must be a StateListDrawable, or the cast in
        // setItemBackground throws.
        setItemBackground(convertView);
        holder.setTheme();

        return convertView;
    }

    private void setItemBackground(View convertView) {
        new StateDrawablesHelper((StateListDrawable) convertView.getBackground(),
                getColorAttr(R.attr.background_1),
                getColorAttr(R.attr.background_1),
                getColorAttr(R.attr.disabled)).applyColors();
    }

    private void fireMenuItemClick(int position) {
        MenuDialogItem item = (MenuDialogItem) getItem(position);
        // A null entry in the item list is ignored rather than reported.
        if (item != null) {
            menuItemClicked(item);
        }
    }

    protected void menuItemClicked(MenuDialogItem item) {
        if (mConfig.mListener != null) {
            mConfig.mListener.onMenuItemClick(item.getId());
        }
    }

    private Bitmap getMenuCustomImage(int menuId, int width, int height) {
        // Returns null when the configuration has no customizer.
        if (mConfig.mMenuCustomizer != null) {
            return mConfig.mMenuCustomizer.getCustomMenuImage(menuId, width, height);
        }
        return null;
    }

    /**
     * Callback method of {@link AdapterView.OnItemClickListener}. Do not call directly.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissal happens before the listener runs, so the listener is called while the dialog
        // is already closing.
        if (mConfig.mDismissOnItemClick) {
            dialog.dismiss();
        }
        fireMenuItemClick(position);
    }

    @Override
    public void setTheme() {
        ThemeChangeListener.super.setTheme();
    }

    private boolean isNoHeader() {
        return TextUtils.isEmpty(mConfig.mSmallTitle) && TextUtils.isEmpty(mConfig.mTitle);
    }
}
