/*
 * Restyles the inner widgets of the appcompat SearchView, found by their androidx ids. The close,
 * go and magnifier icons, the query text and the cursor become white. The search plate takes a
 * themed color and the hint icon is hidden. All of this happens once in init, which every
 * constructor calls. setCloseClickListener wires the close button that init found. Reflection
 * failures are printed and styling continues.
 */
package com.vc.gui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.vc.gui.logic.ThemeChangeListener;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.videochat.R;

import java.lang.reflect.Field;

public class StyledSearchView extends SearchView implements ThemeChangeListener
    {

    private ImageView mCloseBtn;

    public StyledSearchView(Context context)
        {
        super(context);
        init();
        }

    public StyledSearchView(Context context, AttributeSet attrs)
        {
        super(context, attrs);
        init();
        }

    public StyledSearchView(Context context, AttributeSet attrs, int defStyleAttr)
        {
        super(context, attrs, defStyleAttr);
        init();
        }

    public void init()
        {
        // Only horizontal padding is set; vertical padding becomes zero.
        int padding = MeasurementsHelper.getDimension(R.dimen.abc_search_view_padding);
        setPadding(padding, 0, padding, 0);

        Context context = getContext();
        ImageView voiceButton = findViewById(androidx.appcompat.R.id.search_voice_btn);
        // The voice button may be absent, hence the null check. Its parent bar is made transparent
        // so the custom icon sits directly on the plate color.
        if (null != voiceButton)
            {
            ((LinearLayout)voiceButton.getParent()).setBackgroundColor(Color.TRANSPARENT);
            voiceButton.setImageDrawable(context.getDrawable(R.drawable.im_btn_voice_search));
            }

        mCloseBtn = findViewById(androidx.appcompat.R.id.search_close_btn);
        // SRC_IN keeps each icon's shape and replaces its color with TextWhiteColor. The go and
        // magnifier icons below get the same filter.
        mCloseBtn.setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.TextWhiteColor),
                PorterDuff.Mode.SRC_IN));

        ImageView goIcon = findViewById(androidx.appcompat.R.id.search_go_btn);
        goIcon.setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.TextWhiteColor),
                PorterDuff.Mode.SRC_IN));

        ImageView mCollapsedIcon = findViewById(androidx.appcompat.R.id.search_mag_icon);
        mCollapsedIcon.setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.TextWhiteColor),
                PorterDuff.Mode.SRC_IN));

        EditText searchText = findViewById(androidx.appcompat.R.id.search_src_text);
        searchText.setTextColor(ContextCompat.getColor(context, R.color.TextWhiteColor));
        // setTextCursorDrawable exists from API 29. Below that level, the resource id is written
        // into TextView's private field through reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            searchText.setTextCursorDrawable(R.drawable.edittext_cursor_drawable_white);
        else
            {
            // Older platforms have no public API for the cursor drawable
            try
                {
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(searchText, R.drawable.edittext_cursor_drawable_white);
                } catch (NoSuchFieldException | IllegalAccessException e)
                    {
                    // If the field is missing or inaccessible, the default cursor stays and the
                    // rest of the styling still runs.
                    e.printStackTrace();
                    }
            }

        // search_plate is the container of the query field, and primary_1 is resolved from the
        // current theme.
        View v = findViewById(androidx.appcompat.R.id.search_plate);
        v.setBackgroundColor(getColorAttr(R.attr.primary_1));

        // Hide the hint icon inside the query field
        try
            {
            Field mDrawable = SearchView.class.getDeclaredField("mSearchHintIcon");
            mDrawable.setAccessible(true);
            // If the field is absent or holds null, the exception is caught and the icon stays
            // visible. Alpha 0 keeps the drawable's bounds but draws nothing.
            Drawable drawable1 = (Drawable) mDrawable.get(this);
            drawable1.setAlpha(0);
            } catch (Exception e)
                {
                e.printStackTrace();
                }
        }

    /**
     * mCloseBtn is assigned during construction, so this check matters only if the lookup found
     * nothing.
     */
    public void setCloseClickListener(View.OnClickListener listener)
        {
        if (mCloseBtn != null)
            mCloseBtn.setOnClickListener(listener);
        }
    }
