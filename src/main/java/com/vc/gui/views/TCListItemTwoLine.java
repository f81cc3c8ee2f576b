/*
 * Builds a two-line list row by inflating one layout into this FrameLayout and caching its child
 * views, then exposes setters that show, hide, fill and color those children. Only the
 * AttributeSet constructors read XML attributes; the one-argument constructor keeps the layout
 * defaults. Callers set content and the selected or disabled flags through the public methods.
 * Colors are applied in setTheme, which onMeasure calls on every measure pass, so flag changes
 * show at the next layout. A long press on the call button is reported through the nested
 * OnCallButtonLongListener interface.
 */
package com.vc.gui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vc.app.App;
import com.vc.data.contacts.PeerDescription;
import com.vc.gui.logic.StateDrawablesHelper;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.videochat.R;

public class TCListItemTwoLine extends FrameLayout implements ThemeChangeListener {
    
    /**
     * Read by setTheme to pick the disabled text and overlay colors. setIsDisabled only stores it,
     * so nothing changes on screen until the next setTheme or measure pass.
     */
    boolean isDisabled;
    /**
     * Set by setSelected; setTheme combines it with isDisabled to choose the container background
     * colors.
     */
    boolean isSelected;
    private TextView mAdditionalTV1;
    private TextView mAdditionalTV2;
    private TextView mLine1;
    private TextView mLine2;
    private TextView mTitleTV;
    private AvatarView mAvatarView;
    private CallBtnView callBtnView;
    private ImageView mButton1;
    private ImageView additionalImage;
    private ImageView mIVSelected;
    private ImageView mAvatarRightCornerImage;
    private StatusView mIVStatus;
    private View mContainer;
    /**
     * Color resolved from the ThemedView colorFilterAttr attribute. 0 means no attribute was
     * given, and setTheme then tints the first button with the icon_color attribute instead.
     */
    private int colorFilter = 0;

    public TCListItemTwoLine(@NonNull Context context) {
        super(context);
        init();
    }

