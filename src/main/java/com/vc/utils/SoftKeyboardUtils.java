/*
 * Shows or hides the soft keyboard through InputMethodManager. The Activity variant picks a view
 * of the activity and hides the keyboard through it.
 */
package com.vc.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardUtils {

    public static void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is asked for first because the input method shows the keyboard only for the
        // focused view; SHOW_IMPLICIT leaves the system free to decline.
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by the window token, so any attached view of the window will do.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard of the view that has the focus in the activity, or of its window.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view stands in, since it belongs to the same window.
            view = activity.getWindow().getDecorView();
        }
        hideSoftKeyboard(view);
    }
}
