/*
 * Holds the text view of one notification row and writes a string into it, doing nothing if the
 * layout has no view with that id.
 */
package com.vc.gui.logic.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.videochat.R;

public class NotificationViewHolder extends RecyclerView.ViewHolder {
    private final TextView tvNotification;

    public NotificationViewHolder(@NonNull View itemView) {
        super(itemView);
        tvNotification = itemView.findViewById(R.id.text);
    }

    public void bind(String stringNotification){
        if(tvNotification!=null){
            tvNotification.setText(stringNotification);
        }
    }
}
