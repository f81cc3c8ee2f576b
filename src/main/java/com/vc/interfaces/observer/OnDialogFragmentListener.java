/*
 * Outcome callbacks for a dialog fragment; each receives a Bundle of fragment data so the receiver
 * can tell which dialog fired.
 */
package com.vc.interfaces.observer;

import android.os.Bundle;

public interface OnDialogFragmentListener
{
    public void onPositiveClick(Bundle fragmentData);
    public void onNegativeClick(Bundle fragmentData);
    public void onDialogFragmentCancel(Bundle fragmentData);
    public void onDialogFragmentStop(Bundle fragmentData);
}
