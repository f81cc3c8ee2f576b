/*
 * Lays out a fixed grid of dialer keys and turns their presses into callbacks. Construction
 * inflates the key layout into this view, reads optional row and column spacing, and then gives
 * every DialerKeyboardButton child the shared click handlers and letter labels from string
 * resources. Short and long presses share one timestamp, so a press within 200 ms of the previous
 * accepted one is dropped, and accepted presses go to a single KeyboardListener. onMeasure gives
 * each visible key an exact equal cell, and onLayout places the keys row by row using those
 * measured sizes plus the spacing.
 */
package com.vc.gui.views.dialer;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import com.vc.model.VCEngine;
import com.vc.utils.ConfigurationHelper;
import com.vc.videochat.R;

public class DialerKeyboard extends GridLayout {

    private static final String TAG = DialerKeyboard.class.getSimpleName();

    //Dialer keyboard button clicked listener
    private KeyboardListener mKeyboardListener;

    //Margin between rows and columns.
    private int mRowSpace;
    private int mColumnSpace;

    //This is used to avoid double presses with gaps < time interval
    private long lastFireTime = 0;
    private long firesIgnoredTime = 200; //ms
    private Context context;

    public DialerKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public DialerKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DialerKeyboard(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Order matters: the children must be inflated before initChildButtons walks them, and context
     * must be stored first because the TV mode check reads it.
     */
    protected void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.dialer_keyboard, this);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DialerKeyboard, 0, 0);
            mRowSpace = ta.getDimensionPixelSize(R.styleable.DialerKeyboard_rowSpace, 0);
            mColumnSpace = ta.getDimensionPixelSize(R.styleable.DialerKeyboard_columnSpace, 0);
            ta.recycle();
        }
        this.context = context;
        initChildButtons();
    }

    /**
     * Upper-cases the string and splits it on '-', so entry N is the label for digit N; for
     * example a value of "a-bc" gives ["A", "BC"]. A missing resource yields null, which callers
     * treat as having no labels.
     */
    protected String[] getCustomSymbols(int resId) {
        try {
            String alphabet = getResources().getString(resId).toUpperCase();
            return alphabet.split("-");
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Only DialerKeyboardButton children get listeners and labels. A label is set only when the
     * button has a digit other than -1 and the split array is long enough, so a shorter list
     * leaves the higher keys without letters.
     */
    protected void initChildButtons() {
        String[] symbols = getCustomSymbols(R.string.dialer_alphabet);
        String[] localSymbols = getCustomSymbols(R.string.dialer_alphabet_local);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof DialerKeyboardButton) {
                child.setOnClickListener(mOnButtonClickListener);
                child.setOnLongClickListener(mOnButtonLongClickListener);
                final DialerKeyboardButton button = (DialerKeyboardButton) child;
                // In TV mode the keys are made focusable and clickable and get the TV background
                // and text color; this runs after each button's constructor already applied its
                // theme, so these values replace the themed ones.
                if (ConfigurationHelper.isAndroidTvMode(context)) {
                    button.setFocusable(true);
                    button.setClickable(true);
                    button.setBackground(ContextCompat.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.tv_dialer_button_background));
                    button.setSymbolsColor(ContextCompat.getColor(VCEngine.appInfo().getAppCtx(), R.color.tv_main_text_color));
                }
                final int digit = button.getDigit();
                if (digit != -1) {
                    if (symbols != null && digit < symbols.length) {
                        button.setButtonSymbols(symbols[digit]);
                    }
                    if (localSymbols != null && digit < localSymbols.length) {
                        button.setLocalButtonSymbols(localSymbols[digit]);
                    }
                }
            }
        }
    }

    private final View.OnClickListener mOnButtonClickListener = v -> {
        final long currTime = System.currentTimeMillis();
        // Example: presses at 1000 and 1150 ms give a gap of 150, which is under 200, so the
        // second press is dropped and lastFireTime stays 1000.
        if ((currTime - lastFireTime) < firesIgnoredTime) { //avoid double presses
            return;
        }
        lastFireTime = currTime;
        DialerKeyboardButton button = (DialerKeyboardButton) v;
        fireButtonClick(button.getButtonTitle(), false);
    };

    private final View.OnLongClickListener mOnButtonLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            final long currTime = System.currentTimeMillis();
            if ((currTime - lastFireTime) < firesIgnoredTime) { //avoid double presses
                // Returning false leaves the long press unconsumed, so the framework may still
                // deliver a normal click on release, which then meets the same 200 ms check.
                return false;
            }
            lastFireTime = currTime;
            DialerKeyboardButton button = (DialerKeyboardButton) v;
            // A long press sends the button's hidden symbols instead of its title, which is an
            // empty string when none were set.
            fireButtonClick(button.getHiddenSymbols(), true);
            return true;
        }
    };


    private void fireButtonClick(String buttonStr, boolean longClick) {
        if (mKeyboardListener != null) {
            if (longClick) {
                mKeyboardListener.onDialerButtonLongClick(buttonStr);
            } else {
                mKeyboardListener.onDialerButtonClick(buttonStr);
            }
        }
    }

    public void setKeyboardListener(KeyboardListener listener) {
        mKeyboardListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();

        int childRow = 0;
        int childColumn = 0;
        // childR and childB hold the right and bottom edges of the last placed key; each key is
        // placed by its right-bottom corner minus its measured size.
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        int childR = 0;
        int childB = childTop;
        int childWidth;
        int childHeight;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // Get current child's row and column
            childRow = i / getColumnCount();
            childColumn = i % getColumnCount();

            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();

            // children are separated by the row and column spaces
            if (childColumn == 0) {
                // First column (left)
                childR = childWidth + childLeft;
                // The first row ends one key height below the top padding and each later row adds
                // the row space too; with height 80 and row space 10 the row bottoms are 80, 170
                // and 260 below the padding.
                if (childRow == 0) {
                    childB += childHeight;
                } else {
                    childB += childHeight + mRowSpace;
                }
            } else {
                // Later columns advance from the previous key's right edge, so the columns line up
                // because onMeasure gives every key in a column the same width.
                childR += childWidth + mColumnSpace;
            }
            child.layout(childR - childWidth, childB - childHeight, childR, childB);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The superclass pass sets this view's own measured size, which the cell sizes below come
        // from; the children are then measured again with exact sizes.
        super.onMeasure(widthSpec, heightSpec);

        // calculating width available after removing left, right padding and margins between columns
        int actualWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - mColumnSpace * (getColumnCount() - 1);
        // Rounded to nearest: with measured width 341, padding 10 on each side, column space 10
        // and 3 columns, actualWidth is 341 - 20 - 20 = 301 and childWidth is round(100.33) = 100.
        int childWidth = (int) (((float) actualWidth / getColumnCount()) + 0.5f);

        // calculating height available after removing top, bottom padding and margins between rows
        int actualHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - mRowSpace * (getRowCount() - 1);
        int childHeight = (int) (((float) actualHeight / getRowCount()) + 0.5f);

        int childCount = getChildCount();
        int childRow = 0;
        int childColumn = 0;
        int widthMeasureSpec;
        int heightMeasureSpec;
        // Apply measurements to all children
        for (int i = 0; i < childCount; i++) {
            // Get current child's position in the grid
            childRow = i / getColumnCount();
            childColumn = i % getColumnCount();

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);

            // The last column absorbs the rounding gap so its right edge meets the content width.
            // In the example above, r = 300 + 20 = 320 against 321, so the last column becomes
            // 101.
            if (childColumn == getColumnCount() - 1) {
                int r = childWidth * (childColumn + 1) + childColumn * mColumnSpace;
                int contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                int wdiff = Math.abs(r - contentWidth);
                if (r > contentWidth) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth - wdiff, MeasureSpec.EXACTLY);
                } else if (r < contentWidth) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth + wdiff, MeasureSpec.EXACTLY);
                }
            }
            // The last row gets the same correction: b is its bottom edge if it used childHeight,
            // and its height shrinks or grows by the difference so it meets the content height.
            if (childRow == getRowCount() - 1) {
                int b = childHeight * (childRow + 1) + childRow * mRowSpace;
                int contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
                int hdiff = Math.abs(b - contentHeight);
                if (b > contentHeight) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight - hdiff, MeasureSpec.EXACTLY);
                } else if (b < contentHeight) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight + hdiff, MeasureSpec.EXACTLY);
                }
            }

            View child = getChildAt(i);
            // Sizes are computed for every index so the cells match the positions onLayout uses,
            // but GONE children are skipped and not measured.
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // Measure the child
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Receives the title of a tapped key, or the hidden symbols of a long-pressed key.
     */
    public interface KeyboardListener {
        void onDialerButtonClick(String val);

        void onDialerButtonLongClick(String val);
    }
}
