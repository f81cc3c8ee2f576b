package com.vc.gui.dialogs;

import com.vc.gui.dialogs.menu.MenuBottomFragment;

/**
 * Bottom-sheet form of SelectServerDialog. All behavior comes from MenuBottomFragment, which
 * leaves this one's colours as its layout sets them.
 */
public class SelectServerBottom extends MenuBottomFragment {
}
