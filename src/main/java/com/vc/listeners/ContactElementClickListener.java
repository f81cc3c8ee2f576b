package com.vc.listeners;

import android.view.View;

/**
 * Click listeners for the parts of a contact row.
 */
public interface ContactElementClickListener {
    View.OnClickListener getAvatarClickListener();

    View.OnClickListener getDeleteNotificationClickListener();
}
