/*
 * Frame layout that shows one icon and can switch between a normal and a pressed (crossed-out)
 * drawable. The normal icon comes from the XML icon attribute or from setIcon, while the pressed
 * one comes only from setPressedStateIcon. Until a pressed icon is set, both updateIconState calls
 * return at once, so the crossed-out flag behind isDisabled stays false. A separate active flag
 * only dims the button; callers read it through isButtonActive to decide whether to act on clicks.
 */
package com.vc.gui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vc.model.VCEngine;
import com.vc.utils.ConfigurationHelper;
import com.vc.videochat.R;

public class ConferenceButton extends FrameLayout {
    private ImageView mIconView;
    private Drawable mNormalStateIcon;
    private Drawable mPressedStateIcon;
    private boolean mIconCrossedOut;
    private boolean isButtonActive = true;

    public ConferenceButton(@NonNull Context context) {
        super(context);
        initialize(null);
    }

    public ConferenceButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    /**
     * The click/focus flags and the XML icon are set up only when XML attributes are given.
     */
    private void initialize(AttributeSet attrs) {
        // Inflating with this as root attaches the layout's children directly to this frame, so
        // the returned view is this button itself.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.conference_button, this);
        mIconView = v.findViewById(R.id.icon);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ConferenceButton);
            if (typedArray != null) {
                // In Android TV mode the button is made focusable, also in touch mode, so it can
                // take focus.
                if (ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx())) {
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                }
                setClickable(true);
                mNormalStateIcon = typedArray.getDrawable(R.styleable.ConferenceButton_icon);
                mIconView.setImageDrawable(mNormalStateIcon);
                typedArray.recycle();
            }
        }
    }

    private void configureIcon(ImageView v) {
        int itemSize =(int)(getResources().getDimension(R.dimen.icons_size));
        LayoutParams lp = new LayoutParams(itemSize,itemSize);
        lp.gravity = Gravity.CENTER;
        v.setLayoutParams(lp);
        mIconCrossedOut = false;
    }

    public void setPressedStateIcon(Drawable pressedStateIcon) {
        mPressedStateIcon = pressedStateIcon;
    }

    public void updateIconState() {
        if (mPressedStateIcon == null) {
            return;
        }
        // Toggles the state: from normal, one call shows the pressed icon and sets the flag, and a
        // second call returns to normal.
        mIconCrossedOut = !mIconCrossedOut;
        mIconView.setImageDrawable(mIconCrossedOut ? mPressedStateIcon : mNormalStateIcon);
    }

    public void updateIconState(boolean state) {
        if (mPressedStateIcon == null) {
            return;
        }
        // Unlike the toggle, this sets the state directly, so repeated calls with the same value
        // leave the icon unchanged.
        mIconCrossedOut = state;
        mIconView.setImageDrawable(mIconCrossedOut ? mPressedStateIcon : mNormalStateIcon);
    }

    public boolean isDisabled(){
        return mIconCrossedOut;
    }

    public void changeActiveState(boolean isActive){
        // Alpha changes only when the state actually changes; an inactive button is drawn at 65
        // percent opacity but stays clickable.
        if(isButtonActive != isActive){
            isButtonActive = isActive;
            setAlpha(isActive ? 1.0f : 0.65f);
        }
    }

    public boolean isButtonActive(){
        return isButtonActive;
    }

    public void setIcon(Drawable d) {
        // Replaces the normal icon and shows it at once.
        mNormalStateIcon = d;
        mIconView.setImageDrawable(mNormalStateIcon);
    }
}
