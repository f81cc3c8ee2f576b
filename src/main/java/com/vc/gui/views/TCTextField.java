/*
 * Wraps a Material TextInputLayout and an autocomplete-capable edit field, inflated from one
 * layout, into a single view that screens read and write through forwarding methods such as
 * getText, setText, setHint and setError. Each constructor first records whether the device is in
 * TV mode, then init inflates the children, reads optional XML attributes when they are given and
 * ends in setTheme. setTheme builds the stroke and hint color lists from the three color fields.
 * On TV the edit field opens its suggestion dropdown on focus unless setDropDown(false) was
 * called. Two InputFilter fields cap input length and strip listed characters once passed to
 * setFilters.
 */
package com.vc.gui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import java.util.List;

public class TCTextField extends RelativeLayout implements ThemeChangeListener {

    private static final String TAG = TCTextField.class.getSimpleName();

    private TextInputLayout textInputLayout;
    private TextInputEditTextWithoutHandle textInputEditText;
    private ImageView imageView;

    private View group;

    /**
     * These three defaults are resolved from theme attributes when the view is constructed;
     * init(attrs) replaces each one only when the matching XML color is nonzero.
     */
    private int colorFocused = getColorAttr(R.attr.primary_1);
    private int colorUnfocused = getColorAttr(R.attr.secondaryTextColor);
    private int textColor = getColorAttr(R.attr.primaryTextColor);

    private boolean isHintAnimated = true;

    private static final int DISPLAY_NAME_LENGTH = 200;
    /**
     * Used as a plain string by the character filter below: a typed character is dropped when it
     * occurs anywhere in this string, so every character written here counts, including the
     * backslashes and the bar separators.
     */
    private static final String ILLEGAL_CHARTERS = "\\\\|!|#|\\$|&|\\(|\\)|\\.|@|_|\"|=|\\+|:|;|%|\\^|\\[|\\]|\\{|\\}|~|\\||<|>|'|";

    private boolean isTvMode = false;
    /**
     * Read by the TV focus listener at the moment focus arrives, so a call to setDropDown takes
     * effect on the next focus gain.
     */
    private boolean needDropDown = true;

    public TCTextField(Context context) {
        super(context);

        tvModeOn(context);

        init();
    }

    public TCTextField(Context context, AttributeSet attrs) {
        super(context, attrs);

        tvModeOn(context);

        init(attrs);
    }

    public TCTextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        tvModeOn(context);

