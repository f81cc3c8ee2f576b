/*
 * Dialog with no members of its own; all behaviour comes from MenuDialogFragment.
 */
package com.vc.gui.dialogs;

import com.vc.gui.dialogs.menu.MenuDialogFragment;

public class SelectServerDialog extends MenuDialogFragment {
}
