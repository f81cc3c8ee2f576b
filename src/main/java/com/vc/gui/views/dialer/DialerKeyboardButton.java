/*
 * A single dialer key with a title and optional rows of symbols, local symbols and hidden symbols,
 * all TextViews inflated into this layout. XML attributes set the title, the digit, the hidden
 * symbols, the line under the symbols and the symbol text size, and setting a digit replaces the
 * title with that number. Each symbol setter re-runs a visibility check that shows the symbols
 * area only when some symbol text exists and shows the hidden symbols in place of the other two
 * rows. setTheme colors the texts and the state background from theme attributes and centers the
 * title of the '#' and '*' keys.
 */
package com.vc.gui.views.dialer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.util.TypedValue;

import com.vc.gui.logic.StateDrawablesHelper;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.videochat.R;

/**
 * Custom button which is made of TextViews for buttons title and buttons symbols.
 * One can set the texts using appropriate methods. Also, there is a method that takes first char
 * of the buttons title - getButtonValue().
 */
public class DialerKeyboardButton extends RelativeLayout implements ThemeChangeListener {

    private TextView mButtonTitle;
    private TextView mButtonSymbols;
    private TextView mLocalButtonSymbols;
    private TextView mHiddenSymbols;

    private View mSymbolsView;
    private View mSymbolsLine;

    /**
     * -1 marks a key with no digit; DialerKeyboard uses the digit as the index into its letter
     * lists.
     */
    private int mDigit = -1;

    public DialerKeyboardButton(Context context) {
        super(context);
        init(context, null);
    }

    public DialerKeyboardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DialerKeyboardButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflated without attaching and then added once; the findViewById lookups below can only
        // find the inner views after this addView.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.dialer_keyboard_button, this, false);
        addView(v);
        setClickable(true);
        setLongClickable(true);
        setFocusable(true);

        int padding = MeasurementsHelper.dpToPx(2);
        setPadding(padding, padding, padding, padding);

        mButtonTitle = findViewById(R.id.buttonTitle);
        mButtonSymbols = findViewById(R.id.buttonSymbols);
        mLocalButtonSymbols = findViewById(R.id.localButtonSymbols);
        mHiddenSymbols = findViewById(R.id.hiddenSymbols);

