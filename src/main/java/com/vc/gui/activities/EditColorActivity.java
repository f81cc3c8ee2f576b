/*
 * Builds a grid of round colour swatches for the primary colour and stores the one tapped.
 * getPalette puts the saved colours, parsed from a comma-separated preference, ahead of twelve
 * generated hues, and skips any hue that is already present. chooseColor writes the primary
 * colour, moves a non-default pick to the front of the saved list, posts EventThemeChange and
 * finishes. The swatch equal to the current primary colour gets a grey ring.
 */
package com.vc.gui.activities;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.vc.data.preference.PreferencesManager;
import com.vc.intent.EventThemeChange;
import com.vc.model.VCEngine;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the app's primary colour from a palette, or go back to the default one. The
 * colours picked before (saved colours, newest first) lead the palette. A pick is stored, the
 * theme change is posted and the screen closes.
 */
public class EditColorActivity extends TCBaseActivity {

    /**
     * Number of generated hues; 360 / 12 places one every 30 degrees.
     */
    private static final int PALETTE_SIZE = 12;
    /**
     * Cap on remembered picks; the oldest are dropped from the end of the list.
     */
    private static final int MAX_SAVED_COLORS = 4;

    private PreferencesManager pm;

    @Override
    protected void onCreateImpl(final Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setContentView(R.layout.activity_edit_color);
        pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());

        Toolbar toolbar = findViewById(R.id.edit_color_toolbar);
        toolbar.setTitle(R.string.edit_color_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back1);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        GridLayout grid = findViewById(R.id.edit_color_grid);
        // 48 dp swatches with 8 dp margins, converted to pixels for the grid's layout params.
        int size = MeasurementsHelper.dpToPx(48);
        int margin = MeasurementsHelper.dpToPx(8);
        for (int color : getPalette()) {
            View swatch = new View(this);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(color);
            // Exact int comparison, so only a swatch identical to the stored colour, alpha
            // included, gets the ring.
            if (color == pm.getPrimaryColor()) {
                shape.setStroke(MeasurementsHelper.dpToPx(3), Color.GRAY);
            }
            swatch.setBackground(shape);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, lp);
            // The lambda captures this iteration's colour, so each swatch picks its own.
            swatch.setOnClickListener(v -> chooseColor(color));
        }

        // The default is the colour resource; chooseColor stores it but never adds it to the saved
        // list.
        findViewById(R.id.edit_color_default).setOnClickListener(v ->
                chooseColor(ContextCompat.getColor(this, R.color.Primary)));
        setTheme();
    }

    /**
     * Saved colours first, then evenly spaced hues, without repeats.
     */
    private List<Integer> getPalette() {
        List<Integer> palette = new ArrayList<>(getSavedColors());
        for (int i = 0; i < PALETTE_SIZE; i++) {
            // Hue i * 30 degrees with saturation 0.7 and value 0.75; for example, i = 4 gives hue
            // 120, a green.
            int color = Color.HSVToColor(new float[]{i * 360f / PALETTE_SIZE, 0.7f, 0.75f});
            // A saved colour that equals a generated hue keeps its saved position and the hue is
            // not added a second time.
            if (!palette.contains(color)) {
                palette.add(color);
            }
        }
        return palette;
    }

    private List<Integer> getSavedColors() {
        List<Integer> colors = new ArrayList<>();
        String saved = pm.getSavedColors();
        if (!TextUtils.isEmpty(saved)) {
            // Entries are decimal ints as written by TextUtils.join; colours with full alpha are
            // negative, for example -16777216 for opaque black, and parseInt reads them back.
            for (String value : saved.split(",")) {
                try {
                    colors.add(Integer.parseInt(value));
                } catch (NumberFormatException ignored) {
                    // A damaged entry is skipped.
                }
            }
        }
        return colors;
    }

    private void chooseColor(int color) {
        pm.setPrimaryColor(color);
        if (color != ContextCompat.getColor(this, R.color.Primary)) {
            List<Integer> saved = getSavedColors();
            // remove(Integer) removes by value; remove(int) would treat the colour as an index.
            saved.remove(Integer.valueOf(color));
            saved.add(0, color);
            // Example: saved [A, B, C, D] and pick E gives [E, A, B, C]; picking C gives [C, A, B,
            // D].
            while (saved.size() > MAX_SAVED_COLORS) {
                saved.remove(saved.size() - 1);
            }
            pm.saveColors(TextUtils.join(",", saved));
        }
        // The event is posted before finish so listeners can restyle while this screen closes.
        EventBus.getDefault().post(new EventThemeChange());
        finish();
    }

    @Override
    public void setTheme() {
        findViewById(R.id.edit_color_root).setBackgroundColor(getColorAttr(R.attr.background_1));
        findViewById(R.id.edit_color_toolbar).setBackgroundColor(getColorAttr(R.attr.primary_1));
    }
}
