/*
 * Dialog key listener that consumes the Search and Menu hardware keys so the dialog ignores them;
 * every other key returns false and keeps its default handling.
 */
package com.vc.listeners;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.vc.utils.log.AppLogger;

/**
 * With this class we lock dialog's hw buttons.
 */
public class LockDialogsHwButtonsListener implements DialogInterface.OnKeyListener {

	private final static String TAG = LockDialogsHwButtonsListener.class.getSimpleName();

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		boolean toConsume = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			toConsume = true;
			break;
		case KeyEvent.KEYCODE_MENU:
			toConsume = true;
			break;
		}

		// Logs every key at error level, including keys that are not consumed.
		AppLogger.e(TAG, "Dialog key pressed = " + keyCode + " consumed = " + toConsume);

		// Returning true tells the dialog the event is handled, for key-down and key-up alike.
		return toConsume;
	}

}
