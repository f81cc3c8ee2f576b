package com.vc.interfaces;

import android.view.View;

/**
 * An attach page that may hold a panel for sending what was picked; null when it has none.
 */
public interface SendingPanelHolder {
    View getSendingPanel();
}
