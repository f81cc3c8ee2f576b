/*
 * Toolbar with a back icon and a title, inflated from a layout into itself. Tapping back posts an
 * EventOnBackButtonPressed on the default EventBus instead of calling a listener, so whichever
 * screen subscribes to that event decides what back does.
 */
package com.vc.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vc.intent.EventOnBackButtonPressed;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

public class SimpleToolbar extends FrameLayout {

    private ImageView ivBack;
    private TextView tvTitle;

    public SimpleToolbar(@NonNull Context context) {
        super(context);
        init();
    }

    public SimpleToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.simple_toolbar_layout, this);
        ivBack = mView.findViewById(R.id.iv_back);
        // Every subscriber registered for this event type on the default bus receives it. If none
        // is registered, the tap has no visible effect.
        ivBack.setOnClickListener(view -> EventBus.getDefault().post(new EventOnBackButtonPressed()));
        tvTitle = mView.findViewById(R.id.tv_title);
    }

    /**
     * Relies on init having inflated the layout, which every constructor does.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }
}
