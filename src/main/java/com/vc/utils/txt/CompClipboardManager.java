/*
 * Lazily creates one shared clipboard implementation and hands it out. Subclasses do the actual
 * setText and getText.
 */
package com.vc.utils.txt;

import android.content.Context;

/**
 * Clipboard access; getInstance gives the implementation for the running system.
 */
public abstract class CompClipboardManager {

    private static CompClipboardManager sInstance;

    /**
     * synchronized stops two threads from each creating an instance on first use.
     * ClipboardManager11 is always the one chosen.
     */
    public static synchronized CompClipboardManager getInstance() {
        if (sInstance == null) {
            sInstance = new ClipboardManager11();
        }
        return sInstance;
    }

    public abstract void setText(Context ctx, CharSequence label, CharSequence text);

    public abstract String getText(Context ctx);
}