    public TCListItemTwoLine(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TCListItemTwoLine(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Inflates with attachToRoot false and then adds the result, so mContainer is the inflated row
     * itself rather than this wrapper. Children are looked up by id, so each id must exist in the
     * layout for the later calls that use them. Also sets the selection overlay's background alpha
     * to 120 of 255.
     */
    public void init() {
        mContainer = LayoutInflater.from(getContext()).inflate(R.layout.tc_list_item_two_line, this, false);
        addView(mContainer);
        mLine1 = mContainer.findViewById(R.id.tv_line_1);
        mLine2 = mContainer.findViewById(R.id.tv_line_2);
        mTitleTV = mContainer.findViewById(R.id.title);
        mAdditionalTV1 = mContainer.findViewById(R.id.tv_additional_1);
        mAdditionalTV2 = mContainer.findViewById(R.id.tv_additional_2);
        mAvatarView = mContainer.findViewById(R.id.iv_avatar);
        mIVStatus = mContainer.findViewById(R.id.iv_status);
        mButton1 = mContainer.findViewById(R.id.button_1);
        mIVStatus = mContainer.findViewById(R.id.iv_status);
        callBtnView = mContainer.findViewById(R.id.call_btn);
        additionalImage = mContainer.findViewById(R.id.additional_line_2_image);
        mIVSelected = mContainer.findViewById(R.id.selectedView);
        mAvatarRightCornerImage = mContainer.findViewById(R.id.iv_avatar_right_corner);
        mIVSelected.getBackground().setAlpha(120);
    }

    /**
     * Does the same inflation and lookups as init(), then reads three styleable groups in turn,
     * recycling each TypedArray before obtaining the next. Missing attributes fall back to no line
     * text, a hidden call button, button resource 0 and a colorFilter left at 0.
     */
    public void init(AttributeSet attrs) {
        mContainer = LayoutInflater.from(getContext()).inflate(R.layout.tc_list_item_two_line, this, false);
        addView(mContainer);
        mLine1 = mContainer.findViewById(R.id.tv_line_1);
        mLine2 = mContainer.findViewById(R.id.tv_line_2);
        mTitleTV = mContainer.findViewById(R.id.title);
        mAdditionalTV1 = mContainer.findViewById(R.id.tv_additional_1);
        mAdditionalTV2 = mContainer.findViewById(R.id.tv_additional_2);
        mAvatarView = mContainer.findViewById(R.id.iv_avatar);
        mIVStatus = mContainer.findViewById(R.id.iv_status);
        mButton1 = mContainer.findViewById(R.id.button_1);
        mIVStatus = mContainer.findViewById(R.id.iv_status);
        callBtnView = mContainer.findViewById(R.id.call_btn);
        additionalImage = mContainer.findViewById(R.id.additional_line_2_image);
        mIVSelected = mContainer.findViewById(R.id.selectedView);
        mAvatarRightCornerImage = mContainer.findViewById(R.id.iv_avatar_right_corner);

        TypedArray taItemTwoLine = getContext().obtainStyledAttributes(attrs, R.styleable.TCListItemTwoLine);
        String textLine2 = taItemTwoLine.getString(R.styleable.TCListItemTwoLine_text_line_2);
        boolean isCallBtnVisible = taItemTwoLine.getBoolean(R.styleable.TCListItemTwoLine_is_call_btn_visible, false);

        callBtnView.setVisibility(isCallBtnVisible ? VISIBLE : GONE);

        mLine2.setText(textLine2);
        taItemTwoLine.recycle();

        TypedArray taListItem = getContext().obtainStyledAttributes(attrs, R.styleable.ListItem);
        int fiFirstButton = taListItem.getResourceId(R.styleable.ListItem_button_1_src, 0);
        String textLine1 = taListItem.getString(R.styleable.ListItem_text_line_1);
        mLine1.setText(textLine1);
        mButton1.setImageResource(fiFirstButton);

        taListItem.recycle();
        TypedArray taThemedView = getContext().obtainStyledAttributes(attrs, R.styleable.ThemedView);

        // This is a resource id, not a color: it names a theme attribute that getColorAttr
        // resolves. 0 means the attribute was absent, so colorFilter stays 0.
        int mColorFilterAttr = taThemedView.getResourceId(R.styleable.ThemedView_colorFilterAttr, 0);

        if (mColorFilterAttr != 0)
            colorFilter = getColorAttr(mColorFilterAttr);

        taThemedView.recycle();
    }

    public void showRightCornerImage(int iconResourceId) {
        mAvatarRightCornerImage.setVisibility(VISIBLE);
        mAvatarRightCornerImage.setImageResource(iconResourceId);
    }

    public void hideRightCornerImage() {
        mAvatarRightCornerImage.setVisibility(GONE);
    }

    public void setTextFirstLine(CharSequence text) {
        mLine1.setText(text);
    }

    public void setTextFirstLine(SpannableStringBuilder text) {
        mLine1.setText(text);
    }

    public void setTextSecondLine(CharSequence text) {
        mLine2.setText(text);
    }

    /**
     * Places the drawable at the start edge (left in LTR, right in RTL) at its intrinsic size.
     * clearSecondLineCompoundDrawables removes it together with any other compound drawable.
     */
    public void setSecondLineCompoundDrawable(Drawable drawable) {
        mLine2.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    public void clearSecondLineCompoundDrawables() {
        mLine2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public void setTextSecondLine(SpannableStringBuilder text) {
        mLine2.setText(text);
    }

    /**
     * Makes the first extra line visible before setting its text. No method here hides it again,
     * so it stays visible even if it is later given an empty string.
     */
    public void setTextAdditionalLine(String text) {
        mAdditionalTV1.setVisibility(View.VISIBLE);
        mAdditionalTV1.setText(text);
    }

    public void setTextSecondAdditionalLine(String text) {
        mAdditionalTV2.setVisibility(View.VISIBLE);
        mAdditionalTV2.setText(text);
    }

    public void setAvatar(String id) {
        mAvatarView.setVisibility(VISIBLE);
        mAvatarView.setPeerId(id);
    }

    /**
     * A null drawable leaves the image view's visibility and content as they were, so an image
     * from an earlier call stays shown; the text view is made visible in every case.
     */
    public void configureSecondAdditionalLine(CharSequence text, Drawable drawable) {
        if (drawable != null) {
            additionalImage.setVisibility(VISIBLE);
            additionalImage.setImageDrawable(drawable);
        }
        mAdditionalTV2.setVisibility(VISIBLE);
        mAdditionalTV2.setText(text);
    }

    /**
     * Empties the image and the text but leaves the visibility of both views unchanged.
     */
    public void clearSecondAdditionalLine() {
        additionalImage.setImageDrawable(null);
        mAdditionalTV2.setText("");
    }

    public void setClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public AvatarView getmAvatarView() {
        return mAvatarView;
    }

    /**
     * Overrides View.setSelected without calling through, so only the overlay and the isSelected
     * flag change. The container background switches to the selected colors at the next setTheme.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
        if (selected)
            mIVSelected.setVisibility(VISIBLE);
        else
            mIVSelected.setVisibility(GONE);
    }

    public void setIsDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
    }

    /**
     * Shows the call button with a camera icon for video and a phone icon otherwise. A
     * missedCallCount of 3 shows the badge circle with the text 3; 0 or a negative count hides
     * both. The plain click listener is replaced on every call, even with null.
     */
    public void configureCallBtn(int missedCallCount, OnClickListener listener, boolean isVideo,
                                 OnCallButtonLongListener longListener, PeerDescription peer) {
        callBtnView.setVisibility(VISIBLE);

        callBtnView.setIconImage(isVideo ? R.drawable.ic_camera_icon : R.drawable.ic_call_ab);

        if (missedCallCount > 0) {
            callBtnView.getCircle().setVisibility(VISIBLE);
            callBtnView.getTvCallCount().setVisibility(VISIBLE);
            callBtnView.getTvCallCount().setText(String.valueOf(missedCallCount));
        } else {
            callBtnView.getCircle().setVisibility(GONE);
            callBtnView.getTvCallCount().setVisibility(GONE);
        }
        callBtnView.setOnClickListener(listener);

        // The handler needs both the listener and the peer. Otherwise the long-click listener is
        // cleared, so a handler set by an earlier configuration cannot fire for this row.
        if (longListener != null && peer != null) {
            callBtnView.setOnLongClickListener(v -> {
                longListener.onCallButtonLongClick(peer, isVideo, callBtnView);
                // Returning true consumes the long press, so the click listener is not triggered
                // as well.
                return true;
            });
        } else
            callBtnView.setOnLongClickListener(null);
    }

    public void hideCallBtn() {
        callBtnView.setVisibility(GONE);
    }

    public void configureFirstButton(int resourceId, OnClickListener listener) {
        mButton1.setVisibility(VISIBLE);
        mButton1.setImageResource(resourceId);
        mButton1.setOnClickListener(listener);
    }

    public void showTitle(String title) {
        mTitleTV.setText(title);
        mTitleTV.setVisibility(VISIBLE);
    }

    public void hideTitle() {
        mTitleTV.setVisibility(GONE);
    }

    public void hideFirstButton() {
        mButton1.setVisibility(GONE);
    }

    public void showFirstButton() {
        mButton1.setVisibility(VISIBLE);
    }

    public void hideStatus() {
        mIVStatus.setVisibility(GONE);
    }

    public void setStatus(int status, boolean peerInAb) {
        mIVStatus.setStatus(status, peerInAb);
    }

    public void setFirstLineTextColor(int color) {
        mLine1.setTextColor(color);
    }

    public void setSecondLineTextColor(int color) {
        mLine2.setTextColor(color);
    }

    /**
     * Reapplies theme colors and the isSelected and isDisabled flags after each measure pass, so
     * the work repeats on every layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateUI();
    }

    public void updateUI() {
        setTheme();
    }

    @Override
    public void setTheme() {

        // The theme counts as light only when no custom primary color is set and the theme name is
        // not THEME_DARK. It only affects the overlay color of disabled rows.
        boolean isLightTheme = !App.getThemeHelper().isPrimaryColorSet() && !App.getThemeHelper().getTheme().equals("THEME_DARK");

        additionalImage.setColorFilter(getColorAttr(R.attr.accent_2, true), PorterDuff.Mode.SRC_IN);

        if (isDisabled) {
            mLine1.setTextColor(getColorAttr(R.attr.disableTextColor));
            mLine2.setTextColor(getColorAttr(R.attr.disableTextColor));
            if (isLightTheme)
                mIVSelected.setBackgroundColor(getContext().getColor(R.color.SelectedUserAvatarBackgroundDisabledLightTheme));
            else
                mIVSelected.setBackgroundColor(getContext().getColor(R.color.SelectedUserAvatarBackgroundDisabled));
        } else {
            mIVSelected.setBackgroundColor(getContext().getColor(R.color.SelectedUserAvatarBackground));
            mLine1.setTextColor(getColorAttr(R.attr.primaryTextColor));
            mLine2.setTextColor(getColorAttr(R.attr.secondaryTextColor));
        }

        mAdditionalTV1.setTextColor(getColorAttr(R.attr.secondaryTextColor));

        // A colorFilter of 0 is treated as unset, so the first button falls back to the icon_color
        // attribute.
        if (colorFilter != 0) {
            mButton1.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        } else {
            mButton1.setColorFilter(getColorAttr(R.attr.icon_color), PorterDuff.Mode.SRC_IN);
        }

        // The container background must be a StateListDrawable or the cast throws. Selected,
        // enabled rows pass the secondary color for the first two arguments and all other rows
        // pass background_1, with the disabled color as the third argument in both cases.
        if (isSelected && !isDisabled) {
            new StateDrawablesHelper((StateListDrawable) mContainer.getBackground(),
                    getColorAttr(R.attr.secondary),
                    getColorAttr(R.attr.secondary),
                    getColorAttr(R.attr.disabled))
                    .applyColors();
        } else {
            new StateDrawablesHelper((StateListDrawable) mContainer.getBackground(),
                    getColorAttr(R.attr.background_1),
                    getColorAttr(R.attr.background_1),
                    getColorAttr(R.attr.disabled))
                    .applyColors();
        }

        mTitleTV.setTextColor(getColorAttr(R.attr.secondaryTextColor));
    }

    /**
     * Receives the peer, the video flag and the call button view on a long press; it is installed
     * through configureCallBtn.
     */
    public interface OnCallButtonLongListener {
        void onCallButtonLongClick(PeerDescription peer, boolean isVideo, View callButton);
    }
}
