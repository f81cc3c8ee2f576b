/*
 * Reports which button closed a simple dialog, together with the dialog's Bundle.
 */
package com.vc.intent;

import android.os.Bundle;

/**
 * Event about buttons click in simple alert dialogs
 */

public class EventDialogButtonClick {
    /**
     * Returned to the receiver as-is, so dialog-specific arguments travel with the click.
     */
    private Bundle bundle;
    private DialogClickAction click;

    public EventDialogButtonClick(Bundle bundle, DialogClickAction click) {
        this.bundle = bundle;
        this.click = click;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public DialogClickAction getClick() {
        return click;
    }

    /**
     * The three possible outcomes of a dialog.
     */
    public static enum DialogClickAction {
        POSITIVE,
        NEGATIVE,
        CANCEL
    }
}
