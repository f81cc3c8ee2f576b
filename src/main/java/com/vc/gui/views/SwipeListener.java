/*
 * Installs a touch listener that classifies a gesture by comparing where the finger went down with
 * where it lifted. A rightward swipe finishes the given activity. The listener keeps the DOWN
 * coordinates in its own fields until ACTION_UP, so the UP deltas only make sense for a gesture
 * that started with a DOWN on this view. Left, up and down swipes are only logged.
 */
package com.vc.gui.views;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import com.vc.utils.log.AppLogger;

public class SwipeListener
    {
    private static final String TAG = "SwipeListener";

    /**
     * Replaces any touch listener already on view. Because the listener consumes the events, the
     * view's own click and long-click handling no longer receives touches.
     */
    public static void onSwipe(final Activity activity, View view)
        {
        view.setOnTouchListener(new View.OnTouchListener()
            {
            // Per-gesture state: x1 and y1 come from DOWN, x2 and y2 from UP, all relative to the
            // view.
            float x1, y1, x2, y2;
            // This threshold is in raw pixels, not dp. It is checked separately on each axis with
            // a strict comparison.
            int MIN_DISTANCE = 150;

            /**
             * Detect a swipe.
             *
             * @param v coming from onTouch listener
             * @param m coming from onTouch listener
             * @return true if the event was handled
             */
            @Override
            public boolean onTouch(View v, MotionEvent m)
                {
                int action = MotionEventCompat.getActionMasked(m);

                switch (action)
                    {
                    case (MotionEvent.ACTION_DOWN):
                        {

                        AppLogger.i(TAG, "Action was DOWN");
                        x1 = m.getX();
                        y1 = m.getY();
                        // Returning true here keeps MOVE and UP coming to this view for the rest
                        // of the gesture.
                        return true;
                        }
                    case (MotionEvent.ACTION_MOVE):
                        {
                        AppLogger.i(TAG, "Action was MOVE");
                        return true;
                        }
                    case (MotionEvent.ACTION_UP):
                        {
                        AppLogger.i(TAG, "Action was UP");
                        x2 = m.getX();
                        y2 = m.getY();

                        float deltaX = x2 - x1;
                        float deltaY = y2 - y1;

                        // Example: DOWN at x=100 and UP at x=300 gives deltaX=200, which is above
                        // 150, and x2 > x1, so the activity finishes. UP at x=250 gives exactly
                        // 150, which is not above the threshold, so nothing happens.
                        if (Math.abs(deltaX) > MIN_DISTANCE)
                            {
                            // Right or left swipe
                            if (x2 > x1)
                                {
                                AppLogger.i(TAG, "Right swipe");
                                activity.finish();
                                } else
                                {
                                AppLogger.i(TAG, "Left swipe");
                                }
                            }

                        // Both swipe directions could be detected at the same time
                        if (Math.abs(deltaY) > MIN_DISTANCE)
                            {
                            // Up or down swipe
                            if (y2 > y1)
                                {
                                AppLogger.i(TAG, "Bottom swipe");
                                } else
                                {
                                AppLogger.i(TAG, "Top swipe");
                                }
                            }

                        return true;
                        }
                    case (MotionEvent.ACTION_CANCEL):
                        {
                            AppLogger.i(TAG, "Action was CANCEL");

                            return true;
                        }
                    case (MotionEvent.ACTION_OUTSIDE):
                    {
                        AppLogger.i(TAG, "Movement occurred outside bounds " +
                                                "of current screen element");
                    return true;
                    }
                    default:
                        {
                        // Other actions, such as extra fingers going down or up, are reported as
                        // not handled.
                        return false;
                        }
                    }
                }
            });

        }

    }
