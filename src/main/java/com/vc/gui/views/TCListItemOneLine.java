/*
 * One-line list row built by inflating a layout into this RelativeLayout. The row holds a text
 * line, two icons, a checkbox, an action button and a call button with a missed-call badge. The
 * constructors inflate the row and look up its children; the path that takes attributes also reads
 * icons, text, button image, an icon color attribute and the menu-item font from XML. Most setters
 * change visibility, images or listeners right away. setTextColor, setIconColor and
 * configureBackground only store values; setTheme applies them on every onMeasure, so they take
 * effect on the next layout pass.
 */
package com.vc.gui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.CompoundButtonCompat;

import com.vc.data.enums.CallTypePolicy;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.logic.StateDrawablesHelper;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

public class TCListItemOneLine extends RelativeLayout implements ThemeChangeListener
    {
    /**
     * This is the inflated row root. Its background must stay a StateListDrawable, because
     * setTheme casts it.
     */
    private View mContainer;
    private View mContactInfo;

    private TextView mLine1;
    private String mLine1Text;

    private CallBtnView callBtnView;//calls btn
    private ImageView mIcon1;
    private CheckBox mCheckbox;

    private ImageView mIcon2;
    private ImageView mButton1;
    /**
     * textColor, iconColor and backgroundColor use 0 as "not set", and setTheme then falls back to
     * theme attributes. So 0 itself cannot be chosen as an explicit color.
     */
    private int textColor;
    private int iconColor;
    private int backgroundColor= 0;
    boolean isSelected;

    /**
     * This path skips XML attributes, so the icons and button keep the layout's images and the
     * regular font is used.
     */
    public TCListItemOneLine(@NonNull Context context)
        {
        super(context);
        init();
        }

    public TCListItemOneLine(@NonNull Context context, @Nullable AttributeSet attrs)
        {
        super(context, attrs);
        init(attrs);
        }

    public TCListItemOneLine(@NonNull Context context, @Nullable AttributeSet attrs,
                             int defStyleAttr)
        {
        super(context, attrs, defStyleAttr);
        init(attrs);
        }

    /**
     * Both init paths look up the checkbox, so the checkbox methods work with every constructor.
     */
    public void init()
        {
        mContainer = LayoutInflater.from(getContext())
                .inflate(R.layout.tc_list_item_one_line, this, false);
        addView(mContainer);
        mContainer.setBackground(getContext().getDrawable(R.drawable.rippled_state_list_background));
        mLine1 = mContainer.findViewById(R.id.tv_line_1);

        mCheckbox = mContainer.findViewById(R.id.checkbox);

        mContactInfo = mContainer.findViewById(R.id.contactInfo);
        mButton1 = mContainer.findViewById(R.id.button_1);

        callBtnView = mContainer.findViewById(R.id.call_btn);
        mIcon1 = mContainer.findViewById(R.id.icon_1);
        mIcon2 = mContainer.findViewById(R.id.icon_2);

        mLine1.setTypeface(
                Typeface.create(getContext().getString(R.string.font_fontFamily), Typeface.NORMAL));
        }

    public void init(AttributeSet attrs)
        {
        // Inflating without attaching and then calling addView makes the inflated root a child of
        // this view.
        mContainer = LayoutInflater.from(getContext())
                .inflate(R.layout.tc_list_item_one_line, this, false);
        addView(mContainer);
        mContainer.setBackground(getContext().getDrawable(R.drawable.rippled_state_list_background));
        mLine1 = mContainer.findViewById(R.id.tv_line_1);

        mCheckbox = mContainer.findViewById(R.id.checkbox);

        mContactInfo = mContainer.findViewById(R.id.contactInfo);
        mButton1 = mContainer.findViewById(R.id.button_1);

        callBtnView = mContainer.findViewById(R.id.call_btn);
        mIcon1 = mContainer.findViewById(R.id.icon_1);
        mIcon2 = mContainer.findViewById(R.id.icon_2);

        TypedArray taItemOneLine = getContext().obtainStyledAttributes(attrs, R.styleable.TCListItemOneLine);
        // A missing attribute yields 0, and setImageResource(0) leaves the image empty.
        int idIcon1 = taItemOneLine.getResourceId(R.styleable.TCListItemOneLine_icon_1_src, 0);
        int idIcon2 = taItemOneLine.getResourceId(R.styleable.TCListItemOneLine_icon_2_src, 0);
        boolean isMenuItem = taItemOneLine.getBoolean(R.styleable.TCListItemOneLine_is_menu_item, false);

        mIcon1.setImageResource(idIcon1);
        mIcon2.setImageResource(idIcon2);
        // Each TypedArray is recycled right after its values are read and must not be used
        // afterwards.
        taItemOneLine.recycle();

        TypedArray taListItem = getContext().obtainStyledAttributes(attrs, R.styleable.ListItem);
        int idBtn1 = taListItem.getResourceId(R.styleable.ListItem_button_1_src, 0);

        String textLine1 = taListItem.getString(R.styleable.ListItem_text_line_1);
        mLine1.setText(textLine1);

        mButton1.setImageResource(idBtn1);
        taListItem.recycle();

        TypedArray taThemedView = getContext().obtainStyledAttributes(attrs, R.styleable.ThemedView);
        // The attribute holds a theme attribute id, which is resolved to a color here. If it is
        // absent, iconColor stays 0 and setTheme uses the theme's icon_color.
        int mColorFilterAttr = taThemedView.getResourceId(R.styleable.ThemedView_colorFilterAttr, 0);
        if (mColorFilterAttr != 0)
            iconColor = getColorAttr(mColorFilterAttr);

        taThemedView.recycle();

        // Menu items get the medium font family; other rows get the regular one, as in init().
        if (isMenuItem)
            mLine1.setTypeface(Typeface.create(getContext().getString(R.string.font_fontFamily_medium), Typeface.NORMAL));
        else
            mLine1.setTypeface(
                    Typeface.create(getContext().getString(R.string.font_fontFamily), Typeface.NORMAL));
        }

    public void setContactInfoBackground(Drawable drawable)
        {
        mContactInfo.setBackground(drawable);
        }

    public void setContainerPadding(int px)
        {
        mContainer.setPadding(px, px, px, px);
        }

    public void showFirstIcon(int drawable)
        {
        mIcon1.setVisibility(VISIBLE);
        mIcon1.setImageResource(drawable);
        }

    /**
     * Overrides View.setSelected to drive the checkbox. A real change of checked state fires any
     * listener set through setCheckboxCheckListener.
     */
    public void setSelected(boolean selected)
        {
        isSelected = selected;
        mCheckbox.setChecked(selected);
        }


    public CheckBox getCheckbox()
        {
        return mCheckbox;
        }

    public void setCheckboxCheckListener(CompoundButton.OnCheckedChangeListener listener)
        {
        mCheckbox.setOnCheckedChangeListener(listener);
        }

    public void hideFirstIcon()
        {
        mIcon1.setVisibility(GONE);
        }

    public void showSecondIcon(int drawable)
        {
        mIcon2.setVisibility(VISIBLE);
        mIcon2.setImageResource(drawable);
        }

    /**
     * The text's start is tied to the checkbox's end, so the text sits to the right of the visible
     * checkbox. startToStart is cleared so that only the checkbox constraint positions it.
     */
    public void showCheckBox()
        {
        mCheckbox.setVisibility(VISIBLE);
            ConstraintLayout.LayoutParams textParams =
                    (ConstraintLayout.LayoutParams) mLine1.getLayoutParams();
            textParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
            textParams.startToEnd = mCheckbox.getId();
            mLine1.setLayoutParams(textParams);
        }

    public void hideCheckBox()
        {
        mCheckbox.setVisibility(GONE);
        ConstraintLayout.LayoutParams textParams =
                (ConstraintLayout.LayoutParams) mLine1.getLayoutParams();
        // 0 equals ConstraintLayout's PARENT_ID, so the text start is tied back to the parent's
        // start.
        textParams.startToStart = 0;
        mLine1.setLayoutParams(textParams);
        }

    /**
     * A disabled row blocks toggling and tints the checkbox with disabledIcon; an enabled row
     * tints it with primaryTextColor.
     */
    public void setIsDisabled(boolean isDisabled)
        {
        mCheckbox.setEnabled(!isDisabled);
        if(isDisabled)
            {
            CompoundButtonCompat.setButtonTintList(mCheckbox, ColorStateList.valueOf(getColorAttr(R.attr.disabledIcon)));
            }else CompoundButtonCompat.
                setButtonTintList(mCheckbox, ColorStateList.valueOf(getColorAttr(R.attr.primaryTextColor)));
        }

    public void hideSecondIcon()
        {
        mIcon2.setVisibility(GONE);
        }

    public void setTextFirstLine(CharSequence text)
        {
        mLine1.setText(text);
        }

    public void setClickListener(OnClickListener onClickListener)
        {
        setOnClickListener(onClickListener);
        }

    /**
     * The preferred call type is read from preferences on every call. If it equals the string of
     * CallTypePolicy.VIDEO, the camera icon is shown; otherwise the phone icon is shown.
     */
    public void configureCallBtn(int callMissedCount, OnClickListener onClickListener)
        {
        callBtnView.setVisibility(VISIBLE);

        PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());

        String preferredType = pm.getPreferredCallType();

        callBtnView.
                setIconImage(preferredType.equals(CallTypePolicy.VIDEO.toString()) ? R.drawable.ic_camera_icon : R.drawable.ic_call_ab);

        // Example: callMissedCount 3 shows the badge circle with the text "3". A count of 0 or
        // less hides both the circle and the text.
        if (callMissedCount > 0)
            {
            callBtnView.getCircle().setVisibility(VISIBLE);
            callBtnView.getTvCallCount().setVisibility(VISIBLE);
            callBtnView.getTvCallCount().setText(String.valueOf(callMissedCount));
            }
        else
            {
            callBtnView.getCircle().setVisibility(GONE);
            callBtnView.getTvCallCount().setVisibility(GONE);
            }
        callBtnView.setOnClickListener(onClickListener);
        }

    public void hideCallBtn()
        {
        callBtnView.setVisibility(GONE);
        }

    public void configureFirstButton(int src, OnClickListener onClickListener)
        {
        mButton1.setVisibility(VISIBLE);
        mButton1.setImageResource(src);
        mButton1.setOnClickListener(onClickListener);
        }

    public void hideFirstButton()
        {
        mButton1.setVisibility(GONE);
        }

    public void setFirstLineTextColor(int color)
        {
        mLine1.setTextColor(color);
        }

    /**
     * Because setTheme runs after every measure pass, stored colors and theme changes are
     * reapplied whenever the row is laid out.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateUI();
        }

    public void updateUI()
        {
        setTheme();
        }

    public void setTextColor (int textColor)
        {
        this.textColor = textColor;
        }
    public void setIconColor (int iconColor)
        {
        this.iconColor = iconColor;
        }

    public void configureBackground (int color)
        {
        this.backgroundColor = color;
        }

    @Override
    public void setTheme()
        {
        // 0 means no override was set, so the theme's primaryTextColor is used.
        if(textColor!= 0)
            mLine1.setTextColor(textColor);
        else
            {
            mLine1.setTextColor(getColorAttr(R.attr.primaryTextColor));
            }

        // One color tints both icons and the action button. SRC_IN replaces their colors while
        // keeping their shapes.
        if(iconColor != 0)
            {
            mIcon1.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            mIcon2.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            mButton1.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            }
        else
            {
            mIcon1.setColorFilter(getColorAttr(R.attr.icon_color), PorterDuff.Mode.SRC_IN);
            mIcon2.setColorFilter(getColorAttr(R.attr.icon_color), PorterDuff.Mode.SRC_IN);
            mButton1.setColorFilter(getColorAttr(R.attr.icon_color), PorterDuff.Mode.SRC_IN);
            }

        // A custom background color fills the first two color arguments of StateDrawablesHelper,
        // while the third stays the theme's disabled color. Without a custom color, both of the
        // first two use background_1.
        if(backgroundColor != 0)
            new StateDrawablesHelper((StateListDrawable) mContainer.getBackground(),
                    backgroundColor, backgroundColor, getColorAttr(R.attr.disabled))
                    .applyColors();
        else
            new StateDrawablesHelper((StateListDrawable) mContainer.getBackground(),
                    getColorAttr(R.attr.background_1), getColorAttr(R.attr.background_1), getColorAttr(R.attr.disabled))
                    .applyColors();

        }
    }
