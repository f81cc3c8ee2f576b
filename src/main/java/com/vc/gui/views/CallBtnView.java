/*
 * A call button made of a circle, an icon and a call-count label, all inflated from one layout
 * that fills this view. Getters expose the parts for callers to change. setTheme runs once in init
 * and tints the icon from the current theme.
 */
package com.vc.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vc.gui.logic.ThemeChangeListener;
import com.vc.videochat.R;

public class CallBtnView extends RelativeLayout implements ThemeChangeListener {

    private ImageView circle, icon;
    private TextView tvCallCount;

    public CallBtnView(Context context) {
        super(context);
        init();
    }

    public CallBtnView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        // Inflated without attaching, then added with match-parent params so it fills this layout.
        View buttonView = LayoutInflater.from(getContext()).inflate(R.layout.call_btn_view, this, false);
        tvCallCount = buttonView.findViewById(R.id.callCount);
        circle = buttonView.findViewById(R.id.circle);
        icon = buttonView.findViewById(R.id.call_btn);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView (buttonView, params);
        setTheme();
    }

    public TextView getTvCallCount(){
        return tvCallCount;
    }

    public ImageView getCircle(){
        return circle;
    }

    public void setIconImage(int srcId){
        icon.setImageResource(srcId);
    }

    public ImageView getIcon(){
        return icon;
    }

    @Override
    public void setTheme(){
        // Runs the interface's default theme handling first, then tints the icon with the color of
        // the primary_2 theme attribute.
        ThemeChangeListener.super.setTheme();
        icon.setColorFilter(getColorAttr(R.attr.primary_2));
    }
}
