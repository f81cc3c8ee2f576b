/*
 * Builds backgrounds for menu dialog items and buttons. Each one is a StateListDrawable made of
 * rounded rectangles: one color when the item is selected, pressed or focused, another otherwise.
 * A PackageHelper check on the activity chooses between two color pairs. The corner radius comes
 * from a dimension resource, and the rounding is applied to either the top or the bottom edge.
 */
package com.vc.gui.dialogs.menu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;

import androidx.core.content.ContextCompat;

import com.vc.utils.OsVersionInfo;
import com.vc.utils.PackageHelper;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.videochat.R;

public class MenuUtility
{
    /**
     * Returns a Drawable used by dialog item as background.
     * @param topRound Rounded top border
     * @param activity Activity
     * @return Selector
     */

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Drawable getDialogItemSelector(boolean topRound, Activity activity)
    {
        // dr and sld are the same object; the cast only exposes the StateListDrawable methods.
        Drawable dr = new StateListDrawable();
        StateListDrawable sld = (StateListDrawable)dr;

        Drawable pressed = null;
        Drawable normal = null;

        if (PackageHelper.isConferendo(activity))
        {
            pressed = getDialogGradientDrawable(ContextCompat.getColor(activity, R.color.Pink), topRound);
            normal = getDialogGradientDrawable(ContextCompat.getColor(activity, R.color.Purple), topRound);
        }
        else
        {
            pressed = getDialogGradientDrawable(ContextCompat.getColor(activity, R.color.MainPressedColor), topRound);
            normal = getDialogGradientDrawable(ContextCompat.getColor(activity, R.color.TextWhiteColor), topRound);
        }

        // StateListDrawable uses the first entry whose states match, so the wildcard must come
        // last or it would hide the pressed look.
        sld.addState(new int[]{ android.R.attr.state_selected }, pressed);
        sld.addState(new int[]{ android.R.attr.state_pressed }, pressed);
        sld.addState(new int[]{ android.R.attr.state_focused }, pressed);
        // last entry should have no state
        sld.addState(StateSet.WILD_CARD, normal);

        // The exit fade is applied only when hasHoneycomb is true; otherwise states switch without
        // a fade.
        if (OsVersionInfo.hasHoneycomb())
        {
            sld.setExitFadeDuration(activity.getResources().getInteger(
                    android.R.integer.config_shortAnimTime));
        }

        return dr;
    }

    private static Drawable getDialogGradientDrawable(int color, boolean topRound)
    {
        GradientDrawable dr = new GradientDrawable();
        dr.setShape(GradientDrawable.RECTANGLE);
        dr.setColor(color);

        // Read once per drawable and used for all rounded corners.
        float r = MeasurementsHelper.getDimension(R.dimen.menu_dialog_corners_radius);

        if (topRound)
        {
            // The array holds x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left, so this rounds the top corners and the else branch rounds the bottom
            // ones.
            dr.setCornerRadii(new float[] { r, r, r , r , 0, 0, 0, 0 });
        }
        else
            dr.setCornerRadii(new float[] { 0, 0, 0 , 0 , r, r, r, r });

        return dr;
    }
}
