/*
 * Builds one attachment-type button whose type comes from the view's String tag; the type selects
 * its icon pair and title. The button shows a normal or pressed look depending on whether it is
 * the active choice. init must run its steps in this order: defineType needs the context field,
 * setupValues needs type, and setTitleText and setIcon need the inflated views. Taps on the button
 * or its title are forwarded, as the button's type, to a BtnClickListener, and the owner switches
 * the look through setActive.
 */
package com.vc.gui.views.attach_menu;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.vc.data.enums.AttachType;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.videochat.R;

public class AttachMenuButton extends FrameLayout implements View.OnClickListener , ThemeChangeListener {

    // views
    View selectedView;
    TextView tvTitle;
    AppCompatImageView imageView;
    // resource
    Drawable icon, pressedIcon, selectedViewBg;
    String titleTxt = "";
    // values
    boolean pressed = false;
    AttachType type;
    Context context;
    private BtnClickListener clickListener;

    public AttachMenuButton(@NonNull Context context) {
        super(context);
        if (!isInEditMode()) init();
    }

    public AttachMenuButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) init();
    }

    public AttachMenuButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) init();
    }

    private void init() {
        this.context = getContext();
        defineType();
        setupViews();
        setupValues();
        setTitleText();
        setIcon();
    }

    private void setupViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.attach_menu_button_layout, this);
        selectedView = rootView.findViewById(R.id.attach_menu_btn_selected_view);
        selectedView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_attach_menu_item_selected_view));

        imageView = rootView.findViewById(R.id.attach_menu_btn_iv);
        tvTitle = rootView.findViewById(R.id.attach_menu_btn_tv_title);

        // Both the root and the title get the listener, so a tap on the text is reported too.
        rootView.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
    }

    /**
     * Compares the tag with the localized gallery, file and contact strings, and any other tag
     * falls to LOCATION; the tag must be a String because it is cast directly. Example: a tag
     * equal to the file string gives FILE, and setupValues then loads the file and file_pressed
     * icons.
     */
    private void defineType() {
        String tag = (String) getTag();
        if (tag.equals(context.getString(R.string.gallery_str))) {
            type = AttachType.PHOTO;
        } else if (tag.equals(context.getString(R.string.file_str))) {
            type = AttachType.FILE;
        } else if (tag.equals(context.getString(R.string.contact_str))) {
            type = AttachType.CONTACT;
        } else {
            type = AttachType.LOCATION;
        }
    }

    /**
     * Covers all four types that defineType can assign, so icon, pressedIcon and titleTxt are set
     * after init.
     */
    private void setupValues() {
        switch (type) {
            case PHOTO:
                icon = ContextCompat.getDrawable(context, R.drawable.gallery);
                pressedIcon = ContextCompat.getDrawable(context, R.drawable.gallery_pressed);
                titleTxt = context.getString(R.string.gallery_str);
                break;
            case FILE:
                icon = ContextCompat.getDrawable(context, R.drawable.file);
                pressedIcon = ContextCompat.getDrawable(context, R.drawable.file_pressed);
                titleTxt = context.getString(R.string.file_str);
                break;
            case CONTACT:
                icon = ContextCompat.getDrawable(context, R.drawable.contact);
                pressedIcon = ContextCompat.getDrawable(context, R.drawable.contact_pressed);
                titleTxt = context.getString(R.string.contact_str);
                break;
            case LOCATION:
                icon = ContextCompat.getDrawable(context, R.drawable.location);
                pressedIcon = ContextCompat.getDrawable(context, R.drawable.location_pressed);
                titleTxt = context.getString(R.string.location_str);
                break;
        }
    }

    private void setTitleText() {
        tvTitle.setText(titleTxt);
    }

    public void setIcon() {
        imageView.setImageDrawable(pressed ? pressedIcon : icon);
    }

    /**
     * Needs setClickListener to have been called first; AttachMenu does this when it collects its
     * buttons.
     */
    @Override
    public void onClick(View view) {
        clickListener.onClick(type);
    }

    private void setTextStyle() {
        tvTitle.setTypeface(pressed ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    /**
     * The FrameLayout passes setActivated on to its children, so state-dependent drawables such as
     * the selection view background can follow it.
     */
    public void setActive(boolean pressed) {
        this.pressed = pressed;
        setIcon();
        setTextStyle();
        setActivated(pressed);
    }

    public void setClickListener(BtnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // interfaces
    public interface BtnClickListener {
        /**
         * Receives the type of the tapped button rather than the view.
         */
        void onClick(AttachType type);
    }
}
