/*
 * Footer of conference buttons: one click listener, visibility control, the root view, buttons by
 * id and a forced mute-icon update.
 */
package com.vc.interfaces;

import android.view.View;

import com.vc.gui.views.ConferenceButton;

public interface IConferenceFooterView {

    void setOnClickListener(View.OnClickListener onButtonClickListener);

    int getVisibility();

    void setVisibility(int visibility);

    void forceUpdateTheIcon(int id, boolean mute);

    View getView();

    ConferenceButton getButton(int buttonId);
}
