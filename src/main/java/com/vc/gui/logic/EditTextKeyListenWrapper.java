/*
 * Adds hardware-key handling to an EditText and tracks whether the soft keyboard is open. A global
 * layout listener on the parent view keeps isKeyboardShowing current. The key listener reads that
 * flag to decide whether back-type keys close the keyboard and whether A opens it. It also turns
 * end-call and F7 into delete keys, and forwards D-pad and back key-downs to an optional
 * navigation listener.
 */
package com.vc.gui.logic;

import android.graphics.Rect;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

public class EditTextKeyListenWrapper {
    private final static String TAG = "EditTextKeyListenWrapper";
    private int lastKeyEventAction = -1;
    private final EditText editText;
    private InputMethodManager imm;
    private boolean isKeyboardShowing;
    private View parentView;
    private OnKeyNavigationListener keyNavigationListener;

    public EditTextKeyListenWrapper(EditText editText, InputMethodManager inputMethodManager, View view) {
        this.editText = editText;
        this.parentView = view;
        this.imm = inputMethodManager;
        setOnKeyListener();
        setKeyboardListener();
    }

    private void setKeyboardListener() {
        if (parentView != null)
            parentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = parentView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // For example, with a 2000 px root view and a visible frame ending at 1400, the
                // gap is 600 px. That is above the 300 px threshold, so the keyboard counts as
                // open; a gap left only by a navigation bar stays below it.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    if (!isKeyboardShowing) {
                        isKeyboardShowing = true;
                    }
                }
                else {
                    // keyboard is closed
                    if (isKeyboardShowing) {
                        isKeyboardShowing = false;
                    }
                }
            });
    }

    private void setOnKeyListener() {
        editText.setOnKeyListener((view, keyCode, keyEvent) -> {
            AppLogger.i(TAG, "KeyEvent - "+ (keyEvent.getAction() == KeyEvent.ACTION_DOWN ? "ACTION_DOWN" : "ACTION_UP") + ", code " + keyCode);

            // End-call and F7 act as a delete key: each key-up removes the last character. Two
            // key-downs in a row, as when the key is held, clear all the text.
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENDCALL || keyEvent.getKeyCode() == KeyEvent.KEYCODE_F7) {
                if (editText.getText().length() > 0) {
                    Editable string = editText.getText();
                    switch (keyEvent.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            if (lastKeyEventAction == keyEvent.getAction()) {
                                string.clear();
                                lastKeyEventAction = -1;
                            }
                            break;
                        case KeyEvent.ACTION_UP:
                            string.delete(string.length() - 1, string.length());
                            lastKeyEventAction = keyEvent.getAction();
                            break;
                    }
                    editText.setText(string);
                    editText.setSelection(string.length());
                }
                // Recorded for every event, even when the text is empty, so the repeat check sees
                // the previous action.
                lastKeyEventAction = keyEvent.getAction();
                // Both keys are always consumed, so they never reach the handlers below.
                return true;
            }

            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ESCAPE || keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK ||
                    keyEvent.getKeyCode() == KeyEvent.KEYCODE_B) {

                // Back, Escape and B close the keyboard only when it is showing and accepting
                // text. Otherwise they fall through, so Back can still reach the navigation
                // listener.
                if (isKeyboardShowing) {
                    if (imm != null && imm.isAcceptingText()) {
                        hideKb();
                        return true;
                    }
                }
            }
            // A opens the keyboard only while it is hidden; Enter and D-pad center open it in
            // either state. The open is posted 50 ms later on each key-down, and the event is not
            // consumed here.
            if ((!isKeyboardShowing && keyEvent.getKeyCode() == KeyEvent.KEYCODE_A) ||
                    keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                    keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                    VCEngine.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openKb();
                        }
                    }, 50);
            }
            // Only key-downs are forwarded, and the listener's return value decides whether the
            // event is consumed. All other keys return false, so the EditText handles them.
            if (keyNavigationListener != null &&
                    keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        return keyNavigationListener.onClickUp();
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        return keyNavigationListener.onClickDown();
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        return keyNavigationListener.onClickLeft();
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        return keyNavigationListener.onClickRigth();
                    case KeyEvent.KEYCODE_BACK:
                        return keyNavigationListener.onClickBack();
                }
            }
            return false;
        });
    }

    public void setKeyNavigationListener(OnKeyNavigationListener onKeyNavigationListener){
        keyNavigationListener = onKeyNavigationListener;
    }

    public void hideKb() {
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void openKb() {
        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden, as hideKb does.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    public interface OnKeyNavigationListener {
        boolean onClickDown();
        boolean onClickUp();
        boolean onClickLeft();
        boolean onClickRigth();
        boolean onClickBack();
    }
}
