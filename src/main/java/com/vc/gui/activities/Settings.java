/*
 * Forwards to SettingsHoneycomb and closes itself; the base onCreate still runs first, with the
 * default empty onCreateImpl.
 */
package com.vc.gui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vc.utils.log.TraceHelper;

public class Settings extends TCBaseActivity
{
    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        TraceHelper.traceActivityLifeCycle();
        super.onCreate ( savedInstanceState );

        Class<? extends Activity> activity;
        {
            activity = SettingsHoneycomb.class;
        }
        Intent compSettings = new Intent ( getBaseContext(), activity );
        // Brings an existing SettingsHoneycomb instance forward in the task instead of stacking a
        // new one.
        compSettings.setFlags ( compSettings.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );

        startActivity ( compSettings );

        finish();
    }
}
