package com.vc.gui.activities;

import android.os.Bundle;

/**
 * Creation is left entirely to TCBaseActivity.
 */
public class ActivityMediaReceiver extends TCBaseActivity 
{
	private static final String TAG = "ActivityMediaReceiver";
	
	@Override
    protected void onCreateImpl(Bundle savedInstanceState) 
	{
        super.onCreateImpl(savedInstanceState);
	}
}
