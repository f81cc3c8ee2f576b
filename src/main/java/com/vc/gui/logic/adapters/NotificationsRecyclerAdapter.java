/*
 * Keeps notification strings newest first at position 0, and each one removes itself about 5000 ms
 * after it was added.
 */
package com.vc.gui.logic.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.model.VCEngine;
import com.vc.videochat.R;

import java.util.LinkedList;

public class NotificationsRecyclerAdapter extends RecyclerView.Adapter<NotificationViewHolder> {
    private static final int FIRST_POSITION = 0;
    private final LinkedList<String> notificationList = new LinkedList<>();


    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NotificationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        // Entries are read by position from a linked list, which walks the list up to that
        // position.
        String notificationString = notificationList.get(position);
        if(notificationString !=null){
            holder.bind(notificationString);
        }
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    public void addNotification(String notification){
        // Added at the front so the newest notification is at the top, and only that insert is
        // reported.
        notificationList.addFirst(notification);
        notifyItemInserted(FIRST_POSITION);
        // Removal is scheduled by value, not position, because positions shift as newer
        // notifications are added in front.
        VCEngine.getHandler().postDelayed(() -> removeNotification(notification), 5000);
    }

    public void removeNotification(String notification){
        // With duplicate strings the first match, the newest, is removed, so each timer still
        // removes exactly one copy and the count stays right.
        int index = notificationList.indexOf(notification);
        if (index >= 0) {
            notificationList.remove(index);
            notifyItemRemoved(index);
        }
    }
}
