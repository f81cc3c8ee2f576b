/*
 * Provides a collapsible action-bar search field: an inflated layout with a query EditText, hint
 * text, and clear, prefix and directory buttons. Each text edit goes to the TCOnQueryTextListener
 * and then refreshes which buttons are visible, and the keyboard search action submits the query.
 * The CollapsibleActionView callbacks drive expanding and collapsing: they set the expanded flag,
 * move focus, show or hide the soft keyboard and notify the OnStateListener. Set the state and
 * query listeners before these callbacks or a search action arrive, because they are called
 * without a null check.
 */
package com.vc.gui.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.CollapsibleActionView;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.videochat.R;

public class TCSearchView extends RelativeLayout implements CollapsibleActionView, ThemeChangeListener {

    private TextView mHint;
    private EditText mSearchET;
    private TCOnQueryTextListener mTextListener;
    private View.OnFocusChangeListener mFocusListener;
    private ImageView mCancelBtn, mSettingsBtn, mDirectoryBnt;
    private View mView;
    private LinearLayout mButtonsLayout;
    /**
     * isExpanded gates updateUI. isKeyboardVisible is only stored and returned; callers set it.
     */
    private boolean isExpanded, isKeyboardVisible;
    /**
     * Runs on collapse after the state listener is notified; when null, nothing extra runs.
     */
    private Runnable mOnCloseRunnable;

    private OnStateListener stateListener;
    /**
     * Checked only when the field is empty while expanded, to decide whether to show the directory
     * button.
     */
    private boolean isDirectoryEnabled;

    public TCSearchView(Context context) {
        super(context);
        init();
    }

    public TCSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TCSearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so XML attributes are not read. The theme background is
     * applied at the end, so the bar has its color from the start.
     */
    public void init() {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.tc_search_view, this, false);
        addView(mView);
        mHint = mView.findViewById(R.id.search_edit_text_hint);
        mSearchET = mView.findViewById(R.id.search_edit_text);
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Both the listener call and the button refresh are skipped while no query listener is
            // set.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mTextListener != null) {
                    mTextListener.onQueryTextChange(s.toString());
                    updateUI();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action submits. Returning false for other actions
                // lets the editor handle them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mTextListener.onQueryTextSubmit(mSearchET.getText().toString());
                    return true;
                }
                return false;
            }
        });
        mDirectoryBnt = mView.findViewById(R.id.btnDirectorySearch);
        mCancelBtn = mView.findViewById(R.id.btnClear);
        mSettingsBtn = mView.findViewById(R.id.btnPrefixDialog);
        mButtonsLayout = mView.findViewById(R.id.buttonsContainer);
        setTheme();
    }

    /**
     * The flag is set first so that the updateUI call at the end treats the view as expanded.
     * SHOW_IMPLICIT asks for the keyboard without forcing it.
     */
    @Override
    public void onActionViewExpanded() {
        isExpanded = true;
        mSearchET.requestFocus();
        stateListener.onExpand();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchET, InputMethodManager.SHOW_IMPLICIT);
        updateUI();
    }

    /**
     * setText fires the text watcher, which may clear the hint through updateUI, so the hint is
     * set afterwards and survives. For "#sip:" the cursor lands at index 5, after the prefix, and
     * the hint becomes #sip:user@host. Any prefix not listed leaves the hint unchanged.
     */
    public void setPrefix(String prefix) {
        mSearchET.setText(prefix);
        mSearchET.setSelection(prefix.length());
        switch (prefix) {
            case "#sip:":
                mHint.setText("#sip:user@host");
                break;
            case "#h323:":
                mHint.setText("#h323:user@host");
                break;
            case "#rtsp:":
                mHint.setText("#rtsp:RTSP URL");
                break;
            case "#tel:":
                mHint.setText("#tel:telephone");
                break;
            case "\\c\\":
                mHint.setText("\\c\\conference ID");
                break;
        }
    }

    /**
     * Does nothing while collapsed. When expanded, the hint is cleared. A non-empty query shows
     * the clear button and hides the directory button. An empty query hides the clear button and
     * shows the directory button only if directory search is enabled.
     */
    private void updateUI() {
        if (isExpanded) {
            mHint.setText("");

            if (mSearchET.getText() != null && !mSearchET.getText().toString().isEmpty()) {
                mCancelBtn.setVisibility(VISIBLE);
                mDirectoryBnt.setVisibility(GONE);
            } else {
                mCancelBtn.setVisibility(GONE);
                MyProfile.getContacts().getContactsWithGroups(false);

                if (isDirectoryEnabled()) {
                    mDirectoryBnt.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * The flag is cleared before the text is emptied, so the watcher's updateUI call returns
     * without touching the buttons. The keyboard is then hidden using the field's window token.
     */
    @Override
    public void onActionViewCollapsed() {
        isExpanded = false;
        mSearchET.setText("");
        stateListener.onCollapse();

        if (mOnCloseRunnable != null) {
            mOnCloseRunnable.run();
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchET.getWindowToken(), 0);
    }

    /**
     * setText already reports the change through the text watcher; with submit true the query is
     * also passed to onQueryTextSubmit, which needs a query listener.
     */
    public void setQuery(String query, boolean submit) {
        mSearchET.setText(query);
        if (submit) {
            mTextListener.onQueryTextSubmit(query);
        }
    }

    public String getQuery() {
        return mSearchET.getText().toString();
    }

    public void setOnQueryTextListener(TCOnQueryTextListener listener) {
        mTextListener = listener;
    }

    public void setOnQueryTextFocusChangeListener(View.OnFocusChangeListener listener) {
        mFocusListener = listener;
    }

    /**
     * The dark theme uses the background_header attribute and every other theme uses primary_1; a
     * new ColorDrawable is created on each call.
     */
    @Override
    public void setTheme() {
        if (App.getThemeHelper().getTheme().equals("THEME_DARK"))
            mView.setBackground(new ColorDrawable(getColorAttr(R.attr.background_header)));
        else
            mView.setBackground(new ColorDrawable(getColorAttr(R.attr.primary_1)));
    }

    public Runnable getOnCloseRunnable() {
        return mOnCloseRunnable;
    }

    public void setOnCloseRunnable(Runnable mOnCloseRunnable) {
        this.mOnCloseRunnable = mOnCloseRunnable;
    }

    public ImageView getCancelBtn() {
        return mCancelBtn;
    }

    public ImageView getSettingsBtn() {
        return mSettingsBtn;
    }

    public ImageView getDirectoryBnt() {
        return mDirectoryBnt;
    }

    public EditText getSearchET() {
        return mSearchET;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Changes only the flag, with no focus, keyboard or listener calls.
     */
    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public boolean isKeyboardVisible() {
        return isKeyboardVisible;
    }

    public void setKeyboardVisible(boolean keyboardVisible) {
        isKeyboardVisible = keyboardVisible;
    }

    public boolean isDirectoryEnabled() {
        return isDirectoryEnabled;
    }

    public void setStateListener(OnStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setDirectoryEnabled(boolean directoryEnabled) {
        isDirectoryEnabled = directoryEnabled;
    }

    public interface TCOnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    /**
     * Notified from onActionViewExpanded and onActionViewCollapsed.
     */
    public interface OnStateListener {
        void onExpand();

        void onCollapse();
    }
}
