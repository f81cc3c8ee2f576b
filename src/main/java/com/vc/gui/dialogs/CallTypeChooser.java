/*
 * Extends MenuBottomFragment with a static showCallTypeChooser method that takes an activity, id,
 * title and argument bundle and does nothing with them.
 */
package com.vc.gui.dialogs;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.vc.gui.dialogs.menu.MenuBottomFragment;

public class CallTypeChooser extends MenuBottomFragment {

    public static void showCallTypeChooser(FragmentActivity activity, int id, String title, Bundle args) {
    }
}
