/*
 * An empty DialogFragment subclass that adds no behavior of its own.
 */
package com.vc.gui.fragments;

import androidx.fragment.app.DialogFragment;

public class ConfPasswordDialogFragment extends DialogFragment {
}
