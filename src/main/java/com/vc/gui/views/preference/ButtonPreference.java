/*
 * Preference row that shows a text button in its widget frame and makes the whole row clickable
 * when enabled. Text, click listener, enabled flag and title style are stored in fields so they
 * persist until onBindViewHolder, which finds the row's views and reapplies all of them on every
 * bind. Setters called after a bind also update the current views directly. Colors come from TV
 * resources in Android TV mode and from theme attributes otherwise, and the summary is allowed
 * more lines on TV.
 */
package com.vc.gui.views.preference;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.vc.app.App;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.model.VCEngine;
import com.vc.utils.ConfigurationHelper;
import com.vc.videochat.R;

public class ButtonPreference extends Preference implements ThemeChangeListener {
    private TextView button;
    private String buttonText;
    private View.OnClickListener buttonOnClickListener;
    /**
     * Row view from the last bind; null until the first bind, which is how the setters decide
     * whether to touch views immediately.
     */
    private View mView;
    private boolean mIsEnabled = true;
    private boolean mMediumTitleAppearance;
    private TextView mTitle;
    private LinearLayout mMainContainer;

    public ButtonPreference(Context context) {
        super(context);
        init();
    }

    public ButtonPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
        init();
    }

    public ButtonPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Sets the widget layout that contains the preference_button view looked up on bind, and
     * clears the stored button state.
     */
    private void init() {
        setWidgetLayoutResource(R.layout.button_preference);

        button = null;
        buttonText = null;
        buttonOnClickListener = null;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mView = holder.itemView;
        mView.setBackground(getContext().getDrawable(R.drawable.background_tv_preference));
        button = mView.findViewById(R.id.preference_button);
        mMainContainer = mView.findViewById(R.id.mainButtonPrefContainer);
        mTitle = mView.findViewById(android.R.id.title);

        // The text appearance is passed as a raw resource id; API levels below M use the older
        // overload that also takes a context.
        if (mMediumTitleAppearance) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mTitle.setTextAppearance(VCEngine.appInfo().getAppCtx(), 16973892);
            } else {
                mTitle.setTextAppearance(16973892);
            }
            mTitle.setTextColor(ContextCompat.getColor(VCEngine.appInfo().getAppCtx(), R.color.MainMenuColor));
        }

        // A null stored text shows as an empty button.
        button.setText(buttonText != null ? buttonText : "");
        // The listener goes on the whole row view, not on the button, so a tap anywhere on the row
        // triggers it.
        if (buttonOnClickListener != null) {
            mView.setOnClickListener(buttonOnClickListener);
        }

        // Both the enabled and the disabled state are applied here.
        setPreferenceEnabled(mIsEnabled);

        TextView summaryTextView = mView.findViewById(android.R.id.summary);
        // Summary gets up to 14 lines on Android TV and 8 elsewhere.
        int maxSummaryLines = ConfigurationHelper.isAndroidTvMode(App.appInfo().getAppCtx()) ? 14 : 8;
        summaryTextView.setMaxLines(maxSummaryLines);

        LinearLayout widgetFrameView = mView.findViewById(android.R.id.widget_frame);
        widgetFrameView.setVisibility(View.VISIBLE);

        Context ctx = VCEngine.appInfo().getAppCtx();
        if(ConfigurationHelper.isAndroidTvMode(ctx)){
            setTvModeAppearance(ctx);
        }

        // Runs last, so outside TV mode the theme's primary text color replaces any title color
        // set above.
        setTheme();
    }

    /**
     * Resolves the string now and stores it, so it is reapplied on every later bind.
     */
    public void setButtonText(int resId) {
        buttonText = this.getContext().getResources().getString(resId);
        if (button != null) {
            button.setText(buttonText);
        }
    }

    /**
     * Before the first bind only the flag is stored and applied later on bind. A disabled row
     * hides the button and is made non-clickable.
     */
    public void setPreferenceEnabled(boolean isEnabled) {
        mIsEnabled = isEnabled;
        if (button != null) {
            if (isEnabled) {
                button.setVisibility(View.VISIBLE);
                mView.setClickable(true);
            } else {
                button.setVisibility(View.GONE);
                mView.setClickable(false);
            }
        }
    }

    public void setMediumTitleAppearance(boolean mediumTitleAppearance) {
        this.mMediumTitleAppearance = mediumTitleAppearance;
    }

    /**
     * The listener is stored for later binds and also set on the current row view if bound.
     */
    public void setButtonOnClickListener(View.OnClickListener listener) {
        buttonOnClickListener = listener;
        if (mView != null) {
            mView.setOnClickListener(listener);
        }
    }

    private void setTvModeAppearance(Context context){
        mTitle.setTextColor(ContextCompat.getColor(VCEngine.appInfo().getAppCtx(), R.color.tv_main_text_color));
        button.setTextColor(ContextCompat.getColor(VCEngine.appInfo().getAppCtx(), R.color.tv_main_text_color));
    }

    /**
     * Needs a prior bind, because mTitle and button are assigned in onBindViewHolder.
     */
    @Override
    public void setTheme() {
        ThemeChangeListener.super.setTheme();
        if (!ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx())) {
            mTitle.setTextColor(getColorAttr(R.attr.primaryTextColor));
            button.setTextColor(getColorAttr(R.attr.primaryTextColor));
        }
    }
}
