/*
 * A plain Dialog subclass whose two constructors pass a theme, or a cancelable flag and cancel
 * listener, straight to Dialog; its package-visible RecyclerView field is never assigned here.
 */
package com.vc.gui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

public class ConferenceItemDialog extends Dialog {

    RecyclerView recyclerView;

    public ConferenceItemDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ConferenceItemDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }
}