        init(attrs);
    }

    /**
     * Runs before init because init only installs the dropdown-on-focus listener when isTvMode is
     * already true.
     */
    private void tvModeOn(Context context) {
        isTvMode = ConfigurationHelper.isAndroidTvMode(context);
    }

    /**
     * Used by the one-argument constructor. Unlike init(attrs), it reads no attributes, adds no
     * listener that forwards focus from this layout to the edit field, and does not re-propagate
     * the save flag.
     */
    public void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tc_text_field, this, false);
        addView(view);

        textInputLayout = view.findViewById(R.id.textInputLayout);
        textInputEditText = view.findViewById(R.id.textInputEditText);
        imageView = view.findViewById(R.id.image);

        // A threshold of 1 lets suggestions from setSuggestions appear after the first typed
        // character.
        textInputEditText.setThreshold(1);
        if (isTvMode) {
            textInputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b && needDropDown) {
                        textInputEditText.showDropDown();
                    }
                }
            });
        }

        updateUI();
    }

    public void init(AttributeSet attrs) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tc_text_field, this, false);
        addView(view);

        textInputLayout = view.findViewById(R.id.textInputLayout);
        textInputEditText = view.findViewById(R.id.textInputEditText);
        imageView = view.findViewById(R.id.image);

        textInputEditText.setThreshold(1);
        if (isTvMode) {
            textInputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b && needDropDown) {
                        textInputEditText.showDropDown();
                    }
                }
            });
        }

        // Focus that lands on the outer layout, for example through keyboard or D-pad navigation,
        // is passed on to the edit field so the user can type right away.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    textInputEditText.requestFocus();
                }
            }
        });

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TCTextField);

        String hint = a.getString(R.styleable.TCTextField_hint);

        int endIconMode = a.getInt(R.styleable.TCTextField_fieldEndIconMode, 0);
        int inputType = a.getInt(R.styleable.TCTextField_fieldInputType, 0);

        isHintAnimated = a.getBoolean(R.styleable.TCTextField_is_hint_animated, true);
        boolean isSingleLine = a.getBoolean(R.styleable.TCTextField_singleLine, false);
        // Colors default to 0 when the attribute is absent, so 0 means "not set". A color
        // explicitly set to 0 is treated the same way and leaves the theme default in place.
        int colorFocused = a.getColor(R.styleable.TCTextField_color_focused, 0);
        int colorUnfocused = a.getColor(R.styleable.TCTextField_color_unfocused, 0);

        int imeOption = a.getInt(R.styleable.TCTextField_imeOption, 0);
        int textColor = a.getColor(R.styleable.TCTextField_inputTextColor, 0);

        int image = a.getResourceId(R.styleable.TCTextField_image, 0);
        // Every value has been copied out above, so the TypedArray can be recycled before any of
        // them is applied.
        a.recycle();

        if (image != 0) {
            imageView.setVisibility(VISIBLE);
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), image));
            float scale = getContext().getResources().getDisplayMetrics().density;
            // Leaves 48dp on the start side for the image and 8dp on the end side; with density
            // 2.0 this gives 96 px and 16 px.
            textInputEditText.setPadding((int) (48 * scale), 0, (int) (8 * scale), 0);
        }

        if (colorFocused != 0) {
            this.colorFocused = colorFocused;
        }
        if (colorUnfocused != 0) {
            this.colorUnfocused = colorUnfocused;
        }
        if (textColor != 0) {
            this.textColor = textColor;
        }

        textInputEditText.setSingleLine(isSingleLine);
        textInputLayout.setHintEnabled(isHintAnimated);
        // With the floating hint disabled, the hint is shown inside the edit field in the
        // unfocused color; otherwise the layout draws it and colors it through setTheme.
        if (!isHintAnimated) {
            textInputEditText.setHint(hint);
            textInputEditText.setHintTextColor(this.colorUnfocused);
        } else {
            textInputLayout.setHint(hint);
        }
        if (imeOption != 0) {
            textInputEditText.setImeOptions(imeOption);
        }
        // Any nonzero fieldInputType applies the same fixed input type; the attribute's actual
        // value is not passed through.
        if (inputType != 0) {
            textInputEditText.setInputType(128);
        }

        textInputLayout.setEndIconMode(endIconMode);

        updateUI();
        // Re-applies the current flag through the override below so both children follow this
        // view's save setting.
        setSaveEnabled(isSaveEnabled());
    }

    @Override
    public void setSaveEnabled(boolean save) {
        super.setSaveEnabled(save);
        // The null checks cover any call made before init has assigned the children.
        if(textInputLayout != null) {
            textInputLayout.setSaveEnabled(save);
        }
        if (textInputEditText != null) {
            textInputEditText.setSaveEnabled(save);
        }
    }

    public void updateUI() {
        setTheme();
    }


    public void setSuggestions(List<String> list) {
        if (list != null && list.size() > 0) {
            // Drop null entries before handing the list to the adapter
            while (list.remove(null)) {}
            ArrayAdapter<String>
                    adapter = new ArrayAdapter<String>(
                    getContext(),
                    android.R.layout.simple_dropdown_item_1line,
                    list);

            textInputEditText.setAdapter(adapter);
        } else {
            // A null or empty list removes any earlier adapter, so no suggestions are shown.
            textInputEditText.setAdapter(null);
        }
    }

    public EditText getEditTextField() {
        return textInputEditText;
    }

    public void setError(String s) {
        textInputLayout.setError(s);
    }

    public String getText() {
        return textInputEditText.getText().toString();
    }

    public void setText(String s) {
        textInputEditText.setText(s);
    }

    public void setDropDown(boolean needDropDown) {
        this.needDropDown = needDropDown;
    }

    /**
     * Follows the mode chosen in init: without the animated hint the text goes into the edit field
     * itself, so calling this after changing isHintAnimated elsewhere would target the other view.
     */
    public void setHint(String s) {
        if (!isHintAnimated) {
            textInputEditText.setHint(s);
            textInputEditText.setHintTextColor(colorUnfocused);
        } else {
            textInputLayout.setHint(s);
        }
    }

    public void setFilters(InputFilter[] inputFilters) {
        textInputEditText.setFilters(inputFilters);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener actionListener) {
        textInputEditText.setOnEditorActionListener(actionListener);
    }

    public void addTextChangedListener(TextWatcher listener) {
        textInputEditText.addTextChangedListener(listener);
    }

    @Override
    public void setTheme() {
        // ColorStateList returns the first entry whose states match. A focused field therefore
        // uses colorFocused even when it is disabled, a disabled unfocused field uses the disabled
        // color, and the empty set catches every other case with colorUnfocused.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_focused},
                new int[]{-android.R.attr.state_enabled},
                new int[]{},
        };

        int[] colorsDefault = new int[]{
                colorFocused,
                getColorAttr(R.attr.disabled),
                colorUnfocused
        };

        textInputLayout.setBoxStrokeColorStateList(new ColorStateList(states, colorsDefault));
        textInputLayout.setDefaultHintTextColor(new ColorStateList(states, colorsDefault));
        textInputEditText.setTextColor(textColor);
        textInputEditText.setCursorColor(colorFocused);
        // The end icon, if the chosen end icon mode has one, is tinted with the focused color in
        // every state.
        Drawable icon = textInputLayout.getEndIconDrawable();
        if (icon != null) {
            icon.setColorFilter(new PorterDuffColorFilter(colorFocused, PorterDuff.Mode.SRC_IN));
        }
    }

    /**
     * Rejects the whole insertion as soon as any of its characters would land at position 200 or
     * later. Example: dest holds 199 characters and 2 are pasted with nothing replaced; the first
     * character gives 199, which is under the limit, and the second gives 200, so "" is returned.
     * Returning null keeps the input unchanged, so the text never exceeds 200 characters.
     */
    InputFilter displayNameLengthFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            for (int i = start; i < end; i++) {
                if (dest.length() - (dend - dstart) + (i - start) >= DISPLAY_NAME_LENGTH) {
                    return "";
                }
            }
            return null;
        }

    };

    InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // A SpannableStringBuilder source is edited in place and returned. The loop runs from
            // end to start so that each deletion only shifts characters that have already been
            // checked.
            if (source instanceof SpannableStringBuilder) {
                // Logs the incoming text and indices on every call, before any filtering.
                AppLogger.i(TAG, "SpannableStringBuilder source:" + source + "; start: " + start + "; end: " + end + "; dest: " + dest + "; dstart: " + dstart + "; dend: " + dend + ";");
                SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
                for (int i = end - 1; i >= start; i--) {
                    char currentChar = source.charAt(i);
                    if (ILLEGAL_CHARTERS.contains(Character.toString(currentChar))) {
                        sourceAsSpannableBuilder.delete(i, i + 1);
                    }
                }
                return source;
            } else {
                AppLogger.i(TAG, "source:" + source + "; start: " + start + "; end: " + end + "; dest: " + dest + "; dstart: " + dstart + "; dend: " + dend + ";");
                // Any other source is copied character by character, skipping listed characters. A
                // new String is returned even when nothing was removed, so spans on the source are
                // not kept, and the result is "" when every character is removed.
                StringBuilder filteredStringBuilder = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char currentChar = source.charAt(i);
                    if (!ILLEGAL_CHARTERS.contains(Character.toString(currentChar))) {
                        filteredStringBuilder.append(currentChar);
                    }
                }
                return filteredStringBuilder.toString();
            }
        }
    };
}
