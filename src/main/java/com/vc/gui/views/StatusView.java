/*
 * Image view that shows a contact status icon over a tinted background drawable. init sets the
 * background once. setStatus then picks the icon from ContactResources by status and address-book
 * flag, pads it outside TV mode, tints the background and makes the view visible. The two
 * setStatus overloads differ only in the tint source: a theme attribute or a color from the
 * caller.
 */
package com.vc.gui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.vc.gui.logic.ThemeChangeListener;
import com.vc.interfaces.ContactResources;
import com.vc.model.VCEngine;
import com.vc.utils.ConfigurationHelper;
import com.vc.videochat.R;

public class StatusView extends androidx.appcompat.widget.AppCompatImageView
                                implements ThemeChangeListener
    {
    /**
     * Padding in dp, converted to pixels on each setStatus call and skipped in TV mode.
     */
    public static final int STATUS_PADDING = 2;

    public StatusView(@NonNull Context context)
        {
        super(context);

        init();
        }

    public StatusView(@NonNull Context context, @Nullable AttributeSet attrs)
        {
        super(context, attrs);

        init();
        }

    public StatusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
        {
        super(context, attrs, defStyleAttr);

        init();
        }

    /**
     * setStatus relies on this background being present, because it tints getBackground()
     * directly.
     */
    public void init()
        {
        setBackgroundResource(R.drawable.background_iv_status);
        }

    public void setStatus(int status, boolean peerInAb)
        {
        ContactResources contactResources = VCEngine.appInfo().getGuiHelper().getContactResources();
        Drawable status_ = ResourcesCompat.getDrawable(
                getResources(),
                contactResources.getStatusResId(status, peerInAb),
                null);

        // In TV mode the padding is left as it was, not reset to zero.
        if (!ConfigurationHelper.isAndroidTvMode())
            {
            int pxPadding = (int) VCEngine.appInfo().getGuiHelper().convertDpToPx(STATUS_PADDING);
            setPadding(pxPadding, pxPadding, pxPadding, pxPadding);
            }

        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // views that share the same background resource.
        getBackground().mutate().setTint(getColorAttr(R.attr.background_1));

        setVisibility(VISIBLE);
        setImageDrawable(status_);
        }

    /**
     * Works like the other overload but tints with the given color instead of the theme's
     * background_1 attribute.
     */
    public void setStatus(int status, boolean peerInAb, int backgroundColor)
        {
        ContactResources contactResources = VCEngine.appInfo().getGuiHelper().getContactResources();
        Drawable status_ = ResourcesCompat.getDrawable(
                getResources(),
                contactResources.getStatusResId(status, peerInAb),
                null);

        if (!ConfigurationHelper.isAndroidTvMode())
            {
            int pxPadding = (int) VCEngine.appInfo().getGuiHelper().convertDpToPx(STATUS_PADDING);
            setPadding(pxPadding, pxPadding, pxPadding, pxPadding);
            }

        getBackground().mutate().setTint(backgroundColor);

        setVisibility(VISIBLE);
        setImageDrawable(status_);
        }
    }
