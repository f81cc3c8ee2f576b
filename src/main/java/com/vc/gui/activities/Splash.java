package com.vc.gui.activities;

import androidx.lifecycle.Lifecycle;

public class Splash extends TCBaseActivity
{
    protected static final String TAG = "Splash";

    /**
     * YES skips the urgent-activity check, so every Impl hook runs.
     */
    @Override
    protected Apps2LcMap getAppStateApplicability(Lifecycle.Event ev)
    {
        return Apps2LcMap.YES;
    }
}