        mSymbolsView = findViewById(R.id.symbolsView);
        mSymbolsLine = findViewById(R.id.symbolsLine);


        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.DialerKeyboardButton, 0, 0);
            final String buttonTitle = ta.getString(R.styleable.DialerKeyboardButton_buttonTitle);
            final String hiddenSymbols = ta.getString(R.styleable.DialerKeyboardButton_hiddenSymbols);
            if(hiddenSymbols != null){
                mHiddenSymbols.setText(hiddenSymbols);
            }
            // The title is set before the digit, so a buttonDigit attribute replaces any
            // buttonTitle text with the number.
            mButtonTitle.setText(buttonTitle);
            mDigit = ta.getInteger(R.styleable.DialerKeyboardButton_buttonDigit, -1);
            if (mDigit != -1) {
                setDigit(mDigit);
            }

            final boolean underlineSymbols = ta.getBoolean(R.styleable.DialerKeyboardButton_underlineSymbols, false);
            // The line under the symbols is hidden unless underlineSymbols is true; without
            // attributes it keeps its layout default.
            mSymbolsLine.setVisibility(underlineSymbols ? View.VISIBLE : View.GONE);


            final float symbolsTextSize = ta.getDimension(R.styleable.DialerKeyboardButton_symbolsTextSize, 0);
            // A size of 0 means the attribute is absent, so the layout's own size is kept;
            // getDimension already returns pixels, hence COMPLEX_UNIT_PX. Hidden symbols keep
            // their own size.
            if (symbolsTextSize != 0) {
                mButtonSymbols.setTextSize(TypedValue.COMPLEX_UNIT_PX, symbolsTextSize);
                mLocalButtonSymbols.setTextSize(TypedValue.COMPLEX_UNIT_PX, symbolsTextSize);
            }
            ta.recycle();
        }
        // Runs even without attributes so empty symbol rows start hidden; setTheme comes last
        // because its '#' and '*' check reads the title set above.
        checkSymbolsLineVisibility();
        setTheme();
    }

    /**
     * Sets all four texts at once; a later setTheme call resets the title and symbols colors
     * again.
     */
    public void setSymbolsColor(int color){
        mButtonTitle.setTextColor(color);
        mButtonSymbols.setTextColor(color);
        mLocalButtonSymbols.setTextColor(color);
        mHiddenSymbols.setTextColor(color);
    }

    public String getButtonTitle() {
        return mButtonTitle.getText().toString();
    }

    public void setButtonTitle(String title) {
        mButtonTitle.setText(title);
    }

    public String getButtonSymbols() {
        return mButtonSymbols.getText().toString();
    }

    public void setButtonSymbols(String buttonSymbols) {
        mButtonSymbols.setText(buttonSymbols);
        checkSymbolsLineVisibility();
    }

    public String getLocalButtonSymbols() {
        return mLocalButtonSymbols.getText().toString();
    }

    public void setLocalButtonSymbols(String localButtonSymbols) {
        mLocalButtonSymbols.setText(localButtonSymbols);
        checkSymbolsLineVisibility();
    }

    /**
     * Returns the first character of the title, such as "5" for the title "5", or an empty string
     * when the title is empty.
     */
    public String getButtonValue() {
        String title = getButtonTitle();
        return (title == null || title.equals("")) ? ""
                : title.substring(0, 1);
    }

    public String getHiddenSymbols(){return mHiddenSymbols.getText().toString();}

    public void setHiddenSymbols(String symbols){
        mHiddenSymbols.setText(symbols);
        checkSymbolsLineVisibility();
    }

    public int getDigit() {
        return mDigit;
    }

    /**
     * Only updates the stored digit and the title text; the '#' and '*' alignment and the title
     * color are not recalculated until setTheme runs again.
     */
    public void setDigit(int digit) {
        mDigit = digit;
        mButtonTitle.setText(String.valueOf(digit));
    }

    /**
     * Example: symbols "ABC" with no hidden symbols shows the symbols area with both symbol rows;
     * any hidden text shows only the hidden row; all three empty hides the whole area.
     */
    private void checkSymbolsLineVisibility() {
        String symbols = getButtonSymbols();
        String localSymbols = getLocalButtonSymbols();
        String hiddenSymbols = getHiddenSymbols();
        if ((symbols != null && !symbols.equals("")) || (localSymbols != null && !localSymbols.equals("")) ||
                (hiddenSymbols != null && !hiddenSymbols.equals(""))) {
            mSymbolsView.setVisibility(View.VISIBLE);
        } else {
            mSymbolsView.setVisibility(View.GONE);
        }

        if (hiddenSymbols != null && !hiddenSymbols.equals("")) {
            mHiddenSymbols.setVisibility(View.VISIBLE);
            mButtonSymbols.setVisibility(View.GONE);
            mLocalButtonSymbols.setVisibility(View.GONE);
        } else {
            mHiddenSymbols.setVisibility(View.GONE);
            mButtonSymbols.setVisibility(View.VISIBLE);
            mLocalButtonSymbols.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTheme(){
        ThemeChangeListener.super.setTheme();
        mButtonSymbols.setTextColor(getColorAttr(R.attr.secondaryTextColor));
        if (!getButtonTitle().isEmpty()){
            // '#' and '*' titles are centered instead of aligned to the start and take the
            // secondary color; every other title, including an empty one, uses primary_1.
            if (getButtonTitle().equals("#") || getButtonTitle().equals("*")){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mButtonTitle.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                params.removeRule(RelativeLayout.ALIGN_PARENT_START);
                mButtonTitle.setLayoutParams(params);
                mButtonTitle.setTextColor(getColorAttr(R.attr.secondaryTextColor));
            }
            else{
                mButtonTitle.setTextColor(getColorAttr(R.attr.primary_1));
            }
        } else{
            mButtonTitle.setTextColor(getColorAttr(R.attr.primary_1));
        }

        // Only a StateListDrawable background is recolored, passing background_1 twice and then
        // disabled; any other background is left unchanged.
        if (getBackground() instanceof StateListDrawable) {
            StateDrawablesHelper helper = new StateDrawablesHelper((StateListDrawable) getBackground(),
                    getColorAttr(R.attr.background_1),
                    getColorAttr(R.attr.background_1),
                    getColorAttr(R.attr.disabled));
            helper.applyColors();
        }
    }
}
