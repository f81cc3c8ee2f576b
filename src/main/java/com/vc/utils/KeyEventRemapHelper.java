/*
 * Translates hardware remote-control key codes into the key codes the rest of the app responds to,
 * depending on the device type reported by DeviceInfo. The rewrite happens only when the device
 * preset's USE_REMAP_KEY flag is set. The small predicates below test the codes that remap
 * produces, so they are meant to receive events that have already passed through remap.
 */
package com.vc.utils;

import android.view.KeyEvent;

import com.vc.hwlib.DeviceInfo;
import com.vc.model.VCEngine;

public class KeyEventRemapHelper {

    /**
     * The event comes back unchanged when remapping is off, when neither device check matches, or
     * when its key code has no mapping.
     */
    static public KeyEvent remap(KeyEvent keyEvent) {
        if (!VCEngine.getDevPreset().USE_REMAP_KEY) return keyEvent;

        KeyEvent newKeyEvent = keyEvent;
        if (DeviceInfo.isMinrray()) {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // The two-argument KeyEvent constructor keeps only the action and the new key
                    // code, so repeat count, meta state and timestamps are dropped in every
                    // remapped event.
                    newKeyEvent = new KeyEvent(keyEvent.getAction(), KeyEvent.KEYCODE_ENTER);
                    break;
                case KeyEvent.KEYCODE_PERIOD:
                    newKeyEvent = new KeyEvent(keyEvent.getAction(), KeyEvent.KEYCODE_NUMPAD_MULTIPLY);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                case KeyEvent.KEYCODE_MEDIA_EJECT:
                case KeyEvent.KEYCODE_F7:
                    newKeyEvent = new KeyEvent(keyEvent.getAction(), KeyEvent.KEYCODE_ENDCALL);
                    break;
                case KeyEvent.KEYCODE_ESCAPE:
                    // Returning here gives the same result as a break, because nothing else
                    // happens after the switch.
                    return new KeyEvent(keyEvent.getAction(), KeyEvent.KEYCODE_BACK);
                case KeyEvent.KEYCODE_F4:
                    newKeyEvent = new KeyEvent(keyEvent.getAction(), KeyEvent.KEYCODE_CAMERA);
                    break;
                case KeyEvent.KEYCODE_F6:
                    newKeyEvent = new KeyEvent(keyEvent.getAction(), KeyEvent.KEYCODE_CALL);
                    break;
                case KeyEvent.KEYCODE_F9:
                    newKeyEvent = new KeyEvent(keyEvent.getAction(), KeyEvent.KEYCODE_POUND);
                    break;
            }

        } else if (DeviceInfo.isPhilipsTv()) {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    newKeyEvent = new KeyEvent(keyEvent.getAction(), KeyEvent.KEYCODE_ENTER);
                    break;
                case KeyEvent.KEYCODE_PERIOD:
                    newKeyEvent = new KeyEvent(keyEvent.getAction(), KeyEvent.KEYCODE_NUMPAD_MULTIPLY);
                    break;
                case KeyEvent.KEYCODE_ESCAPE:
                    return new KeyEvent(keyEvent.getAction(), KeyEvent.KEYCODE_BACK);
                case KeyEvent.KEYCODE_PROG_RED:
                    newKeyEvent = new KeyEvent(keyEvent.getAction(), KeyEvent.KEYCODE_ENDCALL);
                    break;
                case KeyEvent.KEYCODE_PROG_GREEN:
                    newKeyEvent = new KeyEvent(keyEvent.getAction(), KeyEvent.KEYCODE_CALL);
                    break;
            }
        }

        return newKeyEvent;
    }

    public static boolean deviceUseKeyEventRemap() {
        return VCEngine.getDevPreset().USE_REMAP_KEY;
    }

    /**
     * In the first device branch, F9 becomes KEYCODE_POUND, so after remap that key makes this
     * return true.
     */
    public static boolean isReplicaBtnPressed(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_POUND;
    }

    /**
     * KEYCODE_PERIOD is remapped to KEYCODE_NUMPAD_MULTIPLY on both device types, so the period
     * key triggers this check.
     */
    public static boolean isOnPodiumButtonPressed(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_MULTIPLY;
    }


    /**
     * Gamepad B counts only on ACTION_DOWN, while Escape and Back count on both down and up, so a
     * single press of Escape or Back returns true twice.
     */
    public static boolean itBackEvent(KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B) {
            return true;
        }

        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ESCAPE || keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return false;
    }
}
