package com.vc.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.vc.model.VCEngine;

/**
 * Size of the navigation bar, so a snackbar can be placed over it.
 */
public class SnackbarHeightSolver {

    /**
     * The part of the real screen the app can't use: a bar at the right gives (width, app height),
     * a bar at the bottom gives (app width, height), no bar gives (0, 0).
     */
    public static Point getNavigationBarSize() {
        WindowManager wm = (WindowManager) VCEngine.appInfo().getAppCtx().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point appSize = new Point();
        display.getSize(appSize);
        Point realSize = new Point();
        display.getRealSize(realSize);

        if (appSize.x < realSize.x) {
            return new Point(realSize.x - appSize.x, appSize.y);
        }
        if (appSize.y < realSize.y) {
            return new Point(appSize.x, realSize.y - appSize.y);
        }
        return new Point();
    }
}
