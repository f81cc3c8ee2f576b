package com.vc.gui.activities;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vc.data.preference.PreferencesManager;
import com.vc.gui.logic.ThemeHelper;
import com.vc.intent.EventThemeChange;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

/**
 * Lets the user choose the light or dark theme, or one that follows the system, and opens the
 * colour editor. Settings closes itself before opening this screen, so leaving it opens settings
 * again, built with the new theme.
 */
public class EditThemeActivity extends TCBaseActivity {

    private PreferencesManager pm;
    private RadioGroup mThemeGroup;

    @Override
    protected void onCreateImpl(final Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setContentView(R.layout.activity_edit_theme);
        pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());

        Toolbar toolbar = findViewById(R.id.edit_theme_toolbar);
        toolbar.setTitle(R.string.edit_theme_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back1);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        mThemeGroup = findViewById(R.id.edit_theme_group);
        if (pm.isSystemTheme()) {
            mThemeGroup.check(R.id.edit_theme_system);
        } else if (pm.getSavedTheme(false).equals(ThemeHelper.DARK)) {
            mThemeGroup.check(R.id.edit_theme_dark);
        } else {
            mThemeGroup.check(R.id.edit_theme_light);
        }
        // Set after the initial check, so only the user's choice is saved.
        mThemeGroup.setOnCheckedChangeListener((group, checkedId) -> onThemeChosen(checkedId));

        findViewById(R.id.edit_theme_color_row).setOnClickListener(v -> startActivity(
                new Intent(this, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.EDIT_COLOR))));
    }

    @Override
    protected void onResumeImpl() {
        super.onResumeImpl();
        // The colour may have changed in the colour editor.
        setTheme();
    }

    @Override
    protected void onBackPressedImpl() {
        super.onBackPressedImpl();
        startActivity(new Intent(this, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.SETTINGS)));
    }

    /**
     * The system choice keeps the stored theme and lets changeThemeIfNeed store the one the
     * system uses now.
     */
    private void onThemeChosen(int checkedId) {
        if (checkedId == R.id.edit_theme_system) {
            pm.setUseSystemTheme(true);
            changeThemeIfNeed();
        } else {
            pm.setUseSystemTheme(false);
            pm.setTheme(checkedId == R.id.edit_theme_dark ? ThemeHelper.DARK : ThemeHelper.LIGHT);
            EventBus.getDefault().post(new EventThemeChange());
        }
        setTheme();
    }

    @Override
    public void setTheme() {
        int background = getColorAttr(R.attr.background_1);
        int textColor = getColorAttr(R.attr.primaryTextColor);
        findViewById(R.id.edit_theme_root).setBackgroundColor(background);
        findViewById(R.id.edit_theme_toolbar).setBackgroundColor(getColorAttr(R.attr.primary_1));
        for (int i = 0; i < mThemeGroup.getChildCount(); i++) {
            ((RadioButton) mThemeGroup.getChildAt(i)).setTextColor(textColor);
        }
        ((TextView) findViewById(R.id.edit_theme_color_title)).setTextColor(textColor);

        GradientDrawable preview = new GradientDrawable();
        preview.setShape(GradientDrawable.OVAL);
        preview.setColor(pm.getPrimaryColor());
        findViewById(R.id.edit_theme_color_preview).setBackground(preview);
    }
}
