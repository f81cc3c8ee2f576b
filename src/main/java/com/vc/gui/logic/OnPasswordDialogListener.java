/*
 * Callback through which a password dialog's owner learns that the dialog was closed.
 */
package com.vc.gui.logic;

public interface OnPasswordDialogListener {
    void onPasswordDialogClosed();
}
