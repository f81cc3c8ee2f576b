/*
 * Small bar with a status message and a text button, both filled in by the caller through setText.
 * The click listener is attached to the text button only, so taps elsewhere on the bar do nothing
 * here.
 */
package com.vc.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

public class ConferenceSnackBar extends FrameLayout {
    TextView status;
    TextView txtButton;

    public ConferenceSnackBar(@NonNull Context context) {
        super(context);
        init();
    }

    public ConferenceSnackBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        View root = LayoutInflater.from(getContext()).inflate(R.layout.conference_snack_bar, this);
        status = (TextView)root.findViewById(R.id.status_text);
        txtButton = (TextView)root.findViewById(R.id.txt_button);
    }

    protected JniMethodConvention getJniManager() {
        return VCEngine.getManagers().getAppLogic().getJniManager();
    }

    /**
     * Replaces any listener set earlier on the text button.
     */
    public void setOnClick(OnClickListener listener){
        txtButton.setOnClickListener(listener);
    }

    /**
     * The first argument fills the status line and the second becomes the button label.
     */
    public void setText(String status, String button){
        this.status.setText(status);
        txtButton.setText(button);
    }
}
