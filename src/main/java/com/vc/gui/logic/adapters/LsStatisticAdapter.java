/*
 * Feeds a ListView with peer ids, showing each as a display name next to an avatar. Rows reuse
 * convertView and keep their two views in a ViewHolder set as its tag.
 */
package com.vc.gui.logic.adapters;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vc.gui.dialogs.menu.ViewHolder;
import com.vc.gui.logic.AvatarHelper;
import com.vc.model.VCEngine;
import com.vc.utils.ConfigurationHelper;
import com.vc.videochat.R;

import java.util.ArrayList;

public class LsStatisticAdapter extends BaseAdapter {
    /**
     * The list passed to the constructor is stored as is and later changed by setList, so the
     * caller's list changes with it.
     */
    private ArrayList<String> mPeerIds;
    private int mDefaultImgSize;

    public LsStatisticAdapter(ArrayList<String> list) {
        super();
        mPeerIds = list;
    }

    /**
     * Clears the held list and then copies from the given one; passing the same list that is
     * already held therefore leaves it empty.
     */
    public void setList(ArrayList<String> list) {
        mPeerIds.clear();
        mPeerIds.addAll(list);
    }

    @Override
    public int getCount() {
        return mPeerIds.size();
    }

    @Override
    public String getItem(int position) {
        return mPeerIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id, so ids do not stay with a peer when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(VCEngine.appInfo().getAppCtx()).inflate(R.layout.image_list_item_reactions, parent, false);
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.tvText = (TextView) convertView.findViewById(R.id.tv_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvText.setText(VCEngine.getManagers().getAppLogic().getJniManager().GetDisplayName(getItem(position)));

        // Right alignment is set only for right-to-left layouts.
        if (ConfigurationHelper.isRTLLayoutDirection()) {
            holder.tvText.setGravity(Gravity.RIGHT);
        }

        // Recomputed for each row: TV mode uses the profile avatar size, otherwise the tab height.
        mDefaultImgSize = ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx()) ? (int) VCEngine.appInfo().getAppCtx().getResources().getDimension(R.dimen.user_profile_avatar_size) : (int) VCEngine.appInfo().getAppCtx().getResources().getDimension(R.dimen.tab_height);
        holder.ivImage.setImageBitmap(AvatarHelper.getUserAvatar(getItem(position), mDefaultImgSize));

        return convertView;
    }
}
