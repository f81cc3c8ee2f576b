/*
 * Picks a user-grid variant from orientation and two flags, then builds its GridLayoutParams.
 * Landscape variants use a bottom-aligned, horizontally scrolling panel with column counts 0 and
 * 3. Portrait variants use a right-aligned, vertically scrolling panel with counts 1 and 0. NONE
 * has no layout.
 */
package com.vc.data.enums;

import android.widget.RelativeLayout;

import com.vc.data.gui.GridLayoutParams;
import com.vc.data.gui.Margin;
import com.vc.videochat.R;

public enum UserGridType {
    NONE,
    MIN_PORT,
    NORMAL_PORT,
    MIN_LAND,
    NORMAL_LAND;

    /**
     * A minimized variant is chosen only when settingsAllowed and gridMode are both true, and with
     * settingsAllowed false gridMode is ignored; NONE is never returned. For example, (true,
     * false, true) gives NORMAL_PORT.
     */
    public static UserGridType getType(boolean isPortait, boolean settingsAllowed, boolean gridMode) {
        if (isPortait) {
            if (settingsAllowed) {
                if (gridMode) {
                    return MIN_PORT;
                }
                else {
                    return NORMAL_PORT;
                }
            }
            else {
                return NORMAL_PORT;
            }
        }
        else {//landscape
            if (settingsAllowed) {
                if (gridMode) {
                    return MIN_LAND;
                }
                else {
                    return NORMAL_LAND;
                }
            }
            else {
                return NORMAL_LAND;
            }
        }
    }

    /**
     * Only the margin for this variant's orientation is used. NONE throws IllegalStateException,
     * so this should be called only on a non-NONE value such as one from getType.
     */
    public GridLayoutParams getGridLayoutParams(Margin layoutMarginPortrait, Margin layoutMarginlLandscape) {
        GridLayoutParams result;
        switch (this) {
            case NORMAL_LAND:
                result = new GridLayoutParams(
                        0, 3, layoutMarginlLandscape,
                        RelativeLayout.ALIGN_PARENT_BOTTOM, true, R.layout.user_select_panel_horizontal);
                break;
            case NORMAL_PORT:
                result = new GridLayoutParams(
                        1, 0, layoutMarginPortrait,
                        RelativeLayout.ALIGN_PARENT_RIGHT, false, R.layout.user_select_panel_vertical);
                break;
            case MIN_LAND:
                result = new GridLayoutParams(
                        0, 3, layoutMarginlLandscape,
                        RelativeLayout.ALIGN_PARENT_BOTTOM, true, R.layout.user_select_panel_horizontal_min);
                break;
            case MIN_PORT:
                result = new GridLayoutParams(
                        1, 0, layoutMarginPortrait,
                        RelativeLayout.ALIGN_PARENT_RIGHT, false, R.layout.user_select_panel_vertical_min);
                break;
            default:
                throw new IllegalStateException();
        }

        return result;
    }

    /**
     * Returns true only for MIN_LAND and MIN_PORT; NONE counts as not minimized.
     */
    public boolean isMinimized() {
        switch (this) {
            case MIN_LAND:
                return true;
            case MIN_PORT:
                return true;
            case NONE:
                return false;
            case NORMAL_LAND:
                return false;
            case NORMAL_PORT:
                return false;
            default:
                return false;
        }
    }
}
